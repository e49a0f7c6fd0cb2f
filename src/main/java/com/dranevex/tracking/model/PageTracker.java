package com.dranevex.tracking.model;

import android.content.Context;
import android.os.Message;

import com.dranevex.tracking.TrackingAgent;

/**
 * Page tracking below activity level. A page start is stored as an activity row named after the
 * page, as TrackingAgent.onActivityStart stores an activity start.
 */
public class PageTracker {

	public PageTracker(Context context) {
	}

	public void onPageStart(String pageName) {
		ActivityRecord activityRecord = new ActivityRecord();
		activityRecord.startTime = System.currentTimeMillis();
		activityRecord.sessionId = TrackingAgent.instance.session.sessionId;
		activityRecord.name = pageName;
		activityRecord.refer = TrackingAgent.swapLastPage(pageName);

		Message message = new Message();
		message.what = 2; // insert message
		message.obj = activityRecord;
		TrackingAgent.instance.messageHandler.sendMessage(message);
	}
}
