/*
 * Drives phone registration end to end through the real screens against the test server. Each test
 * opens RegisterActivity from the getting-started button, types a fresh number on the phone step,
 * confirms the dialog, then enters the verify code the server recorded for that number.
 * openRegistration must run first, because step, sendPhone and sendCode all read mRegister. Server
 * switches such as setDown, setNetworkPhoneNumber and setIpCountry are flipped around one call and
 * restored in finally blocks, so a failing assertion cannot leave the shared server changed for
 * later tests.
 */
package com.pelsavia.app.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelsavia.R;
import com.pelsavia.ServerTest;
import com.pelsavia.app.camera.CameraActivity;
import com.pelsavia.app.getting_started.GettingStartedActivity;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.server.ReplacementServer;
import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.utils.Helper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J20: phone registration from the getting-started screen, and the Orange and OneBip steps after it. */
public class RegistrationTest extends ServerTest {

    /**
     * Static, so it keeps counting across every test in the run; each sendPhone or Orange user
     * takes the next value, which gives each one a number not yet registered on the server.
     */
    private static int sPhone = 5550000;

    /**
     * Kept so a test can recreate the activity as a rotation would; mRegister has to be read from
     * it again after every recreate, or it points at the destroyed instance.
     */
    private ActivityController<RegisterActivity> mController;
    private RegisterActivity mRegister;

    /**
     * Each test starts unsigned: stored user settings are deleted and isFr is cleared. The SIM
     * country is set to "us", which is why the phone step's country comes out as United States;
     * the French test blanks it again.
     */
    @Before
    public void freshDevice() {
        Helper.getInstance().isFr = false;
        DatabaseHelper.create(mApp).deleteUserSettings();
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
    }

    /** Opens registration from the getting-started screen. */
    private void openRegistration() {
        // The getting-started button only starts RegisterActivity by intent; Robolectric records
        // that intent and the activity is built from it, so any extras the button adds reach
        // registration.
        GettingStartedActivity start = Robolectric.buildActivity(GettingStartedActivity.class).setup().get();
        start.findViewById(R.id.btnGetStarted).performClick();
        mController = Robolectric.buildActivity(RegisterActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        mRegister = mController.get();
    }

    /**
     * The fragment now in the register container, PhoneFragment or VerifyFragment; tests check it
     * with instanceof to know which step is showing.
     */
    private Fragment step() {
        return mRegister.getFragmentManager().findFragmentById(R.id.registerContainer);
    }

    /** Types the local number, confirms it and waits for the reply; returns the number the server got. */
    private String sendPhone() throws InterruptedException {
        // Appends "12" to the counter, so 5550000 becomes "555000012".
        String local = String.valueOf(sPhone++) + "12";
        ((EditText) mRegister.findViewById(R.id.phone_number)).setText(local);
        // Read back from PhoneFragment before the click, with the country prefix but without "+",
        // because that is the form getVerifyCode and getUserId are looked up by.
        String phone = ((PhoneFragment) step()).getPhoneNumber().replace("+", "");
        // Next only opens a confirmation dialog; its positive button is what sends the number.
        mRegister.findViewById(R.id.nextFl).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Ends on the verify step when sending succeeds, or on any toast when it fails, so the
        // helper also serves the server-down case. Callers reset toasts before a second send,
        // otherwise the old toast ends the wait at once.
        waitFor(() -> step() instanceof VerifyFragment || ShadowToast.getLatestToast() != null);
        return phone;
    }

    /**
     * Does not wait; callers wait for their own outcome, either the next started activity or a
     * toast.
     */
    private void sendCode(String code) {
        ((EditText) mRegister.findViewById(R.id.codeEt)).setText(code);
        mRegister.findViewById(R.id.nextFl).performClick();
    }

    @Test
    public void phoneThenCodeRegistersLogsInAndOpensCamera() throws Exception {
        openRegistration();
        assertEquals("United States", ((PhoneFragment) step()).getCountry());
        String phone = sendPhone();
        assertTrue(step() instanceof VerifyFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        sendCode(sServer.getVerifyCode(phone));
        // The verified code logs in and starts exactly one activity, the camera.
        Intent camera = onlyNextStarted(mRegister);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // After login, the user ID and phone in UserSettings must match the server's record, and
        // ApplicationSettings' current user must carry the same phone and password.
        int id = sServer.getUserId(phone);
        assertEquals(String.valueOf(id), UserSettings.getInstance().getSetting(mApp, "userID"));
        assertEquals(phone, UserSettings.getInstance().getSetting(mApp, "phoneNumber"));
        assertEquals(phone, ApplicationSettings.getInstance(mApp).getCurrentUser().getPhoneNumber());
        assertEquals(UserSettings.getInstance().getSetting(mApp, "userPass"), ApplicationSettings.getInstance(mApp).getCurrentUser().getUserPass());
        // The functions URL is the replacement server's start URL.
        assertEquals(ReplacementServer.START_URL, ApplicationSettings.getInstance(mApp).getFunctionsUrl());
    }

    @Test
    public void failedSendAndWrongCodeKeepTheirStepAndCloseTheDialog() throws Exception {
        openRegistration();
        // With the server down the send fails, so the test must still be on the phone step, with
        // the try-later toast and the confirmation dialog closed.
        sServer.setDown(true);
        try {
            sendPhone();
        } finally {
            sServer.setDown(false);
        }
        assertEquals(mApp.getString(R.string.toast_try_later), ShadowToast.getTextOfLatestToast());
        assertTrue(step() instanceof PhoneFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Cleared so the next sendPhone waits for the verify step and not for the earlier toast.
        ShadowToast.reset();
        sendPhone();
        // "1" is not the code the server issued, so the verify step stays and its next button is
        // enabled again for another try.
        sendCode("1");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(mApp.getString(R.string.toast_wrong_code), ShadowToast.getTextOfLatestToast());
        assertTrue(step() instanceof VerifyFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(mRegister.findViewById(R.id.nextFl).isEnabled());

        // Going back must leave a single child view in the container, so the verify step's view is
        // removed rather than left under the phone step.
        mRegister.findViewById(R.id.back_fl).performClick();
        waitFor(() -> step() instanceof PhoneFragment);
        assertEquals(1, ((ViewGroup) mRegister.findViewById(R.id.registerContainer)).getChildCount());

        // Turning the device re-creates the step's fragment, on either step.
        mController.recreate();
        mRegister = mController.get();
        ShadowToast.reset();
        sendPhone();
        assertTrue(step() instanceof VerifyFragment);
        mController.recreate();
        mRegister = mController.get();
    }

    @Test
    public void orangeUserSubscribesAndOpensCamera() throws Exception {
        openRegistration();
        String phone = sendPhone();
        // The server is told that this number is on the Orange network, so the code step sends the
        // user to the Orange offer instead of the camera and sets the need-register-Orange flag to
        // "true".
        sServer.setNetworkPhoneNumber(phone);
        try {
            sendCode(sServer.getVerifyCode(phone));
            Intent orange = onlyNextStarted(mRegister);
            assertEquals(RegistrationOrangeActivity.class.getName(), orange.getComponent().getClassName());
            assertEquals("true", UserSettings.getInstance().getSetting(mApp, "preferences_need_register_orange"));

            RegistrationOrangeActivity offer = Robolectric.buildActivity(RegistrationOrangeActivity.class, orange).setup().get();
            offer.findViewById(R.id.send_button).performClick();
            // A one-element array lets the lambda keep the intent it found, because
            // getNextStartedActivity removes what it returns and cannot be asked a second time.
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(offer).getNextStartedActivity()) != null);
            assertEquals(CameraActivity.class.getName(), next[0].getComponent().getClassName());
            // Subscribing clears the flag, so the Orange offer is not asked for again.
            assertEquals("false", UserSettings.getInstance().getSetting(mApp, "preferences_need_register_orange"));
        } finally {
            sServer.setNetworkPhoneNumber(null);
        }
    }

    /**
     * Builds the Orange offer with no intent, so it works from the user settings already stored.
     * It presses send and expects the given toast and no next activity; toasts are reset first so
     * only this attempt's toast ends the wait.
     */
    private void orangeSubscriptionRefused(int toast) throws InterruptedException {
        ShadowToast.reset();
        RegistrationOrangeActivity offer = Robolectric.buildActivity(RegistrationOrangeActivity.class).setup().get();
        offer.findViewById(R.id.send_button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(mApp.getString(toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offer).getNextStartedActivity());
    }

    @Test
    public void orangeSubscriptionRefusalsShowWhy() throws Exception {
        // The stored account is gone: no session, so the server refuses with an error.
        UserSettings.getInstance().setSetting(mApp, "userID", "999999");
        // An ID the server has no user for makes the subscription fail with the general error
        // toast.
        UserSettings.getInstance().setSetting(mApp, "phoneNumber", "3300000000");
        orangeSubscriptionRefused(R.string.toast_orange_add_service_failed);

        // An Orange user who is not on the Orange network.
        String phone = "33" + sPhone++;
        // A user the server marks as Orange (second argument true) but who is not on the Orange
        // network gets the 4G toast.
        UserSettings.getInstance().setSetting(mApp, "userID", String.valueOf(sServer.addUser(phone, true)));
        UserSettings.getInstance().setSetting(mApp, "phoneNumber", phone);
        orangeSubscriptionRefused(R.string.toast_orange_add_service_failed_4G);

        // A blocked user: the login refuses, and the loading dialog closes behind the message.
        sServer.setUserBlocked(Integer.parseInt(UserSettings.getInstance().getSetting(mApp, "userID")), true);
        Robolectric.buildActivity(RegistrationOrangeActivity.class).setup().get().findViewById(R.id.send_button).performClick();
        // The loading dialog is captured right after the click; waiting for a newer dialog means
        // the refusal message is up, and by then the loading dialog must be closed.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != loading);
        assertFalse(loading.isShowing());
    }

    @Test
    public void frenchUserByIpIsSentToTheUnpaidOneBipPage() throws Exception {
        // With no SIM country the app falls back on the server's IP country; France makes isFr
        // true, which the test waits for before the IP country is restored.
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("");
        sServer.setIpCountry("France");
        try {
            openRegistration();
            waitFor(() -> Helper.getInstance().isFr);
        } finally {
            sServer.setIpCountry("United States");
        }
        // Registration then ends on the OneBip payment screen instead of the camera.
        String phone = sendPhone();
        sendCode(sServer.getVerifyCode(phone));
        Intent oneBip = onlyNextStarted(mRegister);
        assertEquals(RegistrationOneBipActivity.class.getName(), oneBip.getComponent().getClassName());

        RegistrationOneBipActivity payment = Robolectric.buildActivity(RegistrationOneBipActivity.class, oneBip).setup().get();
        WebView page = payment.findViewById(R.id.web_view);
        // The web view loads asynchronously, so the test polls for its first loaded URL, which has
        // to carry the registered phone number.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("http://mediahost.example/onebip/pay.php?phoneNumber=" + phone, url);
        // The payment page finishes loading and never moves on to thank_you: nothing is paid.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertNull(shadowOf(payment).getNextStartedActivity());
        // Read through a new DatabaseHelper, so it checks the stored settings rather than the
        // activity's in-memory state.
        assertTrue(DatabaseHelper.create(mApp).getUserSettings().isOneBip());
    }
}
