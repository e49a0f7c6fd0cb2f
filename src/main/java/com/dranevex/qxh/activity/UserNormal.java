/*
 * Fills the "my" screen for a signed-in user from QxhApplication.getCurrentUser() and sends taps
 * on its rows to other screens. The constructor runs initViews, which binds the menu rows, the
 * message and coupon badges and the profile header. It then picks exactly one of four repayment
 * cards from the user's bill fields and binds it. Two of those cards, the close and open cards,
 * swap places when their amount is tapped, and the shared repayOpenShown flag tracks which one is
 * showing. Message data flows through MessageStore: the stored unread count is shown first and
 * replaced when a request returns newer messages.
 */
package com.dranevex.qxh.activity;

import android.content.Intent;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.android.volley.toolbox.NetworkImageView;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.aa.AARelatedOrdersActivity;
import com.dranevex.qxh.activity.aa.AAScanActivity;
import com.dranevex.qxh.activity.coupon.CouponActivity;
import com.dranevex.qxh.activity.order.OrdersListActivity;
import com.dranevex.qxh.activity.password.PasswordSettingActivity;
import com.dranevex.qxh.activity.repay.InterestDetailActivity;
import com.dranevex.qxh.activity.repay.RepayDescActivity;
import com.dranevex.qxh.activity.repay.RepaymentListActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.ImageLoaderHolder;
import com.dranevex.qxh.api.MessageRequests;
import com.dranevex.qxh.api.RepaymentApi;
import com.dranevex.qxh.bean.Message;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.AppUtils;
import com.dranevex.qxh.util.DateUtils;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.MessageStore;
import com.dranevex.qxh.util.MoneyFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class UserNormal implements View.OnClickListener {

	/**
	 * Read only when the cards are first laid out in toggleRepayCard; while it is true, the close
	 * card repayShut is the one shown. Each tap on either card's amount flips it, so it follows
	 * whichever card was revealed last.
	 */
	boolean repayOpenShown = true;
	/**
	 * Host activity taken from the fragment; the cast means the fragment must be attached to a
	 * BaseActivity when this object is built, since gotoActivity, checkLoggedIn and the resource
	 * lookups all go through it.
	 */
	BaseActivity activity;
	private MyFragment fragment;
	private View root;

	public UserNormal(MyFragment fragment, View root) {
		this.activity = (BaseActivity) fragment.getActivity();
		this.fragment = fragment;
		this.root = root;
		// Everything is bound during construction, so root must already hold the inflated
		// rl_normal layout.
		this.initViews();
	}

	private void initViews() {
		View parentView = this.root.findViewById(R.id.rl_normal);
		parentView.setVisibility(View.VISIBLE);
		// Menu rows are looked up from root rather than parentView, so they may sit outside
		// rl_normal.
		bindMenuItems(this.root, this);

		bindProfile(parentView);
		// Card choice example: with last_bill_id 5, amount_to_repay 100.00, unsettled_amount 0.00
		// and not overdue, the first test fails and the second passes, so rl_has_bill_no_unsettle
		// is shown. With last_bill_id 0, the rl_no_bill card wins whatever the amounts are.
		User user = QxhApplication.getCurrentUser();
		View repayInitial = parentView.findViewById(R.id.rl_no_bill);
		View repaySoldOut = parentView.findViewById(R.id.rl_has_bill_no_unsettle);
		View repayShut = parentView.findViewById(R.id.rl_has_bill_close);
		View repayOpen = parentView.findViewById(R.id.rl_has_bill_open);
		//没有账单或无需还款
		if (user.last_bill_id <= 0L || user.amount_to_repay.compareTo(BigDecimal.ZERO) <= 0) {
			AppUtils.setViewsVisibility(View.GONE, new View[] { repaySoldOut, repayShut, repayOpen });
			repayInitial.setVisibility(View.VISIBLE);
			bindUnsettledRepay(repayInitial);
		} else {
			repayInitial.setVisibility(View.GONE);
			// compareTo == 0 treats 0 and 0.00 alike. An overdue user always reaches the
			// close/open pair, even with nothing unsettled.
			if ((user.unsettled_amount.compareTo(BigDecimal.ZERO) == 0) && !user.is_overdue) {
				AppUtils.setViewsVisibility(View.GONE, new View[] { repayShut, repayOpen });
				repaySoldOut.setVisibility(View.VISIBLE);
				bindRepayDue(repaySoldOut);
			} else {
				// Any unsettled balance, or an overdue state, leads here.
				toggleRepayCard(repaySoldOut, repayShut, repayOpen);
			}
		}
	}

	/**
	 * Binds the no-bill card. It shows unsettled_amount as the amount due, plus either the generic
	 * repay text when nothing is unsettled or a due date computed from today, bill_day and
	 * repay_day. Both the text and the whole card forward clicks to the fragment.
	 */
	private void bindUnsettledRepay(View repayInitial) {
		User user = QxhApplication.getCurrentUser();
		TextView amount = (TextView) repayInitial.findViewById(R.id.tv_repay_amount_1);
		String amountStr = MoneyFormat.formatMoney(user.unsettled_amount);
		amount.setText(activity.getString(R.string.should_repay_amount, amountStr));
		TextView repayAnytime = (TextView) repayInitial.findViewById(R.id.tv_repay_anytime);
		// signum ignores scale, so an unsettled amount of 0.00 also counts as zero.
		if (user.unsettled_amount.signum() == 0) {
			repayAnytime.setText(R.string.repay_info);
		} else {
			// The due date is worked out again from today on every bind, not read from
			// expected_repay_date.
			repayAnytime.setText(DateUtils.formatMonthDay(DateUtils.getEndDate(new Date(), user.bill_day, user.repay_day)) + "前还款");
		}
		repayAnytime.setOnClickListener(fragment);
		repayInitial.setOnClickListener(fragment);
	}

	/**
	 * Registers every row in included with one listener so that onClick can dispatch on the view
	 * id. Each id must exist under parentView, or the null from findViewById throws on
	 * setOnClickListener.
	 */
	private void bindMenuItems(View parentView, View.OnClickListener clickListener) {
		int[] included = { R.id.rl_message, R.id.rl_my_pay_records, R.id.rl_my_bills, R.id.rl_my_aa, R.id.rl_my_aa_get, R.id.rl_my_coupon, R.id.rl_password };
		for (int id : included) {
			parentView.findViewById(id).setOnClickListener(clickListener);
		}

		bindMessageBadge(parentView);
		TextView tvCouponCount = (TextView) parentView.findViewById(R.id.tv_coupon_count);
		int couponCount = QxhApplication.getCurrentUser().total_coupon_count;
		// The coupon badge shows only for a positive count; for example, 3 shows "3", while 0
		// hides it.
		if (couponCount > 0) {
			tvCouponCount.setText(String.valueOf(couponCount));
			tvCouponCount.setVisibility(View.VISIBLE);
		} else {
			tvCouponCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the open card. The total due is unsettled_amount plus amount_to_repay, so 30.00 and
	 * 70.00 show as 100.00, and tapping that total brings the close card back. The bill amount and
	 * interest lines appear only when positive, each opening its own detail screen. The unsettled
	 * line follows the same positive-only rule.
	 */
	private void bindBillCards(final View repayShut, final View repayOpen) {
		final User user = QxhApplication.getCurrentUser();
		TextView repayAmount = (TextView) repayOpen.findViewById(R.id.tv_repay_amount);
		repayAmount.setText(activity.getString(R.string.should_repay_amount, MoneyFormat.formatMoney(user.unsettled_amount.add(user.amount_to_repay))));
		repayAmount.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				repayOpenShown = !repayOpenShown;
				repayOpen.setVisibility(View.GONE);
				repayShut.setVisibility(View.VISIBLE);
			}
		});
		TextView tvBillAmount = (TextView) repayOpen.findViewById(R.id.tv_bill_amount);
		if (user.bill_amount.compareTo(BigDecimal.ZERO) > 0) {
			tvBillAmount.setText(activity.getString(R.string.bill_amount, MoneyFormat.formatMoney(user.bill_amount)));
			tvBillAmount.setVisibility(View.VISIBLE);
			tvBillAmount.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					AnalyticsUtil.recordClick(activity, "my", "bill_amount");
					activity.gotoActivity(BillInfoActivity.class);
				}
			});
		} else {
			tvBillAmount.setVisibility(View.GONE);
		}

		TextView tvInterest = (TextView) repayOpen.findViewById(R.id.tv_interest);
		if (user.interest.compareTo(BigDecimal.ZERO) > 0) {
			tvInterest.setVisibility(View.VISIBLE);
			tvInterest.setText(activity.getString(R.string.my_interest_amount, MoneyFormat.formatMoney(user.interest)));
			tvInterest.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					AnalyticsUtil.recordClick(activity, "my", "interest");
					activity.gotoActivity(InterestDetailActivity.class);
				}
			});
		} else {
			tvInterest.setVisibility(View.GONE);
		}

		TextView tvUnsettle = (TextView) repayOpen.findViewById(R.id.tv_unsettle);
		tvUnsettle.setText(activity.getString(R.string.unsettle_amount, MoneyFormat.formatMoney(user.unsettled_amount)));
		setVisibleIfPositive(tvUnsettle, user.unsettled_amount);
		Button btnRepay = (Button) repayOpen.findViewById(R.id.bt_repay);
		styleRepayButton(btnRepay);
	}

	/**
	 * Hides the sold-out card and shows one card of the pair according to repayOpenShown. It then
	 * binds both cards, so either can be revealed later without binding again.
	 */
	private void toggleRepayCard(View repaySoldOut, View repayShut, View repayOpen) {
		repaySoldOut.setVisibility(View.GONE);

		if (repayOpenShown) {
			repayShut.setVisibility(View.VISIBLE);
			repayOpen.setVisibility(View.GONE);
		} else {
			repayShut.setVisibility(View.GONE);
			repayOpen.setVisibility(View.VISIBLE);
		}

		bindOverdueRepay(repayShut, repayOpen);
		bindBillCards(repayShut, repayOpen);
	}

	/**
	 * Colours the button by urgency: red when overdue. Otherwise it is yellow when
	 * expected_repay_date, read as epoch milliseconds, is later than now by at most 48 hours, and
	 * green when it is further out or already passed. It also routes the button's clicks to the
	 * fragment.
	 */
	private void styleRepayButton(Button btnRepay) {
		btnRepay.setOnClickListener(this.fragment);
		User user = QxhApplication.getCurrentUser();
		if (user.is_overdue) {
			btnRepay.setBackgroundResource(R.drawable.selector_red_button);
		} else {
			long duration = user.expected_repay_date - System.currentTimeMillis();
			Logger.logDebug("repay date 距离最后还款时间：" + duration);
			// 2 * 24 * 3600 * 1000 = 172,800,000 ms, which fits in an int. A due date 86,400,000
			// ms (one day) away gives yellow; a duration of 0 or less gives green.
			if (duration > 0 && duration <= 2 * 24 * 3600 * 1000) {
				btnRepay.setBackgroundResource(R.drawable.selector_yellow_button);
			} else {
				btnRepay.setBackgroundResource(R.drawable.selector_green_button);
			}
		}
	}

	/**
	 * Overdue users get a red frozen-bill notice, which includes the day count only when
	 * interest_detail exists and overdue_day is above zero. Other users get a grey tip with the
	 * due date from today, bill_day and repay_day.
	 */
	private void setRepayDeadlineTip(TextView tipView) {
		User user = QxhApplication.getCurrentUser();
		String prompt;
		if (user.is_overdue) {
			if (user.interest_detail != null && user.interest_detail.overdue_day > 0) {
				prompt = "你的账单逾期" + user.interest_detail.overdue_day + "天，已被冻结，请尽快还款。";
			} else {
				prompt = "你的账单逾期，已被冻结，请尽快还款。";
			}
			tipView.setText(prompt);
			tipView.setTextColor(activity.getResources().getColor(R.color.red));
		} else {
			Date dueDate = DateUtils.getEndDate(new Date(), user.bill_day, user.repay_day);
			tipView.setText(activity.getString(R.string.repay_date_tip, DateUtils.formatMonthDay(dueDate)));
			tipView.setTextColor(activity.getResources().getColor(R.color.grey));
		}
	}

	/**
	 * Zero and negative values both hide the view.
	 */
	private static void setVisibleIfPositive(TextView textView, BigDecimal value) {
		textView.setVisibility(value.compareTo(BigDecimal.ZERO) > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Clears cached messages newer than the stored start id, then fetches again from that id
	 * behind a loading dialog. On success it saves any returned messages. It then passes the full
	 * stored list, not just the new messages, to MessageListActivity under the "message" extra.
	 */
	private void openMessages() {
		final LoadingDialog dialog = DialogUtils.showLoadingDialog(activity);
		final long messageStartId = MessageStore.getMessageStartId();
		MessageRequests.clearCachedMessagesAfter(messageStartId);

		MessageRequests.loadMessagesAfterWithCallback(messageStartId, new DialogResponseListener(activity, dialog) {
			@Override public void onSuccess(JSONObject response) {
				JSONArray messageJson = response.optJSONArray("data");
				if (messageJson != null && messageJson.length() > 0) {
					List<Message> messages = new Gson().fromJson(messageJson.toString(), new TypeToken<List<Message>>() {
					}.getType());
					MessageStore.saveMessages(messages);
				}

				List<Message> messages = MessageStore.loadMessages();
				Intent profile = new Intent(activity, MessageListActivity.class);
				// The cast needs the list from MessageStore.loadMessages to be Serializable, or it
				// throws ClassCastException.
				profile.putExtra("message", (Serializable) messages);
				activity.startActivity(profile);
			}
		});
	}

	//正常状态下还款卡,可以还款
	private void bindRepayDue(View repaySoldOut) {
		// Reached only when a bill exists, amount_to_repay is positive, unsettled_amount is zero
		// and the user is not overdue, so only amount_to_repay is shown.
		User user = QxhApplication.getCurrentUser();
		String amount = MoneyFormat.formatMoney(user.amount_to_repay);
		String tip = activity.getString(R.string.should_repay_amount, amount);
		TextView tvRepayAmount = (TextView) repaySoldOut.findViewById(R.id.tv_repay_amount);
		tvRepayAmount.setText(tip);
		tvRepayAmount.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				AnalyticsUtil.recordClick(activity, "my", "bill_info");
				activity.gotoActivity(BillInfoActivity.class);
			}
		});
		// Unlike the close and open cards, this card takes its date straight from
		// expected_repay_date.
		tip = activity.getString(R.string.repay_date_tip, DateUtils.formatDate(user.expected_repay_date));
		((TextView) repaySoldOut.findViewById(R.id.tv_repay_tip)).setText(tip);
		Button btnRepay = (Button) repaySoldOut.findViewById(R.id.bt_repay);
		styleRepayButton(btnRepay);
	}

	/**
	 * Binds the close card. It shows the same summed total as the open card, and tapping that
	 * total reveals the open card. Its tip and button follow the overdue state.
	 */
	private void bindOverdueRepay(final View repayShut, final View repayOpen) {
		final User user = QxhApplication.getCurrentUser();
		TextView repayAmount = (TextView) repayShut.findViewById(R.id.tv_repay_amount);
		repayAmount.setText(activity.getString(R.string.should_repay_amount, MoneyFormat.formatMoney(user.unsettled_amount.add(user.amount_to_repay))));
		repayAmount.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				repayOpenShown = !repayOpenShown;
				repayShut.setVisibility(View.GONE);
				repayOpen.setVisibility(View.VISIBLE);
			}
		});

		TextView repayTip = (TextView) repayShut.findViewById(R.id.tv_repay_tip);
		setRepayDeadlineTip(repayTip);
		Button btnRepay = (Button) repayShut.findViewById(R.id.bt_repay);
		styleRepayButton(btnRepay);
	}

	/**
	 * Checks for bills with getBillPage(1, 1) behind a loading dialog. A missing or empty
	 * data.list opens the explanation screen RepayDescActivity; otherwise it opens
	 * RepaymentListActivity.
	 */
	private void openRepayments() {
		final LoadingDialog dialog = DialogUtils.showLoadingDialog(activity);
		RepaymentApi.getBillPage(1, 1, new DialogResponseListener(activity, dialog) {
			@Override public void onSuccess(JSONObject response) {
				JSONObject data = response.optJSONObject("data");
				JSONArray resources = data.optJSONArray("list");
				if (resources == null || resources.length() <= 0) {
					Intent intent = new Intent(activity, RepayDescActivity.class);
					activity.startActivity(intent);
				} else {
					activity.gotoActivity(RepaymentListActivity.class);
				}
			}
		});
	}

	/**
	 * Fills the profile header and sends taps on it to the fragment. The avatar falls back to
	 * R.drawable.avatar.
	 */
	private void bindProfile(View parentView) {
		User user = QxhApplication.getCurrentUser();
		parentView.findViewById(R.id.rl_profile).setOnClickListener(this.fragment);

		NetworkImageView iv_avatar = (NetworkImageView) parentView.findViewById(R.id.iv_avatar);
		iv_avatar.setImageUrl(user.avatar_url, ImageLoaderHolder.getImageLoader());
		iv_avatar.setDefaultImageResId(R.drawable.avatar);
		((TextView) parentView.findViewById(R.id.tv_name)).setText(user.user_name);
		TextView tvOrg = (TextView) parentView.findViewById(R.id.tv_org);
		// TEMP_BLOCKED, in any letter case, replaces the organisation with a red frozen-account
		// notice.
		if ("TEMP_BLOCKED".equalsIgnoreCase(user.state)) {
			tvOrg.setText("账户存在风险，已冻结");
			tvOrg.setTextColor(activity.getResources().getColor(R.color.red));
		} else {
			tvOrg.setText(user.org);
			tvOrg.setTextColor(activity.getResources().getColor(R.color.black));
		}

		TextView tvUsable = (TextView) parentView.findViewById(R.id.tv_usable);
		String usableAmount = MoneyFormat.formatMoney(user.usable_balance);
		// The highlight targets the "￥"-prefixed amount inside the formatted usable_amount text.
		Spannable target = AppUtils.highlightText(activity.getString(R.string.usable_amount, usableAmount), "￥" + usableAmount,
				activity.getResources().getColor(R.color.green));
		tvUsable.setTextColor(activity.getResources().getColor(R.color.black));
		tvUsable.setText(target);

		TextView tvLimit = (TextView) parentView.findViewById(R.id.tv_limit);
		String limitAmount = String.valueOf(MoneyFormat.formatMoney(user.credit_limit));
		tvLimit.setText(activity.getString(R.string.limit_amount, limitAmount));
	}

	/**
	 * Shows the stored unread count at once, then fetches messages after the stored start id with
	 * no loading dialog. Only when new messages arrive are they saved and the badge recounted.
	 * Unlike openMessages, nothing cached is cleared first.
	 */
	private void bindMessageBadge(View parentView) {
		int count = MessageStore.countUnreadMessages();

		final TextView badgeView = (TextView) parentView.findViewById(R.id.tv_message_count);
		badgeView.setText(String.valueOf(count));
		badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

		final long messageStartId = MessageStore.getMessageStartId();
		MessageRequests.loadMessagesAfterWithCallback(messageStartId, new DialogResponseListener(this.activity, null) {
			@Override public void onSuccess(JSONObject response) {
				JSONArray messageJson = response.optJSONArray("data");

				if (messageJson != null && messageJson.length() != 0) {
					List<Message> messages = new Gson().fromJson(messageJson.toString(), new TypeToken<List<Message>>() {
					}.getType());
					MessageStore.saveMessages(messages);

					int count = MessageStore.countUnreadMessages();
					badgeView.setText(String.valueOf(count));
					badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	/**
	 * Every tap is first recorded for analytics under "my". All rows except password need
	 * checkLoggedIn to pass before navigating.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_message:
			AnalyticsUtil.recordClick(activity, "my", "message");
			if (activity.checkLoggedIn()) {
				this.openMessages();
			}
			break;
		case R.id.rl_my_pay_records:
			AnalyticsUtil.recordClick(activity, "my", "order_list");
			if (activity.checkLoggedIn()) {
				activity.gotoActivity(OrdersListActivity.class);
			}
			break;
		case R.id.rl_my_bills:
			AnalyticsUtil.recordClick(activity, "my", "repay_list");
			if (activity.checkLoggedIn()) {
				this.openRepayments();
			}
			break;
		case R.id.rl_my_aa_get:
			AnalyticsUtil.recordClick(activity, "my", "aa_receive");
			// 我收到AA付的入口
			if (activity.checkLoggedIn()) {
				activity.gotoActivity(AARelatedOrdersActivity.class);
			}
			break;
		case R.id.rl_my_aa:
			AnalyticsUtil.recordClick(activity, "my", "aa_pay");
			//我发起付款的入口
			if (activity.checkLoggedIn()) {
				activity.gotoActivity(AAScanActivity.class);
			}
			break;
		case R.id.rl_my_coupon:
			AnalyticsUtil.recordClick(activity, "my", "coupon");
			if (activity.checkLoggedIn()) {
				activity.gotoActivity(CouponActivity.class);
			}
			break;
		case R.id.rl_password:
			AnalyticsUtil.recordClick(activity, "my", "password");
			activity.gotoActivity(PasswordSettingActivity.class);
			break;
		}
	}

}
