/*
 * Exercises CameraActivity end to end against the test server, with the video writer, reader and
 * uploader replaced by shadows that record what passes through them. Helpers sign a new Facebook
 * user in through the screen, press capture, fill the title form and start a live broadcast.
 * goLive returns the RTMP stream name built from the bid the server assigned. Tests then feed
 * preview frames, advance the main looper's clock to drive the recording timer and length limit,
 * and wait on the shadows' opened, read and closed records. Pictures, comments and views, the
 * controls, offline handling and the recorder and logic classes each get their own test.
 */
package com.pelsavia.app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Session;
import com.pelsavia.R;
import com.pelsavia.ServerTest;
import com.pelsavia.ShadowVideoReader;
import com.pelsavia.ShadowVideoUploader;
import com.pelsavia.ShadowVideoWriter;
import com.pelsavia.api.models.BroadcastComment;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.requests.GetCommentsForBroadcast;
import com.pelsavia.api.requests.GetMyMediaRequest;
import com.pelsavia.api.requests.PostCommentRequest;
import com.pelsavia.api.requests.WatchVideoRequest;
import com.pelsavia.app.camera.tests.FfmpegRecorder;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.FileRecord;
import com.pelsavia.upload.MediaUploadService;
import com.pelsavia.utils.FacebookUtil;
import com.pelsavia.utils.Helper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J3-J7: the camera screen as a user runs it, against the replacement server. */
public class CameraJobsTest extends ServerTest {

    /**
     * Static and incremented on each sign-in, so every sign-in presents a different Facebook id.
     */
    private static long sFacebookId = 300000000000000L;

    /** Opens the camera screen and signs a new stand-in user in with the Facebook button. */
    private CameraActivity signIn() throws InterruptedException {
        // Each sign-in writes a new id into the Facebook session preferences and clears cached
        // user settings. The screen therefore opens with capture hidden until the login button has
        // finished.
        mApp.getSharedPreferences(Session.SETTINGS_NAME, 0).edit()
                .putString(Session.KEY_ID, String.valueOf(sFacebookId++)).commit();
        DatabaseHelper.create(mApp).deleteUserSettings();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        View capture = camera.findViewById(R.id.primary_capture);
        assertEquals(View.GONE, capture.getVisibility());
        camera.findViewById(R.id.btnFacebookLogin).performClick();
        // Sign-in completes asynchronously; the capture control turning visible is the signal that
        // it has finished.
        waitFor(() -> capture.getVisibility() == View.VISIBLE);
        return camera;
    }

    private static void press(View view) {
        // Only ACTION_DOWN is dispatched: the capture control acts on the down event, so no up
        // event or click is sent.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** The first press opens the title form; its post button starts the capture. */
    private static void shoot(CameraActivity camera, String title) {
        // The first press must show the title form; its post button, not a second press, starts
        // the capture.
        press(camera.findViewById(R.id.primary_capture));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.layoutEditVideoTitle).getVisibility());
        ((TextView) camera.findViewById(R.id.txtEditVidoPostTitle)).setText(title);
        camera.findViewById(R.id.btnPostTitle).performClick();
    }

    /** Starts a live broadcast in video mode and returns its stream, once the server gave the bid. */
    private static String goLive(CameraActivity camera) throws InterruptedException {
        // The current bid is read first because a change in it is the sign that the server
        // answered the broadcast request.
        int before = Helper.getInstance().currentBid;
        ((CheckBox) camera.findViewById(R.id.chkPrivacy)).setChecked(true);
        shoot(camera, "Live now");
        waitFor(() -> Helper.getInstance().currentBid != before);
        String stream = "rtmp://127.0.0.1/pelsaviaIOS/mp4:" + Helper.getInstance().currentBid;
        waitFor(() -> ShadowVideoUploader.sOpened.contains(stream));
        return stream;
    }

    private static Camera device(CameraActivity camera) {
        ViewGroup container = camera.findViewById(R.id.camera_container);
        // The preview is the container's first child; its camera wrapper yields the
        // android.hardware.Camera that shadow calls act on.
        return ((CameraPreview) container.getChildAt(0)).getCamera().getCamera();
    }

    private static String text(CameraActivity camera, int id) {
        return ((TextView) camera.findViewById(id)).getText().toString();
    }

    private static int drawable(CameraActivity camera, int id) {
        // Returns the resource id the ImageView's drawable was created from, so tests compare it
        // with R.drawable ids.
        return shadowOf(((ImageView) camera.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Two fingers down close together, then spread apart. */
    private static void pinchOut(CameraActivity camera) {
        // Two finger pointers, both at y=400 and placed symmetrically about x=400.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].y = 400;
        }
        // The second action is a pointer-down for index 1, encoded by shifting the index into the
        // action's pointer-index bits.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE};
        // Distance of each finger from x=400 per step. At 50 the fingers sit at 350 and 450, 100
        // px apart. The move to 350 puts them at 50 and 750, 700 px apart, so the fingers spread.
        float[] spread = {50, 50, 350};
        for (int step = 0; step < 3; step++) {
            at[0].x = 400 - spread[step];
            at[1].x = 400 + spread[step];
            // Event time advances 20 ms per step; the first event carries one pointer and the
            // later two carry both.
            camera.dispatchTouchEvent(MotionEvent.obtain(0, step * 20, actions[step], step == 0 ? 1 : 2, fingers, at,
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void facebookSignInShowsCaptureAndPages() throws Exception {
        CameraActivity camera = signIn();
        assertTrue(FacebookUtil.getInstance().fsUserId > 0);
        assertEquals(View.GONE, camera.findViewById(R.id.btnFacebookLogin).getVisibility());
        Spinner pages = camera.findViewById(R.id.pagesSpinner);
        // Two entries: the user ("Me") and the one page the server returns.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals("Me", ((TextView) pages.getAdapter().getView(0, null, pages).findViewById(R.id.txtPageName)).getText().toString());
        assertEquals("Test Page", ((TextView) pages.getAdapter().getView(1, null, pages).findViewById(R.id.txtPageName)).getText().toString());
    }

    @Test
    public void pictureIsSavedUploadedAndListed() throws Exception {
        CameraActivity camera = signIn();
        DatabaseHelper db = DatabaseHelper.create(mApp);
        db.getFilesDao().deleteBuilder().delete();
        // Second capture switches to still mode, so the following shoot takes a picture rather
        // than video.
        camera.findViewById(R.id.second_capture).performClick();
        shoot(camera, "My picture");
        assertEquals(View.VISIBLE, camera.findViewById(R.id.my_videos).getVisibility());
        FileRecord[] record = new FileRecord[1];
        // Waits for exactly one record that already has a server id, keeping it in the array for
        // the later steps.
        waitFor(() -> db.getFilesDao().queryForAll().size() == 1 && (record[0] = db.getFilesDao().queryForAll().get(0)).hasServerId());
        File jpeg = new File(record[0].getMediaPath());
        // The JPEG is saved under Pictures/Pelsavia.
        assertEquals("Pelsavia", jpeg.getParentFile().getName());
        assertEquals("Pictures", jpeg.getParentFile().getParentFile().getName());

        // The picture's thread starts the service just after it stored the server id.
        waitFor(() -> shadowOf(mApp).peekNextStartedService() != null);
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(MediaUploadService.class.getName(), service.getComponent().getClassName());
        // A started service does not run by itself under Robolectric, so the test builds
        // MediaUploadService with the captured intent and starts one command.
        Robolectric.buildService(MediaUploadService.class, service).create().startCommand(0, 1);
        // The record is queried again by id, because the instance held in the array is not
        // refreshed.
        waitFor(() -> db.getFilesDao().queryForId(record[0].getID()).isUploaded());

        ArrayList<Media> listed = new ArrayList<>();
        new GetMyMediaRequest(mApp, 0, new GetMyMediaRequest.OnCompleteListener() {
            public void onComplete(ArrayList<Media> result) {
                listed.addAll(result);
            }

            public void onFailed() {
            }
        }).execute();
        waitFor(() -> !listed.isEmpty());
        Media picture = listed.get(0);
        assertEquals(record[0].getServerID(), picture.getMediaID());
        assertTrue(picture.isPicture());
        // Downloads the picture from its server URL and compares it byte for byte with the local
        // file.
        try (InputStream in = new URL(picture.getPictureUrl(mApp, false)).openStream()) {
            assertArrayEquals(Files.readAllBytes(jpeg.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void liveBroadcastPublishesSegmentsUntilStopped() throws Exception {
        CameraActivity camera = signIn();
        // the live recorder's first segment, opened with the screen, has its folder on a fresh device
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Pelsavia").isDirectory());
        // Taken before goLive because the recording timer counts from the press.
        long pressed = SystemClock.uptimeMillis();
        String stream = goLive(camera);
        assertEquals(View.GONE, camera.findViewById(R.id.my_videos).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.txtLive).getVisibility());

        Camera device = device(camera);
        // Frames go through the preview callback using the buffer the screen registered; each one
        // should reach the writer shadow exactly once.
        byte[] buffer = shadowOf(device).getAddedCallbackBuffers().get(0);
        // Summed over all segment files because the static map also holds counts left by earlier
        // tests.
        int framesBefore = ShadowVideoWriter.sFrames.values().stream().mapToInt(Integer::intValue).sum();
        for (int i = 0; i < 5; i++) {
            shadowOf(device).invokePreviewCallback(buffer);
        }
        assertEquals(framesBefore + 5, ShadowVideoWriter.sFrames.values().stream().mapToInt(Integer::intValue).sum());
        // The timer starts at the press; goLive's waits for the server move the clock on too.
        ShadowLooper.idleMainLooper(Math.max(0, pressed + 1500 - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
        assertEquals("0:01", text(camera, R.id.timerRecordTv));

        // The reader list's size before stopping, so the next entry is the segment read after the
        // stop.
        int read = ShadowVideoReader.sRead.size();
        press(camera.findViewById(R.id.primary_capture));
        waitFor(() -> ShadowVideoUploader.sClosed.contains(stream));
        // The first segment read after the stop is the 0.flv segment, holding exactly the 5 frames
        // fed above.
        String segment0 = ShadowVideoReader.sRead.get(read);
        assertEquals(5, (int) ShadowVideoWriter.sFrames.get(segment0));
        assertTrue(segment0.endsWith("0.flv"));
        assertEquals(View.GONE, camera.findViewById(R.id.txtLive).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.switch_camera).getVisibility());
        // Stopping the broadcast must leave the system stream unmuted.
        assertFalse(((AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_SYSTEM));
    }

    @Test
    public void liveViewsAndCommentsAreShown() throws Exception {
        CameraActivity camera = signIn();
        String stream = goLive(camera);
        int bid = Helper.getInstance().currentBid;
        // Called directly and awaited with get, so one view and one comment exist on the server
        // before the screen polls.
        new WatchVideoRequest(mApp, bid, null).execute().get();
        new PostCommentRequest(mApp, bid, "Hello").execute().get();
        // Ten seconds of looper time let the screen's periodic poll run.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        ListView comments = camera.findViewById(R.id.listViewComments);
        // The counter and the comment list change only once the poll's replies are applied.
        waitFor(() -> "Views: 1".equals(text(camera, R.id.txtCurrentViews)) && comments.getAdapter() != null);
        assertEquals(View.VISIBLE, comments.getVisibility());
        assertEquals(1, comments.getAdapter().getCount());
        assertEquals("Hello", ((BroadcastComment) comments.getAdapter().getItem(0)).getComment());
        press(camera.findViewById(R.id.primary_capture));
        waitFor(() -> ShadowVideoUploader.sClosed.contains(stream));
    }

    @Test
    public void controlsSwitchCameraFlashZoomModeAndOfflineBanner() throws Exception {
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = screen.get();
        Camera device = device(camera);
        // a screen held in landscape, turned to landscape, takes pictures unrotated (sensor at 90)
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        camera.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(0, ((CameraPreview) ((ViewGroup) camera.findViewById(R.id.camera_container)).getChildAt(0)).getCameraOrientation());
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        camera.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // a preview inflated from a layout hears of its surface
        CameraPreview inflated = new CameraPreview(camera, Robolectric.buildAttributeSet().build());
        assertTrue(shadowOf(inflated).getFakeSurfaceHolder().getCallbacks().contains(inflated));
        camera.findViewById(R.id.toggle_flash).performClick();
        // The flash toggle sets torch mode and swaps the icon to the light-on drawable.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, device.getParameters().getFlashMode());
        assertEquals(R.drawable.capture_light_on, drawable(camera, R.id.toggle_flash));

        // Two taps on second capture switch to stills and back, hiding and then showing the timer
        // and swapping the primary icon.
        camera.findViewById(R.id.second_capture).performClick();
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.timer_layout).getVisibility());
        assertEquals(R.drawable.capture_stills, drawable(camera, R.id.primary_capture));
        camera.findViewById(R.id.second_capture).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.timer_layout).getVisibility());
        assertEquals(R.drawable.capture_video, drawable(camera, R.id.primary_capture));

        // Zoom support and a maximum of 30 are set on the camera parameters by hand before the
        // pinch.
        Camera.Parameters zoomable = device.getParameters();
        zoomable.set("zoom-supported", "true");
        zoomable.set("max-zoom", "30");
        device.setParameters(zoomable);
        SeekBar zoomBar = camera.findViewById(R.id.zoomSeekBar);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        pinchOut(camera);
        assertEquals(View.VISIBLE, zoomBar.getVisibility());
        // One pinch shows the zoom bar and raises the zoom from 0 to 1.
        assertEquals(1, device.getParameters().getZoom());
        // Bar progress 50 with max-zoom 30 gives zoom 15, half the range.
        camera.onProgressChanged(zoomBar, 50, true);
        assertEquals(15, device.getParameters().getZoom());
        // After four more seconds without touch, the bar hides again.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, zoomBar.getVisibility());

        // Switching opens camera id 1 and releases the camera held before.
        camera.findViewById(R.id.switch_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(device).isReleased());

        // Going offline shows the offline banner and hides the Facebook live control; coming back
        // hides the banner.
        setOnline(false);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.offlineModeText).getVisibility());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.facebook_live).getVisibility());
        setOnline(true);
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.offlineModeText).getVisibility());

        // a closed screen no longer hears of the network
        screen.pause().stop().destroy();
        setOnline(false);
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.offlineModeText).getVisibility());
    }

    /** The recorder and logic kept in app/camera/tests, run on the screen's camera. */
    @Test
    public void testRecorderAndLogicStopWhatTheyStarted() throws Exception {
        // Drives FfmpegRecorder and CameraLogic directly on the preview's camera, outside the
        // screen's own capture path.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraPreview preview = (CameraPreview) ((ViewGroup) camera.findViewById(R.id.camera_container)).getChildAt(0);
        String[] state = new String[1];
        FfmpegRecorder recorder = new FfmpegRecorder(new FfmpegRecorder.RecorderStateListener() {
            public void onStarted() {
                state[0] = "started";
            }

            public void onStopped() {
                state[0] = "stopped";
            }

            public void onError() {
                state[0] = "error";
            }
        });
        // The recorder reports through the listener; the wait needs both the started callback and
        // isRecording.
        recorder.startRecording(camera, null, null, preview.getCamera(), preview, 90);
        waitFor(() -> "started".equals(state[0]) && recorder.isRecording());
        recorder.stopRecording();
        // Waits for the state to leave "started", then requires "stopped" rather than "error".
        waitFor(() -> !"started".equals(state[0]));
        assertEquals("stopped", state[0]);

        com.pelsavia.app.camera.tests.CameraLogic logic = new com.pelsavia.app.camera.tests.CameraLogic(camera, camera);
        logic.init(preview);
        logic.capture();
        // 1.5 s of looper time shows 0:01. After destroy, another 1.5 s must leave the
        // R.string.timer default, so the timer has stopped.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("0:01", text(camera, R.id.timerRecordTv));
        logic.destroy();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(camera.getString(R.string.timer), text(camera, R.id.timerRecordTv));
    }

    @Test
    public void goingOfflineStopsTheBroadcastAndOfflineCaptureStartsNone() throws Exception {
        CameraActivity camera = signIn();
        // a broadcast whose request failed stops without a crash
        sServer.setDown(true);
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            int read = ShadowVideoReader.sRead.size();
            shoot(camera, "No server");
            // The second press stops the capture that shoot started.
            press(camera.findViewById(R.id.primary_capture));
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // A new segment read shows the stop has run; the extra 300 ms gives late background
            // threads time to throw.
            waitFor(() -> ShadowVideoReader.sRead.size() > read);
            Thread.sleep(300);
            assertNull(crash[0]);
        } finally {
            // The previous handler is restored even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        sServer.setDown(false);

        String stream = goLive(camera);
        // Losing the network mid-broadcast toasts the stop-needs-connection message and closes the
        // stream.
        setOnline(false);
        assertEquals(mApp.getString(R.string.facebook_stop_need_connection), ShadowToast.getTextOfLatestToast());
        waitFor(() -> ShadowVideoUploader.sClosed.contains(stream));
        assertEquals(View.GONE, camera.findViewById(R.id.txtLive).getVisibility());

        // Offline capture toasts a need-connection message. The bid must stay unchanged; the 500
        // ms sleep gives a request time to change it if one were made.
        int before = Helper.getInstance().currentBid;
        shoot(camera, "Offline");
        assertEquals(mApp.getString(R.string.facebook_need_connection), ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        assertEquals(before, Helper.getInstance().currentBid);
        assertEquals(View.GONE, camera.findViewById(R.id.txtLive).getVisibility());
    }

    @Test
    public void everyRecordingWarnsNearTheLengthLimitAndStopsAtIt() throws Exception {
        CameraActivity camera = signIn();
        String first = goLive(camera);
        // 270 s of looper time reaches the too-long warning; in this first run the user then stops
        // the recording.
        ShadowLooper.idleMainLooper(270, TimeUnit.SECONDS);
        assertEquals(mApp.getString(R.string.toast_video_too_long), ShadowToast.getTextOfLatestToast());
        press(camera.findViewById(R.id.primary_capture));
        waitFor(() -> ShadowVideoUploader.sClosed.contains(first));

        ShadowToast.reset();
        String second = goLive(camera);
        ShadowLooper.idleMainLooper(270, TimeUnit.SECONDS);
        assertEquals(mApp.getString(R.string.toast_video_too_long), ShadowToast.getTextOfLatestToast());
        // Another 32 s, 302 s in all, with no press: the screen stops the broadcast by itself and
        // hides the live label.
        ShadowLooper.idleMainLooper(32, TimeUnit.SECONDS);
        waitFor(() -> ShadowVideoUploader.sClosed.contains(second));
        assertEquals(View.GONE, camera.findViewById(R.id.txtLive).getVisibility());
    }

    @Test
    public void commentsPollSurvivesAFailedReply() throws Exception {
        // With the server down, the comments request must still call back, with an empty list.
        sServer.setDown(true);
        ArrayList<BroadcastComment> got = new ArrayList<>();
        boolean[] done = new boolean[1];
        new GetCommentsForBroadcast(mApp, 1, comments -> {
            got.addAll(comments);
            done[0] = true;
        }).execute();
        waitFor(() -> done[0]);
        assertTrue(got.isEmpty());
    }
}
