package com.dranevex.qxh.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.baidu.android.pushservice.PushConstants;
import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.activity.FreshStateTestCase;
import com.dranevex.qxh.activity.campaign.CampaignWebActivity;
import com.dranevex.qxh.activity.coupon.CouponActivity;
import com.dranevex.qxh.activity.order.OrderDetailActivity;
import com.dranevex.qxh.activity.recharge.RechargeOrdersListActivity;
import com.dranevex.qxh.api.RequestHelper;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.server.ServerModel;
import com.dranevex.qxh.util.MessageStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

public class PushAndNetworkTest extends FreshStateTestCase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The push service reports a click on a notification whose custom content is json. */
    private static Intent click(String json) throws Exception {
        app().sendBroadcast(new Intent(PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK)
                .setPackage(app().getPackageName()).putExtra(PushConstants.EXTRA_EXTRA, json));
        // The returned intent is the screen the click started; callers check its class and extras.
        return awaitStarted();
    }

    /** Runs the main looper for a second of real time without moving its clock. */
    private static void idleASecond() throws Exception {
        // Fifty rounds of 20 ms make about a second; idle() runs only tasks already due, so work
        // posted with a delay stays queued while the clock stands still.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Reports a connectivity change and lets the given time pass on the main looper. */
    private static void networkChanged(long millis) {
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ServerModel.PushBinding binding() {
        return server.state().pushBindings.get(QxhApplication.deviceGuid);
    }

    @Test
    public void theMainScreenBindsPushAndTheServerGetsThePushId() throws Exception {
        signIn("13800138000");
        // The test expects the main screen's setup alone to lead to a binding on the server.
        Robolectric.buildActivity(ContainerActivity.class).setup();
        await(() -> binding() != null);
        assertEquals(10001, binding().user_id);
        assertEquals("baidu", binding().push_channel_type);
        // The channel id comes from the push stub, which makes random ids, so only its presence is
        // checked.
        assertTrue(binding().push_channel_id.length() > 0);
    }

    @Test
    public void aFailedBindIsSentAgainLaterWithoutHoldingTheMainThread() throws Exception {
        signIn("13800138000");
        // With the server down, the upload of this bind fails.
        stopServer();
        // A bind result is broadcast directly with fixed ids u1 and c1, so the later upload can be
        // told apart.
        app().sendBroadcast(new Intent(PushConstants.ACTION_RECEIVE).setPackage(app().getPackageName())
                .putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND)
                .putExtra(PushConstants.EXTRA_USER_ID, "u1").putExtra(PushConstants.EXTRA_CHANNEL_ID, "c1"));
        idleASecond();
        startServer();
        // Nothing is sent again until 3 s have passed on the main looper's clock.
        idleASecond();
        // The server is up again, yet no binding arrived during a real second: the retry waits on
        // the looper clock, which idle() does not move.
        assertNull(binding());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> binding() != null);
        // c1 shows that the retried upload carries the ids of the failed bind.
        assertEquals("c1", binding().push_channel_id);
    }

    @Test
    public void aClickOpensTheOrderTheRechargesARouteOrTheMainScreen() throws Exception {
        signIn("13800138000");
        // The context of an orderdetail click is an order number; user 10001 is the signed-in
        // user, so message 2 is marked read.
        Intent detail = click("{\"target\":\"orderdetail\",\"context\":\"ORD1004\",\"user_id\":10001,\"message_id\":2}");
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ORD1004", ((Order) detail.getSerializableExtra("order")).order_no);
        assertTrue(detail.getBooleanExtra("from_outer", false));
        assertEquals("[2]", MessageStore.getReadIds());

        Intent recharges = click("{\"target\":\"rechargelist\",\"user_id\":10001}");
        assertEquals(RechargeOrdersListActivity.class.getName(), recharges.getComponent().getClassName());
        assertTrue(recharges.hasExtra("list"));

        // A webview target opens the page named by its context and passes on the message's user
        // id, here 10002, not the signed-in user.
        Intent route = click("{\"target\":\"webview\",\"context\":\"" + server.baseUrl() + "/web/campaign.html\",\"user_id\":10002,\"message_id\":3}");
        assertEquals(CampaignWebActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/web/campaign.html", route.getStringExtra("context"));
        assertEquals(10002, route.getLongExtra("user_id", 0));
        // Another user's message is not marked read here.
        assertEquals("[2]", MessageStore.getReadIds());

        // A route key opens its screen as from outside: Back leads to the main screen.
        Intent coupons = click("{\"target\":\"couponlist\",\"user_id\":10001}");
        assertEquals(CouponActivity.class.getName(), coupons.getComponent().getClassName());
        CouponActivity screen = Robolectric.buildActivity(CouponActivity.class, coupons).setup().get();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ContainerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        Intent other = click("{\"target\":\"lottery\"}");
        assertEquals(ContainerActivity.class.getName(), other.getComponent().getClassName());
        // An unknown target falls back to the main screen with the target passed on as unknown; a
        // click with no custom content also opens the main screen.
        assertEquals("unknown", other.getStringExtra("target"));
        assertEquals(ContainerActivity.class.getName(), click(null).getComponent().getClassName());
    }

    @Test
    public void aConnectivityChangeSetsTheNetworkTypeSentWithRequests() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        networkChanged(2000);
        assertEquals("wifi", AppConfig.networkType);
        // The type is read back through the base parameters every request sends.
        assertEquals("wifi", RequestHelper.baseParams().get("net_type"));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // LTE on a mobile network is expected to give 4g.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // The type is looked at 2 s after the change.
        networkChanged(1900);
        // After 1900 ms the old type remains; the next 100 ms reach the 2 s and the type changes.
        assertEquals("wifi", AppConfig.networkType);
        networkChanged(100);
        assertEquals("4g", AppConfig.networkType);

        // Without a network the last type stays.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        networkChanged(2000);
        assertEquals("4g", AppConfig.networkType);
    }
}
