/*
 * Records camera video with the platform MediaRecorder, doing each start and stop on its own
 * worker thread. The camera is unlocked before the recorder takes it and relocked when recording
 * ends or fails. mIsProcessing is a shared busy flag that drops any start or stop requested while
 * another is still running. Every outcome reaches the listener through a Handler, so callbacks
 * arrive after the worker finishes and never run on it. stopRecording and
 * stopRecordingForBackground use the mRecorder built by startRecording, so a start must come
 * first.
 */
package com.pelsavia.app.camera.media_recorder;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;

import com.pelsavia.app.camera.CameraProperties;
import com.pelsavia.app.camera.SurfaceCamera;

import java.io.IOException;

/**
 * MediaRecorder extension class
 */
public class Recorder {
    /**
     * Tag shared with FfmpegRecorder, so both classes log under the same name.
     */
    private static final String TAG = "VCRecorder";

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs the
     * recorder; all listener callbacks run there.
     */
    private final Handler mHandler;

	private Camera mCamera;

	private MediaRecorder mRecorder;
	private RecorderStateListener mListener;
	private String mVideoPath;

	/**
	 * Set only after prepare and start succeed; cleared by either stop method, or by an unknown
	 * error from the recorder.
	 */
	private boolean mIsRecording;

	/**
	 * True from the moment a start or stop is accepted until its work ends; requests that arrive
	 * meanwhile are dropped, not queued.
	 */
	private boolean mIsProcessing;

	/**
	 * Create recorder and set listener
	 */
	public Recorder(RecorderStateListener listener) {
		this.mListener = listener;
		this.mHandler = new Handler();
	}

	/**
	 * Run media recorder
	 */
	public synchronized void startRecording(final Context context,
			final String videoPath,
			final CameraProperties properties, final SurfaceCamera camera,
			final SurfaceView surfaceView, final int orientation, final boolean isAsync) {
		Log.i(TAG, "StartRecording");
		if (mIsProcessing) {
			Log.i(TAG, "StartRecording skipped");
			return;
		}
		mIsProcessing = true;
		// Assigned after the busy check, so a skipped start keeps the path returned by getVideoPath.
		mVideoPath = videoPath;

		Thread recorderThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "Start Recorder Thread");
				mCamera = camera.getCamera();
				if (camera.getCameraType() != Camera.CameraInfo.CAMERA_FACING_BACK) {
					// For any camera but the back one, the preview angle is mirrored: orientation
					// 90 gives (360-90)%360 = 270, and 0 gives 0 rather than 360.
					mCamera.setDisplayOrientation((360 - orientation) % 360);
				}
				// MediaRecorder.setCamera needs an unlocked camera. A failed unlock is only
				// logged, so it surfaces later as an exception from prepare or start.
				safeUnlock();
				try {
					CamcorderProfile profile = CamcorderProfile
							.get(properties.getCameraProfile(context));
					mRecorder = new MediaRecorder();
					mRecorder.setCamera(mCamera);
					mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
					mRecorder.setOutputFile(videoPath);
					// setProfile sets the output format and encoders, so both sources must be set
					// before it. The bit rate set next overrides the profile's own.
					mRecorder.setProfile(profile);
					mRecorder.setVideoEncodingBitRate(properties
							.getBitRate(context));
					mRecorder.setOrientationHint(orientation);
					mRecorder.setPreviewDisplay(surfaceView.getHolder()
							.getSurface());
					mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

						@Override
						public void onError(MediaRecorder mediaRecorder,
								int what, int extra) {
							Log.e(TAG, "MediaRecorder error. what=" + what
									+ ". extra=" + extra);
							// Only the unknown error code ends recording here; every other code is
							// just logged. The recorder is not released here; a later stop still
							// releases it.
							if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
								mIsRecording = false;
								safeLock();
								notifyError();
							}
						}
					});
					mRecorder.prepare();
					mRecorder.start();
					mIsRecording = true;
					notifyStarted();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
					notifyError();
				} catch (RuntimeException e) {
					if (e.getMessage() != null) {
						Log.e(TAG, e.getMessage());
					}
					e.printStackTrace();
					notifyError();
				} finally {
					// Runs on every path and clears the busy flag. If start never reached
					// mIsRecording = true, the camera is relocked and the recorder released here.
					mIsProcessing = false;
					if (!mIsRecording) {
						safeLock();
						try {
							mRecorder.release();
						} catch (RuntimeException e) {
							Log.e(TAG, e.getMessage());
							e.printStackTrace();
						}
					}
					Log.i(TAG, "Start Recorder Thread finished");
				}
			}
		});
		recorderThread.start();
		// In blocking mode the caller waits for the worker, so isRecording already shows the
		// outcome on return; the listener call still arrives later through the handler.
		if (!isAsync) {
			try {
				recorderThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stop media recorder
	 */
	public synchronized void stopRecording(boolean async) {
		Log.i(TAG, "StopRecording");
		if (mIsProcessing) {
			Log.i(TAG, "StopRecording skipped");
			return;
		}
		mIsProcessing = true;

		Thread stopRecorderThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "Stop Recorder Thread");
				try {
					try {
						// stop throws a RuntimeException when no valid data was recorded; that
						// path ends in notifyStopError instead of notifyStopped.
						mRecorder.stop();
					} finally {
						// Released also when stop throws (no data yet, or after a recorder error).
						mRecorder.release();
					}
					notifyStopped();
				} catch (RuntimeException e) {
					if (e.getMessage() != null) {
						Log.e(TAG, e.getMessage());
						e.printStackTrace();
					}
					notifyStopError();
				} finally {
					// Relocks and clears both flags whether or not stop succeeded, so a later
					// start is accepted.
					safeLock();
					mIsRecording = false;
					mIsProcessing = false;
					Log.i(TAG, "Stop Recorder Thread finished");
				}
			}
		});
		stopRecorderThread.start();
		if (!async) {
			try {
				stopRecorderThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same steps as stopRecording, but on the calling thread and outside the object lock; the
	 * async argument is not read.
	 */
	public void stopRecordingForBackground(boolean async) {
		Log.i(TAG, "StopRecording");
		if (mIsProcessing) {
			Log.i(TAG, "StopRecording skipped");
			return;
		}
		mIsProcessing = true;

		Log.i(TAG, "Stop Recorder Thread");
		try {
			try {
				mRecorder.stop();
			} finally {
				mRecorder.release();
			}
			notifyStopped();
		} catch (RuntimeException e) {
			if (e.getMessage() != null) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
			notifyStopError();
		} finally {
			safeLock();
			mIsRecording = false;
			mIsProcessing = false;
			Log.i(TAG, "Stop Recorder Thread finished");
		}
	}

	/**
	 * @return recording state
	 */
	public boolean isRecording() {
		return mIsRecording;
	}

	private void notifyError() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mListener.onError();
			}
		});
	}

	/**
	 * Identical to notifyError; stop failures also end in onError.
	 */
	private void notifyStopError() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mListener.onError();
			}
		});
	}

	private void notifyStarted() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mListener.onStarted();
			}
		});
	}

	private void notifyStopped() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mListener.onStopped();
			}
		});
	}

	/**
	 * Lock camera
	 */
	private void safeLock() {
		try {
			mCamera.lock();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Unlock camera
	 */
	private void safeUnlock() {
		try {
			mCamera.unlock();
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Implementations are called on the thread whose looper mHandler uses.
	 */
	public interface RecorderStateListener {

		/**
		 * Raised when recording started
		 */
		void onStarted();

		/**
		 * Raised when recording stopped
		 */
		void onStopped();

		/**
		 * Raised when an error occurred
		 */
		void onError();
	}

	/**
	 * Path passed to the last accepted startRecording; null before any start.
	 */
	public String getVideoPath() {
		return mVideoPath;
	}
}
