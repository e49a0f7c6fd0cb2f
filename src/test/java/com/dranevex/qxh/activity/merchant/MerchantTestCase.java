/*
 * Base class for merchant screen tests that shares static test doubles for location, geocoding and
 * city choice, plus helpers that seed and read the test server's merchants. A test sets a fix
 * through the shadowed LocationManager and chooses what the device geocoder returns by setting the
 * static place, which PlaceGeocoder reads on every lookup. The city choice is written both to
 * AppConfig and to UserStore, and seeded merchants go straight into server.state() under its lock.
 * The next and text helpers then read what the app started or shows.
 */
package com.dranevex.qxh.activity.merchant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.activity.FreshStateTestCase;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.server.QxhServer;
import com.dranevex.qxh.server.ServerModel;
import com.dranevex.qxh.util.UserStore;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Merchant tests: each starts logged out, without a fix or a chosen city (AppTestCase), with the server's data
 * afresh. A fix is set on Android's LocationManager; the device geocoder answers {@link #place}.
 */
@Config(shadows = MerchantTestCase.PlaceGeocoder.class)
public abstract class MerchantTestCase extends FreshStateTestCase {

    /** What the device's geocoder finds at any point; null = nothing. */
    static Address place;

    /**
     * Runs both before and after every test, because place is static and shared with
     * PlaceGeocoder, so one test's answer would otherwise reach the next.
     */
    @Before
    @After
    public void noPlace() {
        place = null;
    }

    /** The city chosen as SelectCityActivity stores it. */
    public static void selectCity(String city) {
        // Both writes are kept: the in-memory field serves the running app and the stored key
        // serves code that reads the saved choice.
        AppConfig.selectedCity = city;
        UserStore.putString("selected_city", city);
    }

    /** The device's next fix, from the network provider. */
    public static void fix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The fix claims the network provider, so only code listening to that provider or reading
        // its last location sees it.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current time so the fix counts as recent rather than stale.
        location.setTime(System.currentTimeMillis());
        // The shadow hands the fix to the LocationManager's registered listeners and records it as
        // that provider's last known location.
        shadowOf(manager).simulateLocation(location);
    }

    /** Makes the geocoder name this city ("北京市") and street line. */
    public static void place(String city, String street) {
        place = new Address(Locale.CHINA);
        place.setLocality(city);
        place.setAddressLine(0, street);
    }

    /** Adds count online merchants of the category to the city, the nearest to its centre first. */
    public static void addMerchants(String city, int category, int count) {
        // Holds the shared state's lock while the city is looked up and the whole batch is
        // appended, so concurrent readers of state() see all of the new merchants or none.
        synchronized (server.state()) {
            ServerModel.City where = null;
            for (ServerModel.City c : server.state().cities) {
                // Precondition: the city must already be in state().cities, or where stays null
                // and the first merchant fails on its latitude; if a name repeats, the last match
                // wins.
                if (c.name.equals(city)) where = c;
            }
            for (int i = 0; i < count; i++) {
                ServerModel.Merchant m = new ServerModel.Merchant();
                // Ids follow the current merchant count, so each new one is unique: with 10
                // merchants already present, this batch gets 510, 511 and so on, with account
                // numbers "M5510" and up.
                m.merchant_id = 500 + server.state().merchants.size();
                m.merchant_account_no = "M5" + m.merchant_id;
                m.merchant_short_code = "5" + m.merchant_id;
                m.short_name = city + "小店" + m.merchant_id;
                m.merchant_address = city + "路" + m.merchant_id + "号";
                // Each merchant sits 0.001 degrees further north than the one before: i = 0 is at
                // +0.001 and i = 2 at +0.003, so list order matches distance from the centre.
                m.latitude = where.latitude + 0.001 * (i + 1);
                m.longitude = where.longitude;
                m.online_time = 0;
                m.category = category;
                m.city = city;
                server.state().merchants.add(m);
            }
        }
    }

    /** The server's merchant as the app reads it. */
    public static Merchant merchant(String accountNo) {
        // Serialises the server's record with the server's Gson and reads it back as the app's
        // bean, so the result has exactly the fields the app would parse from a response. The
        // lookup must find the account.
        return QxhServer.GSON.fromJson(QxhServer.GSON.toJson(server.state().merchantByAccount(accountNo)),
                Merchant.class);
    }

    /** Waits for the activity to start the next screen, checks its class and returns its intent. */
    public static Intent next(Activity activity, Class<?> expected) throws Exception {
        // Waits until a start is recorded, then consumes it with getNextStartedActivity, so the
        // next call sees only a later start.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static String text(TextView view) {
        return view.getText().toString();
    }

    /** The device geocoder, answering {@link #place}. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {

        @Implementation
        protected static boolean isPresent() {
            // Reporting the geocoder as present lets the app call getFromLocation instead of
            // skipping geocoding.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults: it returns an empty list when place is null,
            // and otherwise that single address whatever point is asked.
            return place == null ? new ArrayList<Address>() : Collections.singletonList(place);
        }
    }
}
