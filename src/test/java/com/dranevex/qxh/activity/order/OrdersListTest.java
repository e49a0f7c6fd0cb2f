/*
 * Robolectric tests for the order history. They check that orders are grouped by month with the
 * newest first, that a row opens its detail screen, and that the list behaves correctly when
 * offline, when empty, when paging and when pulled to refresh. Each test starts a fresh server,
 * signs in a phone number and may append orders to server.state(). The screen's cache in UserStore
 * lasts across activities in a test, so a second screen opened later can show cached rows without
 * the server.
 */
package com.dranevex.qxh.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dranevex.qxh.AppTestCase;
import com.dranevex.qxh.R;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.server.ServerModel;
import com.dranevex.qxh.util.MoneyFormat;
import com.dranevex.qxh.util.UserStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

public class OrdersListTest extends AppTestCase {

    /**
     * A restart restores the seeded orders, so orders added by the paging tests do not carry over.
     */
    @Before
    public void freshServer() throws Exception {
        stopServer();
        startServer();
    }

    private static OrdersListActivity open() {
        return Robolectric.buildActivity(OrdersListActivity.class).setup().get();
    }

    /**
     * Counts order rows over all month groups; the group headers are not counted.
     */
    private static int rows(OrdersListActivity activity) {
        int n = 0;
        for (int g = 0; g < activity.adapter.getGroupCount(); g++) {
            n += activity.adapter.getChildrenCount(g);
        }
        return n;
    }

    /** Adds n payments of the user with the ids first, first+1, ... (newer = larger id). */
    private static void addOrders(long userId, long first, int n) {
        for (int i = 0; i < n; i++) {
            ServerModel.Order o = new ServerModel.Order();
            o.order_id = first + i;
            o.order_no = "ORD" + o.order_id;
            o.user_id = userId;
            o.merchant_account_no = "M10001";
            o.amount = new BigDecimal("-1.00");
            o.pay_time = System.currentTimeMillis() - 60000L * (100 - i);
            server.state().orders.add(o);
        }
    }

    @Test
    public void theHistoryGroupsTheUsersOrdersByMonthNewestFirstAndOpensTheDetail() throws Exception {
        signIn("13800138000");
        OrdersListActivity activity = open();
        // The seeded account has six orders.
        await(() -> rows(activity) == 6);

        TreeMap<String, BigDecimal> months = new TreeMap<>();
        for (ServerModel.Order o : server.state().ordersOf(10001)) {
            // Sums the signed amounts per yyyy-MM month. The TreeMap sorts the months, so
            // lastEntry is the newest month, which the screen shows as its first group.
            months.merge(new SimpleDateFormat("yyyy-MM").format(new Date(o.pay_time)), o.amount, BigDecimal::add);
        }
        assertEquals(months.size(), activity.adapter.getGroupCount());
        View group = activity.adapter.getGroupView(0, true, null, activity.lv_orders);
        // The header shows the month's total with its sign flipped from the summed order amounts.
        assertEquals(MoneyFormat.formatMoney(months.lastEntry().getValue().negate()),
                ((TextView) group.findViewById(R.id.tv_amount)).getText().toString());
        Order newest = (Order) activity.adapter.getChild(0, 0);
        assertEquals("ORD1006", newest.order_no);
        // Once loaded, the six orders are also in the local cache.
        assertEquals(6, UserStore.getOrders(-1, -10).size());

        View row = activity.adapter.getChildView(0, 0, false, null, activity.lv_orders);
        // The newest order is the refunded top-up, shown as a positive amount.
        assertEquals("+99.50", ((TextView) row.findViewById(R.id.tv_pay_record_child_amount)).getText().toString());
        assertEquals("话费充值", ((TextView) row.findViewById(R.id.tv_pay_record_merchant_name)).getText().toString());
        // Position 1 is the first child row, because the expanded first group's header takes
        // position 0.
        activity.lv_orders.performItemClick(row, 1, newest.order_id);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RefundOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ORD1006", ((Order) next.getSerializableExtra("order")).order_no);
    }

    @Test
    public void withoutNetworkTheFirstLoadOffersReloadAndLaterVisitsShowTheCache() throws Exception {
        signIn("13800138000");
        // Signed in first, then the server is stopped, so the first load fails and offers reload.
        stopServer();
        OrdersListActivity activity = open();
        await(() -> activity.reload_view.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(activity));

        startServer();
        // The restarted server has fresh state, so the user signs in again before reloading.
        signIn("13800138000");
        activity.reload_view.performClick();
        await(() -> rows(activity) == 6);
        assertEquals(View.GONE, activity.reload_view.getVisibility());
        assertEquals(View.GONE, activity.empty_view.getVisibility());

        stopServer();
        OrdersListActivity later = open();
        // Read without waiting and with the server down, so the six rows come from the cache.
        assertEquals(6, rows(later));
        assertEquals(View.GONE, later.reload_view.getVisibility());
    }

    @Test
    public void pagingTakesOlderOrdersFromTheCacheOrServerUntilNoneAreLeftAndPullingAddsNewer() throws Exception {
        signIn("13800138001");
        addOrders(10002, 5001, 23);
        OrdersListActivity activity = open();
        // Pages hold ten orders, newest first. After two pages the oldest shown is 5023 minus 19,
        // which is 5004; the third page has the last three.
        await(() -> rows(activity) == 10);
        activity.onLoadMore();
        await(() -> rows(activity) == 20);
        assertEquals(5004, activity.adapter.getLastOrderId());
        activity.onLoadMore();
        await(() -> rows(activity) == 23);
        activity.onLoadMore();
        // A load past the oldest order finds none and clears hasMore.
        await(() -> !activity.hasMore);

        addOrders(10002, 5024, 1);
        activity.onRefreshStarted(activity.container);
        // The pull fetches only the new order, 5024, and puts it first in the newest group.
        await(() -> rows(activity) == 24);
        assertEquals(5024, activity.adapter.getChildId(0, 0));
        assertFalse(activity.container.isRefreshing());

        OrdersListActivity cached = open();
        // A new screen shows one cached page, and loadMore fills the next page from the cache
        // without waiting for the server.
        assertEquals(10, rows(cached));
        cached.onLoadMore();
        assertEquals(20, rows(cached));
    }

    @Test
    public void anEmptyHistorySaysSoAndPullingItLoadsTheFirstOrder() throws Exception {
        signIn("13800138003");
        OrdersListActivity activity = open();
        await(() -> activity.empty_view.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_order_hint), ((TextView) activity.empty_view).getText().toString());

        activity.onRefreshStarted(activity.container);
        // A pull with nothing new still ends the refresh indicator.
        assertFalse(activity.container.isRefreshing());
        addOrders(10004, 6001, 1);
        activity.onRefreshStarted(activity.container);
        await(() -> rows(activity) == 1);
        // The group for the first order is expanded, so its row shows.
        assertTrue(activity.lv_orders.isGroupExpanded(0));
    }
}
