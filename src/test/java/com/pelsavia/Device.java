package com.pelsavia;

import android.hardware.Camera;
import android.media.CamcorderProfile;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

/** The device the app runs on in tests: a back and a front camera with their camcorder profiles, and a microphone. */
public final class Device {

    public static void setUp() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
            addProfile(id, CamcorderProfile.QUALITY_480P, 720, 480);
            addProfile(id, CamcorderProfile.QUALITY_720P, 1280, 720);
            addProfile(id, CamcorderProfile.QUALITY_1080P, 1920, 1080);
            addProfile(id, CamcorderProfile.QUALITY_HIGH, 1920, 1080);
        }
        // A microphone that fills each read in real time, as a device's AudioRecord does (mono, 44100 Hz).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInShorts * 1000L / 44100);
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInShorts;
            }
        });
    }

    private static void addProfile(int cameraId, int quality, int width, int height) {
        ShadowCamcorderProfile.addProfile(cameraId, quality, ShadowCamcorderProfile.createProfile(
                30, quality, 2, 2, 2000000, 30, width, height, 3, 96000, 44100, 1));
    }
}
