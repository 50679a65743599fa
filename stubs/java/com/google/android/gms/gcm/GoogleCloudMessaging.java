// Stand-in for the Google Cloud Messaging client (push service is not rebuilt): only the members the app calls,
// plus deliverMessage, which plays the push service and hands a message to the app.
// register() hands back a token derived from the package, the device and the sender ids.
// deliverMessage() starts the app's service that handles ACTION_RECEIVE, with the message data as extras.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) {
		String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = mContext.getPackageName() + ":" + androidId + ":" + TextUtils.join(",", senderIds);
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
	}

	public void deliverMessage(Bundle data) {
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(mContext.getPackageName());
		intent.putExtras(data);
		mContext.startService(intent);
	}
}
