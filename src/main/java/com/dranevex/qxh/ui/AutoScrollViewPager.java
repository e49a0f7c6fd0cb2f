/*
 * Drives page changes from a main-looper Handler: startAutoScroll posts scrollTask, which moves
 * one page and reposts itself while autoScroll stays true. dispatchTouchEvent sits in front of the
 * normal pager touch handling, pausing the timer for a touch and handling drags past the end pages
 * before passing every event on. The setters only change fields that are read on the next tick or
 * event.
 */
package com.dranevex.qxh.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that moves on by one page every interval while auto-scroll runs.
 * Direction 0 goes left (to the previous page), 1 right (to the next page). With cycle set, it
 * wraps from the last page to the first (or the first to the last). Slide border mode 0 leaves
 * swipes at the ends alone, 1 wraps them like cycle does, 2 hands them to the parent view.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;
    public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

    /**
     * Delay in ms before the first move and between moves.
     */
    private long interval = 1500;
    private int direction = RIGHT;
    private boolean cycle = true;
    private boolean stopScrollWhenTouch = true;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;

    /**
     * stoppedByTouch marks a pause caused by a touch, so only that pause is undone on lift; downX
     * is where the current touch began.
     */
    private boolean autoScroll = false;
    private boolean stoppedByTouch = false;
    private float downX;

    /**
     * Main looper, so page changes run on the UI thread whichever thread starts the scroll.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            if (autoScroll) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first keeps at most one pending tick, so repeated starts don't speed up
        // scrolling.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = (adapter == null) ? 0 : adapter.getCount();
        // With no adapter, or zero or one page, there is nothing to move; the task still reposts
        // itself.
        if (count <= 1) {
            return;
        }
        // E.g. three pages, item 2, RIGHT: next is 3, equal to count, so with cycle the pager
        // jumps to item 0 without animation; without cycle it stays put.
        int next = (direction == LEFT) ? getCurrentItem() - 1 : getCurrentItem() + 1;
        if (next < 0) {
            if (cycle) {
                setCurrentItem(count - 1, false);
            }
        } else if (next == count) {
            if (cycle) {
                setCurrentItem(0, false);
            }
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (stopScrollWhenTouch) {
            // Only a touch that actually paused scrolling restarts it on lift, so a pager that was
            // not auto-scrolling is never started by a touch.
            if (action == MotionEvent.ACTION_DOWN && autoScroll) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
                stoppedByTouch = false;
                startAutoScroll();
            }
        }
        if (slideBorderMode != SLIDE_BORDER_MODE_NONE) {
            if (action == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
            }
            PagerAdapter adapter = getAdapter();
            int count = (adapter == null) ? 0 : adapter.getCount();
            int current = getCurrentItem();
            // A drag towards outside the first or last page.
            boolean pastFirst = current == 0 && ev.getX() > downX;
            boolean pastLast = current == count - 1 && ev.getX() < downX;
            if (count > 1 && (pastFirst || pastLast)) {
                if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE) {
                    // The wrap happens on lift, once the drag is done.
                    if (action == MotionEvent.ACTION_UP) {
                        setCurrentItem(pastFirst ? count - 1 : 0, false);
                    }
                } else {
                    // Lets the parent intercept the rest of this drag.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        // Events always reach the normal pager handling, whatever was done above.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick so the main looper no longer holds this view through scrollTask;
        // autoScroll keeps its value.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
