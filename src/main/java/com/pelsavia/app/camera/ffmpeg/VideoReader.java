/*
 * Reads one FLV file through an FFmpeg grabber and feeds each frame to the VideoUploader. It then
 * reports completion to the listener with the start time of the read chain. init opens the grabber
 * with the profile's audio rate, frame rate and bitrate; start reads on a new thread, startSync on
 * the caller's. The grabber is stopped and released after the single read, so each instance reads
 * once.
 */
package com.pelsavia.app.camera.ffmpeg;

import android.util.Log;

import com.pelsavia.app.camera.VideoProfile;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

public class VideoReader {

	public interface VideoReaderListener {
		public void onReadComplete(String filePath, long startTimeReading);
	}

	public final static String TAG = "Video  Reader";
	private final String mFilePath;
	private FFmpegFrameGrabber mGrabber;
	private final VideoUploader mVideoUploader;
	private VideoReaderListener mListener;
	private boolean mStarted;

	public VideoReader(String filePath, VideoUploader videoUploader, VideoReaderListener listener)
	{
		mFilePath = filePath;
		mVideoUploader = videoUploader;
		mListener = listener;
	}

	public void init(VideoProfile videoProfile)
	{
		// Errors are logged, and a grabber that did not start makes read report failure.
		try
		{
			Log.v(TAG, getLogPrefix() + "Init file: " + mFilePath );
			mGrabber = new FFmpegFrameGrabber(mFilePath);
			mGrabber.setSampleRate(videoProfile.audioSampleRate);
			mGrabber.setFrameRate(videoProfile.frameRate);
			mGrabber.setVideoBitrate(videoProfile.bitRate);
			mGrabber.start();
			mStarted = true;
		}  catch (FrameGrabber.Exception e) {
			Log.e(TAG, getLogPrefix() + e.getMessage());
			e.printStackTrace();
		}
	}

	public void start(long startTimestamp)
	{
		readAsync(startTimestamp);
	}

	public boolean startSync(long startTimestamp)
	{
		return read(startTimestamp);
	}

	private void readAsync(final long startTime)
	{
		new Thread(new Runnable() {

			@Override
			public void run() {
				read(startTime);
			}
		}).start();
	}

	private boolean read(long startTime)
	{
		long startTimeReal = startTime;
		// A grabber that failed to start makes the result false even if every frame succeeds.
		boolean success = mStarted;
		try {
			// A zero start time marks the first read of a chain, which takes the current time;
			// later reads receive that time back through onReadComplete.
			if (startTimeReal == 0)
			{
				startTimeReal = System.currentTimeMillis();
			}
			Log.v(TAG, getLogPrefix() + "Reading file: " + mFilePath);

			Frame frame;
			// getFrame returns null both at the end of the file and on a grab error, and either
			// one ends the loop.
			while ((frame = getFrame()) != null)
			{
				// A frame the uploader rejects ends the read early, but completion is still
				// reported.
				if (!mVideoUploader.onFrame(frame, mGrabber.getTimestamp(), mGrabber.getFrameRate()))
				{
					success = false;
					break;
				}
			}
			Log.i(TAG, getLogPrefix() + "Finished reading");
			if (mListener != null)
			{
				mListener.onReadComplete(mFilePath, startTimeReal);
			}

		} catch (Exception e) {
			success = false;

		}
		finally
		{
			try {
				mGrabber.stop();
				mGrabber.release();
			} catch (FrameGrabber.Exception e) {
				Log.e(TAG, getLogPrefix() + e.getMessage());
				e.printStackTrace();
			}
		}
		return success;
	}

	private Frame getFrame()
	{
		Frame frame = null;
		try {
			frame = mGrabber.grabFrame();
		} catch (FrameGrabber.Exception e) {
			Log.e(TAG, getLogPrefix() + e.getMessage());
			e.printStackTrace();
		}
		return frame;
	}

	private String getLogPrefix()
	{
		// Tags logs "[1] " for paths ending in "1.flv" and "[2] " for all others.
		return mFilePath.endsWith("1.flv") ? "[1] " : "[2] ";
	}
}
