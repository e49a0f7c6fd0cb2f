/*
 * Robolectric tests of the payee's side of an AA bill split, run against the test server: listing
 * orders that can be split, starting a session with or without the AA coupon, showing and sharing
 * its code, changing the head count, and opening a share that was received. Each test signs in,
 * builds screens with start(), takes the Intents those screens launch through next(), and polls
 * asynchronous loads with await(). The server's orders, sessions and users are edited directly to
 * set up cases and read back to check what the requests changed. start and myTab are also reused
 * by AaPayerTest.
 */
package com.dranevex.qxh.activity.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.activity.order.OrderDetailActivity;
import com.dranevex.qxh.api.AaApi;
import com.dranevex.qxh.adapter.CouponAdapter;
import com.dranevex.qxh.api.OrderRequests;
import com.dranevex.qxh.bean.AASession;
import com.dranevex.qxh.bean.Coupon;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.bean.OrderItem;
import com.dranevex.qxh.dialog.CouponDialog;
import com.dranevex.qxh.util.AppUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AaPayeeTest extends AaSteps {

    /**
     * setup() runs the activity through create, start and resume, so the returned screen is laid
     * out and has already sent its first requests.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static ContainerActivity myTab() {
        // The tab extra 2 picks the tab that holds the AA entries, and idling the main looper runs
        // the work posted during setup before callers look up its views.
        ContainerActivity tab = start(ContainerActivity.class, new Intent().putExtra("tab", 2));
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    @Test
    public void theMyTabListsOrdersToSplitStartsAaWithoutTheCouponAndReloads() throws Exception {
        signIn(PAYEE);
        ContainerActivity tab = myTab();
        tab.findViewById(R.id.rl_my_aa_get).performClick();
        // Robolectric only records a started activity, so the related-orders screen is built here
        // from the Intent the tab launched.
        AARelatedOrdersActivity list = start(AARelatedOrdersActivity.class, next(tab, AARelatedOrdersActivity.class));
        // The adapter fills only after the order list request answers, so the count is polled.
        await(() -> list.orderAdapter.getCount() == 1);
        // Only ORD1004 was paid within the day; the AA coupon is offered above it.
        assertEquals("你有1张AA券，发起AA收款时可以使用", list.tv_aa_related_orders_coupon_tip.getText().toString());
        assertEquals(View.VISIBLE, list.rl_aa_hint.getVisibility());
        ListView rows = (ListView) list.findViewById(R.id.lv_aa_related_orders);
        // logoRebound first checks that the row shows the merchant logo, then that binding the
        // same view again for an order with an empty logo_url clears the URL instead of keeping
        // the old one.
        assertNull(logoRebound(list, rows).getImageURL());
        View row = list.orderAdapter.getView(0, null, rows);
        row.findViewById(R.id.tv_not_yet_aa).performClick();
        // The coupon dialog appears only after the coupons are loaded, so it is polled for.
        await(() -> dialog() instanceof CouponDialog && dialog().isShowing());
        // The negative button declines the coupon, so the session is started at the paid amount of
        // 12.
        dialog().findViewById(R.id.negative).performClick();

        Intent code = next(list, AACodeActivity.class);
        AASession session = (AASession) code.getSerializableExtra("aa_session");
        assertEquals("ORD1004", ((Order) code.getSerializableExtra("order")).order_no);
        // compareTo ignores scale, so an amount of 12 or 12.00 both pass.
        assertEquals(0, new BigDecimal("12").compareTo(session.amount));
        // The session id stored on the server's order shows that the session was created there and
        // not only on the screen.
        assertEquals(session.aa_session_id, serverOrder("ORD1004").aa_session_id);

        // A pull shows the order as split.
        list.onRefreshStarted(rows);
        // Once the reloaded order carries its session, the row's view type changes to 0.
        await(() -> list.orderAdapter.getItemViewType(0) == 0);
        assertEquals("学院路奶茶铺 已收0.00元", ((Order) list.orderAdapter.getItem(0)).description);
        assertNull(logoRebound(list, rows).getImageURL());
        // The split order's row opens its session again (the header is row 0).
        rows.performItemClick(null, 1, 1);
        assertEquals(session.aa_session_code,
                ((AASession) next(list, AACodeActivity.class).getSerializableExtra("aa_session")).aa_session_code);
        // The tip menu item must launch AATipActivity, and building that screen from the Intent
        // checks that it opens.
        shadowOf(list).clickMenuItem(R.id.mn_aa_tip);
        start(AATipActivity.class, next(list, AATipActivity.class));

        // A list that failed to load offers the reload view.
        server.state().sessions.clear();
        AARelatedOrdersActivity failed = start(AARelatedOrdersActivity.class, new Intent());
        await(() -> failed.reload_view.getVisibility() == View.VISIBLE);
        signIn(PAYEE);
        failed.reload_view.performClick();
        await(() -> failed.orderAdapter.getCount() == 1);
        assertEquals(View.GONE, failed.reload_view.getVisibility());
        // With no order left to split, a reload leaves only the empty view.
        server.state().orders.remove(serverOrder("ORD1004"));
        failed.onRefreshStarted(rows);
        await(() -> failed.empty_view.getVisibility() == View.VISIBLE);
        assertEquals(0, failed.orderAdapter.getCount());
    }

    @Test
    public void aCouponTappedAfterTheListScrolledIsTheOneChecked() throws Exception {
        CouponDialog dialog = new CouponDialog(start(AATipActivity.class, new Intent()));
        // nCopies fills all 40 rows with the same Coupon object, so only the selected position can
        // tell the rows apart; 40 rows are more than fit on screen, so row views get recycled.
        CouponAdapter coupons = new CouponAdapter(dialog.getContext(), Collections.nCopies(40, new Coupon()));
        dialog.setAdapter(coupons);
        // The listener only stores the position, so the checkbox that is drawn must follow from
        // how the adapter binds that position.
        dialog.setOnItemClickListener((parent, view, position, id) -> coupons.setSelectedPosition(position));
        dialog.show();
        ListView list = (ListView) dialog.findViewById(R.id.list);
        // Row 20 is checked out of sight when row 1 is tapped.
        for (int position : new int[]{20, 1}) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            // getChildAt counts only the visible children, so the list position is shifted by the
            // first visible one; with position 20 at the top, child 0 is taken.
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            list.performItemClick(row, position, position);
            // getCreatedFromResId names the resource the drawable was made from, so this checks
            // that the tapped row really shows the checked box.
            assertEquals(R.drawable.checkbox_checked, shadowOf(((ImageView) row.findViewById(R.id.select)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void theOrderDetailStartsAaWithTheCouponAndTheCodeIsShownAndShared() throws Exception {
        signIn(PAYEE);
        // With the AA coupon the bill is split at its price before the discount.
        serverOrder("ORD1004").original_amount = new BigDecimal("-15.00");
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("order", order("ORD1004")));
        await(() -> detail.findViewById(R.id.rl_aa).getVisibility() == View.VISIBLE);
        assertEquals("你有1张AA券可用", text(detail, R.id.tv_aa_coupon_tip));
        // The AA button opens the coupon dialog, and the positive button accepts the coupon.
        detail.findViewById(R.id.bt_pay_success_aa).performClick();
        // A one-element array lets the lambda hand back the dialog it found, because a lambda can
        // only capture effectively final locals.
        Dialog[] coupons = new Dialog[1];
        await(() -> (coupons[0] = dialog()) instanceof CouponDialog && coupons[0].isShowing());
        coupons[0].findViewById(R.id.positive).performClick();

        AACodeActivity code = start(AACodeActivity.class, next(detail, AACodeActivity.class));
        // The detail screen finishes once it has launched the code screen.
        assertTrue(detail.isFinishing());
        AASession session = code.session;
        assertEquals("学院路奶茶铺消费12.00元(原价15.00元)", text(code, R.id.tv_aa_order_info));
        assertEquals("本次AA收款使用：AA原价券：按优惠前的原价发起AA", text(code, R.id.tv_aa_coupon_tip));
        assertEquals("收款暗号:" + session.aa_session_code, text(code, R.id.tv_aa_code));
        // The QR image is read as ARGB pixels and decoded with ZXing; PURE_BARCODE tells the
        // reader the image holds only the code, and the decoded text must equal the session's
        // qr_code_content.
        Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_aa_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(session.qr_code_content, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
        // The coupon is used up.
        assertEquals(0, call(AaApi::getAaSummary).getJSONArray("data").length());

        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // A dynamic proxy replaces the WeChat API object so the share request is caught here
        // instead of being sent; methods that return boolean answer true so checks made before
        // sending pass, and all others answer null.
        code.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        // args[0] is typed Object, so it is cast through BaseReq to the share
                        // request.
                        sent.add((SendMessageToWX.Req) (BaseReq) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        code.findViewById(R.id.bt_send_aa).performClick();
        // Choosing wx_friend must send to a single chat, which is why WXSceneSession is expected.
        dialog().findViewById(R.id.wx_friend).performClick();
        assertEquals(1, sent.size());
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertEquals("张小花AA收款（示例钱包）", sent.get(0).message.title);
        // The shared page address is the share_aacode string filled with the session code and the
        // session id.
        assertEquals(code.getString(R.string.share_aacode, session.aa_session_code, session.aa_session_id),
                ((WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl);
    }

    @Test
    public void theHeadCountChosenOnTheSplitScreenIsShownAndSent() throws Exception {
        // With 0 the head count stays as the server first set it, which the split screen shows as
        // 3.
        AASession session = startSession(0);
        AACodeActivity code = start(AACodeActivity.class,
                new Intent().putExtra("order", order("ORD1004")).putExtra("aa_session", session));
        code.findViewById(R.id.bt_calc).performClick();
        // The split screen is started for a result, so its answer has to come back under the same
        // request code.
        ShadowActivity.IntentForResult split = shadowOf(code).getNextStartedActivityForResult();
        assertEquals(453, split.requestCode);

        AASplitActivity screen = start(AASplitActivity.class, split.intent);
        assertEquals("3", text(screen, R.id.et_count));
        // 12 among the default 3 gives 4.00.
        assertEquals("4.00", text(screen, R.id.tv_amount));
        // The session's amount arrives as 12 (no decimals); a share still keeps its tenths.
        ((EditText) screen.findViewById(R.id.et_count)).setText("7");
        screen.findViewById(R.id.bt_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(7, result.getIntExtra("user_count", 0));
        // 12 / 7 = 1.714..., which kept to one decimal and rounded down is 1.7, shown as 1.70.
        assertEquals("1.70", result.getStringExtra("split_amount"));

        // The split screen's result is handed back to the code screen as its activity result for
        // the same request.
        shadowOf(code).receiveResult(split.intent, Activity.RESULT_OK, result);
        assertEquals("人均1.70元", text(code, R.id.tv_aa_qrcode_tip));
        // The code screen then sends the new count to the server, which is polled until it shows
        // 7.
        await(() -> server.state().aaSessions.get(0).user_count == 7);

        // After a share is paid the payee sets 3 again: the next payer is charged what the screen says.
        payShare(session);
        signIn(PAYEE);
        code.findViewById(R.id.bt_calc).performClick();
        split = shadowOf(code).getNextStartedActivityForResult();
        screen = start(AASplitActivity.class, split.intent);
        ((EditText) screen.findViewById(R.id.et_count)).setText("3");
        screen.findViewById(R.id.bt_confirm).performClick();
        shadowOf(code).receiveResult(split.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals("人均4.00元", text(code, R.id.tv_aa_qrcode_tip));
        await(() -> server.state().aaSessions.get(0).user_count == 3);
        // A third user is made usable and given funds so that it can pay a share.
        server.state().userByPhone("13800138002").state = "NORMAL";
        server.state().userByPhone("13800138002").usable_balance = new BigDecimal("100");
        signIn("13800138002");
        // The new payer must be charged 12 / 3 = 4.00 as the screen says, not a share based on the
        // earlier count of 7; abs is taken because order amounts are signed.
        Order next = data(call(cb -> AaApi.createAaPayOrder(session.aa_session_id, cb)), Order.class);
        assertEquals(0, new BigDecimal("4.00").compareTo(next.amount.abs()));
    }

    @Test
    public void theCountStaysFromTwoToTheLimitTheShareIsRoundedDownAndABadCountIsTold() throws Exception {
        AASession small = new AASession();
        // 0.05 among the default 3 is 0.0166..., rounded down to 0.01.
        small.amount = new BigDecimal("0.05");
        AASplitActivity screen = start(AASplitActivity.class, new Intent().putExtra("aa_session", small));
        EditText count = (EditText) screen.findViewById(R.id.et_count);
        assertEquals("0.01", text(screen, R.id.tv_amount));
        // Each share is at least 0.01: 0.05 is split among 5 at most.
        for (int i = 0; i < 4; i++) {
            // Four taps from 3 would reach 7, but the count stops at 5.
            screen.findViewById(R.id.tv_plus).performClick();
        }
        assertEquals("5", count.getText().toString());
        // A typed count above the limit is replaced by the limit, and one below 2 is raised to 2,
        // where 0.05 / 2 = 0.025 rounds down to 0.02.
        count.setText("9");
        assertEquals("5", count.getText().toString());
        count.setText("1");
        assertEquals("2", count.getText().toString());
        assertEquals("0.02", text(screen, R.id.tv_amount));
        // An empty count is refused with a toast, and the screen stays open.
        count.setText("");
        screen.findViewById(R.id.bt_confirm).performClick();
        assertEquals("请输入正确的消费人数", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Above 0.1 a share keeps one decimal: 100.00 / 3 = 33.3.
        AASession bill = new AASession();
        bill.amount = new BigDecimal("100.00");
        assertEquals("33.30", text(start(AASplitActivity.class, new Intent().putExtra("aa_session", bill)), R.id.tv_amount));
    }

    @Test
    public void aReceivedShareShowsItsPayerAndLeadsToTheSplitOrder() throws Exception {
        // The payer pays one share of a session for 2, so the payee's newest order is the share
        // received, worth 12 / 2 = 6.00.
        payShare(startSession(2));
        signIn(PAYEE);
        Order receipt = data(call(cb -> OrderRequests.loadOrdersAfter(-1, -1, 1, cb)), OrderList.class).list.get(0);
        // The order's type sends it to AAOrderDetailActivity rather than the plain order detail
        // screen.
        assertEquals(AAOrderDetailActivity.class, AppUtils.getOrderDetailActivityClass(receipt.type));

        AAOrderDetailActivity screen = start(AAOrderDetailActivity.class, new Intent().putExtra("order", receipt));
        assertEquals("付款人：陈小宇", text(screen, R.id.tv_title));
        ListView items = (ListView) screen.findViewById(R.id.order_fragment);
        // The item list fills after its own request, so the adapter is polled until it holds all
        // four items.
        await(() -> items.getAdapter() != null && items.getAdapter().getCount() == 4);
        // null skips the third item, which is not checked; the others are compared as tip, a
        // space, then value.
        String[] expected = {"AA商家 学院路奶茶铺", "付款金额 6.00元", null, "付款订单号 " + receipt.order_no};
        for (int i = 0; i < expected.length; i++) {
            OrderItem item = (OrderItem) items.getAdapter().getItem(i);
            if (expected[i] != null) {
                assertEquals(expected[i], item.item_tip + " " + item.item);
            }
        }
        // The link to the split order appears only after its own load, so its visibility is
        // polled.
        await(() -> screen.tv_bound_order.getVisibility() == View.VISIBLE);
        screen.tv_bound_order.performClick();
        assertEquals("ORD1004", ((Order) next(screen, OrderDetailActivity.class).getSerializableExtra("order")).order_no);
    }

    /** Row 0's view bound again, as a recycled row is, once its order has no logo. */
    static NetworkImageView logoRebound(AARelatedOrdersActivity list, ListView rows) {
        View row = list.orderAdapter.getView(0, null, rows);
        NetworkImageView logo = (NetworkImageView) row.findViewById(R.id.iv_pay_record_merchant_img);
        // The first binding must show the merchant's logo, which proves the later null comes from
        // the rebinding.
        assertTrue(logo.getImageURL().endsWith("/img/logo_m10002.png"));
        ((Order) list.orderAdapter.getItem(0)).logo_url = "";
        // Passing the old row as convertView makes the adapter reuse it, as a scrolled list does.
        list.orderAdapter.getView(0, row, rows);
        return logo;
    }

    /**
     * OrderList is the shape Gson fills from an order list answer's data; only its list field is
     * read.
     */
    static class OrderList {
        List<Order> list;
    }
}
