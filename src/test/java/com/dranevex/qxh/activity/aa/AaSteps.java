/*
 * Helpers shared by the AA tests, on top of PaySteps. call turns an asynchronous app request into
 * its JSON answer by waiting until one of the callbacks has filled it, and data checks the
 * answer's status and maps its data object with Gson. startSession and payShare chain such calls,
 * each signing in as the right user first. serverOrder reaches into the server's own orders so
 * that tests can edit them or read them back.
 */
package com.dranevex.qxh.activity.aa;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dranevex.qxh.activity.pay.PaySteps;
import com.dranevex.qxh.api.AaApi;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.OrderRequests;
import com.dranevex.qxh.bean.AASession;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.server.ServerModel;
import com.dranevex.qxh.util.Md5Utils;
import com.dranevex.qxh.util.MoneyFormat;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.function.Consumer;

/**
 * Steps the AA tests share. The payee (张小花) splits ORD1004 (学院路奶茶铺, 12.00, paid two hours
 * ago); the payer is 陈小宇.
 */
public abstract class AaSteps extends PaySteps {

    static final String PAYEE = "13800138000";
    static final String PAYER = "13800138004";

    /** The answer of an app request; an HTTP error answers its body. */
    static JSONObject call(Consumer<ApiCallback<JSONObject>> request) throws Exception {
        // The anonymous callback cannot assign a local, so it writes into this one-element array,
        // and await polls until either callback has filled it.
        JSONObject[] answer = new JSONObject[1];
        request.accept(new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                try {
                    // An HTTP error's body is parsed as the answer, so tests can check a refusal's
                    // status; a missing response or a body that isn't JSON gives an empty object,
                    // which data() then fails.
                    answer[0] = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                } catch (Exception e) {
                    answer[0] = new JSONObject();
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                answer[0] = response;
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    static <T> T data(JSONObject answer, Class<T> type) {
        // The assertion message is the whole answer, so a failure shows what the server replied.
        assertEquals(answer.toString(), "SUCCESS", answer.optString("status"));
        return new Gson().fromJson(answer.optJSONObject("data").toString(), type);
    }

    static Order order(String orderNo) throws Exception {
        return data(call(cb -> OrderRequests.loadOrderDetailWithCallback(orderNo, false, cb)), Order.class);
    }

    static ServerModel.Order serverOrder(String orderNo) {
        // The orders are searched one by one; null is returned when no order has that number.
        for (ServerModel.Order o : server.state().orders) {
            if (o.order_no.equals(orderNo)) return o;
        }
        return null;
    }

    /** The payee starts AA on ORD1004 and, for a userCount above 0, sets the head count. */
    static AASession startSession(int userCount) throws Exception {
        signIn(PAYEE);
        AASession session = data(call(cb -> AaApi.createAaOrder(1004, -1, -1, "", cb)), AASession.class);
        // A count of 0 or less leaves the head count the server set when the session was created.
        if (userCount <= 0) {
            return session;
        }
        return data(call(cb -> AaApi.updateAaUserCount(session.aa_session_id, userCount, cb)), AASession.class);
    }

    /** The payer pays a share of the session through the app's requests. */
    static void payShare(AASession session) throws Exception {
        signIn(PAYER);
        Order share = data(call(cb -> AaApi.createAaPayOrder(session.aa_session_id, cb)), Order.class);
        // The amount is formatted with MoneyFormat and the password 333333 is hashed with Md5Utils
        // before the pay request is sent.
        JSONObject paid = call(cb -> OrderRequests.payWithPassword(share.merchant_account_no,
                MoneyFormat.formatMoney(share.amount), share.order_id, share.type,
                Md5Utils.md5("333333", "YOUR_PASSWORD_SALT"), cb));
        assertEquals("SUCCESS", paid.optString("status"));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
