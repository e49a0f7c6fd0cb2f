/*
 * Serializable data holder with no logic; besides the repaid amount it carries the bill, interest
 * and unsettled figures and the card used.
 */
package com.dranevex.qxh.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One repayment as the repay calls return it. Amounts start at zero, as the detail screen compares
 * them without null checks.
 */
public class Repayment implements Serializable {
    public String repayment_no;
    /**
     * PAID, FAILED or PROCESSING.
     */
    public String state;
    /**
     * 还款金额
     */
    public BigDecimal amount = BigDecimal.ZERO;
    public BigDecimal bill_amount = BigDecimal.ZERO;
    public BigDecimal interest = BigDecimal.ZERO;
    public BigDecimal unsettled_amount = BigDecimal.ZERO;
    public String bill_duration;
    public String unsettled_duration;
    /**
     * A primitive, so it reads as 0 when never set.
     */
    public long card_id;
    public String bank_name;
    public String bank_card_tail_no;
    /**
     * 还款时间, epoch millis.
     */
    public long repay_time;
    /**
     * May be null; unlike the amounts it has no default.
     */
    public InterestDetail interest_detail;
}
