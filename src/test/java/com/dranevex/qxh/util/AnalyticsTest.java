package com.dranevex.qxh.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;

import com.dranevex.qxh.AppTestCase;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.more.InviteFriendActivity;
import com.dranevex.tracking.TrackingAgent;
import com.dranevex.tracking.TrackingDatabase;
import com.dranevex.tracking.model.ActivityRecord;
import com.dranevex.tracking.model.SessionRecord;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsTest extends AppTestCase {

    /** The newest event of the type in the tracking database, its parameters as JSON; null if none. */
    private static JSONObject lastStoredEvent(String type) throws Exception {
        // Picks the newest row by _ID among events of that type; para_map holds the event's
        // parameters as JSON text.
        Cursor cursor = TrackingAgent.instance.database.getReadableDatabase()
                .rawQuery("select para_map from event where event_type=? order by _ID desc limit 1", new String[] {type});
        try {
            // moveToFirst is false when there are no rows, giving null; the finally closes the
            // cursor even when the JSON does not parse.
            return cursor.moveToFirst() ? new JSONObject(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void pagesAndClicksReachTalkingDataAndTheTrackingDatabase() throws Exception {
        // Both were started by the application with the manifest's ids.
        assertTrue(TCAgent.initialized);
        assertEquals("qxh", TrackingAgent.instance.appId);
        assertEquals("official", TrackingAgent.instance.channelId);

        // Taken before the screen starts, so that a row left by an earlier run, with an older
        // start time, is not taken for this one.
        long start = System.currentTimeMillis();
        ActivityController<InviteFriendActivity> controller = Robolectric.buildActivity(InviteFriendActivity.class).setup();
        // TCAgent keeps each page call as the callback name followed by the screen name; the last
        // entry is this screen's resume.
        assertEquals("onResume InviteFriendActivity", TCAgent.pages.get(TCAgent.pages.size() - 1));
        final TrackingDatabase database = TrackingAgent.instance.database;
        await(() -> {
            ActivityRecord row = database.getLatestActivity("InviteFriendActivity");
            return row != null && row.startTime >= start;
        });
        // The stored page belongs to the agent's current session.
        assertEquals(TrackingAgent.instance.session.sessionId, database.getLatestActivity("InviteFriendActivity").sessionId);

        controller.get().findViewById(R.id.tv_sms).performClick();
        TCAgent.Event click = TCAgent.events.get(TCAgent.events.size() - 1);
        assertEquals("click", click.eventId);
        assertEquals("invite_share_sms", click.params.get("name"));
        // The stored copy of the click carries both its name and its page, and this screen's page
        // is invite.
        await(() -> lastStoredEvent("click") != null && "invite_share_sms".equals(lastStoredEvent("click").optString("name")));
        assertEquals("invite", lastStoredEvent("click").getString("page"));

        controller.pause();
        assertEquals("onPause InviteFriendActivity", TCAgent.pages.get(TCAgent.pages.size() - 1));
    }

    /** Whether the server stand-in was sent a tracking upload matching the pattern. */
    private static boolean uploaded(String pattern) {
        // The list is streamed under the state's lock, so no holder of the same lock changes it
        // midway.
        synchronized (server.state()) {
            return server.state().tracking.stream().anyMatch(hit -> hit.matches(pattern));
        }
    }

    @Test
    public void pageStartsAreStoredAndWhatARunLeavesIsUploadedAtTheNextStart() throws Exception {
        TrackingAgent previous = TrackingAgent.instance;
        TrackingAgent.instance = null;
        try {
            // A run on this test's files: an ended session before it, and two pages.
            TrackingDatabase database = TrackingAgent.initialize(RuntimeEnvironment.getApplication(), "qxh", "official").database;
            SessionRecord ended = new SessionRecord();
            ended.sessionId = "ended";
            // Started a minute before the current session, so it counts as a session before this
            // one.
            ended.startTime = TrackingAgent.instance.session.startTime - 60000;
            database.insertSession(ended);
            TrackingAgent.onPageStart("coupons");
            // coupons is followed by orders, leaving coupons a finished page and orders the one
            // still shown.
            TrackingAgent.onPageStart("orders");
            String sessionId = TrackingAgent.instance.session.sessionId;
            await(() -> database.getLatestActivity("orders") != null);

            // A second initialize stands for the next start of the app on the same database.
            TrackingAgent.instance = null;
            TrackingAgent.initialize(RuntimeEnvironment.getApplication(), "qxh", "official");
            // The patterns escape the ? and accept any seq and start time; coupons is expected
            // with duration 0, and the ended session is matched by its id.
            await(() -> uploaded("/track/qxh/activity\\?seq=\\d+&sessionid=" + sessionId + "&starttime=\\d+&duration=0&refer=.*&name=coupons")
                    && uploaded("/track/qxh/session\\?seq=\\d+&sessionid=ended&.*")
                    // What was accepted is deleted; the newest page, still shown, stays.
                    && database.getSessionsBefore(TrackingAgent.instance.session.startTime).isEmpty()
                    && database.getLatestActivity("coupons") == null);
            assertEquals(sessionId, database.getLatestActivity("orders").sessionId);
        } finally {
            TrackingAgent.instance = previous;
        }
    }

    @Test
    public void aSessionTakenUpAgainLastsFromItsStart() throws Exception {
        // Left 9 minutes ago after 1 minute: within 30 minutes the next start carries it on.
        TrackingDatabase database = new TrackingDatabase(RuntimeEnvironment.getApplication());
        // Sessions are cleared so that s1 is the latest one initialize finds.
        database.getWritableDatabase().delete("session", null, null);
        SessionRecord left = new SessionRecord();
        left.sessionId = "s1";
        left.startTime = System.currentTimeMillis() - 10 * 60 * 1000L;
        left.duration = 60 * 1000L;
        database.insertSession(left);
        TrackingAgent previous = TrackingAgent.instance;
        TrackingAgent.instance = null;
        try {
            SessionRecord session = TrackingAgent.initialize(RuntimeEnvironment.getApplication(), "qxh", "official").session;
            assertEquals("s1", session.sessionId);
            // Carried on, the session's duration runs from s1's start to now, so at least the 10
            // minutes, and the new length is written back to the database.
            assertTrue(session.duration >= 10 * 60 * 1000L);
            assertEquals(session.duration, database.getLatestSession().duration);
        } finally {
            TrackingAgent.instance = previous;
        }
    }

    @Test
    public void lookupsCloseTheirCursors() {
        List<Cursor> cursors = new ArrayList<>();
        TrackingDatabase database = new TrackingDatabase(RuntimeEnvironment.getApplication(), "cursors.db",
                (db, driver, table, query) -> { cursors.add(new SQLiteCursor(driver, table, query)); return cursors.get(cursors.size() - 1); }, 1);
        database.getLatestActivity("orders");
        database.getLatestSession();
        database.getActivitiesBefore(0);
        database.getSessionsBefore(0);
        database.getEventsBefore(0);
        // Five lookups make six cursors, so one of them opens two; every one must be closed.
        assertEquals(6, cursors.size());
        assertTrue(cursors.stream().allMatch(Cursor::isClosed));
    }

    @Test
    public void withoutAnAppIdTrackingStaysOff() {
        TrackingAgent previous = TrackingAgent.instance;
        TrackingAgent.instance = null;
        try {
            // An app whose manifest has no ct_app_id.
            TrackingAgent.initialize(new ContextWrapper(RuntimeEnvironment.getApplication()) {
                @Override public String getPackageName() { return "com.example.other"; }
            }, null, null);
            TrackingAgent.onPageStart("coupons");
            assertNull(TrackingAgent.instance);
        } finally {
            TrackingAgent.instance = previous;
        }
    }
}
