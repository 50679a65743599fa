/*
 * Three Robolectric tests drive the splash screen against the replacement server shared through
 * ServerTest. The launch helper checks that the launcher intent names the splash activity, sets
 * that activity up, and runs the main looper through waitFor until it starts an activity, which
 * must be the camera. The tests then check the saved start URL: it equals the server's START_URL
 * when the server answers and is null when the server is down. The last test checks that a paused
 * splash starts nothing.
 */
package com.pelsavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelsavia.app.camera.CameraActivity;
import com.pelsavia.app.main.CamraApplication;
import com.pelsavia.app.main.activities.SplashScreenActivity;
import com.pelsavia.server.ReplacementServer;
import com.pelsavia.settings.ApplicationSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** J1: the launcher fetches the start XML, saves its start URL and opens the camera after 1.4 s. */
public class AppStartTest extends ServerTest {

    private Intent launch() throws InterruptedException {
        assertEquals(CamraApplication.class, mApp.getClass());
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get());
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local variable; waitFor fails after 10 s.
        waitFor(() -> (next[0] = splash.getNextStartedActivity()) != null);
        assertEquals(CameraActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void launcherSavesStartUrlAndOpensCamera() throws Exception {
        Intent camera = launch();
        assertEquals(ReplacementServer.START_URL, ApplicationSettings.getInstance(mApp).getFunctionsStartUrl());
        Robolectric.buildActivity(CameraActivity.class, camera).setup();
        System.out.println("The app started: " + camera.getComponent().getClassName() + " is open");
    }

    @Test
    public void failedStartXmlStillOpensCamera() throws Exception {
        // With the server down the start XML request fails, yet launch still expects the camera to
        // open.
        sServer.setDown(true);
        launch();
        assertNull(ApplicationSettings.getInstance(mApp).getFunctionsStartUrl());
    }

    @Test
    public void leavingDuringTheSplashOpensNothing() throws Exception {
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashScreenActivity.class).setup().pause().get());
        // Waiting 4 s, well past the 1.4 s splash delay, gives any pending start time to run
        // before the check.
        long until = System.currentTimeMillis() + 4000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertNull(splash.getNextStartedActivity());
    }
}
