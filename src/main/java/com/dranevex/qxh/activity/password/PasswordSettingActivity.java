/*
 * Routes two menu rows to their screens through the inherited gotoActivity: the change row opens
 * ChangePasswordActivity and the forgotten-password row opens ResetPasswdCellphoneActivity.
 */
package com.dranevex.qxh.activity.password;

import android.os.Bundle;
import android.view.View;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;

/**
 * Password menu of the "my" tab: change the login password, or reset a forgotten one.
 */
public class PasswordSettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_setting);
        findViewById(R.id.rl_change_password).setOnClickListener(this);
        findViewById(R.id.rl_forget_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_change_password:
                gotoActivity(ChangePasswordActivity.class);
                break;
            case R.id.rl_forget_password:
                gotoActivity(ResetPasswdCellphoneActivity.class);
                break;
            // Only the two rows are given this listener in onCreate, so other ids are not expected
            // here.
            default:
                break;
        }
    }
}
