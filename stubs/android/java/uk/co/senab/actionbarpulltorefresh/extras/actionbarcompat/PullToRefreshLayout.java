// Stand-in for ActionBar-PullToRefresh's uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout
// (not served by any registry). It is the support library's SwipeRefreshLayout (setRefreshing, isRefreshing).
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out one child, like SwipeRefreshLayout; several views go into one wrapping layout. A pull is
 * taken only when no visible view inside can scroll up, so a list inside a wrapper still scrolls.
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike plain SwipeRefreshLayout, which asks only its one target child, here any visible
     * descendant that can scroll up holds back the pull.
     */
    @Override
    public boolean canChildScrollUp() {
        return canScrollUp(this);
    }

    private static boolean canScrollUp(View view) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
