package com.dranevex.qxh.activity.aa;

import android.os.Bundle;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;

/**
 * The payer's screen for typing the payee's AA code (et_code), opened from the AA scanner's menu.
 */
public class AAPayCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aa_pay_code);
    }
}
