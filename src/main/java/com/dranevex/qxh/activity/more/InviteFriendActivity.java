/*
 * Lets a user share an invitation through three buttons and shows reward text fetched from the
 * server. onCreate creates the WeChat API handle, binds the views, wires the buttons and then
 * requests the promotion, which is fetched only for a logged-in user. The parsed promotion is kept
 * in a field and passed to each share call. Until the response arrives, or when the user is logged
 * out, those calls receive null.
 */
package com.dranevex.qxh.activity.more;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.api.EmptyResponseListener;
import com.dranevex.qxh.api.ImageLoaderHolder;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.bean.SharePromotion;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.AppUtils;
import com.dranevex.qxh.util.WeChatShareUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;

public class InviteFriendActivity extends BaseActivity implements
		OnClickListener {

	private NetworkImageView iv_qrcode;
	private TextView tv_wx;
	private TextView tv_friend;
	private TextView tv_sms;

	TextView tv_info;
	SharePromotion promotion;
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		wxApi = WeChatShareUtils.createWxApi(this);
		bindViews();
		// initShareViews uses the view fields, so it has to run after bindViews.
		initShareViews();
		loadPromotion();
	}

	private void loadPromotion() {
		if (QxhApplication.isUserLoggedIn()) {
			UserApi.getPromotion(new EmptyResponseListener() {
				@Override
				public void onResponse(JSONObject response) {
					String status = response.optString("status");
					// The status is compared ignoring case. Any other status leaves both promotion
					// and tv_info unchanged.
					if ("SUCCESS".equalsIgnoreCase(status)) {
						JSONObject dataJson = response.optJSONObject("data");
						promotion = new Gson().fromJson(dataJson.toString(),
								SharePromotion.class);
						if (promotion != null
								&& !TextUtils.isEmpty(promotion.bonus)) {
							SpannableStringBuilder builder = new SpannableStringBuilder(
									"好友注册后输入你的手机号，");
							SpannableString str = new SpannableString("双方各得"
									+ promotion.bonus + "！");
							// The span runs from 0 to the length of this second part only. With a
							// bonus of 10, the appended seven-character piece is red and the
							// leading sentence keeps its normal color.
							str.setSpan(
									new ForegroundColorSpan(
											getResources().getColor(R.color.red)),
									0, str.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							builder.append(str);
							tv_info.setText(builder);
						}
					}
				}
			});
		}
	}

	/**
	 * Loads the QR image and wires the three share buttons.
	 */
	private void initShareViews() {
		iv_qrcode
				.setImageUrl("http://www.finance-app.example/image/app_qr.png",
						ImageLoaderHolder.getImageLoader());
		tv_wx.setOnClickListener(this);
		tv_friend.setOnClickListener(this);
		tv_sms.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_wx:
			// The two WeChat buttons differ only in the final boolean passed to shareToWeChat.
			// Each click is recorded for analytics after the share call.
			WeChatShareUtils.shareToWeChat(this, wxApi, promotion, false);
			AnalyticsUtil.recordClick(this, "invite", "invite_share_wx");
			break;
		case R.id.tv_friend:
			WeChatShareUtils.shareToWeChat(this, wxApi, promotion, true);
			AnalyticsUtil.recordClick(this, "invite", "invite_share_friends");
			break;
		case R.id.tv_sms:
			AppUtils.shareToSms(this, promotion);
			AnalyticsUtil.recordClick(this, "invite", "invite_share_sms");
			break;
		}
	}
}
