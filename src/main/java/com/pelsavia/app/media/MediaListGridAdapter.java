/*
 * Backs a grid of feed entries, each cell showing a video player, a thumbnail, the poster's
 * profile picture and a text description. getView inflates or recycles a cell and asks the
 * listener for another page when binding one of the last three entries. It then fills the cell
 * through setFacebookPicture, setVideoFragment and setDescriptionItem. A map from list position to
 * the VideoLayout bound there is the shared state: refresh, stopNonVisibleVideos and
 * onOrientationChanged walk it to stop players. onVideoStateChanged tracks the one player
 * currently running, so that starting another stops it, and the host feeds new pages back through
 * onMoreVideoLoaded.
 */
package com.pelsavia.app.media;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.api.Const;
import com.pelsavia.api.models.Feed;
import com.pelsavia.api.models.Media;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.utils.FacebookUtil;
import com.pelsavia.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaListGridAdapter extends BaseAdapter implements MainActivity.OrientationChangedListener,VideoLayout.VideoStateListener {
    private Context mContext;
    private List<Feed> mFeeds;
    private MediaListAdapterListener mListener;
    /**
     * Set while a page request is outstanding, so the several near-end binds during one scroll
     * send only one onLoadMore; onMoreVideoLoaded clears it.
     */
    private boolean isLoadingMore;
    /**
     * Maps each list position to the VideoLayout currently bound to it; setVideoFragment keeps it
     * in step with view recycling, and the stop and orientation methods iterate it.
     */
    private HashMap<Integer, VideoLayout> mVideoPlayerHashMap;
    /**
     * The player most recently reported as playing, or null once it reports stopping;
     * onVideoStateChanged uses it to let only one player run.
     */
    private VideoLayout lastPlayingVideoLayout;
    private int mTotalUsage;
    private int mVideoCount;
    private int mPictureCount;
    private boolean mPictureFullScreen;

    public interface MediaListAdapterListener  {
        public void onLoadMore(int count);
        public void onEmptyList();
        public void onNonEmptyList();
        public void onUserPressed(long local_user_id, long facebookId, String userName, boolean isFollowed);
        public void onSendToButtonPressed();
        public void onShareButtonPressed();
    }

    public MediaListGridAdapter(Context context, ArrayList<Feed> feeds, MediaListAdapterListener listener) {
        this.mContext = context;
        this.isLoadingMore = false;

        // Initial totals come from the shared MyMediaContentList holder; refresh replaces them
        // later.
        this.mTotalUsage = MyMediaContentList.getInstance().mTotalUsage;
        this.mVideoCount = MyMediaContentList.getInstance().mTotalVideos;
        this.mPictureCount = MyMediaContentList.getInstance().mTotalPictures;

        this.mListener = listener;
        this.mFeeds = feeds;


        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).build();

        mVideoPlayerHashMap = new HashMap<>();

        ImageLoader.getInstance().init(config);

        // The listener is told straight away whether there is anything to show, so it must be
        // non-null here even though getView checks for null.
        if (mFeeds.isEmpty()) {
            mListener.onEmptyList();
        }
        else{
            mListener.onNonEmptyList();
        }
    }

    public void refresh(List<Feed> feeds, int totalUsage, int videosCount, int picturesCount ) {
        this.mFeeds = feeds;
        this.mTotalUsage = totalUsage;
        this.mVideoCount = videosCount;
        this.mPictureCount = picturesCount;

        // Every registered player is stopped before rebinding, since recycled cells would
        // otherwise keep playing content from the old list.
        for(Integer position : mVideoPlayerHashMap.keySet()){
            mVideoPlayerHashMap.get(position).stopVideo();
        }

        notifyDataSetChanged();
        if (feeds.isEmpty()) {
            mListener.onEmptyList();
        }
        else{
            mListener.onNonEmptyList();
        }
    }



    public synchronized void onMoreVideoLoaded(List<Feed> feeds) {
        // Appends to the same list object the adapter was given, so the caller's list grows too.
        // Clearing isLoadingMore afterwards lets the next near-end bind request another page; after
        // an empty page (the end) it stays set, so the rebinding this causes asks no more.
        mFeeds.addAll(feeds);
        super.notifyDataSetChanged();
        this.isLoadingMore = feeds.isEmpty();
    }

    @Override
    public int getCount() {
        return mFeeds.size();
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View item;

        if (convertView == null) {
            item = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.main_media_grid_item, viewGroup, false);
        } else {
            item = convertView;
        }

        // Request more feeds when the list gets close to its end
        if (position >= mFeeds.size() - 3 && mListener != null && !isLoadingMore) {
            this.isLoadingMore = true;
            mListener.onLoadMore(mFeeds.size());
        }

        FrameLayout actionLayout   = (FrameLayout) item.findViewById(R.id.layoutFeedAction);
        final ImageView profilePic = (ImageView) item.findViewById(R.id.imgFacebookProfile);
        final Feed feed = mFeeds.get(position);

        // A fresh listener is set on every bind, so a recycled cell opens the user of the feed it
        // now shows, not the one it showed before.
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaListGridAdapter.this.mListener.onUserPressed(feed.activity.getUserId(), feed.activity.getUserFacebookID(), feed.activity.getUserName(), feed.actObj.isFollowed());
            }
        });

        setFacebookPicture(profilePic, feed);
        setVideoFragment(feed, position, item, feed.actObj.isLive());
        setDescriptionItem(feed, item);

        return item;
    }

    private void setVideoFragment(Feed feed, int position,  View item, boolean isLive) {
        View video_view = item.findViewById(R.id.video_container);
        View picture_view = item.findViewById(R.id.picture_container);


        // Every cell is laid out as a video: the picture container is hidden on each bind,
        // recycled cells included.
        video_view.setVisibility(View.VISIBLE);
        picture_view.setVisibility(View.GONE);


        TextView totalViews = (TextView) item.findViewById(R.id.txtTotalViews);
        totalViews.setText(""+feed.actObj.getTotalViews());

        VideoLayout videoLayout = (VideoLayout) video_view.findViewById(R.id.video_layout);

        // A recycled cell brings its VideoLayout still registered under its old position; that
        // entry is dropped only if it still points to this very layout, so a newer binding at that
        // position is left alone.
        if(videoLayout.getPosition()!=-1 && mVideoPlayerHashMap.containsKey(videoLayout.getPosition())
                && mVideoPlayerHashMap.get(videoLayout.getPosition())==videoLayout){
            mVideoPlayerHashMap.remove(videoLayout.getPosition());
        }

        // Another layout already registered at this position is marked -1, so when that layout is
        // later rebound the check above skips it and this position's new entry survives.
        if(mVideoPlayerHashMap.containsKey(position)) {
            mVideoPlayerHashMap.get(position).setPosition(-1);
            mVideoPlayerHashMap.remove(position);

        }
        mVideoPlayerHashMap.put(position, videoLayout);

        // Binds the layout to this position and feed and hands it this adapter, which implements
        // VideoStateListener.
        videoLayout.onCreate(position, feed, this);


        setThumb(feed,
                item.findViewById(R.id.loading_progress),
                (ImageView) video_view.findViewById(R.id.thumbIv),
                (TextView) video_view.findViewById(R.id.txtVideoLive),
                isLive);
    }

    private void setThumb(Feed feed, final View progressBar,
                          final ImageView imageView, TextView liveTextView, boolean isLive) {
        progressBar.setVisibility(View.VISIBLE);

        if(isLive){
            liveTextView.setVisibility(View.VISIBLE);
        }
        else{
            liveTextView.setVisibility(View.GONE);
        }

            // Clearing first keeps a recycled cell from showing the previous feed's thumbnail
            // while the new one loads.
            imageView.setImageDrawable(null);

            try {
                ImageLoader.getInstance().displayImage(feed.getThumbsUrl(), imageView, Const.getImageOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On failure a fixed placeholder image is loaded into the same view; the
                        // spinner is hidden as soon as that attempt starts, or if it fails too.
                        ImageLoader.getInstance().displayImage("http://www.media-host.example/style/img/nothumb.jpg", imageView, Const.getImageOptions(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


    }

    private void setProfilePic(final ImageView imageView, String imageUrl) {
        // Cleared for the same recycling reason as in setThumb; a failed load falls back to the
        // same placeholder image, with no spinner to manage.
        imageView.setImageDrawable(null);

        try {
            ImageLoader.getInstance().displayImage(imageUrl, imageView, Const.getImageOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ImageLoader.getInstance().displayImage("http://www.media-host.example/style/img/nothumb.jpg", imageView, Const.getImageOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDescriptionItem(Feed feed, View view) {

        TextView videoTime = (TextView) view.findViewById(R.id.video_duration);
        TextView location = (TextView) view.findViewById(R.id.locationTv);
        TextView date = (TextView) view.findViewById(R.id.dateTv);
        TextView txtAction = (TextView) view.findViewById(R.id.txtActivityAction);


        // getAddress joins city and country with a space, so when both are the literal "null" it
        // returns " ", which trims to empty and hides the label; "Paris" with country "null" gives
        // "Paris " and is shown.
        String address = getAddress(feed.actObj.getCountry(), feed.actObj.getCity());
        location.setText(address);
        if (address != null && !address.trim().equals("")) {
            location.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.INVISIBLE);
        }

        String length = feed.actObj.getLength();
        // The duration label is hidden when the length is missing, the literal string "null", or
        // "0"; any other string is shown as given.
        if (length != null && !length.equals("null") && !length.equals("0")) {
            videoTime.setText(length);
            videoTime.setVisibility(View.VISIBLE);
        } else {
            videoTime.setVisibility(View.GONE);
        }

        String time = feed.activity.getTimeAgo();
        date.setText(time);

        String actionText = getActionText(feed);
        txtAction.setText(actionText);

    }

    private String getActionText(Feed feed) {
        String returnString = null;

        // Activity types 0 to 6 map to a sentence built from the user name; type 5 also appends
        // the broadcaster's name, and any other type leaves the result null.
        switch(feed.activity.getType()){
            case 0:
                returnString = feed.activity.getUserName(); break;
            case 1:
                returnString = feed.activity.getUserName()+" broadcast a video"; break;
            case 2:
                returnString = feed.activity.getUserName()+" liked a video"; break;
            case 3:
                returnString = feed.activity.getUserName()+" commented on a video"; break;
            case 4:
                returnString = feed.activity.getUserName()+" watched a video"; break;
            case 5:
                returnString = feed.activity.getUserName()+" start following "+feed.actObj.getBroadcasterName(); break;
            case 6:
                returnString = feed.activity.getUserName()+" is broadcasting live"; break;

        }
        return returnString;
    }

    private String getDesc(String desc) {
        // Treats both a null reference and the literal text "null" from the data as no
        // description.
        if (desc == null || desc.equals("null")) {
            return "";
        } else {
            return desc;
        }
    }

    private String getAddress(String country, String city) {
        String cityText, countryText;
        cityText = city.equals("null") ? "" : city;
        countryText = country.equals("null") ? "" : country;
        return cityText + " " + countryText;
    }

    private String getVideoTime(Object length) {
        return Util.getVideoTime(length);
    }

    public void stopNonVisibleVideos(int firstVisibleItem, int visibleItemCount) {
        for(Integer position : mVideoPlayerHashMap.keySet() ){
            // Positions are shifted by two before comparing with the visible range: with
            // firstVisibleItem 10 and visibleItemCount 4 the range is 10 to 13, so players at
            // positions 8 to 11 keep running and all others are stopped.
            if((position+2) < firstVisibleItem || (position+2) > (firstVisibleItem+visibleItemCount-1)) {
                VideoLayout videoLayout = mVideoPlayerHashMap.get(position);
                videoLayout.stopVideo();
            }
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {

        // Every player but the one last reported playing is stopped, and all of them, that one
        // included, are told the new orientation.
        for(VideoLayout videoLayout : mVideoPlayerHashMap.values()){
            if(videoLayout!=lastPlayingVideoLayout){
                videoLayout.stopVideo();
            }
            videoLayout.onOrientationChanged(orientation);
        }

        // Back in portrait the playing video also stops, unless its layout reports being full
        // screen in landscape.
        if(orientation==Configuration.ORIENTATION_PORTRAIT && lastPlayingVideoLayout!=null) {
            if(!lastPlayingVideoLayout.isFullScreenInLandscape()) {
                lastPlayingVideoLayout.stopVideo();
            }
        }
    }

    @Override
    public void onVideoStateChanged(VideoLayout videoLayout, boolean isPlaying) {
        // A stop report from the current player clears it, while a stop from any other player
        // changes nothing; a play report stops the previous player, if different, and makes the
        // reporter current.
        if(lastPlayingVideoLayout==videoLayout && !isPlaying){
            lastPlayingVideoLayout = null;
        } else if(isPlaying) {
            if ((lastPlayingVideoLayout != null) && (lastPlayingVideoLayout != videoLayout)) {
                lastPlayingVideoLayout.stopVideo();
            }
            lastPlayingVideoLayout = videoLayout;
        }
    }

    private void setFacebookPicture(ImageView view, Feed feed) {
        // The profile picture URL is derived from the user's Facebook id through FacebookUtil
        // rather than taken from the feed.
        long facebookId = feed.activity.getUserFacebookID();
        String imagePath = FacebookUtil.getInstance().getFacebookFriendPicture(facebookId);

        setProfilePic(view, imagePath);

    }

    private String getMediaUrl(Media media){
        // Concatenates base domain, "pictures/", media id and "-low.jpg"; id 42 gives the base
        // domain followed by pictures/42-low.jpg.
        return media.getBaseDomain()+"pictures/"+media.getMediaID()+"-low.jpg";
    }

    public interface adapterListener{
        public void onLoadMore(int count);
    }
}
