/*
 * Exercises MainActivity's feed grid against the test server: the Everyone and Following tabs,
 * paging, pull-to-refresh, rebuilding after recreate, the empty message, and playing a broadcast
 * inline and full screen. openMain stores the activity and its grid in mMain and mGrid, and the
 * tab and action helpers read those fields. A test that builds the activity another way must set
 * both fields itself. Waiting is done by polling with the inherited waitFor and settle, and
 * ShadowLooper advances the main looper's clock where delayed work has to run.
 */
package com.pelsavia.app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.pelsavia.R;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.requests.AddFollowRequest;
import com.pelsavia.api.requests.GetCommentsForBroadcast;
import com.pelsavia.api.requests.GetUserBroadcastsRequest;
import com.pelsavia.app.camera.CameraActivity;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.media.full_screen.VideoFullScreenDialog;
import com.pelsavia.app.user.UserBroadcasts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** J9 and J10: the main screen's feed grid (Everyone, Following) against the server, and playing a feed item. */
public class FeedTest extends SignedInTest {

    /**
     * Set by openMain or by a test directly. The helpers use it without a null check, so it must
     * be set before they are called.
     */
    private MainActivity mMain;
    private GridView mGrid;

    private void openMain() throws InterruptedException {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mGrid = mMain.findViewById(R.id.my_media_grid);
        // The grid has no adapter until the first feed load sets one, so this waits for data
        // rather than only for the layout.
        waitFor(() -> mGrid.getAdapter() != null);
    }

    /** Taps a feed tab and waits for the feed it loads. */
    private void tab(int button) throws InterruptedException {
        mMain.findViewById(button).performClick();
        waitFor(() -> mGrid.getAdapter() != null);
    }

    private String action(int cell) {
        // The cell is a child index among the visible views, not an adapter position.
        return ((TextView) mGrid.getChildAt(cell).findViewById(R.id.txtActivityAction)).getText().toString();
    }

    @Test
    public void feedShowsEveryoneAndFollowingPagedAndRefreshed() throws Exception {
        String owner = signIn();
        // Twenty-one broadcasts are one more than the first page of 20 checked below, so one
        // scroll must load exactly one more.
        for (int i = 0; i < 21; i++) {
            broadcast();
        }
        // The second sign-in makes a new current user, while the owner's broadcasts stay on the
        // server.
        String viewer = signIn();
        run(new AddFollowRequest(mApp, sServer.getUserId(owner), 0, null));
        openMain();
        waitFor(() -> mGrid.getChildCount() > 0);
        // The newest Everyone item is the follow just made, in the form "<viewer> start following
        // <owner>".
        assertEquals(viewer + " start following " + owner, action(0));
        // The ad rotation ends at the Audience Network stand-in's blank view.
        assertTrue(((ViewGroup) mMain.findViewById(R.id.adViewContainer)).getChildAt(0) instanceof AdView);

        broadcast();
        // The old adapter is kept so that the refresh can be detected by a change of adapter.
        ListAdapter before = mGrid.getAdapter();
        swipeToRefresh(mMain.findViewById(R.id.grid_view_container));
        waitFor(() -> mGrid.getAdapter() != before && mGrid.getChildCount() > 0);
        // After the refresh, the viewer's own new broadcast heads the Everyone feed.
        assertEquals(viewer + " is broadcasting live", action(0));

        tab(R.id.btnFeedFollowing);
        // Only the first page of 20 of the owner's 21 broadcasts is loaded at first.
        assertEquals(20, mGrid.getAdapter().getCount());
        assertEquals(owner, action(0));
        // Selecting the last loaded index, 19, asks for the next page, which brings the count to
        // 21.
        mGrid.setSelection(19);
        waitFor(() -> mGrid.getAdapter().getCount() == 21);
        // The next page is empty: the end, after which nothing more is asked for.
        settle();

        mMain.findViewById(R.id.myGroupsIV).performClick();
        // Each header button starts one activity, which is popped before the next click.
        assertEquals(UserBroadcasts.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
        mMain.findViewById(R.id.cameraIV).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedIsMadeAgainWhenThePhoneTurns() throws Exception {
        signIn();
        broadcast();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The system makes the turned screen's fragments again by their no-argument constructors.
        main.recreate();
        // recreate replaces the activity instance, so both fields are read again from the
        // controller.
        mMain = main.get();
        mGrid = mMain.findViewById(R.id.my_media_grid);
        waitFor(() -> mGrid.getChildCount() > 0);
        settle();
        // The rebuilt feed must not leave its latest dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyOrFailedFeedShowsTheEmptyMessage() throws Exception {
        signIn();
        // Seeds the shared MyMediaContentList with one local item. The empty-feed checks below
        // must hold even with it present.
        MyMediaContentList.getInstance().mMediaList.add(new Media(1, "/sdcard/a.jpg", true));
        openMain();
        View empty = mMain.findViewById(R.id.empty_list_text);
        tab(R.id.btnFeedFollowing);
        // The newly signed-in user follows no one, so the Following feed is empty and the message
        // shows.
        assertEquals(0, mGrid.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());

        sServer.setDown(true);
        // The message is hidden first, so seeing VISIBLE afterwards proves that the failed load
        // showed it again.
        empty.setVisibility(View.INVISIBLE);
        tab(R.id.btnFeedEveryone);
        assertEquals(0, mGrid.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // A failed load must not leave a dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playSendsAViewAndPlaysTheItemFullScreenToo() throws Exception {
        signIn();
        broadcast();
        // The id of the user's only broadcast, which is needed for the live stream address the
        // player must request.
        int bid = run(new GetUserBroadcastsRequest(mApp, null)).get(0).getBid();
        String url = "http://127.0.0.1:8134/hls-live/appHTTP/_definst_/fcevent/" + bid + "_live.m3u8";
        openMain();
        waitFor(() -> mGrid.getChildCount() > 0);
        View cell = mGrid.getChildAt(0);
        cell.findViewById(R.id.playIv).performClick();
        waitFor(() -> plays(url));
        // The server must count exactly one view. get wraps the throwing request so it can be used
        // inside the lambda.
        waitFor(() -> get(() -> run(new GetUserBroadcastsRequest(mApp, null)).get(0).getTotalViews()) == 1);
        // The app reads the view's reply, and a comment's, as settings.
        SharedPreferences settings = mApp.getSharedPreferences("application_settings", 0);
        waitFor(() -> "OK".equals(settings.getString("status", null)));

        cell.findViewById(R.id.video_fullscreen).performClick();
        Dialog fullScreen = ShadowDialog.getLatestDialog();
        assertTrue(fullScreen instanceof VideoFullScreenDialog && fullScreen.isShowing());
        // Robolectric makes no surfaces: the dialog's is created here, and the live item's comment box shows.
        ((VideoFullScreenDialog) fullScreen).surfaceCreated(((SurfaceView) fullScreen.findViewById(R.id.video_surface)).getHolder());
        // Clears the stored status so that the next wait passes only on the comment's reply and
        // not on the earlier view reply.
        settings.edit().remove("status").commit();
        EditText comment = fullScreen.findViewById(R.id.editTextComment);
        // The "&" and "=" in the text check that the comment is encoded in the request and comes
        // back unchanged.
        comment.setText("Nice & easy = yes");
        comment.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "OK".equals(settings.getString("status", null)));
        assertEquals("Nice & easy = yes", run(new GetCommentsForBroadcast(mApp, bid, null)).get(0).getComment());
        fullScreen.onBackPressed();
        // Runs the work posted to the main looper so that the dismissal has taken effect before
        // the assertions.
        ShadowLooper.idleMainLooper();
        assertFalse(fullScreen.isShowing());
        // Leaving full screen stops the stream, and tapping play afterwards starts it again
        // inline.
        assertFalse(plays(url));
        cell.findViewById(R.id.playIv).performClick();
        waitFor(() -> plays(url));

        // Left otherwise than by back (as turning to portrait does), full screen asks no more views or comments.
        cell.findViewById(R.id.video_fullscreen).performClick();
        VideoFullScreenDialog again = (VideoFullScreenDialog) ShadowDialog.getLatestDialog();
        again.surfaceCreated(((SurfaceView) again.findViewById(R.id.video_surface)).getHolder());
        again.dismiss();
        settle();
        // The number of ApiConnect log entries stands for requests made. It must not grow after
        // eight more seconds of looper time once the dialog is dismissed.
        int replies = ShadowLog.getLogsForTag("ApiConnect").size();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        settle();
        assertEquals(replies, ShadowLog.getLogsForTag("ApiConnect").size());
    }
}
