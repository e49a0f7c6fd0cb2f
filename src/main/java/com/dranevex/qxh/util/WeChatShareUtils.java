/*
 * Builds WeChat web-page share requests through the open SDK, either to a chat or to Moments.
 * shareToWeChat fills the title, description and link of an invitation from a SharePromotion,
 * falling back to app defaults field by field, and passes the app icon as the thumbnail.
 * sendWebpage checks that WeChat is installed, scales the thumbnail down and sends the request. An
 * IWXAPI from createWxApi must be passed in.
 */
package com.dranevex.qxh.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.dranevex.qxh.R;
import com.dranevex.qxh.bean.SharePromotion;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares web pages to WeChat, to a chat or to Moments (timeline).
 */
public class WeChatShareUtils {
    /**
     * Id of the app at the WeChat open platform.
     */
    public static final String APP_ID = "wx0000000000000000";

    /**
     * Longest side of the thumbnail; WeChat refuses thumbnails above 32 KB.
     */
    private static final int THUMB_SIZE = 120;

    /**
     * Page an invitation links to when the promotion names none.
     */
    static final String INVITE_URL = "http://www.finance-app.example/";

    /**
     * The app is registered with WeChat before the API is handed out, so sendReq can be called
     * right away.
     */
    public static IWXAPI createWxApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        return api;
    }

    /**
     * Shares url with title, description and thumb (may be null); toTimeline true shares to
     * Moments, false to a chat.
     */
    public static void sendWebpage(Context context, IWXAPI api, String title, String desc, String url, Bitmap thumb,
            boolean toTimeline) {
        // Without WeChat installed, the user only sees a toast and nothing is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = desc;
        if (thumb != null) {
            message.setThumbImage(scaleThumb(thumb));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time keeps the transaction tags of successive shares distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Shares the invitation to a friend; promotion may be null (not loaded or logged out), then
     * the plain invitation is shared.
     */
    public static void shareToWeChat(Context context, IWXAPI api, SharePromotion promotion, boolean toTimeline) {
        // The icon is decoded again on every share and used as the thumbnail.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
        sendWebpage(context, api, inviteTitle(context, promotion), inviteDescription(context, promotion),
                inviteUrl(promotion), icon, toTimeline);
    }

    static String inviteTitle(Context context, SharePromotion promotion) {
        if (promotion != null && !TextUtils.isEmpty(promotion.title)) {
            return promotion.title;
        }
        return context.getString(R.string.app_name);
    }

    /**
     * Example: a promotion with no description and bonus "5元" gives the signup text naming that
     * bonus; a null promotion, or one with neither field, gives the generic invitation.
     */
    static String inviteDescription(Context context, SharePromotion promotion) {
        if (promotion != null && !TextUtils.isEmpty(promotion.description)) {
            return promotion.description;
        }
        if (promotion != null && !TextUtils.isEmpty(promotion.bonus)) {
            return "注册" + context.getString(R.string.app_name) + "后输入我的手机号，双方各得" + promotion.bonus + "！";
        }
        return "邀请你一起用" + context.getString(R.string.app_name);
    }

    static String inviteUrl(SharePromotion promotion) {
        if (promotion != null && !TextUtils.isEmpty(promotion.url)) {
            return promotion.url;
        }
        return INVITE_URL;
    }

    /**
     * Returns the same bitmap when both sides already fit within THUMB_SIZE.
     */
    private static Bitmap scaleThumb(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= THUMB_SIZE && height <= THUMB_SIZE) {
            return bitmap;
        }
        // Example: a 512×256 icon gives rate 120/512, i.e. 120×60. Math.max keeps a very thin
        // image, such as 1000×3, at least 1 pixel high instead of 0.
        double rate = THUMB_SIZE * 1.0 / Math.max(width, height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width * rate)), Math.max(1, (int) (height * rate)), true);
    }
}
