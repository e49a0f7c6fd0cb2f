// Stand-in for the TalkingData analytics SDK's com.tendcloud.tenddata.TCAgent (not served by any registry).
// Nothing is sent anywhere: what it is given is kept in memory, where a test can read it back.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TCAgent {

    /** "onResume PageName" and "onPause PageName" entries, in call order (PageName: the activity's simple class name) */
    public static final List<String> pages = new CopyOnWriteArrayList<>();
    /** the events, in call order */
    public static final List<Event> events = new CopyOnWriteArrayList<>();
    public static volatile boolean initialized;

    public static class Event {
        public final String eventId;
        public final String label;//无标签时为null
        public final Map<String, Object> params;//无参数时为null

        Event(String eventId, String label, Map<String, Object> params) {
            this.eventId = eventId;
            this.label = label;
            this.params = params;
        }
    }

    /**
     * The context is ignored and nothing is started; only the initialized flag is set, and the
     * pages and events lists fill whether or not this was called.
     */
    public static void init(Context context) {
        initialized = true;
    }

    public static void onResume(Activity activity) {
        pages.add("onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        pages.add("onPause " + activity.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, null);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, ?> params) {
        events.add(new Event(eventId, label, params == null ? null : new HashMap<String, Object>(params)));
    }
}
