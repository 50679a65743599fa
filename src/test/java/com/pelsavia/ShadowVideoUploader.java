package com.pelsavia;

import com.pelsavia.app.camera.VideoProfile;
import com.pelsavia.app.camera.ffmpeg.VideoUploader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tests stop the RTMP publisher short of javacv's natives: start opens no FFmpeg stream and stop closes none;
 * the stream URLs opened and closed are noted.
 */
@Implements(VideoUploader.class)
public class ShadowVideoUploader {

    public static final List<String> sOpened = new CopyOnWriteArrayList<>();
    public static final List<String> sClosed = new CopyOnWriteArrayList<>();

    @RealObject
    private VideoUploader mRealUploader;

    @Implementation
    protected void start(VideoProfile videoProfile, boolean isFacebookOn) {
        sOpened.add(ReflectionHelpers.getField(mRealUploader, "urlPath"));
    }

    @Implementation
    protected void stop() {
        sClosed.add(ReflectionHelpers.getField(mRealUploader, "urlPath"));
    }
}
