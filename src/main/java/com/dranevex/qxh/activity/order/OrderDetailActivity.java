/*
 * Shows the detail of one order passed in the launching intent and lets the order's owner start or
 * view an AA split. onCreate binds the views, then loadOrder renders the intent's order at once
 * and requests a fresh copy from the server, running bindOrder again when it arrives. bindOrder
 * fills every section from the shared order field: merchant, item and phone, deductions,
 * pre-discount amount, paid amount, the AA panel and recharge rows. The AA panel either opens an
 * existing session through joinAaSession, or loads coupons so that showCouponDialog can pick one
 * before useCoupon creates the AA order and replaces this page with the code screen.
 */
package com.dranevex.qxh.activity.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.aa.AACodeActivity;
import com.dranevex.qxh.activity.aa.AATipActivity;
import com.dranevex.qxh.adapter.CouponAdapter;
import com.dranevex.qxh.api.AaApi;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.OrderRequests;
import com.dranevex.qxh.bean.AASession;
import com.dranevex.qxh.bean.Coupon;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.dialog.CouponDialog;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.util.AppUtils;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.MoneyFormat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_order_detail_merchant_name;
	private TextView tv_order_detail_merchant_address;
	private TextView tv_order_detail_time;
	private TextView tv_order_detail_no;
	private TextView tv_order_detail_status;
	private TextView tv_order_item_name;
	private TextView tv_order_detail_pre_amount;
	private TextView tv_order_detail_coupon;
	private TextView tv_order_detail_coupon_tip;
	private TextView tv_order_detail_deduction;
	private TextView tv_order_detail_deduction_tip;
	private TextView tv_paid_amount;
	private TextView tv_phone;
	private TextView tv_phone_tip;
	private TextView tv_already_paid_amount;
	private TextView tv_already_paid_amount_tip;
	private TextView tv_recharge_amount;
	private TextView tv_recharge_amount_tip;
	private TextView tv_order_detail_pre_amount_tip;
	private TextView tv_aa_explain;

	/**
	 * Replaced as a whole by reloadOrderDetail, and updatePreAmount may write a derived
	 * original_amount back into it, which then travels to AACodeActivity.
	 */
	Order order;
	private ImageView iv_order_detail_location;

	Button bt_pay_success_aa;
	RelativeLayout rl_aa;
	TextView tv_aa_coupon_tip;
	/**
	 * Filled by loadCoupons and read by showCouponDialog to build the coupon list.
	 */
	ArrayList<Coupon> coupons;
	/**
	 * True only when coupons is non-null and non-empty, and it decides whether showCouponDialog
	 * opens a dialog at all.
	 */
	boolean hasCoupons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		bindViews();
		// order must be set here before anything else reads it, since bindOrder, the AA callbacks
		// and the click handlers all dereference it.
		loadOrder();
	}

	/**
	 * The panel is shown only to the order's owner, and only when the AA amount is not near zero
	 * and the AA has not expired or a session already exists.
	 */
	private void updateAaSection() {
		tv_aa_explain.setOnClickListener(this);
		User user = QxhApplication.getCurrentUser();
		// Absolute values below 0.02 count as zero, so an aa_amount of 0.01 or -0.01 hides the
		// panel.
		if (order.aa_amount.abs().doubleValue() < 0.02) {
			//aa 金额为0时 不显示
			rl_aa.setVisibility(View.INVISIBLE);
		} else if ((!order.aa_expired || order.aa_session_id > 0) && order.user_id == user.user_id) {
			if (order.aa_session_id > 0) {
				//有aa
				rl_aa.setVisibility(View.VISIBLE);
				tv_aa_coupon_tip.setVisibility(View.GONE);
				bt_pay_success_aa.setText("查看AA");
				bt_pay_success_aa.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Logger.logDebug("查看AA");
						joinAaSession();
					}
				});
			} else {
				//没有AA
				rl_aa.setVisibility(View.INVISIBLE);
				// The panel stays invisible until the coupon summary returns, and loadCoupons
				// makes it visible on success.
				loadCoupons();
			}
		} else {
			//AA 过期或非本人订单
			rl_aa.setVisibility(View.INVISIBLE);
		}
	}

	private void loadCoupons() {
		LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
		AaApi.getAaSummary(new DialogResponseListener(this, loadingDialog) {
			@Override
			public void onSuccess(JSONObject response) {
				JSONArray dataJsonObj = response.optJSONArray("data");
				coupons = new Gson().fromJson(dataJsonObj.toString(), new TypeToken<List<Coupon>>() {
				}.getType());
				// A null or empty list leaves hasCoupons false, which hides the coupon tip and
				// makes the button skip the coupon dialog.
				hasCoupons = coupons != null && coupons.size() > 0;

				rl_aa.setVisibility(View.VISIBLE);
				if (hasCoupons) {
					// The tip string is formatted with the number of coupons, so three coupons
					// fill the count with 3.
					tv_aa_coupon_tip.setText(getResources().getString(R.string.aa_coupon_tip, coupons.size()));
				} else {
					tv_aa_coupon_tip.setVisibility(View.GONE);
				}
				bt_pay_success_aa.setText(R.string.start_aa_tip);
				bt_pay_success_aa.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showCouponDialog();
					}
				});
			}
		});
	}

	/**
	 * Fetches the order's existing session for the current user and opens AACodeActivity with both
	 * order and session; unlike useCoupon, this page stays on the back stack.
	 */
	final void joinAaSession() {
		LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
		AaApi.getAaSession(order.aa_session_id, false, QxhApplication.getCurrentUser().user_id, new DialogResponseListener(this, loadingDialog) {
			@Override
			public void onSuccess(JSONObject response) {
				JSONObject dataJsonObj = response.optJSONObject("data");
				AASession aa_session = new Gson().fromJson(dataJsonObj.toString(), AASession.class);
				Intent it = new Intent(OrderDetailActivity.this, AACodeActivity.class);
				it.putExtra("order", order);
				it.putExtra("aa_session", aa_session);
				startActivity(it);
			}
		});
	}

	/**
	 * Without coupons it goes straight to useCoupon(null). With coupons, tapping a row only
	 * records the selection in the adapter, and the AA order is created only when one of the two
	 * buttons is pressed.
	 */
	final void showCouponDialog() {
		if (!hasCoupons) {
			useCoupon(null);//不用优惠券
		} else {
			//打开优惠券选择界面
			final CouponDialog dialog = new CouponDialog(this);
			final CouponAdapter adapter = new CouponAdapter(this, coupons);
			dialog.setAdapter(adapter);
			dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					adapter.setSelectedPosition(position);
				}
			});

			// The "not use" button still creates the AA order, just without a coupon, so
			// dismissing this way does not cancel the AA.
			dialog.setNegativeButton(R.string.temp_not_use, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					useCoupon(null);//不用优惠券
				}
			});

			dialog.setPositiveButton(R.string.go_use, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int which) {
					di.dismiss();
					useCoupon(dialog.getSelectedCoupon());
				}
			});

			dialog.show();
		}
	}

	/**
	 * When original_amount is zero it is rebuilt as |amount| + deduction + user_deduction: amount
	 * -80, deduction 10 and user_deduction 5 give 95. Since 95 differs from 80, 95.00元 is shown
	 * struck through.
	 */
	private void updatePreAmount() {
		// 显示优惠前金额
		if (order.original_amount.compareTo(BigDecimal.ZERO) == 0) {
			//原始金额为0时由实付金额与抵扣推算
			order.original_amount = order.amount.abs().add(order.deduction).add(order.user_deduction);
		}
		// Absolute values are compared because amount can be negative, and an unchanged total
		// needs no pre-discount line.
		if (order.original_amount.abs().compareTo(order.amount.abs()) == 0) {
			tv_order_detail_pre_amount_tip.setVisibility(View.GONE);
			tv_order_detail_pre_amount.setVisibility(View.GONE);
		} else {
			tv_order_detail_pre_amount_tip.setVisibility(View.VISIBLE);
			tv_order_detail_pre_amount.setVisibility(View.VISIBLE);

			tv_order_detail_pre_amount.setText(MoneyFormat.formatMoney(order.original_amount.abs()) + "元");
			// The strike flag is OR'd onto the paint's existing flags so its other text flags are
			// kept.
			tv_order_detail_pre_amount.getPaint().setFlags(tv_order_detail_pre_amount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}

	/**
	 * Only a positive deduction shows its label and value; zero or negative hides both.
	 */
	private void updateDeduction() {
		//满减折扣 详情
		if (order.deduction.compareTo(BigDecimal.ZERO) > 0) {
			tv_order_detail_deduction.setVisibility(View.VISIBLE);
			tv_order_detail_deduction_tip.setVisibility(View.VISIBLE);
			tv_order_detail_deduction.setText(MoneyFormat.formatMoney(order.deduction) + "元");
		} else {
			tv_order_detail_deduction.setVisibility(View.GONE);
			tv_order_detail_deduction_tip.setVisibility(View.GONE);
		}
	}

	/**
	 * The label joins user_deduction_description with "抵扣", and the row shows only for a positive
	 * user_deduction.
	 */
	private void updateUserDeduction() {
		//显示优惠券
		if (order.user_deduction.compareTo(BigDecimal.ZERO) > 0) {
			tv_order_detail_coupon_tip.setVisibility(View.VISIBLE);
			tv_order_detail_coupon.setVisibility(View.VISIBLE);
			tv_order_detail_coupon_tip.setText(order.user_deduction_description + "抵扣");
			tv_order_detail_coupon.setText(MoneyFormat.formatMoney(order.user_deduction) + "元");
		} else {
			tv_order_detail_coupon_tip.setVisibility(View.GONE);
			tv_order_detail_coupon.setVisibility(View.GONE);
		}
	}

	private void useCoupon(Coupon coupon) {
		LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
		// -1 is passed as the coupon id when no coupon was chosen.
		long couponId = coupon != null ? coupon.coupon_object_id : -1L;
		AaApi.createAaOrder(order.order_id, -1, couponId, "", new DialogResponseListener(this, loadingDialog) {
			@Override
			public void onSuccess(JSONObject response) {
				// Drops the cached order detail, then closes this page after opening the
				// code screen, so going back does not land on the pre-AA view.
				OrderRequests.clearCachedOrderDetail(order.order_no, false);
				JSONObject dataJsonObj = response.optJSONObject("data");
				AASession aa_session = new Gson().fromJson(dataJsonObj.toString(), AASession.class);
				Intent it = new Intent(OrderDetailActivity.this, AACodeActivity.class);
				it.putExtra("order", order);
				it.putExtra("aa_session", aa_session);
				startActivity(it);
				finish();
			}
		});
	}

	private void loadOrder() {
		// Assumes the launching intent carries extras with an "order" entry; the intent copy is
		// bound first so the page is filled while the request runs.
		order = (Order) getIntent().getExtras().get("order");
		bindOrder();
		reloadOrderDetail();
	}

	private void reloadOrderDetail() {
		LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
		OrderRequests.loadOrderDetailWithCallback(order.order_no, false, new DialogResponseListener(this, loadingDialog) {
			@Override
			public void onSuccess(JSONObject response) {
				JSONObject dataJsonObj = response.optJSONObject("data");
				// The server copy replaces the intent copy entirely, so bindOrder recomputes
				// everything, including the derived original_amount.
				order = new Gson().fromJson(dataJsonObj.toString(), Order.class);
				bindOrder();
			}
		});
	}

	/**
	 * Runs once for the intent copy and again for the server copy, so when no AA session exists,
	 * updateAaSection may start the coupon summary request twice.
	 */
	final void bindOrder() {
		bindMerchantName();
		bindMerchantAddress();
		bindItemName();
		tv_order_detail_time.setText(order.formatTimeDetail());
		tv_order_detail_no.setText(order.order_no);
		tv_order_detail_status.setText(order.formatStatus());
		bindPhone();
		updateUserDeduction();
		updateDeduction();
		updatePreAmount();
		//绑定真付款金额
		tv_paid_amount.setText("￥" + MoneyFormat.formatMoney(order.amount.abs()));

		updateAaSection();
		bindRechargeRows();
	}

	/**
	 * Recharge rows apply only to type 3. With a bound order, bound amount 100 and amount -30 show
	 * 100.00元 already paid and ||100| - |-30|| = 70.00元 recharged; without one, the order amount
	 * and 0.00元 are shown.
	 */
	private void bindRechargeRows() {
		String text1 = "";
		String text2 = "";
		if (order.type != 3) { //如果type != 3 则隐藏还款布局并return
			AppUtils.setViewsVisibility(View.GONE, tv_already_paid_amount_tip, tv_already_paid_amount, tv_recharge_amount_tip, tv_recharge_amount);
			return;
		}
		AppUtils.setViewsVisibility(View.VISIBLE, tv_already_paid_amount_tip, tv_already_paid_amount, tv_recharge_amount_tip, tv_recharge_amount);
		//已还金额
		if (order.bound_order != null) {
			text1 = MoneyFormat.formatMoney(order.bound_order.amount) + "元";
			text2 = MoneyFormat.formatMoney((order.bound_order.amount.abs().subtract(order.amount.abs())).abs()) + "元";
		} else {
			text1 = MoneyFormat.formatMoney(order.amount) + "元";
			text2 = "0.00元";
		}
		tv_already_paid_amount.setText(text1);
		tv_recharge_amount.setText(text2);
	}

	private void bindMerchantName() {
		String merchantName = order.merchant_short_name;
		tv_order_detail_merchant_name.setText(merchantName);
	}

	private void bindItemName() {
		// Phone orders keep "name-number" in item_name, so only the part before the first dash is
		// shown: "A-B" shows "A".
		if (isPhoneOrder()) {
			String[] spliceString = order.item_name.split("-");
			tv_order_item_name.setText(spliceString[0]);
		} else {
			tv_order_item_name.setText(order.item_name);
		}
	}

	private boolean isPhoneOrder() {
		// Type 4 always counts as a phone order; type 3 counts only when item_name contains a
		// dash.
		return order.type == 4 || (order.type == 3 && order.item_name.contains("-"));
	}

	private void bindPhone() {
		boolean visible = false;
		if (isPhoneOrder() && !TextUtils.isEmpty(order.item_name)) {
			String[] splitIphoneString = order.item_name.split("-");
			// Exactly two parts are required: "A-B-C" gives three and hides the row, and "A-"
			// gives one because split drops trailing empty strings.
			if (splitIphoneString.length == 2) {
				tv_phone.setText(splitIphoneString[1]);
				visible = true;
			}
		}
		if (visible) {
			AppUtils.setViewsVisibility(View.VISIBLE, tv_phone_tip, tv_phone);
		} else {
			AppUtils.setViewsVisibility(View.GONE, tv_phone_tip, tv_phone);
		}
	}

	private void bindMerchantAddress() {
		// A null or empty address hides the location icon along with the address text.
		if (TextUtils.isEmpty(order.merchant_address)) {
			AppUtils.setViewsVisibility(View.GONE, iv_order_detail_location, tv_order_detail_merchant_address);
		} else {
			AppUtils.setViewsVisibility(View.VISIBLE, iv_order_detail_location, tv_order_detail_merchant_address);
			String merchantAddress = order.merchant_address;
			tv_order_detail_merchant_address.setText(merchantAddress);
		}
	}

	@Override
	public void onClick(View v) {
		// Only tv_aa_explain is routed here, registered in updateAaSection, and it opens the AA
		// explanation page.
		switch (v.getId()) {
			case R.id.tv_aa_explain:
				gotoActivity(AATipActivity.class);
				break;
		}
	}
}
