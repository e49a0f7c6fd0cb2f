/*
 * Shows the user's orders in a pull-to-refresh expandable list whose groups are always kept
 * expanded. The first page is read from the UserStore cache, and the server is asked only when the
 * cache is empty. Scrolling to the end pages older orders the same way, cache first, using the
 * adapter's last order id as the cursor. Refresh and onResume results replace the adapter contents
 * through loadOrders, while paging appends through addOrders, and every fetched page is written
 * back with UserStore.saveOrders.
 */
package com.dranevex.qxh.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.adapter.LoadMoreListener;
import com.dranevex.qxh.adapter.OrderExpandableAdapter;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.EmptyResponseListener;
import com.dranevex.qxh.api.OrderRequests;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.ui.PullToRefreshExpandableListView;
import com.dranevex.qxh.util.AppUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.UserStore;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

/**
 * Registers itself as the click, child-click, load-more and pull-to-refresh listener, so all list
 * events come back into this class.
 */
public class OrdersListActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener, LoadMoreListener, OnRefreshListener {


    OrderExpandableAdapter adapter;

    View reload_view;
    View empty_view;
    PullToRefreshExpandableListView lv_orders;
    PullToRefreshLayout container;

    /**
     * Requests anchored at -1 and paging requests send this negated (-10); refresh from the first
     * order sends it positive (10).
     */
    private int pageSize = 10;

    /**
     * Once false, onLoadMore does nothing; nothing in this class sets it back to true.
     */
    boolean hasMore = true;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_orders );
        bindViews();
        // initList creates adapter and uses container and lv_orders, so it must run before
        // anything here or in the fetch callbacks touches adapter.
        initList();

        // 从外部进入时，重新加载订单和用户信息
        if ( isFromOuter() ) {
            // Requests orders relative to UserStore.getLastOrderId(); reloadUserInfo then
            // reloads user data.
            fetchLatestOrders();
            reloadUserInfo();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, including right after onCreate, so the first
        // display can issue both this request and the one in loadOrders.
        fetchOrders( -1 );
    }


    @Override
    public void onClick( View v ) {
        switch( v.getId() ) {
        case R.id.ll_reload:
            // Both status views are hidden before retrying, so only the outcome of the new attempt
            // is shown.
            reload_view.setVisibility( View.GONE );
            empty_view.setVisibility( View.GONE );
            loadOrders();
            break;
        default:
            break;
        }
    }

    /**
     * Errors, non-SUCCESS statuses and empty lists are ignored. A non-empty list replaces the
     * adapter contents, expands the groups and updates the cache.
     */
    private void fetchOrders( long orderId ) {
        // orderId为-1时，请求数量取负值
        int pageSize = this.pageSize;
        // Example: orderId -1 sends -10, while orderId 57 sends 10; the local pageSize shadows the
        // field so the field keeps its value.
        if ( orderId == -1 ) {
            pageSize = -pageSize;
        }
        OrderRequests.loadOrdersAfterPage( orderId, pageSize, new EmptyResponseListener() {
            @Override
            public void onResponse( JSONObject response ) {
                String status = response.optString( "status" );
                if ( "SUCCESS".equalsIgnoreCase( status ) ) {
                    JSONObject jdata = response.optJSONObject( "data" );
                    JSONArray jorders = jdata.optJSONArray( "list" );
                    if ( jorders != null && jorders.length() > 0 ) {
                        // A TypeToken is needed because List<Order>.class cannot carry the element
                        // type for Gson.
                        List<Order> orders = new Gson().fromJson( jorders.toString(), new TypeToken<List<Order>>() {}.getType() );
                        adapter.loadOrders( orders );
                        expandAllGroups();
                        UserStore.saveOrders( orders );
                    }
                }

            }
        } );
    }

    /**
     * 重新加载并缓存用户信息；
     */
    private void reloadUserInfo() {

        UserApi.loadAll();
        // Only a SUCCESS response overwrites the stored user info with its "data" object.
        UserApi.fetchProfile( true, false, new EmptyResponseListener() {
            @Override
            public void onResponse( JSONObject response ) {
                String status = response.optString( "status" );
                if ( "SUCCESS".equalsIgnoreCase( status ) ) {
                    JSONObject jdata = response.optJSONObject( "data" );
                    UserStore.saveUserInfo( jdata );
                }
            }
        } );

    }

    private void fetchLatestOrders() {
        fetchOrders( UserStore.getLastOrderId() );
    }

    /**
     * 是否从外部进入；
     * 
     * @return
     */
    private boolean isFromOuter() {
        Bundle ext = this.getIntent().getExtras();
        // Returns false when there are no extras or the "from_outer" key is absent.
        if ( ext != null && ext.containsKey( "from_outer" ) ) {
            return ext.getBoolean( "from_outer" );
        }
        return false;
    }

    private void initList() {

        // Hooks this activity in as the refresh listener on container, which makes
        // onRefreshStarted fire on a pull.
        uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh.from( this ).allChildrenArePullable().listener( this ).setup( container );
        empty_view = findViewById( R.id.tv_empty );
        empty_view.setVisibility( View.GONE );
        reload_view = findViewById( R.id.ll_reload );
        reload_view.setOnClickListener( this );

        // Both status views start hidden; loadOrders shows one only after a failed request or an
        // empty server list.
        reload_view.setVisibility( View.GONE );
        adapter = new OrderExpandableAdapter( this );
        adapter.setLoadMoreListener( this );
        lv_orders.setAdapter( adapter );
        lv_orders.setOnChildClickListener( this );
        loadOrders();

    }

    private void loadOrders() {
        // Uses the same anchor (-1) and negative count as the server request below, so the cached
        // and fetched first pages match.
        List<Order> orders = UserStore.getOrders( -1, -pageSize );
        if ( orders.size() > 0 ) {
            adapter.addOrders( orders );
            expandAllGroups();
        } else {

            Logger.logDebug( "第一次加载order" );
            OrderRequests.loadOrdersAfterPage( -1, -pageSize, new ApiCallback<JSONObject>() {

                @Override
                public void onError( VolleyError error ) {
                    // The reload view becomes the list's empty view, so the user can tap it to
                    // retry through onClick.
                    handleNetworkError( error );
                    empty_view.setVisibility( View.GONE );
                    reload_view.setVisibility( View.VISIBLE );
                    lv_orders.setEmptyView( reload_view );
                }

                @Override
                public void onSuccess( JSONObject response ) {
                    String status = response.optString( "status" );
                    if ( "SUCCESS".equalsIgnoreCase( status ) ) {
                        JSONObject jdata = response.optJSONObject( "data" );
                        JSONArray jorders = jdata.optJSONArray( "list" );
                        if ( jorders != null && jorders.length() > 0 ) {
                            List<Order> orders = new Gson().fromJson( jorders.toString(), new TypeToken<List<Order>>() {}.getType() );
                            adapter.addOrders( orders );
                            expandAllGroups();
                            UserStore.saveOrders( orders );
                        } else {
                            // A successful but empty result swaps the reload view for the empty
                            // view as the list's empty view.
                            reload_view.setVisibility( View.GONE );
                            empty_view.setVisibility( View.VISIBLE );
                            lv_orders.setEmptyView( empty_view );
                        }
                    }
                }
            } );
        }
    }

    /**
     * Called after every adapter change so that newly added groups appear expanded.
     */
    final void expandAllGroups() {
        for ( int i = 0; i < adapter.getGroupCount(); i++ ) {
            if ( !lv_orders.isGroupExpanded( i ) ) {
                lv_orders.expandGroup( i );
            }
        }
    }

    @Override
    public void onLoadMore() {
        if ( hasMore ) {
            lv_orders.startLoadMore();
            long orderId = adapter.getLastOrderId();
            // An id of -1 from the adapter means there is no cursor, so the footer is stopped and
            // paging is turned off for good.
            if ( orderId == -1 ) {
                lv_orders.stopLoadMore();
                hasMore = false;
                return;
            }
            // Cached orders older than orderId are used first; only an empty cache leads to a
            // server request.
            List<Order> orders = UserStore.getOrders( orderId, -pageSize );
            if ( orders.size() > 0 ) {
                adapter.addOrders( orders );
                expandAllGroups();
                lv_orders.stopLoadMore();
            } else {
                OrderRequests.loadOrdersAfterPage( orderId, -pageSize, new ApiCallback<JSONObject>() {

                    @Override
                    public void onError( VolleyError error ) {
                        // The footer is stopped in both callbacks, so the indicator is cleared
                        // whatever the outcome.
                        lv_orders.stopLoadMore();
                        handleNetworkError( error );
                    }

                    @Override
                    public void onSuccess( JSONObject response ) {
                        lv_orders.stopLoadMore();
                        String status = response.optString( "status" );
                        if ( "SUCCESS".equalsIgnoreCase( status ) ) {
                            JSONObject jdata = response.optJSONObject( "data" );
                            JSONArray jorders = jdata.optJSONArray( "list" );
                            if ( jorders != null && jorders.length() > 0 ) {
                                List<Order> orders = new Gson().fromJson( jorders.toString(), new TypeToken<List<Order>>() {}.getType() );
                                adapter.addOrders( orders );
                                expandAllGroups();

                                UserStore.saveOrders( orders );
                            } else {
                                // Only an empty SUCCESS page ends paging; an error or another
                                // status leaves hasMore true, so a later scroll tries again.
                                hasMore = false;
                            }
                        }
                    }
                } );
            }
        }

    }

    @Override
    public boolean onChildClick( ExpandableListView parent, View v, int groupPosition, int childPosition, long id ) {
        Order order = (Order) adapter.getChild( groupPosition, childPosition );
        // The detail screen is chosen by order.type, and the order travels in the "order" extra.
        Class<?> clazz = AppUtils.getOrderDetailActivityClass( order.type );
        Intent intent = new Intent( OrdersListActivity.this, clazz );
        intent.putExtra( "order", order );
        startActivity( intent );
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public void onRefreshStarted( View view ) {
        // 没有订单时取最新一页
        if ( adapter.getGroupCount() == 0 ) {
            container.setRefreshing( false );
            fetchOrders( -1 );
            return;
        }
        // 以第一条为准
        long orderId = adapter.getChildId( 0, 0 );
        Logger.logDebug( "开始刷新order id" + orderId );
        // A positive count asks relative to the first child's id, and the result replaces the
        // adapter contents.
        OrderRequests.loadOrdersAfterPage( orderId, pageSize, new ApiCallback<JSONObject>() {

            @Override
            public void onError( VolleyError error ) {
                container.setRefreshing( false );
                handleNetworkError( error );

            }

            @Override
            public void onSuccess( JSONObject response ) {
                // The indicator is cleared before the status check, so it stops on any response.
                container.setRefreshing( false );
                String status = response.optString( "status" );
                if ( "SUCCESS".equalsIgnoreCase( status ) ) {
                    JSONObject jdata = response.optJSONObject( "data" );
                    JSONArray jorders = jdata.optJSONArray( "list" );
                    if ( jorders != null && jorders.length() > 0 ) {
                        List<Order> orders = new Gson().fromJson( jorders.toString(), new TypeToken<List<Order>>() {}.getType() );
                        adapter.loadOrders( orders );
                        expandAllGroups();
                        UserStore.saveOrders( orders );
                    }
                }
            }
        } );
    }


}
