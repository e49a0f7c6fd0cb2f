/*
 * Lists the user's AA-related orders and leads from a chosen order to its AA code screen. Orders
 * load with forceToLoad false on every resume, pull-to-refresh and reload tap, and with true from
 * the list footer. A false load also rereads the coupon list kept in hasCoupons and coupons.
 * Tapping a row, or a string result from the adapter, loads that order's detail under one loading
 * dialog. startAaPay then passes that dialog on, either to fetch an existing AA session or to
 * create one, optionally with a coupon chosen in a CouponDialog; both paths end by starting
 * AACodeActivity with the order and the parsed AASession.
 */
package com.dranevex.qxh.activity.aa;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.android.volley.VolleyError;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.adapter.CouponAdapter;
import com.dranevex.qxh.adapter.OrderAdapter;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.api.AaApi;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.OrderRequests;
import com.dranevex.qxh.bean.AASession;
import com.dranevex.qxh.bean.Coupon;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.dialog.CouponDialog;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.OnStringResultListener;
import com.dranevex.qxh.util.AppUtils;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

public class AARelatedOrdersActivity extends BaseActivity implements
    View.OnClickListener, AdapterView.OnItemClickListener, OnStringResultListener, OnRefreshListener {
  View footer_view;
  View reload_view;
  ListView aa_related_orders;
  OrderAdapter orderAdapter;
  PullToRefreshLayout ptr_container;
  private View header_view;
  RelativeLayout empty_view;
  private Button bt_go_shopping;
  /**
   * Set only by a load with forceToLoad false whose data holds aa_coupon_list. It decides in
   * startAaPay whether the coupon dialog is shown, and coupons holds the parsed list that dialog
   * offers.
   */
  boolean hasCoupons;
  ArrayList<Coupon> coupons;
  RelativeLayout rl_aa_hint;

  TextView tv_aa_related_orders_coupon_tip;

  /**
   * Takes over the loading dialog opened by openOrderDetail. An order with an aa_session_id above
   * 0 already has a session, so that session is fetched with the same dialog; otherwise a new
   * session is created. When coupons exist, the dialog is dismissed first because the choice waits
   * on the user; both buttons then pass null, so submitOrderWithCoupon opens a fresh loading
   * dialog.
   */
  private void startAaPay(final Order order, Dialog dialog) {
    if (order.aa_session_id > 0) {
      fetchAaSession(order, dialog);
    } else {
      if (hasCoupons) {
        if (dialog != null) {
          dialog.dismiss();
        }
        final CouponDialog couponDialog = new CouponDialog(this);
        final CouponAdapter couponAdapter = new CouponAdapter(this, coupons);
        couponDialog.setAdapter(couponAdapter);
        couponDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(final AdapterView<?> parent, final View view,
              final int position, final long id) {
            // Only marks the row; the coupon is read with getSelectedCoupon when the positive
            // button is pressed.
            couponAdapter.setSelectedPosition(position);
          }
        });
        couponDialog.setNegativeButton(R.string.temp_not_use,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(final DialogInterface dialog, final int which) {
                couponDialog.dismiss();
                submitOrderWithCoupon(order, null, null);
              }
            });

        couponDialog.setPositiveButton(R.string.go_use,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(final DialogInterface dialog, final int which) {
                couponDialog.dismiss();
                submitOrderWithCoupon(order, couponDialog.getSelectedCoupon(),
                    null);
              }
            });
        couponDialog.show();
      } else {
        submitOrderWithCoupon(order, null, dialog);
      }
    }
  }

  private void submitOrderWithCoupon(final Order order, final Coupon coupon,
      Dialog dialog) {
    // -1 means no coupon; it stays so for the temp_not_use button and for the path without
    // coupons.
    long couponObjectId = -1;
    if (coupon != null) {
      couponObjectId = coupon.coupon_object_id;
    }
    if (dialog == null) {
      dialog = DialogUtils.showLoadingDialog(this);
    }
    // Only the order id and the coupon id vary; the other two arguments are always -1 and an empty
    // string here.
    AaApi.createAaOrder(order.order_id, -1, couponObjectId, "",
        new DialogResponseListener(this, dialog) {
          @Override
          public void onSuccess(final JSONObject json) {
            // Drops the cached order detail before moving on to AACodeActivity with the order and the
            // parsed session.
            OrderRequests.clearCachedOrderDetail(order.order_no, false);
            final JSONObject dataJson = json.optJSONObject("data");
            final AASession aaSession = new Gson().fromJson(
                dataJson.toString(), AASession.class);
            final Intent intent = new Intent(AARelatedOrdersActivity.this,
                AACodeActivity.class);
            intent.putExtra("order", order);
            intent.putExtra("aa_session", aaSession);
            AARelatedOrdersActivity.this.startActivity(intent);
          }
        });
  }

  private void fetchAaSession(final Order order, final Dialog dialog) {
    // Handed the caller's dialog rather than opening a new one, so one indicator covers both the
    // detail request and this one.
    AaApi.getAaSession(order.aa_session_id, false, QxhApplication
        .getCurrentUser().user_id, new DialogResponseListener(this, dialog) {
      @Override
      public void onSuccess(final JSONObject json) {
        final JSONObject dataJson = json.optJSONObject("data");
        final AASession aaSession = new Gson().fromJson(dataJson.toString(),
            AASession.class);
        final Intent intent = new Intent(AARelatedOrdersActivity.this,
            AACodeActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("aa_session", aaSession);
        AARelatedOrdersActivity.this.startActivity(intent);
      }
    });
  }

  /**
   * forceToLoad is true only for the footer tap. A SUCCESS status rebuilds the list and hides the
   * reload and empty views, and a false load also decides the footer and rereads coupons. Any
   * other status only stops the refresh indicator and leaves the views as they were.
   */
  private void loadRelatedOrders(final boolean forceToLoad) {
    AaApi.listOrders(forceToLoad, !forceToLoad, new ApiCallback<JSONObject>() {
      @Override
      public void onSuccess(final JSONObject json) {
        // Stopped first on both success and error, so the pull-to-refresh spinner does not stay up
        // after an answer.
        ptr_container.setRefreshing(false);
        if ("SUCCESS".equals(json.optString("status"))) {
          final JSONObject dataJson = json.optJSONObject("data");
          final JSONArray statusesJson = dataJson.optJSONArray("list");
          reload_view.setVisibility(View.GONE);
          empty_view.setVisibility(View.GONE);
          // 设置加载更多的footer
          if (statusesJson == null || statusesJson.length() == 0) {
            // Rows of an earlier load are dropped, so only the empty view is left.
            orderAdapter.setOrders(new JSONArray());
            empty_view.setVisibility(View.VISIBLE);
            aa_related_orders.setEmptyView(empty_view);
          } else {
            orderAdapter.setOrders(statusesJson);
            // The footer follows only a false load with at least 5 rows: 5 rows add it, while 4
            // rows or any footer-tap load remove it. The count check keeps it from being added
            // twice.
            if (!forceToLoad && statusesJson.length() >= 5) {
              if (aa_related_orders.getFooterViewsCount() == 0) {
                aa_related_orders.addFooterView(footer_view);
              }
            } else {
              aa_related_orders.removeFooterView(footer_view);
            }
          }
          if (!forceToLoad) {
            if (dataJson.has("aa_coupon_list")) {
              final JSONArray couponJson = dataJson.optJSONArray("aa_coupon_list");
              // hasCoupons keeps its earlier value when aa_coupon_list is absent. For example, 2
              // entries set it true and fill the tip text with 2.
              hasCoupons = couponJson.length() > 0;
              if (hasCoupons) {
                tv_aa_related_orders_coupon_tip.setText(getResources().getString(R.string.aa_related_orders_coupon_tip,couponJson.length()));
                coupons = new Gson().fromJson(couponJson.toString(),
                    new TypeToken<ArrayList<Coupon>>() {
                    }.getType());
                rl_aa_hint.setVisibility(View.VISIBLE);
              } else {
                rl_aa_hint.setVisibility(View.GONE);
              }
            }
          }
        }
      }

      @Override
      public void onError(final VolleyError error) {
        // Swaps the empty view for the reload view, whose tap hides both and loads again with
        // forceToLoad false.
        ptr_container.setRefreshing(false);
        handleNetworkError(error);
        empty_view.setVisibility(View.GONE);
        reload_view.setVisibility(View.VISIBLE);
        aa_related_orders.setEmptyView(reload_view);
      }
    });
  }

  /**
   * The loading dialog opened here is not closed on success but handed to startAaPay, so it stays
   * up through the session request that follows.
   */
  private void openOrderDetail(final String orderNo) {
    final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
    OrderRequests.clearCachedOrderDetail(orderNo, false);
    OrderRequests.loadOrderDetailWithCallback(orderNo, false,
        new DialogResponseListener(this, loadingDialog) {
          @Override
          public void onSuccess(final JSONObject json) {
            final JSONObject resultJson = json.optJSONObject("data");
            final Order order = new Gson().fromJson(resultJson.toString(),
                Order.class);
            startAaPay(order, loadingDialog);
          }
        });
  }

  /**
   * Binds and hides the empty, reload and hint views. footer_view and header_view must be inflated
   * before initOrderList, because it adds them to the list.
   */
  private void initViews() {
    empty_view = (RelativeLayout) findViewById(R.id.rl_aa_related_orders_empty);
    empty_view.setVisibility(View.GONE);
    reload_view = findViewById(R.id.ll_aa_related_orders_reload);
    reload_view.setVisibility(View.GONE);
    reload_view.setOnClickListener(this);

    final LayoutInflater layoutInflater = getLayoutInflater();
    footer_view = layoutInflater.inflate(R.layout.list_order_footer, null);
    header_view = layoutInflater.inflate(R.layout.list_aa_related_order_header, null);
    rl_aa_hint = (RelativeLayout) header_view.findViewById(R.id.rl_aa_hint);

    rl_aa_hint.setVisibility(View.GONE);
    tv_aa_related_orders_coupon_tip = (TextView) header_view.findViewById(R.id.tv_aa_related_orders_coupon_tip);

    initOrderList();
    bt_go_shopping = (Button) findViewById(R.id.bt_go_shopping);
    bt_go_shopping.setOnClickListener(this);

    ptr_container = (PullToRefreshLayout) findViewById(R.id.ptr_container);
    uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this)
        .setup(ptr_container);
  }

  /**
   * Footer and header are added before setAdapter, which older Android versions require. The
   * header is added as not selectable, so taps on it fire no item click. The adapter's action
   * listener is this activity, whose onStringResult opens an order detail.
   */
  private void initOrderList() {
    orderAdapter = new OrderAdapter(this);
    orderAdapter.setActionListener(this);
    aa_related_orders = (ListView) findViewById(R.id.lv_aa_related_orders);
    aa_related_orders.addFooterView(footer_view);
    aa_related_orders.addHeaderView(header_view, null, false);
    footer_view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        // The only caller that passes true.
        loadRelatedOrders(true);
      }
    });
    aa_related_orders.setAdapter(orderAdapter);
    aa_related_orders.setOnItemClickListener(this);
  }

  @Override
  public void onStringResult(final String result) {
    openOrderDetail(result);
  }

  @Override
  public void onClick(final View view) {
    switch (view.getId()) {
      case R.id.ll_aa_related_orders_reload:
         // Both are hidden while the request runs; the success or error handler shows the right
         // one again.
         AppUtils.setViewsVisibility(View.GONE, new View[]{
            reload_view,
            empty_view
        });
        loadRelatedOrders(false);
        break;
      case R.id.bt_go_shopping:
        gotoActivityWithFlags(ContainerActivity.class,
            Intent.FLAG_ACTIVITY_CLEAR_TOP);
        break;

      default:
        break;
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_aa_related_orders);
    initViews();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.menu_aa_related_orders, menu);
    return true;
  }

  // listview itemClick
  @Override
  public void onItemClick(final AdapterView<?> parent, final View view,
      final int position, final long id) {
    Logger.logDebug(appTag, "进入到某个交易详情, position " + position);

    // The list's own adapter is used, not orderAdapter, because once a header is added ListView
    // wraps the adapter and counts the header in position; position 1 is the first order.
    final Order order = (Order) aa_related_orders.getAdapter().getItem(
        position);
    openOrderDetail(order.order_no);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    switch (item.getItemId()) {
      case R.id.mn_aa_tip:
        gotoActivity(AATipActivity.class);
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }
  @Override
  public void onRefreshStarted(final View view) {
    loadRelatedOrders(false);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reloads on every return to the screen, including the first show after onCreate.
    loadRelatedOrders(false);

  }
}
