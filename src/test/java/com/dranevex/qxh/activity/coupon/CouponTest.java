/*
 * Robolectric tests drive the coupon list and coupon detail screens against a test server, and the
 * tests edit the server's state directly before building each screen. The helpers read a tab's
 * ListView and its reload view, and open screens from the intents that row clicks start. Every
 * list load is asynchronous, so each step waits with await before asserting. Row counts include
 * one footer row, so a list with N coupons reports N + 1. Voucher refunds show up in the signed-in
 * user's usable_balance.
 */
package com.dranevex.qxh.activity.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.merchant.AvailableMerchantListActivity;
import com.dranevex.qxh.activity.order.RefundOrderDetailActivity;
import com.dranevex.qxh.activity.pay.PaySteps;
import com.dranevex.qxh.activity.pay.PayTutorialActivity;
import com.dranevex.qxh.bean.Coupon;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.server.QxhServer;
import com.dranevex.qxh.server.ServerModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

public class CouponTest extends PaySteps {

    /**
     * The lookup needs the fragment already laid out, because getView() is read without a null
     * check.
     */
    private static ListView rows(CouponFragment tab) {
        return (ListView) tab.getView().findViewById(R.id.lv_items);
    }

    /** The coupon id in the row, as the list shows it. */
    private static long idAt(CouponFragment tab, int row) {
        // The row must be a coupon row below the footer, since the item is cast to Coupon.
        return ((Coupon) rows(tab).getItemAtPosition(row)).coupon_object_id;
    }

    /**
     * The placeholder View lets await conditions poll visibility before the tab or its view
     * exists, without throwing a NullPointerException.
     */
    private static View reload(CouponFragment tab) {
        return tab == null || tab.getView() == null ? new View(RuntimeEnvironment.getApplication())
                : tab.getView().findViewById(R.id.ll_reload);
    }

    private static CouponActivity openCoupons() throws Exception {
        // setup() runs the activity through create, start and resume, which starts both tabs'
        // first page requests.
        CouponActivity screen = Robolectric.buildActivity(CouponActivity.class).setup().get();
        // More than one row means each tab holds at least one coupon besides its footer row.
        await(() -> screen.availableFragment != null && screen.unavailableFragment != null
                && rows(screen.availableFragment).getCount() > 1 && rows(screen.unavailableFragment).getCount() > 1);
        return screen;
    }

    private static CouponDetailActivity openDetail(CouponFragment tab, int row) throws Exception {
        // The row click starts the detail intent with a null view and id 0, and next takes that
        // intent from the tab's activity to build the detail screen.
        rows(tab).performItemClick(null, row, 0);
        return Robolectric.buildActivity(CouponDetailActivity.class, next(tab.getActivity(), CouponDetailActivity.class))
                .setup().get();
    }

    @Test
    public void myCouponsAreListedUsableOrNotByPagesPulledAndReloaded() throws Exception {
        signIn("13800138000");
        List<ServerModel.Coupon> coupons = server.state().coupons;
        for (int i = 0; i < 14; i++) {
            // A Gson round trip makes each copy independent, so editing it leaves coupon 0
            // untouched.
            ServerModel.Coupon more = QxhServer.GSON.fromJson(QxhServer.GSON.toJson(coupons.get(0)), ServerModel.Coupon.class);
            // The copies get ids 9100 to 9113, and each expires one hour later than the one
            // before, e.g. i = 0 adds 3600000 ms and i = 13 adds fourteen hours.
            more.coupon_object_id = 9100 + i;
            more.expire_at += (i + 1) * 3600000L;
            coupons.add(more);
        }
        // An expired session fails the first pages: each list offers a reload, which retries.
        server.state().sessions.clear();
        // The screen is built while no session exists, so both first page requests fail.
        CouponActivity screen = Robolectric.buildActivity(CouponActivity.class).setup().get();
        await(() -> screen.unavailableFragment != null
                && reload(screen.availableFragment).getVisibility() == View.VISIBLE
                && reload(screen.unavailableFragment).getVisibility() == View.VISIBLE);
        // Signing in again before the reload taps lets the retried requests succeed.
        signIn("13800138000");
        CouponFragment usable = screen.availableFragment;
        CouponFragment unusable = screen.unavailableFragment;
        reload(usable).performClick();
        reload(unusable).performClick();
        // A full first page of 15 (the count has the footer row too) asks for the next at its last row.
        await(() -> rows(usable).getCount() == 15 + 1 && rows(unusable).getCount() == 2 + 1);
        assertEquals(View.GONE, reload(usable).getVisibility());
        // Binding every row reaches the last one, which asks for the second page. That brings the
        // total to 17 coupons, with 9003 last at row 16.
        shadowOf(rows(usable)).populateItems();
        await(() -> rows(usable).getCount() == 17 + 1);
        assertEquals(9003, idAt(usable, 16));
        assertEquals(9005, idAt(unusable, 0));
        assertEquals(9004, idAt(unusable, 1));

        // Coupon 0 gets a used order, so it leaves the usable list. A pull then restarts from the
        // first page, led by 9100, and the list shrinks back to one page.
        coupons.get(0).used_order_id = 1004;
        // The pull handler is called directly, with no pull view.
        usable.onRefreshStarted(null);
        await(() -> idAt(usable, 0) == 9100 && rows(usable).getCount() == 15 + 1);
    }

    @Test
    public void aVoucherIsUsedAtItsMerchantOrRefundedAndShowsWhereItIsTaken() throws Exception {
        ServerModel.User user = signIn("13800138000");
        CouponActivity screen = openCoupons();
        CouponFragment usable = screen.availableFragment;
        // Row 0 has no detail screen to open, so the tap only shows a toast.
        rows(usable).performItemClick(null, 0, 0);
        assertEquals(screen.getString(R.string.coupon_no_more_detail), ShadowToast.getTextOfLatestToast());

        CouponDetailActivity detail = openDetail(usable, 1);
        assertEquals("五道口麻辣烫", ((TextView) detail.findViewById(R.id.tv_merchant_name)).getText().toString());
        detail.findViewById(R.id.bt_use).performClick();
        // Use starts the pay tutorial for a result with request code 3001, and the merchant,
        // coupon and refer extras travel with it.
        assertEquals(3001, shadowOf(detail).getNextStartedActivityForResult().requestCode);
        Intent pay = next(detail, PayTutorialActivity.class);
        assertEquals("M10001", ((Merchant) pay.getSerializableExtra("merchant")).merchant_account_no);
        assertEquals(9002, ((Coupon) pay.getSerializableExtra("coupon")).coupon_object_id);
        assertEquals("coupon_detail", pay.getStringExtra("refer"));

        detail.findViewById(R.id.bt_refund).performClick();
        assertEquals(detail.getString(R.string.coupon_refund_tip), message(dialog()));
        // Confirming the dialog's positive button is what sends the refund. The detail then opens
        // the refund order and finishes itself.
        dialog().findViewById(R.id.positive).performClick();
        Intent refund = next(detail, RefundOrderDetailActivity.class);
        assertTrue(refund.getBooleanExtra("show_refund_success", false));
        // compareTo ignores scale, so an amount of 8.00 also passes.
        assertEquals(0, new BigDecimal("8").compareTo(((Order) refund.getSerializableExtra("order")).amount));
        assertTrue(detail.isFinishing());
        assertEquals(new BigDecimal("4061.70"), user.usable_balance);
        // After the refund, the list reloads and 9003 moves up to row 1.
        await(() -> idAt(usable, 1) == 9003);

        // The shared voucher lists its merchants; refunded on expiry, it is also refunded on a tap.
        detail = openDetail(usable, 1);
        assertEquals(detail.getString(R.string.available_merchant_count, 2),
                ((TextView) detail.findViewById(R.id.tv_available_merchant_count)).getText().toString());
        // The shared voucher has no Use button, but it still offers Refund.
        assertEquals(View.GONE, detail.findViewById(R.id.bt_use).getVisibility());
        // The merchant row hands the voucher's merchants, in order, to the available merchant
        // list.
        detail.findViewById(R.id.rl_available_merchant_ids).performClick();
        List<?> merchants = (List<?>) next(detail, AvailableMerchantListActivity.class).getSerializableExtra("merchant_list");
        assertEquals("学院路奶茶铺", ((Merchant) merchants.get(0)).short_name);
        assertEquals("东门影城", ((Merchant) merchants.get(1)).short_name);
        detail.findViewById(R.id.bt_refund).performClick();
        dialog().findViewById(R.id.positive).performClick();
        next(detail, RefundOrderDetailActivity.class);
        // This second refund raises the balance by 15.00, from 4061.70 to 4076.70.
        assertEquals(new BigDecimal("4076.70"), user.usable_balance);
    }
}
