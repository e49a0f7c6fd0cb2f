/*
 * Adds a footer frame holding a hidden spinner at construction; callers call startLoadMore and
 * stopLoadMore around each page load to show and hide it.
 */
package com.dranevex.qxh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The ExpandableListView inside a PullToRefreshLayout. Its footer shows a spinner while the next
 * page loads.
 */
public class PullToRefreshExpandableListView extends ExpandableListView {

    private ProgressBar loadingView;

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added before any adapter is set; the footer is empty while its spinner is gone.
        FrameLayout footer = new FrameLayout(context);
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
        footer.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Not selectable and carries no data, so it never acts as a row.
        addFooterView(footer, null, false);
    }

    public void startLoadMore() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Set to gone, so the footer frame is left with no visible child.
     */
    public void stopLoadMore() {
        loadingView.setVisibility(View.GONE);
    }
}
