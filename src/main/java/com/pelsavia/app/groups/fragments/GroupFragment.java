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
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavia.R;
import com.pelsavia.api.models.Group;
import com.pelsavia.api.models.GroupBucket;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.requests.DeleteVideoFromGroupRequest;
import com.pelsavia.api.requests.GetGroupVideosBySentDateRequest;
import com.pelsavia.api.requests.GetGroupVideosRequest;
import com.pelsavia.api.requests.SendToGroupRequest;
import com.pelsavia.app.groups.Helpers.GroupMediaContentList;
import com.pelsavia.app.groups.Helpers.MyGroupsContentList;
import com.pelsavia.app.groups.activities.GroupSettingsActivity;
import com.pelsavia.app.groups.adapters.GroupMediaListAdapter;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.ui_framework.EndlessScrollListener;
import com.pelsavia.app.ui_framework.dialogs.FirstLoadingDiaglog;
import com.pelsavia.app.ui_framework.dialogs.LoadingDialog;
import com.pelsavia.app.ui_framework.fragments.HeaderFragment;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.utils.media_chooser_camra.MediaChooserActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * When built through the empty constructor every field set below stays null, so onCreateView only
 * inflates the layout and wires nothing.
 */
@SuppressLint("ValidFragment")
public class GroupFragment extends Fragment implements MainActivity.OrientationChangedListener {
    public interface OnGroupFragmentListener {
        void onBackToGroupFragment();
    }

    private static final int REQUEST_GROUP_NAME = 1;
    private static final int SELECT_PICTURE = 11;
    public static final String EXTRA_GROUP_NAME = "extra_group_name";

    private PullToRefreshListView mMediaListView;
    private LinearLayout adsLayout;
    private FragmentActivity mContext;
    private Group mGroup;
    private GroupMediaListAdapter mAdapter;
    private LoadingDialog mLoadingDialog;
    /**
     * Offset of the first bulk asked from the server; it is reset to 0 after a send so the reload
     * starts from the top.
     */
    private int mOffset = 0;
    private String mVideoId;
    /**
     * True between onPause and onResume; the delayed autoplay checks it both before posting and
     * when it runs.
     */
    private boolean exitFragment = false;
    /**
     * Items in here are put at the head of every loaded list whose media IDs do not already
     * contain them.
     */
    private Media[] mSentMedia;
    private static final int BULK_SIZE = 10;
    private OnGroupFragmentListener mOnGroupFragmentListener;

    public GroupFragment() {}

    public GroupFragment(FragmentActivity context, Group group, Media[] sentMedia, String videoId, OnGroupFragmentListener onGroupFragmentListener) {
        super();
        mContext = context;
        mGroup = group;
        mSentMedia = sentMedia;
        mVideoId = videoId;
        mOnGroupFragmentListener = onGroupFragmentListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_my_media_fragment, container, false);
        // A null context means the fragment was not built through the full constructor; the bare
        // layout is returned.
        if (mContext != null) {
            // ads init
            adsLayout = (LinearLayout) view.findViewById(R.id.adsLayout);
            adsLayout.setVisibility(View.GONE);

            // refresher list init
            mMediaListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listview);
            mMediaListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Do work to refresh the list here.
                    onDataRefreshed();
                }
            });
            mMediaListView.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    if (mAdapter != null) {
                        mAdapter.stopNonVisibleVideos(firstVisibleItem, visibleItemCount);
                    }
                }

                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    onMoreDataLoaded();
                }

            });

            // header init
            HeaderFragment headerFragment = HeaderFragment.createActionBar(mGroup.getGroupTitle(), true, new HeaderFragment.ActionBarListener() {

                @Override
                public void onSettingsClicked() {
                    Intent getGroupName = new Intent(mContext, GroupSettingsActivity.class);
                    getGroupName.putExtra("group", mGroup);
                    startActivityForResult(getGroupName, REQUEST_GROUP_NAME);
                }

                @Override
                public void onInternetModeActivated() {
                    onDataRefreshed();
                }

            });

            headerFragment.setSendToGroupBtnEnabled(true, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    startActivityForResult(new Intent(mContext, MediaChooserActivity.class), SELECT_PICTURE);

                }
            });

            getChildFragmentManager().beginTransaction().add(R.id.action_bar, headerFragment).commit();

            // loading dialog
            mLoadingDialog = new LoadingDialog(mContext);
            // refreshGroupMedia picks and shows a dialog again, so this one may already be showing
            // when it is called.
            mLoadingDialog.show();
            mLoadingDialog.setCanceledOnTouchOutside(false);

            refreshGroupMedia();

            // clean notification area
            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // This clears every notification the app has posted, not only the ones for this group.
            nm.cancelAll();

            // "null" is the value kept when the sent-date lookup throws; the sent-date request is
            // skipped in that case.
            String lastDateInGroup = "null";
            try {
                lastDateInGroup = getLastDateInGroup();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (lastDateInGroup != "null") {
                new GetGroupVideosBySentDateRequest(mContext, lastDateInGroup, mGroup.getGroupID(), new GetGroupVideosBySentDateRequest.OnCompleteListener() {

                    @Override
                    public void onComplete(GetGroupVideosBySentDateRequest.GroupVideosResult result) {
                        // A null or empty result leaves the list and the pull-to-refresh indicator
                        // untouched.
                        if (result != null && result.groupMedia != null && result.groupMedia.size() > 0) {
                            addSentMedia(result.groupMedia);
                            getGroupContent();
                            // The first GetGroupVideosRequest may not have finished yet, so there
                            // may be no adapter to refresh.
                            if (mAdapter == null) {
                                onDataLoaded(result.groupMedia, result.groupVideosCount, result.groupPicturesCount);
                            } else {
                                mAdapter.refresh(GroupMediaContentList.getInstance().mMediaList, -1, result.groupVideosCount, result.groupPicturesCount);
                            }
                            mMediaListView.onRefreshComplete();
                        }
                    }



                    @Override
                    public void onFailWithRemoveFromGroup() {

                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        return view;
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
            // With RESULT_OK the settings screen is expected to return data holding
            // EXTRA_GROUP_NAME.
            updateTitle(data.getStringExtra(GroupFragment.EXTRA_GROUP_NAME));
        }
        if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
            @SuppressWarnings("unchecked")
            ArrayList<Media> fileNames = (ArrayList<Media>) data.getSerializableExtra("MULTIPLEFILENAMES");
            final LoadingDialog loadingDialog = new LoadingDialog(mContext);
            // The dialog cannot be cancelled during the upload; both callbacks make it cancelable
            // again before dismissing it.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            loadingDialog.setCanceledOnTouchOutside(false);

            Toast.makeText(mContext, mContext.getString(R.string.toast_send_chooser_to_group), Toast.LENGTH_SHORT).show();

            // The send request takes a list of group IDs; only this group is targeted here.
            ArrayList<Integer> chosenGroups = new ArrayList<Integer>();
            chosenGroups.add(mGroup.getGroupID());

            new SendToGroupRequest(mContext, chosenGroups, fileNames, loadingDialog, new com.pelsavia.api.requests.SendToGroupRequest.OnCompleteListener() {

                @Override
                public void onComplete() {
                    loadingDialog.setCancelable(true);
                    loadingDialog.dismiss();
                    // Restart paging so the reload asks for the first bulk again.
                    mOffset = 0;
                    refreshGroupMedia();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            String lastDateInGroup = "null";
                            try {
                                lastDateInGroup = getLastDateInGroup();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            if (lastDateInGroup != "null") {
                                new GetGroupVideosBySentDateRequest(mContext, lastDateInGroup, mGroup.getGroupID(),
                                    new GetGroupVideosBySentDateRequest.OnCompleteListener() {

                                        @Override
                                        public void onComplete(GetGroupVideosBySentDateRequest.GroupVideosResult result) {
                                            if (result != null && result.groupMedia != null && result.groupMedia.size() > 0) {
                                                addSentMedia(result.groupMedia);
                                                getGroupContent();
                                                if (mAdapter == null) {
                                                    onDataLoaded(result.groupMedia, result.groupVideosCount, result.groupPicturesCount);
                                                } else {
                                                    mAdapter.refresh(GroupMediaContentList.getInstance().mMediaList, -1, result.groupVideosCount,
                                                            result.groupPicturesCount);
                                                }
                                                mMediaListView.onRefreshComplete();
                                            }
                                        }

                                        @Override
                                        public void onFailWithRemoveFromGroup() {

                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }, 3 * 1000); // wait for 3sec before getting new sentDate
                }



                @Override
                public void onFailWithRemoveFromGroup() {
                    loadingDialog.setCancelable(true);
                    loadingDialog.dismiss();

                    // The server reported the user is no longer in this group, so control goes
                    // back to the listener.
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
    /**
     * Created lazily and reused; shown instead of the loading dialog when no groups are cached
     * yet.
     */
    FirstLoadingDiaglog firstLoadingDiaglog;
    private void refreshGroupMedia() {
        // An empty cached groups list is treated as a first load and gets the first-load dialog.
        if (MyGroupsContentList.getInstance().mGroupsList.size() > 0) {
            mLoadingDialog.show();
            mLoadingDialog.setCanceledOnTouchOutside(false);
        } else {
            if (firstLoadingDiaglog == null) {
                firstLoadingDiaglog = new FirstLoadingDiaglog(mContext);
            }
            firstLoadingDiaglog.show();
            firstLoadingDiaglog.setCanceledOnTouchOutside(false);
        }

        // The shared media list is emptied and then replaced with what the database holds for this
        // group.
        cleanGroupContent();
        getGroupContent();
        // Cached rows are shown without a network call; only an empty cache fetches BULK_SIZE
        // items from mOffset.
        if (GroupMediaContentList.getInstance().mMediaList != null && GroupMediaContentList.getInstance().mMediaList.size() > 0) {
            onDataLoaded(GroupMediaContentList.getInstance().mMediaList, GroupMediaContentList.getInstance().mTotalVideos,
            GroupMediaContentList.getInstance().mTotalPictures);
            // Tags the shared content with this group so its owner is known.
            GroupMediaContentList.getInstance().groupId = mGroup.getGroupID();
            updateTitle(GroupMediaContentList.getInstance().mTitle);
            mLoadingDialog.dismiss();
            startPlayingVideoIfExist();
        } else {
            new GetGroupVideosRequest(mContext, new GetGroupVideosRequest.GetGroupVideosListener() {
                @Override
                public void onComplete(GetGroupVideosRequest.GroupVideosResult result, GroupBucket bucket) {
                    if (result != null) {
                        onDataLoaded(result.groupMedia, result.groupVideosCount, result.groupPicturesCount);
                        GroupMediaContentList.getInstance().groupId = mGroup.getGroupID();
                        updateTitle(result.groupTitle);
                        startPlayingVideoIfExist();
                    }
                    // Both dialogs are created if missing only so isShowing can be asked;
                    // whichever one is showing is dismissed.
                    if(firstLoadingDiaglog == null){
                        firstLoadingDiaglog = new FirstLoadingDiaglog(mContext);
                    }
                    if(firstLoadingDiaglog.isShowing())
                    {
                        firstLoadingDiaglog.dismiss();
                    }
                    if(mLoadingDialog == null){
                        mLoadingDialog = new LoadingDialog(mContext);
                    }
                    if(mLoadingDialog.isShowing())
                    {
                        mLoadingDialog.dismiss();
                    }

                }

                @Override
                public void onFailWithRemoveFromGroup() {
                    mLoadingDialog.dismiss();

                    if (mOnGroupFragmentListener != null) {
                        mOnGroupFragmentListener.onBackToGroupFragment();
                    }

                }

            }, new GroupBucket(mGroup.getGroupID(), mOffset, BULK_SIZE, "")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


    }

    /**
     * GroupMediaContentList is a shared singleton, so this also empties what any other screen
     * reads from it.
     */
    private void cleanGroupContent() {
        GroupMediaContentList.getInstance().mMediaList.clear();
        GroupMediaContentList.getInstance().mPicturesList.clear();
        GroupMediaContentList.getInstance().imagesInsideArr = 0;
    }

    /**
     * The title is stored in mGroup even when the header fragment is not attached yet.
     */
    private void updateTitle(String groupTitle) {
        mGroup.setTitle(groupTitle);
        if (getChildFragmentManager() == null) {
            return;
        }
        if (getChildFragmentManager().findFragmentById(R.id.action_bar) != null) {
            ((HeaderFragment) getChildFragmentManager().findFragmentById(R.id.action_bar)).setTitle(mGroup.getGroupTitle());
        }
    }

    /**
     * Does nothing when mVideoId is null or empty.
     */
    private void startPlayingVideoIfExist() {
            if (mVideoId != null && mVideoId.length() != 0) {
                if (exitFragment) {
                    return;
                }
                Handler handler = new Handler();
                // Runs one second later; the fragment may be paused by then, hence the second
                // exitFragment check.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (exitFragment) {
                            return;
                        }
                        int position = mAdapter.startPlayingMediaItem(mVideoId);
                        // startPlayingMediaItem returns -1 when the ID is not in the list;
                        // otherwise the list scrolls to that row.
                        if (position != -1) {
                            ListView listView = mMediaListView.getRefreshableView();
                            listView.setSelection(position);
                        }
                    }
                }, 1 * 1000);
            }
    }

    /**
     * Each call builds a new adapter. addSentMedia changes the passed list in place, which may be
     * the shared singleton list.
     */
    private void onDataLoaded(List<Media> result, int groupVideosCount, int groupPicturesCount) {
        addSentMedia(result);
        mAdapter = new GroupMediaListAdapter(mContext, mGroup.getGroupID(), result,-1, groupVideosCount, groupPicturesCount, new GroupMediaListAdapter.MediaListAdapterListener() {
            @Override
            public void onDeleteMedia(Media media) {
                // Removing from database
                DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
                try {
                    databaseHelper.deleteIfExist(media, mGroup.getGroupID());
                    databaseHelper.onDestroy();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                new DeleteVideoFromGroupRequest(media, mGroup, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onSendToButtonPressed() {

            }

            @Override
            public void onShareButtonPressed() {

            }

            @Override
            public void onEmptyList() {
                // Shows the empty-list text and the instruction tooltip with the group videos
                // hint.
                getView().findViewById(R.id.empty_list_text).setVisibility(View.VISIBLE);
                LinearLayout _myLinearLayout =(LinearLayout) getView().findViewById(R.id.instruction_group);
                ImageView _myImageView = (ImageView) getView().findViewById(R.id.instruction_arrow_group);
                TextView _myTextView = (TextView) getView().findViewById(R.id.instruction_text_group);
                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) _myLinearLayout.getLayoutParams();
                _myLinearLayout.setVisibility(View.VISIBLE);
                _myTextView.setText(getResources().getString(R.string.group_videos_tooltip));

            }

            @Override
            public void onNonEmptyList() {
                if(getView() != null){
                getView().findViewById(R.id.instruction_group).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.empty_list_text).setVisibility(View.INVISIBLE);
            }}
        });
        mMediaListView.setAdapter(mAdapter);
    }

    /**
     * Used by pull-to-refresh, the header's internet mode and onNotification. It always passes the
     * "null" date and always builds a new first-load dialog.
     */
    private void onDataRefreshed() {
        String lastDateInGroup = "null";
        firstLoadingDiaglog = new FirstLoadingDiaglog(mContext);
        firstLoadingDiaglog.show();
        new GetGroupVideosBySentDateRequest(mContext, lastDateInGroup, mGroup.getGroupID(), new GetGroupVideosBySentDateRequest.OnCompleteListener() {

            @Override
            public void onComplete(GetGroupVideosBySentDateRequest.GroupVideosResult result) {

                mMediaListView.onRefreshComplete();
                firstLoadingDiaglog.dismiss();
                // A failed request gives no result and leaves the list as it is.
                if (result == null) {
                    return;
                }
                addSentMedia(result.groupMedia);
                getGroupContent();
                // Without an adapter from an earlier load, the reloaded list builds one.
                if (mAdapter == null) {
                    onDataLoaded(GroupMediaContentList.getInstance().mMediaList, result.groupVideosCount, result.groupPicturesCount);
                } else {
                    mAdapter.refresh(GroupMediaContentList.getInstance().mMediaList,-1, result.groupVideosCount, result.groupPicturesCount);
                }
            }



            @Override
            public void onFailWithRemoveFromGroup() {
                mMediaListView.onRefreshComplete();
                firstLoadingDiaglog.dismiss();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void onMoreDataLoaded() {
    }

    /**
     * Call only after the first load; mAdapter is null until onDataLoaded runs.
     */
    public void onMoreVideoLoaded(List<Media> media) {
        mAdapter.onMoreVideoLoaded(media);
    }

    public void onNotification(){
        onDataRefreshed();
    }

    /**
     * Each sent item whose ID is missing goes to index 0, so later entries end up above earlier
     * ones. Example: sent [A, B] and list [C] give [B, A, C]. A repeated ID in the sent array is
     * added only once, because the second pass finds the first copy. The list must accept add(0,
     * ...).
     */
    private void addSentMedia(List<Media> media) {
        if (mSentMedia == null) {
            return;
        }

        for (Media sentMedia : mSentMedia) {
            boolean found = false;
            for (Media playedMedia : media) {
                if (playedMedia.getMediaID().equals(sentMedia.getMediaID())) {
                    found = true;
                }
            }
            if (!found) {
                media.add(0, sentMedia);
            }
        }
    }

    public int getGroupId() {
        return mGroup.getGroupID();
    }
    /**
     * clear() empties the old list object before the reference is replaced, so anything still
     * holding that object sees it empty.
     */
    private void getGroupContent(){
        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
        try {
            GroupMediaContentList.getInstance().mMediaList.clear();
            // The helper is closed only when the query succeeds.
            GroupMediaContentList.getInstance().mMediaList = databaseHelper.getGroupMedia(mGroup.getGroupID());
            databaseHelper.onDestroy();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Any SQLException goes to the caller, which keeps the "null" value and skips the sent-date
     * request.
     */
    private String getLastDateInGroup() throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
        String returnString;
        returnString = databaseHelper.getLastSentDate(mGroup.getGroupID());
        return returnString;
    }
}
