package com.dranevex.tracking.sender;

import android.content.Context;

import com.dranevex.tracking.HttpClientHolder;
import com.dranevex.tracking.Logger;
import com.dranevex.tracking.TrackingAgent;
import com.dranevex.tracking.TrackingDatabase;
import com.dranevex.tracking.model.EventRecord;

import java.util.HashSet;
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
		TrackingAgent.instance.database.insertEvent(record);
		flushEvents();
	}

	/**
	 * One GET of baseUrl + query per stored event (the queries come from getEventsBefore). Events
	 * answered with HTTP 200 are deleted; the others stay for the next flush.
	 */
	public void flushEvents() {
		TrackingDatabase database = TrackingAgent.instance.database;
		Map<Long, String> events = database.getEventsBefore(System.currentTimeMillis() + 1);
		Set<Long> sent = new HashSet<Long>();
		for (Map.Entry<Long, String> entry : events.entrySet()) {
			try {
				HttpResponse response = HttpClientHolder.getHttpClient().execute(new HttpGet(TrackingAgent.instance.baseUrl + entry.getValue()));
				EntityUtils.consume(response.getEntity());
				if (response.getStatusLine().getStatusCode() == 200) {
					sent.add(entry.getKey());
				}
			} catch (Exception e) {
				Logger.warn("send event fail: " + e.getMessage());
			}
		}
		database.deleteEvents(sent);
	}

	/**
	 * No upload format is defined for activity rows; they stay stored.
	 */
	public void flushActivities() {
		Logger.verbose("activity upload is not supported");
	}

	/**
	 * No upload format is defined for session rows; they stay stored.
	 */
	public void sendPendingSessions() {
		Logger.verbose("session upload is not supported");
	}
}
