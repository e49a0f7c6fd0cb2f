package com.dranevex.qxh.activity.campaign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dranevex.crop.CropRequest;
import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.activity.login.LoginActivity;
import com.dranevex.qxh.api.MerchantRequests;
import com.dranevex.qxh.bean.ShopOrderInfo;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.dialog.ChoosePictureDialog;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.dialog.ShareDialog;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.AppUtils;
import com.dranevex.qxh.util.BitmapUtils;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.JsonUtils;
import com.dranevex.qxh.util.KillSwitch;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.SessionCookies;
import com.dranevex.qxh.util.UserStore;
import com.dranevex.qxh.util.WeChatShareUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignWebActivity extends BaseActivity {
	
	String url;
	ProgressBar pb;
	WebView webView;
	IWXAPI wxApi;
	String title = "";
	boolean recreated;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logError(appTag, "CampaignWebActivity#onCreate");
		wxApi = WeChatShareUtils.createWxApi(this);
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_woldcup_web);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.containsKey("url")) {
			url = bundle.getString("url");
			Logger.logDebug("banner url#" + url);
		}
		if (bundle != null && bundle.containsKey("context")) {
			url = bundle.getString("context");
			Logger.logDebug("banner url#" + url);
		}
		
		pb = (ProgressBar) this.findViewById(R.id.pb);
		webView = (WebView) this.findViewById(R.id.web);
		if (KillSwitch.isMaybeKill()) {
			JSONObject object = KillSwitch.loadLegacyKill();
			url = object.optString("url");
			Logger.logDebug("webview ProcessUnusualTerminal.isProcessing() " + url);
			recreated = true;
			Logger.logDebug("webview recreated " + recreated);
		}

		if (TextUtils.isEmpty(url)) {
			url = "https://www.app-site.example/";
		}

		String host = QxhApplication.hostName;
		boolean loggedIn = QxhApplication.isUserLoggedIn();
		if (loggedIn && isAppHost(url, host)) {
			User user = QxhApplication.getCurrentUser();
			String toAppend = "";
			int i = url.indexOf('#');
			if (i >= 0) {
				toAppend = url.substring(i);
				url = url.substring(0, i);
			}
			if (url.contains("?")) {
				url = url + "&SESS=" + user.user_token;
			} else {
				url = url + "?SESS=" + user.user_token;
			}
			if (i >= 0) {
				url += toAppend;
			}
		}
		SessionCookies.syncCookie(url, this);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		AppUtils.appendUserAgent(webView);

		webView.setWebViewClient(new CampaignWebActivity$SessionWebViewClient(this));
		webView.setWebChromeClient(new CampaignWebActivity$CpWebChromeClient(this));
		Logger.logDebug("banner url#" + url);
		webView.loadUrl(url);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logDebug("CampaignWebActivity onActivityResult request " + requestCode + " result " + resultCode);
		if (21 == requestCode && Activity.RESULT_OK == resultCode) {   //take photo
			Logger.logDebug("CampaignWebActivity onActivityResult take photo back");
			JSONObject object = KillSwitch.loadLegacyKill();
			if (object != null) {
				String filename = object.optString("file");
				int width = object.optInt("width", 290);
				int height = object.optInt("height", 280);
				cropImage(Uri.fromFile(new File(filename)), width, height);
			}

		} else if (22 == requestCode && Activity.RESULT_OK == resultCode) {   //pick image
			Uri uri = data.getData();
			Logger.logDebug("用户选择照片回来 " + uri);
			int width = 290;
			int height = 280;
			JSONObject object = KillSwitch.loadLegacyKill();
			if (object != null) {
				width = object.optInt("width", width);
				height = object.optInt("height", height);
			}
			cropImage(uri, width, height);

		} else if (Activity.RESULT_OK == resultCode && (23 == requestCode || requestCode == 6709)) {
			Bitmap bitmap = null;
			if (requestCode == 6709) {
				Uri outputUri = CropRequest.getOutput(data);
				bitmap = BitmapUtils.loadScaledBitmap(outputUri.getPath(), 290);

			} else {
				Bundle extra = data.getExtras();
				if (extra != null) {
					bitmap = (Bitmap) extra.getParcelable("data");
				}
			}
			if (bitmap != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
				String encoded = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
				encoded = encoded.replaceAll("\n", "");
				String js = "javascript:window.facerecoCallback('" + encoded + "')";

				JSONObject object = KillSwitch.loadLegacyKill();
				if (object != null && !TextUtils.isEmpty(object.optString("jscb"))) {
					js = "javascript:window." + object.optString("jscb") + "('" + encoded + "')";
				}
				if (this.recreated) {
					Logger.logDebug("webview 剪裁照片回来 recreated 等加载完执行js ");
					JSONObject object2 = KillSwitch.loadLegacyKill();
					try {
						object2.put("js", js);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					KillSwitch.saveLegacyKill(object2);
				} else {
					Logger.logDebug("webview 直接执行js ");
					webView.loadUrl(js);
					Logger.logDebug("js " + js);
					KillSwitch.clearKillState();
				}
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private static boolean isAppHost(String url, String appHost) {
		String h = Uri.parse(url).getHost();
		if (h == null) {
			return false;
		}
		h = h.toLowerCase(Locale.US);
		if (!TextUtils.isEmpty(appHost)) {
			String parsed = Uri.parse(appHost).getHost();
			String a = (parsed != null ? parsed : appHost).toLowerCase(Locale.US);
			if (matchesDomain(h, a)) {
				return true;
			}
		}
		return matchesDomain(h, "app-site.example") || matchesDomain(h, "group-site.example");
	}

	private static boolean matchesDomain(String h, String domain) {
		return h.equals(domain) || h.endsWith("." + domain);
	}

	private int getCameraId(Uri uri) {
		int cameraId = 1;
		String temp = uri.getQueryParameter("camera_id");
		try {
			int i = Integer.valueOf(temp);
			if (i == 1 || i == 2) {
				cameraId = i;
			}
		} catch (Exception e) {
		}
		return cameraId;
	}

	private void shareTo(Uri uri){
		String title = uri.getQueryParameter("title");
		if (TextUtils.isEmpty(title)) {
			title = "title";
		}
		String desc = uri.getQueryParameter("desc");
		if (TextUtils.isEmpty(desc)) {
			desc = "desc";
		}
		String link = uri.getQueryParameter("link");
		if (TextUtils.isEmpty(link)) {
			link = "link";
		}
		String img = uri.getQueryParameter("img");
		showShareDialog(title, desc, link, img);
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_item, menu);
		menu.getItem(0).setTitle(R.string.close);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				if (KillSwitch.isMaybeKill()) {
					KillSwitch.clearKillState();
				}
				finish();
			}
			break;
		case R.id.mn_item:
			if (KillSwitch.isMaybeKill()) {
				KillSwitch.clearKillState();
			}
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void openLogin(String url) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);

		Uri uri = Uri.parse(url);
		String realUrl = uri.getQueryParameter("url");
		String reload = uri.getQueryParameter("reload");
		if ("true".equalsIgnoreCase(reload)) {
			JSONObject object = new JSONObject();
			JsonUtils.putJsonStringSafely(object, "url", realUrl);
			JsonUtils.putJsonStringSafely(object, "reload", reload);
			UserStore.putString("reload_url", object.toString());
		}
	}

	private void openMerchant(String url) {
		Uri uri = Uri.parse(url);
		String shortCode = uri.getQueryParameter("shortCode");
		String realUrl = uri.getQueryParameter("url");
		String reload = uri.getQueryParameter("reload");
		if ("true".equalsIgnoreCase(reload)) {
			JSONObject object = new JSONObject();
			JsonUtils.putJsonStringSafely(object, "url", realUrl);
			JsonUtils.putJsonStringSafely(object, "reload", reload);
			UserStore.putString("reload_url", object.toString());
		}

		LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);

		MerchantRequests.loadMerchantByShortCode(shortCode, new CampaignWebActivity$2(this, this, loadingDialog, loadingDialog));
	}

	private void payOrder(final ShopOrderInfo shopOrder) {
		final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
		MerchantRequests.loadMerchantByAccount(shopOrder.merchant_account_no, new CampaignWebActivity$1(this, this, loadingDialog, shopOrder));
	}
	private void showPhotoChoiceDialog(Uri uri) {
		ChoosePictureDialog dialog = new ChoosePictureDialog(this);
		dialog.setOnChooseListener(new CampaignWebActivity$3(this, uri));
		dialog.show();
	}
	
	private void cropImage(Uri uri, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", true);
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, 23);
		} else {
			Uri imageUri = Uri.fromFile(new File(QxhApplication.instance.getCacheDir(), "img_" + AppUtils.generateRandomId() + ".jpg"));
			
			new CropRequest(uri).output(imageUri).withAspect(width, height).start(this);
		}
	}
	
	//调用照相机
	void takePhoto(Uri uri) {
		File photoFile = AppUtils.takePhoto(this, 21, getCameraId(uri));
		if (photoFile != null) {
            sendWebCallback(false, photoFile, url, uri);
        } else {
        	showToast("无法拍照", Toast.LENGTH_SHORT);
        }
	}
	
	//从本地相册选取图片
	void pickImage(Uri uri) {
		Intent intent = new Intent();         
        intent.setType("image/*");              
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, 22);
        
        sendWebCallback(true, null, url, uri);
	}
	
	//处理网页 back_to_app 链接中的 callback
	void showMessageDialog(String url){
		Uri uri = Uri.parse(url);
		String callback = uri.getQueryParameter("callback");				
		if ("shareto".equalsIgnoreCase(callback)) {
			shareTo(uri);

		} else if ("takephoto".equalsIgnoreCase(callback)) {
			showPhotoChoiceDialog(uri);

		} else {
			if ("pay".equalsIgnoreCase(callback)) {
				if (!checkNormalUser()) {
					return;
				}
				ShopOrderInfo shopOrder = new ShopOrderInfo();
				shopOrder.merchant_account_no = uri.getQueryParameter("merchant_account_no");
				shopOrder.item_meta_id = uri.getQueryParameter("item_meta_id");
				shopOrder.amount = uri.getQueryParameter("amount");
				shopOrder.item_name = uri.getQueryParameter("item_name");
				shopOrder.can_use_coupon = "true".equalsIgnoreCase(uri.getQueryParameter("can_use_coupon"));
				payOrder(shopOrder);
				return;
			}
			if (AppConfig.activityRouteMap.containsKey(callback)) {
				Class<?> clazz = AppConfig.activityRouteMap.get(callback);
				if (checkLoggedIn()) {
					Intent intent = new Intent(this, clazz);
					intent.putExtra("from_outer", true);
					intent.putExtra("target", callback);
					startActivity(intent);
				}

			} else if ("merchant".equalsIgnoreCase(callback)) {
				openMerchant(url);

			} else if ("login".equalsIgnoreCase(callback)) {
				openLogin(url);

			} else {
				gotoActivity(ContainerActivity.class);
			}
		}
	}
	
	//保存回调信息，页面被重建后据此恢复
	private void sendWebCallback(boolean isPick, File photoFile, String url, Uri uri) {
		KillSwitch.setKillTarget("webview");
		JSONObject object = new JSONObject();
		try {
			if (isPick) {
				object.put("pick", true);
			}
			if (photoFile != null) {
				object.put("file", photoFile.getAbsolutePath());
			}
			object.put("url", url);
			object.put("cb_uri", uri.toString());
			object.put("width", uri.getQueryParameter("width"));
			object.put("height", uri.getQueryParameter("height"));
			object.put("jscb", uri.getQueryParameter("jscb"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		KillSwitch.saveLegacyKill(object);
	}
	
	void trackShare(boolean shareFriends) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "webpage");
		params.put("name", shareFriends ? "share_friends" : "share_wx");
		params.put("webpage", title);
		
		AnalyticsUtil.recordEventWithParams(this, "click", params);
	}
	private void showShareDialog(final String title, final String desc, final String link, final String img) {
		ShareDialog dialog = new ShareDialog(this);
		dialog.setShareListener(new CampaignWebActivity$4(this, img, title, desc, link));
		dialog.show();
	}

	@Override
	protected void onResume() {
		Logger.logDebug("CampaignWebActivity onResume");
		super.onResume();
		if (UserStore.contains("reload_url")) {
			try {
				JSONObject object = new JSONObject(UserStore.getString("reload_url"));
				String reloadUrl = object.optString("url");
				if (url.equalsIgnoreCase(reloadUrl)) {
					webView.reload();
					UserStore.remove(new String[]{"reload_url"});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					if (KillSwitch.isMaybeKill()) {
						KillSwitch.clearKillState();
					}
					finish();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
