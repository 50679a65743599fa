/*
 * Binds the user's broadcasts to list rows, each with a video player, thumbnail, live badge, view
 * count, location, duration, age and delete button. It keeps a player for each bound position and
 * tracks the one that is playing, so starting a video stops the previous one and an orientation
 * change stops all the others. Paging starts when a row near the end is bound: the listener is
 * asked for more, and onMoreVideoLoaded appends the results and re-enables paging. Deleting asks
 * for confirmation, runs a request on the thread pool and then tells the listener.
 */
package com.pelsavia.app.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.api.Const;
import com.pelsavia.api.models.Broadcast;
import com.pelsavia.api.requests.DeleteBroadcastRequest;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.media.VideoLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter showing the user's own broadcasts.
 */
public class MyBroadcastsAdapter extends BaseAdapter implements MainActivity.OrientationChangedListener,
        VideoLayout.VideoStateListener {

    private Context mContext;

    /**
     * The caller's list; onMoreVideoLoaded appends to it in place.
     */
    private ArrayList<Broadcast> broadcasts;

    /**
     * Maps a bound position to its player; a recycled player is moved so it is never listed twice.
     */
    private HashMap<Integer, VideoLayout> mVideoPlayerHashMap;

    private UserBroadcastsListener listener;

    /**
     * Allows only one onLoadMore request at a time; cleared by onMoreVideoLoaded.
     */
    private boolean isLoadingMore;

    /**
     * The only player last reported as playing, or null when none is.
     */
    private VideoLayout lastPlayingVideoLayout;
    public MyBroadcastsAdapter(Context context, ArrayList<Broadcast> broadcasts, UserBroadcastsListener listener) {
        this.broadcasts = broadcasts;

        mContext = context;

        mVideoPlayerHashMap = new HashMap<>();
        this.listener = listener;

        isLoadingMore= false;
    }

    /**
     * @return The number of broadcasts in the adapter
     */
    @Override
    public int getCount() {
        return broadcasts.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is provided by position; rows are built straight from the
        // broadcasts list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public void onOrientationChanged(int newOrientation) {

        // Every player other than the current one is stopped, and all of them, the current one
        // included, get the new orientation.
        for (VideoLayout videoLayout : mVideoPlayerHashMap.values()) {
            if (videoLayout != lastPlayingVideoLayout){
                videoLayout.stopVideo();
            }
            videoLayout.onOrientationChanged(newOrientation);
        }

        // If current video should stopped - stop it !!!
        if (newOrientation == Configuration.ORIENTATION_PORTRAIT &&
                lastPlayingVideoLayout != null &&
                !lastPlayingVideoLayout.isFullScreenInLandscape()) {
            lastPlayingVideoLayout.stopVideo();
        }
    }
    /**
     * Create a View to display the data at the specified location
     *
     * @param position    The position of the item within the adapter's data set
     *                    we want to display
     * @param view        A View to recycle, if it's not null
     * @param parent      The ViewGroup that this View will attached to
     */
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.my_broadcast_item, parent, false);
        }

        // Triggers within the last three rows: with 10 broadcasts, binding position 7, 8 or 9
        // calls onLoadMore(10) once, and the size is used as the offset.
        if (position >= broadcasts.size() - 3 && listener != null) {
            if (!isLoadingMore) {
                isLoadingMore = true;
                listener.onLoadMore(broadcasts.size());
            }
        }

        final Broadcast broadcast =broadcasts.get(position);

        setVideoFragment(broadcast, position, view, false);

        setDescriptionItem(broadcast, view);

        return view;
    }

    private void setVideoFragment(final Broadcast broadcast, int position, final View view, boolean isLive) {
        final View video_view = view.findViewById(R.id.video_container);
        final View picture_view = view.findViewById(R.id.picture_container);

        // Rows always use the video container; the picture container stays hidden.
        video_view.setVisibility(View.VISIBLE);
        picture_view.setVisibility(View.GONE);

        // Total views for broadcast
        TextView totalViews = (TextView) view.findViewById(R.id.txtTotalViews);
        totalViews.setText("" + broadcast.getTotalViews());

        // onCreate rebinds the recycled player to this position and broadcast, with this adapter
        // as its state listener.
        VideoLayout videoLayout = ((VideoLayout) video_view.findViewById(R.id.video_layout));
        videoLayout.onCreate(position, broadcast, this);
        // A recycled player is kept under its new position only.
        mVideoPlayerHashMap.values().remove(videoLayout);
        mVideoPlayerHashMap.put(position, videoLayout);

        String thumbPath = broadcast.getThumbsUrl();

        setThumb(broadcast, view.findViewById(R.id.loading_progress), (ImageView) video_view.findViewById(R.id.thumbIv),
                (TextView) video_view.findViewById(R.id.txtVideoLive), broadcast.isLive(), thumbPath);

    }

    /**
     * Dynamic load Thumb for video
     */
    private void setThumb(Broadcast broadcast, final View progressBar, final ImageView thumbImageView, TextView txtVideoLive,
                          boolean isLive, String thumbPath) {
        // The spinner stays visible until the thumbnail loads, or until the fallback image starts
        // or fails.
        progressBar.setVisibility(View.VISIBLE);
        if(isLive==true){
            txtVideoLive.setVisibility(View.VISIBLE);
        }
        else{
            txtVideoLive.setVisibility(View.GONE);
        }
        // Clears the old image so a recycled row does not show the previous broadcast's thumbnail
        // while the new one loads.
        thumbImageView.setImageDrawable(null);
        // Only exceptions from the displayImage call itself are caught; the loader reports its
        // results later through the callbacks.
        try {

            ImageLoader.getInstance().displayImage(thumbPath, thumbImageView, Const.getImageOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // If the thumbnail fails, a fixed fallback image is loaded into the same view.
                    ImageLoader.getInstance().displayImage("http://www.media-host.example/style/img/nothumb.jpg", thumbImageView, Const.getImageOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDescriptionItem(final Broadcast broadcast, View view) {
        TextView videoTime = (TextView) view.findViewById(R.id.video_duration);
        TextView location = (TextView) view.findViewById(R.id.locationTv);
        TextView date = (TextView) view.findViewById(R.id.dateTv);
        ImageView delete = (ImageView) view.findViewById(R.id.delete_option);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createDialogForDelete(broadcast);
            }
        });
        // getAddress always returns at least one space: with both values missing it returns " ",
        // which the trim check below hides.
        String address = getAddress(broadcast.getCountry(), broadcast.getCity());
        location.setText(address);

        if (address == null || address.trim().equals("")) location.setVisibility(View.INVISIBLE);
        else location.setVisibility(View.VISIBLE);

        String length = broadcast.getLength();
        // The duration is hidden for null, the literal text "null", and "0".
        if (length == null || "null".equals(length) || length.equals("0"))
            videoTime.setVisibility(View.GONE);
        else {
            videoTime.setVisibility(View.VISIBLE);
            videoTime.setText(length);
        }

        String time = broadcast.getTimeAgo();
        date.setText(time);
    }

    private void createDialogForDelete(final Broadcast broadcast) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Delete broadcast");
        builder.setMessage("Are you sure you want to delete this broadcast?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The adapter's list is not changed here; on success only the listener is told,
                // and a failure does nothing.
                new DeleteBroadcastRequest(mContext, broadcast.getBid(), new DeleteBroadcastRequest.OnCompleteListener() {
                    @Override
                    public void onComplete(String result) {
                        if (listener != null) {
                            listener.onDeleted();
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * Example: city "Lyon" and country "NA" give "Lyon " with a trailing space.
     */
    private String getAddress(String country, String city) {
        // Show only city and country, skipping missing values
        if (city == null || city.equals("null") || city.equals("NA")) city = "";
        if (country == null || country.equals("null") || country.equals("NA")) country = "";
        return city + " " + country;
    }

    //region Video state listener
    @Override
    public void onVideoStateChanged(VideoLayout videoLayout, boolean isPlaying) {
        // A stop from the current player clears it; a start from another player stops the previous
        // one first. A stop reported by any other player is ignored.
        if (lastPlayingVideoLayout == videoLayout && !isPlaying) lastPlayingVideoLayout = null;
        else if (isPlaying){
            if (lastPlayingVideoLayout != null && lastPlayingVideoLayout != videoLayout){
                lastPlayingVideoLayout.stopVideo();
            }
            lastPlayingVideoLayout = videoLayout;
        }
    }
    //endregion
    public synchronized void onMoreVideoLoaded(List<Broadcast> results)
    {
        // A failed page (null) clears the flag with no rebinding, so the next scroll to the end
        // asks again.
        if (results == null) {
            isLoadingMore = false;
            return;
        }
        // Appends to the shared list; binding a row within three of the new end then asks for the
        // next page from the new size.
        broadcasts.addAll(results);
        notifyDataSetChanged();
        // An empty page is the end: the flag stays set, so the rebinding this causes asks no more.
        isLoadingMore = results.isEmpty();
    }
    public interface UserBroadcastsListener {
        /**
         * from is the number of broadcasts already loaded, passed as the offset of the next page.
         */
        void onLoadMore(int from);
        void onDeleted();
    }
}
