/*
 * Shows a dialog on the main thread telling the user the upload limit is reached; its OK button
 * opens the storage purchase screen. A lazily created singleton holds the flag that stops a second
 * dialog from stacking. The flag is set once the dialog shows and is cleared only by the cancel
 * button.
 */
package com.pelsavia.upload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.pelsavia.R;
import com.pelsavia.app.buy_storage.BuyStorageActivity;

public class DataUploaderHelper {
    /**
     * Per-instance, but in this file only the singleton is used, so it guards every call made
     * through showNoSpaceForUserAlert.
     */
    private boolean mShowSpaceAlert = false;
    private static DataUploaderHelper sInstance = null;

    public static DataUploaderHelper getInstance(){
        if (sInstance == null){
            sInstance = new DataUploaderHelper();
        }

        return sInstance;
    }
    /**
     * Static entry that may be called from any thread, because the work is posted to the context's
     * main looper, where dialogs must be built and shown.
     */
    public static void showNoSpaceForUserAlert(Context context) {
        getInstance().showNoSpaceForUser(context);
    }

    private void showNoSpaceForUser(final Context context) {
        Handler threadHandler = new Handler(context.getMainLooper());
        threadHandler.post(new Runnable() {

            @Override
            public void run() {
                // While a dialog is up (or its OK led to the storage screen), no second one is stacked.
                if (mShowSpaceAlert)
                    return;
                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setTitle(context.getString(R.string.upload_limit_reached_title));
                    alertDialogBuilder.setMessage(context.getString(R.string.upload_limit_reached_message));
                    alertDialogBuilder.setPositiveButton(context.getString(R.string.upload_limit_reached_ok) , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showBuyStorageActivity(context);
                        }
                    });
                    alertDialogBuilder.setNegativeButton(context.getString(R.string.upload_limit_reached_cancel) , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mShowSpaceAlert = false;
                        }
                    });
                    AlertDialog dialog = alertDialogBuilder.create();
                    dialog.show();
                    // Set only after show() returns, so if building or showing throws, the flag
                    // stays false and a later call can try again.
                    mShowSpaceAlert = true;
                } catch (Exception e) {
                    // ignored
                }
            }
        });

    }


    /**
     * Any exception from starting the purchase screen is swallowed.
     */
    private void showBuyStorageActivity(Context context) {
        try {
            final Intent dialogIntent = new Intent(context, BuyStorageActivity.class);
            context.startActivity(dialogIntent);
        } catch (Exception e) {
            // ignored
        }
    }
}
