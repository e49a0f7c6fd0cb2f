/*
 * Attaches one shared TextWatcher to all the given views; each change in any of them re-runs every
 * rule and reports the combined result, and nothing is reported before the first change.
 */
package com.dranevex.qxh.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * Binds input fields to a ButtonStateListener: after every change of any bound field the listener
 * is told whether all of them pass their rules. Callers disable their button themselves before
 * binding.
 * <p>
 * Rules: "string" non-empty after trim; "verify_phone" 11 digits once spaces are removed;
 * "verify_num" non-empty (also used on password fields); "identity_id" 15 digits, or 17 digits
 * and a digit or X; "decimal" a number above 0; "verify_3digits" exactly 3 digits. An int rule is
 * a minimum length.
 */
public class EditTextBinder {

    public static void bind(ButtonStateListener listener, TextView view, String rule) {
        bind(listener, new TextView[]{view}, new String[]{rule});
    }

    /**
     * The int overloads turn each minimum into its decimal string, which isValid later parses back
     * as a length rule.
     */
    public static void bind(ButtonStateListener listener, TextView view, int minLength) {
        bind(listener, new TextView[]{view}, new int[]{minLength});
    }

    public static void bind(ButtonStateListener listener, TextView[] views, int[] minLengths) {
        String[] rules = new String[minLengths.length];
        for (int i = 0; i < minLengths.length; i++) {
            rules[i] = String.valueOf(minLengths[i]);
        }
        bind(listener, views, rules);
    }

    /**
     * views and rules are read by index, so rules needs at least as many entries as views.
     */
    public static void bind(final ButtonStateListener listener, final TextView[] views, final String[] rules) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.setSubmitEnabled(isAllValid(views, rules));
            }
        };
        // The same watcher goes on every view, so editing any field re-checks all of them.
        for (TextView view : views) {
            view.addTextChangedListener(watcher);
        }
    }

    static boolean isAllValid(TextView[] views, String[] rules) {
        for (int i = 0; i < views.length; i++) {
            if (!isValid(views[i].getText().toString(), rules[i])) {
                return false;
            }
        }
        return true;
    }

    static boolean isValid(String text, String rule) {
        if ("string".equals(rule)) {
            return text.trim().length() > 0;
        } else if ("verify_phone".equals(rule)) {
            // E.g. "138 1234 5678" passes once its two spaces are removed.
            return text.replaceAll(" ", "").matches("\\d{11}");
        } else if ("verify_num".equals(rule)) {
            return text.trim().length() > 0;
        } else if ("identity_id".equals(rule)) {
            // Either case of X is accepted as the last character.
            return text.trim().matches("\\d{15}|\\d{17}[\\dXx]");
        } else if ("decimal".equals(rule)) {
            try {
                // Empty or non-numeric text throws and counts as invalid; "0.00" compares equal to
                // zero and fails.
                return new BigDecimal(text.trim()).compareTo(BigDecimal.ZERO) > 0;
            } catch (NumberFormatException e) {
                return false;
            }
        } else if ("verify_3digits".equals(rule)) {
            // Not trimmed, unlike the rules above.
            return text.matches("\\d{3}");
        }
        // Any other rule is read as a minimum length of the raw, untrimmed text, e.g. rule "6"
        // needs 6 characters; a rule that is not a number falls back to non-empty after trim.
        try {
            return text.length() >= Integer.parseInt(rule);
        } catch (NumberFormatException e) {
            return text.trim().length() > 0;
        }
    }
}
