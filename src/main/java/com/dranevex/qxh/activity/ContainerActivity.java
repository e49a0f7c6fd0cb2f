/*
 * Hosts the three main tabs, keeping the action-bar tabs and the pager in step in both directions.
 * It is also the landing point for routed intents: each launching or new intent may switch the
 * page and start the activity its "target" key maps to in AppConfig.activityRouteMap. It reloads
 * the merchant tab when the stored city changed while it was away, asks once for location, starts
 * push binding and serves the overflow menu. The bill-dot receiver is registered in onCreate and
 * unregistered in onDestroy, so it acts only while this instance exists.
 */
package com.dranevex.qxh.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.more.CommonQAActivity;
import com.dranevex.qxh.activity.more.HuahuaOnlineActivity;
import com.dranevex.qxh.activity.more.InviteFriendActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.MerchantRequests;
import com.dranevex.qxh.api.MiscApi;
import com.dranevex.qxh.bean.UpdateInfo;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.UserStore;
import com.dranevex.tracking.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The main screen, the app's one home screen (launch mode singleTask): action-bar tabs over a pager,
 * 0 merchants, 1 pay, 2 my. The "tab" extra picks the page, also when the screen is brought back;
 * "target" opens that route with its "context". The "container" broadcast shows or hides the
 * new-bill dot on the my tab.
 */
public class ContainerActivity extends BaseActivity implements ActionBar.TabListener {

    private ViewPager pager;
    private ActionBar actionBar;
    /** The city the merchant tab was loaded for. */
    private String city;
    /**
     * Handed out by the pager adapter by index, so their order must match TAB_TITLES and the
     * numbers used in the "tab" extra. onNewIntent looks fragments up through the fragment
     * manager, which returns the instances actually attached.
     */
    private final Fragment[] fragments = {new MerchantFragment(), new PayFragment(), new MyFragment()};
    private static final int[] TAB_TITLES = {R.string.tab_merchant, R.string.tab_pay, R.string.tab_my};
    private static final int REQUEST_LOCATION = 42;

    private final BroadcastReceiver containerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other "action" value is ignored. Any "data" other than "has_new_bill", including
            // a missing extra, clears the dot.
            if ("refresh_bill_dot".equals(intent.getStringExtra("action"))) {
                boolean hasNewBill = "has_new_bill".equals(intent.getStringExtra("data"));
                // Index 2 is the my tab. The text is rebuilt from the string resource every time,
                // so repeated broadcasts never add a second dot.
                actionBar.getTabAt(2).setText(getString(R.string.tab_my) + (hasNewBill ? " ●" : ""));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        bindViews();
        // Kept so onNewIntent can tell whether the stored city changed since this screen loaded.
        city = UserStore.getString("selected_city");

        actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // Swipes select the matching tab, and tab taps reach the pager through onTabSelected. This
        // does not loop: the pager does not report a page that is already current, and reselecting
        // the current tab only reaches onTabReselected, which does nothing.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });
        for (int titleId : TAB_TITLES) {
            actionBar.addTab(actionBar.newTab().setText(titleId).setTabListener(this));
        }
        // If the layout has no view with id action_bar, listenToTitle returns and tapping the
        // title opens nothing.
        listenToTitle((ViewGroup) findViewById(R.id.action_bar));

        // Matched by the action string "container". The Android 13 branch mirrors the one in
        // QxhApplication.
        IntentFilter filter = new IntentFilter("container");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(containerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(containerReceiver, filter);
        }
        // The launching intent's extras are handled right away, before the permission prompt.
        handleExtras(getIntent());
        // LocationManager requests no fix until location is granted; the tabs' first request is
        // made again here once it is.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only coarse location is checked, but both are requested. onRequestPermissionsResult
            // looks only at the first result, which is the coarse one.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }

        // Binds push; QxhPushMessageReceiver.onBind then registers the channel while logged in.
        Bundle metaData = Util.getMetaData(this);
        // A missing meta-data bundle passes a null API key.
        PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY,
                metaData == null ? null : metaData.getString("api_key"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this intent's extras instead of the launch ones.
        setIntent(intent);
        // A city chosen meanwhile reloads the merchant tab, as a switch from its prompt does.
        String selected = UserStore.getString("selected_city");
        // For example, if city is "A" and the stored value is "B", the tab refreshes once and city
        // becomes "B", so a second identical intent refreshes nothing.
        if (!TextUtils.equals(city, selected)) {
            city = selected;
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                // Fragments without a view yet are skipped. Only a merchant tab whose view exists
                // is told to refresh.
                if (f instanceof MerchantFragment && f.getView() != null) {
                    ((MerchantFragment) f).onRefreshStarted(((MerchantFragment) f).container);
                }
            }
        }
        // Runs after the city check, so a target opened from this intent starts after the refresh
        // has begun.
        handleExtras(intent);
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate. Without it, the receiver would keep this
        // destroyed activity reachable.
        unregisterReceiver(containerReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only index 0, coarse location, decides. A refusal leaves location unrequested until a
        // later onCreate asks again.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            QxhApplication.getLocationManager().requestLocation();
        }
    }

    private void handleExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        if (extras.containsKey("tab")) {
            // ViewPager clamps the index to the pages that exist, so a "tab" of 5 shows page 2.
            pager.setCurrentItem(extras.getInt("tab"));
        }
        String target = extras.getString("target");
        // A missing target, or a key absent from the route map, gives null and starts nothing.
        Class<?> targetClass = target == null ? null : AppConfig.activityRouteMap.get(target);
        // Keeps a route that points here from stacking another copy of this screen.
        if (targetClass != null && targetClass != ContainerActivity.class) {
            Intent i = new Intent(this, targetClass);
            i.putExtra("target", target);
            // "context" may be null. It is passed on as a string for the opened screen.
            i.putExtra("context", extras.getString("context"));
            startActivity(i);
        }
    }

    /**
     * The merchant tab's title ("city ▼") opens the city list. The action bar makes its title view
     * on the first title, so the listener goes on it whenever it appears.
     */
    private void listenToTitle(ViewGroup bar) {
        if (bar == null) {
            return;
        }
        // Views already in the bar get the listener now. Views added later get it through the
        // hierarchy listener below.
        for (int i = 0; i < bar.getChildCount(); i++) {
            onTitleView(bar.getChildAt(i));
        }
        // A ViewGroup holds only one hierarchy listener, so this replaces any earlier one on the
        // bar.
        bar.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                onTitleView(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    private void onTitleView(View view) {
        // Every direct TextView child gets this listener, not just the title. Clicks do nothing
        // unless tab 0 is selected.
        if (view instanceof TextView) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionBar.getSelectedNavigationIndex() == 0) {
                        openCityList();
                    }
                }
            });
        }
    }

    private void openCityList() {
        // The city list is fetched fresh each time the title is tapped.
        MerchantRequests.loadCities(new DialogResponseListener(this, DialogUtils.showLoadingDialog(this)) {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray cities = response.optJSONArray("data");
                // The "data" array of city names becomes an ArrayList so it can travel as a
                // Serializable extra under "city_list".
                ArrayList<String> cityList = new Gson().fromJson(cities.toString(),
                        new TypeToken<ArrayList<String>>() {
                        }.getType());
                Intent intent = new Intent(ContainerActivity.this, SelectCityActivity.class);
                intent.putExtra("city_list", cityList);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // The other half of the tab–pager link: a tab tap moves the pager to the same index.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_container, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true. Anything else goes to the base class.
        switch (item.getItemId()) {
            case R.id.mn_invite:
                gotoActivity(InviteFriendActivity.class);
                return true;
            case R.id.mn_feed_back:
                gotoActivity(HuahuaOnlineActivity.class);
                return true;
            case R.id.mn_question:
                gotoActivity(CommonQAActivity.class);
                return true;
            case R.id.mn_update:
                checkUpdate();
                return true;
            case R.id.mn_service_phone:
                DialogUtils.showCallServiceDialog(this);
                return true;
            case R.id.mn_user_agreement:
                Intent intent = new Intent(this, AgreementActivity.class);
                // The raw resource id is passed as an int extra, not the agreement text itself.
                intent.putExtra("agreement_id", R.raw.user_agreement);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Offers the update when the server's version code is above this build's. */
    private void checkUpdate() {
        // The update check reuses the camera-blacklist request. Its "data" object is read for
        // "version_code" and "app_url".
        MiscApi.getCameraBlackList(new DialogResponseListener(this, DialogUtils.showLoadingDialog(this)) {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // Stays 0 if the package lookup fails, so any positive server code then counts as
                // newer.
                int versionCode = 0;
                try {
                    versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For example, server code 12 against installed code 11 with a non-empty app_url
                // shows the dialog. Code 11, an empty app_url or no "data" object shows the
                // already-newest toast instead.
                if (data != null && data.optInt("version_code") > versionCode
                        && !TextUtils.isEmpty(data.optString("app_url"))) {
                    // Gson maps the whole "data" object onto UpdateInfo by field name.
                    DialogUtils.showUpdateDialog(ContainerActivity.this,
                            new Gson().fromJson(data.toString(), UpdateInfo.class));
                } else {
                    showToastRes(R.string.already_newest_version, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
