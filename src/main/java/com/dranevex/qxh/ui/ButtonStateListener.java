/*
 * Single-method callback, so an activity or dialog can receive the result of the field checks
 * directly.
 */
package com.dranevex.qxh.ui;

/**
 * Told by EditTextBinder whether every bound field passes its rule. The argument means "enabled"
 * and is normally handed straight to BaseActivity.setButtonEnabled.
 */
public interface ButtonStateListener {
    void setSubmitEnabled(boolean enabled);
}
