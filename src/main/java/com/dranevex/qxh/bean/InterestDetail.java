/*
 * Serializable interest record: ratio and repay time as strings, bill amount defaulting to zero,
 * and overdue days.
 */
package com.dranevex.qxh.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class InterestDetail implements Serializable {
	public String interest_ratio;
	public BigDecimal bill_amount = BigDecimal.ZERO;
	public String expected_repay_time;
	public int overdue_day;

}
