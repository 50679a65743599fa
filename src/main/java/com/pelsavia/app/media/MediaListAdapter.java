/*
 * Feeds a list view whose row 0 is a header with video, picture and storage-usage figures, and
 * whose remaining rows each show one media item from the MyMediaContentList singleton, either as a
 * picture or as an inline VideoLayout player. Every player bound to a row is kept in a map keyed
 * by its media index, so that refresh, scrolling, orientation changes, programmatic playback and
 * full-screen checks can reach it later. The adapter is registered as each player's state
 * listener, and onVideoStateChanged stops the previous video whenever another starts, so at most
 * one video plays at a time. Each row also carries a description panel with send-to, share and,
 * for the user's own media, edit and delete actions.
 */
package com.pelsavia.app.media;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.api.Const;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.requests.ChangeVideoTitleRequest;
import com.pelsavia.app.buy_storage.BuyStorageActivity;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.main.activities.SendToActivity;
import com.pelsavia.app.media.full_screen.PictureFullScreenDialog;
import com.pelsavia.app.ui_framework.OrangeHelper;
import com.pelsavia.app.ui_framework.dialogs.EditTitleDialog;
import com.pelsavia.app.ui_framework.dialogs.EditVideoDialog;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.FileRecord;
import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.utils.Downloaders.FileDownloader;
import com.pelsavia.utils.Helper;
import com.pelsavia.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as list adapter, orientation listener and video state listener at once, so row binding and
 * playback control share the player map and the last-playing player.
 */
@SuppressLint("SimpleDateFormat")
public class MediaListAdapter extends BaseAdapter implements MainActivity.OrientationChangedListener, VideoLayout.VideoStateListener {

    /**
     * Counts and usage passed in by the three-count constructor or refresh; setHeader reads
     * mTotalUsage for the progress bar.
     */
    private int mVideoCount, mPictureCount, mTotalUsage;

    //*****************declare private members********************
    private Context mContext;
    /**
     * Stays null when the two-argument constructor is used; the delete path then falls back to the
     * singleton's list.
     */
    private List<Media> mMediaList;
    private MediaListAdapterListener mListener;
    private DatabaseHelper databaseHelper;
    /**
     * Maps a media index (row position minus one) to the player currently bound to that row;
     * setVideoFragment keeps each index mapped to one player and each player under at most one
     * index.
     */
    private HashMap<Integer, VideoLayout> mVideoPlayerHashMap;
    /**
     * True while a full-screen picture dialog is open; cleared by that dialog's dismiss listener
     * and read by isFullScreen.
     */
    private boolean mPictureFullScreen;

    //********************declare interface********************
    public interface MediaListAdapterListener {

        /**
         * Called before the adapter removes the item from its own list, so the listener still sees
         * the media intact.
         */
        public void onDeleteMedia(Media media);

        /**
         * Called after construction, refresh and deletion whenever the list is empty, so the
         * listener must be non-null.
         */
        public void onEmptyList();

        public void onNonEmptyList();

        public void onShareButtonPressed();

        public void onSendToButtonPressed();

    }

    //*****************public constructor*****************
    public MediaListAdapter(Context context, List<Media> objects, int totalUsage, int videoCount, int pictureCount, MediaListAdapterListener listener) {

        //********************set references*****************
        mContext = context;
        this.mMediaList = objects;
        this.mTotalUsage = totalUsage;
        this.mVideoCount = videoCount;
        this.mPictureCount = pictureCount;
        this.mListener = listener;

        //**************create Image Loader Configuration object**************
        ImageLoaderConfiguration lImageLoaderConfig =
                new ImageLoaderConfiguration.Builder(mContext).build();

        //****************create a new hash map of VideoLayout**********************
        mVideoPlayerHashMap = new HashMap<>();

        //*************initialize Image Loader******************
        ImageLoader.getInstance().init(lImageLoaderConfig);

        // The listener gets the empty or non-empty callback right away, before the adapter is
        // attached to any view.
        if (objects.isEmpty()) {

            mListener.onEmptyList();

        } else {

            mListener.onNonEmptyList();

        }
    }

    /**
     * Takes no list; rows come from the MyMediaContentList singleton, and the count fields stay
     * zero until refresh is called.
     */
    public MediaListAdapter(Context context, MediaListAdapterListener listener) {

        //********************set references*****************
        mContext = context;
        this.mListener = listener;

        //**************create Image Loader Configuration object**************
        ImageLoaderConfiguration lImageLoaderConfig =
                new ImageLoaderConfiguration.Builder(mContext).build();

        //****************create a new hash map of VideoLayout**********************
        mVideoPlayerHashMap = new HashMap<>();

        //*************initialize Image Loader******************
        ImageLoader.getInstance().init(lImageLoaderConfig);

        if (MyMediaContentList.getInstance().mMediaList.isEmpty()) {

            mListener.onEmptyList();

        } else {

            mListener.onNonEmptyList();

        }
    }

    /**
     * Replaces the data and stops every registered player before redrawing, so no video keeps
     * playing in a row that may now show different media; the map entries themselves are kept and
     * get re-keyed as rows rebind.
     */
    public void refresh(List<Media> medias, int totalUsage, int videosCount, int picturesCount) {

        this.mMediaList = medias;
        this.mTotalUsage = totalUsage;
        this.mVideoCount = videosCount;
        this.mPictureCount = picturesCount;

        Iterator<Integer> lIterator = mVideoPlayerHashMap.keySet().iterator();
        while (lIterator.hasNext()) {

            Integer lMediaIndex = lIterator.next();
            VideoLayout lVideoPlayer = mVideoPlayerHashMap.get(lMediaIndex);
            lVideoPlayer.stopVideo();

        }

        // Redraw comes before the empty/non-empty callback, so the listener sees the list already
        // updated.
        notifyDataSetChanged();

        if (medias.isEmpty()) {

            mListener.onEmptyList();

        } else {

            mListener.onNonEmptyList();

        }
    }

    //********************public methods*********************
    public synchronized void onMoreVideoLoaded(List<Media> myMedias) {

        notifyDataSetChanged();

    }

    /**
     * Returns null rather than throwing for an out-of-range index or a null list, since any
     * exception from get is caught.
     */
    public Media getMediaItemAtIndex(int index) {

        Media lVideo = null;
        try {

            lVideo = mMediaList.get(index);

        } catch (Exception lException) {

            lVideo = null;

        }

        return lVideo;
    }

    /**
     * Returns -1 when the media is absent or the adapter list is null; indexOf matches by equals.
     */
    public int getMediaIndex(Media media) {

        int lVideoIndex = -1;
        try {

            lVideoIndex = mMediaList.indexOf(media);

        } catch (Exception lException) {

            lVideoIndex = -1;

        }

        return lVideoIndex;
    }

    /**
     * Matches IDs case-insensitively and returns the first hit, or null when none matches or the
     * list or an ID is null, since any exception ends the search.
     */
    public Media getMediaItemByVideoId(String videoId) {

        Media lVideo = null;
        try {

            for (Media hVideo : mMediaList) {

                if (hVideo.getMediaID().equalsIgnoreCase(videoId)) {

                    lVideo = hVideo;
                    break;
                }
            }
        } catch (Exception e) {

        }

        return lVideo;
    }

    /**
     * Returns the index of the player it started, or -1 if the ID is unknown or no player is
     * registered at that index, for example because the row was never bound or has scrolled out
     * and its player was reassigned.
     */
    public int startPlayingMediaItem(String lVideoId) {

        int lVideoIndex = -1;
        Media lVideo = getMediaItemByVideoId(lVideoId);
        if (lVideo == null) {

            lVideoIndex = -1;

        } else {

            lVideoIndex = getMediaIndex(lVideo);
            if (mVideoPlayerHashMap.containsKey(lVideoIndex) == false) {

                lVideoIndex = -1;

            } else {

                VideoLayout lPlayer = mVideoPlayerHashMap.get(lVideoIndex);
                if (lPlayer == null) {

                    lVideoIndex = -1;

                } else {

                    lPlayer.onPlayClicked();

                }
            }
        }
        return lVideoIndex;
    }

    @Override
    public int getCount() {
        // One extra row for the header at position 0, so content row n shows singleton item n - 1.
        return MyMediaContentList.getInstance().mMediaList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Rows are built from the singleton list directly, so no item object or stable ID is
        // exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        //**********************get reused View for better performance***************
        View view = convertView;
        if (view == null) {

            //************inflate list item***********
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.main_media_list_item, parent, false);

        }
        // Records the most recently bound position in the singleton; with recycling this is just
        // the last requested row, not necessarily the one on screen.
        MyMediaContentList.getInstance().position = position;

        final View headerContainer = view.findViewById(R.id.media_list_header_container);
        final View contentContainer = view.findViewById(R.id.media_list_content_container);

        // Both containers are toggled on every bind because a recycled view may have been a header
        // before and a content row now, or the other way round.
        headerContainer.setVisibility((position == 0) ? View.VISIBLE : View.GONE);
        contentContainer.setVisibility((position == 0) ? View.GONE : View.VISIBLE);

        if (position == 0) {

            //************fill header ***********
            setHeader(view);

        } else {

            //*********get media object, the first row is the header**************
            int lIndex = position - 1;
            final Media lMedia = MyMediaContentList.getInstance().mMediaList.get(lIndex);
            if ((lMedia.isLocal())) {
            }
            if (lMedia.isPicture()) {

                setPictureFragment(lMedia, lIndex, view);

            } else {

                setVideoFragment(lMedia, lIndex, view);

            }
            setDescriptionItem(lMedia, view);
        }
        return view;
    }

    /**
     * Registers this row's player under its media index before initialising it; the ordering of
     * removals below keeps the map consistent when views are recycled.
     */
    private void setVideoFragment(Media media, int position, View convertView){

        //**************get video and picture layout**************
        View video_view = convertView.findViewById(R.id.video_container);
        View picture_view = convertView.findViewById(R.id.picture_container);

        //**************make video and hide picture layout**************
        video_view.setVisibility(View.VISIBLE);
        picture_view.setVisibility(View.GONE);

        //************get video player from view*************
        VideoLayout lPlayer = (VideoLayout) video_view.findViewById(R.id.video_layout);

        //*************replace cached entries***************
        if (lPlayer.getPosition() != -1) {

            if (mVideoPlayerHashMap.containsKey(lPlayer.getPosition()) == true) {

                VideoLayout cachedPlayer = mVideoPlayerHashMap.get(lPlayer.getPosition());
                if (cachedPlayer == lPlayer) {

                    mVideoPlayerHashMap.remove(lPlayer.getPosition());

                }
            }
        }
        // Another player may already hold the target index; it is marked with -1 so a later rebind
        // of that player skips the first check, then evicted. Example: map[7] == Q, so Q gets -1
        // and map[7] becomes P.
        if (mVideoPlayerHashMap.containsKey(position) == true) {

            VideoLayout cachedPlayer = mVideoPlayerHashMap.get(position);
            cachedPlayer.setPosition(-1);
            mVideoPlayerHashMap.remove(position);

        }
        mVideoPlayerHashMap.put(position, lPlayer);

        //***********initialize player************
        lPlayer.onCreate(position, media, this);

        // Ownership is decided by comparing the creator's phone with the stored phoneNumber
        // setting.
        boolean isUserVideo = media.getCreatorPhone().equals(UserSettings.getInstance().getSetting(mContext, "phoneNumber"));

        lPlayer.setmIsMediaOwner(isUserVideo);

        //******************set video thumb********************
        View progressBar = convertView.findViewById(R.id.loading_progress);
        ImageView imageView = (ImageView) video_view.findViewById(R.id.thumbIv);

        setThumb(media, progressBar, imageView);
    }

    /**
     * Shows the picture container and makes the image open a full-screen dialog for this media ID;
     * the flag set on open is cleared on dismiss so isFullScreen reflects it.
     */
    private void setPictureFragment(final Media picture, int position, View convertView){

        //**************get video and picture layout**************
        View video_view = convertView.findViewById(R.id.video_container);
        View picture_view = convertView.findViewById(R.id.picture_container);
        View progressBar = convertView.findViewById(R.id.loading_progress);
        // Hidden here as well as in setThumb, so a recycled row never shows a spinner from a
        // previous video load.
        progressBar.setVisibility(View.INVISIBLE);

        //**************make picture and hide video layout**************
        video_view.setVisibility(View.GONE);
        picture_view.setVisibility(View.VISIBLE);

        //**********************handling full screen picture*******************
        final ImageView pictureView = (ImageView) picture_view.findViewById(R.id.thumbIv);
        pictureView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PictureFullScreenDialog lPictureFullScreenDialog =
                        new PictureFullScreenDialog(mContext, picture.getMediaID(), -1);

                mPictureFullScreen = true;
                lPictureFullScreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                        mPictureFullScreen = false;

                    }
                });
                lPictureFullScreenDialog.show();
            }
        });

        //******************set picture thumb********************
        setThumb(picture, progressBar, pictureView);

    }

    /**
     * Picks a thumbnail source: the local file path when the media has no server ID yet, the local
     * thumbnail URL when the helper's local check returns false, and otherwise an asynchronous
     * download through the shared image loader with a spinner.
     */
    private void setThumb(final Media media, final View progressBar, final ImageView imageView){

        progressBar.setVisibility(View.INVISIBLE);
        // Clears any image left from the recycled row before the new source loads.
        imageView.setImageDrawable(null);
        try {
            if(media.getMediaID() == null){
                imageView.setImageURI(Uri.parse(media.getLocalPath()));
            }else {
                if(!Helper.getInstance().getIfFileRecordLocal(mContext, media)){
                    imageView.setImageURI(Uri.parse(media.getThumbLocalUrl(mContext, media)));
                }else {
                    ImageLoader.getInstance().displayImage(media.getThumbUrl(mContext), imageView,
                            Const.getImageOptions(), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {
                                    // The spinner shows only for remote loads and is hidden again
                                    // on completion or failure; a cancelled load leaves it as it
                                    // is.
                                    progressBar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    try {
                                        // On failure a fixed placeholder image is loaded into the
                                        // same view; any error from that call is swallowed.
                                        ImageLoader.getInstance().displayImage("http://www.video-app.example/style/img/nothumb.jpg", imageView, Const.getImageOptions());
                                    } catch (Exception ignored) {}
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                }
            }
        } catch (SQLException e) {
            // A failing database lookup only logs, so the row keeps the cleared image.
            e.printStackTrace();
        }

    }

    /**
     * Fills the header from the singleton's totals. A usage of -1 hides the progress bar and usage
     * text; any other value is clamped in the singleton to at most 100 and shown.
     */
    private void setHeader(View separatorView) {

        //*************get refreshable header fields reference************
        TextView lVideosTv = (TextView) separatorView.findViewById(R.id.videosTv);
        TextView lPicturesTv = (TextView) separatorView.findViewById(R.id.picturesTv);
        TextView lStorageUsageTv = (TextView) separatorView.findViewById(R.id.percentageText);
        ProgressBar lUsageProgress = (ProgressBar) separatorView.findViewById(R.id.total_usage_progress);

        //**************update values from the media content list******************
        String lVideos =
                mContext.getResources().getString(R.string.my_videos_videos,
                        MyMediaContentList.getInstance().mTotalVideos);
        String lPictures =
                mContext.getResources().getString(R.string.my_videos_pictures,
                        MyMediaContentList.getInstance().mTotalPictures);

        //**************update the text views**************
        lVideosTv.setText(lVideos);
        lPicturesTv.setText(lPictures);

        if (MyMediaContentList.getInstance().mTotalUsage != -1) {
            // Example: a stored usage of 120 becomes 100 in the singleton, so the text never shows
            // more than 100.
            if (MyMediaContentList.getInstance().mTotalUsage > 100) {

                MyMediaContentList.getInstance().mTotalUsage = 100;
            }

            //***************set listener
            separatorView.findViewById(R.id.total_usage_layout).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (ApplicationSettings.getInstance(mContext).getCurrentUser() == null || !ApplicationSettings.getInstance(mContext).getCurrentUser().isOrange()) {

                        mContext.startActivity(new Intent(mContext, BuyStorageActivity.class));

                    }

                }
            });
            // This check and the progress bar use the adapter's own mTotalUsage from the
            // constructor or refresh, not the singleton's clamped value; once set, isReachedLimit
            // is not cleared here.
            if (mTotalUsage > 99) {

                MyMediaContentList.getInstance().isReachedLimit = true;

            }
            lUsageProgress.setProgress(mTotalUsage);
            lStorageUsageTv.setText(mContext.getResources().getString(R.string.my_videos_storage_usage, MyMediaContentList.getInstance().mTotalUsage));
        } else {

            lUsageProgress.setVisibility(View.GONE);
            lStorageUsageTv.setVisibility(View.GONE);

        }
    }

    /**
     * Fills the caption panel (title, location, length, date), applies the theme colours from
     * OrangeHelper, and wires send-to, share and, for the owner, the edit menu. Listeners are set
     * on every bind because the view may be recycled from another item.
     */
    private void setDescriptionItem(final Media media, View convertView) {

        //****************set description fragment********************

        //get components

        //***************get panel refs

        View sharingPanel = convertView.findViewById(R.id.sharingPanel);
        View leftPanel = convertView.findViewById(R.id.left_panel);
        View rightPanel = convertView.findViewById(R.id.right_panel);

        final TextView desc = (TextView) convertView.findViewById(R.id.descriptionTv);
        TextView videoTime = (TextView) convertView.findViewById(R.id.videoTimeTv);
        TextView senderName = (TextView) convertView.findViewById(R.id.video_sender);
        TextView location = (TextView) convertView.findViewById(R.id.locationTv);
        TextView date = (TextView) convertView.findViewById(R.id.dateTv);
        final View editButton = convertView.findViewById(R.id.editImageView);
        // send to and share views
        TextView sendToTV = (TextView) convertView.findViewById(R.id.sendTo);
        TextView shareTV = (TextView) convertView.findViewById(R.id.share);

        //****************set config
        sharingPanel.setBackgroundColor(mContext.getResources().getColor(OrangeHelper.mediaTitleRightColor(mContext)));
        rightPanel.setBackgroundColor(mContext.getResources().getColor(OrangeHelper.mediaTitleRightColor(mContext)));
        leftPanel.setBackgroundColor(mContext.getResources().getColor(OrangeHelper.mediaTitleLeftColor(mContext)));

        sendToTV.setCompoundDrawablesWithIntrinsicBounds(0, OrangeHelper.sendTo(mContext), 0, 0);
        shareTV.setCompoundDrawablesWithIntrinsicBounds(0, OrangeHelper.share(mContext), 0, 0);

        //***********set textviews
        boolean isUserVideo = media.getCreatorPhone().equals(UserSettings.getInstance().getSetting(mContext, "phoneNumber"));

        // toggle edit option
        sendToTV.setVisibility(View.VISIBLE);
        shareTV.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        sharingPanel.setVisibility(View.VISIBLE);
        senderName.setVisibility(View.GONE);
        //******set video sender
        senderName.setText(media.getCreatorName());

        desc.setText(getDesc(media.getTitle()));

        String lLocation = getAddress(media.getCountry(), media.getCity());
        location.setText(lLocation);
        // getAddress yields a single space when both parts are empty, so the text is trimmed
        // before deciding to hide the location view.
        if (lLocation == null || lLocation.trim().equals("")) {
            location.setVisibility(View.INVISIBLE);
        } else {
            location.setVisibility(View.VISIBLE);
        }

        if (media.isPicture()) {
            videoTime.setText("");
        } else {
            videoTime.setText(getVideoTime(media.getLength()));
        }
        date.setText(Util.getDateString(media.getDateCreated(), mContext));

        // The listener callback fires before the send-to screen opens; the media goes along as a
        // one-element array extra.
        sendToTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mListener.onSendToButtonPressed();

                Intent intent = new Intent(mContext, SendToActivity.class);
                intent.putExtra("extra_media", new Media[]{media});
                intent.putExtra("insert_page", true);
                mContext.startActivity(intent);

            }
        });
        // Pictures are shared as an image file through a chooser once downloaded; videos are
        // shared straight away as a text message holding a link built from the post URL and the
        // media ID.
        shareTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                mListener.onShareButtonPressed();

                //**************create share intent******************
                final Intent lIntent = new Intent();
                lIntent.setAction(Intent.ACTION_SEND);

                //**************create sharing objects*****************
                if (media.isPicture()) {

                    //*************get picture file*************
                    String mediaUrl = getMediaUrl(media);
                    // The picture downloads off the main thread, and the intent is built when it has
                    // finished. If the download fails, lFile is null and nothing is shared.
                    new FileDownloader() {
                        @Override
                        protected void onPostExecute(File lFile) {
                            if (lFile != null) {

                                Uri lShareUri = Uri.fromFile(lFile);
                                lIntent.setType("image/jpeg");
                                lIntent.putExtra(Intent.EXTRA_STREAM, lShareUri);
                                lIntent.putExtra(Intent.EXTRA_TEXT, "http://share-site.example");
                                mContext.startActivity(Intent.createChooser(lIntent, "Share"));

                            }
                        }
                    }.execute(mediaUrl);

                } else {

                    //**************create sharing strings***************
                    lIntent.setType("text/plain");
                    String videoLink = Const.Url.getFacebookPostUrl(mContext) + "?vid=" + media.getMediaID();
                    String lShareString = mContext.getString(R.string.share_message_video, videoLink);

                    //******************put extra data to shared intent*********************
                    lIntent.putExtra(Intent.EXTRA_TEXT, lShareString);
                    lIntent.putExtra(Intent.EXTRA_SUBJECT, "");

                    mContext.startActivity(lIntent);
                }
            }
        });

        // Only the creator can open the edit menu; for others the listener is cleared so a
        // recycled row does not keep a previous owner's edit action.
        if(isUserVideo){
            leftPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String userPhone = UserSettings.getInstance().getSetting(mContext, "phoneNumber");

                    EditVideoDialog editVideoDialog = new EditVideoDialog(mContext, media.getCreatorPhone().equals(userPhone), new EditVideoDialog.EditVideoListener() {
                        @Override
                        public void editTitle() {
                            EditTitleDialog editTitleDialog = new EditTitleDialog(mContext, new EditTitleDialog.EditTitleListener() {
                                @Override
                                public void Save(String string) {
                                    // The server update runs on the thread pool while the local
                                    // database record, the media object and the visible text are
                                    // updated immediately, without waiting for the request result.
                                    ChangeVideoTitleRequest editVideo = new ChangeVideoTitleRequest(media, string, mContext);
                                    editVideo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    DatabaseHelper db = DatabaseHelper.create(mContext);
                                    media.setTitle(string);
                                    db.createMedia(Helper.getInstance().convertMediaToMediaDB(media, media.isLocal()));
                                    // The helper made just for this save is closed straight after
                                    // the write.
                                    db.onDestroy();
                                    desc.setText(string);
                                }

                                @Override
                                public void Cancel() {

                                }
                            });
                            editTitleDialog.show();
                        }

                        @Override
                        public void delete() {
                            showDeleteVideoAlertBox(media);
                        }
                    });
                    editVideoDialog.show();
                }
            });



        }else {
            leftPanel.setOnClickListener(null);
        }

    }

    /**
     * Asks for confirmation with a picture- or video-specific message; on OK the listener is told
     * first, then the item is removed locally and the list redrawn.
     */
    private void showDeleteVideoAlertBox(final Media media){

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(media.isPicture() ? R.string.remove_photo_alert_text : R.string.remove_video_alert_text));
        builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(mListener != null){
                    mListener.onDeleteMedia(media);
                }

                if(mMediaList == null){

                    // With the two-argument constructor the adapter has no list of its own, so
                    // removal goes to the singleton's list, which getCount and getView read.
                    mMediaList = MyMediaContentList.getInstance().mMediaList;
                }
                mMediaList.remove(media);

                notifyDataSetChanged();

                if (mMediaList.isEmpty()) {

                    // Same empty/non-empty signalling as construction and refresh, so the caller
                    // can switch to an empty-state view after the last deletion.
                    mListener.onEmptyList();

                } else {

                    mListener.onNonEmptyList();

                }
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        builder.show();

    }

    /**
     * Treats both null and the literal text "null" as no title, returning an empty string.
     */
    private String getDesc(String description) {

        String value = description;
        if (value == null) {

            value = "";

        }

        if (value.equals("null")) {

            value = "";
        }
        return value;
    }

    /**
     * Treats the literal text "null" as an empty part and joins city and country with a space.
     * Example: city "null" and country "France" give " France"; both "null" give " ".
     */
    private String getAddress(String country, String city) {

        if (city.equals("null")) {

            city = "";
        }
        if (country.equals("null")) {

            country = "";
        }
        String address = city + " " + country;
        return address;
    }

    private String getVideoTime(Object duration) {

        return Util.getVideoTime(duration);

    }

    /**
     * Stops every registered player whose row lies outside the visible range. Index i is treated
     * as list position i + 2. Example: firstVisibleItem 3 and visibleItemCount 4 give positions 3
     * to 6, so indices 1 to 4 keep playing and all others are stopped.
     */
    public void stopNonVisibleVideos(int firstVisibleItem, int visibleItemCount) {

        Iterator<Integer> videoIterator = mVideoPlayerHashMap.keySet().iterator();
        while (videoIterator.hasNext()) {

            Integer videoPosition = videoIterator.next();
            if (videoPosition + 2 < firstVisibleItem || videoPosition + 2 > firstVisibleItem + visibleItemCount - 1) {

                VideoLayout lNonvisibleVideoPlayer = mVideoPlayerHashMap.get(videoPosition);
                lNonvisibleVideoPlayer.stopVideo();

            }
        }
    }

    //*******************handling onOrientationChanged***************
    private VideoLayout lastPlayingVideoLayout;

    /**
     * Every player except the last-playing one is stopped, and every player gets the new
     * orientation. When returning to portrait, the last-playing video is stopped too, unless it
     * reports full screen in landscape.
     */
    @Override
    public synchronized void onOrientationChanged(int orientation) {

        Iterator<VideoLayout> videoIterator = mVideoPlayerHashMap.values().iterator();
        while (videoIterator.hasNext()) {

            VideoLayout lPlayer = videoIterator.next();
            if (lPlayer != lastPlayingVideoLayout) {

                lPlayer.stopVideo();

            }
            lPlayer.onOrientationChanged(orientation);
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (lastPlayingVideoLayout != null) {

                if (lastPlayingVideoLayout.isFullScreenInLandscape() == false) {

                    lastPlayingVideoLayout.stopVideo();
                }
            }
        }
    }

    /**
     * Tracks the one playing video. When a different player starts, the previous one is stopped
     * and replaced. When the tracked player stops, tracking is cleared. A stop reported by any
     * other player is ignored.
     */
    @Override
    public synchronized void onVideoStateChanged(VideoLayout videoPlayer, boolean isPlaying) {

        if (lastPlayingVideoLayout == videoPlayer && isPlaying == false) {

            lastPlayingVideoLayout = null;

        } else if (isPlaying) {

            if (lastPlayingVideoLayout != null)
                if (lastPlayingVideoLayout != videoPlayer) {

                    lastPlayingVideoLayout.stopVideo();

                }

            lastPlayingVideoLayout = videoPlayer;

        }
    }

    /**
     * Full screen means either the picture dialog is open or any registered player reports full
     * screen; the loop stops at the first full-screen player.
     */
    public boolean isFullScreen() {

        boolean fullScreen = false;

        if (mPictureFullScreen) {

            fullScreen = true;

        } else {

            Iterator<VideoLayout> playerIterator = mVideoPlayerHashMap.values().iterator();
            while (playerIterator.hasNext()) {

                VideoLayout videoPlayer = playerIterator.next();
                if (videoPlayer.isFullScreen()) {

                    fullScreen = true;
                    break;

                }
            }
        }
        return fullScreen;
    }

    /**
     * Builds the low-resolution picture address used for sharing: base domain, then "pictures/",
     * the media ID and "-low.jpg". Example: ID "42" gives base + "pictures/42-low.jpg".
     */
    private String getMediaUrl(Media media) {
        StringBuilder path = new StringBuilder();
        path.append(media.getBaseDomain());
        path.append("pictures/");
        path.append(media.getMediaID());
        path.append("-low.jpg");

        return path.toString();
    }

    private void checkIfMediaStillLocal(Media media, DatabaseHelper db){
        DatabaseHelper helper = DatabaseHelper.create(mContext);
        try {
            FileRecord fileRecord = helper.getFileByServerID(media.getMediaID());
            if(fileRecord != null){
                if(fileRecord.isUploaded()){
                    media.setIsLocal(false);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        helper.onDestroy();
    }
}
