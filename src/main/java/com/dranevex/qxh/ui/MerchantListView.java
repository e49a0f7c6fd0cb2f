/*
 * Acts as its own scroll listener and turns the first visible position into a header-off-screen
 * flag, calling the listener only on changes. The footer is a frame whose spinner the caller shows
 * and hides around each page load.
 */
package com.dranevex.qxh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * The merchant list of the home tab. It tells its FloatingHeaderListener when the first header
 * (the banner) scrolls out of view and back, and has a load-more footer with a spinner.
 */
public class MerchantListView extends ListView implements AbsListView.OnScrollListener {

    private FloatingHeaderListener floatingHeaderListener;
    /**
     * Last value sent, so repeated scroll events don't repeat the call; it starts false because
     * the list opens with the header on screen.
     */
    private boolean floatingHeaderVisible = false;
    private View loadMoreFooter;
    private ProgressBar loadingView;

    public MerchantListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added before any adapter is set; the footer is empty while its spinner is gone.
        FrameLayout footer = new FrameLayout(context);
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
        footer.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadMoreFooter = footer;
        // Not selectable, and the null data means no item is attached to it.
        addFooterView(loadMoreFooter, null, false);
        // Calling setOnScrollListener elsewhere would replace this listener and stop the header
        // callbacks.
        setOnScrollListener(this);
    }

    public void setOnFloatingHeaderListener(FloatingHeaderListener listener) {
        this.floatingHeaderListener = listener;
    }

    public View getLoadMoreFooter() {
        return loadMoreFooter;
    }

    public void startLoadingMore() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void stopLoadingMore() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * The header is out of view once the first visible row is past it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Positions count headers first: with one header, a first visible position of 1 means it
        // is gone; with no headers the flag stays false.
        boolean visible = getHeaderViewsCount() > 0 && firstVisibleItem >= getHeaderViewsCount();
        if (visible != floatingHeaderVisible) {
            floatingHeaderVisible = visible;
            if (floatingHeaderListener != null) {
                floatingHeaderListener.setFloatingHeaderVisible(visible);
            }
        }
    }
}
