package com.pelsavia;

import com.pelsavia.app.camera.VideoProfile;
import com.pelsavia.app.camera.ffmpeg.VideoWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Tests stop the recorder short of javacv's natives (they exist for x86 only): init opens no FFmpeg writer. */
@Implements(VideoWriter.class)
public class ShadowVideoWriter {

    @Implementation
    protected void init(VideoProfile videoProfile, boolean mp4) {
    }
}
