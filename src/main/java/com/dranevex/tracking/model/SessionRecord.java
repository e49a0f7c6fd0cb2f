/*
 * EventSender sends id as seq and isLaunch as launch=1 or 0 in the session query.
 */
package com.dranevex.tracking.model;

/**
 * One row of table session. isLaunch marks a session opened by this start of the app.
 */
public class SessionRecord {
	public long id;
	public long startTime;
	public long duration = 0; // the column is not null
	public String sessionId;
	public boolean isLaunch;
}
