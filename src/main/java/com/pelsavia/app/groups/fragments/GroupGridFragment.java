package com.pelsavia.app.groups.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavia.R;
import com.pelsavia.api.models.Group;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.requests.DeleteVideoFromGroupRequest;
import com.pelsavia.api.requests.GetGroupVideosBySentDateRequest;
import com.pelsavia.api.requests.SendToGroupRequest;
import com.pelsavia.app.groups.Helpers.GroupMediaContentList;
import com.pelsavia.app.groups.Helpers.MyGroupsContentList;
import com.pelsavia.app.groups.activities.GroupSettingsActivity;
import com.pelsavia.app.groups.adapters.GroupMediaGridAdapter;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.ui_framework.dialogs.FirstLoadingDiaglog;
import com.pelsavia.app.ui_framework.dialogs.LoadingDialog;
import com.pelsavia.app.ui_framework.fragments.HeaderFragment;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.GroupMediaDB;
import com.pelsavia.utils.Helper;
import com.pelsavia.utils.media_chooser_camra.MediaChooserActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Needed because the constructor that takes arguments is not the default one.
 */
@SuppressLint("ValidFragment")
public class GroupGridFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<GridView>, MainActivity.OrientationChangedListener {
	
	/**
	 * Key used to read the new group name from the settings result.
	 */
	public static final String EXTRA_GROUP_NAME = "extra_group_name";
	
	private static final int SELECT_PICTURE = 11;
	private static final int REQUEST_GROUP_NAME = 1;
	
	private boolean exitFragment = false;

	private boolean isActivityResult = false;
	private ArrayList<Media> activityResults =  new ArrayList<Media>();

	private Group mGroup;
	private Media [] mSentMedia;
	private String mVideoId;
	private FragmentActivity mContext;
	View mView;
	private GroupMediaGridAdapter mAdapter;
	private GridView mGridView;
	private LoadingDialog mLoadingDialog;
	private LinearLayout adsLayout;
	
	FirstLoadingDiaglog firstLoadingDiaglog;

	private LinearLayout tabSendToGroup;
	
	
	
	/**
	 * Called only when sending fails with removal from the group.
	 */
	public interface OnGroupFragmentListener {
		public void onBackToGroupFragment ();
	}
	
	private OnGroupFragmentListener mOnGroupFragmentListener;
	
	SwipeRefreshLayout refreshLayout;
	
	public GroupGridFragment(){
		
	}
	
	public GroupGridFragment (FragmentActivity context, Group group, Media [] sentMedia, String videoId, OnGroupFragmentListener _OnGroupFragmentListener){
		mContext = context;
		mGroup = group;
		mSentMedia = sentMedia;
		mVideoId = videoId;
		
		mOnGroupFragmentListener = _OnGroupFragmentListener;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.main_my_media_grid_fragment,
				container, false);

		// The system recreates fragments through the no-argument constructor, which leaves
		// mContext, mGroup and the listener null. In that case only the bare layout is returned
		// and nothing is loaded.
		if (mContext == null) {
			return mView;
		}

		initView();
		initHeaderView();
		initViewFunctions();
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		// This is the literal string "null", not a null reference. It is sent as-is whenever no
		// local media exists.
		String sentDate = "null";
		boolean isLoading = true;
		
		try {
			getGroupContent();
		
				if (mSentMedia != null && mSentMedia.length > 0) {	
					for (Media media : mSentMedia) {
						// Prepending one at a time reverses the order, so the last item of
						// mSentMedia ends up first. getGroupContent has just reset the shared
						// list, so these go on top of the stored copy.
						GroupMediaContentList.getInstance().mMediaList.add(0, media);
					}
				}
				if (GroupMediaContentList.getInstance().mMediaList.size() > 0) {
					onDataLoaded (GroupMediaContentList.getInstance().mMediaList);
					sentDate = getLastDateInGroup();
					isLoading = false;
				} else {
					tabSendToGroup.setVisibility(View.VISIBLE);
				}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// The blocking dialog is shown only when nothing was found locally. Otherwise the request
		// starts from the last stored sent date.
		getGroupMediaRequest(sentDate, isLoading, false);
	
		return mView;

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		exitFragment = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		exitFragment = true;
	}
	

	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_GROUP_NAME && resultCode == Activity.RESULT_OK) {
			
			String groupName = data.getStringExtra(EXTRA_GROUP_NAME);

			updateTitle(groupName);
		}
		
		if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK) {

			@SuppressWarnings("unchecked")
			final ArrayList<Media> fileNames = (ArrayList<Media>) data
					.getSerializableExtra("MULTIPLEFILENAMES");
			isActivityResult = true;
			
			DatabaseHelper dbHelper = DatabaseHelper.create (mContext);
			
			// Each chosen item is prepended, which reverses the chooser's order. The matching
			// counter is bumped and a database row is written. A failed row write is only logged
			// and the loop continues.
			for (Media media : fileNames) {

				GroupMediaContentList.getInstance().mMediaList.add(0, media);
				
				if(media.isPicture()){
					GroupMediaContentList.getInstance().mTotalPictures ++;
				}
				else{
					GroupMediaContentList.getInstance().mTotalVideos ++;
				}
				
				GroupMediaDB gmDB = Helper.getInstance().createGroupMediaDB(media, mGroup.getGroupID());
				try {
					dbHelper.createGroupMediaDB(gmDB);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
			// A single helper serves the whole loop and is closed once afterwards.
			dbHelper.onDestroy();

			// The dialog cannot be cancelled until the send request calls back. Both callbacks
			// make it cancelable before dismissing it.
			final LoadingDialog loadingDialog = new LoadingDialog(mContext);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			loadingDialog.setCanceledOnTouchOutside(false);
			
			// Set on every send, before the request finishes.
			MyGroupsContentList.getInstance().doRefresh = true;
			
			Toast.makeText(mContext, mContext.getString(R.string.toast_send_chooser_to_group), Toast.LENGTH_SHORT).show();
			
			// The adapter exists only after some earlier load found data. Until then the full
			// setup path builds it.
			if (mAdapter == null) {
				onDataLoaded (GroupMediaContentList.getInstance().mMediaList);
			}
			else{
				mAdapter.refresh(GroupMediaContentList.getInstance().mMediaList, -1, GroupMediaContentList.getInstance().mTotalVideos, GroupMediaContentList.getInstance().mTotalPictures);
			}
			
			ArrayList<Integer> chosenGroups = new ArrayList<Integer>();
			chosenGroups.add(mGroup.getGroupID());
			
			new SendToGroupRequest(mContext, chosenGroups, fileNames, loadingDialog, new SendToGroupRequest.OnCompleteListener() {
				
				@Override
				public void onComplete() {
					loadingDialog.setCancelable(true);
					loadingDialog.dismiss();
				}

				@Override
				public void onFailWithRemoveFromGroup () {
					loadingDialog.setCancelable(true);
					loadingDialog.dismiss();
					
					if (mOnGroupFragmentListener != null) {
						mOnGroupFragmentListener.onBackToGroupFragment();
					}
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	@Override
	public void onOrientationChanged(int newOrientation) {
		if (mAdapter != null) {
			mAdapter.onOrientationChanged(newOrientation);
		}
 	}
	

	
	private void refreshGroupMedia() {
		
		getGroupContent();


		if (GroupMediaContentList.getInstance().mMediaList != null && GroupMediaContentList.getInstance().mMediaList.size() > 0) {
			
			onDataLoaded (GroupMediaContentList.getInstance().mMediaList);

			GroupMediaContentList.getInstance().groupId = mGroup.getGroupID();
			updateTitle(GroupMediaContentList.getInstance().mTitle);
			
			int pos =  GroupMediaContentList.getInstance().position;
		    mGridView.setVerticalScrollbarPosition(pos - 1);
			
			startPlayingVideoIfExist();
					
		}
	}

	private void updateTitle(String groupTitle) {

		mGroup.setTitle(groupTitle);
		
		if (getChildFragmentManager() != null && getChildFragmentManager().findFragmentById(R.id.action_bar) != null ) {

			HeaderFragment headerFragment = (HeaderFragment) getChildFragmentManager()
					.findFragmentById(R.id.action_bar);
			headerFragment.setTitle(mGroup.getGroupTitle());
		}
	}
	
	
	private void startPlayingVideoIfExist() {
		if (mVideoId == null || mVideoId.length() == 0) {
			return;
		}

		if (!exitFragment) {
			
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					// Checked again because the fragment may pause during the 1000 ms delay.
					// exitFragment is reset on every resume and set on every pause.
					if (!exitFragment) {
						mAdapter.startPlayingMediaItem(mVideoId);
					}
				}
			}, 1000);
		}
	}
	

	
	private void onDataLoaded (List<Media> result) {
		addSentMedia (result);
		setHeader(mView);
		createAdapter();

		mGridView.setAdapter(mAdapter);
		
	}
	
	private void onDataRefreshed() {
		String sentDate = "null";
		firstLoadingDiaglog = new FirstLoadingDiaglog(mContext); 
		firstLoadingDiaglog.show();
		new GetGroupVideosBySentDateRequest(mContext, sentDate, mGroup.getGroupID(), new GetGroupVideosBySentDateRequest.OnCompleteListener() {
			
			@Override
			public void onFailWithRemoveFromGroup() {
				firstLoadingDiaglog.dismiss();
			}
			
			@Override
			public void onComplete(GetGroupVideosBySentDateRequest.GroupVideosResult result) {
				
				// The dialog is dismissed whatever the result, a failed request included.
				firstLoadingDiaglog.dismiss();

				if (result != null && result.groupMedia != null) {
				
					
				addSentMedia(result.groupMedia);
				
				// The shared list is reloaded from the database first. Then the totals are
				// replaced by the server counts.
				getGroupContent();
				
				GroupMediaContentList.getInstance().mTotalPictures = result.groupPicturesCount;
				GroupMediaContentList.getInstance().mTotalVideos = result.groupVideosCount;
				// A group that had no media yet has no adapter; the reloaded list builds it.
				if (mAdapter == null) {
					onDataLoaded (GroupMediaContentList.getInstance().mMediaList);
				} else {
					mAdapter.refresh(GroupMediaContentList.getInstance().mMediaList,-1,  result.groupVideosCount,result.groupPicturesCount);
				}
				}
				
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Prepends each sent item whose media ID is missing from result, and changes result in place.
	 * Each newly added item is included in later scans, so a repeated ID in mSentMedia is only
	 * added once.
	 */
	private void addSentMedia (List <Media> result) {
		if (mSentMedia != null) {

			for (Media sentMedia : mSentMedia) {
				
				boolean wasFound = false;
				for (Media media : result) {
					
					if (media.getMediaID().equals(sentMedia.getMediaID())) {
						wasFound = true;
					}
				}

				if (!wasFound) {
					result.add(0, sentMedia);
				}
			}
		}
	}
	
	public int getGroupId(){
		return mGroup.getGroupID();
	}
	
	private void getGroupContent(){
		DatabaseHelper dbHelper =  DatabaseHelper.create (mContext);
		try{
			GroupMediaContentList.getInstance().mMediaList.clear();
			GroupMediaContentList.getInstance().mPicturesList.clear();
			GroupMediaContentList.getInstance().imagesInsideArr = 0;
			// The clear calls empty the previous list object, so anything still holding that
			// reference sees it empty. The field then points to a new list read from the database.
			GroupMediaContentList.getInstance().mMediaList = dbHelper.getGroupMedia(mGroup.getGroupID());
			GroupMediaContentList.getInstance().mTotalPictures = mGroup.getNumOfPictures();
			GroupMediaContentList.getInstance().mTotalVideos = mGroup.getNumOfVideos();

			
			dbHelper.onDestroy();
			
		}
		catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	private String getLastDateInGroup() throws SQLException{
		DatabaseHelper dbHepler = DatabaseHelper.create (mContext);
		String returnString = dbHepler.getLastSentDate(mGroup.getGroupID());
		dbHepler.onDestroy();
		
		return returnString;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		String sentDate = "null";
		
		// With an empty list, sentDate stays "null".
		if (!GroupMediaContentList.getInstance().mMediaList.isEmpty()) {
			try {
				sentDate = getLastDateInGroup();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		// Fallback that stops the swipe spinner after 4000 ms.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (refreshLayout.isRefreshing())
				refreshLayout.setRefreshing(false);
			}
		}, 4000);
		
		getGroupMediaRequest(sentDate, false, false);
		
	}
	
	private void setHeader(View view) {

		TextView videos = (TextView) view.findViewById(R.id.videosTv);
		TextView pictures = (TextView) view.findViewById(R.id.picturesTv);
		TextView percentage = (TextView) view.findViewById(R.id.percentageText);
		ProgressBar totalUsage = (ProgressBar) view.findViewById(R.id.total_usage_progress);

		videos.setText(mContext.getResources().getString(R.string.my_videos_videos, GroupMediaContentList.getInstance().mTotalVideos));
		pictures.setText(mContext.getResources().getString(R.string.my_videos_pictures, GroupMediaContentList.getInstance().mTotalPictures));
		
		// Group view hides the storage usage bar and its percentage.
		totalUsage.setVisibility(View.GONE);
		percentage.setVisibility(View.GONE);
	}
	
	public void initView() {

		adsLayout = (LinearLayout) mView.findViewById (R.id.adsLayout);
		adsLayout.setVisibility(View.GONE);

		mGridView = (GridView) mView.findViewById(R.id.my_media_grid);
		refreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.grid_view_container);
		tabSendToGroup = (LinearLayout) mView.findViewById(R.id.layout_group_upload_first_time);
	}
	
	public void initViewFunctions() {
		
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				try {
					String sentDate = getLastDateInGroup();
					getGroupMediaRequest(sentDate, false, false);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	public void initHeaderView() {
		HeaderFragment headerFragment = HeaderFragment.createActionBar(mGroup.getGroupTitle(), true, new HeaderFragment.ActionBarListener() {
			
			@Override
			public void onSettingsClicked() {
				Intent intent = new Intent (mContext, GroupSettingsActivity.class);
				intent.putExtra("group", mGroup);
				startActivityForResult(intent, REQUEST_GROUP_NAME);
			}
			
			@Override
			public void onInternetModeActivated() {
				onDataRefreshed();
			}

		});
		
		headerFragment.setSendToGroupBtnEnabled(true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(
						new Intent(mContext, MediaChooserActivity.class),
						SELECT_PICTURE);
			}
			
		});
		 
		// commit() runs later, so updateTitle can find no header yet. In that case the new title
		// is kept only in mGroup.
		getChildFragmentManager()
				.beginTransaction()
				.add(R.id.action_bar,
						headerFragment)
				.commit();
		
	}
	
	public void createAdapter() {
		mAdapter = new GroupMediaGridAdapter(mContext, mGroup.getGroupID(),
				GroupMediaContentList.getInstance().mMediaList, -1, GroupMediaContentList.getInstance().mTotalVideos, GroupMediaContentList.getInstance().mTotalPictures,
				new GroupMediaGridAdapter.MediaListAdapterListener() {

					@Override
					public void onDeleteMedia(Media mediaToDelete) {

						DatabaseHelper dbHepler =  DatabaseHelper.create (mContext);
						
						
						try {
							// The local row is removed before the server request is started.
							dbHepler.deleteIfExist(mediaToDelete, mGroup.getGroupID());
							
							dbHepler.onDestroy(); // close connection.

						} catch (SQLException e) {
							e.printStackTrace();
						}
						
						DeleteVideoFromGroupRequest deleteDialog = new DeleteVideoFromGroupRequest(mediaToDelete,
								mGroup, mContext);

						deleteDialog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						
					}

		
					@Override
					public void onSendToButtonPressed() {
					}

					@Override
					public void onShareButtonPressed() {
						
					
					}

					@Override
					public void onEmptyList() {
						// This checks the shared list, not the adapter's own copy.
						if (GroupMediaContentList.getInstance().mMediaList.isEmpty()) {
							mView.findViewById(R.id.empty_list_text).setVisibility(View.VISIBLE);
							LinearLayout layout = (LinearLayout) getView().findViewById(R.id.instruction_group);							
							TextView text = (TextView) (TextView) getView().findViewById(R.id.instruction_text_group);
							layout.setVisibility(View.VISIBLE);
							
							text.setText(getResources().getString(R.string.group_videos_tooltip));
						}
						
					}

					@Override
					public void onNonEmptyList() {
						if (getView() != null) {
							getView().findViewById(R.id.instruction_group).setVisibility(View.INVISIBLE);
							getView().findViewById(R.id.empty_list_text).setVisibility(View.INVISIBLE);
							getView().findViewById(R.id.layout_group_upload_first_time).setVisibility(View.GONE);
						}
						
					}
				});
	}

	public void getGroupMediaRequest(String sentDate, boolean isLoading, final boolean isAfterDelete) {
		if (isLoading) {
			mLoadingDialog = new LoadingDialog(mContext);
			mLoadingDialog.show();
			mLoadingDialog.setCanceledOnTouchOutside(false);			
		}
		
		// The swipe spinner is stopped as soon as a request starts, not when it finishes.
		if(refreshLayout != null && refreshLayout.isRefreshing() )
			refreshLayout.setRefreshing(false);
		
		new GetGroupVideosBySentDateRequest(mContext, sentDate, mGroup.getGroupID(), new GetGroupVideosBySentDateRequest.OnCompleteListener() {
	
			@Override
			public void onComplete(GetGroupVideosBySentDateRequest.GroupVideosResult result) {

				// An empty or missing result leaves the grid untouched, except when a delete
				// triggered the request (see below).
				if ((result != null && result.groupMedia != null && result.groupMedia.size() > 0)) {
					MyGroupsContentList.getInstance().doRefresh = true;
					addSentMedia(result.groupMedia);
					
					getGroupContent();
					
					if (mAdapter == null) {
						onDataLoaded (result.groupMedia);
					} else {
						mAdapter.refresh(GroupMediaContentList.getInstance().mMediaList, -1, result.groupVideosCount, result.groupPicturesCount);
					}
				}
				
				// After a delete, the adapter is refreshed even from an empty result so that
				// removed items disappear. A null result is skipped.
				if (isAfterDelete){
					getGroupContent();
					if (mAdapter != null && result != null) {
						mAdapter.refresh(GroupMediaContentList.getInstance().mMediaList, -1, result.groupVideosCount, result.groupPicturesCount);
					}
				}
				
				// This dismisses the dialog whether or not this call showed it, so a dialog from
				// an earlier request is closed too.
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}
			
			@Override
			public void onFailWithRemoveFromGroup () {
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
	}         

	public void refreshMediaAfterDelete() {
		
		// Reuses the dialog from an earlier request when one exists.
		if(mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(mContext);
		}
		
		mLoadingDialog.show();
		
		getGroupContent();
		
		if (mAdapter != null) {
			mAdapter.refresh(GroupMediaContentList.getInstance().mMediaList, -1, GroupMediaContentList.getInstance().mTotalVideos, GroupMediaContentList.getInstance().mTotalPictures);
		}
		
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
	

	public void refreshAfterAddedToGroup () {
		try {
			String sentDate = getLastDateInGroup();
			// Shows the blocking dialog and takes the after-delete path, so the adapter is
			// refreshed even when the response holds no media.
			getGroupMediaRequest(sentDate, true, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
}
