/*
 * Runs the group screens inside a MainActivity that is built on first use and torn down after each
 * test. Fragments are swapped into the container by hand. A group is opened through MainActivity's
 * private showGroup by reflection, so the same code picks the grid or grid-list form from the
 * stored user settings, while GroupFragment is shown directly for the list form. Helpers send
 * media through MediaChooserActivity and feed its result back, upload a picture's file over HTTP,
 * and toggle the network. Tests then wait on row counts and on the server's view of the group
 * through GroupsTestBase.
 */
package com.pelsavia.app.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelsavia.R;
import com.pelsavia.api.models.Group;
import com.pelsavia.api.models.Media;
import com.pelsavia.app.groups.fragments.GroupFragment;
import com.pelsavia.app.groups.fragments.MyGroupsFragment;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.media.MyMediaContentList;
import com.pelsavia.app.user.UserBroadcasts;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.UserSettingsDB;
import com.pelsavia.utils.media_chooser_camra.MediaChooserActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

/** J17: the groups list and a group's media in its three forms, as MainActivity hosts them. */
public class GroupScreensTest extends GroupsTestBase {

    private ActivityController<MainActivity> mController;
    private MainActivity mMain;

    /**
     * Built only on first use; a non-null mController tells leaveMain there is an activity to tear
     * down.
     */
    private MainActivity main() {
        if (mMain == null) {
            mController = Robolectric.buildActivity(MainActivity.class).setup();
            mMain = mController.get();
        }
        return mMain;
    }

    @After
    public void leaveMain() {
        // Only an activity that was built is taken through pause, stop and destroy.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    private Fragment show(Fragment fragment) {
        // commitNow makes the fragment's view available as soon as this returns.
        main().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        return fragment;
    }

    /** The groups list; a tapped group opens as MainActivity.showGroup opens it. */
    private ListView showGroups() {
        // The tap callback is showGroup, so a tapped row opens its group the way MainActivity
        // does.
        Fragment groups = show(new MyGroupsFragment(main(), this::showGroup));
        // The rows live in the inner ListView of the pull-to-refresh wrapper.
        return ((PullToRefreshListView) groups.getView().findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
    }

    /** MainActivity.showGroup: the grid or, by default, the grid-list form. */
    private Fragment showGroup(Group group) {
        try {
            // The private showGroup(Group, Media[], String) is called with null for both extra
            // arguments. Pending transactions are then executed so the fragment it placed is in
            // the container.
            Method showGroup = MainActivity.class.getDeclaredMethod("showGroup", Group.class, Media[].class, String.class);
            showGroup.setAccessible(true);
            showGroup.invoke(main(), group, null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        mMain.getSupportFragmentManager().executePendingTransactions();
        return mMain.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static AbsListView media(Fragment group) {
        return group.getView().findViewById(R.id.my_media_grid);
    }

    private static View header(Fragment group) {
        // The header is the child fragment placed in the action_bar slot.
        return group.getChildFragmentManager().findFragmentById(R.id.action_bar).getView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks this media of My Media in MediaChooserActivity, opened by the group's send-to-group button. */
    private void sendWithChooser(Fragment group, Media media) throws Exception {
        // Waits for background work to settle before changing the shared media list.
        waitFor(GroupsTestBase::settled);
        // Appended to My Media's shared list, so the chooser grid shows it at the index read next.
        MyMediaContentList.getInstance().mMediaList.add(media);
        int position = MyMediaContentList.getInstance().mMediaList.indexOf(media);
        header(group).findViewById(R.id.upload_button).performClick();
        Intent choose = shadowOf(mMain).getNextStartedActivity();
        assertEquals(MediaChooserActivity.class.getName(), choose.getComponent().getClassName());
        MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class, choose).setup().get();
        AbsListView grid = chooser.findViewById(R.id.gridview);
        // Clicking the item at that position selects it; the done button then sets the chooser's
        // result.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        chooser.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        // The chooser's result intent is delivered to MainActivity as the result of the launching
        // intent, as if the chooser had finished.
        shadowOf(mMain).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    /** A picture taken on this device (7 px wide thumbnail) whose upload has not finished. */
    private Media localPicture() throws Exception {
        File thumb = new File(mApp.getCacheDir(), "local-thumb.jpg");
        // A 7x5 JPEG gives the thumbnail an intrinsic width of 7, which tests check to see that
        // the local thumbnail is shown.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "jpg", thumb);
        // The media id comes from a new picture on the server, while both paths point at the local
        // file.
        return new Media(mApp, "2026-01-01T10:00:00", newMedia(true).getMediaID(), thumb.getPath(), thumb.getPath(), 0, null, null, null);
    }

    /** The picture's file on the server, as its upload stores it. */
    private static void uploadPicture(Media picture) throws Exception {
        // Posts a minimal multipart body with one field named picture to the upload URL built from
        // the base domain and media id; a 200 reply is required.
        HttpURLConnection upload = (HttpURLConnection) new URL(picture.getBaseDomain() + "upload/uploadpicture.php?imgid=" + picture.getMediaID()).openConnection();
        upload.setDoOutput(true);
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        upload.getOutputStream().write("--b\r\nContent-Disposition: form-data; name=\"picture\"\r\n\r\njpeg\r\n--b--\r\n".getBytes());
        assertEquals(200, upload.getResponseCode());
    }

    /** Share tapped on a row of a picture: the tap returns at once, and the chooser opens once the picture is downloaded. */
    private void sharePicture(View row) throws Exception {
        // Cleared first so the null check below sees only what the share tap starts.
        shadowOf(mMain).clearNextStartedActivities();
        row.findViewById(R.id.share).performClick();
        // Nothing starts synchronously; the chooser intent arrives only after the download
        // finishes.
        assertNull(shadowOf(mMain).getNextStartedActivity());
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(mMain).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
    }

    /** The device goes offline and back online, so the screen's header reports internet mode. */
    private void internetModeReturns(Fragment screen) throws Exception {
        // The banner must appear after going offline and hide after coming back; coming back is
        // what triggers the internet-mode reload.
        View offline = header(screen).findViewById(R.id.no_internet_connection);
        setOnline(false);
        waitFor(() -> offline.getVisibility() == View.VISIBLE);
        setOnline(true);
        waitFor(() -> offline.getVisibility() != View.VISIBLE);
    }

    private static int thumbWidth(View row) {
        ImageView thumb = row.findViewById(R.id.picture_container).findViewById(R.id.thumbIv);
        // Returns 0 while no drawable is set, so a comparison fails instead of throwing on null.
        return thumb.getDrawable() == null ? 0 : thumb.getDrawable().getIntrinsicWidth();
    }

    @Test
    public void groupsListOpensGroupWhereMediaIsSent() throws Exception {
        int groupId = newGroup("Family", newPhone());
        // One media is on the server before the list opens, so the opened group shows one item.
        send(groupId, newMedia(true));
        ListView list = showGroups();
        waitFor(() -> count(list) == 1);
        assertEquals("Family", text(row(list, 0), R.id.grouopDescTV));
        row(list, 0).findViewById(R.id.groupForegroundFL).performClick();
        ShadowLooper.idleMainLooper();
        Fragment group = mMain.getSupportFragmentManager().findFragmentById(R.id.container);
        AbsListView media = media(group);
        waitFor(() -> count(media) == 1);
        assertEquals("Family", text(header(group), R.id.titleTv));

        // A locally sent picture raises the count to two at once, on top with its 7 px thumbnail;
        // the server's group holds both later.
        sendWithChooser(group, localPicture());
        assertEquals(2, count(media));
        ShadowLooper.idleMainLooper();
        assertEquals(7, thumbWidth(row(media, 0)));
        waitFor(() -> groupMedia(groupId).length() == 2);
    }

    @Test
    public void groupsListRefreshesAndLoadsMore() throws Exception {
        // Seven groups, so the list cannot show them all from its first five.
        for (int i = 0; i < 7; i++) {
            newGroup("G" + i);
        }
        ListView list = showGroups();
        // five from the database once the server answered, then more from the database as it scrolls
        waitFor(() -> count(list) == 7);
        assertEquals("G6", text(row(list, 0), R.id.grouopDescTV));
        // scrolled to the end: the next page, asked of the server, is empty
        row(list, 6);
        waitFor(GroupsTestBase::settled);

        newGroup("Newest");
        ((PullToRefreshListView) list.getParent()).setRefreshing(true);
        waitFor(() -> text(row(list, 0), R.id.grouopDescTV).equals("Newest"));
        waitFor(() -> count(list) == 8);

        // opened again: the newest five from the database at once
        assertEquals(5, count(showGroups()));
    }

    @Test
    public void gridShowsCachedMediaThenNewer() throws Exception {
        // Grid view is stored in the user settings so that showGroup picks the grid form.
        DatabaseHelper db = DatabaseHelper.create(mApp);
        UserSettingsDB settings = db.getUserSettings();
        settings.setGridView(true);
        db.createUserSettings(settings);
        db.onDestroy();
        int groupId = newGroup("Grid");
        send(groupId, newMedia(true));
        AbsListView first = media(showGroup(new Group(groupId, "Grid")));
        waitFor(() -> count(first) == 1);

        send(groupId, newMedia(true));
        // Reopened, the grid shows the cached single item at once, then two when the server
        // replies.
        Fragment again = showGroup(new Group(groupId, "Grid"));
        AbsListView grid = media(again);
        assertEquals(1, count(grid));
        waitFor(() -> count(grid) == 2);

        sendWithChooser(again, localPicture());
        ShadowLooper.idleMainLooper();
        assertEquals(7, thumbWidth(row(grid, 0)));
    }

    @Test
    public void listFormLoadsFirstPageThenCachedRows() throws Exception {
        int groupId = newGroup("List");
        Media picture = newMedia(true);
        // The picture's file is uploaded so that sharing it has something to download.
        uploadPicture(picture);
        send(groupId, picture);
        boolean[] back = new boolean[1];
        // GroupFragment is shown directly with no preloaded media; its last argument sets back[0]
        // when called.
        Fragment first = show(new GroupFragment(main(), new Group(groupId, "List"), null, null, () -> back[0] = true));
        ListView list = ((PullToRefreshListView) first.getView().findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        // a header row, then the media
        waitFor(() -> count(list) == 2);
        sharePicture(row(list, 1));

        // cached rows, with media just sent from this device on top; the title comes from the last reply
        Media local = localPicture();
        send(groupId, local);
        // Opened with no title and the local media passed in, the list must show 3 rows at once
        // from the cache, without a server reply.
        Fragment again = show(new GroupFragment(main(), new Group(groupId, null), new Media[] {local}, null, () -> back[0] = true));
        ListView cached = ((PullToRefreshListView) again.getView().findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        assertEquals(3, count(cached));
        // The item one past the header rows shows the 7 px local thumbnail.
        assertEquals(7, thumbWidth(cached.getAdapter().getView(headers(cached) + 1, null, cached)));
        ShadowLooper.idleMainLooper();
        header(again).findViewById(R.id.settingsIv).performClick();
        Intent settings = shadowOf(mMain).getNextStartedActivity();
        // The settings screen receives the title "List" from the last reply, although this
        // fragment was given none.
        assertEquals("List", ((Group) settings.getSerializableExtra("group")).getGroupTitle());

        // shown once the server has it
        sendWithChooser(again, newMedia(true));
        // Media sent through the chooser appears only once the server has it, bringing the rows to
        // 4.
        waitFor(() -> count(cached) == 4);

        // a refresh that fails keeps the rows and closes its dialog
        sServer.setDown(true);
        ((PullToRefreshListView) cached.getParent()).setRefreshing(true);
        // With the server down, the refresh ends, its dialog closes and all 4 rows remain.
        waitFor(() -> settled() && !((PullToRefreshListView) cached.getParent()).isRefreshing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, count(cached));
    }

    @Test
    public void ownerRenamesMediaAndRemovesItFromTheGroupOnly() throws Exception {
        Media picture = newMedia(true);
        uploadPicture(picture);
        int groupId = newGroup("Edit");
        send(groupId, picture);
        AbsListView media = media(showGroup(new Group(groupId, "Edit")));
        waitFor(() -> count(media) == 1);
        sharePicture(row(media, 0));

        // The left panel opens the edit dialog; the rename shows on the row at once and reaches
        // the server later.
        row(media, 0).findViewById(R.id.left_panel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_video_edit_title).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_video_title_title)).setText("Beach");
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_video_title_save).performClick();
        assertEquals("Beach", text(row(media, 0), R.id.descriptionTv));
        waitFor(() -> groupMedia(groupId).optJSONObject(0).optString("title").equals("Beach"));

        row(media, 0).findViewById(R.id.left_panel).performClick();
        // Delete, confirmed with the positive button, empties the list and the server's group. The
        // picture stays in the owner's own media.
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_video_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, count(media));
        waitFor(() -> settled() && groupMedia(groupId).length() == 0);
        JSONArray mine = call("getMyVideosById", "id", "0").getJSONArray("data");
        assertEquals(picture.getMediaID(), mine.getJSONObject(0).getString("videoID"));
    }

    @Test
    public void internetModeFillsScreensThatHadNothingYet() throws Exception {
        // The groups list opens before the group exists; the internet-mode reload then shows the
        // new group.
        Fragment groups = show(new MyGroupsFragment(main(), this::showGroup));
        waitFor(GroupsTestBase::settled);
        int groupId = newGroup("Later", newPhone());
        internetModeReturns(groups);
        ListView list = ((PullToRefreshListView) groups.getView().findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        waitFor(() -> count(list) == 1);

        // the grid-list form; its reload's dialog closes when the user has left the group meanwhile
        Fragment group = showGroup(new Group(groupId, "Later"));
        waitFor(GroupsTestBase::settled);
        send(groupId, newMedia(true));
        internetModeReturns(group);
        waitFor(() -> count(media(group)) == 1);
        // After the user leaves the group, the next internet-mode reload must still close its
        // progress dialog.
        call("leaveGroup", "groupID", String.valueOf(groupId));
        internetModeReturns(group);
        waitFor(() -> settled() && !ShadowDialog.getLatestDialog().isShowing());

        // the grid form; its reload's dialog closes when the server fails
        DatabaseHelper db = DatabaseHelper.create(mApp);
        UserSettingsDB settings = db.getUserSettings();
        settings.setGridView(true);
        db.createUserSettings(settings);
        db.onDestroy();
        int gridId = newGroup("Grid later", newPhone());
        Fragment grid = showGroup(new Group(gridId, "Grid later"));
        waitFor(GroupsTestBase::settled);
        send(gridId, newMedia(true));
        internetModeReturns(grid);
        waitFor(() -> count(media(grid)) == 1);
        // In the grid form, a reload while the server is down must also close its dialog.
        sServer.setDown(true);
        internetModeReturns(grid);
        waitFor(() -> settled() && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sendingToAGroupLeftMeanwhileGoesBackToGroups() throws Exception {
        int groupId = newGroup("Gone");
        send(groupId, newMedia(true));
        Fragment group = showGroup(new Group(groupId, "Gone"));
        waitFor(() -> count(media(group)) == 1);
        // Leaving on the server before sending makes the send fail, and the screen then starts
        // UserBroadcasts.
        call("leaveGroup", "groupID", String.valueOf(groupId));

        sendWithChooser(group, newMedia(true));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(mMain).getNextStartedActivity()) != null);
        assertEquals(UserBroadcasts.class.getName(), next[0].getComponent().getClassName());
    }
}
