/*
 * Reconciles the media database, the app's files on external storage and the shared
 * LocalMediaContentsList map with the server's media list, and merges local entries into that list
 * by creation date. syncLocalMedia walks the database records and matches each one to a server
 * entry by server ID. Uploaded records the server already holds lose their files, map entry and
 * record; the rest become Media through toMedia and are placed into the server list through
 * addMedia. Other helpers build storage paths and folders, push a record's location to the server,
 * delete one record, and import picked files on a worker thread.
 */
package com.pelsavia.upload;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.pelsavia.R;
import com.pelsavia.api.ApiConnect;
import com.pelsavia.api.UrlGenerator;
import com.pelsavia.api.models.Media;
import com.pelsavia.app.camera.CameraProperties;
import com.pelsavia.app.media.LocalMediaContentsList;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.FileRecord;
import com.pelsavia.utils.LocationUtil;
import com.pelsavia.utils.Util;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class MediaHelper {
    private static final String TAG = "MediaHelper";


    /**
     * onlineFiles is changed in place and becomes the merged list: local entries are inserted into
     * it, and server entries shadowed by a not-yet-uploaded local record are removed. Records
     * whose isUpload() is true are skipped entirely. Only SQLException is caught; other exceptions
     * reach the caller.
     */
    public static void syncLocalMedia(Context context, ArrayList<Media> onlineFiles) {
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.create(context);

            Iterator<FileRecord> files = databaseHelper.getFiles(false);
            ArrayList<Media> localFiles = new ArrayList<>();

            while (files.hasNext()) {
                FileRecord file = files.next();
                if (!file.isUpload()) {
                    {
                        Media onlineFile = null;
                        // With a non-empty server list the record is merged below. With a null or
                        // empty one, only the else branch further down runs, which purges uploaded
                        // records and leaves the others out of the list.
                        if (onlineFiles != null && onlineFiles.size() > 0) {
                            Iterator<Media> onlineFilesIterator = onlineFiles.iterator();
                            while (onlineFilesIterator.hasNext()) {
                                Media online = onlineFilesIterator.next();

                                // Linear search: the first server entry whose media ID equals the
                                // record's server ID wins.
                                if (online.getMediaID().equals(file.getServerID())) {
                                    onlineFile = online;
                                    break;
                                }
                            }
                            
                            // For records that have a server ID, the shared map entry is replaced
                            // with a Media built from the record's local paths.
                            if(file.getServerID()!=null){
                                Media localMedia=toMedia(context, file, onlineFile);
                                if(LocalMediaContentsList.getInstance().mediaList.get(localMedia.getMediaID())!=null){
                                    LocalMediaContentsList.getInstance().mediaList.remove(localMedia.getMediaID());
                                }
                                LocalMediaContentsList.getInstance().mediaList.put(file.getServerID(), localMedia);
                            }

                            // The server holds this uploaded record, so the local copy goes: map
                            // entry, media file, thumbnail and database record. Failed file
                            // deletions are only logged, and the record is deleted anyway.
                            if (onlineFile != null && file.isUploaded()) {
                                if (!file.isUpload()) {
                                    if(file.getServerID()!=null){
                                        LocalMediaContentsList.getInstance().mediaList.remove(file.getServerID());
                                    }
                                    if(file.getMediaPath()!=null) {
                                        if (!new File(file.getMediaPath()).delete()) {
                                            Log.w(TAG, "unable to delete file: " + file.getMediaPath());
                                        }
                                    }
                                }
                                if(file.getThumbnailPath()!=null) {
                                    if (!new File(file.getThumbnailPath()).delete())
                                        Log.w(TAG, "unable to delete file: " + file.getThumbnailPath());
                                }
                                    databaseHelper.deleteFile(file);
                            } else {
                                    Media media = toMedia(context, file, onlineFile);
                                    localFiles.add(media);
                                if (!file.isUploaded()) {
                                    onlineFiles.remove(onlineFile);
                                }
                            }

                            // Merges this record's single entry at once and clears the scratch
                            // list, so each record is inserted against the list as the previous
                            // records left it.
                            addMedia(onlineFiles, localFiles);
                            localFiles.clear();
                    } else {
                        // Without a server list, only uploaded records are handled: their media
                        // file, map entry and record are removed, while the thumbnail is left on
                        // disk here.
                        if(file.isUploaded()) {
                            if (file.getMediaPath() != null) {
                                if(!file.isUpload()) {
                                    if (!new File(file.getMediaPath()).delete())
                                        Log.w(TAG, "unable to delete file: " + file.getMediaPath());
                                    }
                            }
                            LocalMediaContentsList.getInstance().mediaList.remove(file.getServerID());
                            databaseHelper.deleteFile(file);
                        }
                        }
                    }
                }
            }
            databaseHelper.onDestroy();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a display Media from a database record, taking the creation date from the server
     * entry when one is given.
     */
    private static Media toMedia(Context context, FileRecord file, Media online) {
        String sDate;

        // With no online counterpart, the creation time is formatted in UTC, like the server's
        // dates. Example: 12:00 local in a zone two hours ahead of UTC gives "…T10:00:00".
        if (online == null) {
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            sDate = simpleDate.format(file.getCreationTime());
        } else {
            sDate = online.getDateCreated();
        }

        Media media;
        // Videos use the constructor that also takes the record's length, and pictures use the
        // shorter one. Both receive the server ID and the local media and thumbnail paths.
        if (file.isVideo()) {
            media = new Media(context, sDate, file.getServerID(), file.getMediaPath(), file.getThumbnailPath(), file.getLength(), 0, 0, null, null, null);
        } else {
            media = new Media(context, sDate, file.getServerID(), file.getMediaPath(), file.getThumbnailPath(), 0, null, null, null);
        }
        return media;
    }

    /**
     * Sends an updateVideo request for the record's server ID, and does nothing for a null
     * location. When the address lookup returns null, the request still goes out but carries only
     * the ID, without coordinates or address.
     */
    public static void updateFileLocation(Context context, FileRecord file, Location location) {
        if (location != null) {
            try {
                UrlGenerator urlGenerator = new UrlGenerator(context, "updateVideo", "videoID", file.getServerID());
                LocationUtil.Address address = LocationUtil.getLocationAddress(location);

                if (address != null) {
                    urlGenerator.append("lat", String.valueOf(location.getLatitude()));
                    urlGenerator.append("lon", String.valueOf(location.getLongitude()));
                    urlGenerator.append("address", address.street);
                    urlGenerator.append("city", address.city);
                    urlGenerator.append("country", address.country);
                }

                ApiConnect.getInstance().httpGet(context, urlGenerator);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes one record, found by server ID, from the map and the database. Its media and
     * thumbnail files are deleted only when isUpload() is false; otherwise they stay on disk while
     * the record is still deleted.
     */
    public static void deleteLocal(Context context, String vidId){
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.create(context);
            FileRecord fileRecord = databaseHelper.getFileByServerID(vidId);
            if(fileRecord!=null) {
                LocalMediaContentsList.getInstance().mediaList.remove(fileRecord.getServerID());
            }
            if( fileRecord!=null && !fileRecord.isUpload()) {
                if (fileRecord.getMediaPath() != null) {
                    if (!new File(fileRecord.getMediaPath()).delete()) {
                        Log.w(TAG, "unable to delete file: " + fileRecord.getMediaPath());
                    }
                }
                if (fileRecord.getThumbnailPath() != null) {
                    if (!new File(fileRecord.getThumbnailPath()).delete())
                        Log.w(TAG, "unable to delete file: " + fileRecord.getThumbnailPath());
                }
            }
            databaseHelper.deleteFile(fileRecord);
            databaseHelper.onDestroy();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fresh path of the form <Movies>/<app name>/<random UUID>, with no extension. The
     * folder is not created here; validateFilesystem does that.
     */
    public static String getNewVideoPath(Context context) {
        File moviesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File camraDirectory = new File(moviesDirectory + "/" + context.getResources().getString(R.string.app_name));
        return new File(camraDirectory, UUID.randomUUID().toString()).getPath();
    }

    /**
     * Same layout under Pictures with a .jpg suffix, giving <Pictures>/<app name>/<uuid>.jpg.
     */
    public static String getNewImagePath(Context context) {
        File picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File camraDirectory = new File(picturesDirectory + "/" + context.getResources().getString(R.string.app_name));
        return new File(camraDirectory, UUID.randomUUID() + ".jpg").getPath();
    }

    /**
     * Returns false if any folder that had to be created could not be; folders that already exist
     * count as success. Each public folder is made before its app subfolder because mkdir creates
     * only the last path element.
     */
    public static boolean validateFilesystem(Context context) {
        boolean result = true;
        File moviesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if (!moviesDirectory.exists()) {
            // &= does not short-circuit, so the later folders are still attempted after one fails.
            result &= moviesDirectory.mkdir();
        }

        if (!picturesDirectory.exists()) {
            result &= picturesDirectory.mkdir();
        }

        File videosCamraDirectory = new File(moviesDirectory + "/" + context.getResources().getString(R.string.app_name));
        if (!videosCamraDirectory.exists()) {
            result &= videosCamraDirectory.mkdir();
        }

        File picturesCamraDirectory = new File(picturesDirectory + "/" + context.getResources().getString(R.string.app_name));
        if (!picturesCamraDirectory.exists()) {
            result &= picturesCamraDirectory.mkdir();
        }

        return result;
    }

        /**
         * For every record not yet uploaded, attaches its local media and thumbnail paths to the
         * list entry with the same ID, stopping at the first match. The list must be non-null, and
         * only SQLException is caught.
         */
        public static void syncGroupMedia(Context context, List<Media> medialist) {
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.create(context);

            Iterator<FileRecord> files = databaseHelper.getFiles(false);

            while (files.hasNext()) {
                FileRecord file = files.next();
                if (!file.isUploaded()) {
                {
                    for (Media media : medialist) {
                        if(media.getMediaID().equals(file.getServerID())){
                            media.setLocal(file.getMediaPath(), file.getThumbnailPath());
                            break;
                        }
                    }
                }
            }
            }

            databaseHelper.onDestroy();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts each local entry before the first online entry whose creation date is the same or
     * earlier, or appends it when there is none, which keeps a newest-first list in order.
     * Example: online 10:00 and 08:00 with local 09:00 fails at index 0 and succeeds at index 1,
     * giving 10:00, 09:00, 08:00. A local 07:00 reaches the last index and is appended.
     */
    private static void addMedia(ArrayList<Media> onlineFiles, ArrayList<Media> localFiles) {

        // An empty list has nothing to compare against and the loop below would never run, so the
        // entries are added in the order given.
        if (onlineFiles.size() == 0) {
            onlineFiles.addAll(localFiles);
        } else {

            for (Media local : localFiles) {
                for (int i = 0; i < onlineFiles.size(); i++) {
                    Media online = onlineFiles.get(i);
                    if (Util.getDateUTC(online.getDateCreated()).compareTo(Util.getDateUTC(local.getDateCreated())) <= 0) {
                        onlineFiles.add(i, local);
                        break;

                    } else if (i == onlineFiles.size() - 1) {
                        onlineFiles.add(onlineFiles.size(), local);
                        break;
                    }
                }
            }
        }
    }

    /**
     * mediaFiles has one slot per picked file, and the slots after the last successful record stay
     * null.
     */
    public interface UploadCompleteListener {
        public void onComplete(Media[] mediaFiles);
    }

    /**
     * Must be called on a thread with a Looper, because the Handler is created here and the
     * listener runs on it. A worker thread turns each picked file into a record through
     * VideoHelper or PictureHelper. It keeps a Media for each record that got a server ID, then
     * starts the upload service with UPLOAD_LOCAL set.
     */
    public static void uploadLocals(final Context context, final ArrayList<com.forgottensystems.multiimagechooserV2.File> files , final UploadCompleteListener uploadCompleteListener) {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Media[] mediaFiles = new Media[files.size()];
                int index = 0;

                for (com.forgottensystems.multiimagechooserV2.File file : files) {
                    FileRecord fileRecord;
                    if(file.isVideo) {
                        fileRecord = VideoHelper.uploadLocal(context, file.path);
                    } else {
                        fileRecord = PictureHelper.uploadLocal(context, file.path);
                    }
                    if (fileRecord != null && fileRecord.hasServerId()) {
                        // index advances only on success, so the results are packed at the start
                        // of the array.
                        mediaFiles[index++] = MediaHelper.toMedia(context, fileRecord, null);
                    }
                }

                Intent uploadService = new Intent(context,MediaUploadService.class);
                uploadService.putExtra(MediaUploadService.UPLOAD_LOCAL,true);
                context.startService(uploadService);


                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadCompleteListener.onComplete(mediaFiles);
                        }
                    });
            }
        }).start();

    }

    /**
     * Like uploadLocals, but each record is also created on the server at once, through one shared
     * DatabaseHelper, before its server ID is checked. The service is then started without
     * UPLOAD_LOCAL.
     */
    public static void uploadLocalsForShare(final Context context, final ArrayList<com.forgottensystems.multiimagechooserV2.File> files , final UploadCompleteListener uploadCompleteListener) {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                new CameraProperties(context);

                Media[] mediaFiles = new Media[files.size()];
                int index = 0;
                FileRecord fileRecord;
                DatabaseHelper databaseHelper = DatabaseHelper.create(context);
                for (com.forgottensystems.multiimagechooserV2.File file : files) {
                    if (file.isVideo) {
                        fileRecord = VideoHelper.uploadLocal(context, file.path);
                        VideoHelper.createFileOnServer(context, databaseHelper, fileRecord);
                    } else {
                        fileRecord = PictureHelper.uploadLocal(context, file.path);
                        PictureHelper.createFileOnServer(context, databaseHelper, fileRecord, true);
                    }
                    if (fileRecord != null && fileRecord.hasServerId()) {
                        mediaFiles[index++] = MediaHelper.toMedia(context, fileRecord, null);
                    }
                }

                Intent uploadService = new Intent(context,MediaUploadService.class);
                context.startService(uploadService);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadCompleteListener.onComplete(mediaFiles);
                    }
                });

            }
        }).start();

    }


}
