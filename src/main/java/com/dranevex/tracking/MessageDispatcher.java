/*
 * Runs tracking work on the looper it is given, turning message codes into database writes and
 * sender calls. TrackingAgent posts codes 0 to 6, with an EventRecord or ActivityRecord in obj for
 * the first four. Each handler casts obj, calls the database or the sender, and prints any
 * exception, so one failing message does not stop later ones. The database and sender are set
 * through setters after construction rather than passed in.
 */
package com.dranevex.tracking;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dranevex.tracking.model.ActivityRecord;
import com.dranevex.tracking.model.EventRecord;
import com.dranevex.tracking.sender.EventSender;

/**
 * The message dispatcher
 *
 */
public class MessageDispatcher extends Handler {

	private TrackingDatabase database;
	private EventSender sender;

	public MessageDispatcher(Looper looper) {
		super(looper);
	}
	
	private void flushActivities() {
		try {
			this.sender.flushActivities();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The record carries only a name; the database looks up that name's newest row and sets its
	 * duration up to now.
	 */
	private void updateActivity(Message msg) {
		try {
			ActivityRecord activity = (ActivityRecord) msg.obj;
			database.updateActivityDuration(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void flushEvents() {
		try {
			this.sender.flushEvents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void insertActivity(Message msg) {
		try {
			ActivityRecord activity = (ActivityRecord) msg.obj ;
			database.insertActivity(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendPendingSessions() {
		try {
			this.sender.sendPendingSessions();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void insertEvent(Message msg) {
		try {
			EventRecord record = (EventRecord)msg.obj;
			database.insertEvent(record);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sendEvent(Message msg) {
		try {
			EventRecord record = (EventRecord) msg.obj;
			this.sender.sendEvent(record);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSender(EventSender sender) {
		this.sender = sender;
	}

	public void setDatabase(TrackingDatabase database) {
		this.database = database;
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes: 0 sends an event now, 1 stores an event, 2 stores an activity start, 3 closes an
		// activity's duration, 4 sends pending sessions, 5 flushes stored events, 6 flushes stored
		// activities; any other code reaches only the base handler.
		switch(msg.what) {
		case 0:
			this.sendEvent(msg);
			break;
		case 1:
			this.insertEvent(msg);
			break;
		case 2:
			this.insertActivity(msg);
			break;
		case 3:
			this.updateActivity(msg);
			break;
		case 4:
			this.sendPendingSessions();
			break;
		case 5:
			this.flushEvents();
			break;
		case 6:
			this.flushActivities();
			break;
		}
		super.handleMessage(msg);
	}
}
