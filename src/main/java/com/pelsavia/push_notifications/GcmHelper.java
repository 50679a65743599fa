/*
 * Registers the device with Google Cloud Messaging under SENDER_ID and hands the returned token to
 * UpdateUserTokenRequest on the shared thread pool; getInstance lazily creates one shared helper.
 */
package com.pelsavia.push_notifications;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelsavia.api.requests.UpdateUserTokenRequest;

/**
 * Registers the device for push messages and sends the token to the broadcaster (setAndrodToken).
 */
public class GcmHelper {

	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private static GcmHelper sInstance;

	public static GcmHelper getInstance() {
		if (sInstance == null) {
			sInstance = new GcmHelper();
		}

		return sInstance;
	}

	public void activateGcm(Activity activity) {
		String token = GoogleCloudMessaging.getInstance(activity).register(SENDER_ID);
		// Built with the application context, so the request does not hold the activity.
		new UpdateUserTokenRequest(activity.getApplicationContext(), token)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
