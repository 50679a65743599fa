/*
 * Adapts VideoWriter to IRecordingManager for plain local recording. The constructor creates the
 * writer for the file path, init opens it as MP4, and start stores the orientation and context and
 * starts the writer clock. stop closes the file and registers it through VideoHelper. Lifecycle
 * calls synchronize on the instance, while the frame callbacks share a separate lock, so video and
 * audio writes never run at the same time.
 */
package com.pelsavia.app.camera.ffmpeg;

import android.content.Context;
import android.util.Log;

import com.pelsavia.app.camera.CameraProperties;
import com.pelsavia.app.camera.VideoProfile;
import com.pelsavia.upload.VideoHelper;

public class WritingManager implements IRecordingManager {

    private static final String TAG = "WritingManager";
    private final Object mFrameLock = new Object();
    private VideoWriter mVideoWriter;
    private VideoProfile mVideoProfile;
    private boolean mIsLandscape;
    private int mCameraOrientation;
    private Context mContext;
    private String mFilePath;
    private long mStartTime;

    public WritingManager(String filePath, VideoProfile videoProfile) {
        mFilePath = filePath;
        mVideoProfile = videoProfile;
        mVideoWriter = new VideoWriter(filePath);
    }

    @Override
    public synchronized void stop() {
        // Only a running writer is stopped and registered, so stop calls after the first do
        // nothing. Registration uses the orientation and context captured in start.
        if (mVideoWriter != null && mVideoWriter.isRunning()) {
            mVideoWriter.stop();
            VideoHelper.createLocal(mContext, mFilePath, new CameraProperties(mContext), mIsLandscape, mCameraOrientation);
        }
    }

    @Override
    public synchronized void init() {
        mVideoWriter.init(mVideoProfile, true);
    }

    @Override
    public synchronized void start(boolean isLandscape, int cameraOrientation, Context context, boolean isFacebookOn) {
        if (isFacebookOn) {
            Log.v("Lion", "start writing with facebook");
        } else {
            Log.v("Lion", "start writing without facebook");
        }
        mIsLandscape = isLandscape;
        mCameraOrientation = cameraOrientation;
        mContext = context;

        // A nonzero start time lets the writer accept audio at once instead of waiting for the
        // first video frame.
        mVideoWriter.start(System.currentTimeMillis());
        mStartTime = System.currentTimeMillis();
    }

    @Override
    public long getStartTime() {
        return mStartTime;
    }

    @Override
    public void onVideoFrame(byte[] bytes, AsyncRelease asyncRelease) {
        synchronized (mFrameLock) {
            mVideoWriter.onVideoFrame(bytes, asyncRelease);
        }
    }

    @Override
    public void onAudioFrame(short[] samples, int length) {
        synchronized (mFrameLock) {
            mVideoWriter.onAudioFrame(samples, length);
        }
    }
}
