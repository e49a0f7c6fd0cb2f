package com.dranevex.tracking.model;

import android.content.Context;

import com.dranevex.tracking.Logger;

/**
 * Page tracking below activity level. Pages are only logged; nothing stores them.
 */
public class PageTracker {

	public PageTracker(Context context) {
	}

	public void onPageStart(String pageName) {
		Logger.verbose("page start: " + pageName);
	}
}
