/*
 * Both checks need the whole string to match. Spaces, dashes or a +86 prefix fail, and lower-case
 * x is accepted at the end of an ID.
 */
package com.dranevex.qxh.util;

/**
 * Checks a mainland mobile number (11 digits starting with 1) and an 18-character resident ID
 * number (17 digits, then a digit or X).
 */
public class PhoneValidator {

    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean isValidIdCard(String id) {
        return id != null && id.matches("\\d{17}[\\dXx]");
    }
}
