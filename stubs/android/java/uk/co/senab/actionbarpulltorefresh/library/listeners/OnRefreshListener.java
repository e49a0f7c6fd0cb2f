// Stand-in for ActionBar-PullToRefresh's uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener
// (not served by any registry).
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    /**
     * @param view the PullToRefreshLayout that was pulled
     */
    void onRefreshStarted(View view);
}
