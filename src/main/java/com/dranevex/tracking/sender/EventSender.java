/*
 * Sends stored tracking rows with one HTTP GET each and deletes only those the server answered
 * with 200, so rows that fail are retried by a later flush. Every method takes its database, base
 * URL and current session from the shared TrackingAgent.instance, which must exist before any
 * call. Rows are collected first, sent in turn, and then deleted in one call.
 */
package com.dranevex.tracking.sender;

import android.content.Context;

import com.dranevex.tracking.HttpClientHolder;
import com.dranevex.tracking.Logger;
import com.dranevex.tracking.TrackingAgent;
import com.dranevex.tracking.TrackingDatabase;
import com.dranevex.tracking.Util;
import com.dranevex.tracking.model.ActivityRecord;
import com.dranevex.tracking.model.EventRecord;
import com.dranevex.tracking.model.SessionRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Uploads stored rows to TrackingAgent.instance.baseUrl. Runs on the ct-sender thread; the
 * dispatcher catches whatever is thrown here.
 */
public class EventSender {

	public EventSender(Context context) {
	}

	/**
	 * Stores the event and uploads it with any older stored events.
	 */
	public void sendEvent(EventRecord record) {
		// Storing comes first, so an event whose upload fails stays in the database for the next
		// flush.
		TrackingAgent.instance.database.insertEvent(record);
		flushEvents();
	}

	/**
	 * One GET of baseUrl + query per stored event (the queries come from getEventsBefore). Events
	 * answered with HTTP 200 are deleted; the others stay for the next flush.
	 */
	public void flushEvents() {
		TrackingDatabase database = TrackingAgent.instance.database;
		// Now + 1 also takes events recorded within this same millisecond, including the one just
		// inserted.
		Map<Long, String> events = database.getEventsBefore(System.currentTimeMillis() + 1);
		Set<Long> sent = new HashSet<Long>();
		for (Map.Entry<Long, String> entry : events.entrySet()) {
			if (send(entry.getValue())) {
				sent.add(entry.getKey());
			}
		}
		// Only the ids answered with 200 are deleted; the others remain.
		database.deleteEvents(sent);
	}

	/**
	 * As flushEvents, for the stored activities (getActivitiesBefore leaves out the newest, still
	 * shown): activity?seq=&sessionid=&starttime=&duration=&refer=&name=.
	 */
	public void flushActivities() {
		TrackingDatabase database = TrackingAgent.instance.database;
		List<ActivityRecord> sent = new ArrayList<ActivityRecord>();
		for (ActivityRecord r : database.getActivitiesBefore(System.currentTimeMillis() + 1)) {
			// Text fields are URL-encoded, while the numbers go in as they are.
			if (send("activity?seq=" + r.id + "&sessionid=" + Util.urlEncode(r.sessionId) + "&starttime=" + r.startTime
					+ "&duration=" + r.duration + "&refer=" + Util.urlEncode(r.refer) + "&name=" + Util.urlEncode(r.name))) {
				sent.add(r);
			}
		}
		database.deleteActivities(sent);
	}

	/**
	 * As flushEvents, for the sessions started before the current one, which is still running:
	 * session?seq=&sessionid=&starttime=&duration=&launch=1|0.
	 */
	public void sendPendingSessions() {
		TrackingDatabase database = TrackingAgent.instance.database;
		List<SessionRecord> sent = new ArrayList<SessionRecord>();
		// Sessions that started before the current session's start time are final, so only those
		// are sent.
		for (SessionRecord r : database.getSessionsBefore(TrackingAgent.instance.session.startTime)) {
			if (send("session?seq=" + r.id + "&sessionid=" + Util.urlEncode(r.sessionId) + "&starttime=" + r.startTime
					+ "&duration=" + r.duration + "&launch=" + (r.isLaunch ? 1 : 0))) {
				sent.add(r);
			}
		}
		database.deleteSessions(sent);
	}

	/**
	 * One GET of baseUrl + query; true when it is answered with HTTP 200.
	 */
	private boolean send(String query) {
		try {
			HttpResponse response = HttpClientHolder.getHttpClient().execute(new HttpGet(TrackingAgent.instance.baseUrl + query));
			// The body is consumed so that the client's connection is released for the next
			// request.
			EntityUtils.consume(response.getEntity());
			return response.getStatusLine().getStatusCode() == 200;
		} catch (Exception e) {
			// Any failure counts as not sent, so the row stays stored.
			Logger.warn("send fail: " + e.getMessage());
			return false;
		}
	}
}
