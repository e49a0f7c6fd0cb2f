/*
 * Builds a repayment summary from the current user once, at construction, so later changes to the
 * user do not show up in the dialog. The cancel view dismisses. The tv_repay view reports which 0
 * and the bt_repay view reports which 1 to confirmListener, and neither of those dismisses.
 * Whether interest is positive decides the layout: one version emphasizes the debt amount, the
 * other hides the interest and debt rows.
 */
package com.dranevex.qxh.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.util.MoneyFormat;

import java.math.BigDecimal;

public class RepayInfoDialog extends Dialog implements DialogInterface {

    private Context context;
    OnClickListener confirmListener;

    public RepayInfoDialog(Context context) {
        super(context, R.style.ThemeDialogCustom);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_repay_info, null);
        setContentView(view);
        // Outside touches are ignored, but back press still cancels, since setCancelable stays at
        // its default.
        setCanceledOnTouchOutside(false);
        bindData(view);
    }

    private void bindData(View view) {
        // The user, its interest, its amount_to_repay and its unsettled_amount must be non-null,
        // because they are dereferenced or passed to BigDecimal.add below.
        User user = QxhApplication.getCurrentUser();
        // A duration is shown in parentheses only when it is non-empty; otherwise the layout's
        // default text stays.
        if (!TextUtils.isEmpty(user.bill_duration)) {
            ((TextView) view.findViewById(R.id.tv_bill_duration)).setText("(" + user.bill_duration + ")");
        }
        TextView amountView = (TextView) view.findViewById(R.id.tv_amount);
        amountView.setText(context.getString(R.string.unit, MoneyFormat.formatMoney(user.bill_amount)));

        TextView amountTipView = (TextView) view.findViewById(R.id.tv_amount_tip);
        TextView interestView = (TextView) view.findViewById(R.id.tv_interest);
        interestView.setText(context.getString(R.string.unit, MoneyFormat.formatMoney(user.interest)));
        TextView interestTipView = (TextView) view.findViewById(R.id.tv_interest_tip);
        TextView debtAmountView = (TextView) view.findViewById(R.id.tv_debt_amount);
        debtAmountView.setText(context.getString(R.string.unit, MoneyFormat.formatMoney(user.amount_to_repay)));
        TextView debtAmountTipView = (TextView) view.findViewById(R.id.tv_debt_amount_tip);

        TextView unsettledView = (TextView) view.findViewById(R.id.tv_unsettle);
        unsettledView.setText(context.getString(R.string.unit, MoneyFormat.formatMoney(user.unsettled_amount)));
        if (!TextUtils.isEmpty(user.unsettled_duration)) {
            ((TextView) view.findViewById(R.id.tv_unsettled_duration)).setText("(" + user.unsettled_duration + ")");
        }

        TextView total = (TextView) view.findViewById(R.id.tv_total);
        // The total is computed here: for example, 120.00 to repay plus 30.50 unsettled gives
        // 150.50 before formatting. Unlike the other amounts, it is not wrapped in the unit
        // string.
        total.setText(MoneyFormat.formatMoney(user.amount_to_repay.add(user.unsettled_amount)));

        // Only a strictly positive interest keeps the debt rows. Zero or negative interest hides
        // the interest and debt rows and makes the bill amount row the bold figure, with a fixed
        // tip label.
        if (user.interest.compareTo(BigDecimal.ZERO) > 0) {
            debtAmountView.setTypeface(Typeface.DEFAULT_BOLD);
            debtAmountTipView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            interestView.setVisibility(View.GONE);
            interestTipView.setVisibility(View.GONE);
            debtAmountView.setVisibility(View.GONE);
            debtAmountTipView.setVisibility(View.GONE);

            amountTipView.setText("已出账单");
            amountTipView.setTypeface(Typeface.DEFAULT_BOLD);
            amountView.setTypeface(Typeface.DEFAULT_BOLD);
        }

        view.findViewById(R.id.tv_repay).setOnClickListener(new RepayInfoRepayClick(this));

        view.findViewById(R.id.bt_cancel).setOnClickListener(new RepayInfoCancelClick(this));

        // bt_repay and tv_repay both go to confirmListener and differ only by which: 1 here, 0 for
        // tv_repay.
        view.findViewById(R.id.bt_repay).setOnClickListener(new RepayInfoConfirmClick(this));
    }

    public void setConfirmListener(OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }



}
