/*
 * Drives MainSettingsActivity under Robolectric: its four switches, the version and password
 * fields, the screens its buttons open, and the two-step account deletion. Switch state is read
 * back from a newly built activity, from UserSettings and from the settings row in DatabaseHelper,
 * so the tests check stored values and not just the state of the views. The effect of the grid
 * switch on My Media is checked only after the original MainActivity is paused and resumed.
 */
package com.pelsavia.app.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.SignedInTest;
import com.pelsavia.app.buy_storage.BuyStorageActivity;
import com.pelsavia.app.media.MyMediaFragment;
import com.pelsavia.app.media.MyMediaGridFragment;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.UserSettingsDB;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.utils.Helper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J18: the settings screen, opened from My Media's header. */
public class MainSettingsTest extends SignedInTest {

    /**
     * A flipped grid switch is taken up by the MainActivity the settings return to, when it resumes;
     * screens opened here without one leave it pending, so it is cleared for the next tests.
     */
    @After
    public void leaveSettings() {
        Helper.getInstance().isGridViewStateChanged = false;
    }

    private static boolean checked(MainSettingsActivity settings, int id) {
        // Reads the checked state of the view only. Persistence is shown by building a second
        // activity and reading the switches there.
        return ((Switch) settings.findViewById(id)).isChecked();
    }

    @Test
    public void switchesStickAndGridModeChangesMyMedia() throws Exception {
        signIn(false);
        UserSettingsDB row = DatabaseHelper.create(mApp).getUserSettings();
        // Forces the stored grid setting off before MainActivity is built, so it starts on the
        // list fragment and the grid switch starts unchecked.
        row.setGridView(false);
        DatabaseHelper.create(mApp).createUserSettings(row);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyMediaFragment);

        main.get().findViewById(R.id.settingsIv).performClick();
        // The settings icon in the My Media header starts MainSettingsActivity. Its intent is
        // reused so that the activity under test receives the same extras.
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class, open).setup().get();
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.version_text)).getText().toString());
        assertEquals("482913", ((TextView) settings.findViewById(R.id.user_pass_text)).getText().toString());
        // All four switches must start unchecked for this user and row, and each click turns one
        // of them on.
        int[] switches = {R.id.hd_quality_switch, R.id.hd_quality_on_4g_switch, R.id.local_mode_switch, R.id.grid_mode_switch};
        for (int id : switches) {
            assertFalse(checked(settings, id));
            settings.findViewById(id).performClick();
        }

        // Built without an intent, this second instance must read all four switches back as on,
        // which shows the clicks were stored.
        MainSettingsActivity again = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        for (int id : switches) {
            assertTrue(checked(again, id));
        }
        assertTrue(UserSettings.isLocalMode(mApp));
        assertTrue(UserSettings.is4GOnHD(mApp));

        // A pause and resume is what makes MainActivity apply the flipped grid setting, so the
        // container then holds MyMediaGridFragment.
        main.pause().resume();
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyMediaGridFragment);
        // Waits until the latest dialog has closed before the final pause, so that no dialog is
        // left open for later tests.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        main.pause();
    }

    @Test
    public void opensWithoutStoredPasswordOrSettingsRow() throws Exception {
        // Signed in with Facebook: no password stored, and no settings row yet.
        DatabaseHelper.create(mApp).deleteUserSettings();
        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        // With no stored password, the whole password container is hidden rather than left empty.
        assertEquals(View.GONE, settings.findViewById(R.id.user_password_container).getVisibility());
        // With no settings row, the grid switch reads as off.
        assertFalse(checked(settings, R.id.grid_mode_switch));

        settings.findViewById(R.id.grid_mode_switch).performClick();
        // The click must create the missing row with grid view set.
        assertTrue(DatabaseHelper.create(mApp).getUserSettings().isGridView());
    }

    @Test
    public void buyInviteAndRateOpenTheirScreens() throws Exception {
        signIn(false);
        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        settings.findViewById(R.id.buy_button).performClick();
        // Each button starts exactly one activity, which is popped here so that the next check
        // reads the next one.
        assertEquals(BuyStorageActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.invite_friend).performClick();
        assertEquals(InviteContactActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.rate_us_button).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens a market details link for the app's package as a VIEW intent.
        assertEquals("market://details?id=com.pelsavia", rate.getDataString());

        // An Orange user buys through Orange and cannot delete the account here.
        signIn(true);
        // A user signed in with the flag set gets a screen where buying storage and deleting the
        // account are hidden.
        MainSettingsActivity orange = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        assertEquals(View.GONE, orange.findViewById(R.id.buy_button).getVisibility());
        assertEquals(View.GONE, orange.findViewById(R.id.delete_account_button).getVisibility());
    }

    private static void confirm() {
        // Uses the most recent dialog, so a second call clicks OK on the dialog that the first OK
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.are_you_sure_ok).performClick();
    }

    @Test
    public void deleteAccountNeedsTwoConfirmationsThenRestarts() throws Exception {
        signIn(false);
        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        settings.findViewById(R.id.delete_account_button).performClick();
        confirm();
        // After only the first confirmation the user still exists on the server.
        assertTrue(sServer.getUserId(mPhone) > 0);
        confirm();
        // A one-element array lets the lambda keep the intent it polled for, because a lambda
        // cannot assign a local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(SplashScreenActivity.class.getName(), next[0].getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so the old task and its back stack
        // are dropped on restart.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next[0].getFlags());
        // getUserId returns 0 for the phone once the account has been deleted on the server.
        assertEquals(0, sServer.getUserId(mPhone));
        // The local userID setting must be cleared as well, so the restarted app is no longer
        // signed in.
        assertNull(UserSettings.getInstance().getSetting(mApp, "userID"));
    }
}
