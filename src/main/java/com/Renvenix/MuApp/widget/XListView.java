package com.Renvenix.MuApp.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that asks its listener for the next page when the user scrolls to the last row
 * (onNext) and for the previous page at the first row (onPrevious), each only while switched on.
 * It adds no header or footer rows, so a click position is the data index. Each end fires once
 * per pull (a scroll gesture), and again after the adapter's data has changed.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnPullListner {
        void onNext();

        void onPrevious();
    }

    /**
     * Set by setPullToNextEnable.
     */
    public boolean mEnablePullLoad;
    private boolean mEnablePullRefresh;

    private OnPullListner mListViewListener;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private boolean mNextFired;
    private boolean mPreviousFired;

    private ListAdapter mAdapter;
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mNextFired = false;
            mPreviousFired = false;
        }

        @Override
        public void onInvalidated() {
            mNextFired = false;
            mPreviousFired = false;
        }
    };

    public XListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public void setPullToNextEnable(boolean enable) {
        mEnablePullLoad = enable;
    }

    public void setPullToPrevEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setXListViewListener(OnPullListner listener) {
        mListViewListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mNextFired = false;
        mPreviousFired = false;
        super.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            mNextFired = false;
            mPreviousFired = false;
        }
        mScrollState = scrollState;
        checkEnds();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        checkEnds();
    }

    /**
     * Fires only while the user scrolls (not on layout passes), so loading a page does not by
     * itself ask for the next one.
     */
    private void checkEnds() {
        int count = getCount();
        if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE || mListViewListener == null || count == 0) {
            return;
        }
        if (mEnablePullLoad && !mNextFired && getLastVisiblePosition() == count - 1) {
            mNextFired = true;
            mListViewListener.onNext();
        }
        if (mEnablePullRefresh && !mPreviousFired && getFirstVisiblePosition() == 0) {
            mPreviousFired = true;
            mListViewListener.onPrevious();
        }
    }
}
