/*
 * Routes camera video frames and audio samples into a recording manager that either writes a local
 * file (WritingManager) or, for Facebook live, a SwitchingManager. init picks the manager, builds
 * an output path ending in .flv and creates the AudioRecorder. start, the frame callbacks and stop
 * all use those fields, so init must run first. While recording, the system audio stream is muted.
 */
package com.pelsavia.app.camera.ffmpeg;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.pelsavia.app.camera.VideoProfile;
import com.pelsavia.upload.MediaHelper;

public class VideoRecorder {
    public static final String TAG = VideoRecorder.class.getSimpleName();
    private boolean mFacebookLive;

    private Context mContext;
    private boolean mRecording;
    private AudioRecorder mAudioRecorder;

    private IRecordingManager mRecordingManager;
    private VideoProfile mVideoProfile;

    public VideoRecorder(Context context, VideoProfile videoProfile) {
        super();
        mContext = context;
        mVideoProfile = videoProfile;
    }

    public void init(boolean isFacebook) {
        mFacebookLive = isFacebook;

        String fileName = MediaHelper.getNewVideoPath(mContext) + ".flv";

        // The live flag picks SwitchingManager, which also receives the context; otherwise a
        // WritingManager gets only the path and profile.
        if (isFacebook) {
            mRecordingManager = new SwitchingManager(fileName, mVideoProfile, mContext);
        } else {
            mRecordingManager = new WritingManager(fileName, mVideoProfile);
        }

        mRecordingManager.init();

        mAudioRecorder = new AudioRecorder(mVideoProfile, this);
    }

    public void start(boolean isLandscape, int cameraOrientation, boolean isFacebookOn) {

        if (isFacebookOn) {
            Log.v("Lion", "facebook on");
        } else {
            Log.v("Lion", "facebook off");
        }

        // The flag is set before the manager starts, so isRecording already reports true during
        // startup.
        mRecording = true;
        mRecordingManager.start(isLandscape, cameraOrientation, mContext, isFacebookOn);
        mAudioRecorder.start();

        // Mute the system stream while recording; stop unmutes it
        ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, true);
    }

    public void onVideoFrame(byte[] frameBytes, AsyncRelease asyncRelease) {
        mRecordingManager.onVideoFrame(frameBytes, asyncRelease);
    }

    public void onAudioFrame(short[] samples, int length) {
        mRecordingManager.onAudioFrame(samples, length);
    }

    public void stop() {
        // The audio recorder stops first, so no samples reach a manager that has already stopped.
        mAudioRecorder.stop();
        mRecordingManager.stop();
        mRecording = false;

        ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
    }

    public boolean isRecording() {
        return mRecording;
    }
}
