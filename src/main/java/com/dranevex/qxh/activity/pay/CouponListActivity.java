/*
 * Shows the coupons passed in by the caller as a selectable list, lets the user pick one, and
 * returns the choice to the caller. initCouponList seeds the adapter and the preselected row from
 * the launching Intent's extras. Pull-to-refresh calls refreshCoupons, which refetches the
 * merchant's coupons and rebuilds the adapter while keeping the selected index. A tap ends the
 * screen at once with RESULT_OK, returning the tapped position under "selected_id".
 */
package com.dranevex.qxh.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.adapter.CouponSelectAdapter;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.CouponApi;
import com.dranevex.qxh.bean.Coupon;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

public class CouponListActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnRefreshListener {
	
	private ListView lv_coupons;
    PullToRefreshLayout container;
    
    CouponSelectAdapter adapter;

	/**
	 * Merchant account number read from the "merchant_account_no" extra; refreshCoupons sends it
	 * when refetching the coupon list.
	 */
	private String merchantAccountNo;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
        bindViews();
        initCouponList();
    }
	
	/**
	 * The pull-to-refresh setup points back at this activity, so a pull ends up in
	 * onRefreshStarted.
	 */
	private void initCouponList() {
        ActionBarPullToRefresh.from(this)
    		.allChildrenArePullable()
    		.listener(this)
    		.setup(container);
		
		merchantAccountNo = getIntent().getStringExtra("merchant_account_no");
		
		// The initial coupon list comes from the "coupons" extra and is cast to List<Coupon>.
		List<Coupon> couponList = (List<Coupon>) getIntent().getExtras().get("coupons");
		adapter = new CouponSelectAdapter(this, couponList);
		
		// A missing "selected_id" extra gives -1, which onItemClick treats as no prior selection.
		int selectedPos = getIntent().getIntExtra("selected_id", -1);
        adapter.setSelectedPosition(selectedPos);
        
        lv_coupons.setAdapter(adapter);
        lv_coupons.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		AnalyticsUtil.recordClick(this, "coupon_list", "coupon_item");
		if(adapter.getSelectedPosition() >= 0) {
			// ListView children hold only the rows on screen, so the adapter position is offset by
			// the first visible position; e.g. selected 7 with first visible 5 gives child 2, and
			// an off-screen row yields null and is skipped.
			View item = parent.getChildAt(adapter.getSelectedPosition() - parent.getFirstVisiblePosition());
			if(item != null) {
				item.findViewById(R.id.select).setVisibility(View.GONE);
			}
		}
		adapter.setSelectedPosition(pos);
		ImageView iv = (ImageView) v.findViewById(R.id.select);
		iv.setVisibility(View.VISIBLE);
		iv.setImageResource(R.drawable.check_red);
        
		Intent data = new Intent();
		// Only positions below count minus one attach a coupon, so with 4 rows, tapping row 3
		// returns "selected_id" 3 with no "coupon" extra.
		if(pos >= 0 && pos < adapter.getCount() -1) {
			data.putExtra("coupon", (Coupon)adapter.getItem(pos));
		}
		data.putExtra("selected_id", pos);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onRefreshStarted(View view) {
		refreshCoupons();
	}
	
	public void refreshCoupons() {
        
        // Both callbacks first stop the refresh indicator, so it is cleared whether the request
        // fails or succeeds.
        CouponApi.getShopCoupons(merchantAccountNo, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                container.setRefreshing(false);
                handleNetworkError(error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                container.setRefreshing(false);
                String status = response.optString("status");
                if ("SUCCESS".equalsIgnoreCase(status)) {
                    JSONObject data = response.optJSONObject("data");
                    JSONArray jsonArray = data.optJSONArray("list");
                    // An empty list leaves the current adapter and rows in place.
                    if (jsonArray.length() > 0) {
                        List<Coupon> merchantList = new Gson().fromJson(jsonArray.toString(), new com.google.gson.reflect.TypeToken<List<Coupon>>() {}.getType());
                        // The selection is carried over by index only, so if the new list is
                        // ordered differently the same index can point to a different coupon.
                        int selectedPos = adapter.getSelectedPosition();
                        
                        adapter = new CouponSelectAdapter(CouponListActivity.this, merchantList);
                        adapter.setSelectedPosition(selectedPos);
                        lv_coupons.setAdapter(adapter);
                    }
                }
            }
        });
    }
}
