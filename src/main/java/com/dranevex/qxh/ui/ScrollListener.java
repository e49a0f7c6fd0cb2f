/*
 * t is the new top scroll offset in pixels, as passed to onScrollChanged.
 */
package com.dranevex.qxh.ui;

/**
 * Told by ScrollViewWithScrollEvent of every change of its vertical scroll offset.
 */
public interface ScrollListener {
    void onScroll(int t);
}
