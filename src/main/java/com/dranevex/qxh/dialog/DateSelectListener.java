/*
 * Callback for a confirmed date; month is zero-based, as Calendar numbers it.
 */
package com.dranevex.qxh.dialog;

import android.content.DialogInterface;

public interface DateSelectListener {
	void onDateSelected(DialogInterface dialog, int year, int month, int day);
}
