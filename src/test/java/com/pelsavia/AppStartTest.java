package com.pelsavia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelsavia.app.camera.CameraActivity;
import com.pelsavia.app.main.CamraApplication;
import com.pelsavia.app.main.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** J1: the launcher opens the camera once the start XML request is done and 1.4 s have passed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVideoWriter.class, instrumentedPackages = "com.pelsavia.app.camera.ffmpeg")
public class AppStartTest {

    @Test
    public void launcherOpensCamera() throws Exception {
        Device.setUp();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(CamraApplication.class, app.getClass());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        System.out.println("Started " + next.getComponent().getClassName());
        Robolectric.buildActivity(CameraActivity.class, next).setup();
    }
}
