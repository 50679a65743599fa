/*
 * Drives the group settings screen under Robolectric against the test server that GroupsTestBase
 * logs in to. Each action is checked twice: once on the screen and once through a direct server
 * call. open builds the activity from a Group extra and blocks until the list holds an exact
 * number of rows. member reads one member back from the server, and yes confirms the latest alert
 * dialog. The first test runs as the group's creator. The second logs in as another user to make a
 * group, so the settings screen shows the plain-member view.
 */
package com.pelsavia.app.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelsavia.R;
import com.pelsavia.api.models.Group;
import com.pelsavia.api.requests.LoginResult;
import com.pelsavia.app.groups.activities.AddContactToGroupActivity;
import com.pelsavia.app.groups.activities.GroupSettingsActivity;
import com.pelsavia.app.main.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J17: a group's settings (members, rename, admins, adding contacts, delete or leave) and the name it returns. */
public class GroupSettingsTest extends GroupsTestBase {

    /**
     * Controller of the activity that open built last, kept so a test can read what that activity
     * started and the result it set.
     */
    private ActivityController<GroupSettingsActivity> mSettings;

    /** GroupSettingsActivity as the group screens start it, once its rows are listed. */
    private ListView open(int groupId, String title, int rows) {
        // The extra holds only the id and title, so the rows fill in later; setup() takes the
        // activity through create and resume before the wait.
        mSettings = Robolectric.buildActivity(GroupSettingsActivity.class,
                new Intent(mApp, GroupSettingsActivity.class).putExtra("group", new Group(groupId, title))).setup();
        ListView list = mSettings.get().findViewById(R.id.setting_list);
        try {
            // The wait is for an exact count, not just a set adapter, so later row indexes never
            // hit a partly filled list; count gives -1 until the adapter exists.
            waitFor(() -> count(list) == rows);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked so that open needs no throws clause.
            throw new AssertionError(e);
        }
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads the first page of 20 members and returns the one whose phoneNumber matches, or null if
     * none does. No group here grows past four members, so one page is enough.
     */
    private JSONObject member(int groupId, String phone) {
        JSONArray members = call("getGroupMembers", "groupID", String.valueOf(groupId), "offset", "0", "amount", "20").optJSONArray("data");
        for (int i = 0; i < members.length(); i++) {
            if (members.optJSONObject(i).optString("phoneNumber").equals(phone)) {
                return members.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The cast throws if the latest dialog is not an AlertDialog. Idling the main looper lets the
     * click's handler run before the caller waits on its effect.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void adminRenamesManagesMembersAndReturnsTheName() throws Exception {
        // Only friend is registered with the server; other and newcomer are bare numbers.
        String friend = newPhone(), other = newPhone(), newcomer = newPhone();
        sServer.addUser(friend, false);
        int groupId = newGroup("Club", friend, other);
        // name, participants, me, friend, other, add contact, delete
        ListView list = open(groupId, "Club", 7);
        // Row 2 is the logged-in creator, labelled with the "me" string and carrying the admin
        // marker.
        assertEquals(mApp.getString(R.string.group_settings_me), text(row(list, 2), R.id.group_settings_member_name));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.group_settings_member_admin).getVisibility());

        // Tapping the name row opens the rename dialog. The ampersand checks that the title
        // reaches the server unaltered.
        row(list, 0).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_video_title_title)).setText("Book & club");
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_video_title_save).performClick();
        waitFor(() -> text(row(list, 0), R.id.group_settings_row_value).equals("Book & club"));
        // Index 0 is the only group, since setUpApp gives each test a new user.
        assertEquals("Book & club", call("getMyGroups", "offset", "0", "amount", "20").optJSONArray("data").optJSONObject(0).optString("groupTitle"));

        // Row 3 is friend. Making them admin must show the marker and set isAdmin on the server.
        row(list, 3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_member_make_admin).performClick();
        waitFor(() -> row(list, 3).findViewById(R.id.group_settings_member_admin).getVisibility() == View.VISIBLE);
        assertTrue(member(groupId, friend).optBoolean("isAdmin"));

        // Row 4 is other. Removing them takes the list from 7 rows to 6, which moves the
        // add-contact row up to position 4.
        row(list, 4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_member_remove).performClick();
        waitFor(() -> count(list) == 6);
        assertNull(member(groupId, other));

        // Newcomer is only in the phone book, so the contact picker lists them under invites.
        PhoneBook.sRows.add(new String[] {newcomer, "Newcomer"});
        // This row acts through the list's item-click path, not a click on the row view.
        list.performItemClick(row(list, 4), 4, 4);
        Intent add = shadowOf(mSettings.get()).getNextStartedActivity();
        assertEquals(AddContactToGroupActivity.class.getName(), add.getComponent().getClassName());
        // Robolectric does not launch started activities, so the captured intent is built into one
        // here.
        ActivityController<AddContactToGroupActivity> adding = Robolectric.buildActivity(AddContactToGroupActivity.class, add).setup();
        ListView contacts = ((PullToRefreshListView) adding.get().findViewById(R.id.usersListLV)).getRefreshableView();
        // favorites header, invites header, the newcomer
        waitFor(() -> count(contacts) == 3);
        // Row 2 is the newcomer; a click on its root view selects it.
        row(contacts, 2).findViewById(R.id.root).performClick();
        adding.get().findViewById(R.id.add_contact_done).performClick();
        // A non-user gets an SMS invite. Its body names the renamed group, which shows the new
        // title carried over.
        Intent sms = shadowOf(adding.get()).getNextStartedActivity();
        assertEquals("smsto:" + newcomer, sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("Book & club"));
        // Pause and resume play the return from the SMS app; the member check waits until the
        // activity has finished.
        adding.pause().resume();
        waitFor(() -> adding.get().isFinishing());
        assertNotNull(member(groupId, newcomer));

        // Back returns RESULT_OK with the current title, so a caller can refresh its copy of the
        // name.
        mSettings.get().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(mSettings.get()).getResultCode());
        assertEquals("Book & club", shadowOf(mSettings.get()).getResultIntent().getStringExtra("extra_group_name"));
    }

    @Test
    public void memberLeavesAndAdminDeletes() throws Exception {
        // The group must belong to someone else, so the test logs in as owner, makes the group
        // with mPhone in it, then logs back in as mPhone.
        String owner = newPhone();
        int ownerId = sServer.addUser(owner, false);
        assertEquals(LoginResult.OK, login(owner, ownerId));
        int theirs = newGroup("Theirs", mPhone);
        assertEquals(LoginResult.OK, login(mPhone, sServer.getUserId(mPhone)));

        // name, participants, owner, me, leave: no add-contact row, nothing to edit
        ListView list = open(theirs, "Theirs", 5);
        // A plain member sees no edit icon on the name row. The owner's row has no click listener,
        // so members cannot be managed.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.group_settings_edit_title).getVisibility());
        assertFalse(row(list, 2).hasOnClickListeners());
        assertEquals(mApp.getString(R.string.group_settings_leave_group), text(row(list, 4), R.id.group_settings_row_title));
        // The last row is leave. Confirming it closes the screen, opens MainActivity and removes
        // the group from the user's list on the server.
        list.performItemClick(row(list, 4), 4, 4);
        yes();
        waitFor(() -> mSettings.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(mSettings.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, call("getMyGroups", "offset", "0", "amount", "20").optJSONArray("data").length());

        // Now mPhone owns the group, so the add-contact row appears (6 rows) and the last row
        // becomes delete.
        int mine = newGroup("Mine", owner);
        list = open(mine, "Mine", 6);
        assertEquals(mApp.getString(R.string.group_settings_delete_group), text(row(list, 5), R.id.group_settings_row_title));
        list.performItemClick(row(list, 5), 5, 5);
        yes();
        waitFor(() -> mSettings.get().isFinishing());
        // After the delete, the server rejects member queries for the group with this status.
        assertEquals("not in group", call("getGroupMembers", "groupID", String.valueOf(mine)).optString("status"));
    }
}
