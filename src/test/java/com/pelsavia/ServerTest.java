package com.pelsavia;

import static org.junit.Assert.fail;

import android.app.Application;
import android.support.v4.content.LocalBroadcastManager;

import com.pelsavia.server.ReplacementServer;
import com.pelsavia.settings.ApplicationSettings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
}
