/*
 * Row click handler for FeedbackAdapter; it only writes a debug log line and triggers no
 * navigation or data change.
 */
package com.dranevex.qxh.adapter;

import android.view.View;

import com.dranevex.qxh.util.Logger;

class FeedbackClickListener implements View.OnClickListener {

    final FeedbackAdapter adapter;

    FeedbackClickListener(FeedbackAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Logger.logDebug("click relative layout");
    }

}
