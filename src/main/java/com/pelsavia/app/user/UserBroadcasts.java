/*
 * Shows a grid of broadcasts fetched by GetUserBroadcastsRequest, under a name and profile picture
 * read from the Helper singleton and a button that opens MainSettingsActivity. onCreate binds the
 * views and wires the listeners, then starts the first load. Each load shows mLoadingDialog and,
 * when a non-empty page arrives, builds a new adapter and sets it on the grid. The adapter's
 * callbacks drive paging, which appends further pages to that same adapter, and deletion, which
 * clears the grid and loads from the start again, as pull-to-refresh also does.
 */
package com.pelsavia.app.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.pelsavia.R;
import com.pelsavia.api.Const;
import com.pelsavia.api.models.Broadcast;
import com.pelsavia.api.requests.GetUserBroadcastsRequest;
import com.pelsavia.app.main.activities.MainSettingsActivity;
import com.pelsavia.app.ui_framework.dialogs.LoadingDialog;
import com.pelsavia.utils.Helper;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;

public class UserBroadcasts extends FragmentActivity{

	/**
	 * Replaced by each successful first-page load; paging results are appended to whichever
	 * adapter this holds.
	 */
	private MyBroadcastsAdapter mAdapter;
	
	private GridView mGrid;
	
	private RelativeLayout adsContainer;

	private AdView adView;
	
	private SwipeRefreshLayout refreshLayout;
    
    private ImageView imgMyProfilePic;
    
    private TextView txtMyName;
    
    private ImageView imgBtnSettings;
    
    /**
     * Package-private. Shown before each request, whether first load or paging, and dismissed in
     * that request's onComplete.
     */
    LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_broadcasts_fragment);
		
		// init must run first: it creates mLoadingDialog, which the load shows, and binds mGrid,
		// which receives the result.
		init();
		
		getUserBroadcasts();
	}
	
	private void init(){
		
		mGrid = (GridView) findViewById(R.id.gridUserBroadcasts);		
		
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.layoutUserBroadcasts);
		
		adsContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
		
		imgMyProfilePic = (ImageView) findViewById(R.id.imgProfilePic);
		
		txtMyName = (TextView) findViewById(R.id.txtMyName);
		
		imgBtnSettings = (ImageView) findViewById(R.id.btnUserSettings);
		
		// Created before initFunction so that the refresh listener wired there can show it.
		mLoadingDialog = new LoadingDialog(this);
		
		initFunction();
	}
	
	private void initFunction(){
		
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Clearing the adapter empties the grid while the new first page loads; a later
				// non-empty result installs a fresh adapter.
				mGrid.setAdapter(null);
				
				getUserBroadcasts();
				
				// The swipe indicator stops at once, and mLoadingDialog shows the reload's
				// progress instead.
				refreshLayout.setRefreshing(false);
			}
		});

		// Name and picture are read only here, once; a null value leaves the layout's default in
		// place.
		if(Helper.getInstance().myName != null){
			
			txtMyName.setText(Helper.getInstance().myName);
		}
		
		if(Helper.getInstance().profilePicPath != null){
			setProfilePic(imgMyProfilePic, Helper.getInstance().profilePicPath);
		}
		
		imgBtnSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserBroadcasts.this, MainSettingsActivity.class);
				
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Fetches the first page on the shared thread pool, so the task runs in parallel rather than
	 * queued behind other AsyncTasks on the default serial executor. The completion callback hands
	 * a non-empty list to onDataLoaded, which replaces the adapter.
	 */
	private void getUserBroadcasts(){
		
		if(mLoadingDialog != null){
			mLoadingDialog.show();
		}
		
		new GetUserBroadcastsRequest(getApplicationContext(), new GetUserBroadcastsRequest.OnCompleteListener() {
			
			@Override
			public void onFailed() {
			}
			
			@Override
			public void onComplete(ArrayList<Broadcast> result) {
				// Every result dismisses the dialog; only a non-empty one fills the grid, so a
				// null, empty or failed load leaves it empty.
				if(mLoadingDialog != null){
					mLoadingDialog.dismiss();
				}
				if (result != null && result.size() > 0) {
					onDataLoaded(result);
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Each call builds a new adapter for the given list, so nothing carries over from the previous
	 * adapter.
	 */
	private void onDataLoaded(final ArrayList<Broadcast> broadcasts) {
		createAdapter(broadcasts);
		mGrid.setAdapter(mAdapter);
	}

	private void createAdapter(final ArrayList<Broadcast> broadcasts) {
		// The listener closes over this activity, so paging and deletion events feed back into
		// mLoadingDialog, mGrid and getUserBroadcasts.
		mAdapter = new MyBroadcastsAdapter(this, broadcasts, new MyBroadcastsAdapter.UserBroadcastsListener() {
			
			@Override
			public void onLoadMore(int offset) {
				
				if(mLoadingDialog != null){
					mLoadingDialog.show();
				}
				
				new GetUserBroadcastsRequest(getApplicationContext(), offset, new GetUserBroadcastsRequest.OnCompleteListener() {
					
					@Override
					public void onFailed() {
					}
					
					@Override
					public void onComplete(ArrayList<Broadcast> result) {
						if (mAdapter != null) {
							if(mLoadingDialog != null){
								mLoadingDialog.dismiss();
							}
							mAdapter.onMoreVideoLoaded(result);
						}
					}
				}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			
			@Override
			public void onDeleted() {
				mGrid.setAdapter(null);
				getUserBroadcasts();
			}
		});
	}
	
	private void loadAds(){
		
		switch(Helper.getInstance().adType){
		
		case 1:
			setFacebookAds();
			break;
		case 2:
			setMillennialmediaAds();
			break;
		case 3:
			setStartAppAds();
			break;
		}
	}
	
	private void setFacebookAds(){
		adsContainer.setVisibility(View.VISIBLE);
		adView = new AdView(UserBroadcasts.this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_320_50);

		adsContainer.addView(adView);
		adView.loadAd();

		adView.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				// fall back to the next ad network
				Helper.getInstance().adType = 2;
				adsContainer.removeAllViews();
				loadAds();
			}
			
			@Override
			public void onAdLoaded(Ad ad) {}
			
			@Override
			public void onAdClicked(Ad ad) {}
		});
	}
	
	private void setMillennialmediaAds(){
		
		try{
			final InlineAd inlineAd = InlineAd.createInstance("YOUR_MM_PLACEMENT_ID", adsContainer);
			
			adsContainer.setVisibility(View.VISIBLE);

	        inlineAd.setListener(new InlineAd.InlineListener() {
				
				@Override
				public void onResized(InlineAd ad, int width, int height, boolean toOriginalSize) {
				}
				
				@Override
				public void onResize(InlineAd ad, int width, int height) {
				}
				
				@Override
				public void onRequestSucceeded(InlineAd ad) {
					Log.v("Lion", "Inline Ad loaded.");
				}
				
				@Override
				public void onRequestFailed(InlineAd ad, InlineAd.InlineErrorStatus errorStatus) {
					// fall back to the next ad network
					Helper.getInstance().adType = 3;
					adsContainer.setVisibility(View.GONE);
					loadAds();
					Log.v("Lion", errorStatus.toString());
				}
				
				@Override
				public void onExpanded(InlineAd ad) {
				}
				
				@Override
				public void onCollapsed(InlineAd ad) {
				}
				
				@Override
				public void onClicked(InlineAd ad) {
				}
				
				@Override
				public void onAdLeftApplication(InlineAd ad) {
				}
			});
			
			if (null != inlineAd) {
				InlineAd.InlineAdMetadata metaData = new InlineAd.InlineAdMetadata().setAdSize(InlineAd.AdSize.BANNER);
				inlineAd.request(metaData);
			}
		}

		catch(MMException e){
			Log.e("Lion", "Error creating inline ad", e);
		}	
	}
	
	private void setStartAppAds(){
		StartAppSDK.init(UserBroadcasts.this, "YOUR_STARTAPP_APP_ID", true);
		
		StartAppAd startAppAd = new StartAppAd(UserBroadcasts.this);
		
		startAppAd.loadAd(new AdEventListener() {			
			@Override
			public void onReceiveAd(com.startapp.android.publish.Ad ad) {
				
			}
			
			@Override
			public void onFailedToReceiveAd(com.startapp.android.publish.Ad ad) {
				// fall back to the next ad network
				Helper.getInstance().adType = 1;
				loadAds();
			}
		});
	}

	/**
	 * Clears the view first so that an earlier picture does not show while the new one loads. If
	 * loading fails, a fixed fallback image is requested into the same view; its own callbacks do
	 * nothing. An exception thrown while starting the load is printed and otherwise ignored.
	 */
	private void setProfilePic(final ImageView imageView, String url){
	
		imageView.setImageDrawable(null);
	
		try {
	
			ImageLoader.getInstance().displayImage(url, imageView, Const.getImageOptions(), new ImageLoadingListener() {
	
				@Override
				public void onLoadingStarted(String imageUri, View view) {
	
				}
	
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
					ImageLoader.getInstance().displayImage("http://www.videoapp.example/style/img/nothumb.jpg", imageView, Const.getImageOptions(), new ImageLoadingListener() {
						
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
	
		}
	
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
