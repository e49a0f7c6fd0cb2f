/*
 * Formats dates and works out billing dates from a day of the month. getEndDate finds the pay date
 * through getNextDateOnDay, which works from the midnight given by truncateToDay, then moves it to
 * the due day with Calendar arithmetic. All calendars use the default time zone.
 */
package com.dranevex.qxh.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Both formatters use the default locale and time zone and are shared by all callers.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static DateFormat monthDayFormat = new SimpleDateFormat("MM月dd日");

    public static String formatDate(long timestamp) {
        // A long goes through Format.format(Object), which DateFormat takes as epoch milliseconds.
        return dateFormat.format(timestamp);
    }

    public static String formatMonthDay(Date date) {
        return monthDayFormat.format(date);
    }

    /**
     * Returns the first midnight on day monthDay that is not before baseDate. For example, with a
     * base of Mar 20 and day 15 this gives Apr 15; with a base of Mar 15 10:00 it also gives Apr
     * 15. A lenient Calendar rolls day 31 over in shorter months.
     */
    public static Date getNextDateOnDay(Date baseDate, int monthDay) {
        Calendar calendar = Calendar.getInstance();
        // Starting at midnight means a base of Mar 15 00:00 with day 15 gives Mar 15 itself, since
        // equal dates are not before.
        calendar.setTime(truncateToDay(baseDate));
        calendar.set(Calendar.DAY_OF_MONTH, monthDay);
        Date result = calendar.getTime();
        if (result.before(baseDate)) {
            calendar.add(Calendar.MONTH, 1);
            result = calendar.getTime();
        }
        return result;
    }

    /**
     * Moves payDate by dueDay - payDay days, adding a month when dueDay < payDay. For example, pay
     * 20 and due 5 from Apr 20 gives Apr 5, then May 5.
     */
    public static Date getEndDate(Date baseDate, int payDay, int dueDay) {
        Date payDate = getNextDateOnDay(baseDate, payDay);
        // if payday == dueday; if dueday < payday; if dueday > payday
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(payDate);

        if (payDay <= dueDay) { // dueDay >= payDay
            // For example, pay 5 and due 20 from Apr 1: the pay date is Apr 5, plus 15 days gives
            // Apr 20. Equal days give the pay date itself.
            calendar.add(Calendar.DAY_OF_MONTH, dueDay - payDay);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, dueDay - payDay);
            calendar.add(Calendar.MONTH, 1); // push one month
        }

        return calendar.getTime();
    }

    /**
     * Midnight in the default time zone.
     */
    public static Date truncateToDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // All four fields are cleared so that dates on the same day compare equal.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
