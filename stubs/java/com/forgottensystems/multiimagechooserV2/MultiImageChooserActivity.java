// Small replacement for multiimagechooserV2 MultiImageChooserActivity (the library is not served): pick gallery images and videos, return them.
package com.forgottensystems.multiimagechooserV2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the gallery's images, then its videos, newest first, each by file name with a check box.
 * The OK button returns RESULT_OK with the checked items as an ArrayList of File (path and
 * isVideo set) in the "MULTIPLEFILENAMES" extra, or RESULT_CANCELED when none is checked.
 */
public class MultiImageChooserActivity extends Activity {

    private static final String EXTRA_FILES = "MULTIPLEFILENAMES";

    private final ArrayList<File> mFiles = new ArrayList<File>();
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addFiles(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
        addFiles(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);

        ArrayList<String> names = new ArrayList<String>(mFiles.size());
        for (File file : mFiles)
            names.add(file.path.substring(file.path.lastIndexOf('/') + 1));

        mListView = new ListView(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, names));

        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnCheckedFiles();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mListView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(done, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /** The content resolver gives no cursor when no media provider answers (as under Robolectric). */
    private void addFiles(Uri uri, boolean isVideo) {
        Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null)
            return;
        try {
            while (cursor.moveToNext())
                mFiles.add(new File(cursor.getString(0), isVideo));
        } finally {
            cursor.close();
        }
    }

    private void returnCheckedFiles() {
        ArrayList<File> checkedFiles = new ArrayList<File>();
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; i < mFiles.size(); i++)
            if (checked.get(i))
                checkedFiles.add(mFiles.get(i));

        if (checkedFiles.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_FILES, checkedFiles);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
