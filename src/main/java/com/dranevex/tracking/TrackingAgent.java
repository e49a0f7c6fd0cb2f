/*
 * Exposes static tracking calls that build session, activity and event records and hand them to a
 * MessageDispatcher on its own HandlerThread, so database and network work runs off the caller's
 * thread. initialize makes the single instance: the constructor opens the database and starts the
 * thread, then setIdentifiers and setup resolve the app id, build the base URL, load or start a
 * session, attach the EventSender and queue flushes of earlier data. Most static methods read the
 * shared instance and log an error when it is null. Records carry the current session id, and each
 * activity row names the page started before it as refer.
 */
package com.dranevex.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.dranevex.tracking.model.ActivityRecord;
import com.dranevex.tracking.model.EventRecord;
import com.dranevex.tracking.model.PageTracker;
import com.dranevex.tracking.model.SessionRecord;
import com.dranevex.tracking.sender.EventSender;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

/**
 * CTAgent - Interface
 *
 * <p>Entry point of the tracking sdk: initialization,
 * activity, page and event tracking.
 * </p>
 *
 */
public class TrackingAgent {

	/**
	 * Set once by initialize when setup makes a session. Static entry points log an error and do
	 * nothing while it is null.
	 */
	public static TrackingAgent instance;
	
	public TrackingDatabase database;
	public String appId; // 本次应用被赋予的唯一ID
	public String channelId; // 本次应用部属的渠道ID
	public Context context;
	public PageTracker pageTracker;
	public MessageDispatcher messageHandler;

	/**
	 * Gap in ms, 30 * 60 * 1000 = 1,800,000, after which a stored session is no longer resumed;
	 * see initSession.
	 */
	private static long sessionTimeout = 30 * 60 * 1000; // 30 min
	public SessionRecord session;  
	private String lastPage;	// simple name of the last started activity
	public String baseUrl; // 本应用信息上报的基准URL
	private EventSender sender;
	public Map<String, String> appParams; // user specified app parameters

	
	/**
	 * Static, so it can be set before initialize.
	 */
	public static LocationSource locationSource;
	
	/**
	 * Builds the database helper, the page tracker and a started HandlerThread named ct-sender
	 * whose looper drives the dispatcher; the sender is attached later by setup. An exception is
	 * printed and leaves the remaining fields null.
	 */
	private TrackingAgent(Context context) {
		try {
			this.context = context;
			database = new TrackingDatabase(context);
			initPageTracker(context);
			HandlerThread thread = new HandlerThread("ct-sender");
			thread.start();
			messageHandler = new MessageDispatcher(thread.getLooper());
			messageHandler.setDatabase(database);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
    /**
     * Later calls return the existing instance and ignore their arguments. setIdentifiers runs
     * setup, which needs the database and handler made in the constructor. Returns null when no
     * app id is found.
     */
    public static synchronized TrackingAgent initialize(Context context, String appId, String channelId) {
    	if (instance == null) {
    		instance = new TrackingAgent(context);
    		instance.setIdentifiers(appId, channelId);
    		// Without an app id setup makes no session, and the agent stays unset.
    		if (instance.session == null) {
    			instance = null;
    		}
    	}
        return instance;
    }
    
	
	
	/**
	 * Returns a copy, so callers can change the map without touching the agent's; an empty map
	 * comes back when uninitialized or unset.
	 */
	public static Map<String, String> getAppParams() {
		if(instance == null) {
			return new HashMap<String, String>();
		}

		return (instance.appParams != null) ? new HashMap<String, String>(instance.appParams) : new HashMap<String, String>();
	}
	
	
	/**
	 * Pairs with onActivityPaused: this queues code 2 under the activity's simple class name, and
	 * the pause queues code 3 to close the duration of that name's newest row.
	 */
	public static void onActivityStart(Activity activity) {
    	if(instance == null) {
    		Logger.error("Not init or init fail.");
    	} else {
    		insertActivity(Util.getSimpleClassName(activity));
    	}
    }

	/**
	 * Queues the row of a page started now (an activity, or a PageTracker page), with the page
	 * started before it as refer.
	 */
	public static void insertActivity(String name) {
		ActivityRecord activityRecord = new ActivityRecord();
		activityRecord.startTime = System.currentTimeMillis();
		activityRecord.sessionId = instance.session.sessionId;
		activityRecord.name = name;
		// swapLastPage hands back the previous page: starting A then B gives refer "" for A and
		// "A" for B.
		activityRecord.refer = swapLastPage(name);

		Message message = new Message();
		message.what = 2; // insert message
		message.obj = activityRecord;
		// The row is written on the handler thread, which then also refreshes the current
		// session's duration.
		instance.messageHandler.sendMessage(message);
	}
	
	/**
	 * Stores the event for a later flush, with an empty label and no parameters.
	 */
	public static void trackEvent(Context context, String eventId) {
    	trackEventWithLabel(context, eventId, "", null);
	}
	

	/**
	 * Code 1 only stores the event on the handler thread, where it waits for a flush of stored
	 * events; trackEventInBackground uses code 0 instead to hand it straight to the sender.
	 */
	public static void trackEventWithLabel(Context context, String eventId, String eventLabel, Map<String, String> paraMap) {
		if(instance == null) {
			Logger.error("Not init or init fail.");
		} else {
			EventRecord record = buildEvent(context, eventId, eventLabel, paraMap);
			Message message = new Message();
			message.what = 1;	// insert message
			message.obj = record;
			instance.messageHandler.sendMessage(message);
		}
	}
	
	public static void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/**
	 * Empty or null page names are ignored, as is any call before initialize.
	 */
	public static void onPageStart(String pageName) {
		if(instance == null || instance.pageTracker == null) return;
		if(!TextUtils.isEmpty(pageName)) {
			instance.pageTracker.onPageStart(pageName);
		}
	}
	
	private void setIdentifiers(String appId, String channelId) {
		this.appId = appId;
		// A null channel id becomes ""; a null app id is left for setup to read from the manifest
		// meta data.
		channelId = (channelId == null) ? "" : channelId;
		this.channelId = channelId;
		Logger.debug("Init tracking sdk with app id : " + appId + " channel id : " + channelId);
		this.setup();
	}
	

	/**
	 * Keeps a copy of a non-empty map; null or empty input, or a call before initialize, only logs
	 * a warning and changes nothing.
	 */
	public static void setAppParams(Map<String, String> parameters) {
		if(null == parameters || parameters.isEmpty()) {
			Logger.warn("the app param map is null or empty");
			return ;
		}
		
		if(instance == null) {
			Logger.warn("Try to set App KV before init. please call CTAgent init first.");
		} else {
			instance.appParams = new HashMap<String, String>(parameters);
		}
	}
	
	public static void setLogEnabled(boolean enabled) {
		Logger.setEnabled(enabled);
	}


	/**
	 * Runs on the caller's thread inside initialize; an exception is logged and leaves whatever
	 * fields were already set.
	 */
	private void setup() {
		try {
			if(null == this.appId) {
				// Only when no app id was passed: the manifest keys ct_app_id and ct_channel_id
				// then replace both ids.
				this.readMetaData(this.context);
				if(this.appId == null) {
					Logger.error("Tracking sdk init fail, please check your config for ct_app_id and ct_channel_id.");
					// Returning here leaves session null, which makes initialize clear the
					// instance.
					return;
				}
			}
			
			// The host comes from the system property qxh.tracking.base, so a run can point it at a local server.
			this.baseUrl = (System.getProperty("qxh.tracking.base", "http://t1.analytics.example") + "/{appid}/").replace("{appid}", this.appId);
			// The session is set before the sender is attached, so buildEvent and insertActivity,
			// which read session.sessionId, find one once initialize returns.
			this.initSession();
			this.startSender();
			// What earlier runs left goes out once the sender is attached: the sessions before this
			// one, the stored events and the activities.
			this.messageHandler.sendEmptyMessage(4);
			this.messageHandler.sendEmptyMessage(5);
			this.messageHandler.sendEmptyMessage(6);
		} catch(Exception e) {
			e.printStackTrace();
			Logger.error(e.getMessage());
		}	
	}
	
	
	/**
	 * The record holds only the name; the handler thread measures the duration from that name's
	 * newest stored start time to now.
	 */
	public static void onActivityPaused(Activity activity) {
    	if(instance == null) {
    		Logger.error("Not init or init fail.");
    	} else {
    		ActivityRecord record = new ActivityRecord();
    		record.name = Util.getSimpleClassName(activity);
    		Message message = new Message();
    		message.what = 3;	// update message
    		message.obj = record;
    		instance.messageHandler.sendMessage(message);
    	}
	}

	private void initPageTracker(Context context) {
		pageTracker = new PageTracker(context);
	}


	/**
	 * Same as trackEvent, but queued as code 0, so the event goes to sender.sendEvent instead of
	 * being stored.
	 */
	public static void trackEventImmediately(Context context, String eventId) {
		trackEventInBackground(context, eventId, "", null);
	}

	/**
	 * Both ids must be non-empty here, unlike initialize, which falls back to manifest meta data
	 * for a null app id.
	 */
	public static void initIfNeeded(Context context, String appId, String channel) {
		if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(channel)) {
			Logger.error("CTAgent init fail. need meta data ct_app_id ct_channel_id");
			return ;
		}
		// This check sits outside initialize's lock; initialize checks again, so a racing second
		// call gets the first instance.
		if(null == instance) {
			Logger.debug("CTAgent init...");
			TrackingAgent.initialize(context, appId, channel);
		}
	}

    public static void trackEventInBackground(Context context, String eventId, String eventLabel, Map<String, String> paraMap) {
    	if(instance == null) {
    		Logger.error("Not init or init fail.");
    	} else {
    		EventRecord record = buildEvent(context, eventId, eventLabel, paraMap);
    		Message message = new Message();
    		message.what = 0;	// send message
    		message.obj = record;
    		instance.messageHandler.sendMessage(message);
    	}
    }
	
	/**
	 * Changes the client shared through HttpClientHolder, so the agent string applies to every
	 * request made with it; null or empty values are ignored.
	 */
	public static void setUserAgent(String userAgent) {
		if(!TextUtils.isEmpty(userAgent)) {
			HttpClient httpClient = HttpClientHolder.getHttpClient();
			HttpParams params = httpClient.getParams();
			params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
			((DefaultHttpClient)httpClient).setParams(params);
		}
	}

	/**
	 * Null or empty id and label become "". The page is the context's activity class name, else
	 * the app id, and a "page" entry in paraMap overrides both; e.g. a non-activity context with
	 * paraMap {page=home} gives page "home". The same paraMap object is kept on the record.
	 */
	private static EventRecord buildEvent(Context context, String eventId, String eventLabel, Map<String, String> paraMap) {
		eventId = TextUtils.isEmpty(eventId) ? "" : eventId;
		eventLabel = TextUtils.isEmpty(eventLabel) ? "" : eventLabel;
		EventRecord record = new EventRecord(eventId, eventLabel);
		record.sessionId = instance.session.sessionId;
		record.page = Util.getSimpleClassName(context);
		if(TextUtils.isEmpty(record.page)) {
			record.page = instance.appId;
		}
		record.paraMap = paraMap;
		
		if(null != paraMap && paraMap.containsKey("page")) {
			record.page = paraMap.get("page");
		}
		return record;
	}

	/**
	 * Returns "" for the first page seen in the process and the previous page afterwards, storing
	 * the new page as last in both cases.
	 */
	private static String swapLastPage(String page) {
		String ret = "";
		if(instance.lastPage == null) {
			instance.lastPage = page;
		} else {
			ret = instance.lastPage;
			instance.lastPage = page;
		}
		return ret;
	}
	
	
	/**
	 * The dispatcher uses this sender for codes 0, 4, 5 and 6, so it is attached before setup
	 * queues 4 to 6.
	 */
	private void startSender() {
		Logger.debug("Init sender...");
		this.sender = new EventSender(this.context);
		this.messageHandler.setSender(this.sender);		
	}

	/**
	 * Overwrites both ids from the manifest; a missing ct_channel_id becomes "" while a missing
	 * ct_app_id stays null.
	 */
	private void readMetaData(Context context) {
		Bundle metaData = Util.getMetaData(context);
		this.appId = metaData.getString("ct_app_id");
		this.channelId = metaData.getString("ct_channel_id");
		this.channelId = (this.channelId == null) ? "" : this.channelId;
		Logger.debug("ct_app_id in AndroidManifest.xml is " + this.appId);
		Logger.debug("ct_channel_id in AndroidManifest.xml is " + this.channelId);
	}


	/**
	 * Resumes the newest stored session when less than sessionTimeout has passed since its end,
	 * else starts a new one. Example: start 10:00 with duration 5 min, now 10:20, gives a 15 min
	 * gap, so the duration becomes 20 min; at 10:40 the gap is 35 min and a new session is
	 * inserted.
	 */
	private void initSession() {
		Logger.debug("Init session");
		try {
			this.session = this.database.getLatestSession();
			if(this.session == null) {
				Logger.verbose("the last session is null");
				this.session = createSession();
				this.database.insertSession(this.session);
			} else {
				long exitTime = this.session.startTime + this.session.duration;
				long currentTime = System.currentTimeMillis(); 

				// 超时以后就要重新开启一个session
				if ((currentTime - exitTime) < sessionTimeout) {
					this.session.duration = currentTime - this.session.startTime;
					this.database.updateSessionDuration(this.session);
				} else {
					this.session = createSession();
					this.database.insertSession(this.session);
				}
			}
		} catch(Exception e) {
			// On a database error the new session lives only in memory and is not inserted.
			this.session = createSession();
		}
	}


	/**
	 * The id is 32 hex characters from Util.generateUuid; duration is not set here.
	 */
	private SessionRecord createSession() {
		SessionRecord sessionRecord = new SessionRecord();
		sessionRecord.sessionId = Util.generateUuid();
		sessionRecord.startTime = System.currentTimeMillis();
		sessionRecord.isLaunch = true;
		return sessionRecord;
	}
}
