/*
 * Drives a scrolling list of a group's pictures and videos: row 0 is a header with video and
 * picture counts and storage usage, and each later row shows one media item plus a panel with its
 * title, place, date and owner actions. Rows are counted and drawn from the list held by the
 * GroupMediaContentList singleton, which the constructor, refresh and delete all write, so that
 * list and mMediaList must stay the same object. Each bound video row's VideoLayout is kept in a
 * map by media index, which lets the adapter start a video by id, stop off-screen or superseded
 * players, and react to orientation changes. Through onVideoStateChanged the adapter lets only one
 * video play at a time. The listener is told whether the list is empty after construction, after
 * refresh and after each delete.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.api.Const;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.requests.ChangeVideoTitleRequest;
import com.pelsavia.app.buy_storage.BuyStorageActivity;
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
import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.utils.Downloaders.FileDownloader;
import com.pelsavia.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class GroupMediaListAdapter extends BaseAdapter implements MainActivity.OrientationChangedListener, VideoLayout.VideoStateListener {

    /**
     * Callbacks to the owning screen: the share and send-to callbacks fire before the adapter
     * launches its own intent, and onDeleteMedia fires before the database row and list entry are
     * removed.
     */
    public interface MediaListAdapterListener {
        void onShareButtonPressed();
        void onSendToButtonPressed();
        void onEmptyList();
        void onNonEmptyList();
        void onDeleteMedia(Media media);
    }

    private Context mContext;
    private List<Media> mMediaList;
    /**
     * Storage usage as a percentage for the header's progress bar and text; -1 hides both.
     */
    private int mTotalUsage;
    private int mVideoCount;
    private int mPictureCount;
    private MediaListAdapterListener mListener;
    /**
     * Maps a media index (list position minus one, because of the header row) to the VideoLayout
     * currently bound to it; setVideoFragment keeps at most one entry per layout.
     */
    private HashMap<Integer, VideoLayout> mVideoPlayerHashMap;
    /**
     * The single video reported as playing through onVideoStateChanged, or null when none is.
     */
    private VideoLayout lastPlayingVideoLayout;
    /**
     * Set while a picture's full-screen dialog is open and cleared on its dismissal; read by
     * isFullScreen.
     */
    private boolean mPictureFullScreen;
    /**
     * Group the media belongs to, passed to the full-screen dialog and used as the key for
     * database deletes.
     */
    private int groupID;

    /**
     * mediaList must be an ArrayList, as it is cast to one to store in the shared singleton; both
     * references then point at the same list.
     */
    public GroupMediaListAdapter(Context c, int groupID, List<Media> mediaList, int totalUsage, int videoCount, int pictureCount, MediaListAdapterListener listener) {
        super();

        mContext = c;
        mMediaList = mediaList;
        mTotalUsage = totalUsage;
        mVideoCount = videoCount;
        mPictureCount = pictureCount;
        this.groupID = groupID;
        GroupMediaContentList.getInstance().mMediaList = (ArrayList<Media>) mediaList;
        GroupMediaContentList.getInstance().mTotalUsage = mTotalUsage;
        GroupMediaContentList.getInstance().mTotalPictures = mPictureCount;
        GroupMediaContentList.getInstance().mTotalVideos = mVideoCount;
        mListener = listener;
        // A default universal-image-loader configuration is built from this context and installed
        // on the loader singleton before any thumbnail is requested.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).build();
        mVideoPlayerHashMap = new HashMap<>();
        ImageLoader.getInstance().init(config);

        if (mediaList.isEmpty()) {
            mListener.onEmptyList();
        } else {
            mListener.onNonEmptyList();
        }
    }

    public void refresh(List<Media> mediaList, int totalUsage, int videoCount, int pictureCount) {
        mMediaList = mediaList;
        // getCount and getView draw rows from the shared list, so it takes the new list too.
        GroupMediaContentList.getInstance().mMediaList = (ArrayList<Media>) mediaList;
        mTotalUsage = totalUsage;
        mVideoCount = videoCount;
        mPictureCount = pictureCount;

        // Every mapped player is stopped because after notifyDataSetChanged the same rows may be
        // rebound to different items; the map entries themselves stay until rows are rebound.
        for (Integer i : mVideoPlayerHashMap.keySet()) {
            mVideoPlayerHashMap.get(i).stopVideo();
        }

        notifyDataSetChanged();

        if (mediaList.isEmpty()) {
            mListener.onEmptyList();
        } else {
            mListener.onNonEmptyList();
        }
    }

    /**
     * The items are appended to mMediaList, which is the shared list while both still hold the
     * list given to the constructor or refresh, so getCount grows by the same amount; header
     * counts and usage are not changed.
     */
    public synchronized void onMoreVideoLoaded(List<Media> myMediaList) {
        mMediaList.addAll(myMediaList);
        notifyDataSetChanged();
    }

    /**
     * Reads mMediaList rather than the shared list; an out-of-range index makes get throw, which
     * is swallowed, so null is returned.
     */
    public Media getMediaItemAtIndex(int index) {
        Media ret_val = null;

        try {
            ret_val = mMediaList.get(index);
        } catch (Exception ignore){}

        return ret_val;
    }

    /**
     * Uses indexOf on the shared list, so the match is by equals and the result is a media index,
     * not a list position; -1 when absent.
     */
    public int getMediaIndex(Media media) {

        int i = -1;

        try {
            i = GroupMediaContentList.getInstance().mMediaList.indexOf(media);
        } catch (Exception ignore) {}

        return i;
    }

    /**
     * Returns the first item whose id matches, ignoring case, or null. Items with a null id are
     * passed over.
     */
    public Media getMediaItemByVideoId(String videoId) {

        Media match = null;

        // A null videoId makes the first comparison throw, which is caught, so null is returned.
        try {
            for (Media media : GroupMediaContentList.getInstance().mMediaList) {
                if (videoId.equalsIgnoreCase(media.getMediaID())) {
                    match = media;
                    break;
                }
            }
        } catch (Exception ignore){}

        return match;
    }

    /**
     * Succeeds only if the item's row is currently bound, since players are in the map only while
     * a row shows them. Example: the item at media index 4 is played through its layout and 4 is
     * returned, while the list row is 5.
     */
    public int startPlayingMediaItem(String videoId) {
        // return the index of the media - returns -1 if no video found (or other errors took place)

        int ret_val;

        Media media = getMediaItemByVideoId(videoId);

        if (media  == null) {
            ret_val = -1;
        } else {
            int index = getMediaIndex(media);
            if (!mVideoPlayerHashMap.containsKey(index)) {
                ret_val = -1;
            } else {
                VideoLayout videoLayout = mVideoPlayerHashMap.get(index);
                if (videoLayout == null) {
                    ret_val = -1;
                } else {
                    videoLayout.onPlayClicked();
                    ret_val = index;
                }
            }
        }


        return ret_val;
    }

    @Override
    public int getCount() {
        // One extra row for the header at position 0.
        return GroupMediaContentList.getInstance().mMediaList.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.main_media_list_item, viewGroup, false);
        }

        // The singleton's position ends up holding whichever position was bound last.
        GroupMediaContentList.getInstance().position = position;

        View header = v.findViewById(R.id.media_list_header_container);
        View content = v.findViewById(R.id.media_list_content_container);

        // Convert views are shared between the header and media rows, so both containers are set
        // visible or gone on every bind.
        header.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        content.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        if (position == 0) {
            setHeader(v);
        } else {
            // position - 1 turns the list position into the media index used by the shared list
            // and the player map.
            Media item = GroupMediaContentList.getInstance().mMediaList.get(position - 1);
            if (item.isPicture()) {
                setPictureFragment(item, position - 1, v);
            } else {
                setVideoFragment(item, position - 1, v);
            }
            setDescriptionItem(item, v);
        }

        return v;
    }

    private void setVideoFragment(Media video, int position, View v) {
        View videoContainer = v.findViewById(R.id.video_container);
        View pictureContainer = v.findViewById(R.id.picture_container);

        videoContainer.setVisibility(View.VISIBLE);
        pictureContainer.setVisibility(View.GONE);

        VideoLayout videoLayout = videoContainer.findViewById(R.id.video_layout);

        // A recycled layout is still mapped under its previous media index; that entry is dropped,
        // but only if it still points at this layout.
        if (videoLayout.getPosition() != -1 && (mVideoPlayerHashMap.containsKey(videoLayout.getPosition()) && mVideoPlayerHashMap.get(videoLayout.getPosition()) == videoLayout)) {
            mVideoPlayerHashMap.remove(videoLayout.getPosition());
        }

        // Another layout may already be mapped at the new index; it is marked -1 so that recycling
        // it later cannot remove this new entry. Example: a row moving from index 3 to 7 removes
        // 3→this, evicts 7→other, then maps 7→this.
        if (mVideoPlayerHashMap.containsKey(position)) {
            mVideoPlayerHashMap.get(position).setPosition(-1);
            mVideoPlayerHashMap.remove(position);
        }

        mVideoPlayerHashMap.put(position, videoLayout);

        // The adapter itself is passed in, and it implements VideoLayout.VideoStateListener.
        videoLayout.onCreate(position, video, this);

        // The item belongs to the user when its creator phone equals the stored phone number; a
        // null creator phone throws here.
        boolean isVideoOwner = video.getCreatorPhone().equals(UserSettings.getInstance().getSetting(mContext, "phoneNumber"));

        videoLayout.setmIsMediaOwner(isVideoOwner);

        View thumbContainer = v.findViewById(R.id.loading_progress);
        ImageView thumbImage = videoContainer.findViewById(R.id.thumbIv);

        setThumb(video, thumbContainer, thumbImage);
    }

    private void setPictureFragment(final Media picture, int position, View v) {

        View videoContainer = v.findViewById(R.id.video_container);
        View pictureContainer = v.findViewById(R.id.picture_container);

        View progress = v.findViewById(R.id.loading_progress);
        // Hidden first; setThumb shows it again only while a remote image is loading.
        progress.setVisibility(View.INVISIBLE);

        // A recycled row that showed a video keeps its player mapped under the old position; the
        // mapping is dropped and the hidden video stopped.
        VideoLayout videoLayout = videoContainer.findViewById(R.id.video_layout);
        if (mVideoPlayerHashMap.get(videoLayout.getPosition()) == videoLayout) {
            mVideoPlayerHashMap.remove(videoLayout.getPosition());
            videoLayout.stopVideo();
        }
        videoContainer.setVisibility(View.GONE);
        pictureContainer.setVisibility(View.VISIBLE);

        ImageView pictureView = pictureContainer.findViewById(R.id.thumbIv);
        // A new listener is set on each bind, so the tapped row always opens the picture it
        // currently shows.
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureFullScreenDialog pictureFullScreenDialog = new PictureFullScreenDialog(mContext, picture.getMediaID(), groupID);
                mPictureFullScreen = true;
                pictureFullScreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mPictureFullScreen = false;
                    }
                });
                pictureFullScreenDialog.show();
            }
        });

        setThumb(picture, v.findViewById(R.id.loading_progress), (ImageView) pictureContainer.findViewById(R.id.thumbIv));
    }

    /**
     * Clearing the drawable first keeps a recycled row from showing the previous item's image
     * while the new one loads. Local items with a thumbnail path are set straight from that URI
     * without a progress indicator; all others go through the image loader, which shows progress
     * only between start and finish or failure.
     */
    private void setThumb(Media video, final View progress, final ImageView thumbIv) {

        progress.setVisibility(View.INVISIBLE);

        thumbIv.setImageDrawable(null);

        if (video.isLocal() && video.getThumbnailPath() != null) {
            thumbIv.setImageURI(Uri.parse(video.getThumbnailPath()));
        } else {
            ImageLoader.getInstance().displayImage(video.getThumbUrl(mContext), thumbIv, Const.getImageOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    progress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    progress.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    progress.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    private void setHeader(View convertView) {
        TextView videosTv = (TextView) convertView.findViewById(R.id.videosTv);
        TextView picturesTv = (TextView) convertView.findViewById(R.id.picturesTv);
        TextView percentageText = (TextView) convertView.findViewById(R.id.percentageText);
        ProgressBar totalUsageProgress = (ProgressBar) convertView.findViewById(R.id.total_usage_progress);

        videosTv.setText(mContext.getResources().getString(R.string.my_videos_videos, mVideoCount));
        picturesTv.setText(mContext.getResources().getString(R.string.my_videos_pictures, mPictureCount));

        // With -1 the progress bar and percentage text are hidden and no click handler is set;
        // otherwise tapping the usage box opens the storage purchase screen, except for a current
        // user whose isOrange is true.
        if (mTotalUsage != -1) {
            View totalUsageBox = convertView.findViewById(R.id.total_usage_layout);
            totalUsageBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ApplicationSettings.getInstance(mContext).getCurrentUser() != null && ApplicationSettings.getInstance(mContext).getCurrentUser().isOrange()) {
                        return;
                    }

                    mContext.startActivity(new Intent(mContext, BuyStorageActivity.class));
                }
            });

            // The same value drives the bar and the formatted percentage, so it is expected within
            // the bar's range.
            totalUsageProgress.setProgress(mTotalUsage);
            percentageText.setText(mContext.getResources().getString(R.string.my_videos_storage_usage, mTotalUsage));
        } else {
            totalUsageProgress.setVisibility(View.GONE);
            percentageText.setVisibility(View.GONE);
        }
    }

    private void setDescriptionItem(final Media media, View convertView) {
        View sharePanel = convertView.findViewById(R.id.sharingPanel);
        View leftPanel = convertView.findViewById(R.id.left_panel);
        View rightPanel = convertView.findViewById(R.id.right_panel);
        final TextView description = (TextView) convertView.findViewById(R.id.descriptionTv);
        TextView videoTime = (TextView) convertView.findViewById(R.id.videoTimeTv);
        TextView videoSender = (TextView) convertView.findViewById(R.id.video_sender);
        TextView location = (TextView) convertView.findViewById(R.id.locationTv);
        TextView dateTime = (TextView) convertView.findViewById(R.id.dateTv);
        View editImageView = convertView.findViewById(R.id.editImageView);
        TextView sendTo = (TextView) convertView.findViewById(R.id.sendTo);
        TextView share = (TextView) convertView.findViewById(R.id.share);

        // Panel colors and action icons come from OrangeHelper, so they follow whatever theme that
        // helper picks for this context.
        sharePanel.setBackgroundColor(this.mContext.getResources().getColor(OrangeHelper.mediaTitleRightColor(mContext)));
        rightPanel.setBackgroundColor(this.mContext.getResources().getColor(OrangeHelper.mediaTitleRightColor(mContext)));
        leftPanel.setBackgroundColor(this.mContext.getResources().getColor(OrangeHelper.mediaTitleLeftColor(mContext)));

        sendTo.setCompoundDrawablesWithIntrinsicBounds(0, OrangeHelper.sendTo(mContext), 0, 0);
        share.setCompoundDrawablesWithIntrinsicBounds(0, OrangeHelper.share(mContext), 0, 0);

        boolean isMyVideo = media.getCreatorPhone().equals(UserSettings.getInstance().getSetting(mContext, "phoneNumber"));

        // Owner controls use INVISIBLE so they keep their space, while the sender name uses GONE
        // and appears only for other people's items.
        int visibility = isMyVideo ? View.VISIBLE : View.INVISIBLE;
        sendTo.setVisibility(visibility);
        share.setVisibility(visibility);
        editImageView.setVisibility(visibility);
        sharePanel.setVisibility(visibility);

        videoSender.setVisibility(isMyVideo ? View.GONE : View.VISIBLE);
        videoSender.setText(media.getCreatorName());

        description.setText(getDesc(media.getTitle()));

        // getAddress needs non-null city and country; with both "null" it returns " ", which trims
        // to empty, so the location is hidden.
        String cityCountry = getAddress(media.getCountry(), media.getCity());
        location.setText(cityCountry);
        if (cityCountry != null && !cityCountry.trim().equals("")) {
            location.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.INVISIBLE);
        }

        // Pictures have no length, so a recycled row's old duration is cleared.
        if (media.isPicture()) {
            videoTime.setText("");
        } else {
            videoTime.setText(getVideoTime(media.getLength()));
        }

        Util.getDateString(media.getDateCreated(), mContext);
        dateTime.setText(Util.getDateString(media.getDateCreated(), mContext));

        sendTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSendToButtonPressed();

                // The media travels as a one-element Media array under "extra_media", with
                // "insert_page" set to true.
                Intent sendToIntent = new Intent(mContext, SendToActivity.class);
                sendToIntent.putExtra("extra_media", new Media[]{media});
                sendToIntent.putExtra("insert_page", true);
                mContext.startActivity(sendToIntent);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onShareButtonPressed();

                final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

                if (media.isPicture()) {
                    String pictureUrl = getMediaUrl(media);
                    // The download runs in the background and the chooser opens once it has
                    // finished. If the download fails or gives no file, nothing is shared.
                    new FileDownloader() {
                        @Override
                        protected void onPostExecute(File file) {
                            if (file != null) {
                                intent.setType("image/jpeg");

                                Uri imageUri = Uri.fromFile(file);

                                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                mContext.startActivity(Intent.createChooser(intent, "Share"));
                            }
                        }
                    }.execute(pictureUrl);

                } else {
                    // Videos are shared as plain text: a link built from the post URL with "?vid="
                    // plus the media id, wrapped in the share message string, sent without a
                    // chooser.
                    intent.setType("text/plain");

                    String url = Const.Url.getFacebookPostUrl(mContext) + "?vid=" + media.getMediaID();

                    intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_message_video, url));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    mContext.startActivity(intent);
                }
            }
        });

        // Only the owner gets the edit menu; for other items the listener is cleared, since a
        // recycled row could still hold the previous owner's handler.
        if (isMyVideo) {
            leftPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String myPhoneNumber = UserSettings.getInstance().getSetting(mContext, "phoneNumber");

                    // The owner flag is worked out again from the stored phone number at click
                    // time.
                    EditVideoDialog dialog = new EditVideoDialog(mContext, media.getCreatorPhone().equals(myPhoneNumber), new EditVideoDialog.EditVideoListener() {
                        @Override
                        public void editTitle() {
                            EditTitleDialog editTitleDialog = new EditTitleDialog(mContext, new EditTitleDialog.EditTitleListener() {
                                @Override
                                public void Save(String title) {
                                    // The rename request runs on the thread-pool executor, while
                                    // the item and the visible title are updated at once, without
                                    // waiting for its result.
                                    ChangeVideoTitleRequest request = new ChangeVideoTitleRequest(media, title, mContext);
                                    request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    media.setTitle(title);
                                    description.setText(title);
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
                    dialog.show();
                }
            });
        } else {
            // The dialog builder needs the adapter's context; a picture or video message is chosen
            // from the item type.
            leftPanel.setOnClickListener(null);
        }
    }

    private void showDeleteVideoAlertBox(final Media media) {

        // The dialog builder needs the adapter's context; a picture or video message is chosen
        // from the item type.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setMessage(this.mContext.getString(media.isPicture() ? R.string.remove_photo_alert_text : R.string.remove_video_alert_text));
        builder.setPositiveButton(this.mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onDeleteMedia(media);
                }

                // delete from db
                DatabaseHelper dbHelper = DatabaseHelper.create(mContext);
                try {
                    dbHelper.deleteIfExist(media.getMediaID(), groupID);
                    MyGroupsContentList.getInstance().doRefresh = true;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                dbHelper.onDestroy();

                // Removal uses equals on the shared list, and the empty or non-empty callback is
                // then re-sent from its new size.
                GroupMediaContentList.getInstance().mMediaList.remove(media);
                notifyDataSetChanged();

                if (GroupMediaContentList.getInstance().mMediaList.isEmpty()) {
                    mListener.onEmptyList();
                } else {
                    mListener.onNonEmptyList();
                }
            }
        });

        builder.setNegativeButton(this.mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        builder.show();
    }

    private String getDesc(String desc) {
        // Both a real null and the literal text "null" become an empty title.
        if (desc == null || desc.equals("null")) {
            desc = "";
        }
        return desc;
    }

    private String getAddress(String country, String city) {

        if (city.equals("null")) {
            city = "";
        }

        if (country.equals("null")) {
            country = "";
        }

        // The result always has a space between the parts, even when one or both are empty.
        return city + " " + country;
    }

    private String getVideoTime(Object time) {
        return Util.getVideoTime(time);
    }

    /**
     * A player with key k is stopped when k + 2 falls outside firstVisibleItem to firstVisibleItem
     * + visibleCount - 1. Example: first 5 and count 4 give the range 5 to 8, so keys 3 to 6 keep
     * playing and all others are stopped.
     */
    public void stopNonVisibleVideos(int firstVisibleItem, int visibleCount) {

        Integer position;
        for (Iterator<Integer> it = mVideoPlayerHashMap.keySet().iterator(); it.hasNext(); ) {
            position = it.next();
            if (position + 2 < firstVisibleItem || position + 2 > firstVisibleItem + visibleCount - 1) {
                VideoLayout vl = mVideoPlayerHashMap.get(position);
                vl.stopVideo();
            }
        }
    }

    @Override
    public synchronized void onOrientationChanged(int orientation) {
        // Every mapped player except the last one playing is stopped, and then all, including that
        // one, are told the new orientation.
        for (VideoLayout videoLayout : mVideoPlayerHashMap.values()) {
            if (videoLayout != lastPlayingVideoLayout) {
                videoLayout.stopVideo();
            }

            videoLayout.onOrientationChanged(orientation);
        }

        // back in portrait, stop the playing video unless it stays full screen in landscape
        if (orientation == Configuration.ORIENTATION_PORTRAIT && lastPlayingVideoLayout != null && !lastPlayingVideoLayout.isFullScreenInLandscape()) {
            lastPlayingVideoLayout.stopVideo();
        }
    }

    @Override
    public synchronized void onVideoStateChanged(VideoLayout videoLayout, boolean isPlaying) {
        if (lastPlayingVideoLayout == videoLayout && !isPlaying) {
            lastPlayingVideoLayout = null;
        } else if (isPlaying) {
            if (lastPlayingVideoLayout != null && lastPlayingVideoLayout != videoLayout) {
                lastPlayingVideoLayout.stopVideo();
            }
            lastPlayingVideoLayout = videoLayout;
        }
    }

    /**
     * True when a picture dialog is open or any currently mapped video layout reports full screen.
     */
    public boolean isFullScreen() {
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
        // Example: media id "abc" gives the base domain followed by "pictures/abc-low.jpg"; the
        // base domain is used as is, so it must end with a slash.
        return media.getBaseDomain() + "pictures/" + media.getMediaID() + "-low.jpg";
    }
}
