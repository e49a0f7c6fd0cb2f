/*
 * Shows the payment steps. The button starts PayAmountActivity for a result, copying this screen's
 * extras and using the inherited requestCode, so PayBaseActivity handles what comes back.
 */
package com.dranevex.qxh.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranevex.qxh.R;

/**
 * How-to-pay steps, shown before the first payment. The button goes on to PayAmountActivity with
 * the same extras; a completed payment closes this screen too (see PayBaseActivity).
 */
public class PayTutorialActivity extends PayBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_tutorial);
        findViewById(R.id.bt_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, PayAmountActivity.class);
        intent.putExtras(getIntent());
        startActivityForResult(intent, requestCode);
    }
}
