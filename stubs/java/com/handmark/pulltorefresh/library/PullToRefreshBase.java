// Small replacement for PullToRefresh 2.1.1 PullToRefreshBase (the served library lacks PullToRefreshListView.setPosition(int), and its setRefreshing does not call the listener, which the app relies on).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Holds a refreshable view and refreshes when it is pulled down while it shows its top: a
 * downward drag that starts there and is released after PULL_DISTANCE_DP calls the
 * OnRefreshListener. While refreshing, a progress spinner shows at the top until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_DISTANCE_DP = 64;

    private final T mRefreshableView;
    private final ProgressBar mRefreshingIndicator;
    private final int mTouchSlop;
    private final int mPullDistance;

    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRefreshingIndicator = new ProgressBar(context);
        mRefreshingIndicator.setVisibility(GONE);
        addView(mRefreshingIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = (int) (PULL_DISTANCE_DP * getResources().getDisplayMetrics().density);
    }

    protected abstract T createRefreshableView(Context context);

    /** True when the refreshable view shows its top, so a downward drag is a pull. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Starts a refresh as a pull does: shows the spinner and calls the listener, unless a refresh
     * is already running. doScroll keeps the library's signature; the spinner needs no scrolling.
     */
    public final void setRefreshing(boolean doScroll) {
        if (!mRefreshing)
            startRefresh();
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mRefreshingIndicator.setVisibility(GONE);
    }

    private void startRefresh() {
        mRefreshing = true;
        mRefreshingIndicator.setVisibility(VISIBLE);
        if (mOnRefreshListener != null)
            mOnRefreshListener.onRefresh(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        trackPull(event);
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackPull(event);
        return true;
    }

    private void trackPull(MotionEvent event) {
        float dragged = event.getY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && !mRefreshing && dragged > mTouchSlop && isReadyForPull())
                    mPulling = true;
                break;
            case MotionEvent.ACTION_UP:
                if (mPulling && dragged > mPullDistance)
                    startRefresh();
                mPulling = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                break;
        }
    }
}
