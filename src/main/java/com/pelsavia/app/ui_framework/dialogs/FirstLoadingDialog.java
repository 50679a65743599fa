package com.pelsavia.app.ui_framework.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.pelsavia.R;

/**
 * Loading dialog for a first load, while the list is still empty: a spinner with a "loading"
 * message.
 */
public class FirstLoadingDialog extends Dialog {

    public FirstLoadingDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        // A transparent window background lets the layout draw its own frame instead of the
        // theme's.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.first_loading_dialog);
    }
}
