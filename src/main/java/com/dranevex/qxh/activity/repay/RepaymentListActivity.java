/*
 * Lists the user's repayment records a page at a time, with pull-to-refresh and load-more paging.
 * loadRecords is the single request path: page 1 replaces the adapter's records and drives the
 * empty or reload view, while later pages append. The page, hasMore and loading fields carry the
 * paging state between the adapter's load-more callback and each response. Tapping a row opens
 * RepaymentDetailActivity with that record, and a menu item opens a help page in
 * CampaignWebActivity.
 */
package com.dranevex.qxh.activity.repay;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.campaign.CampaignWebActivity;
import com.dranevex.qxh.adapter.LoadMoreListener;
import com.dranevex.qxh.adapter.RepayRecordAdapter;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.RepaymentApi;
import com.dranevex.qxh.bean.RepayRecord;
import com.dranevex.qxh.ui.PullToRefreshListView;
import com.dranevex.qxh.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

public class RepaymentListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListener, OnRefreshListener {
    View reload_view;
    View empty_view;
    RepayRecordAdapter adapter;

    PullToRefreshLayout container;
    PullToRefreshListView lv_repay_records;
    /**
     * The next page to request; it advances only when a full page arrives.
     */
    int page = 1;
    int pageSize = 15;
    /**
     * Cleared once a page comes back short or missing, which stops onLoadMore.
     */
    boolean hasMore = true;
    // True while a page request is out, so a rebind of the last row does not ask for it again.
    boolean loading;

    private void loadRecords(final int p) {
        // True only for page 1, the path that replaces the list and handles the empty and reload
        // views; any other page appends.
        final boolean loadingMore = p == 1;

        loading = true;
        // The refresh indicator also shows for load-more requests, and both callbacks clear it
        // together with loading.
        container.setRefreshing(true);
        RepaymentApi.getBillPage(p, pageSize, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {

                loading = false;
                container.setRefreshing(false);
                // A response with any other status only clears the flags and leaves the list and
                // paging as they were.
                if ("SUCCESS".equalsIgnoreCase(response.optString("status"))) {
                    // A success response must carry a data object, or optJSONObject returns null
                    // and this line throws.
                    JSONArray recordArray = response.optJSONObject("data").optJSONArray("list");
                    // A page shorter than pageSize ends paging. With pageSize 15, a first page of
                    // 15 sets page to 2, and a second page of 7 sets hasMore false and leaves page
                    // at 2. A last page of exactly 15 keeps hasMore true until the next, shorter
                    // reply.
                    if (recordArray == null || recordArray.length() != pageSize) {
                        hasMore = false;
                    } else {
                        page = p + 1;
                        hasMore = true;
                    }
                    Gson gson = new Gson();
                    // A missing list parses as an empty one, so the adapter is still reset on page
                    // 1.
                    List<RepayRecord> repayRecords = gson.fromJson(recordArray == null ? "[]" : recordArray.toString(),
                            new com.google.gson.reflect.TypeToken<List<RepayRecord>>() {}.getType());

                    Logger.logDebug("返回商家条数：" + repayRecords.size());
                    if (loadingMore) {
                        if (repayRecords.size() == 0) {
                            reload_view.setVisibility(View.GONE);
                            empty_view.setVisibility(View.VISIBLE);
                            lv_repay_records.setEmptyView(empty_view);
                        }
                        adapter.setRecords(repayRecords);
                    } else {
                        adapter.appendRecords(repayRecords);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                loading = false;
                container.setRefreshing(false);
                handleNetworkError(volleyError);
                // Only a failed first page swaps in the reload view; a failed later page keeps the
                // list and hasMore, so the next onLoadMore asks for the same page again.
                if (loadingMore) {
                    empty_view.setVisibility(View.GONE);
                    reload_view.setVisibility(View.VISIBLE);
                    lv_repay_records.setEmptyView(reload_view);
                }
            }
        });
    }

    private void initViews() {
        container = (PullToRefreshLayout) findViewById(R.id.container);
        ActionBarPullToRefresh.from(this)
                .allChildrenArePullable()
                .listener(this).setup(container);

        lv_repay_records = (PullToRefreshListView) findViewById(R.id.lv_repay_records);
        lv_repay_records.setOnItemClickListener(this);

        empty_view = findViewById(R.id.tv_empty);
        empty_view.setVisibility(View.GONE);

        reload_view = findViewById(R.id.ll_reload);
        reload_view.setOnClickListener(this);
        reload_view.setVisibility(View.GONE);

        adapter = new RepayRecordAdapter(this);
        adapter.setLoadMoreListener(this);
        lv_repay_records.setAdapter(adapter);

        // Runs after the adapter is attached, since the success callback writes into it.
        loadRecords(1);
    }

    @Override
    public void onLoadMore() {
        if (hasMore && !loading) {
            loadRecords(page);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_reload:
                reload_view.setVisibility(View.GONE);
                empty_view.setVisibility(View.GONE);
                loadRecords(1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_repay_records);

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_repayment_list, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The record is taken by position from the list's own adapter and passed as the
        // repay_record extra that RepaymentDetailActivity reads.
        RepayRecord repayRecord = (RepayRecord) lv_repay_records.getAdapter().getItem(i);
        Intent intent = new Intent(this, RepaymentDetailActivity.class);
        intent.putExtra("repay_record", repayRecord);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mn_question:
                Intent intent = new Intent(this, CampaignWebActivity.class);
                intent.putExtra("url", "https://www.lender.example/m/faq#faq-refund");
                startActivity(intent);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull always restarts at page 1, whose response replaces the adapter's records and sets
        // the paging state again.
        loadRecords(1);
    }
}
