/*
 * Tests the message list opened from the my tab. It checks listing the signed-in user's messages,
 * pulling newer ones, counting unread messages in MessageStore, and where a tap leads for each
 * message's target. It builds on FreshStateTestCase because it adds messages to the server's
 * state, which must be reloaded for the next case. Messages are added with an age, so their
 * create_time is relative to the moment the test runs.
 */
package com.dranevex.qxh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.campaign.CampaignWebActivity;
import com.dranevex.qxh.activity.order.OrderDetailActivity;
import com.dranevex.qxh.activity.order.OrdersListActivity;
import com.dranevex.qxh.bean.Message;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.server.ServerModel;
import com.dranevex.qxh.util.MessageStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MessageListTest extends FreshStateTestCase {

    /**
     * Messages go to user 10001, and the tests expect them in the list of 13800138000. The text is
     * "消息" plus the id, so id 5 shows as "消息5".
     */
    private static void addMessage(long id, String target, String context, long age) {
        ServerModel.Message m = new ServerModel.Message();
        m.id = id;
        m.user_id = 10001;
        m.message = "消息" + id;
        m.app_target = target;
        m.context = context;
        m.create_time = System.currentTimeMillis() - age;
        server.state().messages.add(m);
    }

    /** Opens the list from the my tab's message row, as the user does. */
    private static ActivityController<MessageListActivity> openFromMyTab() throws Exception {
        // The "tab" extra 2 opens the my tab. Idling the looper lets it lay out before the message
        // row is clicked.
        ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class,
                new Intent().putExtra("tab", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        container.findViewById(R.id.rl_message).performClick();
        Intent list = awaitStarted();
        assertEquals(MessageListActivity.class.getName(), list.getComponent().getClassName());
        // The list is built from the intent the app started, so any extras the app put on it are
        // kept.
        return Robolectric.buildActivity(MessageListActivity.class, list).setup();
    }

    private static Intent tap(MessageListActivity activity, int position) {
        // populateItems lays out the rows so the item click reaches a real row. The next started
        // intent is null when the tap started nothing.
        shadowOf((ListView) activity.listView).populateItems();
        shadowOf((ListView) activity.listView).performItemClick(position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void messagesAreListedPulledReadAndOpened() throws Exception {
        signIn("13800138000");
        ActivityController<MessageListActivity> controller = openFromMyTab();
        MessageListActivity activity = controller.get();
        // Three messages come from the data.
        assertEquals(3, activity.adapter.getCount());

        // A pull fetches what came after the newest shown message.
        addMessage(5, "webview", "/web/campaign.html", 1000);
        activity.onRefreshStarted(activity.container);
        await(() -> activity.adapter.getCount() == 4);
        assertEquals("消息5", ((Message) activity.adapter.getItem(0)).message);
        // All four are unread.
        assertEquals(4, MessageStore.countUnreadMessages());

        // A web message opens the page it names and is then read.
        Intent web = tap(activity, 0);
        assertEquals(CampaignWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/web/campaign.html", web.getStringExtra("context"));
        // Opening the message marks it read, so the count goes from four to three.
        assertEquals(3, MessageStore.countUnreadMessages());

        // A route key opens its screen.
        assertEquals(OrdersListActivity.class.getName(), tap(activity, 1).getComponent().getClassName());

        // An order message loads the order first.
        tap(activity, 2);
        Intent detail = awaitStarted();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ORD1004", ((Order) detail.getSerializableExtra("order")).order_no);

        // Leaving the list marks everything read.
        controller.pause();
        assertEquals(0, MessageStore.countUnreadMessages());
    }

    @Test
    public void oldMessagesCountAsReadAndUnknownTargetsOpenTheMainScreen() throws Exception {
        server.state().messages.clear();
        // Message 7 is 20 days old with context "42"; message 8 is one second old with no context.
        // Newest first, row 1 is message 7.
        addMessage(7, "coupon_center", "42", 20L * 24 * 3600 * 1000);
        addMessage(8, "coupon_center", null, 1000);
        signIn("13800138000");
        MessageListActivity activity = openFromMyTab().get();

        // The 20-day-old one shows as read, is not counted, and a tap does not store it.
        assertEquals(1, MessageStore.countUnreadMessages());
        assertTrue(((Message) activity.adapter.getItem(1)).read);
        Intent next = tap(activity, 1);
        assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
        // An unknown target goes to the main screen, which gets the target and the context as
        // extras.
        assertEquals("coupon_center", next.getStringExtra("target"));
        assertEquals("42", next.getStringExtra("context"));
        assertFalse(MessageStore.getReadIds().contains("7"));
        // So it does when no id is stored as read any more.
        MessageStore.saveReadIds("[]");
        // The count stays at one: message 7 counts as read because of its age, not because its id
        // is stored.
        assertEquals(1, MessageStore.countUnreadMessages());
    }
}
