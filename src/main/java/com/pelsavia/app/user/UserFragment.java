/*
 * Shows one user's profile: the name and picture, a grid of that user's broadcasts, and a follow
 * button. The five-argument constructor stores the user's ids, name and follow state in the
 * fragment arguments. onCreateView reads them back, so the values survive the framework
 * re-creating the fragment. Once the view exists, the widgets are bound and the broadcasts are
 * fetched on the thread pool. A non-empty result goes into a UserBroadcastsAdapter, and an empty
 * or null one shows the no-broadcasts text.
 */
package com.pelsavia.app.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.api.Const;
import com.pelsavia.api.models.Broadcast;
import com.pelsavia.api.requests.AddFollowRequest;
import com.pelsavia.api.requests.GetUserBroadcasts;
import com.pelsavia.utils.FacebookUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class UserFragment extends Fragment {	
	
	private long userId;
	
	private Context mContext;
	
	private long userFacebookId;
	
	private String userName;
	
	private boolean isFollowed;
	
	private TextView txtUserName;
	
	private TextView noBroadcasts;
	
	private ImageView userProfilePic;
	
	private SwipeRefreshLayout refreshLayout;
	
	private GridView gridView;
	
	private View mView;
	
	private Button btnFollow;
	
	/**
	 * Fragments are recreated by the framework through a public no-argument constructor; values
	 * given to the other constructor are carried over in the arguments.
	 */
	public UserFragment(){
		
	}
	
	/**
	 * Fields are set here and again from the arguments in onCreateView; the argument keys must
	 * match the ones read there.
	 */
	public UserFragment(Context context, long userId,long userFacebookId, String userName, boolean isFollowed){
		this.userId = userId;
		mContext = context;
		this.userFacebookId = userFacebookId;
		this.userName = userName;
		this.isFollowed = isFollowed;
		Bundle arguments = new Bundle();
		arguments.putLong("userid", userId);
		arguments.putLong("facebookid", userFacebookId);
		arguments.putString("username", userName);
		arguments.putBoolean("follow", isFollowed);
		setArguments(arguments);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A re-created fragment has only its arguments and its activity.
		mContext = getActivity();
		// getArguments() must be non-null, which in this code holds only for instances built with
		// the five-argument constructor.
		userId = getArguments().getLong("userid");
		userFacebookId = getArguments().getLong("facebookid");
		userName = getArguments().getString("username");
		isFollowed = getArguments().getBoolean("follow");
		mView = inflater.inflate(R.layout.user_fragment, container, false);
		
		return mView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initView must run first, because the load's callback writes to gridView and
		// noBroadcasts, which initView binds.
		initView();

        getUserBroadcasts();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initView(){

		userProfilePic = (ImageView) mView.findViewById(R.id.imgUserProfilePic);
		
		// The picture URL comes from FacebookUtil using userFacebookId, which onCreateView has
		// already read from the arguments.
		setUserFacebookPic(userProfilePic);
		
		txtUserName = (TextView) mView.findViewById(R.id.txtUserName);
		txtUserName.setText(userName);
		
		refreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.gridViewContainer);
		
		gridView = (GridView) mView.findViewById(R.id.userBroadcastsGrid);
		
		noBroadcasts = (TextView) mView.findViewById(R.id.txtNoBroadcasts);
		
		btnFollow = (Button) mView.findViewById(R.id.btnFollowUser);
		
		initViewFunctions();
	}
	
	private void initViewFunctions(){
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		
		// A user who is already followed gets the label and no click listener, so the button then
		// does nothing.
		if(isFollowed == true)
			btnFollow.setText("Following");
		else
			btnFollow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The label changes as soon as the button is clicked, before the request
					// answers, and the completion callback ignores the outcome.
					btnFollow.setText("Following");
					
					new AddFollowRequest(mContext, userId, userFacebookId, new AddFollowRequest.OnCompleteListener() {
						
						@Override
						public void onComplete() {

						}
					}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
	}
	
	private void setUserFacebookPic(ImageView imageView){
		String picPath = FacebookUtil.getInstance().getFacebookFriendPicture(userFacebookId);
		
		setProfilePic(imageView, picPath);
	}
	
	private void getUserBroadcasts(){
		new GetUserBroadcasts(mContext, userId, new GetUserBroadcasts.OnCompleteListener() {
			
			@Override
			public void onFailed() {
			}
			
			@Override
			public void onComplete(ArrayList<Broadcast> result) {
				// Only a non-empty list builds the grid; null or empty shows the no-broadcasts
				// text. onFailed does nothing, so a failed load shows neither.
				if(result != null && result.size() > 0)
					onDataLoaded(result);
				else
					noBroadcasts.setVisibility(View.VISIBLE);
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void onDataLoaded(final ArrayList<Broadcast> broadcasts){
		createAdapter(broadcasts);
	}
	
	private void createAdapter(final ArrayList<Broadcast> broadcasts){
		gridView.setAdapter(new UserBroadcastsAdapter(mContext, broadcasts, new UserBroadcastsAdapter.UserBroadcastsListener() {
			
			@Override
			public void onLoadMore(int offset) {
				
			}
		}));
	}
	
	private void refresh(){
		// Ends the pull-to-refresh indicator if it is showing; the broadcast list is not fetched
		// again here.
		if (refreshLayout != null && refreshLayout.isRefreshing()){
			refreshLayout.setRefreshing(false);
		}
	}
	
	/**
	 * Clears the view, then loads url into it; on failure the fixed fallback image is loaded
	 * instead. Errors raised while starting the load are printed and ignored.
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
