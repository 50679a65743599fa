/*
 * Shows a confirmation dialog with a message supplied by the caller and two buttons. Each button
 * calls the matching listener method and then closes the dialog. The window background is made
 * transparent so that the layout draws its own frame instead of the theme's.
 */
package com.pelsavia.app.ui_framework.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.pelsavia.R;

public class AreYouSureDialog extends Dialog {

    /**
     * Must be non-null: both button handlers call it without checking.
     */
    private AreYouSureListener mListener;

    public AreYouSureDialog(final Context context, AreYouSureListener listener, String text) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_are_you_sure);
        mListener = listener;

        TextView textView = (TextView) findViewById(R.id.are_you_sure_text);
        textView.setText(text);

        findViewById(R.id.are_you_sure_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs before dismiss(), while the dialog is still showing.
                mListener.OK();
                dismiss();
            }
        });

        findViewById(R.id.are_you_sure_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.Cancel();
                dismiss();
            }
        });
    }

    public interface AreYouSureListener {
        public void OK();
        public void Cancel();
    }



}
