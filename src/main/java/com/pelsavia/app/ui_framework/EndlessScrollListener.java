package com.pelsavia.app.ui_framework;

import android.widget.AbsListView;

/**
 * Scroll listener for lists that load their items a page at a time. When the last visible row comes
 * within mVisibleThreshold rows of the end, onLoadMore is called once; it is called again only after
 * the list has grown or shrunk. onScroll takes no view, so it can also be driven by hand (e.g. from a pager).
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private int mVisibleThreshold = 5;
    private int mCurrentPage = 0;
    private int mStartPage = 0;
    private int mPreviousTotal = 0;
    private boolean mLoading = true;

    public EndlessScrollListener() {
    }

    public EndlessScrollListener(int visibleThreshold, int startPage) {
        mVisibleThreshold = visibleThreshold;
        mStartPage = startPage;
        mCurrentPage = startPage;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list was cleared or replaced by a shorter one: start counting again.
        if (totalItemCount < mPreviousTotal) {
            mCurrentPage = mStartPage;
            mPreviousTotal = totalItemCount;
            mLoading = totalItemCount == 0;
        }

        // The last load has arrived once the list has grown.
        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }

        if (!mLoading && firstVisibleItem + visibleItemCount + mVisibleThreshold >= totalItemCount) {
            mLoading = true;
            onLoadMore(++mCurrentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Called when more items are wanted; page counts up from the start page.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
