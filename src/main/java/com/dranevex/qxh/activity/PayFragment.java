/*
 * Runs a pay tab with four clickable rows: scan, merchant code, nearby merchants and phone
 * recharge. After the layout is inflated, initViews points every row at onClick, which picks the
 * action by view id and records an analytics click for each one. The nearby action requests a
 * location, loads merchants through MerchantRequests, and hands the parsed list to a list screen
 * as an intent extra. The stored key "mobile.recharge.new" links the recharge branch to initViews:
 * once the key is set, the "new" badge stays hidden on every later view creation.
 */
package com.dranevex.qxh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.merchant.NearbyMerchantListActivity;
import com.dranevex.qxh.activity.recharge.PhoneAmountActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.MerchantRequests;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.dialog.MerchantCodeDialog;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.UserStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

public class PayFragment extends Fragment implements View.OnClickListener {

    /**
     * The loading dialog is given to DialogResponseListener, so the listener handles it from here
     * on; onSuccess itself never dismisses it.
     */
    private void loadNearbyMerchants() {

        LoadingDialog dialog = DialogUtils.showLoadingDialog(getActivity());
        final BaseActivity activity = (BaseActivity) getActivity();

        QxhApplication.getLocationManager().requestLocation();
        MerchantRequests.loadMerchantsNearCurrentLocation(1, 20, new DialogResponseListener(activity, dialog) {
            @Override
            public void onSuccess(JSONObject result) {

                // Reads the fragment's activity again when the response arrives, instead of using
                // the one captured before the request was sent.
                BaseActivity activity = (BaseActivity) PayFragment.this.getActivity();

                JSONObject data = result.optJSONObject("data");
                // A missing "data" object and an empty or missing "list" both end the same way:
                // the no-nearby-merchant hint is shown and no screen opens.
                if (data == null) {
                    activity.showToastRes(R.string.no_nearby_merchant_hint, Toast.LENGTH_SHORT);
                    return;
                }
                JSONArray merchantArray = data.optJSONArray("list");

                if (merchantArray == null || merchantArray.length() <= 0) {
                    activity.showToastRes(R.string.no_nearby_merchant_hint, Toast.LENGTH_SHORT);
                    return;
                }

                Gson gson = new Gson();
                // The TypeToken keeps the full List<Merchant> type, which erasure would otherwise
                // lose, so Gson builds Merchant objects rather than generic maps.
                List<Merchant> list = gson.fromJson(merchantArray.toString(), new TypeToken<List<Merchant>>() {
                }.getType());
                Intent intent = new Intent(activity, NearbyMerchantListActivity.class);
                // The cast works because Gson builds a List field as an ArrayList, which is
                // Serializable.
                intent.putExtra("merchant_list", (Serializable) list);
                activity.startActivity(intent);

            }
        });
    }

    private void initViews(View view) {

        // Each of these ids must exist in fragment_pay, or findViewById returns null and
        // setOnClickListener throws.
        int[] ids = {R.id.rl_scan, R.id.rl_merchant_no, R.id.rl_merchant_nearby, R.id.rl_recharge};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }

        // 已进入过充话费则隐藏“新”标记
        boolean enabled = UserStore.contains("mobile.recharge.new");
        // Only the presence of the key matters here, not its stored value.
        if (enabled) {
            ((TextView) view.findViewById(R.id.tv_mobile_recharge_new)).setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onClick(View view) {

        // Inside this method, view is the clicked row, not the fragment's root view.
        final BaseActivity activity = (BaseActivity) getActivity();
        switch (view.getId()) {
            case R.id.rl_scan:
                activity.gotoActivity(ScanActivity.class);
                AnalyticsUtil.recordClick(activity, "pay_tab", "scan");
                break;
            case R.id.rl_merchant_no:
                MerchantCodeDialog dialog = new MerchantCodeDialog(activity);
                dialog.show();
                AnalyticsUtil.recordClick(activity, "pay_tab", "merchant_code");
                break;
            case R.id.rl_merchant_nearby:
                loadNearbyMerchants();
                AnalyticsUtil.recordClick(activity, "pay_tab", "merchant_nearby");
                break;
            case R.id.rl_recharge:
                AnalyticsUtil.recordClick(activity, "pay_tab", "mobile_recharge");
                // The click is recorded even if the login check fails, but the badge flag and
                // navigation happen only for a logged-in user.
                if (activity.checkLoggedIn()) {
                    // 记录已进入，隐藏“新”标记
                    UserStore.putString("mobile.recharge.new", "1");
                    ((TextView) view.findViewById(R.id.tv_mobile_recharge_new)).setVisibility(View.GONE);
                    // The badge is looked up inside the clicked row, so tv_mobile_recharge_new
                    // must be a child of rl_recharge for this to find it.
                    activity.gotoActivity(PhoneAmountActivity.class);
                }
                break;
        }
    }
}
