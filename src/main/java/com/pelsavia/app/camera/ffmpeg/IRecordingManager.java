/*
 * Contract for a recorder that, between init/start and stop, takes video and audio frames and
 * reports its start time.
 */
package com.pelsavia.app.camera.ffmpeg;

import android.content.Context;

public interface IRecordingManager
{
	void init();
	void onVideoFrame(byte[] imageBytes, AsyncRelease asyncRelease);
	void onAudioFrame(short[] samples, int bufferReadResult);
	void start(boolean isLandscape, int cameraOrientation, Context context, boolean isFacebookOn);
	void stop();
	long getStartTime();
}
