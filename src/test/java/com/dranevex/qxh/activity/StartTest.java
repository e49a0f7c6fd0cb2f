/*
 * Covers starting the app: the launcher's splash screen, the welcome pages and the main
 * container's three tabs filled from the test server. Unlike the other screen tests it extends
 * AppTestCase directly. Each screen is built with Robolectric, and the test reads the intent it
 * starts to follow the route from one screen to the next. The main screen test gives
 * LocationManager a network fix before building the container, so the merchant lists load for that
 * position, and it awaits each asynchronous load before reading it.
 */
package com.dranevex.qxh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.ActionBar;
import android.widget.ListView;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dranevex.qxh.AppTestCase;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.login.LoginActivity;
import com.dranevex.qxh.activity.merchant.NearbyMerchantListActivity;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.activity.register.InputPhoneNameCardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class StartTest extends AppTestCase {

    @Test
    public void theLauncherShowsTheOfficialVersionDialogAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof QxhApplication);
        // The package's launch intent must resolve to SplashActivity, which ties the manifest's
        // launcher entry to the screen tested here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash shows a dialog whose message mentions the official site. Confirming it
        // finishes the splash without starting anything.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString()
                .contains("www.official-app.example"));
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theWelcomePagesLeadToRegistrationLoginAndTheMainScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The pager has four pages.
        assertEquals(4, ((ViewPager) welcome.findViewById(R.id.container)).getAdapter().getCount());
        welcome.findViewById(R.id.bt_register).performClick();
        assertNext(welcome, InputPhoneNameCardActivity.class, "welcome");

        // Each click finishes the welcome screen, so a new one is built for every button.
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.bt_login).performClick();
        assertNext(welcome, LoginActivity.class, "welcome");

        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.tv).performClick();
        // The text link goes straight to the main container without a refer extra.
        assertNext(welcome, ContainerActivity.class, null);
    }

    @Test
    public void theMainScreenShowsItsThreeTabsWithTheServersContent() throws Exception {
        signIn("13800138000");
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9925);
        fix.setLongitude(116.338);
        fix.setTime(System.currentTimeMillis());
        // The fix is set before the container is built so its merchant requests use this position.
        shadowOf(locations).simulateLocation(fix);
        ContainerActivity main = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        ActionBar bar = main.getSupportActionBar();
        assertEquals(3, bar.getTabCount());

        // tab 0: the city's hot merchants
        ListView merchants = (ListView) main.findViewById(R.id.lv_merchant_list);
        await(() -> firstMerchant(merchants) != null);
        assertEquals("五道口麻辣烫", firstMerchant(merchants).short_name);

        // tab 1: the pay entries; the nearby one lists the merchants around the fix
        bar.selectTab(bar.getTabAt(1));
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Selecting action bar tab 1 also moves the pager to item 1, so tab and page indexes
        // match.
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.rl_merchant_nearby).performClick();
        // peekNextStartedActivity only looks, while the following get call removes the intent it
        // reads.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent nearby = shadowOf(main).getNextStartedActivity();
        assertEquals(NearbyMerchantListActivity.class.getName(), nearby.getComponent().getClassName());
        List<?> list = (List<?>) nearby.getSerializableExtra("merchant_list");
        assertEquals("五道口麻辣烫", ((Merchant) list.get(0)).short_name);

        // tab 2: the signed-in user's limit
        bar.selectTab(bar.getTabAt(2));
        TextView limit = (TextView) main.findViewById(R.id.tv_limit);
        // The limit is accepted with or without a thousands separator.
        await(() -> limit.getText().toString().contains("5,000.00") || limit.getText().toString().contains("5000.00"));
    }

    private static Merchant firstMerchant(ListView list) {
        // The adapter may be missing or may hold non-Merchant rows such as headers. The loop
        // returns the first Merchant item, or null if there is none or no adapter yet, which the
        // await above relies on.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Merchant) {
                return (Merchant) list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    private static void assertNext(WelcomeActivity welcome, Class<?> next, String refer) {
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        assertEquals(refer, intent.getStringExtra("refer"));
        // Each welcome button must close the welcome screen as well as start the next one.
        assertTrue(welcome.isFinishing());
    }
}
