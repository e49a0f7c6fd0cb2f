/*
 * Wires up the logged-out "my" screen. The login button and the register link both go to this
 * object's onClick, which records the tap and opens the login or registration screen.
 */
package com.dranevex.qxh.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.login.LoginActivity;
import com.dranevex.qxh.activity.register.InputPhoneNameCardActivity;
import com.dranevex.qxh.util.AnalyticsUtil;

public class UserNotLogin implements View.OnClickListener {

	private BaseActivity activity;
	private View root;

	/**
	 * Only the host activity is kept from the fragment, and the cast needs it to be a
	 * BaseActivity.
	 */
	public UserNotLogin(MyFragment fragment, View root) {
		this.activity = (BaseActivity) fragment.getActivity();
		this.root = root;
		this.bindButtons();
	}

	private void bindButtons() {
		Button btnLogin = (Button) this.root.findViewById(R.id.bt_login);
		btnLogin.setOnClickListener(this);

		TextView tvRegister = (TextView) this.root.findViewById(R.id.tv_register);
		tvRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by id; any other id does nothing.
		switch (v.getId()) {
		case R.id.bt_login:
			AnalyticsUtil.recordClick(activity, "my", "login");
			this.activity.gotoActivity(LoginActivity.class);
			break;
		case R.id.tv_register:
			AnalyticsUtil.recordClick(activity, "my", "register");
			this.activity.gotoActivity(InputPhoneNameCardActivity.class);
			break;
		}
	}

}
