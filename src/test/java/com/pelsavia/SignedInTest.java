/*
 * Gives each test a freshly registered, logged-in user. signIn adds a user to the shared server
 * under a new phone number, stores the number, id and password in UserSettings, clears the cached
 * settings table, and blocks until the login request calls back.
 */
package com.pelsavia;

import com.pelsavia.api.requests.LoginRequest;
import com.pelsavia.api.requests.LoginResult;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.settings.UserSettings;

/** Tests that start with a user who registered on this device (number, id and password stored) and logged in. */
public abstract class SignedInTest extends ServerTest {

    /**
     * Static, so it keeps counting across tests in a run and no two sign-ins share a phone number.
     */
    private static int sPhone = 7000000;

    protected String mPhone;
    protected int mUserId;

    protected void signIn(boolean orange) throws InterruptedException {
        mPhone = "4478" + sPhone++;
        mUserId = sServer.addUser(mPhone, orange);
        UserSettings.getInstance().setSetting(mApp, "userID", String.valueOf(mUserId));
        UserSettings.getInstance().setSetting(mApp, "phoneNumber", mPhone);
        UserSettings.getInstance().setSetting(mApp, "userPass", "482913");
        DatabaseHelper.create(mApp).deleteUserSettings();
        LoginResult[] result = new LoginResult[1];
        new LoginRequest(mApp, String.valueOf(mUserId), mPhone, r -> result[0] = r).execute();
        waitFor(() -> result[0] != null);
    }
}
