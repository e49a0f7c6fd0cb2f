/*
 * Collects a phone number, name and identity card number, checks them locally and sends them to
 * the server registration check, whose reply is handed to the shared dispatcher in
 * RegisterBaseActivity. onCreate binds the views and then initForm wires the listeners, so the
 * fields must be bound before initForm touches them. The agreement checkbox reaches the binder
 * through a hidden TextView whose text follows the check state. Values saved under "temp_save" by
 * an earlier failed attempt are restored into the fields. Back and Up both return to
 * ContainerActivity when the screen was opened with refer "welcome", and otherwise keep their
 * default behaviour.
 */
package com.dranevex.qxh.activity.register;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.AgreementActivity;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.ClearableEditText;
import com.dranevex.qxh.ui.EditTextBinder;
import com.dranevex.qxh.ui.PhoneTextWatcher;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.PhoneValidator;

import org.json.JSONObject;

public class InputPhoneNameCardActivity extends RegisterBaseActivity implements OnClickListener,
        ButtonStateListener {
    Button bt_next;
    private ClearableEditText cet_phone;//手机号
    private ClearableEditText cet_name;//姓名
    private ClearableEditText cet_card_no;//身份证号
    private CheckBox cb_agree_register;
    private TextView tv_agreement;//协议

    /**
     * Expects a phone already stripped of spaces and an ID that has passed local checks; the name
     * is read and trimmed here at call time, and address is always sent empty.
     */
    private void startRegisterCheck(String phone, String identityId) {
        Logger.logDebug("start register check");
        String imei = QxhApplication.deviceGuid;
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        String name = cet_name.getText().toString().trim();
        String address = "";
        UserApi.registerUser(phone, identityId, name, address, imei, 1, new DialogResponseListener(this, loadingDialog) {
            @Override
            public void handleResponse(JSONObject json) {
                // The loading dialog is closed before dispatching, because the dispatcher may open
                // another screen or a dialog over this one.
                loadingDialog.dismiss();
                handleVerifyResult(InputPhoneNameCardActivity.this, phone, name, identityId, json);
            }
        });
    }

    /**
     * Returns true only when the launch extras carry refer equal to "welcome" (any letter case),
     * so callers know the event was consumed and skip the default back handling.
     */
    private boolean gotoContainerIfFromWelcome() {
        boolean result = false;
        Bundle data = getIntent().getExtras();
        if (data != null && data.containsKey("refer") && "welcome".equalsIgnoreCase(data.getString("refer"))) {
            gotoActivityWithFlags(ContainerActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);//ACTIVITY_CLEAR_TOP在启动Activity时，
//            如果同一栈中已经存在有相应的实例，保留最上面的Activity实例，把该Activity实例上面的其它Activity实例退出栈，并把intent传递给保留的这个Activity实例。
            result = true;
        }
        return result;
    }

    private void initForm() {

        // Only the phone field gets the formatting watcher, which is why submitForm removes spaces
        // before validating.
        cet_phone.addTextChangedListener(new PhoneTextWatcher(cet_phone));
        //假协议
        final TextView shadow_cb_agree_register = new TextView(this);
        shadow_cb_agree_register.setText("123456");
//协议选择与否
        cb_agree_register.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The hidden view is non-empty only while the box is checked, so the binder sees
                // an empty fourth field whenever the agreement is unticked.
                shadow_cb_agree_register.setText(isChecked ? "123456" : "");
            }
        });
        //小协议
        tv_agreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.recordClick(InputPhoneNameCardActivity.this, "input_user_info", "agreement");
                openAgreement();
            }
        });

        bt_next.setOnClickListener(this);

        // The button starts disabled and is switched through setSubmitEnabled, the
        // ButtonStateListener callback that this activity supplies to the binder.
        setSubmitEnabled(false);

        // Each view is paired with the number at the same index: phone 13, name 1, card number 18,
        // hidden agreement view 1.
        EditTextBinder.bind(this, new TextView[]{cet_phone, cet_name, cet_card_no, shadow_cb_agree_register},
                new int[]{13, 1, 18, 1});

        //非空，拿过来
        Bundle data = getIntent().getBundleExtra("temp_save");
        if (data != null) {
            // Restored values go through setText, so the phone watcher and the binder react to
            // them just as they would to typing.
            cet_phone.setText(data.getString("cellphone"));
            cet_name.setText(data.getString("name"));
            cet_card_no.setText(data.getString("identity_id"));
        }
        //获得焦点时，保证下一步按钮可见
        cet_card_no.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int[] location = new int[2];
                    bt_next.getLocationOnScreen(location);
                    int buttom = location[1] + bt_next.getHeight();
                    Rect localrect = new Rect();
                    final View last_view = (View) bt_next.getParent().getParent();
                    last_view.getWindowVisibleDisplayFrame(localrect);
                    // Compares the button's bottom edge on screen with the bottom of the visible
                    // window area; for example, a bottom of 1500 against a visible bottom of 1200
                    // gives 300, and the button's grandparent is scrolled up by 300.
                    final int shift = buttom - localrect.bottom;
                    if (shift > 0) {
                        //按钮被遮挡时，滚动偏移
                        last_view.scrollBy(0, shift);
                    }
                }
            }
        });

    }

    final void openAgreement() {
        Intent intent = new Intent(this, AgreementActivity.class);
        intent.putExtra("agreement_id", R.raw.user_agreement);
        startActivity(intent);
    }

    /**
     * Validation stops at the first bad field, phone before card number, showing one toast and
     * moving focus to that field; the name is not checked here.
     */
    private void submitForm() {
        String phone = cet_phone.getText().toString().replaceAll(" ", "");//点击下一步。首先验证手机号
        if (!PhoneValidator.isValidPhone(phone)) {
            showToast("手机号码有误", Toast.LENGTH_SHORT);
            cet_phone.requestFocus();//得到焦点
            return;
        }
        String identityId = cet_card_no.getText().toString().trim();
        if (!PhoneValidator.isValidIdCard(identityId)) {
            showToast("身份证号有误", Toast.LENGTH_SHORT);
            cet_card_no.requestFocus();
            return;
        }

        startRegisterCheck(phone, identityId);
    }

    @Override
    public void setSubmitEnabled(boolean enable) {
        setButtonEnabled(enable, bt_next);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                submitForm();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone_name_card);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//开启返回图标
        bindViews();
        initForm();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back from a screen opened by the welcome flow goes to ContainerActivity instead of
            // the previous screen.
            result = gotoContainerIfFromWelcome();//为了返回欢迎,跳转
        }
        if (!result) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // With no break inside the if, Up from any other source falls through to default
                // and gets the base handling.
                if (gotoContainerIfFromWelcome()) {//为了返回欢迎,跳转
                    result = true;
                    break;
                }
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
