/*
 * Shows one merchant's details and lets the user pay, call the merchant, share the page and open
 * coupons. onCreate only inflates the layout, creates the WeChat API object and finds the views.
 * Each onResume reads the merchant from the "merchant" extra, and populateMerchant fills every
 * section from it, requests coupons and records an analytics event. Because that runs on every
 * resume, each step clears or skips work it has already done. Two pay bars share one binding, and
 * the floating one is repositioned on every scroll and layout pass; sharing merges server-sent
 * share fields over defaults taken from the merchant.
 */
package com.dranevex.qxh.activity.merchant;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.adapter.SpinnerAdapter;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.activity.coupon.CouponDetailActivity;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.CouponApi;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.ImageLoaderHolder;
import com.dranevex.qxh.api.MerchantRequests;
import com.dranevex.qxh.bean.Coupon;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.bean.MerchantDiscount;
import com.dranevex.qxh.dialog.CallMerchantDialog;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.dialog.ShareDialog;
import com.dranevex.qxh.ui.ScrollListener;
import com.dranevex.qxh.ui.ScrollViewWithScrollEvent;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.AppUtils;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.MoneyFormat;
import com.dranevex.qxh.util.WeChatShareUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MerchantDetailActivity extends BaseActivity implements View.OnClickListener, ScrollListener {

    /**
     * Passed to the pay flow and matched in onActivityResult, so a successful payment closes this
     * screen with RESULT_OK.
     */
    public static int requestCode = 3001;
    /**
     * One shared formatter for coupon validity times: month and day without zero padding, then
     * 24-hour time.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy.M.d HH:mm");

    private RelativeLayout   rl_merchant_activity;
    private LinearLayout     activity_container;
    private RelativeLayout   rl_merchant_desc;
    private TextView         tv_merchant_description;
    private View             merchant_pay_bar;
    /**
     * Package-private so the layout listener in setupScrollAndPayBar can read its scroll offset.
     */
    ScrollViewWithScrollEvent      scrollView;
    private RelativeLayout   rl_parent;
    private View   merchant_pay_bar_floating;
    private NetworkImageView iv_merchant_single_img;
    private RelativeLayout rl_no_wifi_tip;
    private TextView      tv_notification;

    /**
     * Replaced from the intent extras on every onResume; the populate methods dereference it
     * without checks, so they run only after onResume finds it non-null.
     */
    private Merchant merchant;
    IWXAPI wxApi;

    /**
     * Share fields stay null until a successful share-info response supplies non-empty values, and
     * then persist for later shares on this screen, overriding the defaults in
     * showMerchantShareDialog.
     */
    String shareTitle;
    String shareLink;
    String shareDesc;
    String shareImage;

    /**
     * Sizes the header image to full screen width, then picks one of three states: hidden when
     * there is no art URL, loaded when on Wi-Fi or already cached, otherwise a tap-to-load tip.
     */
    private void setupMerchantImage() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // keep the 720x396 aspect ratio at full screen width
        int width = dm.widthPixels;
        // For a 1080-pixel-wide screen this gives 1080 * 396 / 720 = 594 pixels.
        int height = (int) (dm.widthPixels * 396D / 720);

        iv_merchant_single_img.setMaxWidth(width);
        iv_merchant_single_img.setMinimumWidth(width);
        iv_merchant_single_img.setMaxHeight(height);
        iv_merchant_single_img.setMinimumHeight(height);
        iv_merchant_single_img.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams layoutParams = iv_merchant_single_img.getLayoutParams();
        layoutParams.height = height;
        iv_merchant_single_img.setLayoutParams(layoutParams);
        // With no art URL both the image and the tip are hidden, so the section takes no space.
        if (TextUtils.isEmpty(merchant.art_url)) {
            AppUtils.setViewsVisibility(View.GONE, iv_merchant_single_img, rl_no_wifi_tip);
        } else {
            // The cache check uses the same width and height the image is laid out with, so a
            // cached copy is shown even without Wi-Fi.
            if (AppUtils.isWifiConnected(getApplicationContext()) || (isImageLoadable(merchant.art_url, width, height))) {
                loadMerchantImage();
            } else {
                iv_merchant_single_img.setVisibility(View.GONE);
                rl_no_wifi_tip.setVisibility(View.VISIBLE);
                // The tip reuses the image's layout params so it occupies the same height; tapping
                // it reaches the rl_no_wifi_tip case in onClick, which loads the image.
                rl_no_wifi_tip.setLayoutParams(layoutParams);
                rl_no_wifi_tip.setOnClickListener(this);
            }
        }
    }

    /**
     * Also called from the tip's click, so it must flip both views: image shown, tip hidden. The
     * default and error resources give a placeholder while loading and on failure.
     */
    private void loadMerchantImage() {
        iv_merchant_single_img.setVisibility(View.VISIBLE);
        rl_no_wifi_tip.setVisibility(View.GONE);
        iv_merchant_single_img.setImageUrl(merchant.art_url, ImageLoaderHolder.getImageLoader());
        iv_merchant_single_img.setDefaultImageResId(R.drawable.merchant_detail_bg);
        iv_merchant_single_img.setErrorImageResId(R.drawable.merchant_detail_bg);
    }

    /**
     * True only when at least one entry is non-empty; an array of only null or empty strings
     * counts as no phone, and the call icon is hidden.
     */
    private boolean hasServicePhone() {
        if (merchant == null || merchant.service_phone == null || merchant.service_phone.length <= 0) {
            return false;
        }
        for (String string : merchant.service_phone) {
            if (!TextUtils.isEmpty(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one row per discount; the section is hidden when the list is null or empty.
     */
    private void populateDiscounts() {
        if ((merchant.merchant_discount == null || merchant.merchant_discount.size() <= 0)) {
            rl_merchant_activity.setVisibility(View.GONE);
            return;
        }

        rl_merchant_activity.setVisibility(View.VISIBLE);

        // Cleared first because this runs on every resume, and rows would otherwise be added again
        // each time.
        activity_container.removeAllViews();

        for (int i = 0; i < merchant.merchant_discount.size(); i++) {
            MerchantDiscount md = merchant.merchant_discount.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.item_discount, activity_container, false);
            bindDiscount(view, md);

            activity_container.addView(view);
        }
    }

    private void findViews() {
        iv_merchant_single_img = (NetworkImageView) findViewById(R.id.iv_merchant_single_img);
        rl_no_wifi_tip = (RelativeLayout) findViewById(R.id.rl_no_wifi_tip);
        tv_notification = (TextView) findViewById(R.id.tv_notification);
        rl_merchant_activity = (RelativeLayout) findViewById(R.id.rl_merchant_activity);
        activity_container = (LinearLayout) findViewById(R.id.activity_container);
        rl_merchant_desc = (RelativeLayout) findViewById(R.id.rl_merchant_desc);
        tv_merchant_description = (TextView) findViewById(R.id.tv_merchant_description);
    }

    /**
     * checkNormalUser gates the pay flow; the result of the started flow comes back through
     * onActivityResult with requestCode.
     */
    private void goToPay() {
        if (checkNormalUser()) {
            Bundle extras = new Bundle();
            extras.putSerializable("merchant", merchant);
            extras.putString("refer", "merchant_detail");
            startPayFlow(merchant, this, extras, "merchant_detail", requestCode);
        }
    }

    /**
     * Lists the merchant's service phones in a dialog; picking one starts a call to that number
     * and closes the dialog.
     */
    private void showCallDialog() {
        final CallMerchantDialog callMerchantDialog = new CallMerchantDialog(this);
        final SpinnerAdapter sa = new SpinnerAdapter(this);
        sa.setItems(new ArrayList<String>(Arrays.asList(merchant.service_phone)));
        callMerchantDialog.setAdapter(sa);
        callMerchantDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                String phone = (String) sa.getItem(pos);
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                // From Android 6 ACTION_CALL needs CALL_PHONE granted at run time; the call is
                // placed once it is.
                startWithPermission(intent, -1, Manifest.permission.CALL_PHONE);
                callMerchantDialog.dismiss();
            }
        });
        callMerchantDialog.show();
    }

    /**
     * Inflated against the parent without attaching, so the view gets LinearLayout params that
     * loadCoupons later casts and adjusts before adding.
     */
    private View createCouponView(final Coupon cp, View parent) {
        View view = getLayoutInflater().inflate(R.layout.coupon_block, (ViewGroup) parent, false);
        TextView descTv = (TextView) view.findViewById(R.id.tv_description);
        TextView shortDescTv = (TextView) view.findViewById(R.id.tv_short_rule_desc);
        TextView amountTv = (TextView) view.findViewById(R.id.tv_amount);
        TextView expireTv = (TextView) view.findViewById(R.id.tv_expire);

        descTv.setText(cp.description);
        shortDescTv.setText(cp.short_rule_desc);
        amountTv.setText("\uffe5" + MoneyFormat.formatMoney(cp.amount));
        // Fills the coupon_expire string with the start and end times, both formatted by the
        // shared dateFormat.
        expireTv.setText(getString(R.string.coupon_expire, dateFormat.format(cp.available_from), dateFormat.format(cp.expire_at)));

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsUtil.recordClick(MerchantDetailActivity.this, "merchant_detail", "coupon");
                // Only coupon_type 1 opens CouponDetailActivity with the coupon; any other type
                // shows a toast instead.
                if (cp.coupon_type != 1) {
                    showToastRes(R.string.coupon_no_more_detail, Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(MerchantDetailActivity.this, CouponDetailActivity.class);
                    intent.putExtra("coupon", cp);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Fills one discount row: a square icon, the description in the color for its activity type,
     * and the detail lines under it.
     */
    private void bindDiscount(View view, MerchantDiscount md) {
        NetworkImageView img = (NetworkImageView) view.findViewById(R.id.img);
        ViewGroup.LayoutParams params = img.getLayoutParams();
        // The icon is forced square at merchant_item_discount_size, whatever size the layout
        // declares.
        params.width = params.height = (int) getResources().getDimension(R.dimen.merchant_item_discount_size);
        img.setLayoutParams(params);
        img.setImageUrl(md.icon_url, ImageLoaderHolder.getImageLoader());

        TextView tv = (TextView) view.findViewById(R.id.desc);
        tv.setText(md.discount_description);
        tv.setTextColor(getDiscountColor(md.activity_type));

        LinearLayout ll_parent = (LinearLayout) view.findViewById(R.id.ll_discount_detail);
        // An empty detail hides the detail block; otherwise it is cleared before lines are added.
        if (TextUtils.isEmpty(md.detail)) {
            ll_parent.setVisibility(View.GONE);
        } else {
            ll_parent.removeAllViews();
            addDiscountDetail(ll_parent, md.detail);
        }
    }

    /**
     * Turns each line of the detail text into a row. A line becomes a price row only when it
     * contains both price keywords and parsePriceTokens accepts its tokens; every other line is
     * shown as plain text.
     */
    private void addDiscountDetail(LinearLayout ll_parent, String detail) {
        String[] split = detail.split("\n");
        for (String item : split) {
            item = item.trim();
            // lines without both price keywords are shown as plain text
            if (!(item.contains("原价") && item.contains("现价"))) {
                addSimpleDiscount(ll_parent, item);
                continue;
            }

            // split into item name and price tokens
            String[] strings = item.split(" |,|，|　|\\t");
            // On success parsePriceTokens has rewritten strings[1] and strings[2] in place to the
            // bare original and current prices.
            if (!parsePriceTokens(strings)) {
                addSimpleDiscount(ll_parent, item);
                continue;
            }

            // Example: "Tea 原价10 现价8" becomes the item "Tea", original price "10" and current
            // price "8".
            addComplexDiscountRow(ll_parent, strings[0].trim(), strings[1], strings[2]);
        }
    }

    private void addComplexDiscountRow(LinearLayout ll_parent, String item, String origPrice, String discountPrice) {
        View child = LayoutInflater.from(this).inflate(R.layout.item_complex_discount, ll_parent, false);
        TextView item_tv = (TextView) child.findViewById(R.id.item);
        TextView price_tv = (TextView) child.findViewById(R.id.price);
        TextView orig_price_tv = (TextView) child.findViewById(R.id.origin_price);
        item_tv.setText(item);
        price_tv.setText(discountPrice);
        orig_price_tv.setText(origPrice);
        // The strike-through flag is OR-ed into the existing paint flags so the other flags are
        // kept.
        orig_price_tv.getPaint().setFlags(orig_price_tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ll_parent.addView(child);
    }

    /**
     * Shows the share dialog and sends the chosen share through WeChatShareUtils, with the app
     * icon as thumbnail when there is no image URL or the image fails to load.
     */
    private void showShareDialog(final String title, final String desc, final String link, final String imageUrl) {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setShareListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Choice 1 shares with toFriends set; any other choice shares with it cleared.
                final boolean toFriends = which == 1;
                trackShare(toFriends);
                if (TextUtils.isEmpty(imageUrl)) {
                    Bitmap iconBmp = BitmapFactory.decodeResource(getResources(), R.drawable.wx_app_icon);
                    WeChatShareUtils.sendWebpage(MerchantDetailActivity.this, wxApi, title, desc, link, iconBmp, toFriends);

                } else {
                    ImageLoaderHolder.getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {

                        @Override
                        public void onResponse(ImageLoader.ImageContainer container, boolean arg1) {
                            // Volley's image loader can call onResponse once right away with no
                            // bitmap when the image is not cached; the null check skips that call
                            // and waits for the real one.
                            if (container.getBitmap() != null) {
                                // The copy is a new immutable 16-bit bitmap, separate from the
                                // cached one, and is what gets posted to the share call.
                                final Bitmap copy = container.getBitmap().copy(Bitmap.Config.RGB_565, false);
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        WeChatShareUtils.sendWebpage(MerchantDetailActivity.this, wxApi, title, desc, link, copy, toFriends);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            Logger.logDebug(appTag, "img load failed");
                            Bitmap iconBmp = BitmapFactory.decodeResource(getResources(), R.drawable.wx_app_icon);
                            WeChatShareUtils.sendWebpage(MerchantDetailActivity.this, wxApi, title, desc, link, iconBmp, toFriends);

                        }
                    });
                }
            }

        });
        shareDialog.show();
    }

    /**
     * True when the image loader already holds this URL at the given size, which lets
     * setupMerchantImage show it without Wi-Fi.
     */
    private boolean isImageLoadable(String art_url, int expectedWidth, int expectedHeight) {
        Logger.logDebug("img: " + art_url + ImageLoaderHolder.getImageLoader().isCached(art_url, expectedWidth, expectedHeight) + expectedWidth + " " + expectedHeight);

        return ImageLoaderHolder.getImageLoader().isCached(art_url, expectedWidth, expectedHeight);
    }

    /**
     * Accepts exactly three tokens whose second and third start with the two price keywords in
     * either order, and replaces them with the trimmed prices, original first.
     */
    private boolean parsePriceTokens(String[] strings) {
        if (strings == null || strings.length != 3) {
            return false;
        }
        //validate the 2nd and 3rd tokens start with price keyword
        String origPrice = null;
        String discountPrice = null;
        // The order of tokens 1 and 2 does not matter: ["Tea", "现价8", "原价10"] ends as ["Tea",
        // "10", "8"].
        for (int i = 1; i < 3; i++) {
            if (strings[i].startsWith("原价")) {
                origPrice = strings[i].substring("原价".length()).trim();
            } else if (strings[i].startsWith("现价")) {
                discountPrice = strings[i].substring("现价".length()).trim();
            }
        }

        //both prices must be present
        if (discountPrice == null || origPrice == null) {
            return false;
        }
        strings[1] = origPrice;
        strings[2] = discountPrice;
        return true;
    }

    /**
     * Bound to both the in-flow and floating bars, so both pay buttons reach the same bt_pay case
     * in onClick.
     */
    private void bindPayBar(View payBar) {
        TextView name = (TextView) payBar.findViewById(R.id.tv_merchant_name);
        name.setText(merchant.short_name);

        TextView code = (TextView) payBar.findViewById(R.id.tv_merchant_code);
        // The short code is highlighted in red inside its label text.
        code.setText(AppUtils.highlightText("商户号：" + merchant.merchant_short_code, merchant.merchant_short_code, getResources().getColor(R.color.red)));

        Button payButton = (Button) payBar.findViewById(R.id.bt_pay);
        payButton.setOnClickListener(this);
    }

    private void addSimpleDiscount(LinearLayout ll_parent, String item) {
        View child = LayoutInflater.from(this).inflate(R.layout.item_simple_discount, ll_parent, false);
        TextView item_tv = (TextView) child.findViewById(R.id.item);
        item_tv.setText(item);
        ll_parent.addView(child);
    }

    /**
     * Records which share target was chosen, along with the fixed webpage value.
     */
    private void trackShare(boolean toFriends) {
        Map<String, String> param = new HashMap<>();
        param.put("page", "merchant_detail");
        param.put("name", toFriends ? "share_friends" : "share_wx");
        param.put("webpage", "http://h5.share.example/product/share/download");
        AnalyticsUtil.recordEventWithParams(this, "click", param);
    }

    /**
     * Starts the share flow from the menu. It fetches share metadata, then
     * opens the share dialog whether the request succeeds or fails.
     */
    private void startShare() {

        // --- begin share
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        // get share title, share desc, share link, share img url
        MerchantRequests.loadMerchantShareInfo(merchant.merchant_id, new ApiCallback<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                // The loading dialog is closed on both paths, and the share dialog opens even when
                // the request fails, using the default fields.
                loadingDialog.dismiss();
                showMerchantShareDialog();
            }

            @Override
            public void onSuccess(JSONObject json) {
                loadingDialog.dismiss();
                // Fields are taken only from a response whose status equals SUCCESS ignoring case,
                // and each replaces the stored value only when non-empty, so earlier values
                // survive partial responses.
                if ("SUCCESS".equalsIgnoreCase(json.optString("status"))) {
                    JSONObject merchantJson = json.optJSONObject("data");
                    if (!TextUtils.isEmpty(merchantJson.optString("weixin_link"))) {
                        shareLink = merchantJson.optString("weixin_link");
                    }
                    if (!TextUtils.isEmpty(merchantJson.optString("weixin_desc"))) {
                        shareDesc = merchantJson.optString("weixin_desc");
                    }
                    if (!TextUtils.isEmpty(merchantJson.optString("weixin_img_url"))) {
                        shareImage = merchantJson.optString("weixin_img_url");
                    }
                    if (!TextUtils.isEmpty(merchantJson.optString("weixin_title"))) {
                        shareTitle = merchantJson.optString("weixin_title");
                    }
                }
                showMerchantShareDialog();
            }
        });
        // --- end share
    }

    /**
     * Starts from defaults (fixed download link, short name, the merchant_share_desc string, logo
     * URL) and replaces each with any non-empty value the share-info request stored.
     */
    final void showMerchantShareDialog() {
        String link = "http://h5.share.example/product/share/download";
        String title = merchant.short_name;
        String desc = getResources().getString(R.string.merchant_share_desc);
        String imageUrl = merchant.logo_url;
        if (!TextUtils.isEmpty(shareLink)) {
            link = shareLink;
        }
        if (!TextUtils.isEmpty(shareTitle)) {
            title = shareTitle;
        }
        if (!TextUtils.isEmpty(shareDesc)) {
            desc = shareDesc;
        }

        if (!TextUtils.isEmpty(shareImage)) {
            imageUrl = shareImage;
        }

        showShareDialog(title, desc, link, imageUrl);
    }

    /**
     * Runs on every resume; the order sets up the pay bars and scroll hooks before the content
     * sections, then starts the coupon request and records the view event.
     */
    private void populateMerchant() {
        setupScrollAndPayBar();
        setupAddressAndCall();
        setupMerchantImage();
        populateDiscounts();
        setupDescription();
        setupNotification();

        loadCoupons();
        trackDetailView();
    }

    /**
     * Logged-out users never see the coupon section. Once coupons are shown, later resumes skip
     * the request; the section becomes visible only when the response lists at least one coupon.
     */
    private void loadCoupons() {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_coupon);
        if (!QxhApplication.isUserLoggedIn()) {
            layout.setVisibility(View.GONE);
        } else {
            LinearLayout couponContainer = (LinearLayout) layout.findViewById(R.id.coupon_container);
            if (couponContainer.getChildCount() > 0) {
                return;
            }

            // load the merchant's coupons
            CouponApi.getShopCoupons(merchant.merchant_account_no, new DialogResponseListener(this, null) {
                @Override
                public void onSuccess(JSONObject json) {
                    JSONObject dataObj = json.optJSONObject("data");
                    JSONArray array = dataObj.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        LinearLayout couponContainer = (LinearLayout) layout.findViewById(R.id.coupon_container);
                        // Cleared first: a resume before this answer asks again, and each answer
                        // would otherwise add the same coupons.
                        couponContainer.removeAllViews();
                        // Each list entry is mapped into a Coupon by Gson from its JSON text.
                        Gson gson = new Gson();
                        int margin_small = getResources().getDimensionPixelOffset(R.dimen.margin_small);
                        int margin_micro = getResources().getDimensionPixelOffset(R.dimen.margin_micro);
                        for (int i = 0; i < array.length(); i++) {
                            Coupon cp = gson.fromJson(array.optJSONObject(i).toString(), Coupon.class);
                            View couponView = createCouponView(cp, couponContainer);
                            couponContainer.addView(couponView);

                            // The cast holds because createCouponView inflated against this
                            // LinearLayout. The first coupon keeps its layout's top margin and
                            // later ones get zero, so the spacing between coupons comes from the
                            // bottom margin alone.
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) couponView.getLayoutParams();
                            if (i > 0) {
                                params.topMargin = 0;
                            }
                            params.rightMargin = margin_small;
                            params.leftMargin = margin_small;
                            params.bottomMargin = margin_micro;
                            couponView.setLayoutParams(params);
                        }
                        layout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Both bars are rebound and the scroll listener is reset on every resume; the layout listener
     * is registered only on the first call, with rl_parent serving as the flag.
     */
    private void setupScrollAndPayBar() {
        merchant_pay_bar = findViewById(R.id.rl_pay_bar);
        merchant_pay_bar_floating = findViewById(R.id.rl_pay_bar_floating);
        bindPayBar(merchant_pay_bar);
        bindPayBar(merchant_pay_bar_floating);

        scrollView = (ScrollViewWithScrollEvent) findViewById(R.id.sv_merchant_single);
        scrollView.setOnScrollListener(this);

        // The layout listener is added once; onResume runs this again.
        if (rl_parent != null) {
            return;
        }
        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        // A layout pass puts the floating bar back where its layout params place it, so after each
        // pass it is moved again to match the current scroll.
        rl_parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                onScroll(scrollView.getScrollY());
            }
        });
    }

    /**
     * The call icon is shown and clickable only when hasServicePhone finds a usable number.
     */
    private void setupAddressAndCall() {
        TextView tv_address = (TextView) findViewById(R.id.tv_address);
        tv_address.setText(merchant.merchant_address);

        ImageView call = (ImageView) findViewById(R.id.iv_call_merchant);
        if (hasServicePhone()) {
            call.setVisibility(View.VISIBLE);
            call.setOnClickListener(this);
        } else {
            call.setVisibility(View.GONE);
        }
    }

    /**
     * multi_discount is sent only when the merchant has discounts, and is absent otherwise.
     */
    private void trackDetailView() {
        Map<String, String> param = new HashMap<>();
        param.put("merchant_no", merchant.merchant_account_no);
        if (merchant.merchant_discount != null && merchant.merchant_discount.size() > 0) {
            param.put("multi_discount", "true");
        }
        AnalyticsUtil.recordEventWithParams(this, "merchant_detail", param);
    }

    private void setupNotification() {
        if (!TextUtils.isEmpty(merchant.notification)) {
            tv_notification.setText(merchant.notification);
            tv_notification.setVisibility(View.VISIBLE);

        } else {
            tv_notification.setVisibility(View.GONE);
        }
    }

    /**
     * An empty description hides the whole description block.
     */
    private void setupDescription() {
        if (!TextUtils.isEmpty(merchant.description)) {
            tv_merchant_description.setText(merchant.description);
        } else {
            rl_merchant_desc.setVisibility(View.GONE);
        }
    }

    /**
     * Activity types 0 to 4 each have their own color; any other value falls back to red.
     */
    public int getDiscountColor(int activity_type) {
        switch (activity_type) {
            case 0:
                return getResources().getColor(R.color.discount_zhe);
            case 1:
                return getResources().getColor(R.color.discount_fan);
            case 2:
                return getResources().getColor(R.color.discount_zeng);
            case 3:
                return getResources().getColor(R.color.discount_world_cup);
            case 4:
                return getResources().getColor(R.color.discount_huo);
            default:
                return getResources().getColor(R.color.red);
        }
    }

    @Override
    public void onScroll(int t) {
        t = Math.max(t, merchant_pay_bar.getTop());
        merchant_pay_bar_floating.layout(0, t, merchant_pay_bar_floating.getWidth(), t + merchant_pay_bar_floating.getHeight());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == MerchantDetailActivity.requestCode) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("page", "merchant_detail");
        switch (v.getId()) {
            case R.id.bt_pay:
                eventParams.put("name", "pay");
                if (merchant.merchant_discount != null && merchant.merchant_discount.size() > 0) {
                    eventParams.put("multi_discount", "true");
                }
                goToPay();
                break;
            case R.id.rl_no_wifi_tip:
                loadMerchantImage();
                break;
            case R.id.iv_call_merchant:
                eventParams.put("name", "phone");
                showCallDialog();
                break;
            default:
                break;
        }
        AnalyticsUtil.recordEventWithParams(this, "click", eventParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_detail);
        wxApi = WeChatShareUtils.createWxApi(this);
        findViews();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_share, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case R.id.mn_share:
                AnalyticsUtil.recordClick(this, "merchant_detail", "share");
                startShare();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, replacing any previous merchant; when the extra holds no
        // merchant, nothing is filled.
        merchant = (Merchant) getIntent().getExtras().get("merchant");
        if (merchant != null) {
            populateMerchant();
        }
    }
}
