/*
 * Shows the current user's profile and refreshes it from QxhApplication.getCurrentUser() on every
 * resume. Changing the avatar runs as a chain: a choice dialog opens the camera (request 21) or
 * the gallery (request 22). Either result goes to cropping, and the crop result is scaled,
 * compressed and saved into avatarFile. uploadAvatarFile then posts that file, and the "file_url"
 * it gets back goes to updateAvatar, which stores the URL on the user and reloads user data. The
 * camera file is kept both in the static tempAvatarFile and, as a path, under "temp_avatar_file"
 * in UserStore, so the result handler can still find it if the field is null. What the card row
 * and email row do on click depends on the user's state at display time.
 */
package com.dranevex.qxh.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.soundcloud.android.crop.Crop;
import com.dranevex.qxh.ApiUrls;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.register.CaptureBaseActivity;
import com.dranevex.qxh.activity.register.VerifyEmailActivity;
import com.dranevex.qxh.activity.repay.BoundCardInfoActivity;
import com.dranevex.qxh.activity.repay.NoCardActivity;
import com.dranevex.qxh.activity.repay.RepayDescActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.ImageDownloadListener;
import com.dranevex.qxh.api.ImageLoaderHolder;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.bean.BankCard;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.dialog.ChoosePictureDialog;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.AppUtils;
import com.dranevex.qxh.util.BitmapUtils;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.MoneyFormat;
import com.dranevex.qxh.util.UserStore;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    private View rl_avatar;

    /**
     * Set from the user's avatar URL in showUserInfo, and set directly from the cropped bitmap
     * once a crop is saved.
     */
    private NetworkImageView iv_img;

    /**
     * Holds the compressed file that uploadAvatarFile sends; it is null after a failed save, and
     * onActivityResult checks for that before uploading.
     */
    public static File avatarFile;

    /**
     * Holds the camera output file; if it is null when the result arrives, onActivityResult
     * rebuilds it from the stored path.
     */
    public static File tempAvatarFile;

    private TextView tv_name;

    private TextView tv_org_desc;

    private TextView tv_org;

    private TextView tv_amount;

    private TextView tv_usable;

    private TextView tv_bill_day;

    private TextView tv_repay_day;

    private View rl_bill_repay_day;

    private View rl_card;

    private TextView tv_card;

    private View rl_exit;

    private View rl_email;

    private TextView tv_cellphone;

    private TextView tv_email_tip;

    private TextView tv_email;

    private TextView tv_email_amount;

    private TextView tv_email_verify;

    private ImageView iv_email_forward;

    private void updateAvatar(final String avatarUrl) {
        // The null dialog means no loading dialog is shown; onResponse is overridden so the raw
        // response goes straight to handleResponse.
        UserApi.updateAvatar(avatarUrl, new DialogResponseListener(this, null) {

            @Override
            public void onResponse(Object o) {
                handleResponse((JSONObject) o);
            }

            @Override
            public void handleResponse(JSONObject json) {

                String status = json.optString("status");

                // Both SUCCESS and PENDING_MANUAL_VERIFY count as success, compared without regard
                // to case; any other status shows the server's "message" text.
                if ("SUCCESS".equalsIgnoreCase(status) || "PENDING_MANUAL_VERIFY".equalsIgnoreCase(status)) {

                    // Changes the shared current-user object in place, then saves it so the new
                    // URL is stored.
                    User user = QxhApplication.getCurrentUser();
                    user.avatar_url = avatarUrl;
                    // 更新 avatar
                    UserStore.saveUser(user);

                    ProfileActivity.this.showToast("头像更新成功", Toast.LENGTH_SHORT);

                    ImageLoaderHolder.getImageLoader().get(avatarUrl, new ImageDownloadListener());

                    // 重新装载
                    UserApi.loadAll();

                } else {
                    String message = json.optString("message");
                    ProfileActivity.this.showToast(message, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Option index 0 opens the camera; every other index opens the gallery.
     */
    private void showChoosePictureDialog() {

        ChoosePictureDialog dialog = new ChoosePictureDialog(this);
        dialog.setOnChooseListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    takePhoto();
                } else {
                    pickFromGallery();
                }
            }
        });
        dialog.show();
    }

    final void pickFromGallery() {
        // 进入相册
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        // Request code 22 is the one onActivityResult handles as a gallery result.
        startActivityForResult(intent, 22);
    }

    final void takePhoto() {
        // Request code 21 is the one onActivityResult handles as a camera result.
        tempAvatarFile = AppUtils.takePhoto(this, 21, 2);

        if (tempAvatarFile != null) {
            // Saves the path so the camera result can still be matched to its file if the static
            // field is null when it returns.
            UserStore.putString("temp_avatar_file", tempAvatarFile.getAbsolutePath());
        } else {
            showToast("无法拍照", Toast.LENGTH_SHORT);
        }
    }

    private void uploadAvatarFile() {
        // The file sent is whatever saveAvatar last put in avatarFile.
        AppUtils.uploadFile(ApiUrls.uploadUrl, avatarFile, handler, new DialogResponseListener(this, null) {

            @Override
            public void onResponse(Object o) {
                handleResponse((JSONObject) o);
            }

            @Override
            public void handleResponse(JSONObject json) {
                String url = json.optString("file_url");
                updateAvatar(url);
            }
        });
    }


    /**
     * On confirm, the dialog is closed first, and then the handler finishes this screen and goes
     * to the container home; cancel has no listener.
     */
    private void confirmLogout() {

        DialogUtils.showTwoButtonDialog(this, "你确定要退出当前账户?", R.string.bt_confirm, R.string.bt_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        gotoContainerHome();
                    }
                });
            }
        }, null);
    }

    /**
     * Writes the bitmap once, reloads that file scaled by 200, compresses it and writes it again,
     * so avatarFile ends up as the second file. A null result at either write shows the toast and
     * leaves avatarFile null.
     */
    public void saveAvatar(Bitmap bitmap) {
        avatarFile = AppUtils.saveBitmapToFile(bitmap);
        if (avatarFile == null) {
            this.showToast("无法保存照片", Toast.LENGTH_SHORT);
        } else {
            // 保存压缩的文件
            avatarFile = AppUtils.saveBitmapToFile(CaptureBaseActivity.compressBitmap(BitmapUtils.loadScaledBitmap(avatarFile.getAbsolutePath(), 200)));
            if (avatarFile == null) {
                this.showToast("无法保存照片", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results that are not OK, and request codes not handled here, fall through to super.
        if (resultCode == RESULT_OK) {
            if (requestCode == 21) {
                Logger.logDebug("qxh", "requestCode " + requestCode + " resultCode " + resultCode);

                // Rebuilds the camera file from the path stored by takePhoto.
                if (tempAvatarFile == null) {
                    String path = UserStore.getString("temp_avatar_file");
                    tempAvatarFile = new File(path);
                }
                Logger.logDebug("qxh", "tempFile " + tempAvatarFile.getAbsolutePath());
                Logger.logDebug("qxh", "tempFile " + tempAvatarFile.exists());
                // If the photo file does not exist, no crop starts and the result is dropped
                // without a message.
                if (tempAvatarFile.exists()) {
                    AppUtils.cropImage(Uri.fromFile(tempAvatarFile), 200, this);
                }
                return;
            } else if (requestCode == 22) {
                Logger.logDebug("用户选择照片回来 " + data.toString());
                Uri uri = data.getData();
                Logger.logDebug("用户选择照片回来 " + uri);
                // 裁剪
                AppUtils.cropImage(uri, 200, this);
                return;
            } else if (requestCode == Crop.REQUEST_CROP) {
                // 裁剪结果
                Bitmap bm = BitmapUtils.loadScaledBitmap(Crop.getOutput(data).getPath(), 200);
                // Result of the crop. The 200-scaled bitmap is saved, then shown and uploaded; a
                // save that failed (saveAvatar told the user) changes nothing.
                saveAvatar(bm);
                if (avatarFile == null) {
                    return;
                }
                iv_img.setImageBitmap(bm);
                uploadAvatarFile();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {

        // The params are built before the switch and recorded after it for every click; an id with
        // no case is recorded without a "name".
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "profile");

        switch (view.getId()) {
            case R.id.rl_bill_repay_day:
                params.put("name", "bill_repay_day");
                gotoActivity(RepayDescActivity.class);
                break;
            case R.id.rl_avatar:
                params.put("name", "avatar");
                showChoosePictureDialog();
                break;
            case R.id.rl_email:
                params.put("name", "email");
                gotoActivity(VerifyEmailActivity.class);
                break;
            case R.id.rl_exit:
                params.put("name", "exit");
                confirmLogout();
                break;
        }

        AnalyticsUtil.recordEventWithParams(this, "click", params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made on other screens show up when the user returns
        // here.
        showUserInfo();
    }

    private void showUserInfo() {

        User user = QxhApplication.getCurrentUser();

        tv_name.setText(user.user_name);
        tv_org_desc.setText(user.org_desc);
        tv_org.setText(user.org);
        tv_amount.setText("\uffe5" + MoneyFormat.formatMoney(user.credit_limit));
        tv_usable.setText("\uffe5" + MoneyFormat.formatMoney(user.usable_balance));
        tv_bill_day.setText("账单日：每月" + user.bill_day + "日");
        tv_repay_day.setText("到期还款日：每月" + user.repay_day + "日");
        rl_bill_repay_day.setOnClickListener(this);

        iv_img.setImageUrl(user.avatar_url, ImageLoaderHolder.getImageLoader());
        iv_img.setDefaultImageResId(R.drawable.avatar);
        rl_avatar.setOnClickListener(this);

        showEmailState();

        tv_cellphone.setText(AppUtils.maskPhoneNumber(user.cellphone));

        // Final so the card listeners can capture it; "bind" is fixed when the screen is drawn,
        // not when the row is clicked.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("page", "profile");
        params.put("name", "card");
        if (user.bound_bank_cards != null && user.bound_bank_cards.size() > 0) {
            params.put("bind", "true");
            // Only the first bound card is shown, by its tail number.
            BankCard bankCard = user.bound_bank_cards.get(0);
            tv_card.setText("**** **** **** " + bankCard.card_tail_no);
            rl_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtil.recordEventWithParams(ProfileActivity.this, "profile_card", params);
                    // Reads the user again at click time, so the latest first card is passed on;
                    // with no cards, the screen opens without the extra.
                    User user = QxhApplication.getCurrentUser();
                    Intent intent = new Intent(ProfileActivity.this, BoundCardInfoActivity.class);
                    if (user != null && user.bound_bank_cards != null && user.bound_bank_cards.size() > 0) {
                        intent.putExtra("bank_card", user.bound_bank_cards.get(0));
                    }
                    startActivity(intent);
                }
            });
        } else {
            params.put("bind", "false");
            rl_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtil.recordEventWithParams(ProfileActivity.this, "profile_card", params);
                    gotoActivity(NoCardActivity.class);
                }
            });
        }
        rl_exit.setOnClickListener(this);
    }

    private void showEmailState() {

        User user = QxhApplication.getCurrentUser();

        // The email row stays clickable and shows the bonus only when the email is empty and the
        // state is NORMAL (case ignored). Otherwise the masked email is shown, the bonus views are
        // hidden and clicks are turned off.
        if (TextUtils.isEmpty(user.email) && "NORMAL".equalsIgnoreCase(user.state)) {

            tv_email.setText("");

            rl_email.setOnClickListener(this);

            tv_email_tip.setVisibility(View.VISIBLE);
            tv_email_amount.setVisibility(View.VISIBLE);
            iv_email_forward.setVisibility(View.VISIBLE);
            // intValue drops any fractional part, so an increase of 50.8 is shown as 50.
            tv_email_amount.setText("\uffe5" + user.email_increase.intValue());

        } else {

            String email = AppUtils.maskEmail(user.email);
            tv_email.setText(email);

            tv_email_tip.setVisibility(View.GONE);
            tv_email_amount.setVisibility(View.GONE);
            iv_email_forward.setVisibility(View.GONE);
            rl_email.setClickable(false);
        }
    }
}
