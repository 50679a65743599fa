package com.pelsavia.push_notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.pelsavia.R;
import com.pelsavia.app.camera.CameraActivity;

import java.util.HashMap;

/**
 * Receives push messages (onStartCommand, with the push data as extras). While an activity is
 * bound, each message goes to the Messenger it passed as "messenger"; otherwise, or when the
 * activity sends the message back, it is shown as a system notification that opens
 * CameraActivity.
 */
public class GcmIntentService extends Service {

	private static final String CHANNEL_ID = "push";

	private Messenger mActivityMessenger;

	/**
	 * Messages the activity sends back: it did not handle them, so they are shown.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			Notification notification = (Notification) msg.getData().getSerializable("notification");
			if (notification != null)
				showNotification(notification);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		mActivityMessenger = intent.getParcelableExtra("messenger");
		return new Messenger(mHandler).getBinder();
	}

	@Override
	public void onRebind(Intent intent) {
		mActivityMessenger = intent.getParcelableExtra("messenger");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		mActivityMessenger = null;
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getExtras() != null)
			onPush(intent.getExtras());

		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void onPush(Bundle extras) {
		Notification notification = new Notification(extras);

		if (mActivityMessenger != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			for (String key : extras.keySet()) {
				map.put(key, String.valueOf(extras.get(key)));
			}

			Bundle data = new Bundle();
			data.putSerializable("notification", notification);
			data.putSerializable("HashMap", map);
			Message msg = Message.obtain();
			msg.setData(data);
			try {
				mActivityMessenger.send(msg);
				return;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		showNotification(notification);
	}

	private void showNotification(Notification notification) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
		}

		// The extras CameraActivity.checkNotif reads.
		Intent intent = new Intent(this, CameraActivity.class);
		intent.putExtra(CameraActivity.SHOW_FRAGMENT, CameraActivity.SHOW_FRAGMENT);
		intent.putExtra("type", String.valueOf(notification.getType().ordinal()));
		intent.putExtra("userId", notification.getUserId());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Each notification has its own id and request code, so one does not replace another's
		// extras.
		int id = (int) (System.currentTimeMillis() & 0x7fffffff);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		String message = notification.getMessage() != null ? notification.getMessage()
				: getString(R.string.push_default_message);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		manager.notify(id, builder.build());
	}
}
