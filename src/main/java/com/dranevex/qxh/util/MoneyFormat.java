/*
 * Formats amounts with at least one integer digit and exactly two decimals: 3 gives "3.00" and 0.5
 * gives "0.50". A BigDecimal is converted to double first, and null gives "".
 */
package com.dranevex.qxh.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MoneyFormat {
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    public static String formatMoney(double money) {
        return decimalFormat.format(money);
    }

    public static String formatMoney(BigDecimal bigDecimal) {
        return bigDecimal == null ? "": decimalFormat.format(bigDecimal.doubleValue());
    }
}
