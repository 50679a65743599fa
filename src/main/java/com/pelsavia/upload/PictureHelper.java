package com.pelsavia.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.util.Log;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.Const;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.Result;
import com.pelsavia.app.camera.CameraProperties;
import com.pelsavia.app.media.MyMediaContentList;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.FileRecord;
import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.utils.BitmapUtil;
import com.pelsavia.utils.LocationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureHelper {

    private final static String TAG = "PictureHelper";

    /**
     * Upload picture if we need.
     *
     * @param context
     * @param fileRecord information we need
     * @param db
     * @return true if the record was processed and marked as uploaded
     */
    public static boolean uploadPicture(Context context, FileRecord fileRecord, DatabaseHelper db) {
        // A missing source file makes the record useless, so it is dropped from the database and
        // the caller gets false.
        File file = new File(fileRecord.getMediaPath());
        if (!file.exists()) {
            // not necessary to continue - remove fileRecord
            db.deleteFile(fileRecord);
            return false;
        }

        // if file should be uploaded
        if (fileRecord.isUpload()) {
            // Runs first because it replaces the media path with the resized copy and sets the
            // landscape flag and thumbnail path that the steps below send.
            if (!setupUploadFile(context, fileRecord))
                return false;
        }

        if (!fileRecord.hasServerId()) {
            // The thumbnail and picture URLs carry the server ID, so the entry must exist before
            // either upload. On failure, including a reached limit, nothing is uploaded.
            if (!createFileOnServer(context, db, fileRecord, true))
                return false;
        }

        if (fileRecord.getThumbnailPath() != null) {
            // A failed thumbnail upload is only logged and does not stop the picture upload.
            if (!ThumbHelper.uploadThumbnail(context, fileRecord)) {
                Log.e(TAG, "Unable to upload thumbnail file: " + fileRecord.getMediaPath() + " videoId: " + fileRecord.getServerID());
            }
        }

        // A failed upload keeps the record not uploaded, so a later pass retries it. It is still
        // saved, so the copy, thumbnail and server ID set above persist.
        if (!uploadFile(context, fileRecord)) {
            Log.e(TAG, "Unable to upload file: " + fileRecord.getMediaPath() + " videoId: " + fileRecord.getServerID());
            db.updateFile(fileRecord);
            return false;
        }

        fileRecord.setUploaded(true);
        db.updateFile(fileRecord);
        return true;
    }

    /**
     * Runs on its own thread because decoding, writing files and the network request in
     * createFileOnServer must not block the caller. The service starts only when createPicture
     * reports success.
     */
    public static void createLocal(final Context context, CameraProperties cp, String path, Bitmap bm, boolean landscape) {
        new Thread(new Runnable() {
            public void run() {
                if (createPicture(context, cp, path, bm, landscape)) {
                    context.startService(new Intent(context, MediaUploadService.class));
                }
            }
        }).start();
    }

    /**
     * Stores a record with no thumbnail and the upload flag set, so uploadPicture later resizes
     * the file and builds the thumbnail. Returns null if the database insert throws.
     */
    public static FileRecord uploadLocal(Context context, String path) {
        FileRecord fileRecord = null;
        try {
            fileRecord = new FileRecord(path, null, false);
            fileRecord.setUpload(true);
            fileRecord.setShowUploadNotification(true);

            DatabaseHelper db = DatabaseHelper.create(context);
            db.createFile(fileRecord);
            db.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
            fileRecord = null;
        }
        return fileRecord;
    }

    /**
     * Prepare picture for uploading: resize it, save a copy and create thumbnail
     *
     * @param context
     * @param fileRecord - record with basic information
     * @return true if everything was done without error ;)
     */
    private static boolean setupUploadFile(Context context, FileRecord fileRecord) {
        String filePath = null;
        try {
            // get optimal picture size
            int maxWidth = ApplicationSettings.getInstance(context).getPictureWidth();
            int maxHeight = ApplicationSettings.getInstance(context).getPictureHeight();
            // decode bitmap. prevent to load big image to RAM
            Bitmap bm = BitmapUtil.decodeBitmap(fileRecord.getMediaPath(), maxWidth);

            String imgPath = fileRecord.getMediaPath();
            ExifInterface exif = new ExifInterface(imgPath);
            // This is the EXIF orientation code, not degrees. Because ORIENTATION_NORMAL is the
            // default, a missing tag also passes the check below.
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (exifOrientation > 0) {
                bm = rotateBitmap(bm, exifOrientation);
            }

            // A square image counts as portrait and is bounded by maxHeight.
            boolean isLandscape = (bm.getWidth() > bm.getHeight());

            if (isLandscape && bm.getWidth() > maxWidth) {
                // Keeps the aspect ratio with width capped. For example, 4000x3000 with maxWidth
                // 1280 gives 1280x960.
                int scaledHeight = (int) (bm.getHeight() * (maxWidth / ((float) bm.getWidth())));
                bm = BitmapUtil.resizeBitmap(bm, maxWidth, scaledHeight, imgPath);
            } else if (!isLandscape && bm.getHeight() > maxHeight) {
                // Keeps the aspect ratio with height capped. For example, 3000x4000 with maxHeight
                // 720 gives 540x720.
                int scaledWidth = (int) (bm.getWidth() * (maxHeight / ((float) bm.getHeight())));
                bm = BitmapUtil.resizeBitmap(bm, scaledWidth, maxHeight, imgPath);
            }

            filePath = MediaHelper.getNewImagePath(context);
            File out = new File(filePath);
            if (!out.createNewFile()) {
                return false;
            }
            FileOutputStream fos = new FileOutputStream(out);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            // create thumbnail
            int thumbnailHeight = ApplicationSettings.getInstance(context).getPictureHeight() / 3;
            int thumbnailWidth = ApplicationSettings.getInstance(context).getPictureWidth() / 3;
            String thumbPath = null;
            if (isLandscape) {
                thumbPath = ThumbHelper.createThumbnail(context, bm, thumbnailWidth, thumbnailHeight);
            } else {
                thumbPath = ThumbHelper.createThumbnail(context, bm, thumbnailHeight, thumbnailWidth);
            }

            // The check avoids a second recycle if the thumbnail step already released this
            // bitmap.
            if (!bm.isRecycled())
                bm.recycle();

            // From here on the record points at the resized copy, so uploadFile sends the copy and
            // not the original.
            fileRecord.setMediaPath(filePath);
            fileRecord.setLandscape(isLandscape);
            fileRecord.setThumbPath(thumbPath);

            return true;
        } catch (Exception e) {
            Log.e(TAG, "Unable up setup upload file");
            return false;
        }
    }

    /**
     * call API and create file on server. Also set the server ID of the record.
     *
     * @param context
     * @param db              - database helper
     * @param fileRecord      - record with basic information
     * @param updateFileName true to update the record in the database
     * @return true on success
     */
    public static boolean createFileOnServer(final Context context, final DatabaseHelper db,
                                             final FileRecord fileRecord, boolean updateFileName) {
        try {
            // generate create picture request url
            UrlGenerator generator = new UrlGenerator(context, "createVideo", "isPicture", String
                    .valueOf(true));

            // check if gps was detected
            Location location = LocationUtil.getInstance().getLocation();
            // Coordinates and address are sent only when both a location and its address are
            // known.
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

            // execute request and get answer
            JSONObject result = ApiConnect.getInstance().httpGet(context, generator);
            // When the account limit is reached, the record is deleted and false stops the caller
            // from uploading.
            if (result != null && Result.isLimitReached(result)) {
                MyMediaContentList.getInstance().isReachedLimit = true;
                DataUploaderHelper.showNoSpaceForUserAlert(context);
                db.deleteFile(fileRecord);
                return false;
            }
            // A missing data object or videoID ends in a caught exception and a false return.
            result = Result.getData(result);
            String videoId = result.getString("videoID");

            // set video ID we received from API
            fileRecord.setServerID(videoId);

            // createPicture passes false because its record is not inserted yet. It stores the
            // record itself after this call.
            if (updateFileName) {
                db.updateFile(fileRecord);
            }

            // if we do not have coordinates
            if (location == null) {
                // Without a fix, a listener is registered so the location can be attached to this
                // record once one arrives.
                LocationUtil.getInstance().startListen(context);
                LocationUtil.getInstance().addListener(new LocationUtil.LocationUtilListener() {
                    @Override
                    public void onLocationUpdate(Location location) {
                        MediaHelper.updateFileLocation(context, fileRecord, location);
                    }
                });
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Upload picture file to server
     *
     * @param context
     * @param fileRecord
     * @return true upload was done without errors
     */
    private static boolean uploadFile(Context context, FileRecord fileRecord) {
        try {
            // form url for upload picture
            String url = Const.Url.getUploadPictureUrl(context) + "?imgid=" + fileRecord.getServerID() + "&orientation=" + fileRecord.isLandscape();
            // upload picture file
            return ApiConnect.getInstance().upload(fileRecord.getMediaPath(), "picture", url, "image/jpeg", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Save picture on disk and call
     *
     * @param context
     * @param cp
     * @param imagePath        - path to picture on file system
     * @param bitmap           - picture
     * @param isLandscapeImage - true if image rotated on camera
     * @return operation status
     */
    private static boolean createPicture(Context context, CameraProperties cp, String imagePath, Bitmap bitmap, boolean isLandscapeImage) {
        try {
            // file for the image
            File out = new File(imagePath);
            // ratio is height divided by width. For example, a 1080x1920 portrait bitmap with
            // picture height 720 gives 720x1280, and a thumbnail height of 240 gives 240x426.
            int height, width, thumbnailWidth, thumbnailHeight;
            // get ration of picture
            float ratio = ((float) bitmap.getHeight() / bitmap.getWidth());

            // check what are width and height in portrait and landscape orientation
            if (!isLandscapeImage) {
                width = cp.getPictureHeight();
                thumbnailWidth = cp.getThumbHeight();
                // calculate other dimension by ratio
                height = (int) (cp.getPictureHeight() * ratio);
                thumbnailHeight = (int) (cp.getThumbHeight() * ratio);
            } else {
                width = cp.getPictureWidth();
                thumbnailWidth = cp.getThumbWidth();
                // calculate other dimension by ratio
                height = (int) (cp.getPictureWidth() * ratio);
                thumbnailHeight = (int) (cp.getThumbWidth() * ratio);
            }

            // if we have created file
            if (out.createNewFile()) {
                // resize image to max resolution
                bitmap = BitmapUtil.resizeBitmap(bitmap, width, height, imagePath);
                FileOutputStream fos = new FileOutputStream(out);
                // The JPEG is written before the rotation below, so only the thumbnail is made
                // from the rotated bitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // get rotation of image
                int exifOrientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // rotate if it's need
                if (exifOrientation > 0) {
                    bitmap = rotateBitmap(bitmap, exifOrientation);
                }
            }

            String thumbPath = ThumbHelper.createThumbnail(context, bitmap, thumbnailWidth, thumbnailHeight);
            if (!bitmap.isRecycled())
                bitmap.recycle();

            FileRecord fileRecord = new FileRecord(imagePath, thumbPath, isLandscapeImage);
            if (UserSettings.isLocalMode(context)) {
                fileRecord.setShowUploadNotification(true);
            }

            DatabaseHelper db = DatabaseHelper.create(context);
            // create file on server
            PictureHelper.createFileOnServer(context, db, fileRecord, false);

            db.createFile(fileRecord);
            db.onDestroy();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Rotate bitmap
     *
     * @param bmp
     * @param exifOrientation EXIF orientation value
     * @return bitmap rotated
     */
    private static Bitmap rotateBitmap(Bitmap bmp, int exifOrientation) {
        Matrix matrix = new Matrix();
        // The three rotation codes turn the picture upright. Any other code yields an unrotated
        // copy of the same size.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(-90);
                break;
        }
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }
}
