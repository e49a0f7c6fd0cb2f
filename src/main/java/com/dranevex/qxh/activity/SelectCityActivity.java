/*
 * Lets the user pick a city either from a "city_list" passed in the intent or from a header button
 * filled by a location fix. The LocationClient is created in onCreate, started in onStart, asked
 * for a fix in onResume, and stopped in onStop and after the first non-null fix. Both ways of
 * picking set selectedCity and call switchToSelectedCity. If the city is unchanged, that method
 * only closes the screen; otherwise it stores the new city, clears merchant caches and banners,
 * reloads hot merchants and opens ContainerActivity.
 */
package com.dranevex.qxh.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.adapter.SingleChoiceAdapter;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.api.MerchantRequests;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.UserStore;

import org.json.JSONObject;

import java.util.List;

public class SelectCityActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private SingleChoiceAdapter adapter;

    String selectedCity;

    private ListView lv_city;

    private View header;

    Button bt_city;

    TextView tv_tip;

    ImageView loading;

    View line;

    LocationClient locationClient;

    /**
     * Puts the header into its waiting state: request tip, hidden city button, spinning icon and
     * visible line. onReceiveLocation reverses each of these once a city is known.
     */
    private void initHeader(View header) {

        tv_tip = (TextView) header.findViewById(R.id.tv_tip);
        tv_tip.setText(R.string.requesting_lbs);

        bt_city = (Button) header.findViewById(R.id.bt_city);
        bt_city.setVisibility(View.GONE);

        Animation loading_animation;
        loading = (ImageView) header.findViewById(R.id.iv_load);
        loading_animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        loading.startAnimation(loading_animation);
        loading.setVisibility(View.VISIBLE);

        line = header.findViewById(R.id.line);
        line.setVisibility(View.VISIBLE);

    }

    private void setupLocationClient() {

        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setProdName("qxh");

        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null location is ignored and the client keeps running.
                if (location != null) {

                    // Stop locating service
                    locationClient.stop();

                    String city = location.getCity();
                    // With an empty city, the client is already stopped but the header stays in
                    // its waiting state.
                    if (!TextUtils.isEmpty(city)) {
                        // A trailing 市 is removed, so a four-character name ending in 市 becomes
                        // its first three characters.
                        if (city.endsWith("市")) {
                            city = city.substring(0, city.length() - 1);
                        }
                        Logger.logDebug("SelectCityActivity city " + city);
                        selectedCity = city;

                        tv_tip.setText(R.string.current_city_tip);
                        bt_city.setText(selectedCity);
                        bt_city.setVisibility(View.VISIBLE);
                        bt_city.setOnClickListener(SelectCityActivity.this);

                        loading.clearAnimation();
                        loading.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    private void initCityList() {

        lv_city = (ListView) findViewById(R.id.lv_city);

        // The header is inflated with the list as parent but not attached; addHeaderView then puts
        // it at list position 0, which moves every city down by one.
        header = getLayoutInflater().inflate(R.layout.item_city_header, lv_city, false);
        initHeader(header);
        lv_city.addHeaderView(header);

        adapter = new SingleChoiceAdapter(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("city_list")) {
            @SuppressWarnings("unchecked")
            List<String> list = (List<String>) bundle.getSerializable("city_list");
            adapter.setItems(list);
        }
        lv_city.setAdapter(adapter);
        lv_city.setOnItemClickListener(this);

        // Marks the city chosen last time as selected in the list.
        String city = UserStore.getString("selected_city");
        if (!TextUtils.isEmpty(city)) {
            adapter.setSelectedItem(city);
        }
    }

    private void switchToSelectedCity() {

        // AppConfig is updated even when the city has not changed.
        AppConfig.selectedCity = selectedCity;

        String city = UserStore.getString("selected_city");

        // selectedCity must be non-null here; both callers set it before calling.
        if (selectedCity.equals(city)) {
            finish();
        } else {

            LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
            dialog.setMessage(getString(R.string.switching_city));

            // Records when the switch happened.
            UserStore.putLong("last_show_switch_city", System.currentTimeMillis());

            UserStore.putString("selected_city", AppConfig.selectedCity);

            // Only the cached merchant lists belong to the old city; the user stays logged in.
            UserStore.clearCache(new String[]{"merchants"});

            // 加载收藏商户
            MerchantRequests.clearCachedBanners();

            QxhApplication.getLocationManager().requestLocation();

            // 加载附近
            MerchantRequests.loadHotMerchants(1, 10, new DialogResponseListener(this, dialog) {

                @Override
                public void onSuccess(JSONObject result) {

                    JSONObject data = result.optJSONObject("data");
                    // With no "data", nothing opens; the screen stays on the city list.
                    if (data == null) {
                        return;
                    }
                    // "location" is overwritten only when the response has a non-null city.
                    if (!data.isNull("city")) {
                        UserStore.putString("location", data.optString("city"));
                    }
                    SelectCityActivity.this.gotoActivity(ContainerActivity.class);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.bt_city:
                switchToSelectedCity();
                AnalyticsUtil.recordClick(this, "select_city", "current_city");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        initCityList();

        setupLocationClient();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 如果是header
        if (view == header) {
            return;
        }

        // The parent's adapter wraps the header too, so this position includes the header row and
        // still maps to the right city.
        selectedCity = (String) parent.getAdapter().getItem(position);

        // 重置
        int head = 1;
        int currentIndex = adapter.getSelectedPosition();
        if (currentIndex != -1) {

            // Turns an adapter index into a visible child index: for example, selected index 3
            // plus header 1, minus first visible 2, gives child 2. A row that is off screen
            // returns null and is skipped.
            View childAt = lv_city.getChildAt(currentIndex + head - lv_city.getFirstVisiblePosition());
            if (childAt != null) {
                ImageView imageView = (ImageView) childAt.findViewById(R.id.iv_img);
                imageView.setVisibility(View.GONE);
            }
        }

        // Only the tapped row's tick is shown; the old one was hidden above.
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_img);
        imageView.setVisibility(View.VISIBLE);

        switchToSelectedCity();

        AnalyticsUtil.recordClick(this, "select_city", selectedCity);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Relies on onCreate having already created locationClient.
        locationClient.requestLocation();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (locationClient != null) {
            locationClient.start();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        if (locationClient != null) {
            locationClient.stop();
        }
    }
}
