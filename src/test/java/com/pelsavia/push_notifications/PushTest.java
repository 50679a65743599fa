/*
 * Tests push handling through a GcmIntentService built by Robolectric. push builds a message
 * Bundle and delivers it through GoogleCloudMessaging. It takes the service start that delivery
 * records, hands that intent to the service by onStartCommand, and idles the main looper. A
 * notification is opened by building CameraActivity from its content intent, which then starts the
 * target activity. mService must be built before push is called, and the bound test also wires
 * MainActivity's handler to the service so a push can go to the activity instead of the
 * notification bar.
 */
package com.pelsavia.push_notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelsavia.SignedInTest;
import com.pelsavia.app.camera.CameraActivity;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.user.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** J21: the push token sent at camera start, and a push handed to MainActivity or shown as a notification. */
public class PushTest extends SignedInTest {

    private GcmIntentService mService;

    private NotificationManager notifications() {
        return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The push service delivers a message; the system hands it to the running GcmIntentService. */
    private void push(String type, String userId) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("userId", userId);
        data.putString("message", "Something happened");
        // Cleared first so getNextStartedService returns the start this delivery caused; it must
        // carry the GCM receive action.
        shadowOf(mApp).clearStartedServices();
        GoogleCloudMessaging.getInstance(mApp).deliverMessage(data);
        Intent start = shadowOf(mApp).getNextStartedService();
        assertEquals(GoogleCloudMessaging.ACTION_RECEIVE, start.getAction());
        mService.onStartCommand(start, 0, 1);
        ShadowLooper.idleMainLooper();
    }

    /** Opens the newest notification as the user taps it; returns the activity CameraActivity starts from it. */
    private Intent openNotification() throws InterruptedException {
        // Later pushes are preceded by cancelAll, so index 0 is the notification that push just
        // showed.
        android.app.Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        Intent intent = shadowOf(shown.contentIntent).getSavedIntent();
        Activity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        return onlyNextStarted(camera);
    }

    @Test
    public void cameraStartSendsThePushToken() throws Exception {
        signIn(false);
        Robolectric.buildActivity(CameraActivity.class).setup();
        // The token is sent in the background; the test polls until the server holds one for the
        // signed-in user.
        waitFor(() -> sServer.getPushToken(mUserId) != null);
    }

    @Test
    public void notificationOpensTheProfileOrTheMainScreen() throws Exception {
        signIn(false);
        // Appending "9" gives a phone number different from the signed-in user's.
        String otherPhone = mPhone + "9";
        int other = sServer.addUser(otherPhone, false);
        mService = Robolectric.buildService(GcmIntentService.class).create().get();

        // A type "1" push naming a known user opens that user's profile, with the ID as a long
        // extra and the phone number as the user name.
        push("1", String.valueOf(other));
        Intent profile = openNotification();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other, profile.getLongExtra("userid", 0));
        assertEquals(otherPhone, profile.getStringExtra("username"));

        // a profile the server does not find opens nothing
        notifications().cancelAll();
        // No event marks "nothing happened", so the test waits a fixed 1.5 s and then expects
        // CameraActivity to have started nothing.
        push("1", "999999");
        Activity camera = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent()).setup().get();
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertNull(shadowOf(camera).getNextStartedActivity());

        notifications().cancelAll();
        // Without a userId, the notification opens the main screen instead.
        push("1", null);
        assertEquals(MainActivity.class.getName(), openNotification().getComponent().getClassName());
    }

    @Test
    public void pushReachesBoundMainActivity() throws Exception {
        signIn(false);
        mService = Robolectric.buildService(GcmIntentService.class).create().get();
        // The system's part of MainActivity's bindService: the activity gets the service's binder ...
        ComponentName component = new ComponentName(mApp, GcmIntentService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindService(component, mService.onBind(new Intent()));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // ... and the service the Messenger the activity put in its bind intent.
        Field handler = MainActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        mService.onRebind(new Intent().putExtra("messenger", new Messenger((Handler) handler.get(main))));
        ShadowLooper.idleMainLooper();

        // A video-ready push goes to the bound activity and shows no notification.
        push(String.valueOf(Notification.NotificationType.VIDEO_READY.ordinal()), "0");
        assertEquals(0, shadowOf(notifications()).size());

        // A type "3" push with the activity bound still shows exactly one notification, which
        // appears in the background and is polled for.
        push("3", "0");
        waitFor(() -> shadowOf(notifications()).size() == 1);
        controller.pause();
    }
}
