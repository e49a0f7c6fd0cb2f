/*
 * Shows the rejection message passed in the "message" extra and offers one way out to
 * ContainerActivity. The confirm button, the Back key and the Up item all go through onClick with
 * bt_confirm, which sets RESULT_OK, clears the screens above ContainerActivity and finishes this
 * one.
 */
package com.dranevex.qxh.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.ContainerActivity;

public class RegisterFailActivity
        extends BaseActivity implements OnClickListener {
    private Button bt_confirm;
    private TextView tv_info;

    private void initViews() {
        bt_confirm.setOnClickListener(this);
        // If the extra is missing, the text from the layout stays.
        String info = getIntent().getStringExtra("message");
        if (info != null) {
            tv_info.setText(info);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                setResult(RESULT_OK);
                gotoActivityWithFlags(ContainerActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);//首页
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Up arrow is hidden, yet a home item still routes to the confirm path in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setContentView(R.layout.activity_register_fail);
        bindViews();
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The confirm path runs first and the key is then still passed to the base handler.
            onClick(bt_confirm);//点击
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onClick(bt_confirm);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
