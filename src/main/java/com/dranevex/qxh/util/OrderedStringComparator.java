/*
 * Sorts strings ascending when order is positive and descending when it is zero or negative. For
 * example, "a" against "b" gives a negative result for order 1 and a positive one for 0.
 * Non-String elements throw ClassCastException.
 */
package com.dranevex.qxh.util;

import java.util.Comparator;

final class OrderedStringComparator implements Comparator {
    final int order;

    OrderedStringComparator(int order) {
        this.order = order;
    }

    public int compareStrings(String str1, String str2) {
        if (order > 0) {
            return str1.compareTo(str2);
        } else {
            return -str1.compareTo(str2);
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareStrings((String) o1, (String) o2);
    }
}
