/*
 * Tests the home tab's merchant feed inside ContainerActivity: paging and pull-to-refresh of hot
 * merchants, failed answers, banner taps, how location updates change the city, the stored place
 * and the broadcasts the tab gets, and the city picker. The tests read MerchantFragment's fields
 * and call its callbacks directly. The static helpers at the end find the fragment, its header,
 * banners and title view, and tap rows. Each test shapes the server's state first, builds the home
 * screen, and waits with await or awaitRequests, because answers arrive through the main looper.
 */
package com.dranevex.qxh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.campaign.CampaignWebActivity;
import com.dranevex.qxh.activity.merchant.MerchantDetailActivity;
import com.dranevex.qxh.activity.merchant.MerchantListActivity;
import com.dranevex.qxh.activity.merchant.MerchantTestCase;
import com.dranevex.qxh.api.MerchantRequests;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.server.Reply;
import com.dranevex.qxh.server.ServerModel;
import com.dranevex.qxh.util.UserStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tendcloud.tenddata.TCAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MerchantHomeTest extends MerchantTestCase {

    @Test
    public void theHomeTabPagesThroughTheCitysHotMerchantsAndAPullReloadsThem() throws Exception {
        selectCity("北京");
        // The data already holds six 北京 merchants (the next test shows six with none added), so
        // the ten added here make sixteen.
        addMerchants("北京", 0, 10);
        ContainerActivity home = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        MerchantFragment feed = feed(home);
        // The first page holds ten of the sixteen.
        await(() -> feed.merchantAdapter.getCount() == 10);
        assertEquals("北京 ▼", home.getSupportActionBar().getTitle());
        assertEquals("东门影城", ((Merchant) feed.merchantAdapter.getItem(0)).short_name);

        // Binding the last row makes the adapter ask for page 2. That page brings the other six
        // (10 + 6 = 16), fewer than a full page, so hasMore becomes false.
        showLastRow(feed);
        await(() -> feed.merchantAdapter.getCount() == 16);
        assertFalse(feed.hasMore);
        // The end of the list shows the all-merchants footer.
        assertEquals(2, feed.listView.getFooterViewsCount());

        // This merchant gets a much higher hot value. Seeing it at the top afterwards shows that
        // the pull really fetched the list again.
        server.state().merchantByAccount("M10004").hot = 100;
        pull(feed);
        await(() -> "中关村打印社".equals(((Merchant) feed.merchantAdapter.getItem(0)).short_name));
        // A pull loads only page 1, so the next page to ask for goes back to 2.
        assertEquals(2, feed.nextPage);

        // Both the footer and the header's all-merchants entry must open MerchantListActivity.
        feed.footer.performClick();
        next(home, MerchantListActivity.class);
        header(feed).findViewById(R.id.tv_all_merchant).performClick();
        next(home, MerchantListActivity.class);
    }

    @Test
    public void aStatusOtherThanSuccessChangesNothingANetworkErrorIsToastedAndAnEmptyPageEmptiesTheList() throws Exception {
        selectCity("北京");
        ContainerActivity home = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        MerchantFragment feed = feed(home);
        await(() -> feed.merchantAdapter.getCount() == 6);

        // The hotMerchant route now answers with a non-success status. Afterwards the list keeps
        // its six rows and nextPage stays 2; only the spinner stops.
        server.route("hotMerchant", c -> Reply.fail("BUSY", "系统繁忙"));
        pull(feed);
        await(() -> !feed.container.isRefreshing());
        assertEquals(6, feed.merchantAdapter.getCount());
        assertEquals(2, feed.nextPage);

        // With the server down the request fails at the network level. String.valueOf turns a
        // missing toast into "null", so the wait goes on until the right toast appears.
        stopServer();
        pull(feed);
        await(() -> home.getString(R.string.network_error).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(6, feed.merchantAdapter.getCount());
        // The server is started again so the rest of the test, and the class teardown, have one to
        // talk to.
        startServer();

        // An empty first page empties the list.
        JsonObject none = new JsonObject();
        none.add("list", new JsonArray());
        // A success answer with an empty list, unlike the failure above, does replace the rows.
        server.route("hotMerchant", c -> Reply.ok(none));
        pull(feed);
        await(() -> !feed.container.isRefreshing());
        assertEquals(0, feed.merchantAdapter.getCount());
    }

    @Test
    public void eachBannerTypeActsOnATap() throws Exception {
        selectCity("武汉");
        // A third banner for 武汉, of type 1, whose context is a merchant account. Together with the
        // two in the data there are three.
        ServerModel.Banner shop = new ServerModel.Banner();
        shop.activity_img_url = "/img/banner_m30001.png";
        shop.banner_type = 1;
        shop.context = "M30001";
        shop.city = "武汉";
        server.state().banners.add(shop);
        ContainerActivity home = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        MerchantFragment feed = feed(home);
        // Three banners, padded with the last in front and the first behind.
        await(() -> feed.bannerAdapter.getCount() == 5);

        // A tap is counted when it happens, not when its page is made.
        int taps = bannerTaps();
        // Position 1 is the first real banner, a web page. Building its page must not count a tap.
        View web = banner(feed, 1);
        assertEquals(taps, bannerTaps());
        web.performClick();
        assertEquals(taps + 1, bannerTaps());
        // The banner's path is made absolute with the server's base URL.
        assertEquals(server.baseUrl() + "/web/campaign.html", next(home, CampaignWebActivity.class).getStringExtra("url"));

        // Position 2 is a route banner. It opens the web activity marked as coming from outside,
        // with "webview" as the target.
        banner(feed, 2).performClick();
        Intent route = next(home, CampaignWebActivity.class);
        assertTrue(route.getBooleanExtra("from_outer", false));
        assertEquals("webview", route.getStringExtra("target"));

        // Position 3 is the merchant banner added above, and it opens that merchant's detail.
        banner(feed, 3).performClick();
        Intent detail = next(home, MerchantDetailActivity.class);
        assertEquals("光谷小龙虾", ((Merchant) detail.getSerializableExtra("merchant")).short_name);
    }

    @Test
    public void aFixInAnotherOpenedCityOffersToSwitchAndYesShowsThatCity() throws Exception {
        selectCity("北京");
        // Coarse location is refused, so the home screen has to ask for it before it reads a
        // location.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ContainerActivity home = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        MerchantFragment feed = feed(home);
        await(() -> feed.merchantAdapter.getCount() == 6);

        // No fix is asked for until the main screen's ask for location is granted.
        place("上海市", "上海市杨浦区邯郸路220号");
        fix(31.2990, 121.5140);
        awaitRequests();
        // lastCurrentCity stays null, which proves the location was not used while the permission
        // was refused.
        assertNull(AppConfig.lastCurrentCity);
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, ask.requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both results are 0, the value of PERMISSION_GRANTED, one for each requested permission.
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0, 0});
        await(() -> ShadowDialog.getLatestDialog() != null);
        // The fix also reloaded the list for the old city: that answer lands before the user taps.
        awaitRequests();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The city in the prompt is "上海", without the 市 the place carried.
        assertEquals(home.getString(R.string.switch_city_tip, "上海"),
                text((TextView) prompt.findViewById(R.id.message)));
        // Choosing yes stores the new city and reloads the list. The first row then comes from 上海,
        // and the title follows.
        prompt.findViewById(R.id.positive).performClick();
        await(() -> "五角场咖啡馆".equals(((Merchant) feed.merchantAdapter.getItem(0)).short_name));
        assertEquals("上海", UserStore.getString("selected_city"));
        assertEquals("上海 ▼", home.getSupportActionBar().getTitle());
    }

    @Test
    public void thereIsNoPromptWithinAnHourOfTheLastOneNorForACityNotOpened() throws Exception {
        selectCity("北京");
        ContainerActivity home = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        MerchantFragment feed = feed(home);
        await(() -> feed.merchantAdapter.getCount() == 6);

        // The last prompt was 30 minutes ago, inside the hour. So although 上海 differs from 北京 and
        // is an opened city, no dialog appears.
        UserStore.putLong("last_show_switch_city", System.currentTimeMillis() - 30 * 60 * 1000L);
        place("上海市", "上海市杨浦区邯郸路220号");
        fix(31.2990, 121.5140);
        await(() -> "上海".equals(AppConfig.lastCurrentCity));
        awaitRequests();
        assertNull(ShadowDialog.getLatestDialog());

        // Zero moves the last prompt far into the past. 成都 is not among the opened cities (北京, 上海,
        // 武汉), so there is still no prompt.
        UserStore.putLong("last_show_switch_city", 0);
        place("成都市", "成都市武侯区人民南路4号");
        fix(30.5728, 104.0668);
        // requestLocation asks the app's location manager to read the new position now.
        QxhApplication.getLocationManager().requestLocation();
        await(() -> "成都".equals(AppConfig.lastCurrentCity));
        awaitRequests();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theBackgroundFixKeepsPlaceCityAndStreetAndTellsTheHomeTab() throws Exception {
        selectCity("北京");
        // The receiver is registered before the location arrives, so both broadcasts are caught in
        // order.
        List<String> actions = listenToHomeTab();
        place("上海市", "上海市杨浦区邯郸路220号");
        fix(31.2990, 121.5140);
        QxhApplication.getLocationManager().requestLocation();
        await(() -> actions.size() == 2);
        assertEquals("[notify_switch_city, refresh_merchant_list]", actions.toString());
        assertEquals(31.299, AppConfig.latitude, 1e-9);
        assertEquals(121.514, AppConfig.longitude, 1e-9);
        assertEquals("上海", AppConfig.lastCurrentCity);
        assertEquals("上海", UserStore.getString("last_current_city"));
        // The latitude is stored as a string, so 31.2990 is kept as "31.299".
        assertEquals("31.299", UserStore.getString("last_latitude"));
        assertEquals("上海市杨浦区邯郸路220号", UserStore.getString("last_street"));
    }

    @Test
    public void aFixWithoutStreetAsksTheServerAndOnlyALongMoveReloadsTheList() throws Exception {
        List<String> actions = listenToHomeTab();
        // No place is set, so the street has to come from the server's answer. The wait below ends
        // only when it is stored.
        fix(39.9926, 116.3381);
        QxhApplication.getLocationManager().requestLocation();
        await(() -> "北京市海淀区成府路1号".equals(UserStore.getString("last_street")));
        assertEquals("[refresh_merchant_list]", actions.toString());
        // A merchant list asked for at this fix keeps it as the list's place.
        MerchantRequests.clearCachedHotMerchants(1, 10);

        // This moves the position about 1 km east (0.0119° of longitude at 40° north is about 1.0
        // km), and no reload follows.
        fix(39.9926, 116.3500);
        QxhApplication.getLocationManager().requestLocation();
        await(() -> AppConfig.longitude == 116.35);
        assertEquals(1, actions.size());
        // This position is about 6.1 km east of the list's place (0.0719° × about 85 km per
        // degree), and the list reloads.
        fix(39.9926, 116.4100);
        QxhApplication.getLocationManager().requestLocation();
        await(() -> actions.size() == 2);
        assertEquals("[refresh_merchant_list, refresh_merchant_list]", actions.toString());

        // A fix at altitude and longitude 1 is no fix.
        Location none = new Location(LocationManager.NETWORK_PROVIDER);
        none.setLatitude(1.0);
        none.setLongitude(1.0);
        none.setAltitude(1.0);
        none.setTime(System.currentTimeMillis());
        // The reading is fed through the system location service's shadow, the same way the helper
        // delivers the other readings.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(none);
        QxhApplication.getLocationManager().requestLocation();
        // Both are checked right away without waiting: the longitude stays 116.41 and no third
        // broadcast arrives, so the reading was ignored.
        assertEquals(116.41, AppConfig.longitude, 1e-9);
        assertEquals(2, actions.size());
    }

    @Test
    public void theCityTitleOpensTheOpenedCitiesAndAChoiceReloadsTheHomeTabSignedIn() throws Exception {
        signIn("13800138000");
        selectCity("北京");
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        ContainerActivity home = controller.get();
        // The home screen has loaded and cached its merchants once this is non-null. The tap below
        // clears that cache.
        await(() -> UserStore.getMerchants() != null);
        title(home).performClick();
        Intent cities = next(home, SelectCityActivity.class);
        List<?> names = (List<?>) cities.getSerializableExtra("city_list");
        // The picker gets the opened cities in the server's order.
        assertEquals("[北京, 上海, 武汉]", names.toString());
        // The home screen is paused and stopped, as it would be beneath the picker.
        controller.pause().stop();

        place("上海市", "上海市杨浦区邯郸路220号");
        fix(31.2990, 121.5140);
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, cities).setup().get();
        // The picker shows the located city taken from the place set just above.
        assertEquals("上海", text((TextView) select.findViewById(R.id.bt_city)));
        awaitRequests();
        // Row 2 selects 上海, as the stored city checked below shows.
        tapCity(select, 2);
        // Choosing a new city drops the cached merchants of the old one.
        assertNull(UserStore.getMerchants());
        Intent back = next(select, ContainerActivity.class);
        // The latest dialog, shown while switching, is dismissed again before the home screen
        // comes back.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("上海", UserStore.getString("selected_city"));
        assertEquals("上海", UserStore.getString("location"));
        assertTrue(QxhApplication.isUserLoggedIn());
        // The city already chosen just closes the list.
        SelectCityActivity again = Robolectric.buildActivity(SelectCityActivity.class, cities).setup().get();
        // Tapping the city already chosen finishes the picker without starting anything.
        tapCity(again, 2);
        assertTrue(again.isFinishing());

        // The home screen that showed 北京 comes back with 上海's title and merchants.
        backHome(controller, back);
        MerchantFragment feed = feed(home);
        await(() -> "五角场咖啡馆".equals(((Merchant) feed.merchantAdapter.getItem(0)).short_name));
        // 上海 has three merchants in the data.
        assertEquals(3, feed.merchantAdapter.getCount());
        assertEquals("上海 ▼", title(home).getText().toString());
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The sub-actions of the broadcasts the home tab listens to. */
    static List<String> listenToHomeTab() {
        // Receives every "merchant_fragment" broadcast in the app and records only its "action"
        // extra, in arrival order.
        final List<String> actions = new ArrayList<String>();
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getStringExtra("action"));
            }
        }, new IntentFilter("merchant_fragment"), Context.RECEIVER_NOT_EXPORTED);
        return actions;
    }

    static void tapCity(SelectCityActivity select, int position) {
        ListView list = (ListView) select.findViewById(R.id.lv_city);
        // A fresh row view is built for the position and passed to the item-click listener, with
        // the position also used as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static int bannerTaps() {
        int taps = 0;
        // Counts only the analytics events that carry a "banner_context" parameter, so other
        // events do not change the count.
        for (TCAgent.Event event : TCAgent.events) {
            if (event.params != null && event.params.containsKey("banner_context")) taps++;
        }
        return taps;
    }

    static MerchantFragment feed(ContainerActivity home) {
        // Returns null when no MerchantFragment is attached, for example when the home screen
        // opened on another tab.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MerchantFragment) return (MerchantFragment) f;
        }
        return null;
    }

    /** A pull on the list: the layout shows its spinner and calls the fragment. */
    static void pull(MerchantFragment feed) {
        // The spinner is turned on first because tests wait for isRefreshing to turn false as the
        // sign that the answer was handled.
        feed.container.setRefreshing(true);
        feed.onRefreshStarted(feed.container);
    }

    /** Binds the last row, as the list does when it scrolls to the end. */
    static void showLastRow(MerchantFragment feed) {
        // Binding the last index is what starts the next page load, as the paging test shows.
        feed.merchantAdapter.getView(feed.merchantAdapter.getCount() - 1, null, feed.listView);
    }

    static View header(MerchantFragment feed) {
        // The header view is the grandparent of the banner pager.
        return (View) feed.viewPager.getParent().getParent();
    }

    static View banner(MerchantFragment feed, int position) {
        // instantiateItem builds the banner's page in the pager and returns it, so its click
        // listener is already attached.
        return (View) feed.bannerAdapter.instantiateItem(feed.viewPager, position);
    }

    /** The action bar's title view. */
    static TextView title(ContainerActivity home) {
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.action_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // The first TextView child of the action bar is taken as the title.
            if (bar.getChildAt(i) instanceof TextView) return (TextView) bar.getChildAt(i);
        }
        return null;
    }
}
