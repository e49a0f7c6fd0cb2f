/*
 * Robolectric tests for the order detail screens. Each screen gets an Order in its "order" extra,
 * as a list row would pass it. The screens then load the full detail from a fresh test server, and
 * the tests check the shown amounts, state, top-up phone and split entry. Tests change single
 * server orders through serverOrder before opening a screen, and they await text that only appears
 * once the server has answered.
 */
package com.dranevex.qxh.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevex.qxh.AppTestCase;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.aa.AATipActivity;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.bean.OrderItem;
import com.dranevex.qxh.server.QxhServer;
import com.dranevex.qxh.server.ServerModel;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

public class OrdersDetailTest extends AppTestCase {

    /**
     * Restarting the server gives every test the seeded orders again, so changes such as
     * original_amount or aa_session_id stay within one test. Every test runs signed in as
     * 13800138000.
     */
    @Before
    public void freshServer() throws Exception {
        stopServer();
        startServer();
        signIn("13800138000");
    }

    /** Opens the screen with the order as the server keeps it (a list row without its merchant). */
    private static <T extends Activity> T open(Class<T> screen, String orderNo) {
        // An order the server lacks is passed with only its number, as the unknown-order test
        // needs.
        Order order = new Order();
        order.order_no = orderNo;
        if (serverOrder(orderNo) != null) {
            // Round-trips the server record through JSON so the extra holds the same fields a list
            // row would have.
            order = new Gson().fromJson(QxhServer.GSON.toJson(serverOrder(orderNo)), Order.class);
        }
        return Robolectric.buildActivity(screen, new Intent().putExtra("order", order)).setup().get();
    }

    /**
     * Linear scan over the server's orders by number; returns null when none matches.
     */
    private static ServerModel.Order serverOrder(String orderNo) {
        for (ServerModel.Order o : server.state().orders) {
            if (o.order_no.equals(orderNo)) return o;
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailShowsItemAmountsDiscountsAndState() throws Exception {
        // A list row's amounts are signed; without an original it is the paid amount plus the coupon.
        serverOrder("ORD1002").original_amount = BigDecimal.ZERO;
        OrderDetailActivity activity = open(OrderDetailActivity.class, "ORD1002");
        // Checked before the detail arrives: the struck-through pre-amount is already worked out
        // from the row, 60 paid plus the 10 coupon, and it stays 70.00元 after the reload.
        assertEquals("70.00元", text(activity, R.id.tv_order_detail_pre_amount));
        // The merchant's name is not in the row, so its appearance shows the detail has loaded.
        await(() -> "东门影城".equals(text(activity, R.id.tv_order_detail_merchant_name)));

        assertEquals("北京市海淀区中关村东路8号", text(activity, R.id.tv_order_detail_merchant_address));
        assertEquals("电影票", text(activity, R.id.tv_order_item_name));
        assertEquals("ORD1002", text(activity, R.id.tv_order_detail_no));
        assertEquals("支付成功", text(activity, R.id.tv_order_detail_status));
        assertEquals("10元观影券抵扣", text(activity, R.id.tv_order_detail_coupon_tip));
        assertEquals("10.00元", text(activity, R.id.tv_order_detail_coupon));
        assertEquals("70.00元", text(activity, R.id.tv_order_detail_pre_amount));
        assertTrue((((TextView) activity.findViewById(R.id.tv_order_detail_pre_amount)).getPaintFlags()
                & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_order_detail_deduction).getVisibility());
        // What was paid after the coupon: 70.00 minus 10.00 gives ￥60.00.
        assertEquals("￥60.00", text(activity, R.id.tv_paid_amount));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_phone).getVisibility());
        // paid two days ago: too late to split it
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_aa).getVisibility());
    }

    @Test
    public void aTopUpShowsItsPhoneAndAnUnknownOrderIsToldAndKeepsTheRowCopy() throws Exception {
        OrderDetailActivity activity = open(OrderDetailActivity.class, "ORD1005");
        await(() -> "充值失败".equals(text(activity, R.id.tv_order_detail_status)));
        assertEquals("话费充值100元", text(activity, R.id.tv_order_item_name));
        assertEquals("13900139000", text(activity, R.id.tv_phone));
        // A top-up has no amount before discount, so that line is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_order_detail_pre_amount).getVisibility());
        assertEquals("￥99.50", text(activity, R.id.tv_paid_amount));

        OrderDetailActivity unknown = open(OrderDetailActivity.class, "ORD9999");
        // The server does not know the order, so the user is told, and the screen keeps showing
        // the number from the extra.
        await(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ORD9999", text(unknown, R.id.tv_order_detail_no));
    }

    @Test
    public void theAaEntryOpensAStartedSessionOnlyAndTheHelpExplainsIt() throws Exception {
        // An order with an AA session shows the entry as a view of the running split, labelled
        // 查看AA.
        serverOrder("ORD1004").aa_session_id = 7;
        OrderDetailActivity activity = open(OrderDetailActivity.class, "ORD1004");
        await(() -> activity.findViewById(R.id.rl_aa).getVisibility() == View.VISIBLE);
        assertEquals("查看AA", text(activity, R.id.bt_pay_success_aa));

        activity.findViewById(R.id.tv_aa_explain).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AATipActivity.class.getName(), next.getComponent().getClassName());

        // a refund has nothing to split
        OrderDetailActivity refund = open(OrderDetailActivity.class, "ORD1006");
        await(() -> "已退款".equals(text(refund, R.id.tv_order_detail_status)));
        assertEquals(View.INVISIBLE, refund.findViewById(R.id.rl_aa).getVisibility());
        // For the refunded top-up, the full 99.50 counts as paid and nothing as charged.
        assertEquals("99.50元", text(refund, R.id.tv_already_paid_amount));
        assertEquals("0.00元", text(refund, R.id.tv_recharge_amount));
    }

    @Test
    public void aRefundShowsWhatWasPaidChargedAndGivenBackForTheTopUp() throws Exception {
        RefundOrderDetailActivity activity = open(RefundOrderDetailActivity.class, "ORD1006");
        ListView items = (ListView) activity.findViewById(R.id.order_fragment);
        // The refund rows arrive with the server's answer; seven are expected.
        await(() -> items.getAdapter().getCount() == 7);

        assertEquals(activity.getString(R.string.refund_order_detail), activity.getSupportActionBar().getTitle().toString());
        assertEquals("￥99.50", text(activity, R.id.tv_amount));
        assertEquals("话费充值", text(activity, R.id.tv_merchant_name));
        ListAdapter rows = items.getAdapter();
        String[] expected = {"退款商品 话费充值100元", "已付款 99.50元", "实际扣款 0.00元", "充值手机号 13900139000",
                null, "退款订单 ORD1006", "当前状态 已退款"};
        for (int i = 0; i < expected.length; i++) {
            OrderItem item = (OrderItem) rows.getItem(i);
            if (expected[i] != null) {
                // Each row is shown as its tip and its value with one space between them.
                assertEquals(expected[i], item.item_tip + " " + item.item);
            }
        }
    }
}
