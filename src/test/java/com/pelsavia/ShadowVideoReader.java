package com.pelsavia;

import com.pelsavia.app.camera.VideoProfile;
import com.pelsavia.app.camera.ffmpeg.VideoReader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tests stop the file reader short of javacv's natives: init opens no FFmpeg grabber, and a read hands the
 * uploader no frames (none were encoded), notes the file and reports it read, as the reader does at its end.
 */
@Implements(VideoReader.class)
public class ShadowVideoReader {

    /** Files read, in order. */
    public static final List<String> sRead = new CopyOnWriteArrayList<>();

    @RealObject
    private VideoReader mRealReader;

    @Implementation
    protected void init(VideoProfile videoProfile) {
    }

    @Implementation
    protected boolean read(long startTime) {
        String path = ReflectionHelpers.getField(mRealReader, "mFilePath");
        sRead.add(path);
        VideoReader.VideoReaderListener listener = ReflectionHelpers.getField(mRealReader, "mListener");
        if (listener != null) {
            listener.onReadComplete(path, startTime == 0 ? System.currentTimeMillis() : startTime);
        }
        return true;
    }
}
