/*
 * Tests the three-screen registration (phone, name and ID number; SMS code; password) and the ways
 * the first step refuses an applicant. fill builds step one and types the three fields. stepOne
 * also presses next and waits for whichever answer comes: a started screen, a toast, or a showing
 * dialog that is not the loading dialog. Each later screen is built from the intent the screen
 * before it started, so the extras carried forward, such as identity_id, are checked on the way.
 * At the end the test checks the server's stored user and the app's logged-in state.
 */
package com.dranevex.qxh.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dranevex.qxh.AppTestCase;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.activity.login.LoginActivity;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.server.ServerModel;
import com.dranevex.qxh.util.Md5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountRegisterTest extends AppTestCase {

    static InputPhoneNameCardActivity fill(String phone, String name, String identityId) {
        // The agreement checkbox is left as it is, so whether next is enabled depends on its
        // default state.
        InputPhoneNameCardActivity activity = Robolectric.buildActivity(InputPhoneNameCardActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.cet_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.cet_name)).setText(name);
        ((EditText) activity.findViewById(R.id.cet_card_no)).setText(identityId);
        return activity;
    }

    /** Fills step 1 and presses next; waits for a next screen, dialog or toast. */
    static InputPhoneNameCardActivity stepOne(String phone, String name, String identityId) throws Exception {
        // Toasts are reset so that a toast left from a previous stepOne call cannot end this wait.
        ShadowToast.reset();
        InputPhoneNameCardActivity activity = fill(phone, name, identityId);
        activity.findViewById(R.id.bt_next).performClick();
        // The loading dialog is excluded because it shows while the request runs, and it would end
        // the wait before the answer arrived.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof LoadingDialog)));
        return activity;
    }

    @Test
    public void aNewUserRegistersWithPhoneSmsCodeAndPasswordThenGoesOnToCollegeInfo() throws Exception {
        InputPhoneNameCardActivity step1 = fill("13912345678", "陈小新", "110108200603151237");
        assertTrue(step1.findViewById(R.id.bt_next).isEnabled());
        ((CheckBox) step1.findViewById(R.id.cb_agree_register)).setChecked(false);
        // Unchecking the agreement disables next, and checking it again enables it; the click
        // below needs it enabled.
        assertFalse(step1.findViewById(R.id.bt_next).isEnabled());
        ((CheckBox) step1.findViewById(R.id.cb_agree_register)).setChecked(true);
        step1.findViewById(R.id.bt_next).performClick();
        await(() -> shadowOf(step1).peekNextStartedActivity() != null);

        Intent toSms = shadowOf(step1).getNextStartedActivity();
        assertEquals(VerifyPhoneActivity.class.getName(), toSms.getComponent().getClassName());
        VerifyPhoneActivity step2 = Robolectric.buildActivity(VerifyPhoneActivity.class, toSms).setup().get();
        // The tip masks the middle four digits of the cellphone.
        assertEquals("验证码已发送至 139****5678", ((TextView) step2.findViewById(R.id.tv_sms_tip1)).getText().toString());
        ((EditText) step2.findViewById(R.id.cet_sms_code)).setText(server.lastSmsCode("13912345678"));
        // The code typed just above is read from the server's record of the last SMS sent to this
        // number.
        step2.findViewById(R.id.bt_finish).performClick();
        await(() -> shadowOf(step2).peekNextStartedActivity() != null);

        Intent toPassword = shadowOf(step2).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), toPassword.getComponent().getClassName());
        // The ID number travels through the SMS screen in the extras, so the password step can
        // still send it.
        assertEquals("110108200603151237", toPassword.getStringExtra("identity_id"));
        SetPasswordActivity step3 = Robolectric.buildActivity(SetPasswordActivity.class, toPassword).setup().get();
        ((EditText) step3.findViewById(R.id.et_pwd)).setText("new-pass");
        step3.findViewById(R.id.bt_save).performClick();
        await(() -> shadowOf(step3).peekNextStartedActivity() != null);

        assertEquals(InputEducationInfoActivity.class.getName(),
                shadowOf(step3).getNextStartedActivity().getComponent().getClassName());
        ServerModel.User user = server.state().userByPhone("13912345678");
        assertEquals("陈小新", user.user_name);
        assertEquals("INACTIVE", user.state);
        // A new account is INACTIVE and gets three verify items; the next screen collects college
        // information, one of them.
        assertEquals(3, user.verify_items.size());
        // The stored password is Md5Utils.md5 of the typed text with the salt argument, so it must
        // match that call exactly.
        assertEquals(Md5Utils.md5("new-pass", "YOUR_PASSWORD_SALT"), user.password);
        assertEquals(user.user_id, QxhApplication.getCurrentUser().user_id);
        assertTrue(QxhApplication.isUserLoggedIn());
    }

    @Test
    public void theRegisterCheckAnswersEachRefusalOnItsOwnScreen() throws Exception {
        // the app's own checks stop a wrong phone or ID number before any request
        stepOne("23912345678", "陈小新", "110108200603151237");
        // A number starting with 2 fails the phone check, and an ID ending in Y fails the ID
        // check; neither sends a request.
        assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
        stepOne("13912345678", "陈小新", "11010820060315123Y");
        assertEquals("身份证号有误", ShadowToast.getTextOfLatestToast());

        // a wrong check digit: fill in again, with the values kept
        Activity activity = stepOne("13912345679", "陈小新", "110108200603151230");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the server's refusal; confirming it restarts step one with the values
        // already filled in.
        assertEquals("姓名或身份证号有误，请重新填写", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        Intent retry = shadowOf(activity).getNextStartedActivity();
        assertEquals(InputPhoneNameCardActivity.class.getName(), retry.getComponent().getClassName());
        Activity again = Robolectric.buildActivity(InputPhoneNameCardActivity.class, retry).setup().get();
        // The phone number comes back formatted in groups of 3, 4 and 4, while the ID number is
        // shown unchanged.
        assertEquals("139 1234 5679", ((TextView) again.findViewById(R.id.cet_phone)).getText().toString());
        assertEquals("110108200603151230", ((TextView) again.findViewById(R.id.cet_card_no)).getText().toString());

        // a phone that has an account: log in instead
        activity = stepOne("13800138000", "张小花", "110108200603151237");
        // The positive button leads to login with CLEAR_TOP set, and step one finishes so back
        // does not return to it.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        Intent toLogin = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());

        // not of student age: the rejection screen, whose button leads home
        activity = stepOne("13912345670", "陈大新", "110108198003151233");
        // The server turns this applicant away, and step one opens the rejection screen instead of
        // the SMS step.
        Intent toFail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterFailActivity.class.getName(), toFail.getComponent().getClassName());
        RegisterFailActivity fail = Robolectric.buildActivity(RegisterFailActivity.class, toFail).setup().get();
        assertEquals("很抱歉，目前仅接受在校大学生的申请", ((TextView) fail.findViewById(R.id.tv_info)).getText().toString());
        // The rejection screen's button starts the home screen and finishes itself.
        fail.findViewById(R.id.bt_confirm).performClick();
        assertEquals(ContainerActivity.class.getName(),
                shadowOf(fail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fail.isFinishing());

        // a wrong SMS code is told in a toast, and no password step opens
        Intent toSms = shadowOf(stepOne("13912345671", "陈小新", "420111200706110025")).getNextStartedActivity();
        VerifyPhoneActivity step2 = Robolectric.buildActivity(VerifyPhoneActivity.class, toSms).setup().get();
        ((EditText) step2.findViewById(R.id.cet_sms_code)).setText("12345");
        // Here stepOne's started intent is the SMS screen, opened with a code the server never
        // sent.
        step2.findViewById(R.id.bt_finish).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        // No started intent means the password step never opened.
        assertNull(shadowOf(step2).getNextStartedActivity());
    }
}
