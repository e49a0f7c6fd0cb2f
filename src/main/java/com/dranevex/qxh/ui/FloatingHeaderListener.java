/*
 * Single-method callback; MerchantListView only calls it when the state changes.
 */
package com.dranevex.qxh.ui;

/**
 * Told by MerchantListView whether its first header has scrolled out of view (true) or is back
 * in view (false).
 */
public interface FloatingHeaderListener {
    void setFloatingHeaderVisible(boolean visible);
}
