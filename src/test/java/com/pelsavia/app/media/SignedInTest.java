package com.pelsavia.app.media;

import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;

import com.j256.ormlite.table.TableUtils;
import com.pelsavia.ServerTest;
import com.pelsavia.api.requests.PelsaviaCreateBroadcast;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.FileRecord;
import com.pelsavia.database.MediaDB;
import com.pelsavia.database.UserSettingsDB;
import com.pelsavia.utils.Helper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * A user signed in through the app's login chain, on a fresh My Media list; Robolectric's MediaPlayer
 * renders every URL as a 60 s video, and videos still playing end with the test.
 */
public abstract class SignedInTest extends ServerTest {

    private static int sPhone = 100000;
    protected final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();

    @Before
    public void setUpSignedIn() throws SQLException {
        // The database helper outlives a test (the app does not release every one it takes), so the
        // media and pending files of earlier tests' users are cleared as on a fresh device.
        DatabaseHelper db = DatabaseHelper.create(mApp);
        TableUtils.clearTable(db.getConnectionSource(), MediaDB.class);
        TableUtils.clearTable(db.getConnectionSource(), FileRecord.class);
        db.onDestroy();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
        MyMediaContentList.getInstance().mMediaList.clear();
        MyMediaContentList.getInstance().position = 0;
    }

    @After
    public void endVideos() {
        for (ShadowMediaPlayer player : mPlayers) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED) {
                player.invokeCompletionListener();
            }
        }
    }

    /** A new user on the server, signed in by the app's login chain; returns the phone number. */
    protected String signIn() throws InterruptedException {
        String phone = "4476" + sPhone++;
        login(phone, sServer.addUser(phone, false));
        return phone;
    }

    /** The signed-in user's list setting (My Media as MyMediaFragment), then the main screen. */
    protected MainActivity openMainAsList() {
        DatabaseHelper db = DatabaseHelper.create(mApp);
        UserSettingsDB settings = db.getUserSettings();
        settings.setGridView(false);
        db.createUserSettings(settings);
        db.onDestroy();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs one of the app's requests to its end. */
    protected static <T> T run(AsyncTask<Void, ?, T> request) throws Exception {
        return request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
    }

    /** A value read in a waitFor condition, where checked exceptions cannot pass. */
    protected static <T> T get(Callable<T> value) {
        try {
            return value.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A public broadcast by the signed-in user, as the camera starts it. */
    protected void broadcast() throws Exception {
        Helper.getInstance().isPublic = true;
        try {
            run(new PelsaviaCreateBroadcast(mApp));
        } finally {
            Helper.getInstance().isPublic = false;
        }
    }

    /** A JPEG picture file; its path. */
    protected static String picture(File file) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }

    /** An item of the device's gallery: a row of Robolectric's media provider and the file it names; its URI. */
    protected Uri addToGallery(Uri collection, String name, String mimeType) throws IOException {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        Uri uri = mApp.getContentResolver().insert(collection, row);
        try (Cursor cursor = mApp.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            picture(new File(cursor.getString(0)));
            if (mimeType.startsWith("video/")) {
                ShadowMediaMetadataRetriever.addMetadata(cursor.getString(0), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
                ShadowMediaMetadataRetriever.addFrame(cursor.getString(0), 4000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
            }
        }
        return uri;
    }

    /** The started MediaPlayer renders this URL. */
    protected boolean plays(String url) {
        for (ShadowMediaPlayer player : mPlayers) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED && DataSource.toDataSource(url).equals(player.getDataSource())) {
                return true;
            }
        }
        return false;
    }

    /** A finger drags the view down from its top, as a pull to refresh. */
    protected static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 600; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
    }

    /**
     * A finger pulls the layout down and lets go: it starts refreshing. Robolectric draws no frames, so
     * the spinner's animation, at whose end the layout calls its refresh listener, never ends; the
     * listener is called here instead.
     */
    protected static void swipeToRefresh(SwipeRefreshLayout layout) throws Exception {
        pullDown(layout);
        assertTrue(layout.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Waits until the app asks the servers nothing more for twenty turns of the main looper (it logs every reply). */
    protected static void settle() throws InterruptedException {
        int[] seen = {-1};
        int[] quiet = {0};
        waitFor(() -> {
            int replies = ShadowLog.getLogsForTag("ApiConnect").size();
            quiet[0] = replies == seen[0] ? quiet[0] + 1 : 0;
            seen[0] = replies;
            return quiet[0] >= 20;
        });
    }
}
