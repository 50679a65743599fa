/*
 * Drives the capture screen. It records video by feeding camera preview frames into a
 * VideoRecorder, or takes a still picture, depending on the capture mode. It also keeps the screen
 * awake, listens for location and reacts to application login results. init must run before
 * capture and the other actions, because it sets the preview, timer and recorder they use; destroy
 * undoes what init set up. A capture first checks the recorder's state: a running recording is
 * stopped, otherwise the current mode decides. After each stop the VideoRecorder is replaced by a
 * new one.
 */
package com.pelsavia.app.camera.tests;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.Toast;

import com.pelsavia.R;
import com.pelsavia.api.requests.LoginResult;
import com.pelsavia.app.camera.CameraLogicActionListener;
import com.pelsavia.app.camera.CameraPreview;
import com.pelsavia.app.camera.CameraProperties;
import com.pelsavia.app.camera.SurfaceCamera;
import com.pelsavia.app.camera.VideoProfile;
import com.pelsavia.app.camera.ffmpeg.AsyncRelease;
import com.pelsavia.app.camera.ffmpeg.VideoRecorder;
import com.pelsavia.app.main.CamraApplication.CamraApplicationListener;
import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.upload.MediaHelper;
import com.pelsavia.upload.PictureHelper;
import com.pelsavia.utils.LocationUtil;

public class CameraLogic {

	private static final String TAG = "CameraLogic";

	/**
	 * Values of mCaptureMode; the view is told only whether the mode is video.
	 */
	private static final int MODE_VIDEO = 0;
	private static final int MODE_PICTURE = 1;

	private Context mContext;

	private CameraProperties mProperties;

	private VideoRecorder mVideoRecorder;
	private int mCaptureMode;

	private CameraPreview mPreview;
	private CameraLogicActionListener mCameraView;

	private VideoTimer mVideoTimer;

	private PowerManager.WakeLock mWakeLock;

	/**
	 * Passed to VideoRecorder.init each time a recorder is created.
	 */
	private boolean mFacebookLive;

	private void setCaptureMode(int mode) {
		mCaptureMode = mode;
		mCameraView.setCaptureMode(mode == MODE_VIDEO);
	}

	public CameraLogic(Context context, CameraLogicActionListener cameraView) {
		mContext = context;
		mCameraView = cameraView;
		mProperties = new CameraProperties(context);
		mCaptureMode = MODE_VIDEO;
	}

	public void init(CameraPreview preview) {
		mPreview = preview;

		mVideoTimer = new VideoTimer();

		mVideoRecorder = new VideoRecorder(mContext, new VideoProfile(mContext,
				false));
		mVideoRecorder.init(mFacebookLive);

		if (UserSettings.isFirstTimeOpen(mContext)) {
			mCameraView.toggleShootingTooltip(true);
		}
		mCameraView.toggleVideosTooltip(false);

		LocationUtil.getInstance().startListen(mContext);

		// WakeMode
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) mContext
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
					TAG);
			mWakeLock.acquire();
		}

		mCameraView
				.registerToApplicationEvent(new CamraApplicationListener() {

					@Override
					public void onLoadCompleted(LoginResult result) {
						// SIM_CHANGED, DISABLED_SERVICE and BLOCKED stop a running recording
						// before the settings react. OK checks for a slow connection only when
						// nothing is recording.
						switch (result) {
						case SIM_CHANGED:
							if (mVideoRecorder.isRecording()) {
								stopVideo();
							}
							ApplicationSettings.onChangeSim(mContext);
							break;
						case DISABLED_SERVICE:
							if (mVideoRecorder.isRecording()) {
								stopVideo();
							}
							ApplicationSettings
									.onUserDisabledService(mContext);
							break;
						case BLOCKED:
							if (mVideoRecorder.isRecording()) {
								stopVideo();
							}
							ApplicationSettings.onUserBlocked(mContext);
							break;
						case OK:
							ApplicationSettings.getInstance(mContext)
									.validateVersion(mContext);
							if (!mVideoRecorder.isRecording()) {
								ApplicationSettings.checkSlowConnection(mContext);
							}
							break;
						default:
							break;
						}
					}
				});
		ApplicationSettings.checkSlowConnection(mContext);

	}

	public void destroy() {
		// A recording in progress ends with its timer and preview callback, and the application
		// listener that init registers is removed.
		if (mVideoRecorder != null && mVideoRecorder.isRecording()) {
			stopVideo();
		}
		mCameraView.registerToApplicationEvent(null);
		LocationUtil.getInstance().stopListen();
		if (mPreview != null) {
			mPreview.stopPreview();
		}
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	private boolean isLandscape() {
		Configuration configuration = mContext.getResources()
				.getConfiguration();
		return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private byte[] createVideoBuffer() {
		// allocate a new preview frame buffer (YUV 4:2:0 size)
		VideoProfile videoProfile = new VideoProfile(mContext, false);
		// A 4:2:0 frame has width*height luma bytes plus half as many chroma bytes: 640x480 gives
		// 307200 * 3 / 2 = 460800 bytes.
		return new byte[videoProfile.height * videoProfile.width * 3 / 2];
	}

	private Camera getCamera() {
		return mPreview.getCamera().getCamera();
	}

	private void startVideo() {
		// The recorder starts before the frame callback is attached, so the first frames have a
		// running recorder to receive them.
		mVideoRecorder.start(isLandscape(), mPreview.getCameraOrientation(), false);

		// attach preview callback
		getCamera().setPreviewCallbackWithBuffer(new AsyncPreviewCallback());

		mVideoTimer.start();
		mCameraView.setShootingMode(true);
		// Holds the screen in its current orientation while recording; stopVideo sets it back to
		// unspecified.
		mCameraView.setOrientation((isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
	}

	private void stopVideo() {
		// Both callback kinds are cleared before the recorder stops, so no frame reaches a stopped
		// recorder.
		getCamera().setPreviewCallback(null);
		getCamera().setPreviewCallbackWithBuffer(null);

		mVideoRecorder.stop();

		mVideoTimer.stop();

		if (UserSettings.isFirstTimeOpen(mContext)) {
			mCameraView.toggleShootingTooltip(false);
			UserSettings.setFirstTimeOpen(mContext);
		}

		if (UserSettings.isFirstTimeShooting(mContext)) {
			mCameraView.toggleVideosTooltip(true);
			UserSettings.setFirstTimeShooting(mContext);
		}

		// Re-init for next use
		mVideoRecorder = new VideoRecorder(mContext, new VideoProfile(mContext,
				false));
		mVideoRecorder.init(mFacebookLive);
		mCameraView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		mCameraView.setShootingMode(false);
		ApplicationSettings.checkSlowConnection(mContext);
	}

	private void takePicture() {
		mCameraView.blink();
		mPreview.takePicture(new SurfaceCamera.PictureTakenListener() {

			@Override
			public void onPictureTaken(Bitmap picture) {
				PictureHelper.createLocal(mContext, mProperties,
						MediaHelper.getNewImagePath(mContext), picture,
						isLandscape());
				if (UserSettings.isFirstTimeShooting(mContext)) {
					mCameraView.toggleVideosTooltip(true);
					UserSettings.setFirstTimeShooting(mContext);
				}
			}
		});
	}

	public void capture() {
		// Does nothing before init. The filesystem is checked before anything else, and a running
		// recording is stopped whatever the capture mode.
		if (mVideoRecorder != null) {
			if (!MediaHelper.validateFilesystem(mContext)) {
				Toast.makeText(mContext,
						mContext.getString(R.string.toast_file_system_error),
						Toast.LENGTH_SHORT).show();
			} else if (mVideoRecorder.isRecording()) {
				stopVideo();
			} else {
				if (mCaptureMode == MODE_VIDEO) {
					startVideo();
				} else {
					takePicture();
				}
			}
		}
	}

	public void switchCamera() {
		mPreview.switchCamera();
	}

	public void toggleFlash() {
		// Only the back camera changes flash; the view shows flash as on when the new mode is
		// torch.
		if (mPreview.getCamera().getCameraType() == Camera.CameraInfo.CAMERA_FACING_BACK) {
			mCameraView.setFlashMode(mPreview.toggleFlash().equals(
					Camera.Parameters.FLASH_MODE_TORCH));
		}
	}

	public void toggleCaptureMode() {
		setCaptureMode(mCaptureMode == MODE_VIDEO ? MODE_PICTURE : MODE_VIDEO);
	}

	/**
	 * Shows elapsed recording time as minutes and seconds. It re-posts itself on the handler of
	 * the thread that created it.
	 */
	private class VideoTimer implements Runnable {
		private Handler mCustomHandler = new Handler();
		private long mStopperTime;

		public void start() {
			mStopperTime = SystemClock.uptimeMillis();
			mCustomHandler.postDelayed(this, 0);
		}

		public void stop() {
			mCustomHandler.removeCallbacks(this);
			mCameraView.setTimerText(mContext.getString(R.string.timer));
		}

		public void run() {
			// Example: 125300 ms elapsed gives secs = 125, then mins = 2, secs = 5, shown as
			// "2:05". Minutes are not wrapped at 60.
			int secs = (int) ((SystemClock.uptimeMillis() - mStopperTime) / 1000);
			int mins = secs / 60;
			secs = secs % 60;

			mCameraView.setTimerText(mins + ":" + String.format("%02d", secs));
			// Repeats every 500 ms, so the text trails the real time by at most about half a
			// second.
			mCustomHandler.postDelayed(this, 500);
		}
	}

	private class AsyncPreviewCallback implements PreviewCallback,
			AsyncRelease {
		/**
		 * Lets the priority change run once, on the thread that delivers preview frames.
		 */
		boolean isInitiated = false;

		private AsyncPreviewCallback() {
			getCamera().addCallbackBuffer(createVideoBuffer());
		}

		@Override
		public void releaseBuffer(byte[] bytesToRelease) {
			// The buffer goes back to the camera only while a camera is available.
			if (getCamera() != null)
				getCamera().addCallbackBuffer(bytesToRelease);
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (!isInitiated) {
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				isInitiated = true;
			}

			// note that data buffer should be returned to camera
			// by calling releaseBuffer to avoid memory problems
			mVideoRecorder.onVideoFrame(data, this);
		}
	}
}
