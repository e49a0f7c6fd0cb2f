/*
 * Drives the change-password and forgotten-password screens under Robolectric against the
 * in-process test server, and checks toasts, dialogs, started intents and the password hash the
 * server stores. `submit` is the common step: it types values into fields, clicks a button, then
 * waits until the screen reacts, so each assertion after it can read the latest toast, dialog or
 * started intent. The change tests reach the change screen only through the settings screen, so
 * that route is checked as well. The reset tests walk the three steps by rebuilding each next
 * activity from the intent the previous one started.
 */
package com.dranevex.qxh.activity.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dranevex.qxh.AppTestCase;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.login.LoginActivity;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.server.Reply;
import com.dranevex.qxh.util.Md5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountPasswordTest extends AppTestCase {

    /**
     * Hashes with `Md5Utils` and the same salt string every time, so the result can be compared
     * directly with the `password` field the server keeps for a user.
     */
    static String hash(String password) {
        return Md5Utils.md5(password, "YOUR_PASSWORD_SALT");
    }

    /** Fills the fields, presses the button and waits for a next screen, a toast or a dialog. */
    static void submit(Activity activity, int buttonId, int[] fieldIds, String... values) throws Exception {
        // Clears earlier toasts so that a toast left over from a previous submit cannot satisfy
        // the wait below.
        ShadowToast.reset();
        // `fieldIds` and `values` are paired by index, so `values` needs at least as many entries
        // as `fieldIds`, or this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fieldIds.length; i++) {
            ((EditText) activity.findViewById(fieldIds[i])).setText(values[i]);
        }
        // Records the dialog showing before the click, so that an older dialog that is still open
        // does not count as the reaction to this click.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(buttonId).performClick();
        // Any one of these ends the wait: a started activity, a toast, or a new showing dialog. A
        // `LoadingDialog` is excluded because it appears while the request is still running,
        // before the real answer.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null
                || (ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof LoadingDialog)));
    }

    static ChangePasswordActivity openChangeFromSettings() {
        PasswordSettingActivity settings = Robolectric.buildActivity(PasswordSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_change_password).performClick();
        // `getNextStartedActivity` removes the intent it returns, so a later check in the same
        // test sees only activities started after this one.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
    }

    /**
     * The order is old password then new password, and the values passed to `submit` must follow
     * the same order.
     */
    static final int[] CHANGE_FIELDS = {R.id.et_old_password, R.id.et_new_password};

    @Test
    public void theLoginPasswordIsChangedFromThePasswordSettings() throws Exception {
        signIn("13800138000");
        ChangePasswordActivity activity = openChangeFromSettings();
        submit(activity, R.id.bt_change_password, CHANGE_FIELDS, "123456", "abc123");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("密码修改成功", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(hash("abc123"), server.state().userByPhone("13800138000").password);
    }

    @Test
    public void wrongOldPasswordsAreToldThenTheResetIsOffered() throws Exception {
        signIn("13800138001");
        ChangePasswordActivity activity = openChangeFromSettings();
        // Equal old and new passwords are refused with a toast, and the new-password field is
        // emptied.
        submit(activity, R.id.bt_change_password, CHANGE_FIELDS, "same-1", "same-1");
        assertEquals("新密码不能与原密码相同", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.et_new_password)).getText().toString());

        // Two wrong old passwords each give a toast and empty the old field. The third wrong try
        // in a row switches to the dialog below, which offers the reset.
        for (int i = 0; i < 2; i++) {
            submit(activity, R.id.bt_change_password, CHANGE_FIELDS, "bad-1", "new-1");
            assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
            assertEquals("", ((TextView) activity.findViewById(R.id.et_old_password)).getText().toString());
        }
        submit(activity, R.id.bt_change_password, CHANGE_FIELDS, "bad-1", "new-1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("原密码已连续输错3次，忘记密码可以找回", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positive).performClick();
        Intent reset = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResetPasswdCellphoneActivity.class.getName(), reset.getComponent().getClassName());
        // The wrong tries leave the stored password as it was: the hash of "654321".
        assertEquals(hash("654321"), server.state().userByPhone("13800138001").password);

        // logged in, the reset is for the user's own phone
        Activity step1 = Robolectric.buildActivity(ResetPasswdCellphoneActivity.class, reset).setup().get();
        // When the user is signed in, the reset screen fills in the user's own number, grouped as
        // 3-4-4 digits, and the field cannot take focus, so the number cannot be changed.
        assertEquals("138 0013 8001", ((TextView) step1.findViewById(R.id.et_cellphone)).getText().toString());
        assertFalse(step1.findViewById(R.id.et_cellphone).isFocusable());
    }

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCodeAndTheIdNumber() throws Exception {
        // No sign-in here, so the first step starts with an empty number field.
        ResetPasswdCellphoneActivity step1 = Robolectric.buildActivity(ResetPasswdCellphoneActivity.class).setup().get();
        submit(step1, R.id.bt_next, new int[]{R.id.et_cellphone}, "13800138002");
        Intent toId = shadowOf(step1).getNextStartedActivity();
        assertEquals("13800138002", toId.getStringExtra("cellphone"));

        ResetPasswdIdActivity step2 = Robolectric.buildActivity(ResetPasswdIdActivity.class, toId).setup().get();
        // The step-two hint masks the middle four digits of the number passed in the `cellphone`
        // extra.
        assertEquals("我们已向 138****8002 发送验证码短信",
                ((TextView) step2.findViewById(R.id.tv_sms_tip)).getText().toString());
        submit(step2, R.id.bt_next, new int[]{R.id.et_id, R.id.cet_sms_code},
                "310110199511083453", server.lastSmsCode("13800138002"));
        Intent toNew = shadowOf(step2).getNextStartedActivity();
        assertEquals(ResetPwdNewPwdActivity.class.getName(), toNew.getComponent().getClassName());

        ResetPwdNewPwdActivity step3 = Robolectric.buildActivity(ResetPwdNewPwdActivity.class, toNew).setup().get();
        submit(step3, R.id.bt_save, new int[]{R.id.et_pwd}, "fresh-1");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent toLogin = shadowOf(step3).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The login screen is opened with `logout` set to true, and the new hash is stored.
        assertTrue(toLogin.getBooleanExtra("logout", false));
        assertEquals(hash("fresh-1"), server.state().userByPhone("13800138002").password);
    }

    @Test
    public void theResetRefusesAnUnknownPhoneAWrongIdNumberAndAWrongCode() throws Exception {
        ResetPasswdCellphoneActivity step1 = Robolectric.buildActivity(ResetPasswdCellphoneActivity.class).setup().get();
        submit(step1, R.id.bt_next, new int[]{R.id.et_cellphone}, "13900000000");
        // An unregistered number is refused with a toast, and no next step starts.
        assertEquals("该手机号尚未注册", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step1).getNextStartedActivity());

        step1 = Robolectric.buildActivity(ResetPasswdCellphoneActivity.class).setup().get();
        submit(step1, R.id.bt_next, new int[]{R.id.et_cellphone}, "13800138003");
        ResetPasswdIdActivity step2 = Robolectric.buildActivity(ResetPasswdIdActivity.class,
                shadowOf(step1).getNextStartedActivity()).setup().get();
        // The correct SMS code with this ID number gets "证件号码错误", so this ID number does not match
        // this account.
        submit(step2, R.id.bt_next, new int[]{R.id.et_id, R.id.cet_sms_code},
                "310110199511083453", server.lastSmsCode("13800138003"));
        assertEquals("证件号码错误", ShadowToast.getTextOfLatestToast());
        // "000000x" can never be a sent code, so this submit gets the code error.
        submit(step2, R.id.bt_next, new int[]{R.id.et_id, R.id.cet_sms_code}, "420111199601014568", "000000x");
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step2).getNextStartedActivity());

        // A send the server refuses with a status stays on the first step.
        server.route("sendDynCodeAuth", c -> Reply.fail("SMS_TOO_OFTEN", "验证码发送过于频繁"));
        step1 = Robolectric.buildActivity(ResetPasswdCellphoneActivity.class).setup().get();
        submit(step1, R.id.bt_next, new int[]{R.id.et_cellphone}, "13800138003");
        assertEquals("验证码发送过于频繁", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step1).getNextStartedActivity());
        // Restarting the server drops the replaced route, so later tests get the normal SMS
        // handler.
        stopServer();
        startServer();
    }
}
