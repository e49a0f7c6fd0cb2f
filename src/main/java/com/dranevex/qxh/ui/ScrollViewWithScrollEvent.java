/*
 * Forwards only the new top offset t; the horizontal and old offsets are dropped.
 */
package com.dranevex.qxh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its vertical scroll offset to a ScrollListener on every change.
 */
public class ScrollViewWithScrollEvent extends ScrollView {

    private ScrollListener scrollListener;

    public ScrollViewWithScrollEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Holds one listener at a time: a new one replaces the old, and null stops the calls.
     */
    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first, so the listener sees the view after its own scroll handling.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll(t);
        }
    }
}
