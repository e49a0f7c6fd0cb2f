/*
 * Hosts a web page in a WebView and answers the page's "back_to_app" links with native actions:
 * sharing to WeChat, taking or picking a photo, paying, opening a merchant, logging in, or routing
 * to another screen. onCreate works out the start URL, and for app hosts it adds the user's
 * session token. SessionWebViewClient catches each navigation and sends back_to_app links to
 * handleAppCallback. For photos, saveWebCallback stores the page URL, crop size and JS callback
 * name through KillSwitch before the camera or gallery opens. onActivityResult then crops the
 * image and passes it to the page as Base64. If the activity was recreated meanwhile, the script
 * is saved and PendingJsRunner runs it once the page has reloaded.
 */
package com.dranevex.qxh.activity.campaign;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;

import com.soundcloud.android.crop.Crop;
import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.activity.login.LoginActivity;
import com.dranevex.qxh.activity.merchant.MerchantDetailActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.ImageLoaderHolder;
import com.dranevex.qxh.api.MerchantRequests;
import com.dranevex.qxh.bean.Merchant;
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

/**
 * The inner listener and client classes are static and reach this activity only through a field
 * they are given.
 */
public class CampaignWebActivity extends BaseActivity {
	
	/**
	 * Set by onCreate, then overwritten by SessionWebViewClient.onPageFinished on every finished
	 * page. saveWebCallback and onResume therefore work with the page that is showing now.
	 */
	String url;
	ProgressBar pb;
	WebView webView;
	IWXAPI wxApi;
	/**
	 * The last non-empty page title. trackShare sends it as the "webpage" analytics parameter.
	 */
	String title = "";
	/**
	 * True when onCreate restored its URL from the KillSwitch state. It tells onActivityResult to
	 * defer the result script until the page reloads, and PendingJsRunner resets it.
	 */
	boolean recreated;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logError(appTag, "CampaignWebActivity#onCreate");
		// The WeChat API object is made before super.onCreate, so the share callbacks can always
		// find it in the wxApi field.
		wxApi = WeChatShareUtils.createWxApi(this);
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_woldcup_web);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.containsKey("url")) {
			url = bundle.getString("url");
			Logger.logDebug("banner url#" + url);
		}
		// A "context" extra comes second, so it replaces any "url" extra.
		if (bundle != null && bundle.containsKey("context")) {
			url = bundle.getString("context");
			Logger.logDebug("banner url#" + url);
		}
		
		pb = (ProgressBar) this.findViewById(R.id.pb);
		webView = (WebView) this.findViewById(R.id.web);
		// When saved KillSwitch state is present, its URL takes priority over both intent extras.
		// This brings back the page that started a camera or gallery request before the activity
		// was rebuilt.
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
		// Cookies are synced for the final URL, after any token has been added, and before
		// loadUrl.
		SessionCookies.syncCookie(url, this);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		AppUtils.appendUserAgent(webView);

		webView.setWebViewClient(new SessionWebViewClient(this));
		webView.setWebChromeClient(new CpWebChromeClient(this));
		Logger.logDebug("banner url#" + url);
		webView.loadUrl(url);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logDebug("CampaignWebActivity onActivityResult request " + requestCode + " result " + resultCode);
		// Request code 21 is the one passed to AppUtils.takePhoto. The photo's path and crop size
		// come from the JSON that saveWebCallback stored, with 290 by 280 when width or height is
		// missing.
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

		} else if (Activity.RESULT_OK == resultCode && (23 == requestCode || requestCode == Crop.REQUEST_CROP)) {
			Bitmap bitmap = null;
			if (requestCode == Crop.REQUEST_CROP) {
				Uri outputUri = Crop.getOutput(data);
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
				// Base64.DEFAULT puts line breaks in its output. They are removed so the data
				// stays a single-line JavaScript string literal.
				encoded = encoded.replaceAll("\n", "");
				String js = "javascript:window.facerecoCallback('" + encoded + "')";

				JSONObject object = KillSwitch.loadLegacyKill();
				// A "jscb" name saved from the page's link replaces the default facerecoCallback
				// function.
				if (object != null && !TextUtils.isEmpty(object.optString("jscb"))) {
					js = "javascript:window." + object.optString("jscb") + "('" + encoded + "')";
				}
				// After a recreation the page may not have loaded yet. The script is added to the
				// saved state under "js", and PendingJsRunner runs it from onPageFinished.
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
	
	/**
	 * Compares the host of the URL, in lower case, with the host of appHost (or appHost itself
	 * when it has no host), then with two fixed domains. A URL with no host, such as a relative
	 * path, is never an app host.
	 */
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
		// The dot prefix makes only whole-label subdomains match. "shop.app-site.example" matches
		// "app-site.example", but "xapp-site.example" does not.
		return h.equals(domain) || h.endsWith("." + domain);
	}

	/**
	 * Returns 1 unless the camera_id query parameter is exactly 1 or 2. A missing or non-numeric
	 * value throws inside valueOf, and that exception is swallowed, so "camera_id=3", "abc" or no
	 * parameter all give 1.
	 */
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

	/**
	 * Missing title, desc or link values become fixed placeholder words. img is passed on as it
	 * is, even when it is null.
	 */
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
			// The up button steps back through the WebView history first, and finishes the
			// activity only when there is no history left.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				// Saved KillSwitch state is cleared before finishing, so the next onCreate does
				// not reload this page from it.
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

	/**
	 * LoginActivity is started first. If reload=true, the target URL is stored under "reload_url",
	 * and onResume reloads the page when it matches the current URL.
	 */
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

	/**
	 * Stores the same reload marker as openLogin, then shows a loading dialog while the merchant
	 * is fetched by shortCode. The same dialog is given to the callback twice: once as the
	 * listener's dialog and once as the field it dismisses on success.
	 */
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

		MerchantRequests.loadMerchantByShortCode(shortCode, new ShortCodeMerchantCallback(this, this, loadingDialog, loadingDialog));
	}

	/**
	 * The merchant is fetched by account number. PayOrderCallback starts the payment once it
	 * arrives.
	 */
	private void payOrder(final ShopOrderInfo shopOrder) {
		final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
		MerchantRequests.loadMerchantByAccount(shopOrder.merchant_account_no, new PayOrderCallback(this, this, loadingDialog, shopOrder));
	}
	private void showPhotoChoiceDialog(Uri uri) {
		ChoosePictureDialog dialog = new ChoosePictureDialog(this);
		dialog.setOnChooseListener(new PhotoChoiceListener(this, uri));
		dialog.show();
	}
	
	/**
	 * Tries the system crop action first, which returns its bitmap in the result (return-data). If
	 * no app handles it, the Crop library writes to a file with a random name in the cache
	 * directory. The two paths return with different request codes.
	 */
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
			
			new Crop(uri).output(imageUri).withAspect(width, height).start(this);
		}
	}
	
	//调用照相机
	void takePhoto(Uri uri) {
		File photoFile = AppUtils.takePhoto(this, 21, getCameraId(uri));
		if (photoFile != null) {
            saveWebCallback(false, photoFile, url, uri);
        } else {
        	showToast("无法拍照", Toast.LENGTH_SHORT);
        }
	}
	
	//从本地相册选取图片
	void pickImage(Uri uri) {
		Intent intent = new Intent();         
        intent.setType("image/*");              
        intent.setAction(Intent.ACTION_PICK);
        // The callback state is saved right after the gallery opens, with pick=true and no file.
        // The crop size and jscb come from the link's query.
        startActivityForResult(intent, 22);
        
        saveWebCallback(true, null, url, uri);
	}
	
	//处理网页 back_to_app 链接中的 callback
	void handleAppCallback(String url){
		Uri uri = Uri.parse(url);
		String callback = uri.getQueryParameter("callback");				
		if ("shareto".equalsIgnoreCase(callback)) {
			shareTo(uri);

		} else if ("takephoto".equalsIgnoreCase(callback)) {
			showPhotoChoiceDialog(uri);

		} else {
			if ("pay".equalsIgnoreCase(callback)) {
				// Payment needs checkNormalUser to pass. Otherwise the link is ignored here.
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
				// Routed screens open only when checkLoggedIn passes. They get from_outer=true and
				// the callback name as "target".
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
	private void saveWebCallback(boolean isPick, File photoFile, String url, Uri uri) {
		// Marks the "webview" target and stores a JSON record that onCreate and onActivityResult
		// read back. width, height and jscb are copied straight from the query. With org.json,
		// putting a null removes the key, so a missing parameter falls back to the defaults later.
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
	
	/**
	 * which == 1 in ShareListener means sharing to friends ("share_friends"); any other choice is
	 * recorded as "share_wx".
	 */
	void trackShare(boolean shareFriends) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "webpage");
		params.put("name", shareFriends ? "share_friends" : "share_wx");
		params.put("webpage", title);
		
		AnalyticsUtil.recordEventWithParams(this, "click", params);
	}
	private void showShareDialog(final String title, final String desc, final String link, final String img) {
		ShareDialog dialog = new ShareDialog(this);
		dialog.setShareListener(new ShareListener(this, img, title, desc, link));
		dialog.show();
	}

	@Override
	protected void onResume() {
		Logger.logDebug("CampaignWebActivity onResume");
		super.onResume();
		// Acts only when the stored reload URL matches the current page, ignoring case. It then
		// reloads once and removes the marker. A marker that does not match stays stored.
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
		// The back key is consumed on ACTION_DOWN and follows the same history-then-finish rule as
		// the up button.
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

	static class PayOrderCallback extends DialogResponseListener {
		final CampaignWebActivity activity;
		final ShopOrderInfo shopOrder;

		PayOrderCallback(CampaignWebActivity activity, BaseActivity baseActivity, Dialog dialog, ShopOrderInfo shopOrder)
	    {
	        super(baseActivity, dialog);
	        this.activity = activity;
	        this.shopOrder = shopOrder;
	    }

		@Override
		public void onSuccess(JSONObject response) {
			JSONObject data = response.optJSONObject("data");
			Merchant merchant = new Gson().fromJson(data.toString(), Merchant.class);

			Bundle arg = new Bundle();
			arg.putSerializable("merchant", merchant);
			arg.putSerializable("shop_order", shopOrder);
			arg.putString("refer", "banner");

			activity.startPayFlow(merchant, activity, arg, "webpage", -1);
		}

	}

	static class ShortCodeMerchantCallback extends DialogResponseListener {
		final CampaignWebActivity activity;
		final Dialog loadingDialog;

		ShortCodeMerchantCallback(CampaignWebActivity activity, BaseActivity baseActivity, Dialog dialog, Dialog loadingDialog)
	    {
	        super(baseActivity, dialog);
	        this.activity = activity;
	        this.loadingDialog = loadingDialog;
	    }

		@Override
		public void onResponse(Object o) {
			handleResponse((JSONObject)o);
		}

		@Override
		public void handleResponse(JSONObject response) {
			String status = response.optString("status");
			// Only a "SUCCESS" status dismisses the loading dialog here. Any other status goes to
			// DialogResponseListener.handleResponse.
			if ("SUCCESS".equals(status)) {
				loadingDialog.dismiss();
				JSONObject data = response.optJSONObject("data");
				Merchant merchant = new Gson().fromJson(data.toString(), Merchant.class);
				if (merchant != null) {
					Intent intent = new Intent(activity, MerchantDetailActivity.class);
					intent.putExtra("merchant", merchant);
					activity.startActivity(intent);
					UserStore.saveMerchant(merchant);
				}
			} else {
				super.handleResponse(response);
			}
		}

	}

	static class PhotoChoiceListener implements android.content.DialogInterface.OnClickListener {
		final CampaignWebActivity activity;
		final Uri uri;

		PhotoChoiceListener(CampaignWebActivity activity, Uri uri)
	    {
	        super();
	        this.activity = activity;
	        this.uri = uri;
	    }

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

			if (which == 0) {
				activity.takePhoto(uri);
			} else {
				activity.pickImage(uri);
			}
		}

	}

	static class ShareListener implements android.content.DialogInterface.OnClickListener {
		final CampaignWebActivity activity;
		final String desc;
		final String img;
		final String link;
		final String title;

		ShareListener(CampaignWebActivity activity, String img, String title, String desc, String link)
	    {
	        super();
	        this.activity = activity;
	        this.img = img;
	        this.title = title;
	        this.desc = desc;
	        this.link = link;
	    }

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

			final boolean shareFriends = which == 1;
	        activity.trackShare(shareFriends);

	        ImageLoaderHolder.getImageLoader().get(img, new ShareImageListener(this, shareFriends));
		}

		static class ShareImageListener implements ImageLoader.ImageListener {
			final ShareListener request;
			final boolean toFriends;

			ShareImageListener(ShareListener request, boolean toFriends)
		    {
		        super();
		        this.request = request;
		        this.toFriends = toFriends;
		    }

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.logDebug(request.activity.appTag, "img load failed");
				WeChatShareUtils.sendWebpage(request.activity, request.activity.wxApi, request.title, request.desc, request.link, BitmapFactory.decodeResource(request.activity.getResources(), R.drawable.app_icon), toFriends);
			}

			@Override
			public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null)
		        {
		            // The bitmap is copied as RGB_565 before posting, so the WeChat share gets its
		            // own copy rather than the loader's cached one.
		            final Bitmap bitmap = response.getBitmap().copy(android.graphics.Bitmap.Config.RGB_565, false);
		            request.activity.handler.post(new SendWithImage(this, bitmap));
		            return;
		        } else if (!isImmediate)
		        {
		        	request.activity.handler.post(new SendWithAppIcon(this));
		            return;
		        }
			}

			static class SendWithImage implements Runnable {
				final Bitmap bitmap;
				final ShareImageListener listener;

				SendWithImage(ShareImageListener listener, Bitmap bitmap)
			    {
			        super();
			        this.listener = listener;
			        this.bitmap = bitmap;
			    }

				@Override
				public void run() {
					WeChatShareUtils.sendWebpage(listener.request.activity, listener.request.activity.wxApi, listener.request.title, listener.request.desc, listener.request.link, bitmap, listener.toFriends);
				}

			}

			static class SendWithAppIcon implements Runnable {
				final ShareImageListener listener;

				SendWithAppIcon(ShareImageListener listener)
			    {
			        super();
			        this.listener = listener;
			    }

				@Override
				public void run() {
					WeChatShareUtils.sendWebpage(listener.request.activity, listener.request.activity.wxApi, listener.request.title, listener.request.desc, listener.request.link, BitmapFactory.decodeResource(listener.request.activity.getResources(), R.drawable.app_icon), listener.toFriends);
				}

			}
		}
	}

	static class CpWebChromeClient extends WebChromeClient {
		final CampaignWebActivity activity;

		CpWebChromeClient(CampaignWebActivity activity)
	    {
	        super();
	        this.activity = activity;
	    }

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			DialogUtils.showMessageDialog(activity, message,
					R.string.bt_known, new AlertDismissListener(this, result));
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 percent the bar is hidden. shouldOverrideUrlLoading shows it again for the
			// next navigation.
			if (newProgress == 100) {
				activity.pb.setVisibility(View.GONE);
			} else {
				activity.pb.setProgress(newProgress);
			}
		}

		static class AlertDismissListener implements android.content.DialogInterface.OnClickListener {
			final JsResult result;
			final CpWebChromeClient client;

			AlertDismissListener(CpWebChromeClient client, JsResult result)
		    {
		        super();
		        this.client = client;
		        this.result = result;
		    }

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
		        // The JsResult must be confirmed, or the page stays blocked on its alert() call.
		        result.confirm();
			}

		}
	}

	static class SessionWebViewClient extends WebViewClient {
		private long startTime;
		private String pageUrl;

		final CampaignWebActivity activity;

		SessionWebViewClient(CampaignWebActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.logDebug(activity.appTag, "onPageFinished url :" + url);
			super.onPageFinished(view, url);
			String title = view.getTitle();
			if (!TextUtils.isEmpty(title)) {
				activity.getSupportActionBar().setTitle(title);
				activity.title = title;
			}
			activity.url = url;
			// The pending script runs only after a recreation, when the finished URL matches the
			// stored one, ignoring case, and a "js" entry exists. The 500 ms delay lets the page's
			// scripts settle first.
			if (KillSwitch.isMaybeKill() && activity.recreated) {
				JSONObject object = KillSwitch.loadLegacyKill();
				if (object != null && url.equalsIgnoreCase(object.optString("url"))
						&& object.has("js")) {
					activity.handler.postDelayed(new PendingJsRunner(this, object), 500L);
				}
			}
			HashMap<String, String> p = new HashMap<String, String>();
			String u = url;
			// The session token is removed before the URL is logged. For example,
			// "...?a=1&SESS=tok" is recorded as "...?a=1&".
			if (u.contains("SESS") && QxhApplication.isUserLoggedIn()) {
				u = u.replace("SESS=" + QxhApplication.getCurrentUser().user_token, "");
			}

			p.put("url", u);
			// startTime is set in onPageStarted. A redirect that starts a new page resets it
			// before this point.
			long duration = System.currentTimeMillis() - startTime;
			p.put("duration", String.valueOf(duration));
			p.put("start", String.valueOf(startTime));
			p.put("user-agent", view.getSettings().getUserAgentString());
			AnalyticsUtil.recordEventWithParams(activity, "pageload", p);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.logDebug(activity.appTag, "onPageStarted url :" + url);
			pageUrl = url;
			startTime = System.currentTimeMillis();
			super.onPageStarted(view, url, favicon);
			// On releases before HONEYCOMB, back_to_app links are also caught here: loading is
			// stopped and the link is dispatched when the page starts.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && url.contains("back_to_app")) {
				view.stopLoading();
				Logger.logError("back_to_app: " + url);
				activity.handleAppCallback(url);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true for every URL except data:text/plain ones, which the WebView loads
			// itself. Other non-back_to_app URLs are loaded again through view.loadUrl after the
			// progress bar is reset.
			boolean result = true;
			Logger.logDebug("should url :" + url);
			if (url.contains("back_to_app")) {
				Logger.logError("back_to_app: " + url);
				activity.handleAppCallback(url);
			} else {
				if (url.contains("data:text/plain")) {
					result = false;
				} else {
					activity.pb.setProgress(0);
					activity.pb.setVisibility(View.VISIBLE);
					view.loadUrl(url);
				}
			}

			return result;
		}

		static class PendingJsRunner implements Runnable {
			final JSONObject object;
			final SessionWebViewClient client;

			PendingJsRunner(SessionWebViewClient client, JSONObject object)
		    {
		        super();
		        this.client = client;
		        this.object = object;
		    }

			@Override
			public void run() {
				String js = object.optString("js");
		        client.activity.webView.loadUrl(js);
		        KillSwitch.clearKillState();
		        client.activity.recreated = false;
			}

		}
	}
}
