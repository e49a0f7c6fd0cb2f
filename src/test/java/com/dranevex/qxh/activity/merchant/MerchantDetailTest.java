/*
 * Robolectric tests of the merchant detail screen check its image, pay bars, discount rows and the
 * signed-in user's coupons for the shop. They also check phone calls gated by the CALL_PHONE
 * permission and sharing to WeChat. open builds the screen with a merchant looked up by account
 * number. call drains the screen's started intents to find a call. weChat swaps the screen's wxApi
 * for a dynamic Proxy that records each request, so the test can read what would have been sent.
 * Coupons and share texts load asynchronously, so the tests wait on them before asserting.
 */
package com.dranevex.qxh.activity.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.coupon.CouponDetailActivity;
import com.dranevex.qxh.bean.Coupon;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.dialog.CallMerchantDialog;
import com.dranevex.qxh.dialog.ShareDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MerchantDetailTest extends MerchantTestCase {

    @Test
    public void theDetailShowsImagePayBarsDiscountsAndTheSignedInUsersCouponsOfTheShop() throws Exception {
        signIn("13800138000");
        MerchantDetailActivity detail = open("M10002");
        // Off Wi-Fi the image waits for a tap.
        detail.findViewById(R.id.rl_no_wifi_tip).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_merchant_single_img).getVisibility());
        // The fixed pay bar and the floating one must show the same name and merchant code.
        for (int bar : new int[]{R.id.rl_pay_bar, R.id.rl_pay_bar_floating}) {
            assertEquals("学院路奶茶铺", text((TextView) detail.findViewById(bar).findViewById(R.id.tv_merchant_name)));
            assertEquals("商户号：8002", text((TextView) detail.findViewById(bar).findViewById(R.id.tv_merchant_code)));
        }
        ViewGroup rows = (ViewGroup) detail.findViewById(R.id.ll_discount_detail);
        assertEquals(2, rows.getChildCount());
        TextView origin = (TextView) rows.getChildAt(0).findViewById(R.id.origin_price);
        // The first discount row shows its item, its price and then its original price.
        assertEquals("可乐 5 8", text((TextView) rows.getChildAt(0).findViewById(R.id.item)) + " "
                + text((TextView) rows.getChildAt(0).findViewById(R.id.price)) + " " + text(origin));
        // The original price is struck through through its paint flags.
        assertTrue((origin.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        ViewGroup coupons = (ViewGroup) detail.findViewById(R.id.coupon_container);
        // The coupons arrive after the screen opens, so the test waits for both views.
        await(() -> coupons.getChildCount() == 2);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_coupon).getVisibility());
        // As on the coupon list, the first coupon has no detail screen, and only the second opens
        // one.
        coupons.getChildAt(0).performClick();
        assertEquals(detail.getString(R.string.coupon_no_more_detail), ShadowToast.getTextOfLatestToast());
        coupons.getChildAt(1).performClick();
        Coupon coupon = (Coupon) next(detail, CouponDetailActivity.class).getSerializableExtra("coupon");
        assertEquals("奶茶影城20元通用券", coupon.description);
    }

    @Test
    public void signedOutThereAreNoCouponsAndAShopWithoutArtOrDiscountsHidesThem() throws Exception {
        // The plain merchant has no art URL, and no one is signed in.
        Merchant plain = merchant("M10004");
        plain.art_url = null;
        MerchantDetailActivity detail = Robolectric.buildActivity(MerchantDetailActivity.class,
                new Intent().putExtra("merchant", plain)).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.iv_merchant_single_img).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rl_no_wifi_tip).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rl_merchant_activity).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rl_coupon).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_notification).getVisibility());
    }

    @Test
    public void aChosenNumberIsCalledOnceThePhonePermissionIsGranted() throws Exception {
        MerchantDetailActivity detail = open("M10002");
        detail.findViewById(R.id.iv_call_merchant).performClick();
        Dialog numbers = ShadowDialog.getLatestDialog();
        assertTrue(numbers instanceof CallMerchantDialog);
        ListView list = (ListView) numbers.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Picking the second number only asks for CALL_PHONE, so no call is placed until the
        // answer comes.
        list.performItemClick(null, 1, 1);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(call(detail));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant result must carry the request code of the last permission request for the
        // pending number to be called.
        detail.onRequestPermissionsResult(shadowOf(detail).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:13900000002", call(detail).getDataString());

        // Granted, the call is placed at once; denied, none is.
        detail.findViewById(R.id.iv_call_merchant).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
        assertEquals("tel:010-60000002", call(detail).getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.iv_call_merchant).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
        // The denial is delivered with the new request's code, and no call follows.
        detail.onRequestPermissionsResult(shadowOf(detail).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(call(detail));
    }

    @Test
    public void sharingSendsTheServersTextsToWeChatOrTheDefaultsWhenTheyFail() throws Exception {
        MerchantDetailActivity detail = open("M10002");
        List<SendMessageToWX.Req> sent = weChat(detail);
        shadowOf(detail).clickMenuItem(R.id.mn_share);
        // The share dialog shows only after the share texts request is answered.
        await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.wx_timeline).performClick();
        // One request, with the merchant's image once the loader hands it on (after its batch delay).
        awaitRequests();
        // The loader hands on the image after a batch delay, so the looper is advanced one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Exactly one request proves the share is sent once, not again when the image arrives.
        assertEquals(1, sent.size());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(0).scene);
        assertEquals("学院路奶茶铺：第二杯半价", sent.get(0).message.title);
        assertEquals("刷花花付款，第二杯半价", sent.get(0).message.description);
        assertEquals(server.baseUrl() + "/web/campaign.html",
                ((WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl);
        // thumbData is the merchant image the loader delivered.
        assertNotNull(sent.get(0).message.thumbData);

        MerchantDetailActivity plain = open("M10001");
        List<SendMessageToWX.Req> plainSent = weChat(plain);
        // With the server stopped, both the share texts and the image fail, so the share falls
        // back to the default title, description, web page and app icon.
        stopServer();
        shadowOf(plain).clickMenuItem(R.id.mn_share);
        // The wait also checks isShowing, because the dialog comes from the failure path here.
        await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.wx_friend).performClick();
        // The image fails too: the app icon is shared, once.
        awaitRequests();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The app icon is shared once, the same as the merchant image was in the first case.
        assertEquals(1, plainSent.size());
        startServer();
        assertEquals(SendMessageToWX.Req.WXSceneSession, plainSent.get(0).scene);
        assertEquals("五道口麻辣烫", plainSent.get(0).message.title);
        assertEquals(plain.getString(R.string.merchant_share_desc), plainSent.get(0).message.description);
        assertEquals("http://h5.share.example/product/share/download",
                ((WXWebpageObject) plainSent.get(0).message.mediaObject).webpageUrl);
    }

    @Test
    public void aCouponsMerchantListOpensTheTappedMerchant() throws Exception {
        signIn("13800138000");
        MerchantDetailActivity detail = open("M10002");
        ViewGroup coupons = (ViewGroup) detail.findViewById(R.id.coupon_container);
        await(() -> coupons.getChildCount() == 2);
        // The second coupon is the one that opens a detail screen.
        coupons.getChildAt(1).performClick();
        CouponDetailActivity coupon = Robolectric.buildActivity(CouponDetailActivity.class,
                next(detail, CouponDetailActivity.class)).setup().get();
        coupon.findViewById(R.id.rl_available_merchant_ids).performClick();
        Intent shops = next(coupon, AvailableMerchantListActivity.class);
        // The coupon's available merchant list carries both of its merchants.
        assertEquals(2, ((List<?>) shops.getSerializableExtra("merchant_list")).size());

        AvailableMerchantListActivity list = Robolectric.buildActivity(AvailableMerchantListActivity.class, shops)
                .setup().get();
        ((ListView) list.findViewById(R.id.lv_merchant_list)).performItemClick(null, 1, 1);
        Merchant tapped = (Merchant) next(list, MerchantDetailActivity.class).getSerializableExtra("merchant");
        assertEquals(((Merchant) ((List<?>) shops.getSerializableExtra("merchant_list")).get(1)).short_name,
                tapped.short_name);
    }

    /** The call the screen placed last, or null; the permission prompt is not one. */
    static Intent call(MerchantDetailActivity detail) {
        // Each started intent is taken off the queue, so a later call only sees newer ones.
        Intent intent;
        while ((intent = shadowOf(detail).getNextStartedActivity()) != null) {
            // Intents that aren't ACTION_CALL, such as the permission prompt, are skipped and
            // dropped.
            if (Intent.ACTION_CALL.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    static MerchantDetailActivity open(String accountNo) {
        // The merchant extra holds the object that merchant(accountNo) returns for that account
        // number.
        return Robolectric.buildActivity(MerchantDetailActivity.class,
                new Intent().putExtra("merchant", merchant(accountNo))).setup().get();
    }

    /**
     * WeChat is another app: the requests the app hands the WeChat SDK are kept here instead.
     */
    static List<SendMessageToWX.Req> weChat(MerchantDetailActivity detail) {
        final List<SendMessageToWX.Req> sent = new ArrayList<>();
        // The proxy stands in for every IWXAPI method: sendReq is recorded, any method returning
        // boolean answers true, and all others return null.
        detail.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        // The first argument is cast through BaseReq to SendMessageToWX.Req.
                        sent.add((SendMessageToWX.Req) (BaseReq) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        return sent;
    }
}
