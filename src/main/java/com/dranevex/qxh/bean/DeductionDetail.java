/*
 * Serializable deduction line: a description and an amount that defaults to zero.
 */
package com.dranevex.qxh.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class DeductionDetail implements Serializable {
	public BigDecimal amount = BigDecimal.ZERO;
	public String desc;
}
