package com.dranevex.qxh.activity.repay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.RepaymentApi;
import com.dranevex.qxh.bean.BankCard;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Md5Utils;

import org.json.JSONObject;

/**
 * Asks for the 6-digit pay password before repaying with the bound card from the "bank_card"
 * extra. The server answers a correct password with a nonce, which goes on with the card to
 * InputBoundCardInfoActivity.
 */
public class RepayPasswordActivity extends BaseActivity {

    private static final int PASSWORD_LENGTH = 6;

    private BankCard bankCard;
    private EditText et_pwd;
    private Button bt_password_next;

    private void initViews() {
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        bt_password_next = (Button) findViewById(R.id.bt_password_next);
        bt_password_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPassword();
            }
        });
        // Next is enabled only once all six digits are typed.
        setButtonEnabled(false, bt_password_next);
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setButtonEnabled(s.length() == PASSWORD_LENGTH, bt_password_next);
            }
        });
    }

    final void verifyPassword() {
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        String password = Md5Utils.md5(et_pwd.getText().toString(), "YOUR_PASSWORD_SALT");
        RepaymentApi.verifyPassword(password, "repay", new DialogResponseListener(this, loadingDialog) {
            @Override
            public void handleResponse(JSONObject response) {
                // A wrong password is cleared so it can be typed again.
                if (!"SUCCESS".equalsIgnoreCase(response.optString("status"))) {
                    et_pwd.setText("");
                }
                super.handleResponse(response);
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                String nonce = data == null ? null : data.optString("nonce", null);
                Intent intent = new Intent(RepayPasswordActivity.this, InputBoundCardInfoActivity.class);
                intent.putExtra("bank_card", bankCard);
                intent.putExtra("nonce", nonce);
                startActivityForResult(intent, 0x19);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As on the other repay screens, a RESULT_OK from the next step closes this one too.
        if (requestCode == 0x19 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repay_password);
        bankCard = (BankCard) getIntent().getExtras().get("bank_card");
        initViews();
    }
}
