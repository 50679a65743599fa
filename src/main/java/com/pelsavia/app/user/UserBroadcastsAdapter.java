/*
 * Binds a list of broadcasts to grid cells. Each cell holds a VideoLayout, a thumbnail with a
 * loading indicator, an optional live label, the view count, location, duration and age text.
 * Binding a cell near the end of the list asks the listener for the next page, and
 * onMoreVideoLoaded appends it; the isLoadingMore flag keeps at most one request outstanding. The
 * adapter is also each VideoLayout's state listener. mVideoPlayerHashMap maps positions to the
 * layouts currently bound and lastPlayingVideoLayout tracks the one playing, so starting a video
 * stops the previous one and an orientation change can stop the rest.
 */
package com.pelsavia.app.user;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.api.Const;
import com.pelsavia.api.models.Broadcast;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.media.VideoLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserBroadcastsAdapter extends BaseAdapter implements MainActivity.OrientationChangedListener, VideoLayout.VideoStateListener{

	private Context mContext;
	
	/**
	 * Held by reference, not copied, so appended pages also grow the list the caller passed in.
	 */
	private ArrayList<Broadcast> broadcasts;
	
	/**
	 * True while a page request is outstanding or after an empty page; while it is set, getView
	 * sends no further request.
	 */
	private boolean isLoadingMore;
	
	/**
	 * Maps each position to the VideoLayout bound there; each layout is kept under one position
	 * only.
	 */
	private HashMap<Integer , VideoLayout> mVideoPlayerHashMap;
	
	/**
	 * The layout last reported as playing, or null when none is.
	 */
	private VideoLayout lastPlayingVideoLayout;
	
	private UserBroadcastsListener listener;
	
	public UserBroadcastsAdapter(Context context, ArrayList<Broadcast> broadcasts, UserBroadcastsListener userBroadcastsListener) {
		this.broadcasts = broadcasts;
		mContext = context;
		mVideoPlayerHashMap = new HashMap<Integer, VideoLayout>();
		listener = userBroadcastsListener;
		isLoadingMore = false;
	}

	@Override
	public int getCount() {
		return broadcasts.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void onOrientationChanged(int newOrientation) {
		// Every bound layout except the playing one is stopped, and all of them are told the new
		// orientation.
		for(VideoLayout videoLayout : mVideoPlayerHashMap.values()){				
			if(videoLayout != lastPlayingVideoLayout){
				videoLayout.stopVideo();
			}
				
			videoLayout.onOrientationChanged(newOrientation);
		}
			
		// Back in portrait, the playing video is stopped too, unless isFullScreenInLandscape()
		// reports true for it.
		if(newOrientation == Configuration.ORIENTATION_PORTRAIT && lastPlayingVideoLayout != null &&
			!lastPlayingVideoLayout.isFullScreenInLandscape()){				
				lastPlayingVideoLayout.stopVideo();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.user_broadcast_item, parent, false);
		}
		
		// request the next page when close to the end of the list
		if(position >= broadcasts.size() - 3 && listener != null && !isLoadingMore){
			 // Set before calling the listener so that cells bound while the page loads send no
			 // duplicate request. With 10 items, binding position 7 requests offset 10 and
			 // positions 8 and 9 are then skipped. With fewer than 3 items the threshold is
			 // negative, so the first cell bound asks at once.
			 isLoadingMore = true;
			listener.onLoadMore(broadcasts.size());
		}
		
		Broadcast broadcast = broadcasts.get(position);
		setVideoFragment(broadcast, position, convertView, false);
		setDescriptionItem(broadcast, convertView);
		
		return convertView;
	}
	
	private void setVideoFragment(Broadcast broadcast, int position, View convertView, boolean isLive){
		View video_view= convertView.findViewById(R.id.video_container);
		View picture_view= convertView.findViewById(R.id.picture_container);

		video_view.setVisibility(View.VISIBLE);
		picture_view.setVisibility(View.GONE);
		
		TextView totalViews = (TextView) convertView.findViewById(R.id.txtTotalViews);
		// Concatenation with an empty string turns the count into text.
		totalViews.setText(""+broadcast.getTotalViews());

		VideoLayout videoLayout = (VideoLayout) video_view.findViewById(R.id.video_layout);
		// Passing this adapter makes it the layout's state listener, so onVideoStateChanged hears
		// about its playback.
		videoLayout.onCreate(position, broadcast, this);
		// A recycled layout is kept under its new position only.
		mVideoPlayerHashMap.values().remove(videoLayout);
		// put replaces any layout stored earlier under the same position.
		mVideoPlayerHashMap.put(position, videoLayout);
		
		String thumbPath = broadcast.getThumbsUrl();
		setThumb(broadcast, convertView.findViewById(R.id.loading_progress), (ImageView) video_view.findViewById(R.id.thumbIv), (TextView) video_view.findViewById(R.id.txtVideoLive), broadcast.isLive(), thumbPath);
	}
	
	/**
	 * Shows the loading indicator, sets the live label from isLive, clears any recycled image,
	 * then loads path. On success the indicator hides. On failure a fixed fallback image is
	 * loaded, and the indicator hides when that load starts or fails. Exceptions from starting the
	 * load are printed and ignored.
	 */
	private void setThumb(final Broadcast broadcast, final View progressBar, final ImageView imageView, TextView liveText, boolean isLive, String path){
		
		progressBar.setVisibility(View.VISIBLE);
		
		if(isLive){
			liveText.setVisibility(View.VISIBLE);
		}
		else
			liveText.setVisibility(View.GONE);
		
		imageView.setImageDrawable(null);
		
		try {
			ImageLoader.getInstance().displayImage(path, imageView, Const.getImageOptions(), new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
	
				}
	
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					ImageLoader.getInstance().displayImage("http://www.videoapp.example/style/img/nothumb.jpg", imageView, Const.getImageOptions(), new ImageLoadingListener() {
						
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
	
	private void setDescriptionItem(Broadcast broadcast, View convertView){
		TextView videoTime = (TextView) convertView.findViewById(R.id.video_duration);
		TextView location = (TextView) convertView.findViewById(R.id.locationTv);
		TextView date = (TextView)convertView.findViewById(R.id.dateTv);
		
		// getAddress always returns the city and country joined by a space, so with both parts
		// missing the result is a single space. The trim test below treats that as empty and hides
		// the view while keeping its space. For example, city "Paris" and country "NA" give "Paris
		// ".
		String address = getAddress(broadcast.getCountry(), broadcast.getCity());
		
		location.setText(address);
		
		if(address != null && !address.trim().equals(""))
			location.setVisibility(View.VISIBLE);
		else
			location.setVisibility(View.INVISIBLE);
		
		// A length of null, the text "null" or "0" removes the duration view entirely (GONE); any
		// other text is shown as it is.
		String length = broadcast.getLength();
		
		if(length == null || length.equals("null") || length.equals("0"))
			videoTime.setVisibility(View.GONE);
		else {
			videoTime.setVisibility(View.VISIBLE);
			videoTime.setText(length);
		}

		String time = broadcast.getTimeAgo();

		date.setText(time);
	}
	
	/**
	 * Null, the text "null" and "NA" all count as missing and become empty strings.
	 */
	private String getAddress(String country, String city){
		if(city == null || city.equals("null") || city.equals("NA"))
			city = "";
		if(country == null || country.equals("null") || country.equals("NA"))
			country = "";
		
		return city + " " + country;
	}
	
	@Override
	public void onVideoStateChanged(VideoLayout videoLayout, boolean isPlaying) {
		// A stopping layout is forgotten only if it was the tracked one; a stop from any other
		// layout changes nothing.
		if(lastPlayingVideoLayout == videoLayout && !isPlaying){
			lastPlayingVideoLayout = null;
		}
		else if(isPlaying){
			// only one video plays at a time
			if(lastPlayingVideoLayout != null && lastPlayingVideoLayout != videoLayout){
				lastPlayingVideoLayout.stopVideo();
			}
				
			// The layout that reports playing becomes the tracked one, even if it already was.
			lastPlayingVideoLayout = videoLayout;
		}
	}

	/**
	 * results must not be null, since ArrayList.addAll throws on null. An empty page is the end:
	 * the flag stays set, so reaching the end again sends no other request.
	 */
	public synchronized void onMoreVideoLoaded(List<Broadcast> results) {
		
		broadcasts.addAll(results);
		
		notifyDataSetChanged();
		
		isLoadingMore = results.isEmpty();
	}
	
	/**
	 * Implemented by the owner of the grid; onLoadMore receives the current item count as the
	 * offset of the next page.
	 */
	public interface UserBroadcastsListener{
		public void onLoadMore(int offset);
	}
}
