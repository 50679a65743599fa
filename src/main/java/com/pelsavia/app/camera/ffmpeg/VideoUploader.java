/*
 * Streams video and audio frames as FLV, with H.264 and AAC, through an FFmpeg recorder to a
 * stream URL built from the video id. start configures and opens the recorder. onFrame rotates
 * each image by the fixed rotation, drives thumbnail creation and records the image, while audio
 * frames are recorded as they are. stop closes the recorder and uploads a thumbnail if none was
 * sent. Rotated images go into one reusable buffer, so each returned image is overwritten by the
 * next frame.
 */
package com.pelsavia.app.camera.ffmpeg;

import android.content.Context;
import android.util.Log;

import com.pelsavia.api.Const;
import com.pelsavia.app.camera.VideoProfile;

import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacpp.opencv_imgproc;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameRecorder;

public class VideoUploader {
    public static final String TAG = VideoUploader.class.getSimpleName();
    private opencv_core.IplImage mRotatedImage;
    private int mRotation;
    private String urlPath;
    private FFmpegFrameRecorder mFrameRecorder;
    private boolean mThumbUploaded;
    private final boolean mCreateThumb;
    private ThumbCreator mThumbCreator;
    private opencv_core.CvMat mMapMatrix;
    private opencv_core.CvPoint2D32f mCenterPoint;


    public VideoUploader(String videoId, VideoProfile videoProfile, Context context, int rotation, boolean createThumb) {
        super();
        mCreateThumb = createThumb;
        urlPath = Const.Url.getStreamVideoUrl(context, videoId);
        mRotation = rotation;
        mThumbCreator = new ThumbCreator(context, videoProfile, videoId);
    }

    /**
     * Must run before onFrame and stop, which use the recorder it creates. For a 640x480 profile
     * at rotation 90 or 270, the recorder is opened at 480x640, matching the transposed frames
     * that rotateImage returns.
     */
    public void start(VideoProfile videoProfile, boolean isFacebookOn) {
        Log.i(TAG, "Start uploading");

        if (isFacebookOn) {
            Log.v("Lion", "video uploader start with facebook");
        } else {
            Log.v("Lion", "video uploader start without facebook");
        }

        // Width and height are swapped for rotated frames
        mFrameRecorder = mRotation == 90 || mRotation == 270 ?
                new FFmpegFrameRecorder(urlPath, videoProfile.height, videoProfile.width, 1) :
                new FFmpegFrameRecorder(urlPath, videoProfile.width, videoProfile.height, 1);

        mFrameRecorder.setFormat("flv");
        mFrameRecorder.setSampleRate(videoProfile.audioSampleRate);
        // The codecs match the ones VideoWriter uses.
        mFrameRecorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
        mFrameRecorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
        mFrameRecorder.setFrameRate(videoProfile.frameRate);
        mFrameRecorder.setVideoBitrate(videoProfile.bitRate);

        // The ultrafast preset is set only when Facebook is off; otherwise the encoder keeps its
        // default preset.
        if (!isFacebookOn) {
            mFrameRecorder.setVideoOption("preset", "ultrafast");

        }

        mFrameRecorder.setVideoOption("profile", "baseline");
        mFrameRecorder.setVideoOption("level", "4.1");

        // A failed start is only logged. The recorder field stays set, and later record calls
        // report their own errors.
        try {
            mFrameRecorder.start();
        } catch (FrameRecorder.Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns true for a null frame. Returns false when the frame has neither an image nor
     * non-empty samples, or when recording throws.
     */
    public boolean onFrame(final Frame frame, long timestamp, double frameRate) {
        boolean result = true;

        if (frame == null) {
            return true;
        }

        if (frame.image != null) {

            if (mRotation != 0) {
                frame.image = rotateImage(frame.image);
            }
            // While the thumb creator still wants a thumbnail at this timestamp, it receives each
            // rotated image. The first frame after that triggers a single asynchronous upload,
            // guarded by mThumbUploaded.
            if (mCreateThumb && mThumbCreator.needToCreateThumb(timestamp)) {
                Log.v("Lion", "create thumb");
                mThumbCreator.createThumb(frame.image, timestamp);
            } else if (mCreateThumb && !mThumbUploaded) {
                Log.v("Lion", "upload thumb async");
                mThumbCreator.uploadThumbAsync();
                mThumbUploaded = true;
            }

            // The recorder timestamp only moves forward. A timestamp that is not newer leaves it
            // unchanged, and the image is still recorded at the recorder's current time.
            if (timestamp > mFrameRecorder.getTimestamp()) {
                mFrameRecorder.setTimestamp(timestamp);
            } else {
                Log.i(TAG, "Skip frame: " + timestamp + ", " + mFrameRecorder.getTimestamp());
            }

            try {
                mFrameRecorder.record(frame.image);
            } catch (FrameRecorder.Exception e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
                result = false;
            }
        } else if (frame.samples != null && frame.samples.length > 0) {
            try {
                mFrameRecorder.record(frame.sampleRate, frame.audioChannels, frame.samples);
            } catch (FrameRecorder.Exception e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    public void stop() {
        try {
            Log.i(TAG, "Finished uploading");
            mFrameRecorder.stop();
            mFrameRecorder.release();
        } catch (FrameRecorder.Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }

        // If the asynchronous upload never ran, for example when recording stopped while
        // thumbnails were still being created, the thumbnail is uploaded here through uploadThumb.
        if (mCreateThumb && !mThumbUploaded) {
            mThumbCreator.uploadThumb();
        }
    }

    /**
     * On the first call it computes the bounding size of the rotated image. For a 640x480 source
     * at 90 degrees, sin is 1 and cos about 0, giving 480x640. The output buffer, the 2x3 matrix
     * and the centre point are cached and reused on later calls, so later sources must have the
     * same size. A new angle changes only the matrix. The output buffer is the same field
     * rotateImage uses.
     */
    public opencv_core.IplImage rotate(opencv_core.IplImage src, double angle) {
        if (mRotatedImage == null) {
            double radians = Math.toRadians(angle);
            double sin = Math.abs(Math.sin(radians)), cos = Math.abs(Math.cos(radians));
            int w = src.width(), h = src.height();
            int newWidth = (int) (w * cos + h * sin), newHeight = (int) (w * sin + h * cos);
            opencv_core.CvSize rotatedSize = new opencv_core.CvSize(src.cvSize());
            rotatedSize.width(newWidth);
            rotatedSize.height(newHeight);
            mRotatedImage = opencv_core.cvCreateImage(rotatedSize, src.depth(), src.nChannels());
            mMapMatrix = opencv_core.cvCreateMat(2, 3, opencv_core.CV_32FC1);

            mCenterPoint = new opencv_core.CvPoint2D32f();
            mCenterPoint.x(src.height() / 2);
            mCenterPoint.y(src.width() / 2);
        }

        opencv_imgproc.cv2DRotationMatrix(mCenterPoint, angle, 1.0, mMapMatrix);
        opencv_imgproc.cvWarpAffine(src, mRotatedImage, mMapMatrix, 10, opencv_core.cvScalarAll(170.0));

        return mRotatedImage;
    }

    /**
     * Rotates by transposing and flipping. For 90, it transposes into the buffer and flips around
     * the vertical axis, a clockwise turn. For 270, it transposes and flips around the horizontal
     * axis, a counter-clockwise turn. For 180, it flips both axes in place on the caller's frame.
     */
    private opencv_core.IplImage rotateImage(opencv_core.IplImage frame) {

        opencv_core.IplImage tempImage;

        if (mRotation != 0) {

            if (mRotation != 180) {
                if (mRotatedImage == null) {
                    // Allocated once from the first frame with width and height swapped, so
                    // 640x480 input gets a 480x640 buffer; later frames must keep that size.
                    mRotatedImage = opencv_core.cvCreateImage(opencv_core.cvSize(frame.height(), frame.width()),
                            frame.depth(), frame.nChannels());
                }
                tempImage = mRotatedImage;
                opencv_core.cvTranspose(frame, tempImage);
            } else {
                tempImage = frame;
            }

            if (mRotation == 90) {
                opencv_core.cvFlip(tempImage, tempImage, 1);
            } else if (mRotation == 270) {
                opencv_core.cvFlip(tempImage, tempImage, 0);
            } else if (mRotation == 180) {
                opencv_core.cvFlip(tempImage, tempImage, -1);
            }
        } else {
            tempImage = frame;
        }

        return tempImage;
    }
}
