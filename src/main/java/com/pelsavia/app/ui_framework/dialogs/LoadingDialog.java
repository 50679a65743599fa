package com.pelsavia.app.ui_framework.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.pelsavia.R;

/**
 * Spinner shown while a request runs. Callers choose whether it can be cancelled; show, hide and
 * dismiss are Dialog's own, so dismissing one that is not showing does nothing.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        // Only the spinner is drawn: the window has no frame of its own.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.loading_dialog);
    }
}
