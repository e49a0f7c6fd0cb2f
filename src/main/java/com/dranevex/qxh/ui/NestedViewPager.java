/*
 * A ViewPager subclass that adds no behaviour of its own; both constructors only pass through to
 * ViewPager.
 */
package com.dranevex.qxh.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the tabbed screens (id pager in activity_container).
 */
public class NestedViewPager extends ViewPager {

    public NestedViewPager(Context context) {
        super(context);
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
