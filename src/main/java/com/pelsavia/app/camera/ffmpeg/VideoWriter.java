/*
 * Encodes camera preview frames and audio samples into a local file through an FFmpeg recorder,
 * using H.264 video and AAC audio. init allocates the frame image and opens the recorder, and
 * start sets the time base. The frame callbacks then record with timestamps measured from that
 * base. stop closes everything, after which isRunning is false. Video frames arrive in two
 * alternating byte arrays, and on each frame the one not being recorded is handed back to the
 * caller.
 */
package com.pelsavia.app.camera.ffmpeg;

import android.util.Log;

import com.pelsavia.app.camera.VideoProfile;

import java.nio.ShortBuffer;

import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.FrameRecorder;

public class VideoWriter {
    public static final String TAG = "Video " + " Writer";
    private FFmpegFrameRecorder mFrameRecorder;
    private String filePath;
    private opencv_core.IplImage mFrame;
    private byte[] mFirstBuffer;
    private byte[] mSecondBuffer;
    private boolean mVideoFrameRecorded;
    private long mStartTime;

    public VideoWriter(String path) {
        super();
        filePath = path;
        // Starts true so audio is accepted at once, unless start is later called with zero.
        mVideoFrameRecorded = true;
    }

    public void init(VideoProfile videoProfile, boolean mp4) {

        Log.i(TAG, getLogPrefix() +  "Init file: " + filePath);

        if (mFrame == null) {

            // Created only on the first init and reused afterwards. It has two 8-bit channels at
            // the profile size, and each frame's bytes are copied into its buffer.
            mFrame = opencv_core.IplImage.create(videoProfile.width, videoProfile.height, opencv_core.IPL_DEPTH_8U, 2);
            // for debugging
            Log.d(TAG, getLogPrefix() +  "Create Frame");
        }

        mFrameRecorder = new FFmpegFrameRecorder(filePath, videoProfile.width, videoProfile.height, 1);

        mFrameRecorder.setFormat(mp4 ? "mp4" : "flv");
        mFrameRecorder.setSampleRate(videoProfile.audioSampleRate);
        mFrameRecorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
        mFrameRecorder.setFrameRate(videoProfile.frameRate);
        mFrameRecorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
        mFrameRecorder.setVideoOption("preset", "ultrafast");
        mFrameRecorder.setVideoBitrate(videoProfile.bitRate);
        mFrameRecorder.setVideoQuality(25);

        try {
            mFrameRecorder.start();
        } catch (FrameRecorder.Exception e) {
            Log.e(TAG, getLogPrefix() + e.getMessage());
            e.printStackTrace();
        }
    }



    public void start(long startTime) {
        Log.i(TAG, getLogPrefix() +  "Writing file: " + filePath);
        // A zero start time means the clock starts at the first video frame. recordFrame then sets
        // mStartTime to that frame's time, and audio is dropped until that frame has been
        // recorded.
        mVideoFrameRecorded = startTime != 0;
        mStartTime = startTime;
    }

    public void onVideoFrame(byte[] frameBytes, AsyncRelease asyncRelease) {
        // The first array seen becomes mFirstBuffer, and a second array of the same length is
        // allocated. Any array that is not mFirstBuffer is treated as the second one.
        if (mFirstBuffer == null) {
            mFirstBuffer = frameBytes;
            mSecondBuffer = new byte[frameBytes.length];
        }

        // Since we are using two buffers to store the frames we swap them every frame
        if (frameBytes == mFirstBuffer) {
            // The array not holding the current frame is released back for refilling while this
            // one is recorded.
            asyncRelease.releaseBuffer(mSecondBuffer);
            recordFrame(frameBytes);
        } else {
            asyncRelease.releaseBuffer(mFirstBuffer);
            recordFrame(frameBytes);
        }
    }

    private void recordFrame(byte[] frameBytes) {
        mFrame.getByteBuffer().put(frameBytes);

        if (!mVideoFrameRecorded) {
            mStartTime = System.currentTimeMillis();
        }

        try {
            // Recorder timestamps are in microseconds: a frame 40 ms after mStartTime gives 40000.
            // If that is not ahead of the recorder's timestamp, the timestamp stays as it is and
            // the frame is still recorded.
            long timestamp = 1000 * (System.currentTimeMillis() - mStartTime);
            if (timestamp > mFrameRecorder.getTimestamp()) {
                mFrameRecorder.setTimestamp(timestamp);
            } else {
                Log.i(TAG, "Skip frame: " + timestamp + ", " + mFrameRecorder.getTimestamp());
            }
            mFrameRecorder.record(mFrame);
            mVideoFrameRecorded = true;
        } catch (FrameRecorder.Exception e) {
            Log.e(TAG, getLogPrefix() + e.getMessage());
            e.printStackTrace();
        }
    }

    public void onAudioFrame(short[] samples, int length) {
        // Only the first length samples are wrapped. After start(0), samples are dropped until the
        // first video frame has been recorded.
        if (mVideoFrameRecorded) {
            try {
                mFrameRecorder.record(ShortBuffer.wrap(samples, 0, length));
            } catch (FrameRecorder.Exception e) {
                Log.e(TAG, getLogPrefix() + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        try {
            Log.i(TAG, getLogPrefix() +  "Finished writing");
            mFrameRecorder.stop();
            mFrameRecorder.release();

            if (mFrame != null) {
                mFrame.release();
            }

            // Clearing the recorder makes isRunning false, which WritingManager checks before
            // stopping.
            mFrameRecorder = null;
        } catch (FrameRecorder.Exception e) {
            Log.e(TAG, getLogPrefix() + e.getMessage());
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.e(TAG, getLogPrefix() + e.getMessage());
            e.printStackTrace();
        }
    }

    public boolean isRunning() {
        return mFrameRecorder != null;
    }

    private String getLogPrefix() {
        // Tells two writers apart by file name: paths ending in 1.flv log with [1], and all others
        // with [2].
        return filePath.endsWith("1.flv") ? "[1] " : "[2] ";
    }

    public long getStartTime() {
        return mStartTime;
    }
}
