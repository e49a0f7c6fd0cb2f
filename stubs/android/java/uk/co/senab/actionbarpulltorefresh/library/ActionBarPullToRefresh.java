// Stand-in for ActionBar-PullToRefresh's uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh
// (not served by any registry). It hands on to the support library's SwipeRefreshLayout.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    /**
     * The activity is ignored here, while the library's SetupWizard uses it to place its refresh
     * header in the action bar.
     */
    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {

        private OnRefreshListener listener;

        /**
         * PullToRefreshLayout checks all its children before it takes a pull, so nothing is left to set.
         */
        public SetupWizard allChildrenArePullable() {
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A pull on the layout calls the listener's onRefreshStarted with the layout.
         */
        public void setup(final PullToRefreshLayout layout) {
            final OnRefreshListener refreshListener = listener;
            layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (refreshListener != null) {
                        refreshListener.onRefreshStarted(layout);
                    }
                }
            });
        }
    }
}
