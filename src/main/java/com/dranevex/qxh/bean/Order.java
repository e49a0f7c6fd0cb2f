/*
 * Holds one order as read from the server and formats it for lists and detail screens: the amount
 * with or without a sign, the pay time in three layouts, a status label and a short item name.
 * Money fields start at BigDecimal.ZERO, so a value the server leaves out reads as zero. The class
 * is Serializable and Comparable by order_id.
 */
package com.dranevex.qxh.bean;

import android.text.TextUtils;

import com.dranevex.qxh.util.MoneyFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One order. Payments carry a negative amount, refunds a positive one. Types: 1 and 2 AA (2 = the
 * share the user paid), 3 refund, 4 mobile recharge, anything else a merchant payment. Sorting puts
 * the newest (highest order_id) first.
 */
public class Order implements Serializable, Comparable<Order> {
    public long order_id;
    public String order_no;
    public long user_id;
    public int type;
    public long merchant_id;
    public String merchant_account_no;
    public String merchant_short_name;
    public String merchant_address;
    public String logo_url;
    public String description;
    /**
     * For mobile recharge "product-phone number".
     */
    public String item_name;
    /**
     * 支付时间, epoch millis.
     */
    public long pay_time;

    /**
     * Negative for money out and positive for money back. formatAmount and absAmount treat null as
     * zero.
     */
    public BigDecimal amount = BigDecimal.ZERO;
    /**
     * 优惠前金额; zero when the server did not send it.
     */
    public BigDecimal original_amount = BigDecimal.ZERO;
    /**
     * 满减折扣
     */
    public BigDecimal deduction = BigDecimal.ZERO;
    /**
     * 优惠券抵扣
     */
    public BigDecimal user_deduction = BigDecimal.ZERO;
    public String user_deduction_description;
    public List<DeductionDetail> deduction_detail;

    public long aa_session_id;
    public BigDecimal aa_amount = BigDecimal.ZERO;
    public boolean aa_expired;

    public String recharge_status;
    /**
     * The order a refund belongs to.
     */
    public String bound_order_no;
    public Order bound_order;

    public OrderAction next_action;
    public OrderAction pop_action;

    /**
     * Amount without sign, e.g. "120.50".
     */
    public String absAmount() {
        return MoneyFormat.formatMoney(amount == null ? BigDecimal.ZERO : amount.abs());
    }

    /**
     * Amount with its sign: "-120.50" for a payment, "+30.00" for money back.
     */
    public String formatAmount() {
        String money = MoneyFormat.formatMoney(amount == null ? BigDecimal.ZERO : amount);
        // Only a positive amount gets a "+". A negative amount keeps the minus that formatMoney
        // writes, and zero gets no sign.
        return amount != null && amount.signum() > 0 ? "+" + money : money;
    }

    /**
     * List time, e.g. "03-15 12:30".
     */
    public String formatTime() {
        // A new formatter is built on each call and uses the device's default time zone. A
        // pay_time of 0 shows the start of 1970 in that zone.
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(pay_time));
    }

    /**
     * Detail time, e.g. "2015-03-15 12:30:45".
     */
    public String formatTimeDetail() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(pay_time));
    }

    /**
     * Recharge list time, e.g. "2015-03-15 12:30".
     */
    public String formatPayTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(pay_time));
    }

    /**
     * 当前状态: refunds are refunded, a recharge shows its recharge state, everything else paid.
     */
    public String formatStatus() {
        // A refund gets the refund label first, whatever recharge_status says.
        if (type == 3) {
            return "已退款";
        }
        // A recharge with no status falls through to the paid label.
        if (type == 4 && !TextUtils.isEmpty(recharge_status)) {
            return recharge_status;
        }
        return "支付成功";
    }

    /**
     * Item name for a list row; a phone recharge ("product-phone number") shows the product only.
     */
    public String getItemName() {
        if (TextUtils.isEmpty(item_name)) {
            return "";
        }
        if (type == 4 || type == 3) {
            // Only the part before the first '-' is kept, and a name with no '-' comes back whole.
            return item_name.split("-")[0];
        }
        return item_name;
    }

    @Override
    public int compareTo(Order another) {
        if (order_id == another.order_id) {
            return 0;
        }
        // Higher ids sort first: comparing 12 with 7 gives -1, so 12 comes before 7. Orders with
        // equal ids compare as equal even if their other fields differ.
        return order_id < another.order_id ? 1 : -1;
    }
}
