/*
 * The context is neither kept nor used; each onPageStart hands the page name straight to
 * TrackingAgent.insertActivity, and there is no matching end call.
 */
package com.dranevex.tracking.model;

import android.content.Context;

import com.dranevex.tracking.TrackingAgent;

/**
 * Page tracking below activity level. A page start is stored as an activity row named after the
 * page, as an activity start is.
 */
public class PageTracker {

	public PageTracker(Context context) {
	}

	public void onPageStart(String pageName) {
		TrackingAgent.insertActivity(pageName);
	}
}
