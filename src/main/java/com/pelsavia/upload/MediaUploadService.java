/*
 * Uploads pending media records in the background and then deletes stray files from the app's
 * storage folders. A sync starts on every start command and every INTERVAL, through a Handler that
 * reschedules itself. syncFilesAsync keeps at most one sync thread running and queues a single
 * rerun for any requests made meanwhile. A run does work only while the network is up and the user
 * is not in local mode. It shows a foreground progress notification for records that ask for one,
 * and sends PICTURE_UPLOAD_MESSAGE as a local broadcast when at least one picture upload
 * succeeded.
 */
package com.pelsavia.upload;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pelsavia.R;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.FileRecord;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.utils.ConnectionUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;

public class MediaUploadService extends Service {
    private static final String TAG = "MediaUploadService";
    /**
     * Each record is attempted at most RETRY_COUNT times across runs. A count of 4 is raised to 5
     * and tried once more; after that, 5 < 5 fails and the record is skipped.
     */
    private static final int RETRY_COUNT = 5;
    public static final long INTERVAL = 300000; // 5 minutes
    private Timer mTimer;
    private final Handler mHandler = new Handler();

    public static  final String UPLOAD_LOCAL="media_upload_service_upload_local";

    private boolean mLocalUpload=false;

    public static final String PICTURE_UPLOAD_MESSAGE = "picture_upload_msg";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // One database helper serves the service's whole lifetime; it is shared by the sync
        // threads and closed in onDestroy.
        mDatabaseHelper = DatabaseHelper.create(this);
        if (mTimer != null) mTimer.cancel();
        else mTimer = new Timer();
        setTimer();
        mIsSyncing = false;
        mShouldSync = false;

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Stops the sync that setTimer schedules again and again.
        mHandler.removeCallbacksAndMessages(null);
        mDatabaseHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // After a sticky restart the system may deliver a null intent; the catch lets the sync
            // below start anyway.
            mLocalUpload = intent.getBooleanExtra(UPLOAD_LOCAL, false);
        }
        catch (Exception e){

        }
            syncFilesAsync();

        // For current targets the default result is START_STICKY, so a killed service is restarted
        // and syncs again.
        return super.onStartCommand(intent, flags, startId);
    }

    private void setTimer() {
        // The Handler binds to the main thread, where the service is made. Each run schedules the
        // next one, so syncing repeats for the service's whole lifetime.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncFilesAsync();
                setTimer();
            }
        }, INTERVAL);
    }

    private DatabaseHelper mDatabaseHelper;
    private boolean mIsSyncing;
    private boolean mShouldSync;


    /**
     * Gives the anonymous Runnable a reference to the service, since this inside it is the
     * Runnable.
     */
    private MediaUploadService getService() {
        return this;
    }

    private void syncFilesAsync() {
        synchronized (MediaUploadService.this) {
            // When a run is active, this only records a request, and the active thread's finally
            // block starts one more run. Many requests during one run collapse into a single
            // rerun.
            mShouldSync = mIsSyncing;
            if (mIsSyncing) return;
            mIsSyncing = true;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Date beforeSyncDate = new Date(System.currentTimeMillis());
                try {
                    if (ConnectionUtil.isNetworkConnected(MediaUploadService.this) && !UserSettings.isLocalMode(getService())) {
                        // The cleanup cutoff is one minute before the run began, so files written
                        // just before or during the upload are not deleted, even if no record
                        // names them yet.
                        beforeSyncDate.setTime(beforeSyncDate.getTime() - 1000 * 60);
                        uploadFiles();
                        cleanRedundantFiles(beforeSyncDate);
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    synchronized (MediaUploadService.this) {
                        mIsSyncing = false;
                        // Re-entering the same lock is allowed; the rerun gets its own thread and
                        // this one ends.
                        if (mShouldSync) syncFilesAsync();
                    }
                }
            }
        }, "UploaderThread").start();
    }

    private void uploadFiles() throws SQLException {
            MediaHelper.validateFilesystem(this);
            Iterator<FileRecord> files = mDatabaseHelper.getFiles(true);

            // The total from getUploadFilesCount is the denominator, while uploadedFiles counts
            // only records that show the notification. When the two match after an attempt, the
            // foreground notification is removed. Example: 3 pending records that all show it read
            // 1 of 3, 2 of 3 and 3 of 3, then stop.
            long filesCountToUpload = mDatabaseHelper.getUploadFilesCount();
            long uploadedFiles = 0;
            int uploadedPicture = 0;

            while (files.hasNext()) {
                FileRecord file = files.next();
                // Network and local mode are rechecked for each record, so losing the connection
                // or switching to local mode skips the rest of this run.
                if (!file.isUploaded() && ConnectionUtil.isNetworkConnected(this) && !UserSettings.isLocalMode(getService()) ) {
                    if(file.getRetryCount() < RETRY_COUNT){
                        // The attempt is counted and saved before uploading, so an upload that
                        // kills the process still uses up a try.
                        file.setRetryCount(file.getRetryCount() + 1);
                        mDatabaseHelper.updateFile(file);

                        if (file.isShowUploadNotification()) showNotification(filesCountToUpload, ++uploadedFiles);
                        if (file.isVideo()) VideoHelper.uploadVideo(this, file, mDatabaseHelper);
                        else if(PictureHelper.uploadPicture(this, file, mDatabaseHelper)){
                            uploadedPicture++;

                        }
                        // The no-connection notice uses the same ID, so it replaces the progress
                        // notification.
                        if (!ConnectionUtil.isNetworkConnected(this)) {
                            showNoInternetNotification();
                        } else {
                            if (uploadedFiles == filesCountToUpload) {
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
            // if a picture has been uploaded, notify listeners so the group images get updated
            if(uploadedPicture > 0){
                try{
                    Intent intent = new Intent(PICTURE_UPLOAD_MESSAGE);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }catch (Exception e){

                }
            }
    }

    /**
     * Deletes files in the app's movie and picture folders that are older than the cutoff and
     * match no record's path. Only files directly inside those folders are listed.
     */
    private void cleanRedundantFiles(Date beforeSyncDate) {
            try {
                File moviesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/" + getResources().getString(R.string.app_name));
                if (moviesDirectory.exists()) {
                    File[] files = moviesDirectory.listFiles();
                    // null when the folder cannot be listed, e.g. without the storage permission
                    for (File file : files != null ? files : new File[0]) {
                        if (file.lastModified() < beforeSyncDate.getTime()) {
                            if (!mDatabaseHelper.exist(file.getPath())) {
                                if(!file.delete()) {
                                    Log.w(TAG, "unable to delete file: " + file.getPath());
                                }
                            }
                        }
                    }
                }

                File picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + getResources().getString(R.string.app_name));
                if (picturesDirectory.exists()) {
                    File[] files = picturesDirectory.listFiles();
                    for (File file : files != null ? files : new File[0]) {
                        if (file.lastModified() < beforeSyncDate.getTime()) {
                            if (!mDatabaseHelper.exist(file.getPath())) {
                                if(!file.delete()) {
                                    Log.w(TAG, "unable to delete file: " + file.getPath());
                                }
                            }
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
    }

    private void showNotification(long totalFilesCount, long currentUpload){
        Notification notification = getPersistentNotification(totalFilesCount, currentUpload);
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Both notifications use the class's hash code as ID, so each replaces the other instead
        // of stacking. startForeground keeps the service in the foreground while uploads run.
        startForeground(getClass().hashCode(), notification);
    }

    private void showNoInternetNotification(){
        Notification notification = getNoInternetConnectionNotification();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(getClass().hashCode(), notification);
    }

    /**
     * The bar is indeterminate, so progress is given only by the text, for example "Uploading file
     * 2 of 5".
     */
    private Notification getPersistentNotification(long total, long currentFile) {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(
                        getResources(), R.drawable.ic_launcher))
                .setWhen(System.currentTimeMillis())
                .setContentTitle("Camra")
                .setTicker("Uploading files")
                .setProgress(100, 0, true)
                .setOngoing(true);
        // API 16 and up builds with maximum priority; older releases use getNotification.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.setContentText("Uploading file " + currentFile + " of " + total).setPriority(Notification.PRIORITY_MAX).build() : builder.setContentText("Uploading file " + currentFile + " of " + total).getNotification();
    }

    private Notification getNoInternetConnectionNotification(){
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(
                        getResources(), R.drawable.ic_launcher))
                .setWhen(System.currentTimeMillis())
                .setContentTitle("Camra")
                .setTicker("Upload fail")
                .setOngoing(false);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.setContentText("Upload fail" + ", No internet connection").setPriority(Notification.PRIORITY_MAX).build() : builder.setContentText("Upload fail" + ", No internet connection").getNotification();

    }
}
