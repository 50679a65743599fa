/*
 * Collects a new title in a dialog. Save passes the edit field's current text to the listener,
 * Cancel notifies the listener, and both then close the dialog. The second constructor builds the
 * same dialog through the first and then caps the input length.
 */
package com.pelsavia.app.ui_framework.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.pelsavia.R;

public class EditTitleDialog extends Dialog {

    private EditTitleListener mListener;
    /**
     * Looked up in the first constructor, which is why the length-limiting constructor must chain
     * to it before adding its filter.
     */
    private EditText          mTitleEditText;

    public EditTitleDialog(Context context, EditTitleListener listener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_edit_video_title);
        mListener = listener;

        mTitleEditText = (EditText) findViewById(R.id.edit_video_title_title);

        findViewById(R.id.edit_video_title_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is passed as typed, so an empty field gives Save an empty string;
                // nothing is trimmed or checked.
                mListener.Save(mTitleEditText.getText().toString());
                dismiss();
            }
        });

        findViewById(R.id.edit_video_title_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.Cancel();
                dismiss();
            }
        });

    }

    public EditTitleDialog(Context context, int maxLength, EditTitleListener listener) {
        this(context, listener);

        // Replaces any filters set in the layout. LengthFilter drops characters past maxLength:
        // with maxLength 20, a 25-character paste keeps its first 20.
        mTitleEditText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(maxLength)});
    }

    public interface EditTitleListener {
        public void Save(String title);
        public void Cancel();
    }

}
