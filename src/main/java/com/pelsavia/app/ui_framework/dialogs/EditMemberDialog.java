/*
 * Offers member actions in a dialog. Make admin and remove from group each call the listener and
 * then close the dialog. Cancel only closes it and tells the listener nothing. The transparent
 * window background lets the layout draw its own frame.
 */
package com.pelsavia.app.ui_framework.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.pelsavia.R;

public class EditMemberDialog extends Dialog {


    /**
     * Must be non-null before either action button is tapped, because the handlers call it
     * unchecked.
     */
    private EditMemberListener mListener;

    public EditMemberDialog(final Context context, EditMemberListener listener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_edit_member);
        mListener = listener;


        findViewById(R.id.edit_member_make_admin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.makeAdmin();
                dismiss();
            }
        });

        findViewById(R.id.edit_member_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    // No listener method exists for cancel, so a caller sees it only as the dialog
                    // being dismissed.
                    dismiss();
            }
        });
        findViewById(R.id.edit_member_remove).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.removeFromGroup();
                dismiss();
            }
        });


    }

    public interface EditMemberListener {
        public void removeFromGroup();
        public void makeAdmin();
    }




}
