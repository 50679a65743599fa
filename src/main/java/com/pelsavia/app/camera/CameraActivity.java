package com.pelsavia.app.camera;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LikeView;
import com.flurry.android.FlurryAgent;
import com.pelsavia.R;
import com.pelsavia.api.models.Broadcast;
import com.pelsavia.api.models.BroadcastComment;
import com.pelsavia.api.models.FacebookPage;
import com.pelsavia.api.models.PelsaviaUser;
import com.pelsavia.api.requests.GetAppSettingsRequest;
import com.pelsavia.api.requests.GetCommentsForBroadcast;
import com.pelsavia.api.requests.GetPelsaviaAppSettingsRequest;
import com.pelsavia.api.requests.GetRealTimeBroadcastData;
import com.pelsavia.api.requests.GetTotalUsageRequest;
import com.pelsavia.api.requests.GetUserRequest;
import com.pelsavia.api.requests.InitUserWith;
import com.pelsavia.api.requests.LoginResult;
import com.pelsavia.app.main.CamraApplication;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.user.UserActivity;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.UserSettingsDB;
import com.pelsavia.push_notifications.GcmHelper;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.upload.ConnectionChangeReceiver;
import com.pelsavia.utils.ConnectionUtil;
import com.pelsavia.utils.FacebookUtil;
import com.pelsavia.utils.FontUtil;
import com.pelsavia.utils.Helper;

import java.util.ArrayList;

public class CameraActivity extends FragmentActivity implements View.OnClickListener, CameraLogicActionListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	public static final String TAG = "CameraActivity";

	public static final String SHOW_FRAGMENT = "feed";

	private FrameLayout mCameraContainer;
	private ImageView mCapture;
	private ImageView mSecondCapture;
	private ImageView mToggleFlash;
	private Switch mFacebookSwitch;
	private TextView txtFacebook;
	private TextView mTimer;
	private View mTimerLayout;
	private CameraLogic mCameraLogic;
	private FrameLayout myMediaBtn;
	private Spinner pagesSpinner;
	private TextView txtChoosePage;
	private CheckBox chkFacebookPrivacy;
	private FacebookUtil mFacebookUtil;

	LikeView likeView;
	
	private SeekBar mZoomSeekBar;
	private ScaleGestureDetector scaleDetector;
	private UiLifecycleHelper mUiLifecycleHelper;
	private boolean allowZoom = false;
	private int previousSpan = 0;

	private TextView mOfflineText;
	private ArrayList<FacebookPage> mPages;

	private TextView txtTerms;

	private RelativeLayout layoutPostVideoTitle;
	private EditText txtEditVideoTitle;
	private Button btnPostVideoTitle;
	private boolean isPostLayoutShows;

	private boolean mIsShooting;
	
	private ListView listViewComments;
	private int commentsArraySize;
	

	private TextView txtLive;
	private TextView txtCurrentViews;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.camera_activity);

		getTotalUsage();
		callToGetAppSettings();
		getAppSettings();

		checkNotif();

		// The page id is cleared on each create, so a page chosen by an earlier instance is not
		// reused until pageSelect sets it again.
		Helper.getInstance().facebookPageId = 0;
		
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

		mFacebookUtil = FacebookUtil.getInstance();

		// The HD quality preference is written only when UserSettings.counter is 0.
		if(UserSettings.counter == 0)
			UserSettings.getInstance().setSetting(this, "preferences_hd_quality", String.valueOf(true));

		// facebook related create
		mUiLifecycleHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
			}
		});
		mUiLifecycleHelper.onCreate(savedInstanceState);

		GcmHelper.getInstance().activateGcm(this);

		onCreateInit();

		DatabaseHelper databaseHelper = DatabaseHelper.create(this);
		UserSettingsDB userSettingsDB = databaseHelper.getUserSettings();
		
		commentsArraySize = 0;
		
		// When no settings row exists, or it is not flagged as logged in, login waits for the
		// button. Otherwise login starts straight away.
		if (userSettingsDB == null || !userSettingsDB.isFacebookLogged()) { // user isn't logged
			Button btnFBLogin = (Button) findViewById(R.id.btnFacebookLogin);
			btnFBLogin.setVisibility(View.VISIBLE);
			
			likeView.setVisibility(View.VISIBLE);

			btnFBLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doLogin();
				}
			});

			txtTerms = (TextView) findViewById(R.id.txtTerms);
			TextView txtTermsLink = (TextView) findViewById(R.id.txtTermsLink);
			txtTermsLink.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = "http://www.app.example/tos.html";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});
			txtTerms.setVisibility(View.VISIBLE);
			txtTermsLink.setVisibility(View.VISIBLE);

		} else { // user is logged
			doLogin();
		}

		// flurry initialize
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

		mRemoveZoomHandler = new Handler();
		mRemoveZoomThread = new Runnable() {

			@Override
			public void run() {
				mZoomSeekBar.setVisibility(View.INVISIBLE);
			}
		};
		
		// Retry counts are reset to zero every time this activity is created.
		DatabaseHelper mDatabaseHelper = DatabaseHelper.create(this);
		mDatabaseHelper.updateRetryToZero();
		
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
			      new IntentFilter(ConnectionChangeReceiver.INTERNET_STATUS_CHANGE));
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  // When the connection drops during a Facebook recording, capture() is called to end
			  // that recording before the offline view is shown.
			  boolean isConnected = ConnectionUtil.isNetworkConnected(context);
			  if(!isConnected) {
				if(mCameraLogic != null && mCameraLogic.isRecordingFaceBook()){
					  Toast.makeText(context, context.getString(R.string.facebook_stop_need_connection), Toast.LENGTH_SHORT).show();
					  mCameraLogic.capture(myMediaBtn);
				  }
			  }

			  enableOfflineModeView(!isConnected);
		  }
		};

	@Override
	protected void onResume() {
		super.onResume();
		mUiLifecycleHelper.onResume();
		// A fresh preview is built on every resume. release() in onPause removes it again, so the
		// container holds one preview at a time.
		init();
		
		mIsShooting = false;

		listViewComments.setVisibility(View.GONE);
		
		if(layoutPostVideoTitle != null){
			layoutPostVideoTitle.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		
		// The recording is stopped before release() destroys the camera logic and removes the
		// preview.
		if(mCameraLogic.isRecording())
			mCameraLogic.stopVideoForEnterBackground();
		
		release();
		mUiLifecycleHelper.onPause();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mUiLifecycleHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Clears the listener set in registerToApplicationEvent, so the application no longer
		// points at this activity.
		mUiLifecycleHelper.onDestroy();
		((CamraApplication) getApplication()).setListener(null);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		// While the first-open setting is absent, any click hides the shooting tooltip.
		if (UserSettings.getInstance().getSetting(this, "preferences_first_time_open") == null)
			toggleShootingTooltip(false);

		toggleVideosTooltip(false);
		switch (v.getId()) {
		case R.id.switch_camera:
			mCameraLogic.switchCamera();
			break;
		case R.id.primary_capture:
			mCameraLogic.capture(myMediaBtn);
			break;
		case R.id.second_capture:
			mCameraLogic.toggleCaptureMode();
			boolean isConnected = ConnectionUtil.isNetworkConnected(this);
			setFaceBookButton(isConnected);

			break;
		case R.id.toggle_flash:
			mCameraLogic.toggleFlash();
			break;
		case R.id.my_videos:
			Intent intent = new Intent(this, MainActivity.class);
			mIsShooting = false;
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void doLogin() {

		mFacebookUtil.login(this, new FacebookUtil.LoginListener() {

			@Override
			public void onLoginResult(boolean isLoggedIn) {
				if (isLoggedIn) {

					mFacebookUtil.getFacebookUser(getApplicationContext(), new FacebookUtil.LoginUserListener() {

						@Override
						public void onLoginResult() {

							new InitUserWith(getApplicationContext(), new InitUserWith.OnCompleteListener() {

								@Override
								public void onComplete(LoginResult isBlocked) {
									DatabaseHelper databaseHelper = DatabaseHelper.create(getApplicationContext());
									UserSettingsDB userSettingsDB = databaseHelper.getUserSettings();
									// With no stored settings, a new object is built. The
									// delete-then-create pair below replaces any stored row, so
									// only one settings row is kept.
									if (userSettingsDB == null) { // create the first user
										userSettingsDB = new UserSettingsDB();
									}

									if (!userSettingsDB.isFacebookLogged()) {
										Button btnFBLogin = (Button) findViewById(R.id.btnFacebookLogin);
										btnFBLogin.setVisibility(View.GONE);
										txtTerms = (TextView) findViewById(R.id.txtTerms);
										txtTerms.setVisibility(View.GONE);
										TextView txtTermsLinks = (TextView) findViewById(R.id.txtTermsLink);
										txtTermsLinks.setVisibility(View.GONE);

										userSettingsDB.setFacebookLogged(true);
										databaseHelper.deleteUserSettings();
										databaseHelper.createUserSettings(userSettingsDB);
									}

									getFacebookPages();

									// The capture button is hidden in onCreateInit and appears
									// only once this login chain completes.
									mCapture.setVisibility(View.VISIBLE);
								}
							}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					});
				}
			}
		}, 0);
	}
	
	
	private void getTotalUsage()
	{
		new GetTotalUsageRequest(CameraActivity.this, new GetTotalUsageRequest.OnCompleteListener() {
			
			@Override
			public void onComplete(int totalUsage, int videosCount, int picturesCount) {
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	

	private static final int ZOOM_SCROLL_DISAPPEAR_TIME = 4000;
	private Handler mRemoveZoomHandler;
	private Runnable mRemoveZoomThread;

	/**
	 * Removing the pending hide first keeps at most one queued. Every zoom interaction pushes the
	 * hide 4000 ms past the latest touch.
	 */
	private void startZoomSeekerTimer() {
		mRemoveZoomHandler.removeCallbacks(mRemoveZoomThread);
		mRemoveZoomHandler.postDelayed(mRemoveZoomThread, ZOOM_SCROLL_DISAPPEAR_TIME);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		if (fromUser) {
			startZoomSeekerTimer();
			Camera.Parameters params = mCameraLogic.getCamera().getParameters();
			// Multiply before dividing so integer math keeps precision: with maxZoom 30 and
			// progress 50 this gives 30 * 50 / 100 = 15, while 50 / 100 first would give 0 for any
			// progress below 100. Progress is treated as a percentage from 0 to 100, the same
			// scale onScale writes back.
			int newZoom = params.getMaxZoom() * progress / 100;

			if (params.isSmoothZoomSupported()) {
				mCameraLogic.getCamera().startSmoothZoom(newZoom);
			} else if (params.isZoomSupported()) {
				Camera.Parameters parameters = mCameraLogic.getCamera().getParameters();
				parameters.setZoom(newZoom);
				mCameraLogic.getCamera().setParameters(parameters);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		startZoomSeekerTimer();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		startZoomSeekerTimer();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		default:
			break;
		}
	}

	/*************************************************************************************/
	/*********************** camera logic action listener methods begin ******************/
	/*************************************************************************************/

	@Override
	public void blink() {
		final View blinker = findViewById(R.id.camera_blicker);
		blinker.setVisibility(View.VISIBLE);
		// Fades the flash overlay from fully opaque to clear over 500 ms. Without fillAfter the
		// view returns to full alpha when the animation ends, so it is hidden explicitly.
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(500);
		animation.setInterpolator(new LinearInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				blinker.setVisibility(View.INVISIBLE);
			}
		});
		blinker.startAnimation(animation);
	}

	@Override
	public void setStopPressed(boolean isPressed) {

		listViewComments.setVisibility(View.GONE);
		mCapture.setPressed(isPressed);
	}

	@Override
	public void setCaptureMode(boolean isVideo) {

		mTimerLayout.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
		mCapture.setImageResource(isVideo ? R.drawable.capture_video : R.drawable.capture_stills);
		mSecondCapture.setImageResource(isVideo ? R.drawable.capture_switch_to_still : R.drawable.capture_switch_to_vid);
	}

	@Override
	public void registerToApplicationEvent(CamraApplication.CamraApplicationListener listener) {
		((CamraApplication) getApplication()).setListener(listener);
	}

	@Override
	public void setShootingMode(boolean isShooting) {
		// A recording stopped by CameraLogic itself (length limit, offline) ends the shooting state too.
		mIsShooting = isShooting;

		findViewById(R.id.my_videos).setEnabled(!isShooting);

		if (!isShooting) {
			txtLive.setVisibility(View.GONE);
			txtCurrentViews.setVisibility(View.GONE);

			txtLive.clearAnimation();
		} else {
			findViewById(R.id.shoot_help_text).setVisibility(View.GONE);

			showLiveText();
		}

		findViewById(R.id.switch_camera).setVisibility(isShooting ? View.INVISIBLE : View.VISIBLE);
		mToggleFlash.setVisibility(isShooting ? View.INVISIBLE : View.VISIBLE);

		if (!isShooting) {
			txtEditVideoTitle.setText("");
		}

		mCapture.setImageResource(isShooting ? R.drawable.capture_stop_bg : R.drawable.capture_bg);
	}

	@Override
	public void toggleShootingTooltip(boolean shouldShow) {
		findViewById(R.id.shoot_help_text).setVisibility(shouldShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void toggleVideosTooltip(boolean shouldShow) {

		if (shouldShow) {
			String userPassword = UserSettings.getInstance().getSetting(this, "userPass");
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(getString(R.string.app_name));
			if (userPassword == null || userPassword.equals("")) {
				alertDialogBuilder.setMessage(getString(R.string.first_time_capture_without_pass));
			} else {
				alertDialogBuilder.setMessage(getString(R.string.first_time_capture) + " " + userPassword);
			}
			alertDialogBuilder.setPositiveButton(getString(R.string.camera_error_dialog_ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

		findViewById(R.id.my_videos_help_text).setVisibility(shouldShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setOrientation(int orientationMode) {
		setRequestedOrientation(orientationMode);
	}

	@Override
	public void setTimerText(String timeString) {
		mTimer.setText(timeString);
	}

	@Override
	public void setFlashMode(boolean isOn) {
		mToggleFlash.setImageResource(isOn ? R.drawable.capture_light_on : R.drawable.capture_light_off);
	}

	@Override
	public void resetFacebook(boolean isOn) {
		mFacebookSwitch.setChecked(isOn);
	}

	@Override
	public int getRotation(){
		return getWindowManager().getDefaultDisplay().getRotation();
	}
	
	@Override
	public int getDefaultRotation() {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    Configuration config = getResources().getConfiguration();
	    int rotation = windowManager.getDefaultDisplay().getRotation();
	    // Detects the device's natural orientation. For example, rotation 0 reported together with
	    // a landscape configuration means the natural orientation is landscape. The result is a
	    // Configuration orientation constant, not a Surface rotation.
	    boolean barTable = ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
	            config.orientation == Configuration.ORIENTATION_LANDSCAPE);
	    boolean tableBar = ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
	            config.orientation == Configuration.ORIENTATION_PORTRAIT);
		
		return (barTable || tableBar) ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	public void setFacebookButtonEnable(boolean isEnable) {
		mFacebookSwitch.setEnabled(isEnable);
	}

	@Override
	public boolean getFacebookButtonEnable() {
		return mFacebookSwitch.isEnabled();
	}

	/*************************************************************************************/
	/*********************** camera logic action listener methods end ********************/
	/*************************************************************************************/

	private void onCreateInit() {
		// media take video controls init
		myMediaBtn = (FrameLayout) findViewById(R.id.my_media_btn_layout);

		mCapture = (ImageView) findViewById(R.id.primary_capture);

		mIsShooting = false;
		
		mCapture.setVisibility(View.GONE);

		txtLive = (TextView) findViewById(R.id.txtLive);
		txtCurrentViews = (TextView) findViewById(R.id.txtCurrentViews);

		// Returning true from this listener consumes every touch on mCapture. The platform then
		// never calls the view's own onTouchEvent, so the click listener set later on mCapture
		// does not fire, and capture runs only through this path.
		mCapture.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

					// my media is hidden while a video is being recorded
					if (mCameraLogic.getCaptureMode() == CameraLogic.MODE_VIDEO && myMediaBtn != null) {
						myMediaBtn.setEnabled(false);
						myMediaBtn.setVisibility(View.GONE);

						findViewById(R.id.my_videos).setEnabled(false);
						findViewById(R.id.my_videos).setVisibility(View.GONE);
					}

					// A first tap with mIsShooting false only opens the title form. The post
					// button sets mIsShooting to true and starts capture. The next tap clears the
					// flag and calls capture again.
					if (mIsShooting) {
						mIsShooting = false;
						mCameraLogic.capture(myMediaBtn);
					} else {
						mCapture.setVisibility(View.GONE);
						layoutPostVideoTitle.setVisibility(View.VISIBLE);
					}

					// my_videos is restored 1200 ms after every press in either capture mode.
					// myMediaBtn stays hidden and disabled.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.my_videos).setEnabled(true);
							findViewById(R.id.my_videos).setVisibility(View.VISIBLE);
						}
					}, 1200);

				}
				return true;
			}

		});
		mSecondCapture = (ImageView) findViewById(R.id.second_capture);
		mToggleFlash = (ImageView) findViewById(R.id.toggle_flash);
		mTimer = (TextView) findViewById(R.id.timerRecordTv);
		mTimerLayout = findViewById(R.id.timer_layout);
		mFacebookSwitch = (Switch) findViewById(R.id.facebook_live);
		mCameraContainer = (FrameLayout) findViewById(R.id.camera_container);

		listViewComments = (ListView) findViewById(R.id.listViewComments);

		pagesSpinner = (Spinner) findViewById(R.id.pagesSpinner);
		txtChoosePage = (TextView) findViewById(R.id.txtForSpinner);

		mOfflineText = (TextView) findViewById(R.id.offlineModeText);
		txtFacebook = (TextView) findViewById(R.id.facebook_text);
		
		mZoomSeekBar = (SeekBar) findViewById(R.id.zoomSeekBar);
		
		chkFacebookPrivacy = (CheckBox)findViewById(R.id.chkPrivacy);

		layoutPostVideoTitle = (RelativeLayout) findViewById(R.id.layoutEditVideoTitle);
		layoutPostVideoTitle.setVisibility(View.VISIBLE);

		txtEditVideoTitle = (EditText) findViewById(R.id.txtEditVidoPostTitle);
		btnPostVideoTitle = (Button) findViewById(R.id.btnPostTitle);

		mZoomSeekBar.setVisibility(View.INVISIBLE);

		mOfflineText.setVisibility(View.INVISIBLE);

		mZoomSeekBar.setOnSeekBarChangeListener(this);

		mCapture.setOnClickListener(this);
		mSecondCapture.setOnClickListener(this);
		mToggleFlash.setOnClickListener(this);
		mFacebookSwitch.setOnClickListener(this);
		mFacebookSwitch.setOnCheckedChangeListener(this);
		findViewById(R.id.switch_camera).setOnClickListener(this);
		findViewById(R.id.my_videos).setOnClickListener(this);

		// Default Cameralogic.java view init
		FontUtil.getInstance().setFont(this, "fonts/DS-DIGIT.TTF", mTimer);

		// CameraLogic gets this activity as its listener and calls back into the
		// CameraLogicActionListener methods below.
		mCameraLogic = new CameraLogic(this, this);
		mCameraLogic.onCreateInit(mFacebookUtil);

		// default facebook state on
		mCameraLogic.onFacebookLive(true);

		boolean isNetworkConnected = ConnectionUtil.isNetworkConnected(this);
		enableOfflineModeView(!isNetworkConnected);

		likeView = (LikeView) findViewById(R.id.fbLikeView);
		likeView.setLikeViewStyle(LikeView.Style.STANDARD);
		likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
		likeView.setObjectId("https://www.facebook.com/examplepage");

		createPostLayoutFunctions();
	}

	private void createPostLayoutFunctions() {

		btnPostVideoTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String txt = txtEditVideoTitle.getText().toString();
				Helper.getInstance().postTitle = txt;
				Helper.getInstance().isPublic = chkFacebookPrivacy.isChecked();
				layoutPostVideoTitle.setVisibility(View.GONE);
				mIsShooting = true;
				mCapture.setVisibility(View.VISIBLE);
				mCameraLogic.capture(myMediaBtn);
			}
		});
	}

	private void enableOfflineModeView(final boolean visible) {
		// The update is posted to the UI thread. When the caller is already on that thread, it
		// runs at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Going offline hides the Facebook switch and label. Coming back online only hides
				// the offline text and does not show them again.
				if (visible) {
					mOfflineText.setVisibility(View.VISIBLE);
					txtFacebook.setVisibility(View.INVISIBLE);
					mFacebookSwitch.setVisibility(View.INVISIBLE);
				} else {
					mOfflineText.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * The switch and label are hidden when offline, or when the capture mode is anything other
	 * than 0. This method never makes them visible.
	 */
	private void setFaceBookButton(boolean isConnected) {

		if (isConnected) {
			// capture mode 0 is video mode
			if (mCameraLogic.getCaptureMode() != 0) {
				mFacebookSwitch.setVisibility(View.INVISIBLE);
				txtFacebook.setVisibility(View.INVISIBLE);
			}
		} else {
			mFacebookSwitch.setVisibility(View.INVISIBLE);
			txtFacebook.setVisibility(View.INVISIBLE);
		}
	}

	private void init() {
		CameraProperties cameraProperties = new CameraProperties(this);
		CameraPreview preview = new CameraPreview(this, cameraProperties, new SurfaceCamera.CameraConnectionListener() {

			@Override
			public void onError() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CameraActivity.this);
				alertDialogBuilder.setTitle(getString(R.string.camera_error_dialog_title));
				alertDialogBuilder.setMessage(getString(R.string.camera_error_dialog_message));
				alertDialogBuilder.setPositiveButton(getString(R.string.camera_error_dialog_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
				AlertDialog alertDialog = alertDialogBuilder.create();
				// Any dismissal, including the back key, opens MainActivity, not just the OK
				// button.
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						startActivity(new Intent(CameraActivity.this, MainActivity.class));
					}
				});
				alertDialog.show();
			}

			@Override
			public void onConnect() {
			}
		});
		mCameraContainer.addView(preview);
		mCameraLogic.init(preview);

		scaleDetector = new ScaleGestureDetector(this, listener);

		// Pinch zoom is enabled 2000 ms after the preview is built. Nothing in this class sets
		// allowZoom back to false, so later resumes zoom at once.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				allowZoom = true;
			}
		}, 2000);
	}

	ScaleGestureDetector.SimpleOnScaleGestureListener listener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			if (mCameraLogic.getCamera() != null) {
				// Until allowZoom is set, the gesture is still accepted but neither the bar nor
				// the camera zoom changes.
				if (!allowZoom) {
					return true;
				}

				mZoomSeekBar.setVisibility(View.VISIBLE);
				startZoomSeekerTimer();

				previousSpan = 0;
				return true;
			}
			return false;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (mCameraLogic.getCamera() != null && allowZoom) {

				startZoomSeekerTimer();

				// Each scale event moves zoom one step, up when fingers spread and down when they
				// pinch. Because onScaleBegin resets previousSpan to 0, the first event of a
				// gesture always counts as a spread.
				int span = (int) detector.getCurrentSpan();
				Camera.Parameters params = mCameraLogic.getCamera().getParameters();
				if (params != null) {
					int zoom = params.getZoom();
					int maxZoom = params.getMaxZoom();
					if (span > previousSpan) {
						zoom++;
					} else if (span < previousSpan) {
						zoom--;
					}

					// Clamp to the range 0..maxZoom so neither startSmoothZoom nor setZoom gets an
					// out-of-range value.
					if (zoom > maxZoom) {
						zoom = maxZoom;
					} else if (zoom < 0) {
						zoom = 0;
					}

					previousSpan = span;

					if (params.isSmoothZoomSupported()) {
						mCameraLogic.getCamera().startSmoothZoom(zoom);
					} else if (params.isZoomSupported()) {
						params.setZoom(zoom);
						mCameraLogic.getCamera().setParameters(params);
					}

					// Converts the zoom step back into seek bar percent, for example zoom 15 of
					// max 30 gives 50. When maxZoom is 0 the float division yields NaN, and
					// casting NaN to int gives 0.
					float progress = ((float) zoom / maxZoom) * 100;
					mZoomSeekBar.setProgress((int) progress);
				}
			}
			// Returning false leaves the detector measuring scale from the start of the gesture
			// rather than from the last event. Zoom here is driven only by the direction of span
			// changes.
			return false;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		scaleDetector.onTouchEvent(event);

		return true;
	}

	private void release() {
		if (mCameraLogic != null) {
			mCameraLogic.destroy();
		}
		mCameraContainer.removeAllViews();
	}
	
	
	private void callToGetAppSettings() {
		new GetAppSettingsRequest(getApplicationContext(), new GetAppSettingsRequest.OnCompleteListener() {
			
			@Override
			public void onComplete() {
				
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	

	private void showLiveText() {

		txtLive.setVisibility(View.VISIBLE);
		txtCurrentViews.setVisibility(View.VISIBLE);
		
		updateCurrentViews();
		updateComments();

		// Blinks the live label from clear to opaque and back every 800 ms, without end.
		// setShootingMode(false) clears the animation.
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(800); //You can manage the blinking time with this parameter
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		txtLive.startAnimation(anim);
	}
	
	
	private void getAppSettings() {
		new GetPelsaviaAppSettingsRequest(getApplicationContext(), new GetPelsaviaAppSettingsRequest.OnCompleteListener() {
			
			@Override
			public void onComplete() {
				
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	/**
	 * Polls view counts every 10000 ms. Each run reschedules itself only while mIsShooting is
	 * true, so clearing the flag ends the chain at the next tick. Every call to showLiveText
	 * starts a separate chain.
	 */
	private void updateCurrentViews() {

		Handler timer = new Handler();
		timer.postDelayed(new Runnable() {

			@Override
			public void run() {
				
				if (mIsShooting) {
					
					new GetRealTimeBroadcastData(getApplicationContext(), 0, new GetRealTimeBroadcastData.OnCompleteListener() {
						
						@Override
						public void onComplete(Broadcast result) {
							
							if (txtCurrentViews != null) {
								txtCurrentViews.setText("Views: " + result.getTotalViews());	
							}
						}
					}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					
					updateCurrentViews();
				}
			}
		}, 10000);
	}
	
	
	private void updateComments() {
		
		Handler timer = new Handler();
		timer.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				if (mIsShooting) {
					
					new GetCommentsForBroadcast(getApplicationContext(), 0, new GetCommentsForBroadcast.OnCompleteListener() {
						
						@Override
						public void onComplete(ArrayList<BroadcastComment> result) {
							
							// The list is rebuilt only when the server returns a non-empty list
							// whose size differs from the last one shown. A new list with the same
							// count is not redisplayed. commentsArraySize is reset only in
							// onCreate.
							if (listViewComments != null && result.size() > 0 && result.size() != commentsArraySize) {
								commentsArraySize = result.size();
								result = reverseCommentsArray(result);
								
								listViewComments.setVisibility(View.VISIBLE);
								
								CommentsAdapter adapter = new CommentsAdapter(getApplicationContext(), result);
								listViewComments.setAdapter(adapter);
							}
						}
					}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					
					updateComments();
				}
			}
		}, 10000);
	}
	
	
	/**
	 * Returns a new list in reverse order and leaves the input untouched, for example [a, b, c]
	 * becomes [c, b, a]. Inserting at index 0 shifts all earlier items, so the cost grows with the
	 * square of the size.
	 */
	private ArrayList<BroadcastComment> reverseCommentsArray(ArrayList<BroadcastComment> comments) {
		ArrayList<BroadcastComment> results = new ArrayList<BroadcastComment>();
		
		for (int i = 0; i < comments.size(); i++) {
			results.add(0, comments.get(i));
		}
		
		return results;
	}

	private void getFacebookPages() {
		FacebookUtil.getInstance().getUserPages(new FacebookUtil.GetPagesListener() {

			@Override
			public void onPagesResult(ArrayList<FacebookPage> pages) {

				if (pages != null && pages.size() > 0) {
					mPages = pages;
					createPagesSpinnerAdapter(pages);
				} else {
					txtChoosePage.setVisibility(View.GONE);
					pagesSpinner.setVisibility(View.GONE);
				}

			}
		});
	}

	private void createPagesSpinnerAdapter(ArrayList<FacebookPage> pages) {
		PagesSpinnerAdapter mPagesSpinnerAdapter = new PagesSpinnerAdapter(this, pages,
				new PagesSpinnerAdapter.OnPageSelected() {
					@Override
					public void pageSelect(long pageId, int position, ViewGroup parent) {
						pagesSpinner.setSelection(position, true);
						Helper.getInstance().facebookPageId = pageId;
						View rootView = parent.getRootView();
						// Sends a full back press, down and then up, to the root of the spinner's
						// popup. This dismisses the popup after the chosen page id is stored.
						rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
						rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
					}
				});
		pagesSpinner.setAdapter(mPagesSpinnerAdapter);
	}

	private void checkNotif() {
		// getExtras() returns null when the intent has no extras. The catch below swallows that
		// and any other failure, so a plain launch just skips this routing.
		try {
			if (getIntent().getExtras().getString(SHOW_FRAGMENT) != null
					&& getIntent().getExtras().getString(SHOW_FRAGMENT).equals(SHOW_FRAGMENT)) {

				String type = getIntent().getExtras().getString("type");
				if (type != null && type.equals("1")) {
					long userID = getIntent().getLongExtra("userId", 0);
					// Only a positive user id triggers the user lookup. Missing or zero ids fall
					// back to MainActivity.
					if (userID > 0) {
						new GetUserRequest(getApplicationContext(), userID, new GetUserRequest.OnCompleteListener() {

							@Override
							public void onComplete(PelsaviaUser user) {
								Intent intent = new Intent(CameraActivity.this, UserActivity.class);
								intent.putExtra("userid", user.getmUserId());
								intent.putExtra("facebookid", user.getmUserFacebookId());
								intent.putExtra("username", user.getmUserName());
								startActivity(intent);
							}

							@Override
							public void onFailed() {

							}
						}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					} else {
						Intent intent = new Intent(CameraActivity.this, MainActivity.class);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(CameraActivity.this, MainActivity.class);
					startActivity(intent);
				}
			}
		} catch (Exception e) {

		}
	}

}
