/*
 * Robolectric tests that run MediaUploadService, the app's upload queue, against sServer, starting
 * the service by hand through runQueue. Tests that need a user first call login, which signs in a
 * new phone user, drains the services that sign-in started and empties the files table, so each
 * test sees only the records it creates. Pictures and videos are made on disk by photo and video
 * and queued through the helpers' uploadLocal or createLocal. The results are checked by rereading
 * rows with reload and by decoding the uploaded images from the media host with size.
 */
package com.pelsavia.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.support.v4.content.LocalBroadcastManager;

import com.pelsavia.ServerTest;
import com.pelsavia.ShadowVideoUploader;
import com.pelsavia.api.requests.LoginResult;
import com.pelsavia.app.camera.CameraProperties;
import com.pelsavia.app.media.MyMediaContentList;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.FileRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/** J8: the upload queue (MediaUploadService) against the replacement server. */
public class UploadQueueTest extends ServerTest {

    /**
     * Static, so it keeps counting across the test instances JUnit creates: the first login uses
     * phone 4471700000, the next 4471700001, and so on, so no two tests share a user.
     */
    private static int sPhone = 700000;

    private DatabaseHelper mDb;

    /** A new user signed in by phone, as the app does at start; returns the server's user id. */
    private int login() throws Exception {
        String phone = "4471" + sPhone++;
        int userId = sServer.addUser(phone, false);
        assertEquals(LoginResult.OK, login(phone, userId));
        // getNextStartedService removes the intent it returns, so this empty loop clears every
        // start the login queued; later lookups then see only starts the test itself causes.
        while (shadowOf(mApp).getNextStartedService() != null) {
            // the login started the queue; the tests run it themselves
        }
        mDb = DatabaseHelper.create(mApp);
        // Removes rows left by earlier tests; fullStorageDropsThePictureWithOneAlert relies on
        // this when it takes queryForAll().get(0) as its record.
        mDb.getFilesDao().deleteBuilder().delete();
        return userId;
    }

    private static ServiceController<MediaUploadService> runQueue(Intent intent) {
        // Calls onStartCommand with flags 0 and start id 1, right after onCreate.
        return Robolectric.buildService(MediaUploadService.class, intent).create().startCommand(0, 1);
    }

    private FileRecord reload(FileRecord record) {
        // The service writes its progress to the database, so the record is read again by id;
        // ORMLite's queryForId gives null once the row is deleted.
        return mDb.getFilesDao().queryForId(record.getID());
    }

    /** A 400x300 photo in the gallery, with this EXIF orientation. */
    private String photo(int exifOrientation) throws Exception {
        // nanoTime keeps names unique when one test makes several photos.
        File file = new File(mApp.getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Stored 400 wide by 300 high, so an EXIF 90 rotation gives an upright picture of 300
            // by 400.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();
        return file.getPath();
    }

    /** A 5 s video file in the app's Movies folder. */
    private String video() throws Exception {
        MediaHelper.validateFilesystem(mApp);
        String path = MediaHelper.getNewVideoPath(mApp);
        assertTrue(new File(path).createNewFile());
        // Robolectric's retriever knows nothing about the empty file, so the duration and a frame
        // are registered for this path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addFrame(path, 4000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        return path;
    }

    private static int[] size(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            byte[] jpeg = in.readAllBytes();
            // Only the header is decoded, so outWidth and outHeight are filled without building
            // the bitmap.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
            return new int[] {bounds.outWidth, bounds.outHeight};
        }
    }

    @Test
    public void queueUploadsPicturesAndVideosWhenTheNetworkReturns() throws Exception {
        login();
        // Offline, the first run cannot upload; the check after the pause shows that such a run
        // adds no retry.
        setOnline(false);
        FileRecord picture = PictureHelper.uploadLocal(mApp, photo(ExifInterface.ORIENTATION_ROTATE_90));
        FileRecord video = VideoHelper.uploadLocal(mApp, video());
        runQueue(new Intent(mApp, MediaUploadService.class));
        Thread.sleep(300);
        assertEquals(0, reload(picture).getRetryCount());

        // A one-element array, because the anonymous receiver can capture only an effectively
        // final local, yet must record the broadcast.
        boolean[] pictureMessage = new boolean[1];
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                pictureMessage[0] = true;
            }
        }, new IntentFilter(MediaUploadService.PICTURE_UPLOAD_MESSAGE));
        setOnline(true);
        // Going online must have made the app start the queue again; that intent is what gets run.
        Intent restart = shadowOf(mApp).getNextStartedService();
        assertEquals(MediaUploadService.class.getName(), restart.getComponent().getClassName());
        MediaUploadService service = runQueue(restart).get();
        waitFor(() -> reload(picture).isUploaded() && reload(video).isUploaded() && pictureMessage[0]);

        // Counts are 1 after the one successful pass, so a successful attempt is counted too.
        assertEquals(1, reload(picture).getRetryCount());
        assertEquals(1, reload(video).getRetryCount());
        // The service ran in the foreground under the id MediaUploadService.class.hashCode(), and
        // it stopped being foreground once it finished.
        assertEquals(MediaUploadService.class.hashCode(), shadowOf(service).getLastForegroundNotificationId());
        assertTrue(shadowOf(service).isForegroundStopped());
        // the photo went up upright (EXIF 90: portrait), with a portrait thumbnail
        String media = "http://mediahost.example/";
        int[] uploaded = size(media + "pictures/" + reload(picture).getServerID() + ".jpg");
        // 300 by 400 is the stored 400 by 300 turned by the EXIF 90 tag.
        assertEquals(300, uploaded[0]);
        assertEquals(400, uploaded[1]);
        int[] thumb = size(media + "thumb/" + reload(picture).getServerID() + ".jpg");
        assertTrue(thumb[1] > thumb[0]);
        // both counted as uploaded: the picture's helper logged no failure
        assertTrue(ShadowLog.getLogsForTag("PictureHelper").isEmpty());
        // The video stream URL ends in the record's server id; the shadow uploader records every
        // stream it opens and closes.
        String stream = "rtmp://127.0.0.1/pelsaviaIOS/mp4:" + reload(video).getServerID();
        assertTrue(ShadowVideoUploader.sOpened.contains(stream));
        assertTrue(ShadowVideoUploader.sClosed.contains(stream));
    }

    @Test
    public void failedUploadsAreRetriedFiveTimesWithoutAServerId() throws Exception {
        login();
        // a picture taken while the server answered (it has a server id), whose upload then fails
        MediaHelper.validateFilesystem(mApp);
        String path = MediaHelper.getNewImagePath(mApp);
        // A camera picture made while the server is up, so it receives a server id before the
        // server goes down.
        PictureHelper.createLocal(mApp, new CameraProperties(mApp), path, Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), true);
        waitFor(() -> shadowOf(mApp).peekNextStartedService() != null);
        FileRecord taken = mDb.getFilesDao().queryForEq("media_path", path).get(0);
        assertTrue(taken.hasServerId());
        FileRecord picture = PictureHelper.uploadLocal(mApp, photo(ExifInterface.ORIENTATION_NORMAL));
        FileRecord video = VideoHelper.uploadLocal(mApp, video());
        // While the server is down every upload fails, including the taken picture's, which
        // already has a server id.
        sServer.setDown(true);
        for (int pass = 1; pass <= 6; pass++) {
            runQueue(new Intent(mApp, MediaUploadService.class));
            // The count is capped at 5: pass 6 still waits for 5, so a sixth run adds no retry.
            int retries = Math.min(pass, 5);
            waitFor(() -> reload(picture).getRetryCount() == retries && reload(video).getRetryCount() == retries
                    && reload(taken).getRetryCount() == retries);
            // Lets the pass finish before the next start.
            Thread.sleep(200);
        }
        assertFalse(reload(taken).isUploaded());
        assertFalse(reload(video).isUploaded());
        // The video never got a server id, and the uploader was never opened with a null id in its
        // stream URL.
        assertFalse(reload(video).hasServerId());
        assertFalse(ShadowVideoUploader.sOpened.contains("rtmp://127.0.0.1/pelsaviaIOS/mp4:null"));

        sServer.setDown(false);
        FileRecord fresh = PictureHelper.uploadLocal(mApp, photo(ExifInterface.ORIENTATION_NORMAL));
        // The server is back, and the queue uploads the new photo.
        runQueue(new Intent(mApp, MediaUploadService.class));
        waitFor(() -> reload(fresh).isUploaded());
        // The exhausted record stays at 5 retries and is not uploaded even when uploads work
        // again.
        assertEquals(5, reload(picture).getRetryCount());
        assertFalse(reload(picture).isUploaded());
    }

    @Test
    public void aCroppedThumbnailIsTurnedByItsOrientationTag() throws Exception {
        MediaHelper.validateFilesystem(mApp);
        // a 120x180 thumbnail less its bottom sixth is 120x150; EXIF 90 turns it to 150x120
        String thumb = ThumbHelper.createThumbnailWithCropImage(mApp, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888),
                120, 180, photo(ExifInterface.ORIENTATION_ROTATE_90));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(thumb, bounds);
        assertEquals(150, bounds.outWidth);
        assertEquals(120, bounds.outHeight);
    }

    @Test
    public void aDestroyedQueueSyncsNoMore() throws Exception {
        login();
        // The service is created and destroyed at once, so any periodic sync it scheduled should
        // be cancelled.
        Robolectric.buildService(MediaUploadService.class).create().destroy();
        FileRecord picture = PictureHelper.uploadLocal(mApp, photo(ExifInterface.ORIENTATION_NORMAL));
        // Moves the main looper's clock forward by one INTERVAL, so a sync that was still
        // scheduled would run.
        ShadowLooper.idleMainLooper(MediaUploadService.INTERVAL, TimeUnit.MILLISECONDS);
        Thread.sleep(1000);
        // No upload was attempted: the retry count is untouched.
        assertEquals(0, reload(picture).getRetryCount());
    }

    @Test
    public void fullStorageDropsThePictureWithOneAlert() throws Exception {
        // the alert flag lives as long as the process, which all tests share
        ReflectionHelpers.setField(DataUploaderHelper.getInstance(), "mShowSpaceAlert", false);
        // The new user gets zero storage, so the server refuses the picture.
        sServer.setUserStorage(login(), 0);
        MediaHelper.validateFilesystem(mApp);
        PictureHelper.createLocal(mApp, new CameraProperties(mApp), MediaHelper.getNewImagePath(mApp),
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), true);
        // Creating the picture both raised the storage alert and started the queue.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(mApp).peekNextStartedService() != null);
        assertTrue(MyMediaContentList.getInstance().isReachedLimit);
        FileRecord record = mDb.getFilesDao().queryForAll().get(0);
        assertFalse(record.hasServerId());

        // The queue is run with the intent the creation started.
        runQueue(shadowOf(mApp).getNextStartedService());
        // With no storage, the queue deletes the record rather than retrying it.
        waitFor(() -> reload(record) == null);
        Thread.sleep(200);
        // Runs anything posted to the main thread, so a second alert would show now.
        ShadowLooper.idleMainLooper();
        // Only the alert raised at creation was shown; the queue's run added none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }
}
