/*
 * Hosts the main screen: a footer tab bar plus a container that shows the My Media fragment in
 * grid or list form, as the user setting picks. My Groups and the camera open as separate
 * activities. While resumed, the activity binds to GcmIntentService and passes it a Messenger that
 * wraps handler. It also listens for local "picture_upload_msg" broadcasts, which refresh the
 * visible media fragment, and onPause undoes both. onCreate builds the tabs and starts an
 * orientation listener that forwards real orientation flips to the container fragment. It also
 * registers for the application's login result, and an OK result starts MediaUploadService.
 */
package com.pelsavia.app.main.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.OrientationEventListener;

import com.pelsavia.R;
import com.pelsavia.api.models.Group;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.requests.LoginResult;
import com.pelsavia.app.camera.CameraActivity;
import com.pelsavia.app.groups.fragments.GroupGridFragment;
import com.pelsavia.app.groups.fragments.GroupGridListFragment;
import com.pelsavia.app.groups.fragments.MyGroupsFragment;
import com.pelsavia.app.main.CamraApplication;
import com.pelsavia.app.media.MyMediaFragment;
import com.pelsavia.app.media.MyMediaGridFragment;
import com.pelsavia.app.ui_framework.fragments.FooterFragment;
import com.pelsavia.app.user.UserActivity;
import com.pelsavia.app.user.UserBroadcasts;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.UserSettingsDB;
import com.pelsavia.push_notifications.GcmIntentService;
import com.pelsavia.push_notifications.Notification;
import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.upload.MediaUploadService;
import com.pelsavia.utils.Helper;
import com.millennialmedia.MMSDK;
import com.startapp.android.publish.StartAppSDK;

public class MainActivity extends FragmentActivity {
	/**
	 * Used both as the intent extra key and as the value that init compares against.
	 */
	public static final String SHOW_FRAGMENT = "feed";
	private FooterFragment mFooterFragment;
	private OrientationEventListener mOrientationEventListener;
	private Activity mActivity;
	/**
	 * Set by showGroup so that one Back press reopens My Groups instead of leaving the activity.
	 */
	private boolean mShouldGoBackToMyGroups = false;
	MyGroupsFragment myGroupsFragment;
	MyMediaGridFragment myMediaGridFragment;
	/**
	 * Last configuration orientation seen. It starts at 0, so the first sensor event always
	 * forwards the current orientation.
	 */
	private int previousOrientation;

	public interface OnDateChosen {
		public void onDateClicked(int day);

	}

	public interface OnDateViewClicked {
		public void onViewClicked();
	}

	/**
	 * Implemented by container fragments that need to hear about portrait/landscape changes.
	 */
	public interface OrientationChangedListener {
		public void onOrientationChanged(int orientation);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Messenger to the bound service. It is null until onServiceConnected runs and again after
	 * onServiceDisconnected.
	 */
	Messenger messenger = null;
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the bindService call in onResume, so the binding only lives while the
		// activity is resumed.
		unbindService(conn);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mMessageUploadPictureReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActivity = this;
		
		// The Messenger extra gives the service a way to reach handler. BIND_AUTO_CREATE creates
		// the service if it is not already running.
		Intent i = new Intent(this, GcmIntentService.class);
		Messenger mess = new Messenger(handler);
		i.putExtra("messenger", mess);
		bindService(i, conn, Context.BIND_AUTO_CREATE);
		
        // Unregistering first ensures the receiver is registered only once, even across repeated
        // resumes.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mMessageUploadPictureReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageUploadPictureReceiver,
                new IntentFilter("picture_upload_msg"));
		// A flag set elsewhere when the view setting changes; it is cleared here and My Media is
		// rebuilt in the new form.
		if (Helper.getInstance().isGridViewStateChanged) {
        	Helper.getInstance().isGridViewStateChanged = false;
        	showMyMedia();
		}
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// Reads a Notification from the "notification" extra of the incoming message.
			Bundle bundle = msg.getData();

			bundle.getSerializable("HashMap");

			new Notification(bundle);
			Notification n = (Notification) bundle.getSerializable("notification");
			Notification.NotificationType type = n.getType();
			int ordinal = type.ordinal();
			
			// onNotification returns false for every type, so this always takes the else branch.
			// There, messages whose type ordinal is 7 or 8 are dropped and all others are sent
			// back to the service.
			if((onNotification((Notification) bundle.getSerializable("notification"))== true) ){
				
			}else{
				// not to handle,send to service message
				if(ordinal==7){
					
				}else if (ordinal==8){
					
				}
				else{
				
				try {
					// A fresh Message carries the same bundle back over the service messenger. A
					// RemoteException is only logged.
					Message msg2= new Message();
					msg2.setData(bundle); 
					messenger.send(msg2);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				}
			}
		};
	};
	
	/**
	 * Created on the main thread, so runnables posted to it by refreshMyVideos run there.
	 */
	private Handler uiHandler = new Handler();
	
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			messenger = new Messenger(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			messenger =null;
		}
	};
	
    /**
     * Receiver for picture upload messages; refreshes the my media UI
     */
    private BroadcastReceiver mMessageUploadPictureReceiver = new BroadcastReceiver() {
            // Any exception thrown while refreshing is swallowed, so a bad refresh cannot crash
            // the broadcast delivery.
            @Override
            public void onReceive(Context context, Intent intent) {
            	try{
                	refreshMyVideos();
				} catch (Exception e) {
				}               
            }     
    };

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);

		setContentView(R.layout.main_activity);
		// Initialize MMSDK
		MMSDK.initialize(this);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		mActivity = this;

		init();

		// The sensor listener fires often. Comparing configuration orientations means fragments
		// are only notified when portrait/landscape actually changes.
		mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				int currentOrientation = getResources().getConfiguration().orientation;
	    		if (currentOrientation  != previousOrientation) {
	    			previousOrientation = currentOrientation;
	    			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
					if (fragment instanceof OrientationChangedListener) {
						((OrientationChangedListener)fragment).onOrientationChanged(currentOrientation);
					}
	    		}
			}
		};
		// Stays enabled for the life of the activity and is disabled in onDestroy.
		mOrientationEventListener.enable();

		((CamraApplication) getApplication()).setListener(new CamraApplication.CamraApplicationListener() {

			// Handles the application's login result. The listener is cleared in onDestroy.
			@Override
			public void onLoadCompleted(final LoginResult result) {
				switch (result) {
				case BLOCKED:
					ApplicationSettings.onUserBlocked(MainActivity.this);
					break;
				case SIM_CHANGED:
					ApplicationSettings.onChangeSim(MainActivity.this);
					break;
				// Only a successful login starts the upload service.
				case OK:
					startService(new Intent(MainActivity.this,
							MediaUploadService.class));
					break;
				case DISABLED_SERVICE:
					ApplicationSettings
							.onUserDisabledService(MainActivity.this);
					break;
				default:
					break;
				}
			}
		});

        DatabaseHelper  databaseHelper = DatabaseHelper.create(this);
		databaseHelper.updateRetryToZero();
		
		databaseHelper.getUserSettings();
	}

	@Override
	protected void onDestroy() {
		((CamraApplication) getApplication()).setListener(null);
		mOrientationEventListener.disable();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The flag is consumed by one Back press; the next Back press falls through to the default
		// behaviour.
		if (mShouldGoBackToMyGroups) {
			mShouldGoBackToMyGroups = false;
			showMyGroups();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Adds the footer tabs to tabs_container and wires each tab to showMyGroups, showMyMedia or
	 * CameraActivity, then picks the first screen.
	 */
	private void init() {

		mFooterFragment = new FooterFragment();
		mFooterFragment
				.setListener(new FooterFragment.OnTabSelectedListener() {

					@Override
					public void onMyGroupsSelected() {
						showMyGroups();
					}

					@Override
					public void onMyMediaSelected() {
						showMyMedia();
					}

					@Override
					public void onCameraSelected() {
						startActivity(new Intent(MainActivity.this,
								CameraActivity.class));
					}

				});
		getSupportFragmentManager().beginTransaction()
				.add(R.id.tabs_container, mFooterFragment).commit();

		// All three branches call showMyMedia, so the SHOW_FRAGMENT extra does not change the
		// first screen.
		if (getIntent().getExtras() == null) {
			showMyMedia();
		} else if (SHOW_FRAGMENT.equals(getIntent().getExtras()
				.getString(SHOW_FRAGMENT))) {
			showMyMedia();
		} else {
			showMyMedia();
		}
	}

	/**
	 * The list fragment is rebuilt on every call, while the grid fragment is cached in
	 * myMediaGridFragment and reused.
	 */
	private void showMyMedia() {
		// The grid setting chooses between the grid and the list My Media fragment.
		if (!DatabaseHelper.create(getApplicationContext()).getUserSettings().isGridView()) {
			setFragment(new MyMediaFragment(this));
			mFooterFragment.setSelection(this, false, true);
			return;
		}
		if (myMediaGridFragment == null) {
			// A pressed user in the grid opens UserActivity through showUser.
			myMediaGridFragment = new MyMediaGridFragment(this, mActivity, new MyMediaGridFragment.UserPressed() {
				
				@Override
				public void onUserPressed(long userId, long facebookId, String username, boolean follow) {
					showUser(userId, facebookId,username,follow);
					
				}
			});
		}
			setFragment(myMediaGridFragment);
			mFooterFragment.setSelection(this, false, true);
	}

	
	/**
	 * Passes the user's ids, name and follow flag to UserActivity as extras.
	 */
	private void showUser(long userId, long facebookId, String username, boolean follow )
	{
		Intent i = new Intent(this, UserActivity.class);
		i.putExtra("userid", userId);
			i.putExtra("facebookid", facebookId);
	
			i.putExtra("username", username);
		i.putExtra("follow", follow);
		startActivity(i);
	}
	/**
	 * My Groups is its own activity, not a fragment in the container.
	 */
	private void showMyGroups() {
		Intent i = new Intent(this, UserBroadcasts.class);
		startActivity(i);
	}

	/**
	 * Shows one group in grid or list form, following the same setting as My Media. It arms
	 * mShouldGoBackToMyGroups, and each fragment's back callback also reopens My Groups.
	 */
	private void showGroup(Group group, Media[] result, String deletedMediaId) {
		mShouldGoBackToMyGroups = true;
		DatabaseHelper databaseHelper = DatabaseHelper.create(getApplicationContext());
		UserSettingsDB settings = databaseHelper.getUserSettings();
		if (settings.isGridView()) {
			GroupGridFragment groupFragment = new GroupGridFragment(this, group, result, deletedMediaId,
					new GroupGridFragment.OnGroupFragmentListener() {
						@Override
						public void onBackToGroupFragment() {
							showMyGroups();
						}
					});
			setFragment(groupFragment);
					mFooterFragment.setSelection(this, false, false);
		} else {
			GroupGridListFragment groupFragment = new GroupGridListFragment(this, group, result, deletedMediaId,
					new GroupGridListFragment.OnGroupFragmentListener() {
						@Override
						public void onBackToGroupFragment() {
							showMyGroups();
						}
					});
			setFragment(groupFragment);
	
					mFooterFragment.setSelection(this, false, false);
		}
	}

	/**
	 * Replaces whatever fragment is in the container. commit() schedules the change rather than
	 * applying it immediately.
	 */
	private void setFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment).commit();
	}

	/**
	 * Every type falls to the default case, so this returns false.
	 */
	private boolean onNotification(Notification data) {
		switch (data.getType()) {
		default:
			return false;
		}
	}

	/**
	 * myVideos to update UI
	 */
	public void refreshMyVideos() {
		// Posting to uiHandler runs the lookup on the main thread. Only a visible fragment whose
		// type matches the current grid/list setting is refreshed; otherwise nothing happens.
		uiHandler.post(new Runnable() {
			public void run() {
				DatabaseHelper databaseHelper = DatabaseHelper.create(getApplicationContext());
				UserSettingsDB settings = databaseHelper.getUserSettings();
				if (settings.isGridView()) {
					Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
					if (fragment instanceof MyMediaGridFragment) {
						((MyMediaGridFragment)fragment).refresh();
					}
				} else {
					Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
					if (fragment instanceof MyMediaFragment) {
						((MyMediaFragment)fragment).refresh();
					}
				}				
			}
		});
	}
}
