/*
 * Launch screen that either shows a cached, time-limited ad image or the default layout, then
 * routes the user to the next screen after a delay. onCreate starts a banner image prefetch and
 * calls setupSplashView, which sets displayDelay. onPostResume then checks the app's signing
 * certificate against a fixed SHA-1 hex string. On a mismatch it shows a blocking dialog instead
 * of navigating. On a match it posts one delayed runnable that opens the kill-switch target, the
 * welcome screen, a pending verification screen or the main container, checked in that order.
 */
package com.dranevex.qxh.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.register.CaptureHeadActivity;
import com.dranevex.qxh.activity.register.CaptureIdentityActivity;
import com.dranevex.qxh.activity.register.InputEducationInfoActivity;
import com.dranevex.qxh.api.EmptyResponseListener;
import com.dranevex.qxh.api.ImageDownloadListener;
import com.dranevex.qxh.api.ImageLoaderHolder;
import com.dranevex.qxh.api.MerchantRequests;
import com.dranevex.qxh.bean.Banner;
import com.dranevex.qxh.bean.SplashConfig;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.bean.VerifyItem;
import com.dranevex.qxh.util.BitmapCache;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.KillSwitch;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.UserStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SplashActivity extends BaseActivity {
	/**
	 * Read from UserStore in setupSplashView; null means no ad is configured.
	 */
	private SplashConfig splashConfig;
	/**
	 * Set as a side effect of hasCachedSplashAd and shown by setupSplashView.
	 */
	private Bitmap splashBitmap;
	/**
	 * Milliseconds every navigation runnable waits; setupSplashView overwrites it before
	 * onPostResume reads it.
	 */
	private long displayDelay = 500;
    /**
     * Parses the bytes as an X.509 certificate and hashes its full encoding, not only the key,
     * despite the local variable's name.
     */
    private String certificateSha1(byte[] certificate) {
        String hexString = null;
        try {
            // Any parsing or digest failure lands in the catch and leaves hexString null.
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            final X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certificate));
            final MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            final byte[] publicKey = sha1.digest(x509Cert.getEncoded());
            final StringBuilder hexStringBuilder = new StringBuilder();
            for (int i = 0; i < publicKey.length; i++) {
                // toHexString drops leading zeros, so 0x0a gives "a" and the padding below turns
                // it into "0a", keeping two digits per byte and 40 in all.
                final String appendString = Integer.toHexString(0xFF & publicKey[i]);
                if (appendString.length() == 1)
                    hexStringBuilder.append("0");
                hexStringBuilder.append(appendString);
            }
            hexString = hexStringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hexString;
    }

    private void setupSplashView(){
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.rl_qxh_splash);
        ImageView adImage = (ImageView)findViewById(R.id.iv_ad_splash);
        splashConfig = UserStore.getSplashConfig();
        if(hasCachedSplashAd()){
            // The seconds value becomes milliseconds as a long, e.g. 3 gives 3000; the ad view
            // replaces the default layout.
            displayDelay = splashConfig.display_duration_in_second * 1000l;
            layout.setVisibility(View.GONE);
            adImage.setVisibility(View.VISIBLE);
            adImage.setImageBitmap(splashBitmap);
        }else{
            // With no usable ad, the default layout shows for half a second.
            displayDelay = 500;
            layout.setVisibility(View.VISIBLE);
            adImage.setVisibility(View.GONE);
        }
    }

    // True when the configured ad is within its display window and its bitmap is already cached.
    private boolean hasCachedSplashAd(){
        boolean display = false;
        if(splashConfig != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // Both ends of the window are inclusive and compared with the device clock in
            // milliseconds.
            if (currentTimeMillis >= splashConfig.start_time && currentTimeMillis <= splashConfig.end_time) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // The key includes the current screen size, so an image cached for other
                // dimensions is a miss.
                String bitmapCachekey = BitmapCache.buildCacheKey(splashConfig.image_url, dm.widthPixels, dm.heightPixels);
                splashBitmap = ImageLoaderHolder.getBitmapCache().getBitmap(bitmapCachekey);
                if(splashBitmap != null){
                    display = true;
                }
            }

        }
        return display;
    }

	private String getAppSignature() {
		String signature;
		try {
			// Flag 64 asks the package manager for signing info; only the first signer is hashed,
			// and any failure yields null.
			signature = certificateSha1(getPackageManager().getPackageInfo(getPackageName(), 64).signatures[0].toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			signature = null;
		}
		return signature;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before content is added, which is why it precedes setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The banner request is asynchronous, so the layout is set up without waiting for it.
        loadBanners();
        setContentView(R.layout.activity_splash);
        try {
            // The action bar may be absent; the resulting exception is swallowed.
            getSupportActionBar().hide();
        } catch (Exception e) {
        }
        Logger.logDebug("启动页面onCreate");
        setupSplashView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown.
        return false;
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key is consumed so it does nothing here.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();

        final String signature = "0c63f4c66bd828de4bd4b0f5013d121a5b871b98";

        // Builds not signed with the expected certificate only get a warning dialog.
        if (!signature.equalsIgnoreCase(getAppSignature())) {
            // A null signature from a failed lookup also fails this comparison and takes this
            // path.
            setHomeUpEnabled();
        } else{
        	// Captured so each runnable can log the time from this point to navigation.
        	final long currentTimeMillis = System.currentTimeMillis();
        	
            // The kill switch takes priority over all login and verification routing.
            if(KillSwitch.isMaybeKill()){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KillSwitch.openKillTarget(SplashActivity.this);
                    }
                },displayDelay);
            } else{
                // Only a user who is not logged in on a first launch sees the welcome screen; the
                // flag is written after navigating.
                if(!UserStore.getBoolean("1.2.2.1_first_boot") &&!QxhApplication.isUserLoggedIn()){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	gotoActivity(WelcomeActivity.class);
                            finish();
                            UserStore.putString("1.2.2.1_first_boot","true");
                            Logger.logDebug("启动页面耗时："+(System.currentTimeMillis()-currentTimeMillis));
                        }
                    },displayDelay);
                } else if(hasMandatoryVerifyPending()){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This can return null when the only pending mandatory item has
                            // another name; the splash then just closes.
                            Class<? extends Activity> pendingClass = pendingVerifyActivity();
                            if (pendingClass != null){
                                Intent intent = new Intent(SplashActivity.this,pendingClass);
                                SplashActivity.this.startActivity(intent);
                            }
                            SplashActivity.this.finish();
                            Logger.logDebug("启动页面耗时："+(System.currentTimeMillis()-currentTimeMillis));
                        }
                    },displayDelay);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	gotoActivity(ContainerActivity.class);
                            finish();
                            Logger.logDebug("启动页面耗时："+(System.currentTimeMillis()-currentTimeMillis));
                        }
                    },displayDelay);
                }
            }

        }
    }

    /**
     * Picks the screen for the first unfinished verification step.
     */
    final Class<? extends Activity> pendingVerifyActivity() {
        User user = QxhApplication.getCurrentUser();
        // A college_info item that is pending upload or failed wins even when it is not mandatory.
        for(VerifyItem verifyItem : user.verify_items) {
            if(verifyItem.name.equalsIgnoreCase("college_info") && (verifyItem.verify_state == VerifyItem.PENDING_UPLOAD
                    || verifyItem.verify_state == VerifyItem.VERIFY_FAILED)) {
                return InputEducationInfoActivity.class;
            }
        }
        // Mandatory items are checked in array order, and only the two photo items map to a
        // screen.
        for(VerifyItem verifyItem : user.verify_items) {
            if(verifyItem.mandatory_for_activate && (verifyItem.verify_state == VerifyItem.PENDING_UPLOAD || verifyItem.verify_state == VerifyItem.VERIFY_FAILED)) {
                if("photo_with_id".equalsIgnoreCase(verifyItem.name)) {
                    return CaptureIdentityActivity.class;
                } else if("photo".equalsIgnoreCase(verifyItem.name)) {
                    return CaptureHeadActivity.class;
                }
            }
        }
        return null;
    }

    /**
     * Guards every null or empty case so that pendingVerifyActivity is reached only for a
     * logged-in user with verify items.
     */
    private boolean hasMandatoryVerifyPending() {
        if(!QxhApplication.isUserLoggedIn()) {
            return false;
        }
        User user = QxhApplication.getCurrentUser();
        if(user == null || user.verify_items == null || user.verify_items.length <= 0) {
            return false;
        }
        // Counts any mandatory item awaiting upload or failed, whatever its name.
        for(VerifyItem verifyItem : user.verify_items) {
            if(verifyItem.mandatory_for_activate && (verifyItem.verify_state == VerifyItem.PENDING_UPLOAD
                    || verifyItem.verify_state == VerifyItem.VERIFY_FAILED)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logDebug("启动页面onResume");
    }

    private void loadBanners(){
        requestBanners();
    }

    // Prefetches the banner images so they are cached before they are shown.
    private void requestBanners (){
        MerchantRequests.loadBanners(new EmptyResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if(response != null){
                    // A missing or empty "data" array simply loads nothing.
                    JSONArray jsonArray = response.optJSONArray("data");
                    Gson gson = new Gson();
                    if(jsonArray != null && jsonArray.length() > 0){
                        for(int i = 0; i < jsonArray.length();i++){
                            JSONObject bannerJsonObject = jsonArray.optJSONObject(i);
                            // Each element is mapped to a Banner by Gson through its JSON text.
                            Banner banner = gson.fromJson(bannerJsonObject.toString(),Banner.class);
                            if(!TextUtils.isEmpty(banner.activity_img_url)){
                                // Fetching through the shared loader puts the image in its cache;
                                // entries without an image URL are skipped.
                                ImageLoaderHolder.getImageLoader().get(banner.activity_img_url, new ImageDownloadListener());
                            }
                        }
                    }

                }
            }
        });
    }

	public void setHomeUpEnabled() {
		// Warning message shown to builds whose signature does not match.
		SpannableString displayInfo = new SpannableString("抢先花温馨提示，为了保证你的账号安全，请访问www.official-app.example下载安装官方版本。");
		// The span covers exactly the link text inside the message, so that text becomes tappable.
		int start = displayInfo.toString().indexOf("www.official-app.example");
		int end = start+"www.official-app.example".length();
		displayInfo.setSpan(new URLSpan("https://www.official-app.example"), start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		DialogUtils.showMessageDialog(this, displayInfo, R.string.bt_known, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Closing the dialog also finishes the activity, so a mismatched build goes no
				// further than this screen.
				finish();
			}
		});
	}
}
