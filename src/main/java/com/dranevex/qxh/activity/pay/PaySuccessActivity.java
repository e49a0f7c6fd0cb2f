package com.dranevex.qxh.activity.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.bean.Order;

/**
 * Payment done: shows the payee and the amount of the "order" extra. Leaving it in any way
 * returns RESULT_OK, which closes the pay screens that led here.
 */
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

    Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        order = (Order) getIntent().getSerializableExtra("order");
        ((TextView) findViewById(R.id.tv_name)).setText(getPayeeName());
        ((TextView) findViewById(R.id.pay_success_amount)).setText(getString(R.string.unit, order.absAmount()));
        findViewById(R.id.bt_confirm).setOnClickListener(this);
        // Set at once, so Back, Up and the button all return it.
        setResult(RESULT_OK);
    }

    protected String getPayeeName() {
        return order.merchant_short_name;
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
