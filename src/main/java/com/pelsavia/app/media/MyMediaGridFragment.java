/*
 * Displays a paged grid of feed items fetched by request classes, switching between an everyone
 * feed and a following feed, and fills a banner slot from one of three ad networks. onCreateView
 * inflates the layout. initView then looks up the views, starts the ad chain and fetches the
 * everyone feed, and initViewFunctions wires the swipe refresh and the two feed buttons. Each full
 * fetch replaces mFeeds and builds a new MediaListGridAdapter, which calls back for further pages,
 * user taps and empty or non-empty states. feedType decides which request serves later pages and
 * refreshes, while the current ad network lives in Helper's shared adType, which each network's
 * failure callback advances before loading the next.
 */
package com.pelsavia.app.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.sax.EndElementListener;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.pelsavia.R;
import com.pelsavia.api.models.Feed;
import com.pelsavia.api.requests.GetFeedFollowingRequest;
import com.pelsavia.api.requests.GetFeedRequest;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.ui_framework.adapters.DatesSpinnerAdapter;
import com.pelsavia.app.ui_framework.dialogs.LoadingDialog;
import com.pelsavia.utils.Helper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;

/**
 * Shows one of two feeds, everyone or following, in a grid, and rotates between three banner ad
 * networks. Context, activity and the user-press listener are set by the three-argument
 * constructor (context and activity by onAttach for a recreated fragment); the lint check for
 * non-default constructors is suppressed for that reason.
 */
@SuppressLint("ValidFragment")
public class MyMediaGridFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<GridView>, EndElementListener, MainActivity.OrientationChangedListener, DatesSpinnerAdapter.OnDateClicked {

    private static final int SELECT_PICTURE = 1;
    /**
     * Root view inflated in onCreateView; initView looks up every child through it, so it must be
     * set first.
     */
    private View mView;
    private GridView mGridView;
    /**
     * Rebuilt by createAdapter on each full load, and load-more results are appended to it; it is
     * null until the first feed arrives.
     */
    private MediaListGridAdapter mAdapter;
    private static final String FEED_TYPE_EVERYONE = "everyone";
    private static final String FEED_TYPE_FOLLOWING = "following";
    /**
     * Holds FEED_TYPE_EVERYONE or FEED_TYPE_FOLLOWING once onCreateView has run, and is empty
     * before that.
     */
    private String feedType = "";
    SwipeRefreshLayout refreshLayout;
    /**
     * One dialog shared by all four requests, created lazily on first use and reused afterwards.
     */
    private LoadingDialog mLoadingDialog;

    private LinearLayout mInstructionGroup;
    RelativeLayout firstTimeGroups;
    FrameLayout headerLayout;
    private RelativeLayout adViewContainer;
    private LinearLayout adsLayout;
    private LinearLayout datesLayout;
    ListView datesList;
    private AdView adView;
    private Button btnEveryone, btnFollowing;
    private Context mContext;
    private Activity mActivity;
    /**
     * Replaced by each full load and handed to the adapter; onEmptyList reads its size to decide
     * on the empty state.
     */
    ArrayList<Feed> mFeeds;
    /**
     * Receives user taps forwarded by the adapter.
     */
    private UserPressed mUserPressedListener;


    public interface UserPressed {
        void onUserPressed(long userId, long userFacebookId, String userName, boolean isFollowed);
    }

    /**
     * The framework uses this constructor when it recreates the fragment; onAttach then sets
     * mContext and mActivity, and mUserPressedListener stays null.
     */
    public MyMediaGridFragment() {}

    /**
     * Stores the values onAttach would otherwise supply; because mContext is then non-null,
     * onAttach keeps them.
     */
    public MyMediaGridFragment(Context context, Activity activity,UserPressed userPressedListener) {
        mContext = context;
        mActivity = activity;
        this.mUserPressedListener=userPressedListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only fills the gap left by the no-argument constructor, so values passed to the
        // three-argument constructor are kept; the cast requires the host context to be an
        // Activity.
        if (mContext == null) {
            mContext = context;
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Order matters: initView needs mView, and initViewFunctions needs the views that initView
        // found.
        mView = inflater.inflate(R.layout.main_my_media_grid_fragment, container, false);
        initView();
        // initView has already started the everyone feed request, so feedType is set to match
        // before any button or refresh handler can read it; the request completes asynchronously,
        // after this line.
        feedType = FEED_TYPE_EVERYONE;
        initViewFunctions();
        // The flag is a one-shot signal shared through MyMediaContentList's singleton; clearing it
        // before the toast means the toast shows once per time the flag is set.
        if (MyMediaContentList.getInstance().isToastAfterBuy) {
            MyMediaContentList.getInstance().isToastAfterBuy = false;
            Toast.makeText(mContext, R.string.after_improved_payment, Toast.LENGTH_LONG).show();
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void initView() {
        try {
            // Any exception in these lookups or in starting the ads is swallowed, and the feed
            // request below still runs.
            mGridView = (GridView) mView.findViewById(R.id.my_media_grid);
            mInstructionGroup = (LinearLayout) mView.findViewById(R.id.instruction_group);
            firstTimeGroups = (RelativeLayout) mView.findViewById(R.id.first_time_groups_layout);
            headerLayout = (FrameLayout) mView.findViewById(R.id.media_list_header_container);
            adViewContainer = (RelativeLayout) mView.findViewById(R.id.adViewContainer);
            adsLayout = (LinearLayout) mView.findViewById(R.id.adsLayout);
            datesLayout = (LinearLayout) mView.findViewById(R.id.date_list_layout);
            refreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.grid_view_container);
            datesList = (ListView) mView.findViewById(R.id.listview_dates);
            // 3 = StartApp
            Helper.getInstance().adType = 3;
            // Reset to StartApp each time the view is built, so the fallback chain starts there
            // whatever network an earlier fragment ended on.
            loadAds(Helper.getInstance().adType);
            btnEveryone = (Button) mView.findViewById(R.id.btnFeedEveryone);
            btnFollowing = (Button) mView.findViewById(R.id.btnFeedFollowing);
        } catch (Exception e) {
        }
        // Fetches the everyone feed, the initial selection; it runs outside the try, so a failed
        // lookup above does not stop it.
        getFeedRequest();

    }


    public void initViewFunctions() {
        // Requires initView to have set refreshLayout, btnEveryone and btnFollowing, since all
        // three are dereferenced without checks.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        btnEveryone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing the feed already shown does nothing, so a repeat tap does not refetch.
                if (!feedType.equals(FEED_TYPE_EVERYONE)) {
                    feedType = FEED_TYPE_EVERYONE;
                    // Clearing the adapter empties the grid at once, so the old feed is not shown
                    // while the other one loads.
                    if (mGridView != null) mGridView.setAdapter(null);
                    changeButtonView(true);
                    getFeedRequest();
                }
            }
        });

        btnFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!feedType.equals(FEED_TYPE_FOLLOWING)) {
                    feedType = FEED_TYPE_FOLLOWING;
                    if (mGridView != null) mGridView.setAdapter(null);
                    changeButtonView(false);
                    getFeedFollowingRequest();
                }
            }
        });

    }

    /**
     * isEveryone selects the everyone button: the selected button gets a white background with
     * blue text and the other gets the inverse. All colours are read through btnFollowing's
     * context.
     */
    private void changeButtonView(boolean isEveryone) {
        if (!isEveryone) {
            btnFollowing.setBackgroundColor(btnFollowing.getContext().getResources().getColor(R.color.white));
            btnFollowing.setTextColor(btnFollowing.getContext().getResources().getColor(R.color.com_facebook_blue));
            btnEveryone.setBackgroundColor(btnFollowing.getContext().getResources().getColor(R.color.com_facebook_blue));
            btnEveryone.setTextColor(btnFollowing.getContext().getResources().getColor(R.color.white));
        } else {
            btnEveryone.setBackgroundColor(btnFollowing.getContext().getResources().getColor(R.color.white));
            btnEveryone.setTextColor(btnFollowing.getContext().getResources().getColor(R.color.com_facebook_blue));
            btnFollowing.setBackgroundColor(btnFollowing.getContext().getResources().getColor(R.color.com_facebook_blue));
            btnFollowing.setTextColor(btnFollowing.getContext().getResources().getColor(R.color.white));
        }
    }


    /**
     * Shows the shared dialog and stops any swipe-refresh spinner so that only the dialog shows
     * progress, then fetches the first page of the everyone feed off the main thread.
     */
    private void getFeedRequest() {
        if(mLoadingDialog == null)
            mLoadingDialog = new LoadingDialog(mContext);
        mLoadingDialog.show();

        if(refreshLayout != null && refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new GetFeedRequest(mContext, new GetFeedRequest.OnCompleteListener() {
            @Override
            public void onComplete(ArrayList<Feed> result) {
                // The result replaces the list outright, then onDataLoaded builds a new adapter
                // over it.
                mFeeds = result;
                if (mLoadingDialog == null)
                    mLoadingDialog = new LoadingDialog(mContext);
                if (mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
                onDataLoaded(true);
            }

            @Override
            public void onFailed() {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Same steps as getFeedRequest, but for the following feed. Here the dialog is dismissed
     * before mFeeds is replaced, which makes no difference, since both happen in the callback
     * before onDataLoaded.
     */
    private void getFeedFollowingRequest() {
        if(mLoadingDialog == null)
            mLoadingDialog = new LoadingDialog(mContext);
        mLoadingDialog.show();

        if(refreshLayout != null && refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);

        new GetFeedFollowingRequest(mContext, new GetFeedFollowingRequest.OnCompleteListener() {

            @Override
            public void onComplete(ArrayList<Feed> result) {
                if (mLoadingDialog == null)
                    mLoadingDialog = new LoadingDialog(mContext);

                if (mLoadingDialog.isShowing()) mLoadingDialog.dismiss();

                mFeeds = result;
                onDataLoaded(false);
            }

            @Override
            public void onFailed() {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Fetches the everyone-feed page starting at offset, as asked by the adapter's onLoadMore, and
     * appends it instead of replacing mFeeds. The dialog is hidden rather than dismissed, and the
     * swipe spinner is left alone.
     */
    private void getMoreFeedRequest(int offset) {
        if(mLoadingDialog == null)
            mLoadingDialog = new LoadingDialog(mContext);
        mLoadingDialog.show();
        new GetFeedRequest(mContext, offset, new GetFeedRequest.OnCompleteListener() {

            @Override
            public void onComplete(ArrayList<Feed> result) {
                if (mLoadingDialog == null)
                    mLoadingDialog = new LoadingDialog(mContext);
                mLoadingDialog.hide();
                onLoadMoreData(result);
            }

            @Override
            public void onFailed() {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Following-feed counterpart of getMoreFeedRequest; it takes the same offset from the adapter
     * and appends through onLoadMoreData.
     */
    private void getMoreBroadcasts(int offset) {
        if(mLoadingDialog == null)
            mLoadingDialog = new LoadingDialog(mContext);
        mLoadingDialog.show();
        new GetFeedFollowingRequest(mContext, offset, new GetFeedFollowingRequest.OnCompleteListener() {

            @Override
            public void onComplete(ArrayList<Feed> result) {
                if (mLoadingDialog == null)
                    mLoadingDialog = new LoadingDialog(mContext);
                mLoadingDialog.hide();
                onLoadMoreData(result);
            }

            @Override
            public void onFailed() {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * isEveryone is true for the everyone feed. Both branches build a fresh adapter over mFeeds and
     * attach it, which resets the grid.
     */
    private void onDataLoaded(boolean isEveryone) {
        if (isEveryone) {
            createAdapter();
            mGridView.setAdapter(mAdapter);
        } else {
            createAdapter();
            mGridView.setAdapter(mAdapter);
        }
    }

    private void onLoadMoreData(ArrayList<Feed> results) {
        // mAdapter is set by the time this runs, because only an adapter created in onDataLoaded
        // can request more; notifyDataSetChanged redraws the grid with the appended items.
        mAdapter.onMoreVideoLoaded(results);
        mAdapter.notifyDataSetChanged();
    }

    private void createAdapter() {
        // The adapter is given the mFeeds list; the callbacks below read fragment state when they
        // are called, not when the adapter is built.
        mAdapter = new MediaListGridAdapter(mContext, mFeeds, new MediaListGridAdapter.MediaListAdapterListener() {

            @Override
            public void onSendToButtonPressed() {
            }

            @Override
            public void onShareButtonPressed() {
            }

            @Override
            public void onLoadMore(int offset) {
                // feedType is read when the adapter asks for more, so each page follows the feed
                // selected at that moment; for example, with following selected, offset 20 goes to
                // getMoreBroadcasts(20).
                if (feedType.equals(FEED_TYPE_EVERYONE))
                    getMoreFeedRequest(offset);
                else
                    getMoreBroadcasts(offset);
            }

            @Override
            public void onUserPressed(long userId,long userFacebookId, String userName,boolean isFollowed ) {
                // Forwards taps to the listener given to the three-argument constructor.
                mUserPressedListener.onUserPressed(userId,userFacebookId,userName,isFollowed);
            }

            @Override
            public void onEmptyList() {
                try {
                    // The empty state follows the feed shown (mFeeds).
                    // The try discards failures such as getView() being null after the view is
                    // gone, or an unexpected layout params type.
                    if (mFeeds.size() == 0) {
                        getView().findViewById(R.id.empty_list_text).setVisibility(View.VISIBLE);
                        LinearLayout container = (LinearLayout) getView().findViewById(R.id.instruction);
                        ImageView arrow = (ImageView) getView().findViewById(R.id.instruction_arrow);
                        TextView text = (TextView) getView().findViewById(R.id.instruction_text);
                        // The cast requires the instruction container to sit in a RelativeLayout;
                        // otherwise the ClassCastException ends this block, and only the empty
                        // text stays shown.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                        container.setVisibility(View.VISIBLE);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        // The tooltip sits at the difference of two dimensions: if
                        // control_center_height resolved to 120 px and control_height to 80 px,
                        // the bottom margin would be 40 px.
                        layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.control_center_height) - getResources()
                                .getDimensionPixelOffset(R.dimen.control_height);
                        text.setText(getResources().getString(R.string.my_videos_camera_tooltip));
                        LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
                        // Centres the arrow within the container, matching the container's own
                        // centring in its parent.
                        arrowParams.gravity = Gravity.CENTER_HORIZONTAL;
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onNonEmptyList() {
                // Hides both hints with INVISIBLE, which keeps their space in the layout; the null
                // check skips this once the fragment's view is gone.
                if (getView() != null) {
                    mView.findViewById(R.id.instruction).setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.empty_list_text).setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    /**
     * Refetches the first page of whichever feed is shown, which rebuilds the adapter and drops
     * any pages added by load-more.
     */
    public void refresh() {
        if(feedType.equals(FEED_TYPE_EVERYONE))
            getFeedRequest();
        else
            getFeedFollowingRequest();
    }

    @Override
    public void end() {
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Orientation can change before the first feed arrives, when there is no adapter yet to
        // pass it to.
        if (mAdapter != null)
            mAdapter.onOrientationChanged(orientation);
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        // Always loads the everyone feed, whatever feedType holds; the swipe layout's own listener
        // goes through refresh() instead.
        getFeedRequest();
    }

    @Override
    public void onViewClicked(int position) {
        // Scrolls the grid to the position reported by the dates list.
        if (mGridView != null)
            mGridView.smoothScrollToPosition(position);
    }

    // 1 = Facebook, 2 = Millennial Media, 3 = StartApp
    private void loadAds(int adType) {
        // Each failure callback below sets Helper's adType and calls back into this method, giving
        // the order StartApp, Facebook, Millennial Media, then StartApp again; any other value
        // loads nothing.
        switch (adType) {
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

    private void setFacebookAds() {
        // Shows the ad row and puts a 320 by 50 banner into the container before requesting the
        // ad.
        adsLayout.setVisibility(View.VISIBLE);
        adView = new AdView(getActivity(), "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_320_50);
        adViewContainer.addView(adView);
        adView.loadAd();
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // On error the banner is removed and the row hidden before moving to Millennial
                // Media, so the failed view does not stay in the container.
                Helper.getInstance().adType = 2;
                adViewContainer.removeAllViews();
                adsLayout.setVisibility(View.GONE);
                loadAds(Helper.getInstance().adType);
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
    }

    private void setMillennialmediaAds() {

        try {
            // createInstance attaches the ad to adViewContainer; if it throws MMException, the
            // catch below only logs it, and no other network is tried.
            InlineAd inlineAd = InlineAd.createInstance("YOUR_MILLENNIAL_PLACEMENT_ID", adViewContainer);
            adViewContainer.setVisibility(View.VISIBLE);
            inlineAd.setListener(new InlineAd.InlineListener() {

                @Override
                public void onRequestSucceeded(InlineAd inlineAd) {
                    Log.v("Lion", "Inline Ad loaded.");
                }

                @Override
                public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus errorStatus) {
                    // Moves on to StartApp, the next network in the chain.
                    Helper.getInstance().adType = 3;
                    loadAds(Helper.getInstance().adType);
                    Log.v("Lion", errorStatus.toString());
                }

                @Override
                public void onClicked(InlineAd ad) {
                }

                @Override
                public void onResize(InlineAd ad, int width, int height) {
                }

                @Override
                public void onResized(InlineAd ad, int width, int height, boolean toOriginalSize) {
                }

                @Override
                public void onExpanded(InlineAd ad) {
                }

                @Override
                public void onCollapsed(InlineAd ad) {
                }

                @Override
                public void onAdLeftApplication(InlineAd inlineAd) {

                }

            });

            // The request asks for the standard banner size.
            if (inlineAd != null) {
                //Create an ad metadata instance and set the parameters for the ad request.
                InlineAd.InlineAdMetadata inlineAdMetadata = new InlineAd.InlineAdMetadata().setAdSize(InlineAd.AdSize.BANNER);

                //Request the ad.
                inlineAd.request(inlineAdMetadata);
            }
        } catch (MMException e) {
            Log.e("Lion", "Error creating inline ad", e);
        }

    }

    private void setStartAppAds() {
        // Initialises the SDK with the host activity on every call, so mActivity must already be
        // set by the constructor or by onAttach.
        StartAppSDK.init(mActivity, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd startAppAd = new StartAppAd(mActivity);;
        startAppAd.loadAd(new AdEventListener() {

            @Override
            public void onReceiveAd(com.startapp.android.publish.Ad ad) {

            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.Ad ad) {
                // A failed load moves to Facebook, the next network in the chain.
                Helper.getInstance().adType = 1;
                loadAds(Helper.getInstance().adType);
            }
        });

    }



}
