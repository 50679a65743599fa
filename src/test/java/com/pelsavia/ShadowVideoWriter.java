package com.pelsavia;

import com.pelsavia.app.camera.VideoProfile;
import com.pelsavia.app.camera.ffmpeg.VideoWriter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tests stop the recorder short of javacv's natives (they exist for x86 only): init opens no FFmpeg writer, and
 * the video frames a segment file gets are counted instead of encoded; audio samples are dropped.
 */
@Implements(VideoWriter.class)
public class ShadowVideoWriter {

    /** Video frames recorded, by segment file. */
    public static final Map<String, Integer> sFrames = new ConcurrentHashMap<>();

    @RealObject
    private VideoWriter mRealWriter;

    @Implementation
    protected void init(VideoProfile videoProfile, boolean mp4) {
    }

    @Implementation
    protected void recordFrame(byte[] frameBytes) {
        sFrames.merge(ReflectionHelpers.getField(mRealWriter, "filePath"), 1, Integer::sum);
    }

    @Implementation
    protected void onAudioFrame(short[] frameBytes, int length) {
    }
}
