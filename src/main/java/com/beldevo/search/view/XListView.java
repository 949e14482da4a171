package com.beldevo.search.view;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that loads more when it is scrolled to its end (while loading more is enabled), and
 * tells whether its first row has scrolled out of sight (for a back-to-top button).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface IXListViewToTopListener {
        void onToTop(boolean show);
    }

    public boolean pullLoadEnabled;
    public boolean loadingMore;
    public IXListViewListener listViewListener;
    public IXListViewToTopListener toTopListener;

    public XListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        listViewListener = listener;
    }

    public void setIXListViewToTopListener(IXListViewToTopListener listener) {
        toTopListener = listener;
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    public void stopRefresh() {
        loadingMore = false;
    }

    /** Asks the listener for the next page, once until stopLoadMore. */
    public void startLoadMore() {
        if (pullLoadEnabled && !loadingMore && listViewListener != null) {
            loadingMore = true;
            listViewListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (toTopListener != null) {
            toTopListener.onToTop(firstVisibleItem > 0);
        }
    }
}
