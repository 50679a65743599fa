/*
 * Feeds a grid of group media cells, each showing either a picture thumbnail or an inline video
 * player, plus a strip with location, duration and a date or sender. Rows are counted and read
 * from the shared GroupMediaContentList singleton's list, which the constructor and refresh point
 * at the list they receive; mMediaList holds the same reference for index lookups and appends.
 * Each bound video cell registers its VideoLayout in a map keyed by grid position. That map drives
 * stopping off-screen videos, orientation handling, full-screen checks and playing by media ID. As
 * the video state listener, the adapter stops the previously playing player whenever another
 * reports playing.
 */
package com.pelsavia.app.groups.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.api.models.Media;
import com.pelsavia.app.groups.Helpers.GroupMediaContentList;
import com.pelsavia.app.groups.Helpers.MyGroupsContentList;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.media.VideoLayout;
import com.pelsavia.app.media.full_screen.PictureFullScreenDialog;
import com.pelsavia.app.ui_framework.OrangeHelper;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.settings.UserSettings;
import com.pelsavia.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class GroupMediaGridAdapter extends BaseAdapter implements
        MainActivity.OrientationChangedListener, VideoLayout.VideoStateListener {

    // UI Members
    private Context mContext;

    // Data Members
    private int groupID;
    /**
     * The same object as the shared list once the constructor or refresh has run, so appends made
     * through it show up in getCount.
     */
    private List<Media> mMediaList;

    // Listeners
    private MediaListAdapterListener mListener;

    // Hash Maps
    private HashMap<Integer, VideoLayout> mVideoPlayerHashMap;

    private int mVideoCount, mPictureCount;
    private int mTotalUsage;

    /**
     * The player that last reported playing; cleared when that same player reports it stopped.
     */
    private VideoLayout lastPlayingVideoLayout;
    /**
     * True from a picture click until that picture's full-screen dialog is dismissed; read by
     * isFullScreen.
     */
    private boolean mPictureFullScreen;

    /**
     * Callbacks to the host: whether the grid is empty after construction, refresh and deletion,
     * and which media the user confirmed for deletion.
     */
    public interface MediaListAdapterListener {
        public void onEmptyList();

        public void onNonEmptyList();

        public void onDeleteMedia(Media media);

        public void onShareButtonPressed();

        public void onSendToButtonPressed();
    }

    public GroupMediaGridAdapter(Context context, int groupId,
                                 List<Media> objects, int totalUsage, int videosCount,
                                 int picturesCount, MediaListAdapterListener listener) {
        super();
        mContext = context;
        mMediaList = objects;
        mTotalUsage = totalUsage;
        mVideoCount = videosCount;
        mPictureCount = picturesCount;
        groupID = groupId;
        // The cast needs the caller to pass an ArrayList, or it throws ClassCastException. No copy
        // is made, so the shared list and mMediaList are the same object.
        GroupMediaContentList.getInstance().mMediaList = (ArrayList<Media>) objects;
        GroupMediaContentList.getInstance().mTotalUsage = mTotalUsage;
        GroupMediaContentList.getInstance().mTotalPictures = mPictureCount;
        GroupMediaContentList.getInstance().mTotalVideos = mVideoCount;

        mListener = listener;
        // Setting up image loader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                mContext).build();
        mVideoPlayerHashMap = new HashMap<Integer, VideoLayout>();
        ImageLoader.getInstance().init(config);

        // Notify the listener if the list is empty
        if (objects.isEmpty()) {
            mListener.onEmptyList();
        } else {
            mListener.onNonEmptyList();
        }

    }

    public void refresh(List<Media> medias, int totalUsage, int videosCount,
                        int picturesCount) {
        mMediaList = medias;
        // The rows are drawn from the shared list, so it takes the new list too.
        GroupMediaContentList.getInstance().mMediaList = (ArrayList<Media>) medias;
        mTotalUsage = totalUsage;
        mVideoCount = videosCount;
        mPictureCount = picturesCount;
        // Every mapped player is stopped because, with the new list, its position may show other
        // media. Map entries stay and are replaced as cells rebind.
        for (Integer key : mVideoPlayerHashMap.keySet()) {
            VideoLayout vl = mVideoPlayerHashMap.get(key);
            vl.stopVideo();
        }
        try {
            this.notifyDataSetChanged();
        } catch (Exception e) {
        }

        if (medias.isEmpty()) {
            mListener.onEmptyList();
        } else {
            mListener.onNonEmptyList();
        }
    }

    /**
     * Appends to the very list getCount reads, so the new items appear after the notify.
     */
    public synchronized void onMoreVideoLoaded(List<Media> myMedias) {
        mMediaList.addAll(myMedias);
        notifyDataSetChanged();
    }

    /**
     * An out-of-range index gives null instead of throwing.
     */
    public Media getMediaItemAtIndex(int index) {
        Media result = null;
        try {
            result = mMediaList.get(index);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Searches the shared list using Media equality and gives -1 when the media is absent.
     */
    public int getMediaIndex(Media media) {
        int index = -1;
        try {
            index = GroupMediaContentList.getInstance().mMediaList
                    .indexOf(media);
        } catch (Exception e) {
            index = -1;
        }
        return index;
    }

    /**
     * Returns the first item whose ID matches, ignoring case; items without an ID are passed over.
     * Returns null when there is no match or the scan throws.
     */
    public Media getMediaItemByVideoId(String videoId) {
        Media result = null;
        try {
            for (Media item : GroupMediaContentList.getInstance().mMediaList) {
                if (videoId.equalsIgnoreCase(item.getMediaID())) {
                    result = item;
                    break;
                }
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Chains three lookups: the media by ID, its position, then the player bound at that position.
     * It returns -1 if any of them fails, as when the cell was never drawn or now shows a picture.
     * A media at index 7 whose cell holds a player starts playing, and 7 is returned.
     */
    public int startPlayingMediaItem(String mediaID) {
        Media item = getMediaItemByVideoId(mediaID);
        if (item == null) {
            return -1;
        }
        int index = getMediaIndex(item);

        if (!mVideoPlayerHashMap.containsKey(index)) {
            return -1;
        }
        VideoLayout videoLayout = mVideoPlayerHashMap.get(index);
        if (videoLayout == null) {
            return -1;
        }
        videoLayout.onPlayClicked();
        return index;
    }

    @Override
    public int getCount() {
        return GroupMediaContentList.getInstance().mMediaList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; getMediaItemAtIndex returns the media for a position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.main_media_grid_item,
                    parent, false);
        }

        if (position == 0) {
            // Notify the listener that the list is not empty
            mListener.onNonEmptyList();
        }
        // The shared singleton records the position bound last.
        GroupMediaContentList.getInstance().position = position;

        // Reads the shared list rather than mMediaList; both name the same object after
        // construction or refresh.
        final Media media = GroupMediaContentList.getInstance().mMediaList
                .get(position);

        // set a picture
        if (media.isPicture()) {
            setPictureFragment(media, position, convertView);
        } else {
            setVideoFragment(media, position, convertView); // else set the
            // thumbnail of video
        }
        setDescriptionItem(media, convertView);

        return convertView;
    }

    private void setVideoFragment(Media media, int position,
                                  final View convertView) {
        View video_view = convertView.findViewById(R.id.video_container);
        View picture_view = convertView
                .findViewById(R.id.picture_container);
        // set video view
        video_view.setVisibility(View.VISIBLE);
        picture_view.setVisibility(View.GONE);
        final VideoLayout videoLayout = (VideoLayout) video_view
                .findViewById(R.id.video_layout);

        // A recycled player may still be registered under its previous position. That entry is
        // dropped only if it still points at this same player, so a position another player has
        // taken over keeps its entry.
        if (videoLayout.getPosition() != -1) {
            if (mVideoPlayerHashMap.containsKey(videoLayout.getPosition())) {
                if (mVideoPlayerHashMap.get(videoLayout.getPosition()) == videoLayout) {
                    mVideoPlayerHashMap.remove(videoLayout.getPosition());
                }
            }
        }

        // Another player holding this position is marked -1 before it is replaced, so when that
        // player is rebound the check above skips it.
        if (mVideoPlayerHashMap.containsKey(position)) {
            mVideoPlayerHashMap.get(position).setPosition(-1);
            mVideoPlayerHashMap.remove(position);
        }
        mVideoPlayerHashMap.put(position, videoLayout);
        // onCreate is given the position, the media and this adapter, which also implements the
        // video state callbacks.
        videoLayout.onCreate(position, media, this);
        // Compares the creator's phone with the phone number stored in user settings;
        // setDescriptionItem uses the same test to choose the date line.
        boolean isMediaOwner = media.getCreatorPhone().equals(
                UserSettings.getInstance().getSetting(mContext, "phoneNumber"));

        videoLayout.setmIsMediaOwner(isMediaOwner);

        final View progressBar = convertView
                .findViewById(R.id.loading_progress);
        ImageView thumbIv = (ImageView) video_view.findViewById(R.id.thumbIv);

        setThumb(media, progressBar, thumbIv);

    }

    private void setPictureFragment(final Media picture, int position,
                                    final View convertView) {
        View video_view = convertView.findViewById(R.id.video_container);

        View picture_view = convertView
                .findViewById(R.id.picture_container);
        View progressBar = convertView.findViewById(R.id.loading_progress);
        progressBar.setVisibility(View.INVISIBLE);

        // A recycled cell that showed a video keeps its player mapped under the old position; the
        // mapping is dropped and the hidden video stopped.
        VideoLayout videoLayout = (VideoLayout) video_view.findViewById(R.id.video_layout);
        if (mVideoPlayerHashMap.get(videoLayout.getPosition()) == videoLayout) {
            mVideoPlayerHashMap.remove(videoLayout.getPosition());
            videoLayout.stopVideo();
        }
        video_view.setVisibility(View.GONE);
        picture_view.setVisibility(View.VISIBLE);
        // get the items
        ImageView pictureView = (ImageView) picture_view
                .findViewById(R.id.thumbIv);
        // The listener is set again on each bind so it opens the picture now in the cell, not one
        // from an earlier bind.
        pictureView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PictureFullScreenDialog dialog = new PictureFullScreenDialog(
                        mContext, picture.getMediaID(), groupID);
                // Set before show, so isFullScreen reports true the whole time the dialog is open.
                mPictureFullScreen = true;
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        mPictureFullScreen = false;
                    }
                });
                dialog.show();
            }

        });

        ImageView thumbIv = (ImageView) picture_view.findViewById(R.id.thumbIv);

        setThumb(picture, convertView.findViewById(R.id.loading_progress),
                thumbIv);

    }

    private void setThumb(Media media, final View progressBar, ImageView thumbIv) {
        // The old image is cleared and the spinner hidden first, so a recycled cell does not show
        // the previous thumbnail while the new one loads.
        progressBar.setVisibility(View.INVISIBLE);
        thumbIv.setImageDrawable(null);

        // Three sources, in order: a local thumbnail path shown directly as a URI, then the
        // external thumb path when getmType is above 0, else getThumbUrl. The spinner shows only
        // while ImageLoader loads and hides on failure or completion; a cancelled load leaves it
        // as it is.
        if (media.isLocal() && media.getThumbnailPath() != null) {
            thumbIv.setImageURI(Uri.parse(media.getThumbnailPath()));
        } else if (media.getmType() > 0) {
            ImageLoader.getInstance().displayImage(media.getExtThumbPath(),
                    thumbIv,
                    com.pelsavia.api.Const.getImageOptions(),
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

        } else {
            ImageLoader.getInstance().displayImage(media.getThumbUrl(mContext),
                    thumbIv, com.pelsavia.api.Const.getImageOptions(),
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }
    }

    /**
     * Every field of the strip is set on each bind, so nothing carries over from a recycled cell.
     */
    private void setDescriptionItem(final Media media, View view) {
        View left_panel = view.findViewById(R.id.left_panel);
        TextView md_time = (TextView) view.findViewById(R.id.video_duration);
        TextView md_sender_name = (TextView) view
                .findViewById(R.id.video_sender);
        TextView md_location = (TextView) view.findViewById(R.id.locationTv);
        TextView md_desc_date = (TextView) view.findViewById(R.id.dateTv);

        left_panel.setBackgroundColor(mContext.getResources().getColor(
                OrangeHelper.mediaTitleLeftColor(mContext)));

        boolean isMediaOwner = media.getCreatorPhone().equals(
                UserSettings.getInstance().getSetting(mContext, "phoneNumber"));
        // The sender line stays hidden; non-owners see the creator's name on the date line
        // instead.
        md_sender_name.setVisibility(View.GONE);
        md_sender_name.setText(media.getCreatorName());

        // City "Lyon" with country "null" gives "Lyon ". When both are "null" the result is a
        // single space, which trims to empty and hides the label; INVISIBLE keeps the label's
        // space in the layout.
        String address = getAddress(media.getCountry(), media.getCity());
        md_location.setText(address);
        if (address == null || address.trim().equals("")) {
            md_location.setVisibility(View.INVISIBLE);
        } else {
            md_location.setVisibility(View.VISIBLE);
        }

        // Pictures have no duration, so the text is cleared rather than left over from a recycled
        // video cell.
        if (media.isPicture()) {
            md_time.setText("");
        } else {
            md_time.setText(getVideoTime(media.getLength()));
        }
        if (isMediaOwner) {
            md_desc_date.setText(Util.getDateString(media.getDateCreated(),
                    mContext));
        } else {
            md_desc_date.setText(media.getCreatorName());
        }
    }

    /**
     * On OK, the listener hears of the deletion and the row is deleted from the database for this
     * group. The groups list is then flagged to refresh, and the media leaves the shared list.
     * Finally the grid redraws and emptiness is reported again. Cancel does nothing.
     */
    private void showDeleteVideoAlertBox(final Media media) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext
                .getString(media.isPicture() ? R.string.remove_photo_alert_text
                        : R.string.remove_video_alert_text));
        builder.setPositiveButton(mContext.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mListener != null) {
                            mListener.onDeleteMedia(media);
                        }

                        // remove from the database
                        DatabaseHelper db = DatabaseHelper.create(mContext);
                        try {
                            db.deleteIfExist(media.getMediaID(), groupID);
                            MyGroupsContentList.getInstance().doRefresh = true;
                            db.onDestroy();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // remove from the set
                        GroupMediaContentList.getInstance().mMediaList
                                .remove(media);
                        notifyDataSetChanged();

                        if (GroupMediaContentList.getInstance().mMediaList
                                .isEmpty()) {
                            mListener.onEmptyList();
                        } else {
                            mListener.onNonEmptyList();
                        }
                    }
                });

        builder.setNegativeButton(mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing
                    }
                });
        builder.show();
    }

    /**
     * Maps null and the literal text "null" to an empty string; any other value passes through.
     */
    private String getDesc(String desc) {
        String str = desc;
        if (desc == null || desc.equals("null")) {
            str = "";
        }
        return str;
    }

    /**
     * Joins city and country with one space, turning each literal "null" into empty text.
     */
    private String getAddress(String country, String city) {
        String str = city;
        if (city.equals("null")) {
            str = "";
        }
        if (country.equals("null")) {
            country = "";
        }
        return str + " " + country;
    }

    private String getVideoTime(Object mediaLength) {
        return Util.getVideoTime(mediaLength);
    }

    public void stopNonVisibleVideos(int firstVisibleItem, int visibleItemCount) {
        // stop the videos outside the visible range
        Iterator<Integer> itr = mVideoPlayerHashMap.keySet().iterator();
        while (itr.hasNext()) {
            Integer position = itr.next();
            // The grid has no header rows, so a key is the cell's position. With firstVisibleItem
            // 5 and visibleItemCount 4, only positions 5 to 8 keep playing.
            if (!(position >= firstVisibleItem && position <= firstVisibleItem
                    + visibleItemCount - 1)) {
                VideoLayout videoLayout = mVideoPlayerHashMap.get(position);
                // Stopped players stay in the map, so startPlayingMediaItem can still reach them
                // if their cells scroll back into view.
                videoLayout.stopVideo();
            }
        }
    }

    @Override
    public synchronized void onOrientationChanged(int orientation) {

        // Every player except the last playing one is stopped, and each one is told the new
        // orientation.
        for (VideoLayout videoLayout : mVideoPlayerHashMap.values()) {
            if (videoLayout != lastPlayingVideoLayout) {
                videoLayout.stopVideo();
            }
            videoLayout.onOrientationChanged(orientation);
        }
        // Turning to portrait also stops the last playing player unless it reports
        // isFullScreenInLandscape.
        if (orientation == Configuration.ORIENTATION_PORTRAIT
                && lastPlayingVideoLayout != null
                && !lastPlayingVideoLayout.isFullScreenInLandscape()) {
            lastPlayingVideoLayout.stopVideo();
        }
    }

    @Override
    public synchronized void onVideoStateChanged(VideoLayout videoLayout,
                                                 boolean isVideoPlaying) {
        // With A playing, B starting stops A and makes B the last playing player. When B then
        // stops, this is cleared to null. A reporting a stop while B is last changes nothing.
        if (lastPlayingVideoLayout == videoLayout && !isVideoPlaying) {
            lastPlayingVideoLayout = null;
        } else if (isVideoPlaying) {
            if (lastPlayingVideoLayout != null && lastPlayingVideoLayout != videoLayout) {
                lastPlayingVideoLayout.stopVideo();
            }
            lastPlayingVideoLayout = videoLayout;
        }
    }

    /**
     * Whether a picture or a video player is shown in full screen.
     */
    public boolean isFullScreen() {
        // A picture dialog or any mapped player in full screen counts; players no longer in the
        // map are not checked.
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

    /**
     * Builds the base domain followed by pictures/, the media ID and -low.jpg, so media ID m1 ends
     * in pictures/m1-low.jpg.
     */
    private String getMediaUrl(Media media) {
        String dimension = "low";
        return media.getBaseDomain() + "pictures/" + media.getMediaID()
                + "-" + dimension + ".jpg";
    }

}
