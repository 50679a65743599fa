package com.pelsavia;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.pelsavia.api.requests.LoginResult;
import com.pelsavia.app.main.CamraApplication;
import com.pelsavia.server.ReplacementServer;
import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.settings.UserSettings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the replacement server, started once for all tests (they share
 * robolectric.properties, so one sandbox), with the fixed server addresses pointed at this machine.
 */
@RunWith(AppTestRunner.class)
public abstract class ServerTest {

    protected static ReplacementServer sServer;
    protected Application mApp;

    @Before
    public void setUpServer() throws Exception {
        if (sServer == null) {
            sServer = ReplacementServer.start();
        }
        sServer.setDown(false);
        // Each test is a fresh process: activities an earlier test left open no longer get local broadcasts.
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        localBroadcasts.setAccessible(true);
        localBroadcasts.set(null, null);
        mApp = RuntimeEnvironment.getApplication();
        Device.setUp();
        HashMap<String, String> thisMachine = new HashMap<>();
        thisMachine.put("serverAddress", "127.0.0.1");
        thisMachine.put("liveServerAddress", "127.0.0.1");
        ApplicationSettings.getInstance(mApp).setApplicationSettings(mApp, thisMachine);
    }

    /** Runs the main looper (where requests call back) and its clock until done holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** The app's login chain, as at its start, for this stored user, run to its end; its result. */
    protected LoginResult login(String phone, int userId) throws InterruptedException {
        UserSettings.getInstance().setSetting(mApp, "userID", String.valueOf(userId));
        UserSettings.getInstance().setSetting(mApp, "phoneNumber", phone);
        CamraApplication app = CamraApplication.getInstance();
        app.clearResult();
        app.initiateApp();
        LoginResult[] result = new LoginResult[1];
        app.setListener(r -> result[0] = r);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** The device's network goes on or off, as the system tells the app. */
    protected void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, online));
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** The next activity that this one started (waiting for it), after which it starts no other. */
    protected static Intent onlyNextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertNull(shadowOf(activity).getNextStartedActivity());
        return next[0];
    }
}
