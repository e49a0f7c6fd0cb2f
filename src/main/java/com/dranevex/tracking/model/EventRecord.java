/*
 * Built with type and label and passed to EventSender.sendEvent, which stores it before uploading;
 * the other public fields may be set beforehand.
 */
package com.dranevex.tracking.model;

import java.util.Map;

/**
 * One row of table event. The occur time is the moment the record is made.
 */
public class EventRecord {
	public String eventType;
	public String eventLabel;
	public String sessionId;
	public String page;
	public long occurTime;
	public Map<String, String> paraMap;

	public EventRecord(String eventType, String eventLabel) {
		this.eventType = eventType;
		this.eventLabel = eventLabel;
		this.occurTime = System.currentTimeMillis();
	}
}
