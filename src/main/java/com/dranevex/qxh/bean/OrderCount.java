/*
 * Holds one month's total for grouping the order list; the month string drives the display text, a
 * numeric id and the sort order, so all three assume the yyyy-MM shape.
 */
package com.dranevex.qxh.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One month of the order list: the month ("yyyy-MM") and the sum of its order amounts. Sorting
 * puts the newest month first.
 */
public class OrderCount implements Serializable, Comparable<OrderCount> {
    public BigDecimal amount = BigDecimal.ZERO;
    public String count_month;

    /**
     * "2015-03" gives "2015年03月".
     */
    public String formatGroupTime() {
        // A null month, or one shorter than seven characters, is returned unchanged rather than
        // cut.
        if (count_month == null || count_month.length() < 7) {
            return count_month;
        }
        return count_month.substring(0, 4) + "年" + count_month.substring(5, 7) + "月";
    }

    /**
     * Stable group id: "2015-03" gives 201503.
     */
    public long getId() {
        try {
            // A null or non-numeric month ends in the catch and gives 0.
            return Long.parseLong(count_month.replace("-", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int compareTo(OrderCount another) {
        // The arguments are swapped so "2015-04" sorts before "2015-03"; plain string order works
        // because the zero-padded yyyy-MM form orders like dates.
        return another.count_month.compareTo(count_month);
    }
}
