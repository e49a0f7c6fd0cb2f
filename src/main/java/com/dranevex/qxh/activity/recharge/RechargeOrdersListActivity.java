/*
 * Lists recharge orders with pull-to-refresh and paging. A refresh asks for the first page, and
 * each load-more asks for orders after the smallest id the adapter holds. The same callback serves
 * both: a first page replaces the list, and later pages are appended. hasMore is shared state that
 * gates further load-more calls. An intro header is offered once per stored flag and removed after
 * the first successful load.
 */
package com.dranevex.qxh.activity.recharge;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseListActivity;
import com.dranevex.qxh.adapter.LoadMoreListener;
import com.dranevex.qxh.adapter.OrderListAdapter;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.OrderRequests;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.UserStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeOrdersListActivity extends BaseListActivity implements LoadMoreListener {
    OrderListAdapter orderAdapter;
    /**
     * Set to false when a page comes back short or empty; a new refresh that returns orders sets
     * it again.
     */
    boolean hasMore = true;
    View header;

    @Override
    public String getEmptyText() {
        return getString(R.string.no_recharge_record);
    }

    @Override
    public View getHeaderView() {
        // The header is only shown the first time the list is opened
        if (!UserStore.contains("recharge.record.list.refresh")) {
            // The flag is stored before the header is returned, so it counts as shown even if no
            // load ever succeeds.
            UserStore.putString("recharge.record.list.refresh", "1");
            header = View.inflate(this, R.layout.item_recharge_header, null);
            return header;
        }
        return null;
    }

    @Override
    public BaseAdapter createAdapter() {
        orderAdapter = new OrderListAdapter(this);
        Bundle extras = getIntent().getExtras();
        // An order list passed in the "list" extra fills the adapter before any request. The
        // extras bundle itself must be non-null.
        if (extras.containsKey("list")) {
            orderAdapter.setOrders((List<Order>) extras.get("list"));
        }
        orderAdapter.setLoadMoreListener(this);
        return orderAdapter;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {

    }

    @Override
    public void onRefreshStarted(View view) {
        Map<String, String> values = new HashMap<>();
        values.put("page", "mobile_recharge_list");
        AnalyticsUtil.recordEventWithParams(this, "refresh", values);
        // lastOrderId -1 marks a refresh, which loadOrders' callback uses to choose replace over
        // append.
        loadOrders(-1, -10);
    }

    private void loadOrders(final long lastOrderId, int size) {
        OrderRequests.loadOrdersAfter(lastOrderId, size, 4, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // On a network error only the spinners stop. hasMore and the list are unchanged,
                // so a later scroll or pull tries again.
                container.setRefreshing(false);
                listView.stopLoading();

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                container.setRefreshing(false);
                listView.stopLoading();
                // Runs on any successful response, even a non-SUCCESS status, so the intro
                // disappears after the first answered load.
                if (header != null) {
                    if (listView.getHeaderViewsCount() > 0) {
                        listView.removeHeaderView(header);
                    }
                }
                String status = jsonObject.optString("status");
                // A status other than exactly "SUCCESS" leaves the orders and hasMore as they
                // were.
                if ("SUCCESS".equals(status)) {
                    JSONArray array = jsonObject.optJSONObject("data").optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        List<Order> orders = new Gson().fromJson(array.toString(), new TypeToken<List<Order>>() {
                        }.getType());
                        if (lastOrderId == -1) {
                            orderAdapter.setOrders(orders);
                            hasMore = true;
                        } else {
                            orderAdapter.appendOrders(orders);
                        }
                        // More pages are expected only when a page is full, e.g.
                        // 10 orders → hasMore true, 3 → false.
                        hasMore = orders.size() < 10 ? false : true;
                    } else {
                        hasMore = false;
                    }
                }
            }
        });

    }

    @Override
    public void onLoadMore() {
        if (hasMore) {
            // Paging goes by the smallest order id loaded so far, so each page is asked for after
            // that id rather than by page number.
            long lastOrderId = orderAdapter.getMinOrderId();
            listView.startLoading();
            loadOrders(lastOrderId, -10);
        }
    }


}
