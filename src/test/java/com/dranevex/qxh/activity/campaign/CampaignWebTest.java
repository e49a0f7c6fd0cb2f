/*
 * Tests of CampaignWebActivity, the web screen for campaign pages. They check how the login
 * session is passed into the app's own pages while being kept out of the page-load record, and how
 * back_to_app links from the page's script turn into app actions: pay, login, merchant, route,
 * photo and share. follow hands such links straight to the WebViewClient, since the shadow WebView
 * runs no script. Results are read from started Intents, the shadow's loaded URLs and reloads,
 * dialogs, toasts and TCAgent.events.
 */
package com.dranevex.qxh.activity.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.CookieManager;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.activity.FreshStateTestCase;
import com.dranevex.qxh.activity.login.LoginActivity;
import com.dranevex.qxh.activity.merchant.MerchantDetailActivity;
import com.dranevex.qxh.activity.pay.PayTutorialActivity;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.bean.ShopOrderInfo;
import com.dranevex.qxh.server.Reply;
import com.dranevex.qxh.util.KillSwitch;
import com.dranevex.qxh.util.UserStore;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tendcloud.tenddata.TCAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class CampaignWebTest extends FreshStateTestCase {

    private static String page() {
        return server.baseUrl() + "/web/campaign.html";
    }

    private static ActivityController<CampaignWebActivity> open(String url) {
        return Robolectric.buildActivity(CampaignWebActivity.class, new Intent().putExtra("url", url)).setup();
    }

    /** The page asks the app for something: a back_to_app link, as the page's script follows it. */
    private static boolean follow(CampaignWebActivity activity, String query) {
        // The result tells whether the client took over the link instead of letting the page load
        // it.
        return shadowOf(activity.webView).getWebViewClient()
                .shouldOverrideUrlLoading(activity.webView, page() + "?back_to_app=1&" + query);
    }

    private static String lastLoadRecordUrl() {
        // The last recorded event must be a page load, and its url parameter is the address that
        // was recorded.
        TCAgent.Event load = TCAgent.events.get(TCAgent.events.size() - 1);
        assertEquals("pageload", load.eventId);
        return (String) load.params.get("url");
    }

    private static String nextScreen(CampaignWebActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theAppsPageGetsTheSessionWhichTheLoadRecordLeavesOut() throws Exception {
        // Logged out, an address with a session in it is recorded as it is.
        CampaignWebActivity activity = open(page()).get();
        // The shadow WebView loads no page, so onPageFinished is called by hand.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, page() + "?SESS=old");
        assertEquals(page() + "?SESS=old", lastLoadRecordUrl());

        // The cookie is set before signing in to check that setting the session keeps it.
        CookieManager.getInstance().setCookie(page(), "city=bj");
        signIn("13800138000");
        String token = QxhApplication.getCurrentUser().user_token;
        activity = open(page() + "?a=1#top").get();
        // The session is set and the site's other cookie kept.
        assertEquals("SESS=" + token + "; city=bj", CookieManager.getInstance().getCookie(page()));
        String loaded = shadowOf(activity.webView).getLastLoadedUrl();
        // SESS is added after the existing query and before the fragment.
        assertEquals(page() + "?a=1&SESS=" + token + "#top", loaded);
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, loaded);
        // The record drops SESS and the token but keeps the '&' that joined them, leaving
        // "?a=1&#top".
        assertEquals(page() + "?a=1&#top", lastLoadRecordUrl());
        // Another site's page gets no session.
        assertEquals("https://other.example/x", shadowOf(open("https://other.example/x").get().webView).getLastLoadedUrl());
    }

    @Test
    public void thePayCallbackStartsPayingTheMerchantAndNothingElse() throws Exception {
        signIn("13800138000");
        CampaignWebActivity activity = open(page()).get();
        // item_name is percent-encoded and must arrive decoded in the order checked below.
        assertTrue(follow(activity, "callback=pay&merchant_account_no=M10002&item_meta_id=77&amount=12.50"
                + "&item_name=%E5%A5%B6%E8%8C%B6&can_use_coupon=true"));

        // The first payment ever shows the tutorial first; the main screen is not opened over it.
        Intent pay = awaitStarted();
        assertEquals(PayTutorialActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("M10002", ((Merchant) pay.getSerializableExtra("merchant")).merchant_account_no);
        ShopOrderInfo order = (ShopOrderInfo) pay.getSerializableExtra("shop_order");
        // The fields are joined so that a single assertion shows them all.
        assertEquals("77/12.50/奶茶/true", order.item_meta_id + "/" + order.amount + "/" + order.item_name + "/" + order.can_use_coupon);
        assertEquals("banner", pay.getStringExtra("refer"));
        // Idling runs any work still posted, so the check that nothing else was launched also
        // covers delayed starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void merchantLoginRouteAndOtherCallbacks() throws Exception {
        ActivityController<CampaignWebActivity> controller = open(page());
        CampaignWebActivity activity = controller.get();
        // A route needs login first.
        follow(activity, "callback=webview");
        assertEquals(LoginActivity.class.getName(), nextScreen(activity));

        // login: after it the page is loaded again.
        follow(activity, "callback=login&reload=true&url=" + Uri.encode(page()));
        // The login callback also opens login; setting url stands for the page to reload.
        assertEquals(LoginActivity.class.getName(), nextScreen(activity));
        activity.url = page();
        // Pausing and resuming acts as the return from login, which must reload the page once and
        // remove the stored reload_url.
        controller.pause().resume();
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        assertFalse(UserStore.contains("reload_url"));

        // The merchant is looked up by short code before its detail screen opens, so the launch is
        // awaited.
        follow(activity, "callback=merchant&shortCode=8003");
        Intent merchant = awaitStarted();
        assertEquals(MerchantDetailActivity.class.getName(), merchant.getComponent().getClassName());
        assertEquals("东门影城", ((Merchant) merchant.getSerializableExtra("merchant")).short_name);

        // An unknown callback falls back to the main container screen.
        follow(activity, "callback=nothing_known");
        assertEquals(ContainerActivity.class.getName(), nextScreen(activity));

        signIn("13800138000");
        // Once signed in, the route opens another CampaignWebActivity marked from_outer and
        // carrying the target.
        follow(activity, "callback=webview");
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(CampaignWebActivity.class.getName(), route.getComponent().getClassName());
        assertTrue(route.getBooleanExtra("from_outer", false));
        assertEquals("webview", route.getStringExtra("target"));
    }

    @Test
    public void aPhotoGoesBackToThePageAsBase64AndAShareNeedsWeChat() throws Exception {
        CampaignWebActivity activity = open(page()).get();
        follow(activity, "callback=takephoto&width=100&height=100&jscb=onPhoto");
        // tv_b in the photo dialog picks from the gallery with ACTION_PICK.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_b).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = picture("picked.jpg");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop screen writes to the Uri in EXTRA_OUTPUT, so the picked file is copied there to
        // act as its result.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.copy(picked.toPath(), new File(output.getPath()).toPath());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // The picture comes back to the page as a javascript call with base64 JPEG data, which
        // always begins with /9j/.
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith("javascript:window.onPhoto('/9j/"));

        follow(activity, "callback=shareto&title=t&desc=d&link=" + Uri.encode(page()) + "&img=" + Uri.encode(server.baseUrl() + "/img/share.png"));
        ShadowDialog.getLatestDialog().findViewById(R.id.wx_timeline).performClick();
        // Shared once the image is loaded (after the loader's batch delay).
        awaitRequests();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No WeChat app is installed in the test, so the share ends with a toast instead of a
        // request.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    /** The crop screen started next gets the picture back; returns the aspect it was asked for. */
    private static String crop(CampaignWebActivity activity, File picture) throws Exception {
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.copy(picture.toPath(), new File(output.getPath()).toPath());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // The aspect is read from the crop Intent's aspect_x and aspect_y, with 0 when either is
        // missing.
        return crop.getIntExtra("aspect_x", 0) + "x" + crop.getIntExtra("aspect_y", 0);
    }

    @Test
    public void aPhotoForALinkWithoutSizeOrCallbackNameIsCutToTheDefaultSizeForTheDefaultCallback() throws Exception {
        // With the camera granted, tv_a launches the camera directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CampaignWebActivity activity = open(page()).get();
        follow(activity, "callback=takephoto");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_a).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        File taken = picture("taken.jpg");
        // The camera result carries no data, so the picture is put at the path stored under "file"
        // by KillSwitch.loadLegacyKill().
        java.nio.file.Files.copy(taken.toPath(), new File(KillSwitch.loadLegacyKill().optString("file")).toPath());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // With no width, height or jscb the crop is 290 × 280 and the callback is
        // facerecoCallback.
        assertEquals("290x280", crop(activity, taken));
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith("javascript:window.facerecoCallback('/9j/"));

        follow(activity, "callback=takephoto&height=100&jscb=onPhoto");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_b).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(taken)));
        // A height given alone replaces only the height, so the crop is 290 × 100.
        assertEquals("290x100", crop(activity, taken));
    }

    @Test
    public void aShareWaitsForItsImageAndIsSentOnce() throws Exception {
        CampaignWebActivity activity = open(page()).get();
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // The proxy records sendReq calls and answers true to every other call.
        activity.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") ? sent.add((SendMessageToWX.Req) args[0]) : true);
        follow(activity, "callback=shareto&title=t&link=x&img=" + Uri.encode(server.baseUrl() + "/img/once.png"));
        ShadowDialog.getLatestDialog().findViewById(R.id.wx_friend).performClick();
        awaitRequests();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One request is sent even though the image load and the tap both lead to sending.
        assertEquals(1, sent.size());
        // With no desc in the link, the description comes out as "desc".
        assertEquals("t/desc", sent.get(0).message.title + "/" + sent.get(0).message.description);
    }

    @Test
    public void aMerchantLookupThatFailsClosesTheLoadingDialogWithTheServersMessage() throws Exception {
        CampaignWebActivity activity = open(page()).get();
        // The merchant lookup is made to fail with the server's own message.
        server.route("merchantDetailByShortCode", c -> Reply.fail("MERCHANT_OFFLINE", "商户已下线"));
        follow(activity, "callback=merchant&shortCode=8003");
        await(() -> "商户已下线".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog is closed, the server's message is shown, and no screen is launched.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        stopServer();
        startServer();
    }
}
