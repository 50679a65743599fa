package com.pelsavia.app.camera.tests;

import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;

/**
 * Named pipe next to the test ffmpeg binary (see FfmpegRecorder), through which frames would be fed
 * to it. Test code only: nothing opens the other end.
 */
public class Pipe {
	private static final String TAG = "Pipe";

	private final String mPath = "/data/data/com.camra/files/" + "pipe";

	public Pipe() {
	}

	/**
	 * Creates the pipe file; failures (e.g. it already exists) are only logged.
	 */
	public void open() {
		try {
			Os.mkfifo(mPath, 0600);
		} catch (ErrnoException e) {
			Log.e(TAG, "mkfifo " + mPath, e);
		}
	}
}
