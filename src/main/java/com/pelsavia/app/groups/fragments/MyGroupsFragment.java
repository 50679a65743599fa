/*
 * Shows the user's groups in a pull-to-refresh list. The list is backed by the shared
 * MyGroupsContentList singleton cache, which is filled from the local database. On view creation
 * the fragment reloads that cache, shows any cached groups at once, then asks the server for
 * groups starting from the first cached group's last-active value. A non-empty reply makes it
 * reread the database and rebuild the adapter. Pull-to-refresh repeats that request, and scrolling
 * pages in more groups from the database, or from the server when the database has none left. The
 * singleton's doRefresh and isFirstTime flags decide whether the blocking loading dialog appears.
 */
package com.pelsavia.app.groups.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelsavia.R;
import com.pelsavia.api.models.Group;
import com.pelsavia.api.models.GroupBucket;
import com.pelsavia.api.requests.GetGroupsByActiveDateRequest;
import com.pelsavia.api.requests.GetGroupsListRequest;
import com.pelsavia.api.requests.GroupLoadMoreRequest;
import com.pelsavia.app.groups.Helpers.MyGroupsContentList;
import com.pelsavia.app.groups.activities.GroupCreateActivity;
import com.pelsavia.app.groups.adapters.GroupsAdapter;
import com.pelsavia.app.ui_framework.EndlessScrollListener;
import com.pelsavia.app.ui_framework.OrangeHelper;
import com.pelsavia.app.ui_framework.dialogs.FirstLoadingDialog;
import com.pelsavia.app.ui_framework.dialogs.LoadingDialog;
import com.pelsavia.app.ui_framework.fragments.HeaderFragment;
import com.pelsavia.database.DatabaseHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Only the two-argument constructor sets mContext and mListener; when the empty constructor is
 * used, onCreateView returns the bare layout with no list, header or requests.
 */
@SuppressLint("ValidFragment")
public class MyGroupsFragment extends Fragment {

    /**
     * Handed unchanged to every GroupsAdapter this fragment builds; the fragment itself never
     * calls it.
     */
    public interface OnGroupSelectedListener {

    	public void onGroupSelected(Group g);
    }
    
    // ||||| Private Final Fields ||||| //

    private static final int BULK_SIZE = 10;

    // ||||| Private Fields ||||| //
    
	private Context mContext;
	private View mView;
    /**
     * Created lazily and shared by the initial request, scroll paging and refreshAfterRemoveMedia,
     * so one dialog instance is shown and dismissed by all of them.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Only checked and dismissed in the request callback; this class never calls show on it.
     */
    private FirstLoadingDialog mFirstLoadingDialog;
	private OnGroupSelectedListener mListener;
	/**
	 * Stays null until onDataLoaded or refreshAfterRemoveMedia builds it; the header's
	 * internet-mode callback tests this to choose between building and refreshing.
	 */
	private GroupsAdapter mGroupsAdapter;
	private PullToRefreshListView mGroupList;
    /**
     * Shown only when a loaded list is empty, prompting group creation.
     */
    private View mCreateGroupTooltip;
    View createGroupBtn;

    // ||||| Public Constructors ||||| //

    public MyGroupsFragment() {
    }

    /**
     * The only place the context and selection listener are set; every view, dialog and database
     * call below depends on mContext.
     */
    public MyGroupsFragment(Context context, OnGroupSelectedListener listener) {
        mContext = context;
        mListener = listener;
    }
    
    // ||||| Overriden Methods ||||| //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.main_groups_list_fragment, container, false);

        // Without a context none of the wiring, header or requests below can run, so the plain
        // inflated view is returned.
        if(mContext == null)
            return mView;

        mView.findViewById(R.id.create_group_panel).setBackgroundColor(mContext.getResources()
                .getColor(OrangeHelper.createGroupPanelColor(inflater.getContext())));

        // layout
        initView();
        // Must follow initView, which looks up the list and button these listeners are attached
        // to.
        initViewFunctions();
        initHeader();
        // Reloads the cache from the database before it is read just below.
        setGroupsList();

        // The literal string "null", not a null reference, is sent when no group is cached.
        String lastActive = "null";
        if ((MyGroupsContentList.getInstance().mGroupsList != null) && (MyGroupsContentList.getInstance().mGroupsList.size() > 0)) {
            onDataLoaded(MyGroupsContentList.getInstance().mGroupsList);
            // The first cached group's last-active value is the starting point for the server
            // request.
            lastActive = MyGroupsContentList.getInstance().mGroupsList.get(0).getLastActive();
        }

        // request
        getGroupsRequest(lastActive);

        return mView;
    }

    // ||||| Private Methods ||||| //
    private void initView() {
        mCreateGroupTooltip = mView.findViewById(R.id.create_group_help_text);
        mGroupList = (PullToRefreshListView) mView.findViewById(R.id.pull_to_refresh_listview);
        createGroupBtn=mView.findViewById(R.id.createGroup);
    }

    /**
     * Wires pull-to-refresh, scroll paging and the create button; it assumes initView has already
     * looked up those views.
     */
    private void initViewFunctions() {
        // pull to refresh
        mGroupList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Recomputed at refresh time because the cache may have changed since the view was
                // created.
                String lastActive = "null";
                if ((MyGroupsContentList.getInstance().mGroupsList != null) && (MyGroupsContentList.getInstance().mGroupsList.size() > 0))
                    lastActive = MyGroupsContentList.getInstance().mGroupsList.get(0).getLastActive();
                // The pull spinner is stopped in the request callback, whatever the result.
                getGroupsRequest(lastActive);
            }
        });

        // scroll loading
        mGroupList.setOnScrollListener(new EndlessScrollListener() {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The cache size serves as both the database offset and the server bucket start;
                // with 12 cached groups the database is asked for rows after 12, and the server
                // for GroupBucket(12, 10, 3).
                int offset = MyGroupsContentList.getInstance().mGroupsList.size();
                // With 0 to 2 cached groups, scrolling to the end loads nothing.
                if (offset > 2) {
                    if(mLoadingDialog == null)
                        mLoadingDialog = new LoadingDialog(mContext);
                    mLoadingDialog.show();
                    mLoadingDialog.setCanceledOnTouchOutside(false);

                    DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
                    ArrayList<Group> returnGroups = new ArrayList<Group>();
                    try {
                        // On SQLException returnGroups stays the empty list, so the server request
                        // below is used instead.
                        returnGroups = databaseHelper.getRestOfGroups(true, mContext, offset);

                        databaseHelper.onDestroy();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    // db
                    if(returnGroups != null && returnGroups.size() > 0) {
                        mLoadingDialog.dismiss();
                        onMoreDataLoaded(returnGroups);
                    } else {
                        // request
                        new GroupLoadMoreRequest(mContext, new GroupBucket(offset, BULK_SIZE, 3), new GroupLoadMoreRequest.OnCompleteListener() {

                            @Override
                            public void onComplete(List<Group> result) {
                                // The dialog is dismissed on both paths before the new groups are
                                // appended.
                                mLoadingDialog.dismiss();
                                onMoreDataLoaded(result);
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });

        // create group
        createGroupBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCreateGroupClicked();
				
			}
		});
    }

    /**
     * The header is added through the child fragment manager, so it lives inside this fragment's
     * own fragment transaction scope.
     */
    private void initHeader() {
        // header
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction().add(R.id.action_bar, HeaderFragment.createActionBar((mContext.getResources().getString(R.string.my_groups)), false, new HeaderFragment.ActionBarListener() {
                    @Override
                    public void onSettingsClicked() {
                    }

                    @Override
                    public void onInternetModeActivated() {
                        // Going online fetches the first page, GroupBucket(0, BULK_SIZE, 3), and
                        // then redraws from the shared cache rather than from the result list.
                        new GetGroupsListRequest(mContext, new GroupBucket(0, BULK_SIZE, 3), new GetGroupsListRequest.OnCompleteListener() {
                            @Override
                            public void onComplete(List<Group> result) {
                                // The request has put the groups into the shared cached list,
                                // which the adapter shows. With no groups at view creation there
                                // is no adapter yet, so it is built here.
                                if (mGroupsAdapter == null) {
                                    onDataLoaded(MyGroupsContentList.getInstance().mGroupsList);
                                } else {
                                    onDataRefreshed(MyGroupsContentList.getInstance().mGroupsList);
                                }
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                })).commit();
    }
    
    /**
     * Appends to the current adapter; both paging paths call this only after an adapter has been
     * built.
     */
    private void onMoreDataLoaded(final List<Group> result){
		mGroupsAdapter.onMoreGroups(result);

    }
    
	private void onCreateGroupClicked() {
		Intent intent = new Intent(mContext, GroupCreateActivity.class);
		mContext.startActivity(intent);
	}
	
	/**
	 * Builds a fresh adapter on every full load and restores the scroll position kept in the
	 * singleton.
	 */
	private void onDataLoaded(List<Group> result){
		mGroupsAdapter = new GroupsAdapter(mContext, result, mListener);
		mGroupList.setAdapter(null);
		mGroupList.setAdapter(mGroupsAdapter);
		mGroupList.setPosition(MyGroupsContentList.getInstance().position);

		// INVISIBLE keeps the tooltip's layout space, so the panel does not jump when the list
		// fills.
		mCreateGroupTooltip.setVisibility((result.size() == 0 ? View.VISIBLE : View.INVISIBLE));
	}

    /**
     * Ends the pull spinner and hands the reloaded list to the existing adapter instead of
     * rebuilding it.
     */
    private void onDataRefreshed(List<Group> result){
        mGroupList.onRefreshComplete();
        mGroupsAdapter.refresh(result);
    }

    // reloads the cached group list from the database
    private void setGroupsList() {
        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
        try {
            // The old list object is emptied before the reference is replaced; if getGroups
            // throws, the cache is left as that empty list.
            MyGroupsContentList.getInstance().mGroupsList.clear();
            MyGroupsContentList.getInstance().mGroupsList = databaseHelper.getGroups(true, mContext);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The helper is closed after the try, whether or not the query threw.
        databaseHelper.onDestroy();
    }

    private void clearForRefresh() {
        MyGroupsContentList.getInstance().mGroupsList.clear();
    }
    
	/**
	 * The blocking dialog shows only on the very first call or when doRefresh is set; isFirstTime
	 * is cleared here, so later calls skip the dialog unless doRefresh is set again.
	 */
	private void getGroupsRequest(String lastActive) {
        // if we display cached groups and the data isn't refreshed yet (the request isn't finished) so we still display the loading dialog
        if(MyGroupsContentList.getInstance().doRefresh || MyGroupsContentList.getInstance().isFirstTime) {
            if(MyGroupsContentList.getInstance().isFirstTime)
                MyGroupsContentList.getInstance().isFirstTime = false;
            if(mLoadingDialog == null)
                mLoadingDialog = new LoadingDialog(mContext);
            mLoadingDialog.show();
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        new GetGroupsByActiveDateRequest(mContext, lastActive, new GetGroupsByActiveDateRequest.OnCompleteListener() {
            @Override
            public void onComplete(List<Group> result) {
                // check if result is null
                if (result != null && result.size() > 0) {
                    // The returned list is only a signal of new data; what gets displayed is
                    // reread from the database.
                    setGroupsList();
                    onDataLoaded(MyGroupsContentList.getInstance().mGroupsList);
                }

                // Cleanup runs for empty and null results too, so the dialogs and the pull spinner
                // never stay up after the request ends.
                if(mFirstLoadingDialog == null)
                    mFirstLoadingDialog = new FirstLoadingDialog(mContext);
                if(mFirstLoadingDialog.isShowing())
                    mFirstLoadingDialog.dismiss();

                if(mLoadingDialog == null)
                    mLoadingDialog = new LoadingDialog(mContext);
                if (mLoadingDialog.isShowing())
                    mLoadingDialog.dismiss();
                if (mGroupList.isRefreshing())
                    mGroupList.onRefreshComplete();

                // Cleared after each request, so later refreshes run without the blocking dialog.
                MyGroupsContentList.getInstance().doRefresh = false;
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // ||||| Public Methods ||||| //

    public void refreshAfterRemoveMedia() {
        // Reloads synchronously from the database while the dialog is shown; an existing adapter
        // is reattached rather than rebuilt.
        if(mLoadingDialog == null)
            mLoadingDialog = new LoadingDialog(mContext);
        mLoadingDialog.show();

        // The list is detached while the cache is being replaced.
        mGroupList.setAdapter(null);

        setGroupsList();

        if(mGroupsAdapter == null)
            mGroupsAdapter = new GroupsAdapter(mContext, MyGroupsContentList.getInstance().mGroupsList, mListener);
        mGroupList.setAdapter(mGroupsAdapter);

        if(mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }
}
