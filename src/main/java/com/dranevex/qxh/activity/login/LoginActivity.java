/*
 * Signs a user in by cellphone and password, and offers paths to password reset and registration.
 * The login button sends the phone number with spaces removed, a salted MD5 of the password, a
 * device id and a possibly reused identity id to UserApi. The reply then either stores the user
 * info and moves on, hands the number and a server nonce to LoginSMSActivity for SMS verification,
 * or shows the server message. Back navigation, from the key or the home button, returns to
 * ContainerActivity when the screen was opened from the welcome screen, and closes it in every
 * case.
 */
package com.dranevex.qxh.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.activity.password.ResetPasswdCellphoneActivity;
import com.dranevex.qxh.activity.register.InputPhoneNameCardActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.ClearableEditText;
import com.dranevex.qxh.ui.EditTextBinder;
import com.dranevex.qxh.ui.PhoneTextWatcher;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Md5Utils;
import com.dranevex.qxh.util.UserStore;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ButtonStateListener {

	private TextView tv_find_password;
	private Button bt_login;
	private ClearableEditText cet_phone;
	private ClearableEditText cet_password;

	/**
	 * The phone field gets a PhoneTextWatcher, and the login button starts disabled through
	 * setSubmitEnabled. EditTextBinder receives this activity as the ButtonStateListener and pairs
	 * the two fields with the keys verify_phone and verify_num by array position.
	 */
	private void initViews() {
		cet_phone.addTextChangedListener(new PhoneTextWatcher(cet_phone));
		bt_login.setOnClickListener(this);
		setSubmitEnabled(false);
		tv_find_password.setOnClickListener(this);
		EditTextBinder.bind(this, new TextView[] { cet_phone, cet_password },
				new String[] { "verify_phone", "verify_num" });
	}

	// Opened from the welcome screen: go on to the main container
	private boolean gotoContainerIfFromWelcome() {
		Bundle bundle = getIntent().getExtras();
		// Only a refer extra equal to welcome, in any case, redirects; a missing bundle or any
		// other value returns false, and the callers finish the activity either way.
		if (bundle != null && bundle.containsKey("refer")) {
			if ("welcome".equalsIgnoreCase(bundle.getString("refer"))) {
				gotoActivity(ContainerActivity.class);
				return true;
			}
		}
		return false;
	}

	private void login() {
		final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
		// The stored identity id is sent only when a current user exists and the typed number,
		// spaces stripped, matches that user's cellphone ignoring case; for example, typing "123
		// 4567" for a stored "1234567" keeps it, while a different number, or a null stored id,
		// sends an empty string.
		String identity_id = "";
		User user = QxhApplication.getCurrentUser();
		final String cellphone = cet_phone.getText().toString().replaceAll(" ", "");
		if (user != null) {
			identity_id = user.identity_id;
		}
		if (null == identity_id) {
			identity_id = "";
		}
		if (user != null && !cellphone.equalsIgnoreCase(user.cellphone)) {
			identity_id = "";
		}

		// The password is never sent as typed: Md5Utils.md5 hashes it with a fixed salt string,
		// and cellphone must be final because the callback later passes it to the SMS screen.
		UserApi.loginByCellphone(identity_id, cellphone, Md5Utils.md5(cet_password.getText().toString(), "YOUR_PASSWORD_SALT"), QxhApplication.deviceGuid, new DialogResponseListener(LoginActivity.this, loadingDialog) {

			@Override
			public void onResponse(Object obj) {
				handleResponse((JSONObject) obj);
			}

			@Override
			public void handleResponse(JSONObject response) {
				loadingDialog.dismiss();
				String status = response.optString("status");
				// SUCCESS is matched ignoring case but REQUIRE_SMS only exactly. On success the
				// raw data object is saved through UserStore before loadConfig and the next
				// screen, and this screen then finishes.
				if ("SUCCESS".equalsIgnoreCase(status)) {
					UserStore.saveUserInfo(response.optJSONObject("data").toString());
					loadConfig();
					gotoLoginNextActivity();
					finish();
				} else if ("REQUIRE_SMS".equals(status)) {
					JSONObject data = response.optJSONObject("data");
					// The SMS screen needs both the cleaned cellphone and the server nonce to
					// verify the code; this activity is not finished here, so it stays beneath the
					// SMS screen.
					Intent intent = new Intent(LoginActivity.this, LoginSMSActivity.class);
					intent.putExtra("cellphone", cellphone);
					intent.putExtra("nonce", data.optString("nonce"));
					startActivity(intent);
				} else {
					String message = response.optString("message");
					showToast(message, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	@Override
	public void setSubmitEnabled(boolean enabled) {
		setButtonEnabled(enabled, bt_login);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			login();
			AnalyticsUtil.recordClick(this, "login", "login");
			break;
		case R.id.tv_find_password:// 跳转到重置密码的界面
			gotoActivity(ResetPasswdCellphoneActivity.class);
			AnalyticsUtil.recordClick(this, "login", "find_password");
			break;
		default:
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		bindViews();
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_item, menu);
		// The shared menu resource is reused, and its first item is retitled as register; its id
		// mn_item is handled in onOptionsItemSelected.
		menu.getItem(0).setTitle(R.string.register);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default back handling never runs; the
		// redirect and finish() replace it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AnalyticsUtil.recordClick(this, "login", "back");
			gotoContainerIfFromWelcome();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			AnalyticsUtil.recordClick(this, "login", "back");
			gotoContainerIfFromWelcome();
			finish();
			break;
		case R.id.mn_item:
			AnalyticsUtil.recordClick(this, "login", "register");
			gotoActivity(InputPhoneNameCardActivity.class);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

}
