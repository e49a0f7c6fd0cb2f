/*
 * Pays merchants through the amount screen and the screens that follow it, driving the activities
 * and dialogs and checking the amounts, balances, orders and coupons recorded in the server state.
 * Because the base class restarts the server before each test, every test starts from the same
 * merchants, coupons and balances, and the numbers asserted here are exact. A payment runs: `open`
 * waits for the coupons to load, `pressPay` types an amount and presses pay, the password dialog
 * collects the password, and `next` checks which screen the app moves on to. The last test calls
 * the pricing request directly, with no screen in between, to cover the discount, coupon and
 * refusal rules.
 */
package com.dranevex.qxh.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.activity.aa.AACodeActivity;
import com.dranevex.qxh.activity.coupon.CouponActivity;
import com.dranevex.qxh.activity.order.OrdersListActivity;
import com.dranevex.qxh.activity.more.HuahuaOnlineActivity;
import com.dranevex.qxh.activity.password.ResetPasswdCellphoneActivity;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.OrderRequests;
import com.dranevex.qxh.bean.AASession;
import com.dranevex.qxh.bean.Coupon;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.bean.ShopOrderInfo;
import com.dranevex.qxh.dialog.PayPasswordDialog;
import com.dranevex.qxh.server.ServerModel;
import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;

public class PayAmountTest extends PaySteps {

    private static final String PHONE = "13800138000";

    /** The amount screen for the merchant, once its coupons are loaded. */
    private static PayAmountActivity open(String accountNo, ShopOrderInfo shopOrder) throws Exception {
        // "merchant" carries a `Merchant` bean built from the server's record. "shop_order" is
        // added only for a fixed-price item.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayAmountActivity.class)
                .putExtra("merchant", merchant(accountNo)).putExtra("refer", "test");
        if (shopOrder != null) {
            intent.putExtra("shop_order", shopOrder);
        }
        PayAmountActivity screen = Robolectric.buildActivity(PayAmountActivity.class, intent).setup().get();
        // Waits until the coupon-loading row is gone, so the coupon count and choices are settled
        // before the test presses pay.
        await(() -> screen.findViewById(R.id.rl_loading_coupon).getVisibility() == View.GONE);
        return screen;
    }

    private static void pressPay(PayAmountActivity screen, String amount) {
        ((EditText) screen.findViewById(R.id.et_amount)).setText(amount);
        screen.findViewById(R.id.bt_pay).performClick();
    }

    private static PayPasswordDialog passwordDialog() throws Exception {
        // Another dialog, such as the coupon prompt or a loading dialog, can show first, so this
        // waits for the password dialog to be the latest dialog and showing.
        await(() -> dialog() instanceof PayPasswordDialog && dialog().isShowing());
        return (PayPasswordDialog) dialog();
    }

    private static void enterPassword(PayPasswordDialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        assertTrue(dialog.findViewById(R.id.bt_pay).isEnabled());
        dialog.findViewById(R.id.bt_pay).performClick();
    }

    private static String text(Object holder, int id) {
        // Works for an `Activity` or a `Dialog`. Any other holder fails with ClassCastException.
        View view = holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((Dialog) holder).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void awaitToast(String text) throws Exception {
        // `String.valueOf` turns a missing toast into "null", so the check keeps waiting instead
        // of throwing NullPointerException.
        await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Hands the success screen's result back: the pay screens close. */
    private static void finishSuccess(PayBaseActivity screen, Intent success, Activity done) {
        // The success screen must have set RESULT_OK. Feeding that result back to the pay screen
        // makes it finish.
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        shadowOf(screen).receiveResult(success, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAmountIsPaidWithThePasswordAndMovesTheBalance() throws Exception {
        // `signIn` returns the server's own user record, so its fields show the server-side
        // balance after the payment.
        ServerModel.User user = signIn(PHONE);
        PayAmountActivity screen = open("M10001", null);
        pressPay(screen, "100");
        Dialog coupons = dialog();
        // An amount of 100 at M10001 first brings up a prompt that two coupons are available.
        // Choosing negative pays without a coupon.
        assertEquals(screen.getString(R.string.has_coupon_to_use, 2), message(coupons));
        coupons.findViewById(R.id.negative).performClick();

        PayPasswordDialog dialog = passwordDialog();
        assertEquals("五道口麻辣烫", text(dialog, R.id.tv_name));
        // 100 at M10001 is charged 90.00 after the card discount, and the deduction line gives the
        // 10.00 saved.
        assertEquals("90.00元", text(dialog, R.id.tv_amount));
        assertEquals("刷卡九折，优惠10.00元 ", text(dialog, R.id.tv_deduction));
        assertFalse(dialog.findViewById(R.id.bt_pay).isEnabled());
        enterPassword(dialog, "123456");

        Intent success = next(screen, PaySuccessActivity.class);
        Order order = (Order) success.getSerializableExtra("order");
        assertTrue(order.pay_time > 0);
        assertEquals(new BigDecimal("3963.70"), user.usable_balance);
        assertEquals(new BigDecimal("236.80"), user.unsettled_amount);
        // `compareTo` is used because the app's copy of the balance may carry a different scale
        // than 3963.70, and `equals` would fail on that.
        assertEquals(0, new BigDecimal("3963.70").compareTo(QxhApplication.getCurrentUser().usable_balance));
        ServerModel.Order paid = server.state().orders.get(server.state().orders.size() - 1);
        assertEquals(order.order_id, paid.order_id);
        // The server records a payment as a negative amount.
        assertEquals(new BigDecimal("-90.00"), paid.amount);

        // The success screen pops one action, shows the next, and offers AA with the AA coupons.
        PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class, success).setup().get();
        assertEquals("付款成功，去看看你的付款记录吧", message(dialog()));
        // The success screen pops up the orders-list action first, marked `from_outer`, and then
        // shows the coupon action as the next one.
        dialog().findViewById(R.id.positive).performClick();
        assertTrue(next(done, OrdersListActivity.class).getBooleanExtra("from_outer", false));
        assertEquals("看看我的优惠券", text(done, R.id.tv_next_action_title));
        done.findViewById(R.id.rl_next_action).performClick();
        next(done, CouponActivity.class);
        assertEquals(done.getString(R.string.aa_coupon_tip, 1), text(done, R.id.tv_aa_coupon_tip));
        done.findViewById(R.id.bt_pay_success_aa).performClick();
        dialog().findViewById(R.id.positive).performClick();
        // Accepting the AA offer opens the AA code screen with a session holding AA coupon 9101.
        assertEquals(9101, ((AASession) next(done, AACodeActivity.class).getSerializableExtra("aa_session")).aa_coupon.coupon_object_id);
        finishSuccess(screen, success, done);
    }

    @Test
    public void aShopOrderPaysItsItemAtItsFixedPrice() throws Exception {
        signIn(PHONE);
        ShopOrderInfo item = new ShopOrderInfo();
        item.merchant_account_no = "M10002";
        item.item_meta_id = "502";
        item.item_name = "招牌奶茶";
        item.amount = "9";
        PayAmountActivity screen = open("M10002", item);
        assertEquals("招牌奶茶-学院路奶茶铺", text(screen, R.id.tv_merchant_name));
        // With a shop order, the amount field is disabled and the coupon row is hidden, so the
        // item's fixed price of 9 is charged as it is.
        assertFalse(screen.findViewById(R.id.et_amount).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_coupon).getVisibility());
        screen.findViewById(R.id.bt_pay).performClick();
        PayPasswordDialog dialog = passwordDialog();
        assertEquals("招牌奶茶", text(dialog, R.id.tv_name));
        enterPassword(dialog, "123456");
        next(screen, PaySuccessActivity.class);
        ServerModel.Order paid = server.state().orders.get(server.state().orders.size() - 1);
        assertEquals("招牌奶茶", paid.item_name);
        // The order takes the item's name and its fixed price, stored as -9.
        assertEquals(new BigDecimal("-9"), paid.amount);
    }

    @Test
    public void aChosenCouponIsShownPricedAndUsedUp() throws Exception {
        signIn(PHONE);
        PayAmountActivity screen = open("M10001", null);
        ((EditText) screen.findViewById(R.id.et_amount)).setText("100");
        screen.findViewById(R.id.rl_coupon).performClick();
        Intent pick = next(screen, CouponListActivity.class);
        CouponListActivity list = Robolectric.buildActivity(CouponListActivity.class, pick).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_coupons);
        shadowOf(rows).populateItems();
        // The list holds three coupons. Row 1 is coupon 9002, and clicking it finishes the list
        // with that coupon as the result.
        assertEquals(3, rows.getCount());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertTrue(list.isFinishing());
        Intent picked = shadowOf(list).getResultIntent();
        assertEquals(9002, ((Coupon) picked.getSerializableExtra("coupon")).coupon_object_id);

        // Handing the list's result to the amount screen applies the coupon. 100 less the
        // ten-percent discount is 90.00, and less the 10.00 coupon gives the 80.00 on the button.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals("五道口麻辣烫10元代金券", text(screen, R.id.tv_left_coupon));
        await(() -> text(screen, R.id.bt_pay).equals(screen.getString(R.string.confirm_pay_1, "80.00")));
        screen.findViewById(R.id.bt_pay).performClick();
        PayPasswordDialog dialog = passwordDialog();
        assertEquals("刷卡九折，优惠10.00元  五道口麻辣烫10元代金券，抵扣10.00元 ", text(dialog, R.id.tv_deduction));
        enterPassword(dialog, "123456");
        next(screen, PaySuccessActivity.class);
        // Index 1 in the server's coupon list is the one paid with, and it now holds the order id
        // that used it.
        assertTrue(server.state().coupons.get(1).used_order_id > 0);
    }

    @Test
    public void aLargePaymentIsConfirmedWithAnSmsCode() throws Exception {
        signIn(PHONE);
        PayAmountActivity screen = open("M10005", null);
        // 600 at M10005 needs an SMS code after the password, so the app opens the verify-phone
        // screen instead of the success screen.
        pressPay(screen, "600");
        enterPassword(passwordDialog(), "123456");
        Intent verify = next(screen, VerifyPhoneActivity.class);

        VerifyPhoneActivity sms = Robolectric.buildActivity(VerifyPhoneActivity.class, verify).setup().get();
        assertEquals(sms.getString(R.string.sms_tip1, "138****8000"), text(sms, R.id.tv_sms_tip1));
        Button resend = (Button) sms.findViewById(R.id.bt_get_sms_code);
        // The resend button is not clickable during the countdown. Idling the main looper for 61
        // seconds lets the countdown run out.
        assertFalse(resend.isClickable());
        assertTrue(text(sms, R.id.bt_get_sms_code).endsWith("秒重新获取"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isClickable());
        resend.performClick();
        awaitToast("验证码已发送");
        // Two messages in the outbox: one sent on entering the screen and one from the resend.
        assertEquals(2, server.state().smsOutbox.size());

        EditText code = (EditText) sms.findViewById(R.id.cet_sms_code);
        // Chooses a six-digit code that differs from the last one sent, so this first try is
        // always wrong.
        code.setText(server.lastSmsCode(PHONE).equals("000000") ? "000001" : "000000");
        sms.findViewById(R.id.bt_finish).performClick();
        awaitToast("验证码错误或已过期");
        code.setText(server.lastSmsCode(PHONE));
        sms.findViewById(R.id.bt_finish).performClick();
        next(sms, PaySuccessActivity.class);
    }

    @Test
    public void aLargerPaymentIsConfirmedByTheSecurityQuestion() throws Exception {
        signIn(PHONE);
        PayAmountActivity screen = open("M10005", null);
        // 1200 at M10005 asks a security question instead of an SMS code. Confirming with no
        // choice picked only toasts.
        pressPay(screen, "1200");
        enterPassword(passwordDialog(), "123456");
        VerifyQuestionActivity question = Robolectric.buildActivity(VerifyQuestionActivity.class,
                next(screen, VerifyQuestionActivity.class)).setup().get();
        assertEquals("你的生日在几月？", text(question, R.id.tv_question));
        question.findViewById(R.id.bt_confirm).performClick();
        assertEquals("请选择问题答案", ShadowToast.getTextOfLatestToast());
        ListView answers = (ListView) question.findViewById(R.id.lv_answer);
        shadowOf(answers).populateItems();
        answers.performItemClick(answers.getChildAt(1), 1, 1);
        question.findViewById(R.id.bt_confirm).performClick();
        next(question, PaySuccessActivity.class);

        // Without choices the answer is typed; a wrong one cancels the payment.
        server.state().sec_questions.get(0).choice = null;
        screen = open("M10005", null);
        pressPay(screen, "1000");
        enterPassword(passwordDialog(), "123456");
        question = Robolectric.buildActivity(VerifyQuestionActivity.class,
                next(screen, VerifyQuestionActivity.class)).setup().get();
        assertEquals(View.GONE, question.findViewById(R.id.lv_answer).getVisibility());
        ((EditText) question.findViewById(R.id.cet_answer)).setText("5月");
        question.findViewById(R.id.bt_confirm).performClick();
        await(() -> message(dialog()).equals("安全问题回答错误，本次付款已取消"));
        dialog().findViewById(R.id.confirm).performClick();
        next(question, ContainerActivity.class);
        // The wrong answer cancels the payment, so the server keeps no pending payment.
        assertTrue(server.state().pendingPays.isEmpty());
    }

    @Test
    public void wrongPasswordsAreToastedThenOfferAResetUntilPayingIsLocked() throws Exception {
        signIn(PHONE);
        PayAmountActivity screen = open("M10004", null);
        pressPay(screen, "30");
        PayPasswordDialog dialog = passwordDialog();
        EditText password = (EditText) dialog.findViewById(R.id.password);
        // Five attempts are allowed. After try n the message says 5 - n are left, so try 3 says 2.
        // Tries 1-2 toast, tries 3-4 show a dialog that is dismissed with negative, and every try
        // clears the field.
        for (int tries = 1; tries <= 4; tries++) {
            enterPassword(dialog, "000000");
            String message = "交易密码错误，还可以再试" + (5 - tries) + "次";
            if (tries < 3) {
                awaitToast(message);
            } else {
                await(() -> message(dialog()).equals(message));
                dialog().findViewById(R.id.negative).performClick();
            }
            assertEquals("", password.getText().toString());
        }
        // The fifth wrong password closes the password dialog and shows the lock message. Its
        // positive button leads to the password reset and closes the pay screen.
        enterPassword(dialog, "000000");
        await(() -> !dialog.isShowing());
        assertEquals("密码错误次数过多，请找回密码后再付款", message(dialog()));
        dialog().findViewById(R.id.positive).performClick();
        next(screen, ResetPasswdCellphoneActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedPaymentsLeadToRepayingActivationOrHelp() throws Exception {
        ServerModel.User user = signIn(PHONE);
        // A usable balance of 20 is below the 30 paid, so the insufficient-credit dialog leads to
        // the container screen at tab 2.
        user.usable_balance = new BigDecimal("20");
        PayAmountActivity screen = open("M10004", null);
        pressPay(screen, "30");
        await(() -> message(dialog()).startsWith("可用额度不足"));
        dialog().findViewById(R.id.positive).performClick();
        assertEquals(2, next(screen, ContainerActivity.class).getIntExtra("tab", -1));

        user.usable_balance = new BigDecimal("4000");
        user.state = "INACTIVE";
        pressPay(screen, "30");
        await(() -> message(dialog()).equals(screen.getString(R.string.user_not_activated)));
        dialog().findViewById(R.id.confirm).performClick();
        next(screen, ContainerActivity.class);

        user.state = "NORMAL";
        try {
            // These coordinates make the server answer with the risk message. The `finally` block
            // puts back the default coordinates, because `AppConfig` holds them as static state
            // that other tests also read.
            AppConfig.latitude = 31.2304;
            AppConfig.longitude = 121.4737;
            pressPay(screen, "30");
            enterPassword(passwordDialog(), "123456");
            await(() -> message(dialog()).startsWith("本次交易存在风险"));
            dialog().findViewById(R.id.positive).performClick();
            next(screen, HuahuaOnlineActivity.class);
            assertTrue(screen.isFinishing());
        } finally {
            AppConfig.latitude = AppConfig.defaultCoordinate;
            AppConfig.longitude = AppConfig.defaultCoordinate;
        }
    }

    /** Prices as the pay screen asks for them: discount, coupon, shop items and refusals. */
    @Test
    public void ordersArePricedFromTheDiscountAndTheCoupon() throws Exception {
        signIn(PHONE);
        // `price` uses -1 to mean no coupon type, no coupon and no item. 100 at M10001 gives
        // 90.00, coupon 9002 takes it to 80.00, and an amount of 8 with that coupon gives 0.00,
        // not a negative total.
        assertEquals("90.00", price("M10001", "100", -1, -1, -1));
        assertEquals("80.00", price("M10001", "100", 1, 9002, -1));
        assertEquals("0.00", price("M10001", "8", 1, 9002, -1));
        assertEquals("30.00", price("M10002", "50", 1, 9003, -1));
        assertEquals("35.00", price("M10003", "35", -1, -1, 501));
        assertEquals("30.00", price("M10003", "35", 0, 9001, 501));
        assertEquals("COUPON_NOT_AVAILABLE 消费满20.00元才能使用该券", price("M10001", "15", 0, 9001, -1));
        assertEquals("COUPON_NOT_AVAILABLE 该券不能在此商户使用", price("M10001", "50", 1, 9003, -1));
        assertEquals("COUPON_NOT_AVAILABLE 该券已使用", price("M10003", "50", 1, 9005, -1));
        assertEquals("COUPON_NOT_AVAILABLE 该券已过期", price("M10001", "50", 0, 9004, -1));
        assertEquals("COUPON_NOT_AVAILABLE 该商品不能使用优惠券", price("M10002", "9", 0, 9001, 502));
        // An item price other than the stored 9 for item 502 is refused as a changed price, and an
        // amount with three decimals is refused as invalid.
        assertEquals("INVALID_AMOUNT 商品价格已变化，请刷新后重试", price("M10002", "8", -1, -1, 502));
        assertEquals("INVALID_AMOUNT 请输入正确的金额", price("M10001", "1.001", -1, -1, -1));
    }

    private static String price(String accountNo, String amount, int couponType, long couponId, long itemId)
            throws Exception {
        // A one-element array lets the anonymous callback store the reply, because it can only
        // capture effectively final locals.
        final JSONObject[] answer = new JSONObject[1];
        OrderRequests.preCalculateOrder(accountNo, amount, couponType, couponId, itemId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // Any request error fails the test, because every case here expects a JSON reply,
                // including the refusals.
                throw new AssertionError(error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                answer[0] = response;
            }
        });
        await(() -> answer[0] != null);
        // A SUCCESS reply gives `data.amount_str`. Any other reply gives the status and the
        // message joined by a space, so the expected strings above can name both.
        return "SUCCESS".equals(answer[0].optString("status")) ? answer[0].getJSONObject("data").getString("amount_str")
                : answer[0].getString("status") + " " + answer[0].getString("message");
    }
}
