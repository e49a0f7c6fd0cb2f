/*
 * Tests the top-up records screen, RechargeOrdersListActivity, against the in-process test server
 * that AppTestCase provides. One test follows a notification click through the push receiver to
 * the intent it starts, then checks the rows, their order and a refresh. The other starts from an
 * empty list, seeds the server with twelve orders and pages through them with refresh and
 * load-more. Every test begins with a restarted server, so orders added in one test never reach
 * the next.
 */
package com.dranevex.qxh.activity.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dranevex.qxh.AppTestCase;
import com.dranevex.qxh.R;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.receiver.QxhPushMessageReceiver;
import com.dranevex.qxh.server.ServerModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;

public class RechargeRecordsTest extends AppTestCase {

    @Before
    public void freshServer() throws Exception {
        // Stopping before starting resets the server state, so the twelve orders seeded by the
        // paging test cannot change the count of 2 that the push test asserts.
        stopServer();
        startServer();
    }

    private static RechargeOrdersListActivity open(Intent intent) {
        // setup() runs create, start and resume with the given intent, so every extra the screen
        // reads is already present in onCreate.
        return Robolectric.buildActivity(RechargeOrdersListActivity.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aPushOpensTheTopUpRecordsNewestFirst() throws Exception {
        signIn("13800138000");
        Application app = RuntimeEnvironment.getApplication();
        // The receiver routes on the JSON custom content. The title and the empty description are
        // not asserted.
        new QxhPushMessageReceiver().onNotificationClicked(app, "话费到账", "", "{\"target\":\"rechargelist\"}");
        // The receiver may start the screen asynchronously, so the test waits until an intent is
        // queued before it takes one.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RechargeOrdersListActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("from_outer", false));

        RechargeOrdersListActivity activity = open(intent);
        // The two orders come from the server's seeded data for this cellphone, not from the
        // intent.
        assertEquals(2, activity.orderAdapter.getCount());
        // the header greets the first opening only
        assertTrue(activity.header != null);
        // The second activity is built from the very same intent, so a missing header shows that
        // the first-opening state is kept outside the activity instance.
        assertEquals(null, open(intent).header);
        // Row 0 is the failed order and row 1 the successful one, which is the newest-first order.
        View row = activity.orderAdapter.getView(0, null, activity.listView);
        assertEquals("话费充值100元", text(row, R.id.tv_name));
        assertEquals("13900139000", text(row, R.id.tv_phone));
        assertEquals("充值失败", text(row, R.id.tv_status));
        assertEquals("充值成功", text(activity.orderAdapter.getView(1, null, activity.listView), R.id.tv_status));

        // The pull-to-refresh listener is called directly. The wait ends only once the list header
        // is gone and the spinner has stopped, and the count is still 2, so a refresh replaces the
        // rows instead of appending them.
        activity.onRefreshStarted(activity.container);
        await(() -> activity.listView.getHeaderViewsCount() == 0 && !activity.container.isRefreshing());
        assertEquals(2, activity.orderAdapter.getCount());
    }

    @Test
    public void recordsPageOlderTopUpsUntilNoneAreLeftAndNoneSaysSo() throws Exception {
        signIn("13800138003");
        // An empty list extra makes the screen open with no orders, so the empty view and its
        // no-record text show.
        RechargeOrdersListActivity activity = open(new Intent().putExtra("list", new ArrayList<Order>()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(activity.getString(R.string.no_recharge_record),
                ((TextView) activity.findViewById(R.id.tv_empty)).getText().toString());

        // The ids run from 7001 to 7012, and pay_time grows with i: i=1 was paid 19 minutes ago
        // and i=12 only 8 minutes ago. Order 7012 is therefore the newest, and it alone has type
        // 0.
        for (int i = 1; i <= 12; i++) {
            ServerModel.Order o = new ServerModel.Order();
            o.order_id = 7000 + i;
            o.order_no = "ORD" + o.order_id;
            o.user_id = 10004;
            o.type = i == 12 ? 0 : 4;
            o.item_name = "话费充值30元-1380000" + (1000 + i);
            o.amount = new BigDecimal("-29.90");
            o.recharge_status = "充值成功";
            o.pay_time = System.currentTimeMillis() - 60000L * (20 - i);
            server.state().orders.add(o);
        }
        activity.onRefreshStarted(activity.container);
        // The first page holds 10 rows headed by 7011, and the total never passes 11, so the
        // type-0 order 7012 is never listed.
        await(() -> activity.orderAdapter.getCount() == 10);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(7011, ((Order) activity.orderAdapter.getItem(0)).order_id);
        // The first load-more adds the eleventh row. The second returns nothing and clears
        // hasMore, leaving the count at 11.
        activity.onLoadMore();
        await(() -> activity.orderAdapter.getCount() == 11);
        activity.onLoadMore();
        await(() -> !activity.hasMore);
        assertEquals(11, activity.orderAdapter.getCount());
        // Paging must not leave the refresh indicator spinning.
        assertFalse(activity.container.isRefreshing());
    }
}
