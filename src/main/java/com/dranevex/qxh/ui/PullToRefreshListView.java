/*
 * Adds a non-selectable footer with a centered spinner to the list when the list is built. Callers
 * show or hide that spinner while another page of rows is fetched.
 */
package com.dranevex.qxh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * The ListView inside a PullToRefreshLayout. Its footer shows a spinner while the next page
 * loads (startLoading/stopLoading).
 */
public class PullToRefreshListView extends ListView {

    private ProgressBar loadingView;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added before any adapter is set; the footer is empty while its spinner is gone.
        FrameLayout footer = new FrameLayout(context);
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
        footer.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The false flag keeps the footer from being selected or clicked, and the null data means
        // it carries no item object.
        addFooterView(footer, null, false);
    }

    public void startLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        loadingView.setVisibility(View.GONE);
    }
}
