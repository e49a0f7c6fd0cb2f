/*
 * Shows the approval message with the current user's credit limit filled in. The button sends the
 * user to ContainerActivity and finishes this screen.
 */
package com.dranevex.qxh.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.bean.User;

/**
 * Told once that the application was approved, with the credit limit; the button leads to the
 * "my" tab.
 */
public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {

    /** Set by the caller that decides to open this screen. */
    public static boolean shown = false;

    private TextView tv_desc;
    private Button bt_confirm;

    /**
     * True once this screen has been opened, so callers do not open it again.
     */
    public static boolean wasShown() {
        // Returns the static flag as it stands; because it is static, it is false again in a new
        // process.
        return shown;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        bindViews();
        User user = QxhApplication.getCurrentUser();
        // Without a user or a limit, the layout's default text stays.
        if (user != null && user.credit_limit != null) {
            // intValue drops any fraction, so a limit of 3000.5 is shown as 3000.
            tv_desc.setText(getString(R.string.register_success_desc, String.valueOf(user.credit_limit.intValue())));
        }
        bt_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("tab", 2);
        // If a ContainerActivity is already in the task, CLEAR_TOP closes every screen above it,
        // so the back stack ends at the container.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
