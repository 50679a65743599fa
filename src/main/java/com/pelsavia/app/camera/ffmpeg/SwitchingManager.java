/*
 * Records into a rotation of four numbered FLV files using two ReaderWriterManagers, so one file
 * is written while an earlier one is read into the uploader. start writes file 0 and, in the
 * background, requests a broadcast id and builds the VideoUploader. writeOnly steps then move
 * writing to file 1, and next to file 2 while file 0 is read. After that, each read completion
 * swaps the managers' roles. stop ends writing and enters ReadOnly, which reads the remaining
 * written files and then stops the uploader. Frame callbacks go to the current manager, which is
 * swapped under mSwitchLock.
 */
package com.pelsavia.app.camera.ffmpeg;

import android.content.Context;
import android.util.Log;

import com.pelsavia.api.PelsaviaApiConnect;
import com.pelsavia.api.PelsaviaUrlGenerator;
import com.pelsavia.api.models.Result;
import com.pelsavia.app.camera.VideoProfile;
import com.pelsavia.utils.FacebookUtil;
import com.pelsavia.utils.Helper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchingManager implements ReaderWriterManager.ReaderWriterListener, IRecordingManager
{
	private static final String TAG = "VideoSwitchingManager";
	/**
	 * WriteOnly covers the first two files, ReadAndWrite the steady rotation, and ReadOnly the
	 * reads left after stop.
	 */
	private enum WorkingState {WriteOnly, ReadAndWrite, ReadOnly};
	/**
	 * Delay in milliseconds before each scheduled writeOnly step.
	 */
	private static final int WRITE_ONLY_THRESHOLD = 4 * 1000;
	private WorkingState mWorkingState;
	private ReaderWriterManager mReaderWriterManager1;
	private ReaderWriterManager mReaderWriterManager2;
	private final VideoProfile mVideoProfile;
	private long mStartTime;
	/**
	 * Counts writeOnly steps (0 to 2), then, in ReadOnly, how many more reads run before the
	 * uploader is stopped.
	 */
	private int mWritingCycles;
	private ReaderWriterManager mCurrentWriter;
	/**
	 * Guards mCurrentWriter between the frame callbacks, which do not take this object's monitor,
	 * and the switches that replace it.
	 */
	private final Object mSwitchLock = new Object();
	private final Context mContext;
	private VideoUploader mVideoUploader;
	private String mVideoId;

	public SwitchingManager(String filePath, VideoProfile videoProfile, Context context)
	{
		mVideoProfile = videoProfile;
		mContext = context;
		mReaderWriterManager1 = new ReaderWriterManager(0, 0, filePath, videoProfile, this);
		mReaderWriterManager2 = new ReaderWriterManager(0, 0, filePath, videoProfile, this);
	}

	private synchronized void writeOnly()
	{
		Log.i(TAG, getStateString("writeOnly"));
		if (mWorkingState == WorkingState.WriteOnly)
		{

			if (mWritingCycles == 0)
			{
				mStartTime = System.currentTimeMillis();
				mReaderWriterManager1.write(mStartTime);
				mCurrentWriter = mReaderWriterManager1;
				++mWritingCycles;
			}
			else if (mWritingCycles == 1)
			{
				// Second step: file 1 starts with the same start time before file 0 is stopped, so
				// frames keep flowing, and the next step is scheduled at once.
				mReaderWriterManager2.setWriterNumber(1);
				mReaderWriterManager2.prepareWriting();
				mReaderWriterManager2.write(mStartTime);
				synchronized (mSwitchLock) {
					mCurrentWriter = mReaderWriterManager2;
				}
				mReaderWriterManager1.stopWriting();
				++mWritingCycles;
				scheduleWriteOnly();
			}
			else
			{
				// Third step: the first manager reads file 0 while writing file 2, and the second
				// stops file 1 and is prepared to write 3 and read 1 for when that read ends. No
				// further step is scheduled; from here onReadComplete drives the switching.
				mWorkingState = WorkingState.ReadAndWrite;
				mReaderWriterManager1.setNumbers(2, 0);
				mReaderWriterManager1.prepare();
				mReaderWriterManager1.readAndWrite(0, mStartTime);
				synchronized (mSwitchLock) {
					mCurrentWriter = mReaderWriterManager1;
				}
				mReaderWriterManager2.stopWriting();
				mReaderWriterManager2.setNumbers(3, 1);
				mReaderWriterManager2.prepare();
			}

		}
	}

	private synchronized void readAndWrite(final ReaderWriterManager workedManager, final ReaderWriterManager preparedManager, long startReadTime)
	{
		Log.i(TAG, getStateString("readAndWrite"));
		preparedManager.readAndWrite(startReadTime, mStartTime);
		synchronized (mSwitchLock)
		{
			mCurrentWriter = preparedManager;
		}
		// Passing the reader number as the writer number and vice versa swaps them: a manager that
		// read 0 and wrote 2 will next write 0 and read 2. Its prepare call also stops the running
		// writer.
		workedManager.setNumbers(workedManager.getReaderNumber(), workedManager.getWriterNumber());
		workedManager.prepare();
	}

	private synchronized void readOnly(ReaderWriterManager workedManager, ReaderWriterManager preparedManager, long startReadTime)
	{
		Log.i(TAG, getStateString("readOnly"));
		if (mWritingCycles > 0)
		{
			preparedManager.read(startReadTime);
			// The worked manager is set to the file after the one now being read, wrapping at 4:
			// prepared reader 3 gives 0.
			workedManager.setReaderNumber((preparedManager.getReaderNumber() + 1) % 4);
			workedManager.prepareReading();
			// Each read started here uses up one written file; at zero, the next completion stops
			// the uploader.
			--mWritingCycles;

		}
		else if (mVideoUploader != null)
		{
			// No uploader when recording stopped before the broadcast request returned, or it failed.
			mVideoUploader.stop();
		}
	}

	private void scheduleWriteOnly()
	{
		Log.i(TAG, getStateString("scheduleWriteOnly"));
		// Each scheduled step gets a new Timer with its own thread.
		Timer timer = new Timer("SwitchingManager");

	    timer.schedule(new TimerTask() {
	        @Override
	        public void run() {
	        	Log.i(TAG, getStateString("schedulerThread"));
	        	writeOnly();
	        }
	    }, WRITE_ONLY_THRESHOLD);
	}

	public String getStateString(String method)
	{
		String currentWriter;
		String videoTime;
		if (mCurrentWriter == null)
		{
			currentWriter = "null";
			videoTime = "0";
		}
		else if (mCurrentWriter == mReaderWriterManager1)
		{
			currentWriter = "1";
			videoTime = String.valueOf(System.currentTimeMillis() - mCurrentWriter.getStartTime());
		}
		else
		{
			currentWriter = "2";
			videoTime = String.valueOf(System.currentTimeMillis() - mCurrentWriter.getStartTime());
		}
		return "State: " + mWorkingState + ", Video time: " + videoTime
				+ ", Writing Cycles: " + mWritingCycles + ", CurrentWriter: " + currentWriter
				+ ", Method:" + method;
	}

	@Override
	public synchronized void stop()
	{
		Log.i(TAG, getStateString("stop"));
		// Writing stops on both managers before the state changes, so reads still pending complete
		// in ReadOnly and go on to the remaining files.
		mReaderWriterManager1.stopWriting();
		mReaderWriterManager2.stopWriting();
		WorkingState oldWorkingState = mWorkingState;
		mWorkingState = WorkingState.ReadOnly;
		// In WriteOnly, no read is in flight to call onReadComplete, so a thread starts the reads
		// with file 0 on the manager that is not current.
		if (oldWorkingState == WorkingState.WriteOnly)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					ReaderWriterManager manager;
					if (mCurrentWriter == mReaderWriterManager1)
					{
						manager = mReaderWriterManager2;
					}
					else
					{
						manager = mReaderWriterManager1;
					}
					manager.setReaderNumber(0);
					manager.prepareReading();
					readOnly(mCurrentWriter, manager, 0);
				}
			}).start();
		}
	}

	@Override
	public synchronized void init()
	{
		Log.i(TAG, getStateString("init"));
		mReaderWriterManager1.setWriterNumber(0);
		mReaderWriterManager1.prepareWriting();
		mWorkingState = WorkingState.WriteOnly;
	}

	@Override
	public synchronized void start(final boolean isLandscape, final int cameraOrientation, final Context context, final boolean isFacebookOn)
	{
		Log.i(TAG, getStateString("start"));
		Log.v("Lion", "switching manager started");
		// The first writeOnly step runs at once. The rest wait for a broadcast id: only a
		// successful response schedules the second step, and without one writing stays on file 0.
		writeOnly();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.i(TAG, getStateString("UploaderThread"));
				PelsaviaUrlGenerator pelsaviaUrlGenerator = new PelsaviaUrlGenerator(context, createNewBroadcastUrlRequest());
				JSONObject returnResult = PelsaviaApiConnect.getInstance().httpGet(context, pelsaviaUrlGenerator);

				if (returnResult != null)
				{
					Log.v("Lion", "Result isn't null");
					try
					{
						// The broadcast id from the response data becomes both the shared current
						// bid and this recording's video id.
						int bid = Result.getData(returnResult).getInt("bid");
						Helper.getInstance().currentBid = bid;
						mVideoId = "" + bid;

						mVideoUploader = new VideoUploader(mVideoId, mVideoProfile, context, cameraOrientation, true);
						mVideoUploader.start(mVideoProfile, isFacebookOn);
						// Both managers get the uploader here, before any reader is built, since
						// readers take it when prepareReading runs.
						mReaderWriterManager1.setVideoUploader(mVideoUploader);
						mReaderWriterManager2.setVideoUploader(mVideoUploader);
						scheduleWriteOnly();

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	public synchronized void onReadComplete(ReaderWriterManager workedManager, long startReadTime)
	{
		Log.i(TAG, getStateString("onReadComplete"));
		ReaderWriterManager preparedManager;
		// The manager other than the one whose read ended is the one prepared for the next read.
		if (workedManager == mReaderWriterManager1)
		{
			preparedManager = mReaderWriterManager2;
		}
		else
		{
			preparedManager = mReaderWriterManager1;
		}
		if (mWorkingState == WorkingState.ReadAndWrite)
		{
			readAndWrite(workedManager, preparedManager, startReadTime);
		}
		else if (mWorkingState == WorkingState.ReadOnly)
		{
			readOnly(workedManager, preparedManager, startReadTime);
		}
	}

	@Override
	public void onVideoFrame(byte[] imageBytes,
			AsyncRelease asyncRelease) {
		// Requires start to have run, since mCurrentWriter is null until the first writeOnly step.
		synchronized(mSwitchLock) {
			mCurrentWriter.getWriter().onVideoFrame(imageBytes, asyncRelease);
		}
	}

	@Override
	public void onAudioFrame(short[] samples, int bufferReadResult) {
		synchronized(mSwitchLock) {
			mCurrentWriter.getWriter().onAudioFrame(samples, bufferReadResult);
		}
	}

	@Override
	public long getStartTime() {
		return mStartTime;
	}

	private String createNewBroadcastUrlRequest(){

		String returnUrl;
		String funName = "createNewBroadcast?";

		// The two requests differ only in the privacy value: 1 when public, 3 otherwise.
		if (Helper.getInstance().isPublic){
			returnUrl = funName +"bitrate=750&aspect=3&guality=2&broadcasterID="+
					FacebookUtil.getInstance().fsUserId +"&platform=android&privacy=1&orientation=false&useAsFBPage=false";
		}
		else{
			returnUrl = funName + "bitrate=750&aspect=3&guality=2&broadcasterID="+
					FacebookUtil.getInstance().fsUserId +"&platform=android&privacy=3&orientation=false&useAsFBPage=false";
		}

		return returnUrl;
	}

}
