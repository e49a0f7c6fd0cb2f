/*
 * Shows the collection code, order summary, optional coupon tip and a QR code for an AASession and
 * Order passed in the intent, and lets the user change the payer count or share the code to
 * WeChat. onCreate binds the views, then showSession reads both extras and fills the screen. The
 * split button starts AASplitActivity with request code 453; onActivityResult copies the returned
 * count and per-person amount into the session, redraws the tip and sends the count to the server
 * through AaApi. The QR bitmap is built once in showSession, kept in qrBitmap and reused when
 * sharing, and each click records an analytics event for page aa_receive.
 */
package com.dranevex.qxh.activity.aa;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.api.AaApi;
import com.dranevex.qxh.api.EmptyResponseListener;
import com.dranevex.qxh.bean.AASession;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.dialog.ShareDialog;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.MoneyFormat;
import com.dranevex.qxh.util.QrCodeUtils;
import com.dranevex.qxh.util.WeChatShareUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class AACodeActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_aa_code;
	private TextView tv_aa_order_info;
	private TextView tv_aa_coupon_tip;
	private TextView tv_aa_qrcode_tip;

	private ImageView iv_aa_qrcode;
	private ImageView iv_aa_qrcode_logo;
	private Button bt_calc;
	private Button bt_send_aa;

	/**
	 * Changed in place by onActivityResult; the share message reads its code and id.
	 */
	AASession session;
	private Order order;

	IWXAPI wxApi;
	Bitmap qrBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aa_code);
		bindViews();
		showSession();
		wxApi = WeChatShareUtils.createWxApi(this);
	}

	private void showSession() {
		Bundle bundle = this.getIntent().getExtras();
		// Both "aa_session" and "order" extras must be present, since their fields are read right
		// below.
		session = (AASession) bundle.get("aa_session");
		order = (Order) bundle.get("order");
		if (session.aa_coupon != null) {
			tv_aa_coupon_tip.setText(getString(R.string.use_aa_coupon_tip, session.aa_coupon.description));
		} else {
			tv_aa_coupon_tip.setVisibility(View.GONE);
		}
		String tmp = order.merchant_short_name + "消费" + order.absAmount() + "元";
		// stripTrailingZeros makes scale differences vanish, so 50.00 and 50 count as equal; only
		// a real difference appends the original session amount.
		if (!order.amount.stripTrailingZeros().equals(session.amount.stripTrailingZeros())) {
			tmp += ("(原价" + MoneyFormat.formatMoney(session.amount) + "元)");
		}
		tv_aa_order_info.setText(tmp);

		SpannableStringBuilder builder = new SpannableStringBuilder("收款暗号:");
		// The red span covers only the session code, so the "收款暗号:" label keeps its normal colour.
		SpannableString spannable = new SpannableString(session.aa_session_code);
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, spannable.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.append(spannable);

		// With no payer count yet (0 or less) the tip keeps its layout text and colour.
		if (session.user_count > 0) {
			tv_aa_qrcode_tip.setTextColor(getResources().getColor(R.color.red));
			tmp = "人均" + session.formatAAAmount() + "元";
			Spannable s = new SpannableString(tmp);
			// The bold span runs from index 2 to length - 1, skipping "人均" and the final "元"; for
			// "人均12.50元" it bolds "12.50".
			s.setSpan(new StyleSpan(Typeface.BOLD), 2, tmp.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv_aa_qrcode_tip.setText(s);
		}
		tv_aa_code.setText(builder);

		int px = getResources().getDimensionPixelSize(R.dimen.aa_qrcode_width);
		// Width and height both use the same dimension, and the logo drawable is passed in with
		// the session's QR content.
		qrBitmap = QrCodeUtils.createQrCode(BitmapFactory.decodeResource(getResources(), R.drawable.aa_qr_logo), session.qr_code_content, px, px);
		iv_aa_qrcode.setImageBitmap(qrBitmap);

		bt_calc.setOnClickListener(this);
		bt_send_aa.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 453 is the request code onClick uses when starting AASplitActivity; other results go to
		// the base class.
		if (resultCode == RESULT_OK && requestCode == 453) {
			// A missing user_count falls back to 3; split_amount must be numeric text because new
			// BigDecimal rejects anything else.
			int user_count = data.getIntExtra("user_count", 3);
			String split_amount = data.getStringExtra("split_amount");
			session.user_count = user_count;
			session.split_amount = new BigDecimal(split_amount);
			tv_aa_qrcode_tip.setTextColor(getResources().getColor(R.color.red));
			String tmp = "人均" + split_amount + "元";
			Spannable s = new SpannableString(tmp);
			s.setSpan(new StyleSpan(Typeface.BOLD), 2, tmp.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv_aa_qrcode_tip.setText(s);
			// The server update uses an EmptyResponseListener, so its reply does not change this
			// screen.
			submitSplit(user_count);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Each case adds a "name" before the event is recorded after the switch; a click on any
		// other view records only the page.
		Map<String, String> event = new HashMap();
		event.put("page", "aa_receive");
		switch (v.getId()) {
		case R.id.bt_calc:
			event.put("name", "split");
			Intent cameraIntent = new Intent(this, AASplitActivity.class);
			cameraIntent.putExtra("aa_session", session);
			startActivityForResult(cameraIntent, 453);
			break;

		case R.id.bt_send_aa:
			event.put("name", "share");			
			ShareDialog shareDialog = new ShareDialog(this);
			shareDialog.setShareListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The title uses the signed-in user's name, and the URL is built from the
					// share_aacode string with the session code and id.
					String title = QxhApplication.getCurrentUser().user_name + "AA收款（示例钱包）";
					String description = "收款暗号：" + session.aa_session_code + "\n请在【示例钱包APP——我的——AA付款】里面输入收款人的收款暗号或扫描二维码即可AA付款哦...";
					String url = getString(R.string.share_aacode, session.aa_session_code, session.aa_session_id);
					// The QR bitmap made in showSession is reused for sharing. Only dialog
					// choice 1 passes true.
					WeChatShareUtils.sendWebpage(AACodeActivity.this, wxApi, title, description, url, qrBitmap, which == 1 ? true : false);
				    Logger.logDebug(appTag, "分享AA收款");
				}
			});
			shareDialog.show();
			break;
		}
		AnalyticsUtil.recordEventWithParams(this,"click",event);
	}

	/**
	 * Sends only the new payer count for this session id; the per-person amount is not sent from
	 * here.
	 */
	private void submitSplit(int userCount) {
		AaApi.updateAaUserCount(session.aa_session_id, userCount, new EmptyResponseListener());
	}

}
