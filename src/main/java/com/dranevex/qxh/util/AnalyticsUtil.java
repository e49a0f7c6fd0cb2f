/*
 * Forwards page and event tracking to two agents, TCAgent and TrackingAgent, so each call records
 * the same thing in both. Every method catches and prints any exception, so a failing agent does
 * not reach the caller. A throw from TCAgent also skips the TrackingAgent call in the same try.
 */
package com.dranevex.qxh.util;

import android.app.Activity;
import android.content.Context;

import com.dranevex.tracking.TrackingAgent;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtil {

    /**
     * 页面恢复时的统计
     * @param ctx 代表界面的Activity对象
     */
    public static void resumePage(Activity ctx) {
        // TCAgent is notified before TrackingAgent, and pausePage keeps the same order.
        try {
            TCAgent.onResume(ctx);

            TrackingAgent.onActivityStart(ctx);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 初始化统计
     *
     * @param ctx    代表上下文对象
     * @param appKey 代表应用的appKey
     */
    public static void initTracking(Context ctx, String appKey) {
        try {
            // Only TrackingAgent is set up here, with a null third argument.
            TrackingAgent.initialize(ctx, appKey, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 代表统计对象控件被点击事件
     *
     * @param ctx    代表上下文的对象
     * @param pageId 页面名
     * @param eid    被点击控件的名称
     */
    public static void recordClick(Context ctx, String pageId, String eid) {
        try {
            // Clicks become a "click" event whose parameters carry the page under "page" and the
            // control under "name".
            Map<String, String> kvs = new HashMap<>();

            kvs.put("page", pageId);
            kvs.put("name", eid);

            recordEventWithParams(ctx, "click", kvs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 用来记录带参数的事件
     * @param ctx 代表上下文
     * @param mid 事件的名称
     * @param params 事件参数
     */
    public static void recordEventWithParams(Context ctx, String mid, Map<String, String> params) {
        try {
            TCAgent.onEvent(ctx, mid, "", params);
            TrackingAgent.trackEventWithLabel(ctx, mid, "", params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 页面暂停时的统计，与resumePage配对使用
     * @param ctx 代表Activity对象
     */
    public static void pausePage(Activity ctx) {
        try {
            TCAgent.onPause(ctx);
            TrackingAgent.onActivityPaused(ctx);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 记录不带参数的事件
     *
     * @param ctx     代表上下文
     * @param eventId 事件的名称
     */
    public static void recordEventName(Context ctx, String eventId) {
        try {
            TCAgent.onEvent(ctx, eventId);
            TrackingAgent.trackEvent(ctx, eventId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
