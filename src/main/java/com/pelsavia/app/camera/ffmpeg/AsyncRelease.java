/*
 * Callback a frame consumer calls to hand back a used buffer.
 */
package com.pelsavia.app.camera.ffmpeg;

public interface AsyncRelease
{
	void releaseBuffer(byte[] buffer);
}
