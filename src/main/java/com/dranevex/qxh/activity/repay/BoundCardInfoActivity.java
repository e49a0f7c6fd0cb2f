package com.dranevex.qxh.activity.repay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.ImageLoaderHolder;
import com.dranevex.qxh.api.RepaymentApi;
import com.dranevex.qxh.bean.BankCard;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Md5Utils;
import com.dranevex.qxh.util.UserStore;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Shows the bound card from the optional "bank_card" extra, or a "no bound card" panel when it is
 * absent. The menu can unbind the card after the pay password is given.
 */
public class BoundCardInfoActivity extends BaseActivity {

    private BankCard bankCard;
    private RelativeLayout rl_bound_card_info;
    private NetworkImageView iv_bank_icon;
    private TextView tv_bank_name;
    private TextView tv_card_type;
    private TextView tv_card_no;
    private RelativeLayout rl_no_bound_card;

    private void showCard() {
        if (bankCard == null) {
            rl_bound_card_info.setVisibility(View.GONE);
            rl_no_bound_card.setVisibility(View.VISIBLE);
            return;
        }
        rl_no_bound_card.setVisibility(View.GONE);
        rl_bound_card_info.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(bankCard.bank_icon_url)) {
            iv_bank_icon.setImageUrl(bankCard.bank_icon_url, ImageLoaderHolder.getImageLoader());
        }
        tv_bank_name.setText(bankCard.bank_name);
        tv_card_type.setText(bankCard.card_type_str);
        tv_card_no.setText("**** **** **** " + bankCard.card_tail_no);
    }

    final void showUnbindDialog() {
        final EditText passwordInput = new EditText(this);
        passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        passwordInput.setHint("请输入交易密码");
        new AlertDialog.Builder(this)
                .setTitle("解除绑定")
                .setView(passwordInput)
                .setNegativeButton(R.string.bt_cancel, null)
                .setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        unbind(passwordInput.getText().toString());
                    }
                })
                .show();
    }

    final void unbind(String password) {
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        RepaymentApi.unbindCard(bankCard, Md5Utils.md5(password, "YOUR_PASSWORD_SALT"),
                new DialogResponseListener(this, loadingDialog) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The card leaves the stored user too, so the profile no longer shows it.
                        User user = QxhApplication.getCurrentUser();
                        if (user != null && user.bound_bank_cards != null) {
                            Iterator<BankCard> it = user.bound_bank_cards.iterator();
                            while (it.hasNext()) {
                                BankCard card = it.next();
                                if (card.card_id != null && card.card_id.equals(bankCard.card_id)) {
                                    it.remove();
                                }
                            }
                            UserStore.saveUser(user);
                        }
                        showToast("解除绑定成功", Toast.LENGTH_SHORT);
                        finish();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Only a shown card can be unbound.
        if (bankCard != null) {
            getMenuInflater().inflate(R.menu.menu_bound_card_info, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mn_unbind:
                showUnbindDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound_card_info);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("bank_card")) {
            bankCard = (BankCard) extras.get("bank_card");
        }
        bindViews();
        showCard();
    }
}
