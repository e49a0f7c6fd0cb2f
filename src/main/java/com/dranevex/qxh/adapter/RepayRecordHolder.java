/*
 * Keeps a repayment row's amount, date and state text views for rebinding.
 */
package com.dranevex.qxh.adapter;

import android.widget.TextView;

class RepayRecordHolder {
  final RepayRecordAdapter adapter;

  TextView amount;
  TextView date;
  TextView state;

  RepayRecordHolder(RepayRecordAdapter adapter) {
    this.adapter = adapter;
  }
}
