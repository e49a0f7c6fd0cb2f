/*
 * Tests email verification on VerifyEmailActivity and the announcement of a passed review on the
 * home screen's my tab. Each step goes through press, which types a value, clicks a button and
 * waits for the toast that answers, so every outcome is read from its toast. Server users are
 * edited in memory before sign-in, or before the screen opens, to set up each case.
 */
package com.dranevex.qxh.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dranevex.qxh.AppTestCase;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.server.ServerModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

public class AccountEmailTest extends AppTestCase {

    static void press(Activity activity, int buttonId, int fieldId, String value) throws Exception {
        // Toasts are reset first. Without that, the wait would end at once on an earlier toast,
        // and the assertion would read the old text.
        ShadowToast.reset();
        ((EditText) activity.findViewById(fieldId)).setText(value);
        activity.findViewById(buttonId).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void aVerifiedEmailAddsItsBonusToTheLimit() throws Exception {
        ServerModel.User user = server.state().userByPhone("13800138000");
        // Without an email the user has no verified address yet. The 200 bonus, together with the
        // 5200 asserted below, means the seeded limit is 5000.
        user.email = null;
        user.email_increase = new BigDecimal(200);
        signIn("13800138000");
        VerifyEmailActivity activity = Robolectric.buildActivity(VerifyEmailActivity.class).setup().get();
        press(activity, R.id.bt_get_email_code, R.id.et_email, "hua@mail.example");
        assertEquals("验证码已发送到邮箱", ShadowToast.getTextOfLatestToast());

        // The code is read from the server's record of the last code sent to this address; the
        // helper is keyed by the address even though it is named for SMS.
        press(activity, R.id.bt_confirm, R.id.et_email_code, server.lastSmsCode("hua@mail.example"));
        assertEquals("邮箱验证成功", ShadowToast.getTextOfLatestToast());
        // Success finishes the screen, and the server adds the bonus to the limit straight away;
        // the app's cached user catches up afterwards.
        assertTrue(activity.isFinishing());
        assertEquals("hua@mail.example", user.email);
        assertEquals(5200, user.credit_limit.intValue());
        await(() -> QxhApplication.getCurrentUser().credit_limit.intValue() == 5200);
    }

    @Test
    public void aWrongAddressATakenOneAndAWrongCodeAreTold() throws Exception {
        // Giving another account this address makes the second request meet the address-taken
        // case.
        server.state().userByPhone("13800138003").email = "li@mail.example";
        signIn("13800138001");
        VerifyEmailActivity activity = Robolectric.buildActivity(VerifyEmailActivity.class).setup().get();
        // Without an @ the address is refused with the wrong-address toast.
        press(activity, R.id.bt_get_email_code, R.id.et_email, "li.mail.example");
        assertEquals("邮箱地址有误", ShadowToast.getTextOfLatestToast());
        press(activity, R.id.bt_get_email_code, R.id.et_email, "li@mail.example");
        assertEquals("该邮箱已被其他账号使用", ShadowToast.getTextOfLatestToast());

        press(activity, R.id.bt_get_email_code, R.id.et_email, "ming@mail.example");
        // Any code the server did not send is refused, and the screen stays open for another try.
        press(activity, R.id.bt_confirm, R.id.et_email_code, "000000x");
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPassedReviewIsAnnouncedFromTheMyTab() throws Exception {
        // signIn returns the server's own user object, so the edits below change server state
        // directly, with no request.
        ServerModel.User user = signIn("13800138001");
        // the review passed on the server: every item verified, the account opened
        for (ServerModel.VerifyItem item : user.verify_items) {
            item.verify_state = ServerModel.VERIFIED;
        }
        user.state = "NORMAL";
        user.credit_limit = new BigDecimal(2000);
        ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class,
                new Intent().putExtra("tab", 2)).setup().get();
        // Opening on tab 2 makes the tab refresh the user; seeing the passed review, it starts
        // RegisterSuccessActivity.
        await(() -> shadowOf(container).peekNextStartedActivity() != null);

        Intent next = shadowOf(container).getNextStartedActivity();
        assertEquals(RegisterSuccessActivity.class.getName(), next.getComponent().getClassName());
        // Both of the tab's refreshes see the change; it is announced once.
        awaitRequests();
        // After every pending request has finished, nothing more was started, so the second
        // refresh does not announce again.
        assertNull(shadowOf(container).getNextStartedActivity());
        RegisterSuccessActivity success = Robolectric.buildActivity(RegisterSuccessActivity.class, next).setup().get();
        // The text shows the credit limit set on the server above.
        assertEquals("恭喜，审核已通过！\n你的先花额度是 2000 元",
                ((TextView) success.findViewById(R.id.tv_desc)).getText().toString());
        assertTrue(RegisterSuccessActivity.wasShown());
        success.findViewById(R.id.bt_confirm).performClick();
        Intent home = shadowOf(success).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), home.getComponent().getClassName());
        // Confirming returns to the home screen on the my tab.
        assertEquals(2, home.getIntExtra("tab", -1));
    }
}
