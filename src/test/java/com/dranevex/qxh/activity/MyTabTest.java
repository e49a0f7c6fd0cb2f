/*
 * Drives the "my" tab of ContainerActivity, opened with tab extra 2, through each account state
 * the test server can hold for a user: logged out, normal with a bill, missing upload, a failed
 * check, rejected, under review, blocked, nothing owed, and a failing refresh. Each test first
 * edits the user record that signIn returns, then opens the tab and waits for its requests. The
 * view helpers read and click views either on the whole screen or inside one state panel.
 * assertNext reads the intent the tab started, so each test checks one step of its flow at a time.
 */
package com.dranevex.qxh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.login.LoginActivity;
import com.dranevex.qxh.activity.register.CaptureHeadActivity;
import com.dranevex.qxh.activity.register.CaptureIdentityActivity;
import com.dranevex.qxh.activity.register.InputPhoneNameCardActivity;
import com.dranevex.qxh.activity.repay.RepayDescActivity;
import com.dranevex.qxh.server.Reply;
import com.dranevex.qxh.server.ServerModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

public class MyTabTest extends FreshStateTestCase {

    /**
     * Set by openMyTab, which every test calls before any helper touches the screen.
     */
    private ContainerActivity tab;

    private void openMyTab() throws Exception {
        tab = Robolectric.buildActivity(ContainerActivity.class, new Intent().putExtra("tab", 2)).setup().get();
        // The tab's refresh lands first: a late profile answer would sign a user out of a test back in.
        awaitRequests();
    }

    /** Text of the view id inside the panel (or the whole screen for panel 0). */
    private String text(int panel, int id) {
        // A panel id of 0 means the lookup runs on the whole activity. Any other id first finds
        // that panel, so the same child id, such as bt_confirm, can resolve inside rl_fail or
        // rl_pending_upload.
        return ((TextView) (panel == 0 ? tab.findViewById(id) : tab.findViewById(panel).findViewById(id))).getText().toString();
    }

    private boolean shown(int id) {
        // isShown is true only if the view and all its ancestors are visible. That lets a hidden
        // state panel count as not shown even when its child views keep VISIBLE.
        return tab.findViewById(id).isShown();
    }

    private void click(int panel, int id) {
        (panel == 0 ? tab.findViewById(id) : tab.findViewById(panel).findViewById(id)).performClick();
    }

    private void assertNext(Class<?> next) {
        // getNextStartedActivity removes the intent it returns. Two assertNext calls in a row
        // therefore check two separate starts in the order the clicks made them.
        assertEquals(next.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoggedOutUserIsOfferedLoginAndRegistration() throws Exception {
        // With no signIn the tab shows the logged-out panel. Its two buttons start the login and
        // the registration screens.
        openMyTab();
        assertTrue(shown(R.id.rl_user_not_login));
        assertFalse(shown(R.id.rl_user));
        click(0, R.id.bt_login);
        assertNext(LoginActivity.class);
        click(0, R.id.tv_register);
        assertNext(InputPhoneNameCardActivity.class);
    }

    @Test
    public void aNormalUserSeesLimitBalanceBillCardAndTheNewBillDot() throws Exception {
        ServerModel.User user = signIn("13800138000");
        // Changed on the record before the tab opens, so the tab's first refresh reads it. The
        // string 3000.5 has one decimal and is shown with two, as ￥3000.50.
        user.usable_balance = new BigDecimal("3000.5");
        openMyTab();
        // The tab refreshes from accountState: the new balance shows and the bill dot is set.
        await(() -> text(0, R.id.tv_usable).equals("可用额度 ￥3000.50"));
        // The dot after the tab title marks a new bill. Compare the plain title in the zero-amount
        // test below.
        assertEquals("我的 ●", tab.getSupportActionBar().getTabAt(2).getText().toString());
        assertEquals("张小花", text(0, R.id.tv_name));
        assertEquals("北方理工学院", text(0, R.id.tv_org));
        assertEquals("总额度 ￥5000.00", text(0, R.id.tv_limit));
        // A bill and unsettled spending: the shut card with their sum.
        assertTrue(shown(R.id.rl_has_bill_close));
        assertEquals("应还金额 ￥946.30", text(R.id.rl_has_bill_close, R.id.tv_repay_amount));
        // The coupon count is checked against the record itself rather than a fixed number.
        assertEquals(String.valueOf(user.total_coupon_count), text(0, R.id.tv_coupon_count));
        // The badge counts the unread messages fetched from messageList.
        await(() -> shown(R.id.tv_message_count));
        // The badge appears only after messageList answers, so the wait above comes before the
        // count is read.
        assertEquals("3", text(0, R.id.tv_message_count));
        click(0, R.id.rl_profile);
        assertNext(ProfileActivity.class);
    }

    @Test
    public void aPendingUploadLeadsToTheMissingPhoto() throws Exception {
        // This user's record leaves an upload pending, so the tab offers the photo step. Its
        // confirm button opens the head capture screen.
        signIn("13800138001");
        openMyTab();
        assertTrue(shown(R.id.rl_pending_upload));
        click(R.id.rl_pending_upload, R.id.bt_confirm);
        assertNext(CaptureHeadActivity.class);
    }

    @Test
    public void aFailedCheckLeadsToTheStepToRedo() throws Exception {
        ServerModel.User user = signIn("13800138001");
        // With item 0 verified and item 1 failed, the fail panel points at the identity photo. Its
        // button therefore opens CaptureIdentityActivity.
        user.verify_items.get(0).verify_state = ServerModel.VERIFIED;
        user.verify_items.get(1).verify_state = ServerModel.VERIFY_FAILED;
        openMyTab();
        await(() -> shown(R.id.rl_fail));
        assertEquals("重新拍照", text(R.id.rl_fail, R.id.bt_confirm));
        assertEquals("再来一发", text(R.id.rl_fail, R.id.tv_title));
        click(R.id.rl_fail, R.id.bt_confirm);
        assertNext(CaptureIdentityActivity.class);
    }

    @Test
    public void aRejectedUserCanOnlyLeave() throws Exception {
        signIn("13800138003");
        openMyTab();
        assertEquals("审核未通过", text(R.id.rl_fail, R.id.tv_title));
        assertEquals("上传的照片与身份证不符", text(R.id.rl_fail, R.id.tv_info));
        assertEquals("退出", text(R.id.rl_fail, R.id.bt_confirm));
        click(R.id.rl_fail, R.id.bt_confirm);
        // Leaving restarts the container on tab 2. The logout finishes asynchronously, which is
        // why it is awaited.
        assertEquals(2, shadowOf(tab).getNextStartedActivity().getIntExtra("tab", -1));
        await(() -> !QxhApplication.isUserLoggedIn());
    }

    @Test
    public void aUserUnderReviewWaits() throws Exception {
        ServerModel.User user = signIn("13800138001");
        // Both items are pending, so the waiting panel shows. Its text includes the user's name.
        user.verify_items.get(0).verify_state = ServerModel.PENDING_VERIFY;
        user.verify_items.get(1).verify_state = ServerModel.PENDING_VERIFY;
        openMyTab();
        await(() -> shown(R.id.rl_wait));
        assertEquals("李小明，你的资料正在审核中，请耐心等待", text(0, R.id.tv_desc));
    }

    @Test
    public void aBlockedUserIsSentOutLoggedOut() throws Exception {
        signIn("13800138002");
        openMyTab();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(tab.getString(R.string.block_user_title), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        // Idling the main looper runs the work posted by the confirm click before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(tab).getNextStartedActivity().getIntExtra("tab", -1));
        await(() -> !QxhApplication.isUserLoggedIn());
    }

    @Test
    public void anUnsettledAmountSentAs000CountsAsZero() throws Exception {
        // Nothing to repay and 0.00 unsettled: the card offers the description, not the repay flow.
        ServerModel.User user = signIn("13800138000");
        user.amount_to_repay = BigDecimal.ZERO;
        // The unsettled amount is 0.00, which has scale 2, so BigDecimal.equals would not match it
        // with ZERO. The tab must compare by value for the no-bill card and the plain title to
        // appear.
        user.unsettled_amount = new BigDecimal("0.00");
        openMyTab();
        await(() -> "还款说明".equals(text(0, R.id.tv_repay_anytime)));
        assertEquals("我的", tab.getSupportActionBar().getTabAt(2).getText().toString());
        click(0, R.id.rl_no_bill);
        assertNext(RepayDescActivity.class);
    }

    @Test
    public void aRepayWhoseProfileFailsClosesItsWaitAndSaysWhy() throws Exception {
        signIn("13800138000");
        openMyTab();
        // The route is replaced only after the tab has loaded, so only the refresh made by the
        // repay click gets the BUSY reply.
        server.route("accountState", c -> Reply.fail("BUSY", "系统繁忙"));
        click(R.id.rl_has_bill_close, R.id.bt_repay);
        awaitRequests();
        // The progress dialog the repay opened must be dismissed on failure, and the server's
        // message is shown as a toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
        // The server is restarted after the failing route has been used.
        stopServer();
        startServer();
    }
}
