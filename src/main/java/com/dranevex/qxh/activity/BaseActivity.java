/*
 * Shared base for the app's screens: it fills view fields by reflection, shows toasts and dialogs,
 * turns network errors into messages, chooses how a payment screen opens, and routes the user
 * after login or back to the home container on logout. onCreate creates the Handler that
 * checkLoggedIn posts through, and bindViews only finds views once the subclass has set its
 * content view. Payment starts in startPayFlow, which asks resolvePayMode; that call also records
 * merchant accounts in UserStore before any screen opens. The static field cache is shared by
 * every subclass, while the toast and the permission-pending intent belong to each instance.
 */
package com.dranevex.qxh.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.android.volley.VolleyError;
import com.baidu.android.pushservice.PushManager;
import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.ViewIds;
import com.dranevex.qxh.activity.login.LoginActivity;
import com.dranevex.qxh.activity.pay.PayAmountActivity;
import com.dranevex.qxh.activity.pay.PayTutorialActivity;
import com.dranevex.qxh.activity.register.CaptureHeadActivity;
import com.dranevex.qxh.activity.register.CaptureIdentityActivity;
import com.dranevex.qxh.activity.register.InputEducationInfoActivity;
import com.dranevex.qxh.activity.recharge.RechargeOrdersListActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.EmptyResponseListener;
import com.dranevex.qxh.api.OrderRequests;
import com.dranevex.qxh.api.RepaymentApi;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.bean.VerifyItem;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.AppUtils;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.KillSwitch;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.UserStore;
import com.tendcloud.tenddata.TCAgent;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    /**
     * Maps each ViewIds field name to its Field; filled on the first bindViews call and then
     * shared by all subclasses for the rest of the process.
     */
    private static Map<String, Field> viewIdFields = new HashMap<String, Field>();
    /**
     * One toast per screen, reused by showToast so a new message replaces the text instead of
     * stacking; onPause cancels it.
     */
    protected Toast toast;
    /**
     * Null until onCreate runs; checkLoggedIn's block dialog posts through it.
     */
    public Handler handler;
    public String appTag = "qxh";
    /**
     * Used only for the prompt raised by startWithPermission, so onRequestPermissionsResult can
     * recognise its own answer.
     */
    private static final int REQUEST_PERMISSION = 41;
    /** Held back by startWithPermission until its permission is granted, with its request code. */
    private Intent pendingIntent;
    private int pendingRequestCode;

    // 返回 -1：直接支付；1：显示支付教程；2：首次向该商户支付，需要确认
    private int resolvePayMode(Merchant merchant) {
        int mode;
        // A set first_pay flag or a remote merchant means direct payment, and neither case touches
        // the stored account list.
        if (UserStore.getBoolean("first_pay"))
            mode = -1;
        else if (merchant.remote)
            mode = -1;
        else {
            List<String> accounts = UserStore.getPayAccounts();
            // A missing or empty list means this is the first payment: show the tutorial (1) and
            // start the list with this merchant's account.
            if (accounts == null || accounts.size() == 0) {
                mode = 1;
                accounts = new ArrayList<>();
                accounts.add(merchant.merchant_account_no);
                UserStore.savePayAccounts(accounts);
            } else if (accounts.size() < 3) {
                mode = -1;
                boolean hasAccount = false;
                for (String account : accounts) {
                    if (merchant.merchant_account_no.equalsIgnoreCase(account))
                        hasAccount = true;
                }

                // Matching ignores case, so a stored "ab" counts as merchant "AB" and gives -1
                // without saving.
                if (!hasAccount) {
                    mode = 2;
                    accounts.add(merchant.merchant_account_no);
                    UserStore.savePayAccounts(accounts);
                }
            } else
                mode = -1;
        }
        return mode;
    }

    /**
     * Dialog for mode 2. Confirming opens PayAmountActivity with the caller's extras; both buttons
     * record the choice under source and finish the caller if it is a ScanActivity.
     */
    private void showFirstPayConfirm(Merchant merchant, final BaseActivity activity, final Bundle bundle,
            final String source, final int requestCode) {
        DialogUtils.showTwoButtonDialog(this, getString(R.string.first_pay_confirm, merchant.short_name),
                R.string.confirm_pay, R.string.bt_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsUtil.recordClick(activity, source, "first_pay_ok");
                        Intent i = new Intent(activity, PayAmountActivity.class);
                        i.putExtras(bundle);
                        // A negative request code starts the screen without waiting for a result.
                        if (requestCode < 0) {
                            activity.startActivity(i);
                        } else {
                            activity.startActivityForResult(i, requestCode);
                        }
                        dialog.dismiss();
                        if (activity instanceof ScanActivity)
                            activity.finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsUtil.recordClick(activity, source, "first_pay_cancel");
                        dialog.dismiss();
                        if (activity instanceof ScanActivity)
                            activity.finish();
                    }
                });
    }

    /**
     * Used for INVALID_TOKEN errors: once the user acknowledges, gotoContainerHome logs out and
     * clears cached data.
     */
    private void showMessageDialog(String message) {
        DialogUtils.showMessageDialog(this, message, R.string.bt_known, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gotoContainerHome();
            }
        });
    }

    /**
     * Splash and container screens get no up arrow; any failure here, such as getSupportActionBar
     * returning null, is ignored.
     */
    private void setHomeUpEnabled() {
        try {
            if (!(this instanceof SplashActivity) && !(this instanceof ContainerActivity)) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * getInt(null) in bindViews reads these fields without an instance, so they are read as static
     * ints.
     */
    private void cacheViewIdFields() {
        Field[] viewIds = ViewIds.class.getDeclaredFields();
        for (Field field : viewIds) {
            field.setAccessible(true);
            BaseActivity.viewIdFields.put(field.getName(), field);
        }
    }

    public void showToastRes(int resId, final int duration) {
        showToast(this.getString(resId), duration);
    }

    /**
     * The note text is set and its layout made visible only when status is SUCCESS and a data key
     * exists; otherwise both views stay as they were.
     */
    protected void loadRepaySysNote(final TextView noteText, final RelativeLayout noteLayout) {
        RepaymentApi.getRepaymentSysNote(new EmptyResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                if (response.optString("status").equals("SUCCESS") && response.has("data")) {
                    String data = response.optString("data");
                    noteText.setText(data);
                    noteLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Parses the error body as UTF-8 JSON. INVALID_TOKEN shows the message in a dialog that leads
     * to logout; any other status toasts the message only if it is non-empty, so an empty message
     * shows nothing. Only a null error, a missing response or a body that fails to parse falls
     * through to the generic network toast.
     */
    public void handleNetworkError(VolleyError error) {
        if (error == null) {
            showNetworkError();
            return;
        }
        if (error.networkResponse != null) {
            try {
                String body = new String(error.networkResponse.data, "UTF-8");
                Logger.logDebug("请求错误，返回的数据 " + body);
                JSONObject response = new JSONObject(body);
                String status = response.optString("status");
                String message = response.optString("message", "");

                if ("INVALID_TOKEN".equalsIgnoreCase(status)) {
                    showMessageDialog(message);
                } else {
                    if (!TextUtils.isEmpty(message)) {
                        showToast(message, Toast.LENGTH_SHORT);
                    }
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showNetworkError();
    }

    /**
     * resolvePayMode has already saved the merchant's account by the time a dialog shows, so
     * cancelling the confirmation still counts the merchant as known next time. Mode -1 opens
     * PayAmountActivity and mode 1 opens PayTutorialActivity, both with the bundle's extras.
     */
    public void startPayFlow(Merchant merchant, BaseActivity activity, Bundle bundle, String source, final int requestCode) {
        int mode = resolvePayMode(merchant);
        if (mode == 2) {
            showFirstPayConfirm(merchant, activity, bundle, source, requestCode);
        } else {
            Intent i;
            if (mode == -1)
                i = new Intent(activity, PayAmountActivity.class);
            else
                i = new Intent(activity, PayTutorialActivity.class);
            i.putExtras(bundle);
            if (requestCode < 0) {
                activity.startActivity(i);
            } else {
                activity.startActivityForResult(i, requestCode);
            }
            // A ScanActivity caller is closed once the pay screen has started.
            if (activity instanceof ScanActivity)
                activity.finish();
        }
    }

    public void gotoActivity(Class<?> clazz) {
        Intent i = new Intent(this, clazz);
        startActivity(i);
    }

    /**
     * setFlags replaces all flags on the intent rather than adding to them.
     */
    public void gotoActivityWithFlags(Class<? extends Activity> clazz, int flags) {
        Intent i = new Intent(this, clazz);
        i.setFlags(flags);
        startActivity(i);
    }

    /**
     * Starts the intent for a result under requestCode (-1: none). A permission not granted yet is
     * asked for first; the intent starts once it is granted.
     */
    public void startWithPermission(Intent intent, int requestCode, String permission) {
        // Only one intent can wait at a time; a second call before the answer replaces the first.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            pendingIntent = intent;
            pendingRequestCode = requestCode;
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The held intent starts only when the first result is a grant; a denial or an empty
        // result from an interrupted prompt starts nothing.
        if (requestCode == REQUEST_PERMISSION && pendingIntent != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(pendingIntent, pendingRequestCode);
        }
        // Cleared after every permission result, including results for other request codes.
        pendingIntent = null;
    }

    /**
     * The first call fixes the toast's duration and centred position; later calls only change the
     * text, so a different duration passed later has no effect.
     */
    public void showToast(String msg, int duration) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Clickability, enabled state, background and text colour are switched together so a disabled
     * button both looks and acts inactive.
     */
    public void setButtonEnabled(boolean enabled, Button bt) {
        bt.setClickable(enabled);
        bt.setEnabled(enabled);
        if (enabled) {
            bt.setBackgroundResource(R.drawable.selector_red_button);
        } else {
            bt.setBackgroundResource(R.drawable.bt_disable_round_corner);
        }
        bt.setTextColor(enabled ? getResources().getColor(R.color.white) : getResources().getColor(R.color.grey));
    }

    /**
     * AppConfig is updated on every call, but storage and the last_show_switch_city time change
     * only when the city differs from the saved one; a null city throws NullPointerException.
     */
    public void setSelectedCity(String city) {
        AppConfig.selectedCity = city;

        if (!city.equals(UserStore.getString("selected_city"))) {
            UserStore.putLong("last_show_switch_city", System.currentTimeMillis());
            UserStore.putString("selected_city", AppConfig.selectedCity);
        }
    }

    // 按字段名在 ViewIds 中查找控件 id，通过反射给同名字段赋值
    protected void bindViews() {
        // Only fields declared by the concrete subclass are scanned, not inherited ones, and
        // Fragment-typed fields are skipped. A failed assignment, such as a type mismatch, is
        // logged and the loop goes on, but an error while reading an id ends the remaining fields.
        try {
            if (viewIdFields.isEmpty())
                cacheViewIdFields();
            Field[] views = getClass().getDeclaredFields();
            for (Field view : views) {
                view.setAccessible(true);

                String name = view.getName();
                if (viewIdFields.containsKey(name) && !Fragment.class.isAssignableFrom(view.getType())) {
                    int id = viewIdFields.get(name).getInt(null);
                    try {
                        view.set(this, this.findViewById(id));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNetworkError() {
        showToastRes(R.string.network_error, Toast.LENGTH_SHORT);
    }

    /**
     * 短信延迟的时候，要给用户一个提示，并且处理用户的选择
     */
    public void showSmsLatencyTip() {
        // The first button has no listener; the second ends this screen with RESULT_OK.
        DialogUtils.showTwoButtonDialog(this, R.string.sms_code_latency_tip_tittle, R.string.bt_ok, R.string.bt_no,
                null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * The container opens on tab 2 at once, while the background thread unbinds and stops push,
     * sends the logout request and then clears the user cache.
     */
    public void gotoContainerHome() {
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("tab", 2);
        startActivity(intent);

        new Thread(new Runnable() {
            @Override
            public void run() {
                AppUtils.saveBindFlag(BaseActivity.this, false);
                PushManager.stopWork(getApplicationContext());

                // The analytics event is sent only while the push_stop_work flag is unset, and the
                // flag is set right after it.
                if (!UserStore.getBoolean("push_stop_work")) {
                    Map<String, String> customInfo = new HashMap<>();
                    customInfo.put("device_guid", QxhApplication.deviceGuid);
                    customInfo.put("ro.product.model", Build.MODEL);
                    TCAgent.onEvent(BaseActivity.this, "百度推送", "push_stop_work", customInfo);

                    UserStore.putBoolean("push_stop_work", true);
                }

                if (QxhApplication.isUserLoggedIn()) {
                    // The logout request is sent before the cache is cleared.
                    UserApi.logout();
                }

                UserStore.clearCache();
            }
        }).start();

    }

    /**
     * Opens the screen for the first mandatory item still pending upload, in array order. Example:
     * [photo uploaded, photo_with_id pending] opens CaptureIdentityActivity. A pending mandatory
     * item with another name opens nothing but still returns, and with no items or none pending
     * the container opens.
     */
    public void gotoLoginNextActivity() {
        Logger.logDebug("TestTime#gotoLoginNextActivity1:" + System.currentTimeMillis());
        User user = QxhApplication.getCurrentUser();
        if (user.verify_items == null || user.verify_items.length == 0) {
            gotoActivity(ContainerActivity.class);
            return;
        }

        for (VerifyItem item : user.verify_items) {
            if (item.mandatory_for_activate && item.verify_state == VerifyItem.PENDING_UPLOAD) {
                if ("photo".equalsIgnoreCase(item.name)) {
                    gotoActivity(CaptureHeadActivity.class);
                } else if ("photo_with_id".equalsIgnoreCase(item.name)) {
                    gotoActivity(CaptureIdentityActivity.class);
                } else if ("college_info".equalsIgnoreCase(item.name)) {
                    gotoActivity(InputEducationInfoActivity.class);
                }
                return;
            }
        }
        Logger.logDebug("TestTime#gotoLoginNextActivity2:" + System.currentTimeMillis());
        gotoActivity(ContainerActivity.class);
        Logger.logDebug("TestTime#gotoLoginNextActivity3:" + System.currentTimeMillis());
    }

    /**
     * Profile data is saved only when status is SUCCESS in any case; otherwise the cached user
     * info stays as it was.
     */
    public void loadConfig() {
        UserApi.loadProfile(new EmptyResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if ("SUCCESS".equalsIgnoreCase(response.optString("status"))) {
                    UserStore.saveUserInfo(response.optJSONObject("data"));
                }
            }
        });
    }

    /**
     * Returns true only for a logged-in user whose state is not BLOCK. A logged-out user is sent
     * to login; a blocked user sees a dialog whose confirm posts gotoContainerHome, which logs
     * them out.
     */
    public boolean checkLoggedIn() {
        boolean hasLoggedIn = false;
        if (!QxhApplication.isUserLoggedIn()) {
            gotoActivity(LoginActivity.class);
        } else if ("BLOCK".equalsIgnoreCase(QxhApplication.getCurrentUser().state)) {
            DialogUtils.showMessageDialog(this, R.string.user_block_desc, R.string.bt_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    gotoContainerHome();
                                }
                            });
                        }
                    });
        } else
            hasLoggedIn = true;
        return hasLoggedIn;
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // 生命周期相关代码
    //
    // ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        disablePermanentMenuKey();
        super.onCreate(savedInstanceState);
        setHomeUpEnabled();
        // Created after super.onCreate, so nothing may use handler earlier.
        handler = new Handler();
    }

    // 通过反射把 sHasPermanentMenuKey 置为 false
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void disablePermanentMenuKey() {
        // After the static flag is set, hasPermanentMenuKey reports false; a missing field or
        // refused access is only logged.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || config.hasPermanentMenuKey()) {
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Splash and welcome screens show no options menu.
        if (this instanceof SplashActivity || this instanceof WelcomeActivity) {
            return false;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For a screen started with from_outer true, Back returns to the container with CLEAR_TOP
        // and the key is consumed instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.getBoolean("from_outer", false)) {
                Intent intent = new Intent(this, ContainerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up first clears any pending KillSwitch state, then acts like Back: from_outer
                // screens go to the container, others finish.
                if (KillSwitch.isMaybeKill()) {
                    KillSwitch.clearKillState();
                }

                Bundle extras = getIntent().getExtras();
                if (extras != null && extras.getBoolean("from_outer", false)) {
                    Intent intent = new Intent(this, ContainerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else
                    finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The toast is cancelled here so a message does not stay on screen after the page leaves.
        AnalyticsUtil.pausePage(this);
        if (toast != null)
            toast.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtil.resumePage(this);
    }

    /**
     * checkLoggedIn has already handled logged-out and blocked users, so the repay dialog shows
     * only for logged-in users who are not NORMAL or are overdue.
     */
    public boolean checkNormalUser() {
        boolean isNormalUser = false;
        if (checkLoggedIn()) {
            User user = QxhApplication.getCurrentUser();
            if ("NORMAL".equalsIgnoreCase(user.state) && !user.is_overdue)
                isNormalUser = true;
            else {
                showRepayDialog();
            }
        }
        return isNormalUser;
    }

    /**
     * Going to repay opens the container on tab 2 without logging out.
     */
    private void showRepayDialog() {
        DialogUtils.showTwoButtonDialog(BaseActivity.this, R.string.repay_dialog_msg, R.string.go_repay,
                R.string.bt_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(BaseActivity.this, ContainerActivity.class);
                        intent.putExtra("tab", 2);
                        startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The loading dialog is handed to DialogResponseListener. On success data.list is parsed with
     * Gson into Order objects and passed as a Serializable extra, which relies on Gson building an
     * ArrayList for a List type.
     */
    public void gotoRechargeOrders() {
        final LoadingDialog loading = DialogUtils.showLoadingDialog(this);
        OrderRequests.loadOrdersAfter(-1L, -10, 4, new DialogResponseListener(this, loading) {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray orders = response.optJSONObject("data").optJSONArray("list");
                Gson gson = new Gson();
                List<Order> list = gson.fromJson(orders.toString(), new TypeToken<List<Order>>() {
                }.getType());
                Intent intent = new Intent(BaseActivity.this, RechargeOrdersListActivity.class);
                intent.putExtra("list", (Serializable) list);
                startActivity(intent);
            }
        });
    }
}
