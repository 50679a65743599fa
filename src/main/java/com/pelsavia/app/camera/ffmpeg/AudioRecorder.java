/*
 * Captures mono 16-bit PCM from the microphone at the profile's sample rate and hands it to the
 * video recorder. start builds the AudioRecord and its buffer, then recordAsync begins capture on
 * a thread at urgent-audio priority. That thread forwards each read that returns a positive count.
 * stop clears the running flag, joins that thread and releases the AudioRecord, so it requires
 * start to have run first.
 */
package com.pelsavia.app.camera.ffmpeg;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.pelsavia.app.camera.VideoProfile;

public class AudioRecorder
{
	public final static String TAG = "AudioRecorder";
	private AudioRecord mAudioRecord;
	private short[] mAudioData;
	private VideoProfile mVideoProfile;
	private boolean mRunning;
	private Thread mRecorderThread;
	private VideoRecorder mVideoRecorder;

	public AudioRecorder(VideoProfile videoProfile, VideoRecorder videoRecorder)
	{
		mVideoProfile = videoProfile;
		mVideoRecorder = videoRecorder;

	}

	public void start()
	{
		int bufferSize = AudioRecord.getMinBufferSize(mVideoProfile.audioSampleRate,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				mVideoProfile.audioSampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// The one array is refilled on every read, so onAudioFrame receives a buffer that the next
		// read overwrites.
		mAudioData = new short[bufferSize];

		recordAsync();
	}

	public void recordAsync()
	{
		mRunning = true;
		mAudioRecord.startRecording();
		mRecorderThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.v(TAG, "AudioThread started");
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				while (mRunning) {
	                int bufferReadResult = mAudioRecord.read(mAudioData, 0, mAudioData.length);
	                // Zero or negative results are skipped; AudioRecord uses negative counts for
	                // errors.
	                if (bufferReadResult > 0) {
	                	mVideoRecorder.onAudioFrame(mAudioData, bufferReadResult);
	                }
				}
				Log.v(TAG, "AudioThread Finished");
			}
		});
		mRecorderThread.start();
	}

	public void stop()
	{
		mRunning = false;
        try
        {
			// Waits for the loop to see the cleared flag after its current read, so the
			// AudioRecord is not released while a read is in progress.
			mRecorderThread.join();
		} catch (InterruptedException e)
        {
			e.printStackTrace();
		}
		if (mAudioRecord != null) {
			mAudioRecord.stop();
			mAudioRecord.release();
			mAudioRecord = null;
			Log.v(TAG, "audioRecord released");
		}
    }
}
