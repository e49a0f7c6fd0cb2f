/*
 * Payment confirmation dialog showing the payee name, the order amount, any deductions and a
 * password field. The constructor builds all views at once, so merchant, order and context are
 * needed up front; the pay button starts disabled and is switched through setSubmitEnabled.
 * Pressing pay hands the typed password to the TextConfirmCallback from setCallback, which decides
 * what follows, and clearPassword lets it reset the input. show forces the soft keyboard up.
 */
package com.dranevex.qxh.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.bean.Coupon;
import com.dranevex.qxh.bean.DeductionDetail;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.QxhPassword;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.MoneyFormat;

public class PayPasswordDialog extends Dialog implements DialogInterface, ButtonStateListener {

	private Button cancelButton;
	
	private Button payButton;

	/**
	 * Package-private so PayConfirmClickListener can read the password text.
	 */
	QxhPassword passwordInput;

	private Merchant merchant;

	private TextView amountView;

	private TextView deductionView;

	private Order order;

	private Context context;

	private TextView nameView;

	private String displayName;

	private TextView noPasswordTipView;

	/**
	 * Stays null until setCallback; a confirm click then does nothing.
	 */
	TextConfirmCallback callback;

	private Coupon coupon;

	public PayPasswordDialog(Context context, Merchant merchant, Order order, String displayName) {
		super(context, R.style.ThemeDialogCustom);
		this.merchant = merchant;
		this.order = order;
		this.context = context;
		// Fields are assigned before initViews, which reads merchant, order, context and
		// displayName.
		this.displayName = displayName;
		setContentView(R.layout.dialog_pay_password);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		initViews();
	}

	private void initViews() {
		nameView = (TextView) findViewById(R.id.tv_name);
        // An empty or null display name falls back to the merchant's short name, so merchant must
        // then be non-null.
        if (!TextUtils.isEmpty(displayName)) {
            nameView.setText(displayName);
        } else {
            nameView.setText(merchant.short_name);
        }

		amountView = (TextView) findViewById(R.id.tv_amount);
		String amountStr = context.getString(R.string.unit, MoneyFormat.formatMoney(order.amount));
		Spannable spannable = new SpannableString(amountStr);
		int hugeSize = context.getResources().getDimensionPixelSize(R.dimen.font_huge);
		// The span split is by position: every character except the last gets the huge size, the
		// last one the small size. It relies on the formatted text ending in a single-character
		// unit.
		spannable.setSpan(new AbsoluteSizeSpan(hugeSize), 0, spannable.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		int smallSize = context.getResources().getDimensionPixelSize(R.dimen.font_small);
		spannable.setSpan(new AbsoluteSizeSpan(smallSize), spannable.length() - 1, spannable.length(),
		        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		amountView.setText(spannable);

		deductionView = (TextView) findViewById(R.id.tv_deduction);
        updateDeduction();

		noPasswordTipView = (TextView) findViewById(R.id.tv_no_password_tip);
		// The tip is hidden here and nothing in this class shows it.
		noPasswordTipView.setVisibility(View.GONE);

		passwordInput = (QxhPassword) findViewById(R.id.password);
		passwordInput.setInputListener(new PasswordInputListener(this));

		cancelButton = (Button) findViewById(R.id.bt_cancel);
		cancelButton.setOnClickListener(new PayCancelClickListener(this));
		payButton = (Button) findViewById(R.id.bt_pay);
		payButton.setOnClickListener(new PayConfirmClickListener(this));

		// Pay stays disabled until setSubmitEnabled(true) is called.
		setSubmitEnabled(false);
	}

    private void updateDeduction() {
        // A null list hides the line; an empty list leaves it visible with empty text.
        if (order.deduction_detail == null) {
            deductionView.setVisibility(View.GONE);
        } else {
            StringBuilder deductionBuilder = new StringBuilder();
            for (DeductionDetail deduction : order.deduction_detail) {
                // Each entry becomes desc, the formatted amount and 元, followed by two spaces.
                deductionBuilder.append(deduction.desc).append(MoneyFormat.formatMoney(deduction.amount)).append("元")
                        .append("  ");
            }
            if (deductionBuilder.length() > 0) {
            	// Removes one character of the trailing separator.
            	deductionBuilder.deleteCharAt(deductionBuilder.length() - 1);
            }
            deductionView.setText(deductionBuilder.toString());
            deductionView.setVisibility(View.VISIBLE);
        }
    }

    public void clearPassword() {
		passwordInput.clearPassword();
	}
	
	public void setCallback(TextConfirmCallback callback) {
		this.callback = callback;
	}
	
	public void setCoupon(Coupon coupon) {
		// The field is set first, then the text is rebuilt from the order's deduction list.
		this.coupon = coupon;
		updateDeduction();
	}

	@Override
	public void setSubmitEnabled(boolean enabled) {
		// Outside a BaseActivity the button state is left unchanged and an error is logged.
		if (context instanceof BaseActivity) {
			((BaseActivity) context).setButtonEnabled(enabled, payButton);
		} else {
			Logger.logError("qxh", "context should a base activity.");
		}
	}
	
	@Override
	public void show() {
		super.show();
		
		// Runs on every show, keeping the soft keyboard visible for the password input.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
