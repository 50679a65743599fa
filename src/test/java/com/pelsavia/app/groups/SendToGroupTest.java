/*
 * Covers sending media to groups and creating a group from the phone book. The first test starts
 * on the send screen with no groups and goes through group creation. It checks that only the
 * non-user gets an SMS, then sends a new video to two groups and counts media on the server. The
 * second test checks the name and selection toasts, search filtering and a failed create with the
 * server down. The third shows that a refresh after the phone book empties leaves only the two
 * section headers.
 */
package com.pelsavia.app.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelsavia.R;
import com.pelsavia.api.models.Media;
import com.pelsavia.app.groups.activities.GroupCreateActivity;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.main.activities.SendToActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J15: send media to groups, and make a group from the phone book for it. */
public class SendToGroupTest extends GroupsTestBase {

    @Test
    public void createGroupForMediaThenSendMoreToIt() throws Exception {
        String friend = appUserInPhoneBook(), stranger = newPhone();
        PhoneBook.sRows.add(new String[] {stranger, "Stranger"});
        Media picture = newMedia(true);

        SendToActivity sendTo = Robolectric.buildActivity(SendToActivity.class,
                new Intent(mApp, SendToActivity.class).putExtra(SendToActivity.EXTRA_MEDIA, new Media[] {picture})).setup().get();
        // With no groups yet, the send screen shows the create-group help.
        waitFor(() -> sendTo.findViewById(R.id.create_group_help_text).getVisibility() == View.VISIBLE);
        sendTo.findViewById(R.id.create_group_button).performClick();
        Intent create = shadowOf(sendTo).getNextStartedActivity();
        assertEquals(GroupCreateActivity.class.getName(), create.getComponent().getClassName());
        // Handing over to group creation finishes the send screen.
        assertTrue(sendTo.isFinishing());

        ActivityController<GroupCreateActivity> controller = Robolectric.buildActivity(GroupCreateActivity.class, create).setup();
        GroupCreateActivity activity = controller.get();
        ListView contacts = ((PullToRefreshListView) activity.findViewById(R.id.usersListLV)).getRefreshableView();
        // favorites (app users, with their phone-book names), then invites
        waitFor(() -> count(contacts) == 4);
        assertEquals("Friend", ((TextView) row(contacts, 1).findViewById(R.id.userName)).getText().toString());
        row(contacts, 1).findViewById(R.id.root).performClick();
        // Row 1 is Friend and row 3 is Stranger; both are selected.
        row(contacts, 3).findViewById(R.id.root).performClick();
        ((EditText) activity.findViewById(R.id.groupNameET)).setText("Trip");
        activity.findViewById(R.id.nextGroupFL).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        // The SMS goes only to the stranger; the friend already uses the app.
        assertTrue(sms.getDataString().startsWith("smsto:" + stranger));
        assertFalse(sms.getDataString().contains(friend));
        assertTrue(sms.getStringExtra("sms_body").contains("Trip"));
        // Pause and resume play the return from the SMS app. The screen then finishes and opens
        // MainActivity.
        controller.pause().resume();
        ShadowActivity shadow = shadowOf(activity);
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // No members are passed, so the server gets an empty phoneNumbers value.
        newGroup("Work");
        SendToActivity again = Robolectric.buildActivity(SendToActivity.class,
                new Intent(mApp, SendToActivity.class).putExtra(SendToActivity.EXTRA_MEDIA, new Media[] {newMedia(false)})).setup().get();
        ListView groups = again.findViewById(R.id.createGroupLL);
        // The two rows are Work and Trip; both are selected for the new video.
        waitFor(() -> count(groups) == 2);
        row(groups, 0).performClick();
        row(groups, 1).performClick();
        again.findViewById(R.id.send_button).performClick();
        // The toast and MainActivity come right away, but the server counts are polled, since the
        // upload finishes later.
        assertEquals(mApp.getString(R.string.add_video_to_group), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> {
            JSONArray mine = call("getMyGroups", "offset", "0", "amount", "20").optJSONArray("data");
            JSONObject work = mine.optJSONObject(0), trip = mine.optJSONObject(1);
            // Trip holds the picture from its creation plus the video; Work holds only the video.
            return work.optString("groupTitle").equals("Work") && work.optInt("numOfVideos") == 1
                    && trip.optString("groupTitle").equals("Trip") && trip.optInt("numOfPictures") == 1 && trip.optInt("numOfVideos") == 1;
        });
    }

    /**
     * Controller of the activity that createGroup built, used by tests to reach it after the list
     * has filled.
     */
    private ActivityController<GroupCreateActivity> mCreate;

    /** GroupCreateActivity without media, once its contacts list has this many rows. */
    private ListView createGroup(int rows) throws InterruptedException {
        mCreate = Robolectric.buildActivity(GroupCreateActivity.class, new Intent(mApp, GroupCreateActivity.class)).setup();
        ListView contacts = ((PullToRefreshListView) mCreate.get().findViewById(R.id.usersListLV)).getRefreshableView();
        // Polled, as the contacts load after setup returns.
        waitFor(() -> count(contacts) == rows);
        return contacts;
    }

    @Test
    public void groupNeedsANameAndContactsAndAppUsersGetNoSms() throws Exception {
        // One app user and no other contacts give three rows: favorites header, Friend, and the
        // empty invites header.
        appUserInPhoneBook();
        ListView contacts = createGroup(3);
        GroupCreateActivity activity = mCreate.get();

        // The name is checked before the selection, so the empty-name toast comes first.
        activity.findViewById(R.id.nextGroupFL).performClick();
        assertEquals(mApp.getString(R.string.new_group_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.groupNameET)).setText("Pals & co");
        activity.findViewById(R.id.nextGroupFL).performClick();
        assertEquals(mApp.getString(R.string.new_group_users_empty), ShadowToast.getTextOfLatestToast());
        EditText search = activity.findViewById(R.id.create_group_search_bar);
        // Search filters by name and keeps both headers: "nobody" leaves 2 rows, while "fri"
        // brings Friend back, for 3.
        search.setText("nobody");
        assertEquals(2, count(contacts));
        search.setText("fri");
        assertEquals(3, count(contacts));

        // Row 1 is Friend.
        row(contacts, 1).findViewById(R.id.root).performClick();
        // a group the server did not create: the user stays, told to try later
        sServer.setDown(true);
        activity.findViewById(R.id.nextGroupFL).performClick();
        waitFor(() -> mApp.getString(R.string.toast_try_later).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the screen stays open, so the same input can be sent again.
        assertFalse(activity.isFinishing());
        sServer.setDown(false);
        activity.findViewById(R.id.nextGroupFL).performClick();
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JSONObject group = call("getMyGroups", "offset", "0", "amount", "20").optJSONArray("data").optJSONObject(0);
        assertEquals("Pals & co", group.optString("groupTitle"));
        // The two members are the creator and Friend.
        assertEquals(2, call("getGroupMembers", "groupID", group.optString("groupID")).optJSONArray("data").length());
    }

    @Test
    public void syncOfAnEmptyPhoneBookListsNoFavorites() throws Exception {
        appUserInPhoneBook();
        ListView contacts = createGroup(3);
        // The adapter from the ListView counts the wrapper's header, so the header offset is
        // added. Position 2 then yields the invites header string.
        assertEquals(mApp.getString(R.string.invites), contacts.getAdapter().getItem(headers(contacts) + 2));

        // the friend left the phone book: a new sync (the refresh button) lists only the two headers
        PhoneBook.sRows.clear();
        mCreate.get().findViewById(R.id.refresh).performClick();
        // The wrapper is the list's parent, and its refreshing flag clears once the new sync is
        // done.
        waitFor(() -> !((PullToRefreshListView) contacts.getParent()).isRefreshing());
        assertEquals(2, count(contacts));
    }
}
