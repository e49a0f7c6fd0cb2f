/*
 * Single-method callback; what the string means is up to the caller.
 */
package com.dranevex.qxh.ui;

/**
 * Gets one string result, e.g. the order number of an order action.
 */
public interface OnStringResultListener {
    void onStringResult(String result);
}
