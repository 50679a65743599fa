/*
 * Reports the same recording states as Recorder but creates no MediaRecorder on start.
 * startRecording prepares the camera on the calling thread: it sets the front-facing orientation,
 * unlocks the camera and installs a preview callback that ignores frames. It then reports a start
 * right away. stopRecording relocks the camera on a worker thread and releases a recorder only if
 * one is set. The private helpers copy an executable asset to a fixed file path and run it as a
 * child process, reading its output.
 */
package com.pelsavia.app.camera.tests;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;

import com.pelsavia.app.camera.CameraProperties;
import com.pelsavia.app.camera.SurfaceCamera;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.IoUtils.CopyListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

/**
 * MediaRecorder extension class
 */
public class FfmpegRecorder {
    private static final String TAG = "VCRecorder";

    private final Handler mHandler;

	private Camera mCamera;

	private MediaRecorder mRecorder;
	private RecorderStateListener mListener;

	private boolean mIsRecording;

	private boolean mIsProcessing;

	/**
	 * Set by startVideo once the executable can be run.
	 */
	private Pipe mPipe;

	/**
	 * Create recorder and set listener
	 */
	public FfmpegRecorder(RecorderStateListener listener) {
		this.mListener = listener;
		this.mHandler = new Handler();
	}

	/**
	 * Unlock camera, attach an empty preview callback and report start
	 */
	public synchronized void startRecording(Context context,
			final String videoPath, final CameraProperties properties,
			final SurfaceCamera camera, final SurfaceView surfaceView,
			final int orientation) {
		Log.i(TAG, "Start Recorder Thread");
		mCamera = camera.getCamera();
		if (camera.getCameraType() != Camera.CameraInfo.CAMERA_FACING_BACK) {
			mCamera.setDisplayOrientation((360 - orientation) % 360);
		}
		// Unlocked even though no recorder uses the camera; the stop worker locks it again.
		safeUnlock();

		// The callback body is empty, so every preview frame is dropped.
		mCamera.setPreviewCallback(new PreviewCallback() {

			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
			}
		});

		// Reported at once with no worker thread, and the busy flag is not checked, so a start is
		// never skipped.
		mIsRecording = true;
		notifyStarted();
	}

	/**
	 * Stop media recorder
	 */
	public synchronized void stopRecording() {
		Log.i(TAG, "StopRecording");
		if (mIsProcessing) {
			Log.i(TAG, "StopRecording skipped");
			return;
		}
		mIsProcessing = true;

		// Not joined: stopRecording returns before the stop work is done, and the listener hears
		// the result later.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.i(TAG, "Stop Recorder Thread");
				try {
					// start makes no MediaRecorder (its frames go to the no-op callback), so stop has
					// none to stop unless one was set.
					if (mRecorder != null) {
						mRecorder.stop();
						mRecorder.release();
					}
					notifyStopped();
					// Cleared only on the success path; after a RuntimeException the flag keeps
					// its value.
					mIsRecording = false;
				} catch (RuntimeException e) {
					if (e.getMessage() != null) {
						Log.e(TAG, e.getMessage());
						e.printStackTrace();
					}
					notifyStopError();
				} finally {
					// Relocks the camera on every path and clears the busy flag so a later stop is
					// accepted.
					safeLock();
					mIsProcessing = false;
					Log.i(TAG, "Stop Recorder Thread finished");
				}
			}
		}).start();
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

	// ----------------- test -------------------------
	private void startVideo(Context context, String videoPath) {
		// The asset is copied only when the file does not exist yet; an existing file is used as
		// is.
		File ffmpeg = new File("/data/data/com.camra/files/" + "ffmpeg");
		if (!ffmpeg.exists()) {
			try {
				InputStream input = context.getResources().getAssets()
						.open("ffmpeg");

				IoUtils.copyStream(input, new FileOutputStream(ffmpeg),
						new CopyListener() {
							@Override
							public boolean onBytesCopied(int current, int total) {
								return true;
							}
						});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		boolean canExecute = true;
		// If the file cannot be made executable, the error goes to the listener and no pipe is
		// opened.
		if (!ffmpeg.canExecute()) {
			canExecute = ffmpeg.setExecutable(true);
		}

		if (canExecute) {
			mPipe = new Pipe();
			mPipe.open();
		} else {
			notifyError();
			return;
		}
	}

	private void ffmpeg(Context context) throws IOException {
		ProcessBuilder b = new ProcessBuilder("/data/data/com.camra/files/"
				+ "ffmpeg", "-i", "test1.mp4", "test3.mp4");

		// Relative input and output names in the command resolve against this working directory.
		b.directory(new File("/sdcard"));

		Map<String, String> env = b.environment();
		// Puts the app's library directory ahead of the inherited search path, so the child
		// process can load its shared libraries.
		env.put("LD_LIBRARY_PATH",
				"/data/data/com.camra/lib:" + env.get("LD_LIBRARY_PATH"));

		Process p = null;
		try {
			p = b.start();

			ArrayList<String> results = new ArrayList<String>();
			String line;
			// Standard error is read to its end before standard output. The collected lines stay
			// in a local list.
			InputStreamReader isr = new InputStreamReader(p.getErrorStream());
			BufferedReader br = new BufferedReader(isr);

			while ((line = br.readLine()) != null)
				results.add(line);

			isr = new InputStreamReader(p.getInputStream());
			br = new BufferedReader(isr);

			while ((line = br.readLine()) != null)
				results.add(line);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			// Destroys the child process on every path, including after both streams were fully
			// read.
			if (p != null)
				p.destroy();
		}
	}

}
