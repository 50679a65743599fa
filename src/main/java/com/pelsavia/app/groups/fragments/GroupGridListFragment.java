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
import com.pelsavia.app.groups.adapters.GroupMediaGridListAdapter;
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
 * This Fragment creates a Gridview of media in group and provide all the operations to make on
 * each item
 * <p/>
 * This fragment holds a GridView and Loading dialog to present the progress with server calls
 */
@SuppressLint("ValidFragment")
public class GroupGridListFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener<GridView>,
        MainActivity.OrientationChangedListener {

    private static final int REQUEST_GROUP_NAME = 1;
    public static final String EXTRA_GROUP_NAME = "extra_group_name";
    View mView;
    private static final int SELECT_PICTURE = 11;
    private String mVideoId;
    private OnGroupFragmentListener mOnGroupFragmentListener;
    private boolean exitFragment = false;
    private boolean isActivityResult = false;
    private LoadingDialog mLoadingDialog;
    private GroupMediaGridListAdapter mAdapter;
    private GridView mGridView;
    private Group mGroup;
    private Media[] mSentMedia;
    FirstLoadingDiaglog firstLoadingDiaglog;
    private ArrayList<Media> activityResults = new ArrayList<Media>();
    private FragmentActivity mContext;

    private LinearLayout adsLayout;

    public GroupGridListFragment() {

    }

    public GroupGridListFragment(FragmentActivity context, Group group,
            Media[] media, String videoId,
            OnGroupFragmentListener onGroupFragmentListener) {
        this.mContext = context;
        mGroup = group;
        mSentMedia = media;
        mVideoId = videoId;
        mOnGroupFragmentListener = onGroupFragmentListener;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.main_my_media_grid_list_fragment, container, false);

        // When the fragment comes from the no-argument constructor, mContext is null, so the
        // inflated layout is returned with no header, adapter or server request.
        if (mContext == null) {
            return mView;
        }

        initView();
        initHeaderView();
        initViewFunctions();

        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancels every notification posted by the app, not only ones for this group.
        notificationManager.cancelAll();

        // The literal string "null", not a null reference, is passed as the sent date when there
        // is no local media.
        String sentDate = "null";
        boolean isLoading = true;

        // show my medias
        try {
            // getGroupContent replaces the shared list with the database rows, so media handed in
            // through the constructor must be added after this call or it would be wiped.
            getGroupContent();

            // calling sent intent
            if (mSentMedia != null && mSentMedia.length > 0) {
                // Each item is inserted at index 0, so the order is reversed: sent media [A, B]
                // ends up as B, A, then the stored rows.
                for (Media media : mSentMedia) {
                    GroupMediaContentList.getInstance().mMediaList.add(0, media);
                }
            }

            if (GroupMediaContentList.getInstance().mMediaList.size() > 0) {

                onDataLoaded(GroupMediaContentList.getInstance().mMediaList,
                        GroupMediaContentList.getInstance().mTotalVideos,
                        GroupMediaContentList.getInstance().mTotalPictures);

                // check if list is not empty get the date of last sent media
                // under
                // this group

                sentDate = getLastDateInGroup();
                // With a cached list already on screen, the fetch runs without the blocking dialog
                // and asks only for media after the last stored sent date.
                isLoading = false;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // make server request to get all the media inside proviced group
        getGroupMediaRequest(sentDate, isLoading);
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
        // Read by the delayed playback in startPlayingVideoIfExist so it does not start once the
        // fragment is paused.
        exitFragment = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GROUP_NAME && resultCode == Activity.RESULT_OK) {
            String groupTitle = data.getStringExtra(EXTRA_GROUP_NAME);
            updateTitle(groupTitle);
        }

        // get the video which ask to send from the media chooser
        if (requestCode == SELECT_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {

                ArrayList<Media> fileNames = (ArrayList<Media>) data.getSerializableExtra("MULTIPLEFILENAMES");
                isActivityResult = true;
                DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
                // Each chosen item is prepended, counted, and written to the database, so it
                // survives the next getGroupContent, which reloads from the database.
                for (Media media : fileNames) {
                    GroupMediaContentList.getInstance().mMediaList.add(0, media);
                    if (media.isPicture()) {
                        GroupMediaContentList.getInstance().mTotalPictures++;
                    } else {
                        GroupMediaContentList.getInstance().mTotalVideos++;
                    }
                    // insert the new video into database
                    GroupMediaDB db = Helper.getInstance().createGroupMediaDB(
                            media, mGroup.getGroupID());

                    try {
                        databaseHelper.createGroupMediaDB(db);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                // One helper serves all the inserts and is released after the loop.
                databaseHelper.onDestroy();

                // The dialog cannot be cancelled until the send request calls back; both callbacks
                // make it cancelable again before dismissing.
                final LoadingDialog loadingDialog = new LoadingDialog(mContext);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                loadingDialog.setCanceledOnTouchOutside(false);

                MyGroupsContentList.getInstance().doRefresh = true;

                Toast.makeText(mContext,
                        mContext.getString(R.string.toast_send_chooser_to_group), Toast.LENGTH_SHORT)
                        .show();

                // if nothing in the list
                if (mAdapter == null) {

                    // create the adapter

                    onDataLoaded(GroupMediaContentList.getInstance().mMediaList,
                            GroupMediaContentList.getInstance().mTotalVideos,
                            GroupMediaContentList.getInstance().mTotalPictures);

                } else {
                    // if list already exist refresh the adapter

                    mAdapter.refresh(GroupMediaContentList.getInstance().mMediaList, -1,
                            GroupMediaContentList.getInstance().mTotalVideos,
                            GroupMediaContentList.getInstance().mTotalPictures);

                }

                // make request to server to send the medias

                ArrayList<Integer> chosenGroups = new ArrayList<Integer>();
                // The send targets only this group.
                chosenGroups.add(mGroup.getGroupID());
                new SendToGroupRequest(mContext, chosenGroups, fileNames, loadingDialog,
                        new SendToGroupRequest.OnCompleteListener() {

                            @Override
                            public void onFailWithRemoveFromGroup() {
                                loadingDialog.setCancelable(true);
                                loadingDialog.dismiss();
                                if (mOnGroupFragmentListener != null) {
                                    mOnGroupFragmentListener.onBackToGroupFragment();
                                }
                            }

                            @Override
                            public void onComplete() {
                                loadingDialog.setCancelable(true);
                                loadingDialog.dismiss();
                            }

                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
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

        if (GroupMediaContentList.getInstance().mMediaList != null
                && GroupMediaContentList.getInstance().mMediaList.size() > 0) {

            onDataLoaded(GroupMediaContentList.getInstance().mMediaList,
                    GroupMediaContentList.getInstance().mTotalVideos,
                    GroupMediaContentList.getInstance().mTotalPictures);
            GroupMediaContentList.getInstance().groupId = mGroup.getGroupID();
            updateTitle(GroupMediaContentList.getInstance().mTitle);

            int index = GroupMediaContentList.getInstance().position;
            mGridView.setVerticalScrollbarPosition(index - 1);

            startPlayingVideoIfExist();
        }
    }

    private void updateTitle(String groupTitle) {
        mGroup.setTitle(groupTitle);

        if (getChildFragmentManager() != null
                && getChildFragmentManager().findFragmentById(R.id.action_bar) != null) {
            HeaderFragment headerFragment = (HeaderFragment) getChildFragmentManager()
                    .findFragmentById(R.id.action_bar);
            headerFragment.setTitle(mGroup.getGroupTitle());
        }
    }

    private void startPlayingVideoIfExist() {

        // Playback needs a non-empty video id and a resumed fragment. exitFragment is checked
        // again after the 1000 ms delay because onPause can happen during the wait.
        if (mVideoId != null && mVideoId.length() != 0 && !exitFragment) {
           final Handler handler = new Handler();

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!exitFragment) {
                        mAdapter.startPlayingMediaItem(mVideoId);
                    }
                }
            }, 1000);

        }
    }

    // runs the media into list
    private void onDataLoaded(List<Media> result,
            int totalVideos,
            int totalPictures) {
        // The header and the adapter read their counts and list from GroupMediaContentList, not
        // from these arguments, so callers must update those fields first.
        addSentMedia(result);

        setHeader(mView);

        createAdapter();
        mGridView.setAdapter(mAdapter);

    }

    private void onDataRefreshed() {
        String sentDate = "null";
        // This dialog is dismissed when the request ends, whatever its result.
        firstLoadingDiaglog = new FirstLoadingDiaglog(mContext);
        firstLoadingDiaglog.show();

        // get old videos
        new GetGroupVideosBySentDateRequest(mContext, sentDate, mGroup.getGroupID(),
                new GetGroupVideosBySentDateRequest.OnCompleteListener() {

                    @Override
                    public void onComplete(GetGroupVideosBySentDateRequest.GroupVideosResult result) {

                        firstLoadingDiaglog.dismiss();
                        if (result != null) {

                            if (result.groupMedia != null) {
                                addSentMedia(result.groupMedia);
                                // getGroupContent resets the counts from mGroup, so the server
                                // counts are assigned after it.
                                getGroupContent();
                                GroupMediaContentList.getInstance().mTotalPictures =
                                        result.groupPicturesCount;
                                GroupMediaContentList.getInstance().mTotalVideos =
                                        result.groupVideosCount;
                                // A group that had no media yet has no adapter; the reloaded list
                                // builds it.
                                if (mAdapter == null) {
                                    onDataLoaded(GroupMediaContentList.getInstance().mMediaList,
                                            result.groupVideosCount, result.groupPicturesCount);
                                } else {
                                    mAdapter.refresh(GroupMediaContentList.getInstance().mMediaList, -1,
                                            result.groupVideosCount, result.groupPicturesCount);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailWithRemoveFromGroup() {
                        firstLoadingDiaglog.dismiss();
                    }

                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Mutates the given list in place, so it must be modifiable. A sent item is prepended only if
     * no item with the same media id is already there. Because the list grows as items are added,
     * a repeated id in mSentMedia is added once. Does nothing when mSentMedia is null.
     */
    private void addSentMedia(List<Media> result) {

        // add media sent from another intent if it is not in the list yet
        if (mSentMedia != null) {
            for (Media sentMedia : mSentMedia) {
                boolean addSameItem = false;
                for (Media media : result) {
                    if (media.getMediaID().equals(sentMedia.getMediaID())) {
                        addSameItem = true;
                    }
                }
                if (!addSameItem) {
                    result.add(0, sentMedia);
                }
            }

        }
    }

    public int getGroupId() {
        return mGroup.getGroupID();
    }

    /**
     * Clears the shared lists and resets imagesInsideArr, then swaps in a fresh list from the
     * database. Counts come from mGroup, not from the rows. If the query throws, the list stays
     * cleared and the counts keep their old values.
     */
    private void getGroupContent() {

        DatabaseHelper mDbHelper = DatabaseHelper.create(mContext);
        try {
            GroupMediaContentList.getInstance().mMediaList.clear();
            GroupMediaContentList.getInstance().mPicturesList.clear();
            GroupMediaContentList.getInstance().imagesInsideArr = 0;
            GroupMediaContentList.getInstance().mMediaList = mDbHelper.getGroupMedia(mGroup
                    .getGroupID());
            GroupMediaContentList.getInstance().mTotalPictures = mGroup.getNumOfPictures();
            GroupMediaContentList.getInstance().mTotalVideos = mGroup.getNumOfVideos();
            mDbHelper.onDestroy();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // get the date of last send media under this group
    private String getLastDateInGroup() throws SQLException {
        DatabaseHelper mDbHelper = DatabaseHelper.create(mContext);
        String returnString = mDbHelper.getLastSentDate(mGroup.getGroupID());
        mDbHelper.onDestroy();

        return returnString;
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        String sentDate = "null";

        // With local media, pull-to-refresh asks only for media after the last stored sent date;
        // otherwise it uses the "null" sent date.
        if (!GroupMediaContentList.getInstance().mMediaList.isEmpty()) {

            try {
                sentDate = getLastDateInGroup();
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

           final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
            }
        }, 4000);

        // No loading dialog on pull-to-refresh.
        getGroupMediaRequest(sentDate, false);

    }

    // set the header of the grid view to show media count in group
    private void setHeader(View view) {
       TextView videosTxt = (TextView) view.findViewById(R.id.videosTv);
        TextView picturesTxt = (TextView) view.findViewById(R.id.picturesTv);
        TextView percentageTxt = (TextView) view.findViewById(R.id.percentageText);
        ProgressBar totalUsage = (ProgressBar) view.findViewById(R.id.total_usage_progress);

        videosTxt.setText(mContext.getResources().getString(R.string.my_videos_videos,
                GroupMediaContentList.getInstance().mTotalVideos));
        picturesTxt.setText(mContext.getResources().getString(R.string.my_videos_pictures,
                GroupMediaContentList.getInstance().mTotalPictures));
        // Storage usage is not shown for a group.
        totalUsage.setVisibility(View.GONE);
        percentageTxt.setVisibility(View.GONE);
    }

    /**
     * Functions For Setting up the View
     */

    public void initView() {

        adsLayout = (LinearLayout) mView.findViewById(R.id.adsLayout);
        adsLayout.setVisibility(View.GONE);
        mGridView = (GridView) mView.findViewById(R.id.my_media_grid);

    }

    public void initViewFunctions() {

    }

    public void initHeaderView() {

        HeaderFragment headerFragment = HeaderFragment.createActionBar(mGroup.getGroupTitle(),
                true,
                new HeaderFragment.ActionBarListener() {

                    @Override
                    public void onSettingsClicked() {
                        Intent intent = new Intent(mContext,
                                GroupSettingsActivity.class);
                        // This putExtra call compiles only because Group is Serializable or
                        // Parcelable.
                        intent.putExtra("group", mGroup);
                        // The settings screen reports a rename under REQUEST_GROUP_NAME, which
                        // onActivityResult applies to the title.
                        startActivityForResult(intent, REQUEST_GROUP_NAME);
                    }

                    @Override
                    public void onInternetModeActivated() {
                        // A full reload with the "null" sent date.
                        onDataRefreshed();
                    }
                    
                });
        
        headerFragment.setSendToGroupBtnEnabled(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MediaChooserActivity.class);
                // The chosen media comes back in onActivityResult under SELECT_PICTURE.
                startActivityForResult(intent, SELECT_PICTURE);
            }
        });

        // The header lives in the child fragment manager at R.id.action_bar, where updateTitle
        // looks it up. commit() is asynchronous, so that lookup can return null until the
        // transaction runs.
        getChildFragmentManager().beginTransaction().add(R.id.action_bar, headerFragment).commit();
    }

    public void createAdapter() {

        mAdapter = new GroupMediaGridListAdapter(
                mContext, mGroup.getGroupID(), GroupMediaContentList.getInstance().mMediaList,
                -1,
                GroupMediaContentList.getInstance().mTotalVideos,
                GroupMediaContentList.getInstance().mTotalPictures,
                new GroupMediaGridListAdapter.MediaListAdapterListener() {

                    @Override
                    public void onDeleteMedia(final Media media) {
                        DatabaseHelper mDbHelper = DatabaseHelper.create(mContext);

                        // if found list item delete it
                        try {
                            // The local row is removed before the server request starts and is not
                            // restored here whatever the request's outcome.
                            mDbHelper.deleteIfExist(media, mGroup.getGroupID());
                            mDbHelper.onDestroy();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        new DeleteVideoFromGroupRequest(media, mGroup, mContext)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }

                    @Override
                    public void onShareButtonPressed() {
                    }

                    @Override
                    public void onSendToButtonPressed() {

                    }

                    @Override
                    public void onEmptyList() {

                        // Checks the shared list, not the adapter's contents.
                        if (GroupMediaContentList.getInstance().mMediaList.isEmpty()) {
                            mView.findViewById(R.id.empty_list_text).setVisibility(View.VISIBLE);
                            LinearLayout ll = ((LinearLayout) getView()
                                    .findViewById(R.id.instruction_group));
                            TextView tv = ((TextView) getView()
                                    .findViewById(R.id.instruction_text_group));
                            ll.setVisibility(View.VISIBLE);
                            tv.setText(getResources().getString(R.string.group_videos_tooltip));
                        }

                    }

                    @Override
                    public void onNonEmptyList() {
                        // Guards against the callback arriving after the fragment's view is gone.
                        if (getView() != null) {
                            getView().findViewById(R.id.instruction_group).setVisibility(View.INVISIBLE);
                            getView().findViewById(R.id.empty_list_text).setVisibility(View.INVISIBLE);
                        }

                    }

                });

    }

    // get all the media inside this group
    public void getGroupMediaRequest(String sentDate, boolean isLoading) {
        // The dialog is shown only for a first load with nothing cached.
        if (isLoading) {
            mLoadingDialog = new LoadingDialog(mContext);
            mLoadingDialog.show();
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }

        new GetGroupVideosBySentDateRequest(mContext, sentDate, mGroup.getGroupID(),
                new GetGroupVideosBySentDateRequest.OnCompleteListener() {

                    @Override
                    public void onComplete(GetGroupVideosBySentDateRequest.GroupVideosResult result) {
                        // A null or empty result leaves the current list and adapter untouched.
                        if (result != null && result.groupMedia != null
                                && result.groupMedia.size() > 0) {

                            MyGroupsContentList.getInstance().doRefresh = true;

                            addSentMedia(result.groupMedia);
                            // Runs after addSentMedia: it reloads the shared list from the
                            // database and resets the counts from mGroup, while refresh receives
                            // the server's counts.
                            getGroupContent();

                            // create the adapter
                            if (mAdapter == null) {

                                onDataLoaded(result.groupMedia,
                                        result.groupVideosCount, result.groupPicturesCount);
                            } else {
                                // if list already exist refresh the
                                // adapter
                                mAdapter.refresh(GroupMediaContentList.getInstance().mMediaList, -1,
                                        result.groupVideosCount, result.groupPicturesCount);
                            }
                        }
                        // Created only so isShowing can be checked. The dialog is dismissed on
                        // every completion, including null or empty results.
                        if (mLoadingDialog == null) {
                            mLoadingDialog = new LoadingDialog(mContext);
                        }

                        if (mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }

                        if (GroupMediaContentList.getInstance().mMediaList.isEmpty()) {

                        }

                    }

                    @Override
                    public void onFailWithRemoveFromGroup() {

                    }

                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Called when sending fails because the user is no longer in the group.
     */
    public interface OnGroupFragmentListener {
        void onBackToGroupFragment();
    }

}
