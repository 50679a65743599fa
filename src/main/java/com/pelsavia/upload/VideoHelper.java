package com.pelsavia.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.Result;
import com.pelsavia.api.requests.VideoIsReadyRequest;
import com.pelsavia.app.camera.CameraProperties;
import com.pelsavia.app.camera.VideoProfile;
import com.pelsavia.app.camera.ffmpeg.VideoReader;
import com.pelsavia.app.camera.ffmpeg.VideoUploader;
import com.pelsavia.app.media.MyMediaContentList;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.FileRecord;
import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.utils.LocationUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoHelper {

    private final static String TAG = "VideoHelper";

    /**
     * This method check video on processing stage and apply needed work methods.
     * First check if such video file exists.
     * If no file with video exists, we delete its record from DB.
     * If video should be uploaded, we call method setupUploadFile
     * to finish info which we need for further work
     * After that, if the record has no server ID, we create video on server via API call.
     * Next we upload thumbnail, so if it's not uploaded, we log error with video information.
     * Finally upload video file and update the record
     *
     * @param context
     * @param videoRecord
     * @param dbHelper
     */
    public static void uploadVideo(Context context, FileRecord videoRecord, DatabaseHelper dbHelper) {
        File file = new File(videoRecord.getMediaPath());
        // check if such file exists
        if (!file.exists()) {
            // remove video record
            dbHelper.deleteFile(videoRecord);
            return;
        }

        // get necessary information if needed
        if (videoRecord.isUpload()) {
            // Fills in the duration, frame size and thumbnail for records added through
            // uploadLocal.
            if (!setupUploadFile(context, videoRecord))
                return;
        }

        if (!videoRecord.hasServerId()) {
            // The uploader and the ready request need the server ID, so nothing is sent without
            // it.
            if (!createFileOnServer(context, dbHelper, videoRecord))
                return;
        }

        if (videoRecord.getThumbnailPath() != null) {
            if (!ThumbHelper.uploadThumbnail(context, videoRecord)) {
                Log.e(TAG, "Unable to upload thumbnail file: " + videoRecord.getMediaPath() + " videoId: " + videoRecord.getServerID());
            }
        }

        // Unlike pictures, a failed upload keeps the record not uploaded. It is still saved, so
        // the duration, thumbnail and server ID set above persist.
        if (!uploadFile(context, videoRecord)) {
            Log.e(TAG, "Unable to upload file: " + videoRecord.getMediaPath() + " videoId: " + videoRecord.getServerID());
            dbHelper.updateFile(videoRecord);
        } else {
            videoRecord.setUploaded(true);
            dbHelper.updateFile(videoRecord);
        }
    }

    /**
     * Call API method to create video on server.
     *
     * @param context
     * @param db          - DB helper
     * @param videoRecord information about video
     * @return true - if all actions completes without errors, and false if something needs to do later.
     */
    public static boolean createFileOnServer(Context context, final DatabaseHelper db,
                                              final FileRecord videoRecord) {
        try {
            // create call to API to create video row in DB
            UrlGenerator generator = new UrlGenerator(context, "createVideo", "length", String
                    .valueOf(videoRecord.getLength()));

            Location location = LocationUtil.getInstance().getLocation();
            if (location != null) {
                // check if we have address
                LocationUtil.Address address = LocationUtil.getLocationAddress(location);
                if (address != null) {
                    generator.append("lat", String.valueOf(location.getLatitude()));
                    generator.append("lon", String.valueOf(location.getLongitude()));
                    generator.append("address", address.street);
                    generator.append("city", address.city);
                    generator.append("country", address.country);
                }
            }
            generator.append("orientation", String.valueOf(videoRecord.isLandscape()));
            generator.append("isHD", String.valueOf(videoRecord.isHD()));

            // execute request to API
            JSONObject result = ApiConnect.getInstance().httpGet(context, generator);
            if (result != null) {
                // When the account limit is reached, the record is deleted and false is returned.
                if (Result.isLimitReached(result)) {
                    MyMediaContentList.getInstance().isReachedLimit = true;
                    DataUploaderHelper.showNoSpaceForUserAlert(context);
                    db.deleteFile(videoRecord);
                    return false;
                }
                result = Result.getData(result);
                String videoId = result.getString("videoID");
                // set video ID we received from API
                videoRecord.setServerID(videoId);
                // Stores the ID right away, which requires the record to be in the database
                // already.
                db.updateFile(videoRecord);
            } else {
                // A null response leaves the server ID unset, so nothing is uploaded until a later pass.
                return false;
            }

            // if we do not have coordinates
            if (location == null) {
                // Without a fix, a listener is registered so the location can be attached to this
                // record later.
                LocationUtil.getInstance().startListen(context);
                LocationUtil.getInstance().addListener(new LocationUtil.LocationUtilListener() {
                    @Override
                    public void onLocationUpdate(Location location) {
                        MediaHelper.updateFileLocation(context, videoRecord, location);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Prepare all the necessary instruments and upload file to a server
     *
     * @param context
     * @param videoRecord - object with needed info
     * @return true If everything was good
     */
    private static boolean uploadFile(Context context, FileRecord videoRecord) {
        VideoProfile vp = new VideoProfile(context, false);
        // create uploader
        VideoUploader uploader = new VideoUploader(videoRecord.getServerID(), vp, context, videoRecord.getCameraOrientation(), false);
        // read video file from file system
        VideoReader reader = new VideoReader(videoRecord.getMediaPath(), uploader, null);
        // init video settings
        reader.init(vp);
        // start uploader
        uploader.start(vp, false);
        // upload video to server
        boolean result = reader.startSync(0);
        // if operation complete without errors
        if (result) {
            // stop uploader
            uploader.stop();
            // send one more request for update state of video
            (new VideoIsReadyRequest(context, videoRecord.getServerID()))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return result;
    }

    /**
     * Save video record in background and start upload service
     *
     * @param context
     * @param path            - path to video file
     * @param cp
     * @param fromRearCamera  - true if video is landscape
     * @param cameraOrientation           - rotate video
     */
    public static void createLocal(final Context context, final String path, final CameraProperties cp, final boolean fromRearCamera, final int cameraOrientation) {
        // Runs off the calling thread because reading metadata, writing the thumbnail and the
        // network request can block. The service starts only on success.
        new Thread(new Runnable() {
            public void run() {
                if (createVideo(context, path, cp, fromRearCamera, cameraOrientation)) {
                    context.startService(new Intent(context, MediaUploadService.class));
                }
            }
        }).start();
    }

    public static FileRecord uploadLocal(Context context, String path) {
        FileRecord videoRecord = null;
        try {
            DatabaseHelper db = DatabaseHelper.create(context);

            // 0 or 180 counts as landscape, and 90 or 270 as portrait. An unreadable rotation
            // falls back to 0, so it also counts as landscape.
            int rotate = getVideoRotation(path);
            boolean landscape = (rotate == 0 || rotate == 180);
            // A missing or non-"true" setting gives false.
            boolean isHD = Boolean.valueOf(UserSettings.getInstance().getSetting(context, "preferences_hd_quality"));
            // Size and duration start at 0. setupUploadFile fills them in before upload, because
            // the upload flag is set.
            videoRecord = new FileRecord(path, null, 0, 0, 0, isHD, landscape, rotate);
            videoRecord.setUpload(true);
            videoRecord.setShowUploadNotification(true);

            db.createFile(videoRecord);
            db.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
            videoRecord = null;
        }
        return videoRecord;
    }

    /**
     * Create thumbnail and record for video and create it on server
     *
     * @param context
     * @param path            - path to video file
     * @param cp
     * @param fromRearCamera  - true if video is landscape
     * @param cameraOrientation           - rotate video
     * @return operation status
     */
    private static boolean createVideo(Context context, String path, CameraProperties cp, boolean fromRearCamera, int cameraOrientation) {
        try {
            // get a frame of video and grab duration
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            long duration = getDuration(retriever);
            // duration is in seconds and getFrameAtTime takes microseconds. For example, a
            // 10-second clip asks for the frame at 8,000 µs.
            Bitmap bitmap = retriever.getFrameAtTime(duration * 800);

            String thumbPath;
            // Front-camera clips use the cropped thumbnail with width and height passed swapped.
            // Rear-camera clips use a plain resize.
            if (!fromRearCamera) {
                thumbPath = ThumbHelper.createThumbnailWithCropImage(context, bitmap,
                        cp.getThumbHeight(), cp.getThumbWidth(), path);
            } else {
                thumbPath = ThumbHelper.createThumbnail(context, bitmap, cp.getThumbWidth(), cp.getThumbHeight());
            }

            // create new record in DB
            FileRecord videoRecord = new FileRecord(path, thumbPath, cp.getVideoWidth(context),
                    cp.getVideoHeight(context), duration, cp.isHD(context), fromRearCamera,
                    cameraOrientation);

            if (UserSettings.isLocalMode(context)) {
                videoRecord.setShowUploadNotification(true);
            }

            DatabaseHelper db = DatabaseHelper.create(context);
            // insert record to database
            db.createFile(videoRecord);
            // create video on server, also checks that the user has enough free space
            createFileOnServer(context, db, videoRecord);

            db.onDestroy();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Get video duration in seconds from Metadata of video file
     *
     * @param retriever - metadata
     * @return duration of video in seconds
     */
    private static long getDuration(MediaMetadataRetriever retriever) {
        // get duration
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // parse value and convert to seconds
        return Long.parseLong(time) / 1000;
    }

    /**
     * Half of the configured picture size. For example, 1280x720 gives 640x360. Returns null on
     * any failure.
     */
    public static String createThumbnail(Context context, Bitmap bitmap) {
        String thumbPath = null;
        try {
            int thumbnailHeight = ApplicationSettings.getInstance(context).getPictureHeight() / 2;
            int thumbnailWidth = ApplicationSettings.getInstance(context).getPictureWidth() / 2;
            thumbPath = ThumbHelper.createThumbnail(context, bitmap, thumbnailWidth, thumbnailHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbPath;
    }

    /**
     * Create thumbnail and get duration of video
     *
     * @param context
     * @param videoRecord - information about video
     * @return true if we can continue to work with video
     */
    private static boolean setupUploadFile(Context context, FileRecord videoRecord) {
        try {
            // get a frame of video and grab duration
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoRecord.getMediaPath());

            // getting duration of video
            long duration = getDuration(retriever);
            videoRecord.setDuration(duration);

            // get video frame
            Bitmap bitmap = retriever.getFrameAtTime(duration * 800);
            // Without a frame, the size and thumbnail stay unset but setup still succeeds, and
            // uploadVideo then skips the thumbnail upload.
            if (bitmap != null) {
                videoRecord.setSize(bitmap.getWidth(), bitmap.getHeight());
                String thumbPath = createThumbnail(context, bitmap);
                videoRecord.setThumbPath(thumbPath);
            }
        } catch (Exception e) {
            Log.e(TAG, "unable to get video duration");
            return false;
        }
        return true;
    }

    private static int getVideoRotation(String path) {
        int degrees = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // METADATA_KEY_VIDEO_ROTATION exists from API 17, so older devices always get 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                retriever.setDataSource(path);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // Only the four right-angle values are accepted. A null value throws, is caught,
                // and leaves 0.
                if (rotation.equalsIgnoreCase("0") || rotation.equalsIgnoreCase("90")
                        || rotation.equalsIgnoreCase("180") || rotation.equalsIgnoreCase("270")) {
                    degrees = Integer.parseInt(rotation);
                }
            }
        } catch (Exception e) {
            // rotation unknown, fall back to 0
        }
        return degrees;
    }

}
