/*
 * Serializable row data; amount defaults to zero, so a row without one holds zero rather than
 * null.
 */
package com.dranevex.qxh.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One row of the repayment records.
 */
public class RepayRecord implements Serializable {
    public String repayment_no;
    public BigDecimal amount = BigDecimal.ZERO;
    /**
     * epoch millis
     */
    public long repay_time;
    public String state_desc;
}
