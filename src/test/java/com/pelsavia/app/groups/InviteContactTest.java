/*
 * Checks that the invite screen lists only phone-book contacts who do not use the app. Selecting
 * one of them leads to an SMS invite, after which the screen closes.
 */
package com.pelsavia.app.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelsavia.R;
import com.pelsavia.app.main.activities.InviteContactActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J16: invite friends from the phone book by SMS. */
public class InviteContactTest extends GroupsTestBase {

    @Test
    public void invitesPhoneContactsNotOnTheAppBySms() throws Exception {
        // The friend is both a server user and a phone-book contact, so they must be left out; the
        // stranger is only in the phone book.
        String friend = appUserInPhoneBook(), stranger = newPhone();
        PhoneBook.sRows.add(new String[] {stranger, "Stranger"});

        // as the settings screen's invite row starts it
        ActivityController<InviteContactActivity> controller = Robolectric.buildActivity(InviteContactActivity.class,
                new Intent(mApp, InviteContactActivity.class)).setup();
        InviteContactActivity activity = controller.get();
        // The list sits inside a pull-to-refresh wrapper whose one header row count and row skip.
        ListView contacts = ((PullToRefreshListView) activity.findViewById(R.id.usersListLV)).getRefreshableView();
        // only contacts who are not app users
        waitFor(() -> count(contacts) == 1);
        assertEquals("Stranger", ((TextView) row(contacts, 0).findViewById(R.id.userName)).getText().toString());

        // Done with nothing selected shows the empty-selection toast and starts nothing.
        activity.findViewById(R.id.add_contact_done).performClick();
        assertEquals(mApp.getString(R.string.new_group_users_empty), ShadowToast.getTextOfLatestToast());
        row(contacts, 0).findViewById(R.id.root).performClick();
        activity.findViewById(R.id.add_contact_done).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:" + stranger, sms.getDataString());
        // The body is the invite text filled with the landing-page string, with no group name in
        // it.
        assertEquals(mApp.getString(R.string.invite_message, mApp.getString(R.string.landing_page)), sms.getStringExtra("sms_body"));
        // Pause and resume play the return from the SMS app, after which the activity is
        // finishing.
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }
}
