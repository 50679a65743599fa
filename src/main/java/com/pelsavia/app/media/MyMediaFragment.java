/*
 * Shows the user's media in a pull-to-refresh list and keeps it in step with the server. The list
 * lives in the MyMediaContentList singleton, which outlives the fragment. It is first filled from
 * the local database: pending uploads come first, then stored media. Server results from
 * GetMyMediaRequest are then merged in front of it. onCreateView binds views, then wires listeners
 * and ads. onViewCreated adds the header, loads the local list when it is empty and schedules
 * server requests. Uploads start from the header button, return through onActivityResult and
 * trigger delayed re-requests. Deletions arrive through the adapter listener.
 */
package com.pelsavia.app.media;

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
 * Lint is silenced for the Context constructor; when the system recreates this fragment it uses
 * the no-argument constructor, and mContext is then taken from the activity in onAttach.
 */
@SuppressLint("ValidFragment")
public class MyMediaFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener<ListView>, EndElementListener, MainActivity.OrientationChangedListener {

    /**
     * Pull-to-refresh list found in initView; every method that touches it needs onCreateView to
     * have run first.
     */
    private PullToRefreshListView mVideoList;
    /**
     * Request code passed to startActivityForResult by the header upload button and matched again
     * in onActivityResult.
     */
    private static final int SELECT_PICTURE = 1;
    /**
     * Context for dialogs, database helpers and API requests, taken from the constructor or else
     * from onAttach.
     */
    private Context mContext;
    /**
     * Root view inflated in onCreateView; initView and the adapter callbacks look up children in
     * it.
     */
    private View mView;
    /**
     * Created lazily by getMyMediaRequest and shown when the list already has items; the request's
     * onComplete dismisses it.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Built by createAdapter, so it stays null until onDataLoaded or onDataRefreshed runs; the
     * scroll, orientation and request callbacks check for null.
     */
    private MediaListAdapter mAdapter;


    /**
     * Required for recreation by the framework; mContext is set in onAttach in this case.
     */
    public MyMediaFragment() {
    }

    /**
     * Stores the given context so it is available before onAttach; onAttach keeps this value.
     */
    public MyMediaFragment(Context context) {
        this.mContext = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only fills in a missing context, so a context passed to the constructor wins over the
        // attaching one.
        if (mContext == null)
            mContext = context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser started with SELECT_PICTURE is handled, and only when it returns
        // RESULT_OK.
        if (requestCode == SELECT_PICTURE) {

            if (resultCode == Activity.RESULT_OK) {
                @SuppressWarnings("unchecked")
                final ArrayList<File> fileNames = (ArrayList<File>) data.getSerializableExtra("MULTIPLEFILENAMES");
                final LoadingDialog videoUploadedDialog = new LoadingDialog(mContext);

                // The dialog blocks back presses and outside touches while the upload runs; it
                // becomes cancelable again only just before it is dismissed.
                videoUploadedDialog.setCancelable(false);
                videoUploadedDialog.show();
                videoUploadedDialog.setCanceledOnTouchOutside(false);

                Toast.makeText(mContext, mContext.getString(R.string.toast_prepare_upload), Toast.LENGTH_SHORT).show();

                // MediaHelper.uploadLocals uploads the picked files and reports the resulting
                // media to the listener below.
                MediaHelper.uploadLocals(mContext, fileNames, new MediaHelper.UploadCompleteListener() {
                    @Override
                    public void onComplete(Media[] medias) {
                        // new Handler() binds to the looper of the thread that calls onComplete.
                        // The four runnables then ask the server again after 2000, 2000, 4000 and
                        // 6000 ms, so two requests fire at the 2 s mark. Each runnable requests
                        // only when the shared list is non-empty.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (MyMediaContentList.getInstance().mMediaList.size() > 0)
                                    getMyMediaRequest(false);
                            }
                        }, 2000L);

                        Handler handler2 = new Handler();
                        handler2.postDelayed(new Runnable() {
                            public void run() {
                                if (MyMediaContentList.getInstance().mMediaList.size() > 0)
                                    getMyMediaRequest(false);
                            }
                        }, 2000L);

                        Handler handler3 = new Handler();
                        handler3.postDelayed(new Runnable() {
                            public void run() {
                                if (MyMediaContentList.getInstance().mMediaList.size() > 0)
                                    getMyMediaRequest(false);
                            }
                        }, 4000L);

                        Handler handler4 = new Handler();
                        handler4.postDelayed(new Runnable() {
                            public void run() {
                                if (MyMediaContentList.getInstance().mMediaList.size() > 0)
                                    getMyMediaRequest(false);
                            }
                        }, 6000L);

                        // Made cancelable before dismissing, which undoes the setCancelable(false)
                        // set when the upload started.
                        videoUploadedDialog.setCancelable(true);
                        videoUploadedDialog.dismiss();
                    }
                });

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initViewFunctions and initAds, because both use the views it
        // looks up.
        mView = inflater.inflate(R.layout.main_my_media_fragment, container, false);
        initView();
        initViewFunctions();
        initAds();
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs one silent server request 3000 ms after the view exists, whatever branch follows.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                getMyMediaRequest(false);
            }
        }, 3000L);

        // mContext is set by the constructor or, for a fragment the system recreated, by onAttach;
        // without one the header and local list are skipped.
        if (mContext != null) {
            initHeader();
            // The singleton keeps its items across fragment instances, so the database is read and
            // a dialog shown only when the list is empty.
            if (MyMediaContentList.getInstance().mMediaList.size() == 0) {
                try {
                    setMyMediaList();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // setMyMediaList has run first, so a non-empty list shows LoadingDialog and an
                // empty one shows FirstLoadingDialog.
                getMyMediaRequest(true);
            }

            // Attaches a fresh adapter in both cases. The scroll position stored in the singleton
            // is then reduced by one, so a stored position 5 gives 4, overriding the
            // setPosition(5) done inside onDataLoaded.
            onDataLoaded();
            mVideoList.setPosition(MyMediaContentList.getInstance().position - 1);
        } else
            getMyMediaRequest(false);

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Fetches the usage totals first and only then requests media; the totals it receives are
        // not used. The header passes null as refreshView, and the method never reads it.
        new GetTotalUsageRequest(mContext, new GetTotalUsageRequest.OnCompleteListener() {
            @Override
            public void onComplete(int totalUsage, int videosCount, int picturesCount) {
                getMyMediaRequest(false);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Required by EndElementListener; it does nothing here.
     */
    @Override
    public void end() {
    }

    @Override
    public void setEnterSharedElementCallback(SharedElementCallback callback) {
        super.setEnterSharedElementCallback(callback);
    }

    private void onDataLoaded() {
        // Replaces any previous adapter. The instruction group is shown only when the shared list
        // is empty. The stored scroll position is then restored.
        createAdapter();
        if (MyMediaContentList.getInstance().mMediaList.size() == 0) {
            mInstructionGroup.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
        mVideoList.setAdapter(mAdapter);
        mVideoList.setPosition(MyMediaContentList.getInstance().position);
    }

    private void onDataRefreshed(ArrayList<Media> result, int totalUsage, int videosCount, int picturesCount) {
        // Ends the pull-to-refresh indicator first, then hands the new data and totals to the
        // adapter, creating one if needed.
        mVideoList.onRefreshComplete();
        if (mAdapter == null)
            createAdapter();

        if (mAdapter != null) {
            mAdapter.refresh(result, totalUsage, videosCount, picturesCount);
        }
    }

    public void refresh() {
        // Puts the pull-to-refresh list into its refreshing state.
        mVideoList.setRefreshing(true);
    }



    /*
	 * Rebuilds mMediaList from the not yet uploaded files and the media stored in the local DB.
	 */
    private void setMyMediaList() throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
        // The list is cleared first, so pending file records end up ahead of the media read from
        // the database.
        MyMediaContentList.getInstance().mMediaList.clear();
        // syncLocalMedia opens and closes its own DatabaseHelper and adds directly to the shared
        // list; its return value is not used here.
        syncLocalMedia();
        syncArrayFromLocalDB(databaseHelper.getMedia(false));
        // Closes the helper on the success path; an SQLException from getMedia goes to the caller
        // instead.
        databaseHelper.onDestroy();
    }

    private ArrayList<Media> loadMoreMedia() throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
        // Reads the next batch from the database through getMoreMedia(false) and closes the helper
        // before returning it.
        ArrayList<Media> returnArray = databaseHelper.getMoreMedia(false);
        databaseHelper.onDestroy();
        return returnArray;
    }

    /*
     * Creates the MediaListAdapter together with its list callbacks.
     */
    private void createAdapter() {
        this.mAdapter = new MediaListAdapter(mContext,
                new MediaListAdapter.MediaListAdapterListener() {

                    @Override
                    public void onDeleteMedia(Media media) {
                        // The database record is removed first, and a failure there is only
                        // printed. Any local copy is then deleted, and a DeleteVideoRequest is
                        // still sent asynchronously to the server. Finally the adapter is
                        // refreshed from the shared list and its totals.
                        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
                        try {
                            databaseHelper.deleteFile(media);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        if (media.isLocal())
                            MediaHelper.deleteLocal(mContext, media.getMediaID());
                        databaseHelper.onDestroy();
                        new DeleteVideoRequest(media, mContext)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        mAdapter.refresh(MyMediaContentList.getInstance().mMediaList, MyMediaContentList.getInstance().mTotalUsage, MyMediaContentList.getInstance().mTotalVideos, MyMediaContentList.getInstance().mTotalPictures);

                    }

                    @Override
                    public void onSendToButtonPressed() {

                    }

                    @Override
                    public void onShareButtonPressed() {
                    }

                    @Override
                    public void onEmptyList() {

                        // Any exception in this block is swallowed, including the one from a null
                        // getView() once the fragment's view is gone.
                        try {
                            if (MyMediaContentList.getInstance().mMediaList.isEmpty()) {
                                getView().findViewById(R.id.empty_list_text).setVisibility(View.VISIBLE);
                                LinearLayout instruction = (LinearLayout) getView().findViewById(R.id.instruction);
                                ImageView instruction_arrow = (ImageView) getView().findViewById(R.id.instruction_arrow);
                                TextView instruction_text = (TextView) getView().findViewById(R.id.instruction_text);
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) instruction.getLayoutParams();
                                instruction.setVisibility(View.VISIBLE);
                                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                // The tooltip's bottom margin is the difference of two dimensions;
                                // for example, 80 px and 56 px leave 24 px.
                                layoutParams.bottomMargin = MyMediaFragment.this.getResources().getDimensionPixelOffset(R.dimen.control_center_height) - MyMediaFragment.this.getResources().getDimensionPixelOffset(R.dimen.control_height);
                                instruction_text.setText(MyMediaFragment.this.getResources().getString(R.string.my_videos_camera_tooltip));
                                LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) instruction_arrow.getLayoutParams();
                                arrowParams.gravity = Gravity.CENTER_HORIZONTAL;
                            } else {
                                getView().findViewById(R.id.empty_list_text).setVisibility(View.INVISIBLE);
                                getView().findViewById(R.id.instruction).setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onNonEmptyList() {
                        // Skipped when the fragment has no view, so a callback after the view is
                        // destroyed changes nothing.
                        if (getView() != null) {
                            mView.findViewById(R.id.instruction).setVisibility(View.INVISIBLE);
                            mInstructionGroup.setVisibility(View.GONE);
                            getView().findViewById(R.id.empty_list_text).setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        // Forwarded only once an adapter exists; earlier changes are dropped.
        if (mAdapter != null)
            mAdapter.onOrientationChanged(newOrientation);
    }

    /**
     * Shown instead of mLoadingDialog when a request with a dialog starts on an empty list.
     */
    private FirstLoadingDialog mFirstLoadingDialog;
    /**
     * Made visible by onDataLoaded when the list is empty and hidden by onNonEmptyList.
     */
    private LinearLayout mInstructionGroup;

    public void initView() {
        // All lookups use mView, so this must follow the inflate in onCreateView.
        mVideoList = (PullToRefreshListView) mView
                .findViewById(R.id.pull_to_refresh_listview);
        adViewContainer = (RelativeLayout) mView.findViewById(R.id.adViewContainer);
        adsLayout = (LinearLayout) mView.findViewById(R.id.adsLayout);

        mInstructionGroup = (LinearLayout) mView.findViewById(R.id.instruction_group);

    }

    /**
     * Created only when ads are enabled with ads type 1; it is added to adViewContainer.
     */
    private AdView adView;
    private RelativeLayout adViewContainer;
    private LinearLayout adsLayout;

    public void initViewFunctions() {
        // Pull-to-refresh gestures go to onRefresh in this fragment.
        mVideoList.setOnRefreshListener(this);
        mVideoList.setOnScrollListener(new EndlessScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Keeps EndlessScrollListener's own scroll handling before telling the adapter
                // which rows are visible, so videos that scrolled out of view are stopped.
                super.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
                if (mAdapter != null)
                    mAdapter.stopNonVisibleVideos(firstVisibleItem,
                            visibleItemCount);
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {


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
        // Users with a user level above 0 never see ads. Otherwise the ads setting decides: with
        // ads on, only type 1 adds a 320x50 banner and other types leave the layout empty, and
        // with ads off the layout is hidden.
        if (ApplicationSettings.getInstance(getActivity()).getCurrentUser().getUserLevel() > 0) {
            adsLayout.setVisibility(View.GONE);
        } else if (ApplicationSettings.getInstance(mContext).getAds() > 0) {
            switch (ApplicationSettings.getInstance(mContext).getAdsType()) {
                case 1:
                    adView = new AdView(getActivity(), "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_320_50);
                    // Add the ad view to the ad container
                    adViewContainer.addView(adView);
                    // Request an ad
                    adView.loadAd();
                    break;
            }
        } else {
            adsLayout.setVisibility(View.GONE);
        }

    }

    public void initHeader() {
        // Creates the header titled my_videos. Settings opens MainSettingsActivity, and internet
        // mode runs onRefresh with a null view.
        HeaderFragment headerFragment = HeaderFragment.createActionBar(mContext.getResources().getString(R.string.my_videos), true, new HeaderFragment.ActionBarListener() {
            @Override
            public void onSettingsClicked() {
                startActivity(new Intent(mContext, MainSettingsActivity.class));
            }

            @Override
            public void onInternetModeActivated() {
                onRefresh(null);
            }
        });
        headerFragment.setUploadBtnEnabled(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared isReachedLimit flag blocks new uploads with the no-space alert before
                // the chooser is opened.
                if (MyMediaContentList.getInstance().isReachedLimit)
                    DataUploaderHelper.showNoSpaceForUserAlert(mContext);
                else {
                    final Intent intent = new Intent(mContext, MultiImageChooserActivity.class);
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, SELECT_PICTURE);
                }
            }
        });

        // Each call adds another header fragment to the action bar container through the child
        // fragment manager.
        getChildFragmentManager().beginTransaction().add(R.id.action_bar, headerFragment).commit();

    }

    /**
     * will generate the API request to get the user shared videos, and notify adapter if needed
     *
     * @param showDialog: if true, loading dialog will be displayed.
     */
    private void getMyMediaRequest(boolean showDialog) {
        // Existing items get the ordinary LoadingDialog; an empty list gets FirstLoadingDialog.
        if (showDialog) {
            // Picks the dialog from the list size at call time, which is why onViewCreated calls
            // this only after setMyMediaList.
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
		/*
		 * Passes the id of the newest server media already in the list,
		 * or 0 when there is none.
		 */
        int lastMediaId = getLastUpdatedMediaId();

        // Runs asynchronously. Only a non-empty result clears doRefresh, is merged, and then
        // updates the adapter or creates one. The dialogs and refresh indicator are closed after
        // every completed request, even an empty one.
        new GetMyMediaRequest(mContext, lastMediaId, new GetMyMediaRequest.OnCompleteListener() {
            @Override
            public void onComplete(ArrayList<Media> result) {
                if (result != null && result.size() > 0) {
                    MyMediaContentList.getInstance().doRefresh = false;
                    handleMediaRequestResponse(result);
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    else onDataLoaded();
                }


                // Creating the dialogs when missing only makes isShowing callable; a dialog just
                // created is not showing, so nothing is dismissed.
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingDialog(mContext);
                }
                if (mLoadingDialog.isShowing())
                    mLoadingDialog.dismiss();

                if (mFirstLoadingDialog == null) {
                    mFirstLoadingDialog = new FirstLoadingDialog(mContext);
                }
                if (mFirstLoadingDialog.isShowing())
                    mFirstLoadingDialog.dismiss();
                // Stops the pull-to-refresh spinner when this request came from a refresh gesture.
                if (mVideoList.isRefreshing())
                    mVideoList.onRefreshComplete();
            }

            @Override
            public void onFailed() {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
     * Returns the ID of the first media in mMediaList that comes from the
     * server, skipping local media, media with a local path and pictures.
     */
    private int getLastUpdatedMediaId() {
        // Stays 0 when the list is empty or holds only local media and pictures.
        int returnValue = 0;
        if (MyMediaContentList.getInstance().mMediaList.size() != 0) {
            for (final Media media : MyMediaContentList.getInstance().mMediaList) {
                // Ignore local media, media with a local path and pictures
                if (!media.isLocal()
                        && media.getLocalPath() == null && !media.isPicture()) {
                    // The first match from the front is taken. For example, [pending local,
                    // picture 12, video 40, video 35] gives 40.
                    returnValue = media.getId();
                    break;
                }
            }
        }

        return returnValue;
    }

    /*
     * Adds the file records that are not uploaded yet to mMediaList
     */
    private ArrayList<Media> syncLocalMedia() {
        DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
        ArrayList<Media> localMedias = new ArrayList<>();
        try {
            // getFiles(false) returns an iterator over file records; only records not yet uploaded
            // are converted and added.
            Iterator<FileRecord> files = databaseHelper.getFiles(false);


            while (files.hasNext()) {
                final FileRecord file = files.next();
                if (!file.isUploaded()) {
                    // Entries are appended straight to the shared list instead of localMedias. The
                    // returned list is therefore empty on success and null after an SQLException.
                    MyMediaContentList.getInstance().mMediaList.add(Helper.getInstance().convertFileRecordToMedia(file));

                }
            }
            databaseHelper.onDestroy();
        } catch (SQLException e) {
            e.printStackTrace();
            localMedias = null;
        }

        return localMedias;
    }

    private void syncArrayFromLocalDB(ArrayList<Media> localArray) {
        // Appends in the given order after whatever the shared list already holds.
        for (Media localRecord : localArray) {
            MyMediaContentList.getInstance().mMediaList.add(localRecord);
        }
    }

    /**
     * Modifies mMediaList to consider the API list response
     *
     * @param results - Response in the form of an arrayList, as returned from
     *                the server
     */
    private void handleMediaRequestResponse(ArrayList<Media> results) {

        // When the list is empty, it is rebuilt from the database and the server results are not
        // merged in this call.
        if (MyMediaContentList.getInstance().mMediaList.size() == 0) {
            try {
                setMyMediaList();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (results.size() > 0) {

            // The media IDs already listed are collected once. Each result is then checked against
            // that list and against LocalMediaContentsList, and matches are removed from the
            // caller's list.
            ArrayList<String> listedIds = new ArrayList<>();
            for (Media listed : MyMediaContentList.getInstance().mMediaList) {
                listedIds.add(listed.getMediaID());
            }
            Iterator<Media> resultIterator = results.iterator();
            while (resultIterator.hasNext()) {
                Media mediaRequestRes = resultIterator.next();
                // Results whose media ID is already in LocalMediaContentsList or already listed
                // (read from the database or merged from an earlier reply) are removed from the
                // caller's list before merging.
                if (LocalMediaContentsList.getInstance().mediaList.get(mediaRequestRes.getMediaID()) != null
                        || listedIds.contains(mediaRequestRes.getMediaID())) {
                    resultIterator.remove();
                }
            }
            // The surviving results go to the front in their server order. For example, list
            // [A(path p1), S1] and results [S2, S1] give [S2, A, S1].
            MyMediaContentList.getInstance().mMediaList.addAll(0, results);

            DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
            ArrayList<Media> localResults = new ArrayList<>();
            try {
                // Reads the pending file records as media; an SQLException leaves localResults as
                // the empty list created above.
                localResults = databaseHelper.getFilesToMediaArr(false);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (localResults != null) {
                if (localResults.size() > 0) {
                    // Pending local file records go in front of the new server results; the
                    // entries for them already listed (by syncLocalMedia or an earlier refresh)
                    // are taken out first, so each shows once. If the query fails, localResults
                    // stays empty and nothing is added.
                    for (Media local : localResults) {
                        // Continuing the example, a pending A' with path p1 removes A. Prepending
                        // it then gives [A', S2, S1].
                        Iterator<Media> listed = MyMediaContentList.getInstance().mMediaList.iterator();
                        while (listed.hasNext()) {
                            if (local.getLocalPath() != null && local.getLocalPath().equals(listed.next().getLocalPath()))
                                listed.remove();
                        }
                    }
                    // Pending records are placed ahead of the server results, so they stay at the
                    // top of the list.
                    MyMediaContentList.getInstance().mMediaList.addAll(0, localResults);
                }
            }
            // The helper is closed after both database reads are done.
            databaseHelper.onDestroy();
        }
    }


}
