package com.pelsavia.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.Const;
import com.pelsavia.database.FileRecord;
import com.pelsavia.utils.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbHelper {

    /**
     * Upload thumbnail file to server
     *
     * @param context
     * @param fileRecord
     * @return true upload was done without errors
     */
    public static boolean uploadThumbnail(Context context, FileRecord fileRecord) {
        // Needs the server ID from createFileOnServer, since it is part of the URL.
        try {

            Log.v("Lion","ThumbHelper called");
            // form url for upload
            String url = Const.Url.getUploadThumbUrl(context) + "?imgid=" + fileRecord.getServerID();
            // upload file
            return ApiConnect.getInstance().upload(fileRecord.getThumbnailPath(), "thumb", url, "image/jpeg", false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Create thumbnail and save it's on disk
     *
     * @param context
     * @param bitmap
     * @return path to thumbnail or null if not created
     */
    public static String createThumbnail(Context context, Bitmap bitmap, int width, int height) throws IOException {
        // Returns null when there is no bitmap, the resize gives none, or the target file cannot
        // be created.
        if (bitmap == null)
            return null;
        // get new path to thumbnail
        String path = MediaHelper.getNewImagePath(context);
        // resize image
        bitmap = BitmapUtil.resizeBitmap(bitmap, width, height, path);
        if (bitmap == null)
            return null;

        // create file on path
        File out = new File(path);
        // if we have created file
        if (out.createNewFile()) {
            // save thumbnail to jpeg file
            FileOutputStream fos = new FileOutputStream(out);
            // Quality is 90, against 100 for the full picture. The resized bitmap is released
            // right after writing.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            bitmap.recycle();
        } else {
            return null;
        }
        // return path to thumbnail
        return path;
    }

    /**
     * Resizes to width x height and drops the bottom sixth. createBitmap throws
     * IllegalArgumentException if the resized bitmap is smaller than that area.
     */
    public static String createThumbnailWithCropImage(Context context, Bitmap bitmap, int width, int height,
                                                      String imagePath) throws IOException {
        if (bitmap == null)
            return null;
        // resize image
        bitmap = BitmapUtil.resizeBitmap(bitmap, width, height, imagePath);
        if (bitmap == null)
            return null;

        // cut off the bottom sixth of the image
        Bitmap cropImage = Bitmap.createBitmap(bitmap, 0, 0, width, height - (height / 6));
        if (cropImage == null)
            return null;

        String path = null;

        int exifOrientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        // On ROTATE_90, the cropped bitmap is turned upright.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            cropImage = doRotate(cropImage);
        }

        // get new path to thumbnail
        path = MediaHelper.getNewImagePath(context);
        // create file on path
        File out = new File(path);
        // if we have created file
        if (out.createNewFile()) {
            // save thumbnail to jpeg file
            FileOutputStream fos = new FileOutputStream(out);
            cropImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            cropImage.recycle();
        } else {
            return null;
        }
        // return path to thumbnail
        return path;
    }

    private static Bitmap doRotate(Bitmap bitmap) {
        // Construct a matrix with the desired rotation
        Matrix matrix = new Matrix();
        matrix.postRotate(90);

        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself, so only a separate source is recycled.
        if (rotatedBitmap != bitmap)
            bitmap.recycle();
        return rotatedBitmap;
    }

}
