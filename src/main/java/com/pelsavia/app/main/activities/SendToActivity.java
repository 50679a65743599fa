/*
 * Lets the user pick groups and send them the media passed in the intent, or create a new group
 * with that media. The list is held in sentToGroupArray on the MyGroupsContentList singleton. It
 * is loaded from the database and refreshed from the server when it is empty or doRefresh is set,
 * and sending sets doRefresh so the next opening fetches again. More pages load as the list
 * scrolls, starting at the singleton list's current size. After a send request starts, the screen
 * finishes without waiting for the result, opening MainActivity only when the intent asks for it.
 */
package com.pelsavia.app.main.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelsavia.R;
import com.pelsavia.api.models.Group;
import com.pelsavia.api.models.GroupBucket;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.requests.GetGroupsByActiveDateRequest;
import com.pelsavia.api.requests.GroupLoadMoreRequest;
import com.pelsavia.api.requests.SendToGroupRequest;
import com.pelsavia.app.groups.Helpers.MyGroupsContentList;
import com.pelsavia.app.groups.activities.GroupCreateActivity;
import com.pelsavia.app.main.adapters.SendToAdapter;
import com.pelsavia.app.ui_framework.EndlessScrollListener;
import com.pelsavia.app.ui_framework.OrangeHelper;
import com.pelsavia.app.ui_framework.dialogs.LoadingDialog;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.GroupDB;
import com.pelsavia.utils.Helper;
import com.pelsavia.utils.Util;

import java.sql.SQLException;
import java.util.List;

public class SendToActivity extends FragmentActivity implements View.OnClickListener {

 // Constant
    public static final String EXTRA_MEDIA = "extra_media";
    /**
     * Intent key for a flag that decides whether MainActivity opens after sending.
     */
    public static final String INSERT_PAGE = "insert_page";

    private ListView mList;
    private SendToAdapter mAdapter;
    /**
     * Recomputed before each load-more request from the size of the shared list.
     */
    private int mOffset;
    /**
     * Page size requested on each scroll-triggered load.
     */
    private int mBulkSize;
    private Context mContext;
    private LoadingDialog mLoadingDialog;
    private Media[] mMedia;
    /**
     * Defaults to true and is replaced by the intent's value in onCreate.
     */
    private boolean mNeedInsertPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOffset = 0;
        mBulkSize = 20;
        setContentView(R.layout.send_to_activity);

        mMedia = Util.getMediaArray(getIntent(), EXTRA_MEDIA);
        mNeedInsertPage = Util.getNeedInsertPage(getIntent(),INSERT_PAGE);
        Button createGroupButton = (Button) findViewById(R.id.create_group_button);
        createGroupButton.setTextColor(getResources().getColor(OrangeHelper.createGroupTextColor(this)));
        createGroupButton.setBackgroundColor(getResources().getColor(OrangeHelper.createGroupBGColor(this)));
        createGroupButton.setOnClickListener(this);
        findViewById(R.id.send_button).setOnClickListener(this);
        mList = (ListView) findViewById(R.id.createGroupLL);
        mLoadingDialog = new LoadingDialog(this);
        // Must be set before setGroupsList, which uses it to open the database.
        mContext = this;
        setGroupsList();

        // Cached path: a non-empty list with no pending refresh is shown with no network call, and
        // dismiss runs on a dialog that was never shown.
        if (MyGroupsContentList.getInstance().sentToGroupArray != null
                && MyGroupsContentList.getInstance().sentToGroupArray.size() != 0
                && !MyGroupsContentList.getInstance().doRefresh) {
            onGroupsLoaded(MyGroupsContentList.getInstance().sentToGroupArray);
            mLoadingDialog.dismiss();
        }
        else {
            mLoadingDialog.setCanceledOnTouchOutside(false);
            MyGroupsContentList.getInstance().doRefresh = false;

            mLoadingDialog.show();
            // The literal string "null" is sent when the list is empty; otherwise the first
            // group's last-active value is sent, which comes from the database order just loaded.
            String lastActive = "null";
            if (MyGroupsContentList.getInstance().sentToGroupArray != null
                    && MyGroupsContentList.getInstance().sentToGroupArray.size() > 0) {
                lastActive = MyGroupsContentList.getInstance().sentToGroupArray.get(0).getLastActive();
            }

            new GetGroupsByActiveDateRequest(this, lastActive, new GetGroupsByActiveDateRequest.OnCompleteListener() {
                @Override
                public void onComplete(List<Group> result) {
                    // The list shown is re-read from the database instead of being taken from the
                    // callback's result.
                    setGroupsList();
                    onGroupsLoaded(MyGroupsContentList.getInstance().sentToGroupArray);
                    mLoadingDialog.dismiss();
                }

            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        mList.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                mLoadingDialog.show();
                mLoadingDialog.setCanceledOnTouchOutside(false);
                // Example: with 20 groups already in the shared list, the next request starts at
                // offset 20 and asks for 20 more.
                mOffset = MyGroupsContentList.getInstance().sentToGroupArray.size();
                new GroupLoadMoreRequest(SendToActivity.this, new GroupBucket(mOffset, mBulkSize, 0), new GroupLoadMoreRequest.OnCompleteListener() {
                    @Override
                    public void onComplete(List<Group> result) {
                        mAdapter.appendGroupsWithGroup(result);
                        mLoadingDialog.dismiss();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    public void onGroupsLoaded(List<GroupDB> result) {
        // A new adapter is built on each call, so groups chosen in an earlier adapter are not
        // kept.
        mAdapter = new SendToAdapter(this, result);
        mList.setAdapter(mAdapter);
        // set button
        if (result.size() == 0) {
            FrameLayout.LayoutParams buttonLayout = (FrameLayout.LayoutParams) findViewById(R.id.group_create_container).getLayoutParams();
            buttonLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            findViewById(R.id.create_group_help_text).setVisibility(View.VISIBLE);
        } else {
            FrameLayout.LayoutParams buttonLayout = (FrameLayout.LayoutParams) findViewById(R.id.group_create_container).getLayoutParams();
            buttonLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            findViewById(R.id.create_group_help_text).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.create_group_button).setVisibility(View.VISIBLE);
    }

    public void showGroup() {
        // Only the first media item decides which toast appears; a null or empty array shows none.
        if (mMedia != null && mMedia.length > 0) {
            Media media = mMedia[0];
            if (media != null && media.isPicture()) {
                Toast.makeText(this,
                        getResources().getString(R.string.add_photo_to_group),
                        Toast.LENGTH_LONG).show();
            }
            else if (media != null && !media.isPicture()) {
                Toast.makeText(this,
                        getResources().getString(R.string.add_video_to_group),
                        Toast.LENGTH_LONG).show();
            }
        }
        if(mNeedInsertPage) {
            // show group
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        // The activity finishes whether or not MainActivity was opened.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_button:
                // With no adapter yet, or no group chosen, the tap does nothing.
                if(mAdapter != null && mAdapter.getChosenGroups().size()!=0) {
                    MyGroupsContentList.getInstance().doRefresh = true;
                    SendToGroupRequest sendToGroupRequest = new SendToGroupRequest(this,mAdapter.getChosenGroups(),mMedia,new LoadingDialog(this),null);
                    sendToGroupRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // showGroup runs right after the request starts, so this screen closes while
                    // the send is still in progress.
                    showGroup();
                }
                break;
            case R.id.create_group_button:
                Intent createIntent = new Intent(this, GroupCreateActivity.class);
                // Passes the media under "extra_media_id", not EXTRA_MEDIA, and finishes so that
                // going back from group creation does not return here.
                createIntent.putExtra("extra_media_id",mMedia);
                startActivity(createIntent);
                finish();
                break;
        }
    }

    private void setGroupsList() {
        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
        try {
            // clear the current list and reload it from the database
            MyGroupsContentList.getInstance().sentToGroupArray.clear();
            // The old list is emptied and then the reference is replaced; if the query throws, the
            // shared field keeps the emptied old list. The database helper is released afterwards
            // through onDestroy.
            MyGroupsContentList.getInstance().sentToGroupArray = databaseHelper.getGroupsListForSendToGroup();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseHelper.onDestroy();
    }

    private void setSendToGroupListFromGroupResults(List<Group> groups) {
        // Rewrites the shared list in place, converting each Group to a GroupDB in the order
        // given.
        MyGroupsContentList.getInstance().sentToGroupArray.clear();

        for (Group group : groups) {
            MyGroupsContentList.getInstance().sentToGroupArray.add(Helper.getInstance().convertGroupToGroupDB(group));
        }
    }
}
