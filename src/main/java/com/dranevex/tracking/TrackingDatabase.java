/*
 * Keeps sessions, events and activities in the SQLite file ct.db until the sender uploads them.
 * Writes go through execute on the writable database, and each activity insert or duration update
 * also rewrites the current session's duration from TrackingAgent.instance. The getXBefore methods
 * read at most 10 rows older than a given time, and the matching delete methods remove rows by id
 * afterwards. Event rows are turned into URL query strings when they are read.
 */
package com.dranevex.tracking;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dranevex.tracking.model.ActivityRecord;
import com.dranevex.tracking.model.EventRecord;
import com.dranevex.tracking.model.SessionRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class for database
 *
 */
public class TrackingDatabase extends SQLiteOpenHelper {

	public TrackingDatabase(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public TrackingDatabase(Context context) {
		// Version 1; raising it makes onUpgrade drop and recreate all three tables, losing unsent
		// rows.
		this(context, "ct.db", null, 1);
	}

	/**
	 * execSQL with a bind array rejects null, so the plain form is used when nothing is bound, as
	 * for the delete statements that build their own SQL.
	 */
	private void execute(String sql, Object...args) {
		SQLiteDatabase sd = getWritableDatabase();
		if(args==null || args.length==0) 
			sd.execSQL(sql);
		else 
			sd.execSQL(sql, args);
	}

	/**
	 * Reads the agent's shared session, so it needs an initialized instance; e.g. start at 1,000
	 * ms and now at 61,000 ms stores a duration of 60,000.
	 */
	private void updateCurrentSessionDuration() {
		SessionRecord current = TrackingAgent.instance.session;
		current.duration = System.currentTimeMillis() - current.startTime;
		this.updateSessionDuration(current);
	}

	/**
	 * Newest row for that name by start_time, or null; used to close the duration of the activity
	 * now pausing.
	 */
	public ActivityRecord getLatestActivity(String name) {
		String sql = "select _ID,start_time,duration,session_id,name from activity where name=? order by start_time desc limit 1";
		SQLiteDatabase reader = getReadableDatabase();
		Cursor cursor = reader.rawQuery(sql, new String[] {name});
	
		ActivityRecord record = null;
		if(cursor.moveToFirst()) {
			record = new ActivityRecord();
			record.id = cursor.getLong(0);
			record.startTime = cursor.getLong(1);
			record.duration = cursor.getLong(2);
			record.sessionId = cursor.getString(3);
			record.name = cursor.getString(4);
		}
		cursor.close();
		return record;
	}	

	/**
	 * Newest session by start_time, or null on an empty table; initSession resumes or replaces it.
	 */
	public SessionRecord getLatestSession() {
		String sql = "select session_id,start_time,duration,is_launch from session order by start_time desc limit 1";
		SQLiteDatabase reader = getReadableDatabase();
		Cursor cursor = reader.rawQuery(sql, null);

		SessionRecord record = null;
		if(cursor.moveToFirst()) {
			record = new SessionRecord();
			record.sessionId = cursor.getString(0);
			record.startTime = cursor.getLong(1);
			record.duration = cursor.getLong(2);
			record.isLaunch = 1 == cursor.getInt(3);
		}
		cursor.close();
		return record;
	}

	/**
	 * Returns up to 10 activities started before occurTime, leaving out the row with the highest
	 * _ID, which may still be open. The limit applies before the skip, so a batch can hold 9 rows.
	 */
	public List<ActivityRecord> getActivitiesBefore(long occurTime) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor maxCount = db.rawQuery("select max(_ID) from activity", null);
		long maxId = -1;
		if(maxCount.moveToFirst()) {
			maxId = maxCount.getLong(0);
		}
		maxCount.close();

		List<ActivityRecord> records = new ArrayList<ActivityRecord>();
		// No order by, so which 10 rows come back is left to SQLite.
		String sql = "select _ID,start_time,duration,session_id,refer,name from activity where start_time< ? limit 10";
		Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(occurTime)});
		while(cursor.moveToNext()) {
			ActivityRecord record = new ActivityRecord();
			record.id = cursor.getLong(0);
			// the newest activity is skipped
			if(record.id == maxId) {
				continue;
			}
			record.startTime = cursor.getLong(1);
			record.duration = cursor.getLong(2);
			record.sessionId = cursor.getString(3);
			record.refer = cursor.getString(4);
			record.name = cursor.getString(5);
			records.add(record);
		}
		cursor.close();

		return records;
	}

	/**
	 * paraMap is stored as a JSON string, or NULL when absent; a null record writes nothing.
	 */
	public void insertEvent(EventRecord record) {
		String map = null;
		if(null != record) {
			if(record.paraMap != null) {
				map = Util.mapToJson(record.paraMap);
			}
			String sql = "insert into event(event_type,event_label,session_id,occur_time,para_map) values(?,?,?,?,?)";
			this.execute(sql, record.eventType, record.eventLabel, record.sessionId, record.occurTime, map);
		}
	}

	/**
	 * After the row is written the session's duration is refreshed to now, which is how session
	 * length grows as pages open.
	 */
	public void insertActivity(ActivityRecord record) {
		if(null != record) {
			String sql = "insert into activity(start_time,duration,session_id,refer,name) values(?,?,?,?,?)";
			execute(sql,record.startTime,record.duration,record.sessionId,record.refer,record.name);
			updateCurrentSessionDuration();
		}
	}

	/**
	 * isLaunch is stored as 1 or 0, matching the 1 == getInt check used when reading.
	 */
	public void insertSession(SessionRecord record) {
		if(null != record) {
			String sql = "insert into session(session_id,start_time,duration,is_launch) values(?,?,?,?)";
			this.execute(sql,record.sessionId,record.startTime,record.duration,record.isLaunch?1:0);
		}
	}

	/**
	 * Builds one delete with quoted ids, e.g. ids a and b give in ('a','b'); the trailing comma is
	 * cut before the closing parenthesis. Null or empty lists do nothing.
	 */
	public void deleteSessions(List<SessionRecord> records) {
		if(null != records && 0 != records.size()) {
			String sql = "delete from session where session_id in (";
			Iterator<SessionRecord> iterator = records.iterator();
			while(iterator.hasNext()) {
				SessionRecord record = iterator.next();
				sql = sql + "'" + record.sessionId + "',";
			}
			sql = sql.substring(0, sql.length() - 1) + ")";
			this.execute(sql);
		}
	}

	/**
	 * Same pattern with unquoted numbers: ids {3, 7} give in (3,7).
	 */
	public void deleteEvents(Set<Long> ids) {
		if(null != ids && 0 != ids.size()) {
			String sql = "delete from event where _ID in (";
			Iterator<Long> iterator = ids.iterator();
			while(iterator.hasNext()) {
				long id = iterator.next();
				sql = sql + id + ",";
			}
			sql = sql.substring(0, sql.length() - 1) + ")";
			this.execute(sql);
		}
	}

	/**
	 * Up to 10 sessions started before occurTime, in no set order.
	 */
	public List<SessionRecord> getSessionsBefore(long occurTime) {
		String sql = "select _ID,session_id,start_time,duration,is_launch from session where start_time<? limit 10";
		SQLiteDatabase reader = getReadableDatabase();
		Cursor cursor = reader.rawQuery(sql, new String[] {
			String.valueOf(occurTime)
		});
		List<SessionRecord> list = new ArrayList<SessionRecord>();
		while(cursor.moveToNext()) {
			SessionRecord record = new SessionRecord();
			record.id = cursor.getLong(0);
			record.sessionId = cursor.getString(1);
			record.startTime = cursor.getLong(2);
			record.duration = cursor.getLong(3);
			record.isLaunch = 1 == cursor.getInt(4);
			list.add(record);
		}
		cursor.close();
		return list;
	}

	/**
	 * Uses the name's newest row rather than an id on the record, so the duration runs from that
	 * row's start to now; nothing happens when the name has no row.
	 */
	public void updateActivityDuration(ActivityRecord record) {
		if(null != record) {
			ActivityRecord latest = this.getLatestActivity(record.name);
			if(null != latest) {
				String sql = "update activity set duration=? where _ID=?";
				long duration = System.currentTimeMillis() - latest.startTime;
				this.execute(sql, duration, latest.id);
				updateCurrentSessionDuration();
			}
		}
	}

	/**
	 * Matches on session_id, not _ID, so the in-memory record needs only its string id.
	 */
	public void updateSessionDuration(SessionRecord record) {
		if(null != record) {
			String sql = "update session set duration=? where session_id=?";
			this.execute(sql, record.duration, record.sessionId);
		}
	}

	public void deleteActivities(List<ActivityRecord> activities) {
		if(null != activities && 0 != activities.size()) {
			String sql = "delete from activity where _ID in (";
			Iterator<ActivityRecord> iterator = activities.iterator();
			while(iterator.hasNext()) {
				ActivityRecord r = iterator.next();
				sql = sql + r.id + ",";
			}
			sql = sql.substring(0, sql.length() - 1) + ")";
			this.execute(sql);
		}		
	}

	/**
	 * Maps each event _ID to a request string: the encoded event type followed by seq, labelid,
	 * sessionid, occurtime and the para_map entries. Example: type click, id 5, label "", session
	 * s1, time 100 and no map gives click?seq=5&labelid=&sessionid=s1&occurtime=100&page=app.
	 */
	public Map<Long, String> getEventsBefore(long time) {
		String sql = "select _ID,event_type,event_label,session_id,occur_time,para_map from event where occur_time<? limit 10";
		SQLiteDatabase reader = getReadableDatabase();
		Cursor cursor = reader.rawQuery(sql, new String[] {
				String.valueOf(time)
		});

		StringBuilder builder;
		Map<Long, String> map = new HashMap<Long, String>();
		while(cursor.moveToNext()) {
			builder = new StringBuilder();
			builder.append(Util.urlEncode(cursor.getString(1)));

			long seq = cursor.getLong(0);
			String para = "?seq=" + seq;
			builder.append(para);

			String label = cursor.getString(2);
			if(label != null) { 
				builder.append("&labelid=" + Util.urlEncode(label));
			}

			builder.append("&sessionid=" + Util.urlEncode(cursor.getString(3)));
			builder.append("&occurtime=" + cursor.getLong(4));

			String json = cursor.getString(5);
			try {
				if(!TextUtils.isEmpty(json)) {
					JSONObject object = new JSONObject(json);
					// page=app is added only when the stored map has no page key of its own, so
					// each string names a page.
					if(!object.has("page")) {
						builder.append("&page=app");
					}
					Iterator<String> iterator = object.keys();
					while(iterator.hasNext()) {
						String key = iterator.next();
						String value = object.optString(key);
						builder.append("&" + Util.urlEncode(key) + "=" + Util.urlEncode(value));
					}
				} else {
					builder.append("&page=app");
				}
			} catch (JSONException e) {
				// Malformed JSON leaves the string with the fields appended so far, and it is
				// still put in the map.
				e.printStackTrace();
			}
			map.put(seq, builder.toString());
		}
		cursor.close();

		return map;
	}

	@Override
	public void onCreate(SQLiteDatabase sd) {
		String sql;

		sql = "create table session("
				+ "_ID" + " integer primary key autoincrement not null,"
				+ "session_id" + " varchar(32) not null,"
				+ "start_time" + " integer not null,"
				+ "duration" + " integer not null,"
				+ "is_launch" + " integer not null)";
		sd.execSQL(sql);

		sql = "create table event("
		+ "_ID" + " integer primary key autoincrement not null,"
		+ "event_type" + " varchar(32) not null,"
		+ "event_label" + " varchar(32) not null,"
		+ "session_id" + " varchar(32) not null,"
		+ "occur_time" + " integer not null,"
		+ "para_map" + " varchar(4096) default null)";

		sd.execSQL(sql);

		sql = "create table activity("
				+ "_ID" + " integer primary key autoincrement not null,"
				+ "start_time" + " integer not null,"
				+ "duration" + " integer not null,"
				+ "session_id" + " varchar(32) not null,"
				+ "refer" + " varchar(32) default null,"
				+ "name" + " varchar(32) not null)";
		sd.execSQL(sql);	
	}

	@Override
	public void onUpgrade(SQLiteDatabase sd, int oldVer, int newVer) {
		sd.execSQL("DROP TABLE IF EXISTS " + "session");
		sd.execSQL("DROP TABLE IF EXISTS " + "event");
		sd.execSQL("DROP TABLE IF EXISTS " + "activity");
		this.onCreate(sd);
	}
}
