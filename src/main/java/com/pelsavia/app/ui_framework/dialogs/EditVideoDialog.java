/*
 * Shows video actions in a dialog. Edit title and, when canDelete is true, delete each call the
 * listener and then close the dialog; cancel only closes it. When deleting isn't allowed, the
 * delete button is removed from the layout instead of being wired.
 */
package com.pelsavia.app.ui_framework.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.pelsavia.R;

public class EditVideoDialog extends Dialog {

    /**
     * Must be non-null before any action button is tapped, because the handlers call it unchecked.
     */
    private EditVideoListener mListener;

    public EditVideoDialog(final Context context, boolean canDelete, EditVideoListener listener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_edit_video);
        mListener = listener;

        findViewById(R.id.edit_video_edit_title).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.editTitle();
                dismiss();
            }
        });

        findViewById(R.id.edit_video_title_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    dismiss();
            }
        });
        // GONE frees the button's space rather than leaving a gap. Because no click handler is
        // attached in that branch, delete() can never be called when canDelete is false.
        if (canDelete) {
            findViewById(R.id.edit_video_delete).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mListener.delete();
                    dismiss();
                }
            });
        } else {
            findViewById(R.id.edit_video_delete).setVisibility(View.GONE);
        }
    }

    public interface EditVideoListener {
        public void editTitle();
        public void delete();
    }
}
