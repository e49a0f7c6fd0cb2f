/*
 * Lets the user pick how many people split an AA session's amount and returns the count and the
 * per-person share to the caller. Three paths change the count: the minus and plus buttons through
 * adjustCount, typing through the TextWatcher, and confirm, which reparses the text. Each
 * recomputes splitAmount with calcSplitAmount. The first two clamp the count to the range set in
 * initSplit, so initSplit must run before any of them.
 */
package com.dranevex.qxh.activity.aa;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.bean.AASession;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.MoneyFormat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class AASplitActivity extends BaseActivity implements View.OnClickListener {
	TextView tv_minus;
	EditText et_count;
	AASession aaSession;
	TextView tv_amount;
	TextView tv_plus;
	// 允许的最小的消费人数
	private int minCount;
	// 允许的最大的消费人数
	int maxCount;
	/**
	 * splitAmount and userCount hold the last computed share and count; confirm returns them.
	 */
	BigDecimal splitAmount;
	int userCount;
	private Button bt_confirm;
	private int disabledColor;
	private int enabledColor;

	/**
	 * A count of 1 or less returns amount unchanged. The division is to two places and rounds
	 * down. For example, 100.00 / 3 gives 33.33, which is above 0.1 and is cut to 33.3. 0.25 / 3
	 * gives 0.08, which keeps two places.
	 */
	private BigDecimal calcSplitAmount(final BigDecimal amount, int userCount) {
		BigDecimal result = amount;
		if (userCount > 1) {
			BigDecimal postTax = amount.divide(new BigDecimal(userCount), 2,
					RoundingMode.FLOOR);
			// 若 大于0.1, 则只保存到这小数点
			if (postTax.compareTo(new BigDecimal("0.1")) > 0) {
				result = postTax.setScale(1, RoundingMode.FLOOR);
			} else {
				result = postTax.setScale(2, RoundingMode.FLOOR);
			}
		}
		return result;
	}

	private void adjustCount(final int delta) {
		final String countStr = et_count.getText().toString();
		// 3 is used when the text does not parse, such as an empty field, so minus then gives 2.
		int count = 3;
		try {
			count = Integer.valueOf(countStr);
		} catch (final Exception e) {
		}

		count += delta;

		// Clamping happens after the step: text 2 with delta -1 gives 1, which is raised back to 2
		// and greys minus.
		if (count <= minCount) {
			count = minCount;
			tv_minus.setTextColor(disabledColor);
		} else {
			tv_minus.setTextColor(enabledColor);
		}

		if (count >= maxCount) {
			count = maxCount;
			tv_plus.setTextColor(disabledColor);
		} else {
			tv_plus.setTextColor(enabledColor);
		}

		userCount = count;
		// This setText also fires the watcher, which repeats the checks and attaches or detaches
		// the button listeners.
		et_count.setText(String.valueOf(count));
		et_count.setSelection(et_count.getText().length());

		splitAmount = calcSplitAmount(aaSession.amount, count);
		tv_amount.setText(MoneyFormat.formatMoney(splitAmount));
	}

	private void initSplit() {
		userCount = 3;
		aaSession = (AASession) getIntent().getExtras().getSerializable(
				"aa_session");
		if (aaSession.user_count > 0) {
			userCount = aaSession.user_count;
		}
		// The watcher is attached further down, so this first text fires no watcher and is not
		// clamped.
		et_count.setText(String.valueOf(userCount));
		et_count.setSelection(et_count.getText().length());

		splitAmount = calcSplitAmount(aaSession.amount, userCount);
		tv_amount.setText(MoneyFormat.formatMoney(splitAmount));

		tv_minus.setOnClickListener(this);
		tv_plus.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);

		// The limit is the amount in cents, so each person pays at least one cent: 5.00 gives 500,
		// which is capped to 999, and 0.05 gives 5.
		maxCount = (int) aaSession.amount.movePointRight(2).doubleValue();
		maxCount = Math.min(maxCount, 999);
		minCount = 2;
		et_count.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable editable) {
				int count;

				try {
					// Text that does not parse, such as an emptied field, throws here and skips
					// every step below, leaving userCount, splitAmount and the buttons as they
					// were.
					count = Integer.valueOf(editable.toString().trim());

					// Setting the text to maxCount runs this method again with count equal to
					// maxCount, which needs no further setText, so the recursion ends after one
					// round. The plus listener is detached at the limit and reattached below it.
					if (count >= maxCount) {
						tv_plus.setTextColor(getResources().getColor(
								R.color.grey));
						tv_plus.setOnClickListener(null);
						if (count > maxCount) {
							count = maxCount;
							et_count.setText(String.valueOf(count));
							et_count.setSelection(String.valueOf(count)
									.length());
							Logger.logDebug("设置 count " + count);
						}
					} else {
						tv_plus.setTextColor(getResources()
								.getColor(R.color.red));
						tv_plus.setOnClickListener(AASplitActivity.this);
					}

					// The lower limit here is the literal 2, the same value minCount is given.
					if (count <= 2) {
						tv_minus.setTextColor(getResources()
								.getColor(R.color.grey));
						tv_minus.setOnClickListener(null);
						if (count < 2) {
							count = 2;
							et_count.setText(String.valueOf(count));
							et_count.setSelection(String.valueOf(count)
									.length());
							Logger.logDebug("设置 count " + count);
						}
					} else {
						tv_minus.setTextColor(getResources().getColor(
								R.color.red));
						tv_minus.setOnClickListener(AASplitActivity.this);
					}

					userCount = count;
					splitAmount = calcSplitAmount(aaSession.amount, count);
					tv_amount.setText(MoneyFormat.formatMoney(splitAmount));
				} catch (final Exception e) {
				}

			}
		});
	}

	@Override
	public void onClick(final View view) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("page", "aa_split");
		switch (view.getId()) {
		case R.id.tv_minus:
			params.put("name", "minus");
			adjustCount(-1);
			break;
		case R.id.tv_plus:
			params.put("name", "plus");
			adjustCount(1);
			break;
		case R.id.bt_confirm:
			final String countStr = et_count.getText().toString().trim();
			try {
				// The count is reparsed rather than taken from userCount; a parse failure returns
				// before the analytics event is recorded.
				userCount = Integer.parseInt(countStr);
				splitAmount = calcSplitAmount(aaSession.amount, userCount);
			} catch (final Exception e) {
				showToast("请输入正确的消费人数", Toast.LENGTH_SHORT);
				return;
			}
			params.put("name", "confirm");
			final Intent data = new Intent();
			data.putExtra("user_count", userCount);
			// split_amount is sent as the formatted string, not as the BigDecimal.
			data.putExtra("split_amount",
					MoneyFormat.formatMoney(splitAmount));
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
		// Taps on any other view record the event with only the page name.
		AnalyticsUtil.recordEventWithParams(this, "click", params);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aa_split);
		// Views must be bound and the colors read before initSplit uses them.
		bindViews();
		disabledColor = getResources().getColor(R.color.grey);
		enabledColor = getResources().getColor(R.color.red);
		initSplit();
		AnalyticsUtil.recordEventName(this, "aa_split");
	}
}
