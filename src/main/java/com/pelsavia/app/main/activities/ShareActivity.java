/*
 * Receives media shared from other apps through ACTION_SEND or ACTION_SEND_MULTIPLE and turns each
 * URI into a local file path. It uploads the video and image files found, then opens
 * SendToActivity with the uploaded Media items. An item is dropped if it lacks a MIME type or
 * path, lies in the app's data directory, or is of another type. A loading dialog that cannot be
 * cancelled stays up until the upload helper reports completion, after which this activity
 * finishes.
 */
package com.pelsavia.app.main.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.forgottensystems.multiimagechooserV2.File;
import com.pelsavia.api.models.Media;
import com.pelsavia.app.ui_framework.dialogs.LoadingDialog;
import com.pelsavia.upload.MediaHelper;

import java.io.IOException;
import java.util.ArrayList;

public class ShareActivity extends Activity {

    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        ArrayList<Uri> mediaUriList = null;
        // With any other action or a null type the URI list stays null; the file list is then
        // empty, but the upload helper is still called.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            mediaUriList = new ArrayList<>(1);
            mediaUriList.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)  && type != null) {
            mediaUriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }
        ContentResolver cr = getContentResolver();
        ArrayList<File> fileList = new ArrayList<>();

        if(mediaUriList != null) {
            for (Uri uri : mediaUriList) {
                // a generic type is resolved per item through the content resolver
                String fileType = "*/*";
                if (type.equals(fileType)) {
                    String newType = cr.getType(uri);
                    addFile(fileList, uri, newType);
                } else {
                    addFile(fileList, uri, type);
                }
            }
        }

        mLoadingDialog = new LoadingDialog(this);
        // Back and outside touches cannot close the dialog during upload; it is made cancelable
        // again just before it is dismissed.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
        mLoadingDialog.setCanceledOnTouchOutside(false);

        MediaHelper.uploadLocalsForShare(this, fileList, new MediaHelper.UploadCompleteListener() {
            @Override
            public void onComplete(Media[] mediaItems) {
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.dismiss();
                Intent sendToIntent = new Intent(ShareActivity.this, SendToActivity.class);
                sendToIntent.putExtra(SendToActivity.EXTRA_MEDIA,mediaItems);
                startActivity(sendToIntent);
                finish();
            }
        });
    }

    private void addFile(ArrayList<File> fileList, Uri uri, String type) {
        // An item is skipped when it has no MIME type, no file path, lies inside the app's data
        // directory, or is neither video nor image.
        if (type == null) {
            return;
        }
        String path = getPath(uri);
        if (path == null || isInsideAppData(path)) {
            return;
        }

        if (type.startsWith("video/")) {
            // The boolean passed to File is true for video and false for images.
            fileList.add(new File(path, true));
        }
        else if (type.startsWith("image/")) {
            fileList.add(new File(path, false));
        }
    }

    private boolean isInsideAppData(String path) {
        try {
            // Both paths are made canonical so that symlinks and ".." segments are resolved before
            // they are compared.
            String base = new java.io.File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new java.io.File(path).getCanonicalPath();
            // Appending the separator stops a sibling directory with the same prefix from
            // matching; for example, with base /d/app, /d/app2/x is outside and /d/app/x is
            // inside.
            return target.equals(base) || target.startsWith(base + java.io.File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as inside and skipped.
            return true;
        }
    }

    /**
     * Content URIs are resolved through the MediaStore DATA column, null when the provider gives
     * no cursor, no such column or no row. Any other scheme uses the URI's own path.
     */
    private String getPath(Uri uri) {
        String uriPath = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                cursor = getContentResolver().query(uri, proj, null, null, null);
                // getColumnIndex returns -1 when the provider has no DATA column, which leaves the
                // path null.
                int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index >= 0 && cursor.moveToFirst()) {
                    uriPath = cursor.getString(column_index);
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        else {
            // Non-content schemes, such as file URIs, use the URI's own path directly.
            uriPath = uri.getPath();
        }

        return uriPath;
    }
}
