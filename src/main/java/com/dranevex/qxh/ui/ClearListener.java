/*
 * Single-method callback taking no argument, so listeners learn only that a clear happened.
 */
package com.dranevex.qxh.ui;

/**
 * Told when ClearableEditText's clear icon empties the field.
 */
public interface ClearListener {
    void onClear();
}
