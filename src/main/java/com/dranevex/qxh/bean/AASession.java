/*
 * Serializable holder for an AA session: owner, session code and its expiry, user count, received,
 * split and total amounts, QR content, bound order number, coupon and owner name. Its format
 * methods turn the amounts into money strings through MoneyFormat and the expiry milliseconds into
 * cached "MM-dd HH:mm" text.
 */
package com.dranevex.qxh.bean;

import com.dranevex.qxh.util.MoneyFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AASession implements Serializable {
	/**
	 * One formatter shared by every instance; it renders in the device's default time zone.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	public boolean expired;
	public long owner_user_id;
	public String aa_session_code;
	public long aa_code_expire_at;
	public int user_count;
	public long aa_session_id;
	public BigDecimal received_amount;
	public BigDecimal split_amount;
	public BigDecimal amount;

	public String qr_code_content;
	
	public String bound_order_no;

	public Coupon aa_coupon;
	public String owner_user_name;

	private String aa_expire_date;

	/**
	 * Uses the absolute value, so a negative split_amount prints like a positive one; split_amount
	 * must be non-null here.
	 */
	public String formatAAAmount() {
		return MoneyFormat.formatMoney(split_amount.abs());
	}

	/**
	 * Computed on the first call and cached in aa_expire_date, so later changes to
	 * aa_code_expire_at are not reflected; the field is read as epoch milliseconds.
	 */
	public String formatAAExpireDate() {
		if (aa_expire_date == null) {
			Date date = new Date();
			date.setTime(aa_code_expire_at);
			aa_expire_date = simpleDateFormat.format(date);
		}
		return aa_expire_date;
	}

	public String formatAAReceivedAmount() {
		return MoneyFormat.formatMoney(received_amount.abs());
	}
}
