/*
 * Extends the video actions dialog with send-to and share buttons and a caption showing the media
 * name. Edit title, send to, share and, when canDelete is true, delete each call the matching
 * listener method and then dismiss; cancel only dismisses. Its listener interface is separate from
 * the one in the non-grid dialog, even though both are named EditVideoListener.
 */
package com.pelsavia.app.ui_framework.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.pelsavia.R;

public class EditVideoDialogGrid extends Dialog {

    private EditVideoListener mListener;

    public EditVideoDialogGrid(final Context context, boolean canDelete, String mediaName, EditVideoListener listener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_edit_video_grid);
        mListener = listener;

        TextView mediaDesc = (TextView) findViewById(R.id.media_desc);
        // mediaName must not be null, since equals is called on it. The literal string "null" is
        // treated as no name and leaves the caption's layout text in place.
        if (!mediaName.equals("null"))
        {
        	mediaDesc.setText(mediaName);
        }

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
        findViewById(R.id.edit_video_sendTo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	mListener.sendTo();
            	dismiss();
            }
        });
        findViewById(R.id.edit_video_share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	mListener.share();
            	dismiss();
            }
        });
        
        
        if (canDelete) {
            findViewById(R.id.edit_video_delete).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mListener.delete();
                    dismiss();
                }
            });
        } else {
            // GONE closes the button's space, and the button gets no handler in this branch, so
            // delete() is unreachable when canDelete is false.
            findViewById(R.id.edit_video_delete).setVisibility(View.GONE);
        }
    }

    public interface EditVideoListener {
        public void editTitle();
        public void delete();
        public void sendTo();
        public void share();
    }
}
