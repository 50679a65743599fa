/*
 * Runs the returning-user login against the server that ServerTest provides, with one test for
 * each LoginResult the chain can give. Each test takes a fresh number from newPhone, registers it
 * with sServer.addUser and sets server state before calling login with the phone and id: a blocked
 * or disabled user, a server that is down, or a different network number. Only the OK case checks
 * that MediaUploadService is started and that the functions URL and current user are stored in
 * ApplicationSettings.
 */
package com.pelsavia.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelsavia.ServerTest;
import com.pelsavia.api.requests.LoginResult;
import com.pelsavia.server.ReplacementServer;
import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.upload.MediaUploadService;

import org.junit.Test;

/** J2: a returning user's login chain (phone number, loginUser, getAppSettings) and the result it hands on. */
public class LoginChainTest extends ServerTest {

    /**
     * Static, so the counter keeps rising across the separate instances JUnit creates for each
     * test method, and no two tests in a run register the same number.
     */
    private static int sPhone = 600000;

    /**
     * Post-increment: the first call returns "4470600000" and the next returns "4470600001".
     */
    private String newPhone() {
        return "4470" + sPhone++;
    }

    @Test
    public void okStartsUploadsAndSavesSettings() throws Exception {
        String phone = newPhone();
        assertEquals(LoginResult.OK, login(phone, sServer.addUser(phone, false)));
        // Pops the first service the application started, so OK must have started the upload
        // service before any other service.
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(MediaUploadService.class.getName(), service.getComponent().getClassName());
        ApplicationSettings settings = ApplicationSettings.getInstance(mApp);
        assertEquals(ReplacementServer.START_URL, settings.getFunctionsUrl());
        assertEquals(phone, settings.getCurrentUser().getPhoneNumber());
    }

    @Test
    public void blockedUserIsBlocked() throws Exception {
        String phone = newPhone();
        int id = sServer.addUser(phone, false);
        sServer.setUserBlocked(id, true);
        assertEquals(LoginResult.BLOCKED, login(phone, id));
        // Null means the blocked login started no service at all.
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void failedLoginIsNoSuccess() throws Exception {
        String phone = newPhone();
        int id = sServer.addUser(phone, false);
        // While the server is down the login requests fail, and the chain must map that to FAILED
        // rather than to a user state.
        sServer.setDown(true);
        assertEquals(LoginResult.FAILED, login(phone, id));
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void disabledServiceIsDisabled() throws Exception {
        String phone = newPhone();
        int id = sServer.addUser(phone, false);
        sServer.setUserDisabled(id, true);
        assertEquals(LoginResult.DISABLED_SERVICE, login(phone, id));
    }

    @Test
    public void changedOrangeNumberIsSimChanged() throws Exception {
        String phone = newPhone();
        int id = sServer.addUser(phone, true);
        // The registered user is created with the second addUser flag set, and the network then
        // reports a different fresh number, which must come back as SIM_CHANGED.
        sServer.setNetworkPhoneNumber(newPhone());
        try {
            assertEquals(LoginResult.SIM_CHANGED, login(phone, id));
        } finally {
            // Reset in finally so that a failed assertion does not leave the differing number in
            // place for later tests.
            sServer.setNetworkPhoneNumber(null);
        }
    }
}
