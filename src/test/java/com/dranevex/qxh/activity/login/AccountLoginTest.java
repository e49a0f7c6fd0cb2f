/*
 * Robolectric tests cover password login and the SMS confirmation that the server asks for from
 * devices it doesn't know. They also check where the app goes after a successful login. The login
 * helper fills the phone and password fields, taps the button and waits until the screen either
 * starts another activity or shows a toast. The state that matters is shared between the app and
 * the test server: QxhApplication's current user, UserStore, and the server's list of known
 * devices for each user.
 */
package com.dranevex.qxh.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dranevex.qxh.AppTestCase;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.activity.register.CaptureHeadActivity;
import com.dranevex.qxh.server.Reply;
import com.dranevex.qxh.util.UserStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AccountLoginTest extends AppTestCase {

    /** Types into the screen's fields, presses the button and waits for the next screen or a toast. */
    static LoginActivity login(String phone, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.cet_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.cet_password)).setText(password);
        activity.findViewById(R.id.bt_login).performClick();
        // peekNextStartedActivity leaves the intent queued, so callers can still take it with
        // getNextStartedActivity.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return activity;
    }

    @Test
    public void aNewDeviceConfirmsBySmsAndGoesOnToTheFirstStepStillToDo() throws Exception {
        LoginActivity activity = login("13800138001", "654321");
        // The phone field regroups the eleven digits as 3, 4 and 4.
        assertEquals("138 0013 8001", ((TextView) activity.findViewById(R.id.cet_phone)).getText().toString());
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginSMSActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("13800138001", sms.getStringExtra("cellphone"));

        LoginSMSActivity confirm = Robolectric.buildActivity(LoginSMSActivity.class, sms).setup().get();
        assertEquals("验证码已发送至 138****8001",
                ((TextView) confirm.findViewById(R.id.tv_sms_tip1)).getText().toString());
        // Finish stays disabled until a code is typed.
        assertFalse(confirm.findViewById(R.id.bt_finish).isEnabled());
        ((EditText) confirm.findViewById(R.id.cet_sms_code)).setText(server.lastSmsCode("13800138001"));
        confirm.findViewById(R.id.bt_finish).performClick();
        await(() -> shadowOf(confirm).peekNextStartedActivity() != null);

        // photo is the first mandatory item still to upload
        assertEquals(CaptureHeadActivity.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        assertEquals(10002, QxhApplication.getCurrentUser().user_id);
        assertTrue(QxhApplication.isUserLoggedIn());
        // Confirming by SMS adds this device's guid to the user's known devices on the server.
        assertTrue(server.state().userByPhone("13800138001").devices.contains(QxhApplication.deviceGuid));
    }

    @Test
    public void anSmsLoginFromTheMyTabEndsOnTheOneHomeScreenSignedIn() throws Exception {
        // The tab extra 2 opens the home screen on the tab whose login button is tapped next.
        ActivityController<ContainerActivity> home = Robolectric.buildActivity(ContainerActivity.class,
                new Intent().putExtra("tab", 2)).setup();
        home.get().findViewById(R.id.bt_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        // Home is paused and stopped, as it would be while the login screens cover it.
        home.pause().stop();
        Intent sms = shadowOf(login("13800138000", "123456")).getNextStartedActivity();
        LoginSMSActivity confirm = Robolectric.buildActivity(LoginSMSActivity.class, sms).setup().get();
        ((EditText) confirm.findViewById(R.id.cet_sms_code)).setText(server.lastSmsCode("13800138000"));
        confirm.findViewById(R.id.bt_finish).performClick();
        await(() -> shadowOf(confirm).peekNextStartedActivity() != null);

        assertTrue(confirm.isFinishing());
        // The intent the SMS screen started goes, with the paused home controller, to backHome,
        // which returns the home screen the assertions read.
        ContainerActivity back = backHome(home, shadowOf(confirm).getNextStartedActivity());
        assertTrue(back.findViewById(R.id.rl_user).isShown());
        assertEquals("张小花", ((TextView) back.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aKnownDeviceLogsInAtOnceAndBecomesTheCurrentUser() throws Exception {
        // A device the server already knows skips the SMS step.
        server.state().userByPhone("13800138000").devices.add(QxhApplication.deviceGuid);
        LoginActivity activity = login("13800138000", "123456");

        assertEquals(ContainerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(10001, QxhApplication.getCurrentUser().user_id);
        // The user is stored by UserStore as well as held by QxhApplication.
        assertEquals(10001, UserStore.getUser().user_id);
        assertTrue(QxhApplication.isUserLoggedIn());
    }

    @Test
    public void refusedLoginsShowTheServerMessage() throws Exception {
        Activity activity = login("13800138000", "wrong");
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());


        // Clearing the toasts makes the later await wait for a new toast instead of passing on the
        // old one.
        ShadowToast.reset();
        Intent sms = shadowOf(login("13800138002", "111111")).getNextStartedActivity();
        LoginSMSActivity confirm = Robolectric.buildActivity(LoginSMSActivity.class, sms).setup().get();
        ((EditText) confirm.findViewById(R.id.cet_sms_code)).setText("000000x");
        confirm.findViewById(R.id.bt_finish).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(QxhApplication.isUserLoggedIn());

        // A refused resend says why and leaves the button free.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Only the send route fails, and it answers with its own message.
        server.route("sendDynCodeAuth", c -> Reply.fail("SMS_TOO_OFTEN", "验证码发送过于频繁"));
        confirm.findViewById(R.id.bt_get_sms_code).performClick();
        awaitRequests();
        assertEquals("验证码发送过于频繁", ShadowToast.getTextOfLatestToast());
        // The button goes back to its resend text instead of counting down again.
        assertEquals("重新获取", ((TextView) confirm.findViewById(R.id.bt_get_sms_code)).getText().toString());
        stopServer();
        startServer();
    }
}
