/*
 * Orders Feedback objects by create_time ascending, so earlier entries come first.
 */
package com.dranevex.qxh.adapter;

import com.dranevex.qxh.bean.Feedback;

import java.util.Comparator;

class FeedbackTimeComparator implements Comparator {
    @SuppressWarnings("unused")
    final FeedbackAdapter owner;

    FeedbackTimeComparator(FeedbackAdapter owner) {
        this.owner = owner;
    }

    public int compareCreateTime(Feedback f1, Feedback f2) {
        // Uses only the sign of the difference: create_time 5 against 3 gives 1, and equal times
        // give 0.
        return (f1.create_time - f2.create_time > 0) ? 1 : (
                f1.create_time - f2.create_time < 0 ? -1 : 0);
    }

    @Override
    public int compare(Object o1, Object o2) {
        Feedback a = (Feedback) o1;
        Feedback b = (Feedback) o2;
        return compareCreateTime(a, b);
    }
}
