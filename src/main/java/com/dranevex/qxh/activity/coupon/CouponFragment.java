/*
 * Lists one kind of coupon, available or unavailable according to the "available" argument, in a
 * paged pull-to-refresh list. loadCoupons is the only loading path: page 1 replaces the adapter
 * contents and switches the empty or reload view, later pages are appended. It runs when the view
 * is created, on pull-to-refresh, on a reload tap, on the adapter's load-more callback and on a
 * "refresh_coupon" broadcast. The page and hasMore fields track the next page to request. Tapping
 * a coupon of type 1 fetches its full object and opens CouponDetailActivity; other types only show
 * a toast.
 */
package com.dranevex.qxh.activity.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.adapter.CouponListAdapter;
import com.dranevex.qxh.adapter.LoadMoreListener;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.CouponApi;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.bean.Coupon;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.PullToRefreshListView;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class CouponFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListener, OnRefreshListener {


    PullToRefreshListView lv_items;
    /**
     * Next page to request; advanced only when a response returns a full page.
     */
    int page = 1;
    /**
     * A response holding exactly this many items is taken as a sign that another page may follow.
     */
    int pageSize = 15;
    boolean available;
    boolean hasMore = true;
    CouponListAdapter adapter;
    private BroadcastReceiver receiver;
    View empty_view, reload_view;
    PullToRefreshLayout container;

    private void initViews(View rootView) {

        // Set by SectionsPagerAdapter.getItem; getArguments must be non-null here.
        available = getArguments().getBoolean("available");
        container = (PullToRefreshLayout) rootView.findViewById(R.id.container);
        // Every child can start the pull, and this fragment receives the gesture through
        // onRefreshStarted.
        ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this).setup(container);

        lv_items = (PullToRefreshListView) rootView.findViewById(R.id.lv_items);
        empty_view = rootView.findViewById(R.id.empty_view);
        TextView tv_desc = (TextView) rootView.findViewById(R.id.tv_desc);
        tv_desc.setText(available ? R.string.no_usable_coupon : R.string.no_unusable_coupon);
        empty_view.setVisibility(View.GONE);
        reload_view = rootView.findViewById(R.id.ll_reload);
        reload_view.setOnClickListener(this);
        reload_view.setVisibility(View.GONE);
        adapter = new CouponListAdapter(getActivity(), available);
        adapter.setLoadMoreListener(this);
        lv_items.setAdapter(adapter);
        lv_items.setOnItemClickListener(this);
        loadCoupons(1);
    }


    private void loadCoupons(final int page) {
        // the first page replaces the list, later pages are appended
        final boolean firstPage = page == 1;
        // The spinner shows for every load, load-more included, and both callbacks turn it off.
        container.setRefreshing(true);
        CouponApi.getAvailableCoupons(available, page, pageSize, new ApiCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                container.setRefreshing(false);
                String status = response.optString("status");
                // Any status other than SUCCESS leaves the list and its empty and reload views
                // unchanged; only the spinner stops.
                if ("SUCCESS".equalsIgnoreCase(status)) {
                    JSONObject data = response.optJSONObject("data");
                    JSONArray jsonItems = data.optJSONArray("list");
                    // With pageSize 15, a list of 15 items advances page and keeps hasMore true,
                    // while 7 items or no list at all sets hasMore false and leaves page as it
                    // was.
                    if (jsonItems == null || jsonItems.length() != pageSize) {
                        hasMore = false;
                    } else {
                        // Qualified because the parameter page shadows the field.
                        CouponFragment.this.page = page + 1;
                        hasMore = true;
                    }
                    // A missing list becomes an empty array so Gson yields an empty list instead
                    // of failing on null.
                    if (jsonItems == null) {
                        jsonItems = new JSONArray();
                    }
                    List<Coupon> items = new Gson().fromJson(jsonItems.toString(), new TypeToken<List<Coupon>>() {
                    }.getType());
                    Logger.logDebug("返回商家条数：" + items.size());
                    if (firstPage) {
                        // Only an empty first page shows the empty view; an empty later page
                        // appends nothing.
                        if (items == null || items.size() == 0) {
                            reload_view.setVisibility(View.GONE);
                            empty_view.setVisibility(View.VISIBLE);
                            lv_items.setEmptyView(empty_view);
                        }
                        adapter.setCoupons(items);
                    } else {
                        adapter.addCoupons(items);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                container.setRefreshing(false);
                BaseActivity activity = (BaseActivity) getActivity();
                activity.handleNetworkError(error);
                // A failed first page swaps in the reload view; failed later pages only report the
                // error through the activity.
                if (firstPage){
                    empty_view.setVisibility(View.GONE);
                    reload_view.setVisibility(View.VISIBLE);
                    lv_items.setEmptyView(reload_view);
                }
            }
        });

    }

    @Override
    public void onLoadMore() {
        // Once a short page has cleared hasMore, further load-more callbacks send no request until
        // a page-1 load sets it again.
        if (hasMore) {
            loadCoupons(page);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        return layoutinflater.inflate(R.layout.fragment_coupon, viewgroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initViews(view);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered here and unregistered in onDestroy() below. The two must stay paired, since
        // unregistering a receiver that was never registered throws.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String s = intent.getStringExtra("action");
                // Matches the extra that CouponDetailActivity sends after a refund; other actions
                // on "refresh_coupon" are ignored.
                if ("notify_coupon_refresh".equals(s)) {
                    loadCoupons(1);
                    Logger.logDebug("onReceive notify_coupon_refresh");
                }
            }
        };
        // From Android 13 a runtime receiver must say whether other apps may reach it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, new IntentFilter("refresh_coupon"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, new IntentFilter("refresh_coupon"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_reload:
                // Both views are hidden before reloading so only the spinner shows until
                // loadCoupons settles the state.
                reload_view.setVisibility(View.GONE);
                empty_view.setVisibility(View.GONE);
                loadCoupons(1);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, final long l) {
        final Coupon item = (Coupon) adapterView.getAdapter().getItem(i);
        final BaseActivity activity = (BaseActivity) getActivity();
        // Only coupon_type 1 has a detail object to fetch; every other type stops at a toast.
        if (item.coupon_type != 1) {
            activity.showToastRes(R.string.coupon_no_more_detail, Toast.LENGTH_SHORT);
        } else {
            LoadingDialog d = DialogUtils.showLoadingDialog(activity);
            CouponApi.getCouponObject(item.coupon_type, item.coupon_object_id, new DialogResponseListener(activity, d) {

                @Override
                public void onSuccess(JSONObject response) {
                    JSONObject jsonCoupon = response.optJSONObject("data");
                    Coupon coupon = new Gson().fromJson(jsonCoupon.toString(), Coupon.class);
                    // The fetched object does not carry this list's availability, so it is copied
                    // from the fragment; CouponDetailActivity uses it to decide which buttons to
                    // show.
                    coupon.available = available;
                    Intent intent = new Intent(activity, CouponDetailActivity.class);
                    intent.putExtra("coupon", coupon);
                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // Pull-to-refresh always restarts from page 1, which replaces the adapter contents.
        loadCoupons(1);
    }
}
