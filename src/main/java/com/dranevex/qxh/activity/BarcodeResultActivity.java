/*
 * Shows the string extra "result" from the launching intent in a single TextView when the screen
 * is created.
 */
package com.dranevex.qxh.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dranevex.qxh.R;

public class BarcodeResultActivity extends BaseActivity {
    private TextView tv_barcode_result;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_result);
        tv_barcode_result = (TextView)findViewById(R.id.tv_barcode_result);
        String result = getIntent().getStringExtra("result");
        tv_barcode_result.setText(result);
    }
}
