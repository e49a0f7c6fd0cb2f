/*
 * Plain row holder; EventSender sends id as seq and the other fields in one activity query.
 */
package com.dranevex.tracking.model;

/**
 * One row of table activity: a started activity, its refer page and how long it stayed shown.
 */
public class ActivityRecord {
	public long id;
	public long startTime;
	public long duration = 0; // the column is not null
	public String sessionId;
	public String refer;
	public String name;
}
