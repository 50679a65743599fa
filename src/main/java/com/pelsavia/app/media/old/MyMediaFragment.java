/*
 * Shows the user's media in a pull-to-refresh list backed by the shared MyMediaContentList
 * singleton, which is filled from the local database and from server responses. When the view is
 * created and the shared list is empty, local records are loaded and shown through a
 * MediaListAdapter. The server is then asked for media, passing the id of the first listed server
 * video. handleMediaRequestResponse merges replies into the list and drops duplicates by media ID
 * or local path. The header's upload button opens a multi-image chooser, whose result uploads the
 * picked files and schedules delayed re-queries. mContext must be set, by the constructor or
 * onAttach, before any dialog, request or database call.
 */
package com.pelsavia.app.media.old;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.sax.EndElementListener;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.view.Gravity;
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

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.forgottensystems.multiimagechooserV2.File;
import com.forgottensystems.multiimagechooserV2.MultiImageChooserActivity;
import com.pelsavia.R;
import com.pelsavia.api.models.Media;
import com.pelsavia.api.requests.DeleteVideoRequest;
import com.pelsavia.api.requests.GetMyMediaRequest;
import com.pelsavia.api.requests.GetTotalUsageRequest;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.main.activities.MainSettingsActivity;
import com.pelsavia.app.media.LocalMediaContentsList;
import com.pelsavia.app.media.MediaListAdapter;
import com.pelsavia.app.media.MyMediaContentList;
import com.pelsavia.app.ui_framework.EndlessScrollListener;
import com.pelsavia.app.ui_framework.dialogs.FirstLoadingDialog;
import com.pelsavia.app.ui_framework.dialogs.LoadingDialog;
import com.pelsavia.app.ui_framework.fragments.HeaderFragment;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.FileRecord;
import com.pelsavia.settings.ApplicationSettings;
import com.pelsavia.upload.DataUploaderHelper;
import com.pelsavia.upload.MediaHelper;
import com.pelsavia.utils.Helper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The lint suppression allows the Context constructor. When the system recreates this fragment it
 * uses the no-arg constructor, and onAttach then takes mContext from the activity.
 */
@SuppressLint("ValidFragment")
public class MyMediaFragment extends Fragment
        implements PullToRefreshBase.OnRefreshListener<ListView>, EndElementListener, MainActivity.OrientationChangedListener {

    /**
     * Request code for the chooser started from the header; onActivityResult acts only on results
     * with this code and RESULT_OK.
     */
    private static final int SELECT_PICTURE = 1;

    private View mView;
    private PullToRefreshListView mVideoList;
    private MediaListAdapter mAdapter;
    private LoadingDialog mLoadingDialog;
    private FirstLoadingDialog mFirstLoadingDialog;
    private Context mContext;

    private AdView adView;
    private RelativeLayout adViewContainer;
    private LinearLayout adsLayout;
    private LinearLayout mInstructionGroup;


    /**
     * A fragment built this way has a null mContext until onAttach supplies one.
     */
    public MyMediaFragment() {
        super();
    }

    /**
     * This and onAttach (for a recreated fragment) are the places mContext is set. Every dialog,
     * request and database helper here depends on it.
     */
    public MyMediaFragment(Context context) {
        super();
        mContext = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Filled only when still null, so a context given to the constructor is kept over the
        // attaching one.
        if (mContext == null) {
            mContext = context;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
            // The chooser returns its picks as a serializable list under this key, and the cast
            // expects an ArrayList of File.
            final ArrayList<File> fileNames = (ArrayList<File>) data.getSerializableExtra("MULTIPLEFILENAMES");
            // A local dialog, separate from mLoadingDialog, so the dismiss checks in
            // getMyMediaRequest never close it while files are being prepared.
            final LoadingDialog loadingDialog = new LoadingDialog(mContext);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            loadingDialog.setCanceledOnTouchOutside(false);
            Toast.makeText(mContext, mContext.getString(R.string.toast_prepare_upload), Toast.LENGTH_SHORT).show();
            // The medias handed to onComplete are not read here; the shared list is refreshed from
            // the server instead.
            MediaHelper.uploadLocals(mContext, fileNames, new MediaHelper.UploadCompleteListener() {
                @Override
                public void onComplete(Media[] medias) {
                    // Re-query the server a few times while the uploads are being processed
                    Handler handler = new Handler();
                    // Posted at 2, 4 and 6 seconds after the upload callback. Each run requests
                    // only while the shared list is non-empty, and never shows a loading dialog.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MyMediaContentList.getInstance().mMediaList.size() > 0) {
                                getMyMediaRequest(false);
                            }
                        }
                    }, 2000);


                    Handler handler2 = new Handler();
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MyMediaContentList.getInstance().mMediaList.size() > 0) {
                                getMyMediaRequest(false);
                            }
                        }
                    }, 4000);

                    Handler handler3 = new Handler();
                    handler3.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MyMediaContentList.getInstance().mMediaList.size() > 0) {
                                getMyMediaRequest(false);
                            }
                        }
                    }, 6000);

                    // The blocking dialog closes as soon as the callback arrives, before any
                    // delayed re-query runs.
                    loadingDialog.setCancelable(true);
                    loadingDialog.dismiss();

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run first, because initViewFunctions and initAds use the view fields it
        // assigns.
        mView = inflater.inflate(R.layout.main_my_media_fragment, container, false);
        initView();
        initViewFunctions();
        initAds();
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs 3 seconds after view creation in every case. With a context and an empty shared
        // list, this is a second request on top of the immediate one below.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMyMediaRequest(false);
            }
        }, 3000);

        // A fragment recreated through the no-arg constructor has its context from onAttach. Without
        // one, the header, the local load and the adapter are skipped, and only a server request is
        // made.
        if (mContext != null) {

            this.initHeader();
            // A populated shared list (for example, one kept from an earlier view in the same
            // process) is shown as is. An empty one is rebuilt from the database first, so
            // getMyMediaRequest(true) shows LoadingDialog if the database had rows and
            // FirstLoadingDialog if it had none.
            if (MyMediaContentList.getInstance().mMediaList.size() == 0) {
                try {
                    setMyMediaList();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                getMyMediaRequest(true);
            }
            onDataLoaded();
            // Replaces the position onDataLoaded just set with one less; a stored position of 5
            // gives 4.
            mVideoList.setPosition(MyMediaContentList.getInstance().position - 1);
        } else {
            getMyMediaRequest(false);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The usage totals passed to onComplete are ignored; finishing the usage request is what
        // triggers the media re-request.
        GetTotalUsageRequest getTotalUsageRequest = new GetTotalUsageRequest(mContext, new GetTotalUsageRequest.OnCompleteListener() {

            @Override
            public void onComplete(int totalUsage, int videosCount, int picturesCount) {
                getMyMediaRequest(false);
            }
        });
        getTotalUsageRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void end() {
    }

    @Override
    public void setEnterSharedElementCallback(SharedElementCallback callback) {
        super.setEnterSharedElementCallback(callback);

    }

    /**
     * Builds a new adapter on each call and replaces any earlier one. It shows the instruction
     * group when the list is empty, attaches the adapter and restores the stored scroll position.
     */
    private void onDataLoaded() {

        this.createAdapter();
        if (MyMediaContentList.getInstance().mMediaList.size() == 0) {
            mInstructionGroup.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
        mVideoList.setAdapter(mAdapter);
        mVideoList.setPosition(MyMediaContentList.getInstance().position);
    }

    /**
     * Ends the refresh animation and then passes the server results and counts to the adapter.
     * createAdapter always assigns mAdapter, so the second check passes once the first has run.
     */
    private void onDataRefreshed(ArrayList<Media> result, int totalUsage, int videosCount, int picturesCount) {
        mVideoList.onRefreshComplete();
        if (mAdapter == null) {
            this.createAdapter();
        }
        if (mAdapter != null) {
            mAdapter.refresh(result, totalUsage, videosCount, picturesCount);
        }

    }

    public void refresh() {
        mVideoList.setRefreshing(true);
    }

    /**
     * Clears the shared list, adds records not yet uploaded, then appends the database media.
     * Local pending items therefore come first. A thrown SQLException reaches the caller, and the
     * helper is then not closed.
     */
    private void setMyMediaList() throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);

        MyMediaContentList.getInstance().mMediaList.clear();
        syncLocalMedia();
        syncArrayFromLocalDB(databaseHelper.getMedia(false));
        databaseHelper.onDestroy();
    }

    /**
     * Opens its own database helper, reads the next batch through getMoreMedia(false) and closes
     * the helper before returning.
     */
    private ArrayList<Media> loadMoreMedia() throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);

        ArrayList<Media> returnArray = databaseHelper.getMoreMedia(false);

        databaseHelper.onDestroy();
        return returnArray;
    }

    private void createAdapter() {

        mAdapter = new MediaListAdapter(mContext, new MediaListAdapter.MediaListAdapterListener() {
            @Override
            public void onSendToButtonPressed() {

            }

            @Override
            public void onDeleteMedia(Media media) {

                // The database record is removed first, then the local file if the media is local.
                // A server delete is then started in the background, and the adapter is redrawn
                // with the shared list and totals without waiting for it. A database error is only
                // printed, and the other steps still run.
                DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
                try {
                    databaseHelper.deleteFile(media);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (media.isLocal()) {
                    // delete local file
                    MediaHelper.deleteLocal(mContext, media.getMediaID());
                }
                databaseHelper.onDestroy();
                DeleteVideoRequest deleteVideoRequest = new DeleteVideoRequest(media, mContext);
                deleteVideoRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // This reads the field, so it reaches the fragment's current adapter, which is
                // this one unless createAdapter has run again.
                mAdapter.refresh(
                        MyMediaContentList.getInstance().mMediaList,
                        MyMediaContentList.getInstance().mTotalUsage,
                        MyMediaContentList.getInstance().mTotalVideos,
                        MyMediaContentList.getInstance().mTotalPictures);
            }

            @Override
            public void onEmptyList() {

                // Any exception, such as getView() returning null once the view is gone, is caught
                // and ignored, and visibility stays as it was.
                try {

                    if (MyMediaContentList.getInstance().mMediaList.isEmpty()) {
                        getView().findViewById(R.id.empty_list_text).setVisibility(View.VISIBLE);
                        LinearLayout container = (LinearLayout) getView().findViewById(R.id.instruction);
                        ImageView arrow = (ImageView) getView().findViewById(R.id.instruction_arrow);
                        TextView text = (TextView) getView().findViewById(R.id.instruction_text);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                        container.setVisibility(View.VISIBLE);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        // The margin is the control centre height minus the control height; with
                        // 120 px and 80 px the tooltip sits 40 px above the bottom.
                        layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.control_center_height) - getResources().getDimensionPixelOffset(R.dimen.control_height);
                        text.setText(getResources().getString(R.string.my_videos_camera_tooltip));
                        ((LinearLayout.LayoutParams) arrow.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
                    } else {
                        getView().findViewById(R.id.empty_list_text).setVisibility(View.INVISIBLE);
                        getView().findViewById(R.id.instruction).setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onNonEmptyList() {

                // The check is on getView(), while lookups go through mView; both refer to the
                // inflated layout while the view exists.
                if (getView() != null) {
                    mView.findViewById(R.id.instruction).setVisibility(View.INVISIBLE);
                    mInstructionGroup.setVisibility(View.GONE);
                    getView().findViewById(R.id.empty_list_text).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onShareButtonPressed() {
            }
        });

    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        // A change that arrives before any adapter exists is dropped rather than stored.
        if (mAdapter != null) {
            mAdapter.onOrientationChanged(newOrientation);
        }
    }

    public void initView() {
        mVideoList = (PullToRefreshListView) mView.findViewById(R.id.pull_to_refresh_listview);
        adViewContainer = (RelativeLayout) mView.findViewById(R.id.adViewContainer);
        adsLayout = (LinearLayout) mView.findViewById(R.id.adsLayout);
        mInstructionGroup = (LinearLayout) mView.findViewById(R.id.instruction_group);
    }

    public void initViewFunctions() {
        // The fragment handles pull-to-refresh through onRefresh.
        mVideoList.setOnRefreshListener(this);
        mVideoList.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (mAdapter != null) {
                    // Passes the visible window to the adapter; with firstVisibleItem 3 and
                    // visibleItemCount 4, items 3 to 6 are visible and videos outside that window
                    // are stopped.
                    mAdapter.stopNonVisibleVideos(firstVisibleItem, visibleItemCount);
                }

            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                // Reads the next database batch, then either redraws the current adapter or builds
                // one through onDataLoaded if none exists yet. A database error is printed and
                // leaves the list unchanged.
                try {
                    loadMoreMedia();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        onDataLoaded();
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void initAds() {
        // Users with a level above 0 never see the ads area. Other users see it only when the ads
        // setting is above 0.
        if (ApplicationSettings.getInstance(getActivity()).getCurrentUser().getUserLevel() > 0) {
            adsLayout.setVisibility(View.GONE);
        } else {
            if (ApplicationSettings.getInstance(mContext).getAds() > 0) {
                // Only ads type 1 creates a banner. Any other type leaves the ads layout visible
                // but empty.
                switch (ApplicationSettings.getInstance(mContext).getAdsType()) {
                    case 1:
                        adView = new AdView(getActivity(), "YOUR_PLACEMENT_ID", AdSize.BANNER_320_50);
                        adViewContainer.addView(adView);
                        adView.loadAd();
                        break;
                }
            } else {
                adsLayout.setVisibility(View.GONE);
            }
        }
    }

    public void initHeader() {
        // Each call adds a new header fragment into R.id.action_bar through the child fragment
        // manager. onViewCreated calls it whenever a context is present.
        HeaderFragment fragment = HeaderFragment.createActionBar(this.mContext.getResources().getString(R.string.my_videos), true, new HeaderFragment.ActionBarListener() {
            @Override
            public void onSettingsClicked() {
                startActivity(new Intent(mContext, MainSettingsActivity.class));
            }

            @Override
            public void onInternetModeActivated() {
                // Reuses the pull-to-refresh path; onRefresh never reads its argument, so null is
                // accepted.
                MyMediaFragment.this.onRefresh(null);
            }
        });
        fragment.setUploadBtnEnabled(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the shared list flags the storage limit, an alert replaces the chooser and
                // no upload can start from here.
                if (MyMediaContentList.getInstance().isReachedLimit) {
                    DataUploaderHelper.showNoSpaceForUserAlert(mContext);
                } else {
                    MyMediaFragment.this.startActivityForResult(new Intent(mContext, MultiImageChooserActivity.class), SELECT_PICTURE);

                }
            }
        });
        this.getChildFragmentManager().beginTransaction().add(R.id.action_bar, fragment).commit();
    }

    private void getMyMediaRequest(boolean showLoading) {


        // The dialog is chosen from the list size at call time: LoadingDialog when items are
        // already listed, FirstLoadingDialog when the list is empty. Both are created once and
        // reused.
        if (showLoading) {
            if (MyMediaContentList.getInstance().mMediaList.size() > 0) {

                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingDialog(mContext);
                }
                mLoadingDialog.show();
            } else {

                if (mFirstLoadingDialog == null) {
                    mFirstLoadingDialog = new FirstLoadingDialog(mContext);
                }
                mFirstLoadingDialog.show();
            }
        }

        GetMyMediaRequest getMyMediaRequest = new GetMyMediaRequest(mContext, getLastUpdatedMediaId(), new GetMyMediaRequest.OnCompleteListener() {

            @Override
            public void onComplete(ArrayList<Media> result) {

                // A null or empty result leaves the list and adapter untouched, but the dialogs
                // and refresh indicator below are still closed.
                if (result != null && result.size() > 0) {
                    // Cleared only when the server returned at least one item.
                    MyMediaContentList.getInstance().doRefresh = false;
                    handleMediaRequestResponse(result);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        onDataLoaded();
                    }
                }

                // A dialog may be created here only so it can be checked. A new one is not
                // showing, so dismiss is skipped.
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingDialog(mContext);
                }
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                if (mFirstLoadingDialog == null) {
                    mFirstLoadingDialog = new FirstLoadingDialog(mContext);
                }
                if (mFirstLoadingDialog.isShowing()) {
                    mFirstLoadingDialog.dismiss();
                }
                // Ends the pull-to-refresh indicator whether or not any items came back.
                if (mVideoList.isRefreshing()) {
                    mVideoList.onRefreshComplete();
                }
            }

            @Override
            public void onFailed() {
            }
        });
        getMyMediaRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Id of the first media in the list that is a video already stored on the server
    private int getLastUpdatedMediaId() {
        // Returns 0 when the list is empty or has no server video. For the list [local video,
        // server picture, server video 42, server video 17], the loop stops at 42.
        int id = 0;
        if (MyMediaContentList.getInstance().mMediaList.size() != 0) {
            for (Media media : MyMediaContentList.getInstance().mMediaList) {
                if (!media.isLocal() && media.getLocalPath() == null && !media.isPicture()) {
                    id = media.getId();
                    break;
                }
            }
        }
        return id;
    }

    /**
     * Adds every record not yet uploaded straight into the shared list. The returned list is never
     * filled: it is empty on success and null after an SQLException. The helper is closed only on
     * success.
     */
    private ArrayList<Media> syncLocalMedia() {
        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
        ArrayList<Media> localMedias = new ArrayList<Media>();
        try {
            Iterator<FileRecord> fileRecords = databaseHelper.getFiles(false);
            while (fileRecords.hasNext()) {
                FileRecord fileRecord = fileRecords.next();

                if (!fileRecord.isUploaded()) {
                    Media media = Helper.getInstance().convertFileRecordToMedia(fileRecord);
                    MyMediaContentList.getInstance().mMediaList.add(media);
                }
            }
            databaseHelper.onDestroy();
        } catch (SQLException e) {
            e.printStackTrace();
            localMedias = null;
        }
        return localMedias;
    }

    /**
     * Appends in the order given, after anything already in the shared list.
     */
    private void syncArrayFromLocalDB(ArrayList<Media> medias) {
        for (Media media : medias) {
            MyMediaContentList.getInstance().mMediaList.add(media);
        }
    }

    private void handleMediaRequestResponse(ArrayList<Media> results) {
        // When the shared list is empty, the server results are not added; the list is rebuilt
        // from the database instead, and the caller then redraws it.
        if (MyMediaContentList.getInstance().mMediaList.size() == 0) {
            try {
                setMyMediaList();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (results.size() > 0) {
            // Server items whose media ID is already tracked in LocalMediaContentsList or already
            // listed are dropped so they are not listed twice.
            ArrayList<String> listedIds = new ArrayList<String>();
            for (Media listed : MyMediaContentList.getInstance().mMediaList) {
                listedIds.add(listed.getMediaID());
            }
            Iterator<Media> resultIterator = results.iterator();
            while (resultIterator.hasNext()) {
                Media media = resultIterator.next();
                // LocalMediaContentsList is looked up by media ID; a non-null entry means the item
                // is already held locally.
                if (LocalMediaContentsList.getInstance().mediaList.get(media.getMediaID()) != null
                        || listedIds.contains(media.getMediaID())) {
                    resultIterator.remove();
                }
            }
            // New server items go in at index 0 and keep the order the server sent.
            MyMediaContentList.getInstance().mMediaList.addAll(0, results);
            DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
            ArrayList<Media> localResults = new ArrayList<Media>();
            try {
                // On an SQLException, localResults stays as the empty list, and the reordering
                // below is skipped.
                localResults = databaseHelper.getFilesToMediaArr(false);

            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (localResults != null && localResults.size() > 0) {

                // Local file records are inserted ahead of the new server items, once: the entries
                // for them already listed are taken out first. The final order is local records,
                // new server items, then earlier entries.
                for (Media local : localResults) {
                    Iterator<Media> listed = MyMediaContentList.getInstance().mMediaList.iterator();
                    while (listed.hasNext()) {
                        // next() runs exactly once per loop pass, so each listed entry is compared
                        // once. A local record with path "/a" removes every listed entry whose
                        // path is "/a". Records with a null path remove nothing.
                        if (local.getLocalPath() != null && local.getLocalPath().equals(listed.next().getLocalPath())) {
                            listed.remove();
                        }
                    }
                }
                // Every database file record is put back at the front in database order, so
                // records removed above reappear once at the head.
                MyMediaContentList.getInstance().mMediaList.addAll(0, localResults);
            }
            databaseHelper.onDestroy();
        }
    }
}
