/*
 * Tests the signed-in user's own broadcasts screen. It covers the grid's pages of 20 with a
 * further page asked for at the end, deletion after confirmation, opening settings, and one live
 * video playing at a time. mine() reads the list straight from the server through
 * GetUserBroadcastsRequest, so the grid can be checked against the server.
 */
package com.pelsavia.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.pelsavia.R;
import com.pelsavia.api.models.Broadcast;
import com.pelsavia.api.requests.GetUserBroadcastsRequest;
import com.pelsavia.app.main.activities.MainSettingsActivity;
import com.pelsavia.app.media.SignedInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** J11: my broadcasts (UserBroadcasts), from the server's getUserBroadcasts. */
public class UserBroadcastsTest extends SignedInTest {

    private UserBroadcasts mScreen;
    private GridView mGrid;

    private void open() {
        mScreen = Robolectric.buildActivity(UserBroadcasts.class).setup().get();
        mGrid = mScreen.findViewById(R.id.gridUserBroadcasts);
    }

    private List<Broadcast> mine() throws Exception {
        return run(new GetUserBroadcastsRequest(mApp, null));
    }

    /**
     * The live stream URL the grid's player is given for a broadcast, built from its bid; plays
     * compares it with each started MediaPlayer's data source.
     */
    private String liveUrl(Broadcast broadcast) {
        return "http://127.0.0.1:8134/hls-live/appHTTP/_definst_/fcevent/" + broadcast.getBid() + "_live.m3u8";
    }

    @Test
    public void myBroadcastsArePagedDeletedAndSettingsOpen() throws Exception {
        signIn();
        // 21 broadcasts fill the first page of 20 and leave one for a second page.
        for (int i = 0; i < 21; i++) {
            broadcast();
        }
        int newest = mine().get(0).getBid();
        open();
        waitFor(() -> mGrid.getAdapter() != null && mGrid.getChildCount() > 0);
        assertEquals(20, mGrid.getAdapter().getCount());
        // a page that fails is asked for again at the next scroll to the end
        sServer.setDown(true);
        mGrid.setSelection(19);
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        sServer.setDown(false);
        // Scrolling back to the top and then to the end again is what retries the failed page; the
        // count grows from 20 to 21.
        mGrid.setSelection(0);
        waitFor(() -> mGrid.getFirstVisiblePosition() == 0);
        mGrid.setSelection(19);
        waitFor(() -> mGrid.getAdapter().getCount() == 21);
        settle();

        mGrid.setSelection(0);
        waitFor(() -> mGrid.getFirstVisiblePosition() == 0);
        // The grid's current adapter is kept, so the wait ends only when a new adapter is set
        // after the deletion reloads the list.
        mGrid.getChildAt(0).findViewById(R.id.delete_option).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter listed = mGrid.getAdapter();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> mGrid.getAdapter() != listed && mGrid.getAdapter() != null);
        // The server's first broadcast changed and the grid is back to 20 of the 20 left.
        assertNotEquals(newest, mine().get(0).getBid());
        assertEquals(20, mGrid.getAdapter().getCount());

        mScreen.findViewById(R.id.btnUserSettings).performClick();
        assertEquals(MainSettingsActivity.class.getName(), shadowOf(mScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noBroadcastsEndTheLoading() throws Exception {
        signIn();
        open();
        Dialog loading = ShadowDialog.getLatestDialog();
        // With no broadcasts, the loading dialog must still close, and no adapter is ever set.
        waitFor(() -> !loading.isShowing());
        assertNull(mGrid.getAdapter());
    }

    @Test
    public void oneBroadcastPlaysAtATimeAndAgainAfterFullScreen() throws Exception {
        signIn();
        broadcast();
        broadcast();
        List<Broadcast> mine = mine();
        // A taller screen, so both items are laid out as grid children and can be clicked.
        RuntimeEnvironment.setQualifiers("+h1000dp");
        open();
        waitFor(() -> mGrid.getChildCount() == 2);
        View first = mGrid.getChildAt(0), second = mGrid.getChildAt(1);
        first.findViewById(R.id.playIv).performClick();
        waitFor(() -> plays(liveUrl(mine.get(0))));
        second.findViewById(R.id.playIv).performClick();
        waitFor(() -> plays(liveUrl(mine.get(1))));
        // Starting the second item stops the first.
        assertFalse(plays(liveUrl(mine.get(0))));

        second.findViewById(R.id.video_fullscreen).performClick();
        Dialog fullScreen = ShadowDialog.getLatestDialog();
        assertTrue(fullScreen.isShowing());
        // Back closes the full-screen dialog. After the looper idles, the item is no longer
        // playing, and its play button starts it again.
        fullScreen.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(plays(liveUrl(mine.get(1))));
        second.findViewById(R.id.playIv).performClick();
        waitFor(() -> plays(liveUrl(mine.get(1))));
    }
}
