/*
 * Serializable billing-cycle record with amounts, cycle number and millisecond timestamps for
 * creation, cycle start and end, and expected repayment. Each format method builds its display
 * text on the first call and caches it in a private string, so changing a timestamp after that
 * call does not change the output.
 */
package com.dranevex.qxh.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Bill implements Serializable {
	/**
	 * Shared "yyyy-MM-dd" formatter in the default time zone, used by every date method here.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 账单金额
	 */
	public BigDecimal balance = BigDecimal.ZERO;
	/**
	 * 已出账单总金额
	 */
	public BigDecimal amount = BigDecimal.ZERO;
	/**
	 * 账单日期
	 */
	public long create_time;
	/**
	 * 账单期数
	 */
	public long cycle_no;
	/**
	 * 账单结束日时间戳
	 */
	public long end_date;
	/**
	 * 账单开始日时间戳
	 */
	public long start_date;

	/**
	 * 预计还款日
	 */
	public long expected_repay_time;
	private String str_bill_time;
	private String str_bill_time_without_hint;
	private String str_bill_title;
	private String str_repay_time;

	public String formatBillTime() {
		// Prefixes the date with the bill-day label; formatBillTimeWithoutHint gives the bare date
		// from the same create_time.
		if (str_bill_time == null) {
			Date date = new Date();
			date.setTime(create_time);
			str_bill_time = "账单日:" + simpleDateFormat.format(date);
		}
		return str_bill_time;
	}

	public String formatBillTimeWithoutHint() {
		if (str_bill_time_without_hint == null) {
			Date date = new Date();
			date.setTime(create_time);
			str_bill_time_without_hint = simpleDateFormat.format(date);
		}
		return str_bill_time_without_hint;
	}

	/**
	 * 以账单周期中点所在的月份生成标题(x月账单)
	 * 
	 * @return
	 */
	public String formatBillTitle() {
		if (str_bill_title == null) {
			Calendar calendar = Calendar.getInstance();
			// The midpoint of the cycle picks the month: start 20 Jan and end 19 Feb give about 4
			// Feb, so the title reads 2月账单. Calendar.MONTH is zero-based, hence the +1.
			calendar.setTimeInMillis((start_date + end_date) / 2);
			str_bill_title = ((calendar.get(Calendar.MONTH) + 1) + "月账单");
		}
		return str_bill_title;

	}

	public String formatRepayTime() {
		// Cached like the others; expected_repay_time is read as epoch milliseconds.
		if (str_repay_time == null) {
			Date date = new Date();
			date.setTime(expected_repay_time);
			str_repay_time = "到期还款日:" + simpleDateFormat.format(date);
		}
		return str_repay_time;
	}
}
