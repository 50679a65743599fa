/*
 * Drives a grid of group media rows, each showing either a video player or a picture thumbnail
 * above a description panel with send-to, share and, for the owner, edit and delete actions. Rows
 * are read from the GroupMediaContentList singleton, whose list the constructor and refresh point
 * at the same object as mMediaList. getView binds each row, and video rows register their
 * VideoLayout in mVideoPlayerHashMap under the row position. refresh, stopNonVisibleVideos,
 * orientation changes, startPlayingMediaItem and isFullScreen all act on that map, while
 * onVideoStateChanged tracks the single playing layout. The listener hears whether the list is
 * empty after construction, refresh and delete, and is told of share, send-to and delete actions.
 */
package com.pelsavia.app.groups.adapters;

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
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.api.Const;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.requests.ChangeVideoTitleRequest;
import com.pelsavia.app.groups.Helpers.GroupMediaContentList;
import com.pelsavia.app.groups.Helpers.MyGroupsContentList;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.main.activities.SendToActivity;
import com.pelsavia.app.media.VideoLayout;
import com.pelsavia.app.media.full_screen.PictureFullScreenDialog;
import com.pelsavia.app.ui_framework.OrangeHelper;
import com.pelsavia.app.ui_framework.dialogs.EditTitleDialog;
import com.pelsavia.app.ui_framework.dialogs.EditVideoDialog;
import com.pelsavia.database.DatabaseHelper;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class GroupMediaGridListAdapter extends BaseAdapter
        implements MainActivity.OrientationChangedListener, VideoLayout.VideoStateListener {

    /**
     * Maps an adapter position to the VideoLayout bound to that row. setVideoFragment drops a
     * layout's old key and any other layout's claim on the new position before adding it, so each
     * position maps to one layout and a reused layout sits under only its latest position.
     */
    private HashMap<Integer, VideoLayout> mVideoPlayerHashMap;
    /**
     * After the constructor or refresh, this is the same list object as GroupMediaContentList's
     * mMediaList, so changes through either reach both.
     */
    private List<Media> mMediaList;
    private Context mContext;
    /**
     * The constructor copies these totals into the singleton; refresh updates only these fields
     * and leaves the singleton's totals unchanged.
     */
    private int mTotalUsage;
    private int mVideoCount;
    private int mPictureCount;
    private MediaListAdapterListener mListener;
    /**
     * True while a full-screen picture dialog opened from a row is showing; the dialog's dismiss
     * listener clears it, and isFullScreen reads it.
     */
    private boolean mPictureFullScreen;
    /**
     * Passed to the full-screen picture dialog and used to scope the local database delete to this
     * group.
     */
    private int groupID;
    /**
     * The layout that last reported it started playing, or null once it reports stopping; only
     * onVideoStateChanged sets or clears it.
     */
    private VideoLayout lastPlayingVideoLayout;

    /**
     * The given list must be an ArrayList because it is cast when stored in the shared singleton,
     * and the listener must not be null because it is called before the constructor returns.
     */
    public GroupMediaGridListAdapter(Context context, int groupid, List<Media> objects,
                                      int totalUsage, int videosCount, int picturesCount,
                                      MediaListAdapterListener listener) {
        mContext = context;
        mMediaList = objects;
        mTotalUsage = totalUsage;
        mVideoCount = videosCount;
        mPictureCount = picturesCount;
        groupID = groupid;
        GroupMediaContentList.getInstance().mMediaList = (ArrayList<Media>) mMediaList;
        GroupMediaContentList.getInstance().mTotalUsage = mTotalUsage;
        GroupMediaContentList.getInstance().mTotalPictures = mPictureCount;
        GroupMediaContentList.getInstance().mTotalVideos = mVideoCount;
        mListener = listener;
        // ImageLoader must be initialised before setThumb calls displayImage, so this happens
        // here, before any row can be bound.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                mContext).build();
        mVideoPlayerHashMap = new HashMap<>();
        // Initialize ImageLoader with created configuration.
        ImageLoader.getInstance().init(config);
        // The listener learns at once whether the grid starts empty, so the caller can show an
        // empty state without waiting for a bind.
        if (mMediaList.isEmpty()) {
            mListener.onEmptyList();
        } else {
            mListener.onNonEmptyList();
        }
    }


    /**
     * Swaps in a new list and new totals, stops the players, redraws the grid and then reports
     * whether the new list is empty; like the constructor, it requires an ArrayList.
     */
    public void refresh(List<Media> mediaList, int totalUsage, int videosCount, int picturesCount) {

        mMediaList = mediaList;
        // getCount and getView read the shared list, so it takes the new list too.
        GroupMediaContentList.getInstance().mMediaList = (ArrayList<Media>) mediaList;
        mTotalUsage = totalUsage;
        mVideoCount = videosCount;
        mPictureCount = picturesCount;

        // Mapped positions still refer to the old list, so every player is stopped before the
        // redraw. The map entries stay, and getView moves or replaces them as rows are bound
        // again.
        for (Integer position : mVideoPlayerHashMap.keySet()) {
            VideoLayout videoLayout = mVideoPlayerHashMap.get(position);
            videoLayout.stopVideo();
        }

        // An exception from notifyDataSetChanged is caught and dropped, so the empty or non-empty
        // callback below still runs.
        try {
            notifyDataSetChanged();
        } catch (Exception e) {

        }

        if (mediaList.isEmpty()) {
            mListener.onEmptyList();
        } else {
            mListener.onNonEmptyList();
        }
    }

    /**
     * Appends a further page of media and redraws. Unlike refresh, it neither stops players nor
     * calls the empty or non-empty callbacks. It shares the adapter's lock with the orientation
     * and video-state handlers.
     */
    public synchronized void onMoreVideoLoaded(List<Media> myMedias) {
        // The constructor and refresh give the shared list this same list object, so the appended
        // items reach getCount through it.
        mMediaList.addAll(myMedias);
        notifyDataSetChanged();
    }

    //Get media item at a given index
    public Media getMediaItemAtIndex(int mediaIndex) {

        // Any exception from the lookup, such as index 10 in a ten-item list, is caught, and null
        // is returned instead.
        Media media = null;

        try {
            media = mMediaList.get(mediaIndex);
        } catch (Exception e) {

        }

        return media;
    }

    //Get position of a media item
    public int getMediaIndex(Media media) {

        // Uses the shared list's indexOf, which compares with equals, so the result is -1 when the
        // media is not found or the lookup throws.
        int loc = -1;

        try {
            loc = GroupMediaContentList.getInstance().mMediaList.indexOf(media);
        } catch (Exception e) {

        }

        return loc;
    }

    //Get Media by Media ID
    public Media getMediaItemByVideoId(String videoid) {

        // Compares IDs ignoring case and returns the first match, or null if nothing matches.
        // Media without an ID are passed over.
        try {
            for (Media media : GroupMediaContentList.getInstance().mMediaList) {

                // If videoid is null this call throws inside the try, and the method returns null.
                if (videoid.equalsIgnoreCase(media.getMediaID())) {

                    return media;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    //Start playing media item
    public int startPlayingMediaItem(String videoId) {

        // Returns the position of the video it started, or -1 when no media has that ID or no
        // player is mapped at its position. For example, media at index 4 whose row has never been
        // bound has no mapped player, so the result is -1.
        Media video = getMediaItemByVideoId(videoId);

        if (video == null) {

            return -1;
        }

        int position = getMediaIndex(video);

        if (!mVideoPlayerHashMap.containsKey(position)) {

            return -1;
        }

        VideoLayout videoLayout = mVideoPlayerHashMap.get(position);

        if (videoLayout == null) {

            return -1;
        }
        videoLayout.onPlayClicked();
        return position;
    }


    @Override
    public int getCount() {
        // The count comes from the shared singleton's list, which is the list getView reads rows
        // from.
        return GroupMediaContentList.getInstance().mMediaList.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are looked up by position in the shared list, so this returns null and getItemId
        // returns 0 for every position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row holds both the video and picture containers, so each bind below sets the
        // visibility of both.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.main_media_grid_item_list, parent, false);
        }

        // Records the most recently bound position in the shared singleton.
        GroupMediaContentList.getInstance().position = position;
        final Media media = GroupMediaContentList.getInstance().mMediaList.get(position);

        // Picture media gets the picture container, and anything else is treated as a video.
        if (media.isPicture()) {

            setPictureFragment(media, position, convertView);
        } else {

            setVideoFragment(media, position, convertView);
        }
        setDescriptionItem(media, convertView);

        return convertView;

    }

    private void setVideoFragment(Media media, int position, View convertView) {


        final View video_view = convertView.findViewById(R.id.video_container);
        View picture_view = convertView.findViewById(R.id.picture_container);
        video_view.setVisibility(View.VISIBLE);
        picture_view.setVisibility(View.GONE);
        VideoLayout videoLayout = (VideoLayout) video_view.findViewById(R.id.video_layout);

        //Remove VideoLayout from previous position
        if (videoLayout.getPosition() != -1) {

            // The key is removed only while it still maps to this layout, because another row may
            // already have taken that position.
            if (mVideoPlayerHashMap.containsKey(videoLayout.getPosition())
                    && mVideoPlayerHashMap.get(videoLayout.getPosition()) == videoLayout) {

                mVideoPlayerHashMap.remove(videoLayout.getPosition());
            }
        }
        // A different layout that still holds this position is detached by setting its position to
        // -1, so its next bind skips the removal above. For example, if layout A was mapped at 3
        // and layout B now binds row 3, A gets -1 and the map holds 3→B.
        if (mVideoPlayerHashMap.containsKey(position)) {

            mVideoPlayerHashMap.get(position).setPosition(-1);
            mVideoPlayerHashMap.remove(position);
        }

        mVideoPlayerHashMap.put(position, videoLayout);
        // Passing this adapter as the state listener is what routes the layout's play and stop
        // reports to onVideoStateChanged.
        videoLayout.onCreate(position, media, this);

        String phone = UserSettings.getInstance().getSetting(mContext, "phoneNumber");
        // Ownership means the media's creator phone equals the stored phoneNumber setting, and the
        // creator phone must not be null.
        boolean isMediaOwner = media.getCreatorPhone().equals(phone);

        videoLayout.setmIsMediaOwner(isMediaOwner);

        final View progressBar = convertView.findViewById(R.id.loading_progress);
        final ImageView imageView = (ImageView) video_view.findViewById(R.id.thumbIv);
        setThumb(media, progressBar, imageView);
    }

    private void setPictureFragment(final Media picture, int position, View convertView) {

        View video_view = convertView.findViewById(R.id.video_container);
        final View picture_view = convertView.findViewById(R.id.picture_container);
        View loadingProgressBar = convertView.findViewById(R.id.loading_progress);
        loadingProgressBar.setVisibility(View.INVISIBLE);
        // A recycled row that showed a video keeps its player mapped under the old position; the
        // mapping is dropped and the hidden video stopped.
        VideoLayout videoLayout = (VideoLayout) video_view.findViewById(R.id.video_layout);
        // Only a mapping that still points at this layout is removed, so a position already taken
        // by another row's player is left alone.
        if (mVideoPlayerHashMap.get(videoLayout.getPosition()) == videoLayout) {
            mVideoPlayerHashMap.remove(videoLayout.getPosition());
            videoLayout.stopVideo();
        }
        video_view.setVisibility(View.GONE);
        picture_view.setVisibility(View.VISIBLE);
        final ImageView pictureView = (ImageView) picture_view.findViewById(R.id.thumbIv);
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is given the picture's media ID and this group's ID. The flag is set
                // before it is shown, and dismissing it clears the flag.
                final PictureFullScreenDialog dialog = new PictureFullScreenDialog(mContext, picture.getMediaID(), groupID);
                mPictureFullScreen = true;
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                        mPictureFullScreen = false;
                    }
                });
                dialog.show();
            }
        });
        final View progressBar = convertView.findViewById(R.id.loading_progress);
        final ImageView imageView = (ImageView) picture_view.findViewById(R.id.thumbIv);
        setThumb(picture, progressBar, imageView);
    }

    private void setThumb(final Media media, final View progressBar, final ImageView imageView) {
        // The progress bar and image are reset first, so a recycled row does not keep the previous
        // media's thumbnail or spinner while the new one loads.
        progressBar.setVisibility(View.INVISIBLE);
        imageView.setImageDrawable(null);

        // Local media with a thumbnail path is set straight from it and never shows the progress
        // bar. Everything else goes through ImageLoader.
        if (media.isLocal() && media.getThumbnailPath() != null) {

            imageView.setImageURI(Uri.parse(media.getThumbnailPath()));
        } else {

            // The progress bar shows only from load start until completion or failure, and a
            // cancelled load leaves it as it is.
            ImageLoader.getInstance().displayImage(media.getThumbUrl(mContext), imageView, Const.getImageOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    progressBar.setVisibility(View.INVISIBLE);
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

    private void setDescriptionItem(final Media media, View convertView) {
        View sharingPanel = convertView.findViewById(R.id.sharingPanel);
        View leftPanel = convertView.findViewById(R.id.left_panel);
        View rightPanel = convertView.findViewById(R.id.right_panel);
        final TextView desc = (TextView) convertView.findViewById(R.id.descriptionTv);
        final TextView videoTime = (TextView) convertView.findViewById(R.id.videoTimeTv);
        TextView senderName = (TextView) convertView.findViewById(R.id.video_sender);
        TextView location = (TextView) convertView.findViewById(R.id.locationTv);
        TextView date = (TextView) convertView.findViewById(R.id.dateTv);
        View editButton = convertView.findViewById(R.id.editImageView);
        TextView sendTo = (TextView) convertView.findViewById(R.id.sendTo);
        TextView share = (TextView) convertView.findViewById(R.id.share);

        // The panel colours and the send-to and share icons come from OrangeHelper for the current
        // context, so they are set on every bind.
        sharingPanel.setBackgroundColor(mContext.getResources().getColor(OrangeHelper.mediaTitleRightColor(mContext)));
        rightPanel.setBackgroundColor(mContext.getResources().getColor(OrangeHelper.mediaTitleRightColor(mContext)));
        leftPanel.setBackgroundColor(mContext.getResources().getColor(OrangeHelper.mediaTitleLeftColor(mContext)));

        sendTo.setCompoundDrawablesWithIntrinsicBounds(0, OrangeHelper.sendTo(mContext), 0, 0);
        share.setCompoundDrawablesWithIntrinsicBounds(0, OrangeHelper.share(mContext), 0, 0);

        String phone = UserSettings.getInstance().getSetting(mContext, "phoneNumber");
        final boolean isMediaOwner = media.getCreatorPhone().equals(phone);

        // Media with no ID yet can be neither sent nor shared, so both buttons are hidden and
        // disabled; a row recycled for media with an ID shows and enables them again.
        if (media.getMediaID() != null) {
            sendTo.setVisibility(View.VISIBLE);
            share.setVisibility(View.VISIBLE);
            sendTo.setEnabled(true);
            share.setEnabled(true);
        } else {
            sendTo.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            sendTo.setEnabled(false);
            share.setEnabled(false);
        }
        // The edit button and sharing panel are made visible on each bind. The sender name is
        // filled in but kept hidden.
        editButton.setVisibility(View.VISIBLE);
        sharingPanel.setVisibility(View.VISIBLE);
        senderName.setVisibility(View.GONE);
        senderName.setText(media.getCreatorName());
        desc.setText(getDesc(media.getTitle()));
        String locationTxt = getAddress(media.getCountry(), media.getCity());
        location.setText(locationTxt);
        // A blank location is hidden but still takes its space. When both parts are the string
        // "null", getAddress returns a single space, which trims to empty and so becomes
        // INVISIBLE.
        if (locationTxt != null && !locationTxt.trim().equals("")) {

            location.setVisibility(View.VISIBLE);
        } else {

            location.setVisibility(View.INVISIBLE);
        }

        // Pictures have no duration, so the time field is cleared so that a recycled video row
        // does not keep its length.
        if (media.isPicture() == true) {

            videoTime.setText("");
        } else {
            videoTime.setText(getVideoTime(media.getLength()));
        }

        date.setText(Util.getDateString(media.getDateCreated(), mContext));

        // The listener is notified before SendToActivity starts, and the activity gets a one-item
        // media array with insert_page set to true.
        sendTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSendToButtonPressed();
                Intent intent = new Intent(mContext, SendToActivity.class);
                intent.putExtra("extra_media", new Media[]{media});
                intent.putExtra("insert_page", true);
                mContext.startActivity(intent);

            }
        });

        // Pictures are shared as a downloaded JPEG file, and videos are shared as a text message
        // that carries a post link.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onShareButtonPressed();
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);

                if (media.isPicture()) {

                    String url = getMediaUrl(media);

                    // The download runs in the background and the intent is built once it has
                    // finished. If it fails, file is null and nothing is shared.
                    new FileDownloader() {
                        @Override
                        protected void onPostExecute(File file) {
                            if (file == null) {

                                return;
                            }
                            Uri uri = Uri.fromFile(file);
                            intent.setType("image/jpeg");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.putExtra(Intent.EXTRA_TEXT, "http://app.example");

                            mContext.startActivity(Intent.createChooser(intent, "Share"));
                        }
                    }.execute(url);

                } else {

                    intent.setType("text/plain");

                    // The link is the post URL with the media ID appended as a vid query
                    // parameter, so media ID abc gives the post URL followed by ?vid=abc.
                    String fbUrl = Const.Url.getFacebookPostUrl(mContext) + "?vid=" + media.getMediaID();
                    intent.putExtra(Intent.EXTRA_TEXT,
                            mContext.getString(R.string.share_message_video,
                                    fbUrl));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    mContext.startActivity(intent);

                }

            }
        });
        // Only the owner's left panel opens the edit dialog. For other media the click listener is
        // cleared, so a row recycled from owned media does not keep the edit action.
        if (isMediaOwner) {
            leftPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String phone = UserSettings.getInstance().getSetting(mContext, "phoneNumber");
                    EditVideoDialog editVideoDialog = new EditVideoDialog(mContext,
                            media.getCreatorPhone().equals(phone), new EditVideoDialog.EditVideoListener() {
                        @Override
                        public void editTitle() {
                            final EditTitleDialog editTitleDialog = new EditTitleDialog(mContext,
                                    new EditTitleDialog.EditTitleListener() {
                                        @Override
                                        public void Save(String newTitle) {

                                            // The rename request runs on the thread pool, while
                                            // the media, its local database record and the shown
                                            // text are updated at once, without waiting for the
                                            // request's result.
                                            ChangeVideoTitleRequest request = new ChangeVideoTitleRequest(media, newTitle,
                                                    mContext);
                                            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            DatabaseHelper dbh = DatabaseHelper.create(mContext);
                                            media.setTitle(newTitle);
                                            dbh.createMedia(Helper.getInstance().convertMediaToMediaDB(media, media.isLocal()));
                                            dbh.onDestroy();
                                            desc.setText(newTitle);
                                        }

                                        @Override
                                        public void Cancel() {

                                        }
                                    }
                            );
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

        } else {
            leftPanel.setOnClickListener(null);
        }

    }

    /**
     * After confirmation, the listener removes the media from the group (its row and, through the
     * server, the group's copy only), then it leaves the shown list. MyGroupsContentList.doRefresh
     * is set after the database delete.
     */
    private void showDeleteVideoAlertBox(final Media media) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(media.isPicture() ? R.string.remove_photo_alert_text : R.string.remove_video_alert_text));

        builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The listener hears of the delete before the local database and the shown list
                // change.
                if (mListener != null)
                    mListener.onDeleteMedia(media);

                DatabaseHelper dbhelper = DatabaseHelper.create(mContext);
                try {
                    dbhelper.deleteIfExist(media.getMediaID(), groupID);
                    // doRefresh is set only when deleteIfExist returns without an SQLException. On
                    // that exception the stack trace is printed, and the media is still removed
                    // from the shown list below.
                    MyGroupsContentList.getInstance().doRefresh = true;
                    dbhelper.onDestroy();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Removal uses equals on the shared list, which is the same object as mMediaList,
                // and the empty check that follows reports the new state to the listener.
                GroupMediaContentList.getInstance().mMediaList.remove(media);
                notifyDataSetChanged();

                if (GroupMediaContentList.getInstance().mMediaList.isEmpty()) {
                    mListener.onEmptyList();
                } else {
                    mListener.onNonEmptyList();
                }
            }
        });

        builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    private String getDesc(String desc) {

        // Both a null title and the literal string "null" become an empty description.
        return ((desc == null || desc.equals("null")) ? "" : desc);
    }

    private String getAddress(String country, String city) {

        // Each part that is the literal string "null" becomes empty before the parts are joined
        // with a space, so city Paris with country "null" gives "Paris " with a trailing space.
        // Neither argument may be null.
        return ((city.equals("null") ? "" : city) + " " + (country.equals("null") ? "" : country));
    }

    private String getVideoTime(Object length) {
        return Util.getVideoTime(length);
    }

    /**
     * The host's callbacks. The empty and non-empty calls follow construction, refresh and a
     * confirmed delete, and the other calls fire when their button is pressed.
     */
    public interface MediaListAdapterListener {
        void onEmptyList();

        void onNonEmptyList();

        void onDeleteMedia(Media media);

        void onShareButtonPressed();

        void onSendToButtonPressed();
    }

    public void stopNonVisibleVideos(int firstVisibleItem, int visibleItemCount) {

        // The grid has no header rows, so a video keeps playing only when its position falls
        // inside the visible range. For example, firstVisibleItem 5 and visibleItemCount 3 keep
        // positions 5 to 7 and stop all others.
        for (Integer position : mVideoPlayerHashMap.keySet()) {

            if (!(position >= firstVisibleItem && position <= firstVisibleItem + visibleItemCount - 1)) {

                VideoLayout videoLayout = mVideoPlayerHashMap.get(position);
                videoLayout.stopVideo();
            }
        }
    }

    @Override
    public synchronized void onOrientationChanged(int newOrientation) {
        // Every mapped layout is told of the new orientation, and all except the last playing one
        // are stopped first.
        for (VideoLayout videoLayout : mVideoPlayerHashMap.values()) {

            if (videoLayout != lastPlayingVideoLayout) {

                videoLayout.stopVideo();
            }

            videoLayout.onOrientationChanged(newOrientation);
        }

        // In portrait, the playing video is also stopped, unless it reports being
        // full screen in landscape.
        if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {

            if (lastPlayingVideoLayout != null && lastPlayingVideoLayout.isFullScreenInLandscape() == false) {
                lastPlayingVideoLayout.stopVideo();
            }
        }
    }

    @Override
    public synchronized void onVideoStateChanged(VideoLayout videoLayout, boolean isVideoPlaying) {

        // At most one layout stays playing. When a layout starts, the previous one is stopped and
        // replaced. For example, if A is playing and B starts, A is stopped and B becomes the last
        // playing layout. A stop report from A after that leaves B in place, because only the
        // tracked layout's stop clears the field.
        if (lastPlayingVideoLayout == videoLayout && isVideoPlaying == false) {

            lastPlayingVideoLayout = null;
        } else if (isVideoPlaying) {

            if (lastPlayingVideoLayout != null && lastPlayingVideoLayout != videoLayout) {

                lastPlayingVideoLayout.stopVideo();
            }

            lastPlayingVideoLayout = videoLayout;
        }
    }

    public boolean isFullScreen() {
        // Returns true while a picture dialog is open or while any mapped video layout reports
        // full screen; layouts no longer in the map are not checked.
        if (mPictureFullScreen) {

            return true;
        }

        for (VideoLayout videoLayout : mVideoPlayerHashMap.values()) {

            if (videoLayout.isFullScreen()) {

                return true;
            }
        }

        return false;
    }

    private String getMediaUrl(Media media) {

        String serverUrl = media.getBaseDomain();

        // The path pictures/<media ID>-low.jpg is appended straight to the base domain, so the
        // domain must end with a slash for the URL to be well formed.
        return serverUrl + "pictures/" + media.getMediaID() + "-low.jpg";
    }

}
