/*
 * Robolectric tests for the main menu. Each test builds a ContainerActivity, clicks a menu item
 * through its shadow, and checks the screen, dialog, toast or system request that follows. Screens
 * reached by a started intent are built from that same intent, so they get its extras.
 * Asynchronous server answers are awaited, and the version-check tests change app_version on the
 * fresh server state to choose between the optional, forced and up-to-date branches.
 */
package com.dranevex.qxh.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.AgreementActivity;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.activity.FreshStateTestCase;
import com.dranevex.qxh.bean.Feedback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's menu: chat, invite, FAQ, agreement, the version check and the service call. */
public class MainMenuTest extends FreshStateTestCase {

    /**
     * Holds the last built main screen so the forced-update test can click the menu again on the
     * same instance after checkVersion.
     */
    private ContainerActivity main;

    /** Picks the menu item on the main screen and starts the screen it opens. */
    private <T extends Activity> T openFromMenu(int item, Class<T> screen) {
        // setup() takes the activity through create, start and resume, so its menu can be clicked.
        main = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        shadowOf(main).clickMenuItem(item);
        // getNextStartedActivity consumes the recorded intent. The screen is then built with it,
        // so whatever extras the menu put in reach it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static String text(Object dialogOrActivity, int id) {
        // Dialog and Activity share no type that declares findViewById, hence the branch. The view
        // must exist and be a TextView.
        TextView view = dialogOrActivity instanceof Dialog ? ((Dialog) dialogOrActivity).findViewById(id)
                : ((Activity) dialogOrActivity).findViewById(id);
        return view.getText().toString();
    }

    /** The dialog the version check shows once the server has answered (one with that button). */
    private Dialog checkVersion(int button) throws Exception {
        main = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.mn_update);
        // The dialog only appears after the server answers, so this waits until the latest dialog
        // holds the requested button: positive for an optional update, confirm for a forced one.
        await(() -> ShadowDialog.getLatestDialog().findViewById(button) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theChatShowsTheConversationAndSendsALine() throws Exception {
        signIn("13800138000");
        HuahuaOnlineActivity chat = openFromMenu(R.id.mn_feed_back, HuahuaOnlineActivity.class);
        // Two messages are already there when the chat opens; the second one is from customer
        // service.
        await(() -> chat.adapter.getCount() == 2);
        assertEquals(Feedback.TYPE_RECV, ((Feedback) chat.adapter.getItem(1)).feedback_type);

        ((TextView) chat.findViewById(R.id.cet_message)).setText("额度什么时候恢复？");
        chat.findViewById(R.id.bt_send).performClick();
        // The line is added, then customer service's answer after it is fetched.
        await(() -> chat.adapter.getCount() == 4);
        // The new line and the automatic reply follow the two earlier messages, at positions 2 and
        // 3.
        Feedback sent = (Feedback) chat.adapter.getItem(2);
        assertEquals("额度什么时候恢复？", sent.feedback);
        assertEquals(Feedback.TYPE_SEND, sent.feedback_type);
        assertEquals(server.state().feedback_auto_reply, ((Feedback) chat.adapter.getItem(3)).feedback);
        // The input box is cleared once the message has been sent.
        assertEquals("", text(chat, R.id.cet_message));
        // The server kept the sent line as its third feedback, after the two seeded ones.
        assertEquals("额度什么时候恢复？", server.state().feedbacks.get(2).feedback);
    }

    @Test
    public void theInviteScreenShowsTheOfferAndSharesIt() throws Exception {
        signIn("13800138000");
        InviteFriendActivity invite = openFromMenu(R.id.mn_invite, InviteFriendActivity.class);
        // A limit of 5000 reaches the 20元 offer.
        await(() -> text(invite, R.id.tv_info).equals("好友注册后输入你的手机号，双方各得20元！"));
        invite.findViewById(R.id.tv_sms).performClick();
        // The SMS share is a SENDTO intent carrying the offer text in the sms_body extra.
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains("双方各得20元"));
        // Without WeChat on the phone the user is told so.
        invite.findViewById(R.id.tv_friend).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFaqAndTheAgreementOpenFromTheMenu() {
        WebView page = (WebView) openFromMenu(R.id.mn_question, CommonQAActivity.class).findViewById(R.id.wv_content);
        assertEquals("https://www.finance-app.example/m/faq", shadowOf(page).getLastLoadedUrl());
        // Links stay in the page.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.finance-app.example/m/faq#pay"));
        assertEquals("https://www.finance-app.example/m/faq#pay", shadowOf(page).getLastLoadedUrl());

        WebView text = (WebView) openFromMenu(R.id.mn_user_agreement, AgreementActivity.class).findViewById(R.id.wv_content);
        // The agreement is not fetched from a URL: its HTML goes in through loadDataWithBaseURL,
        // so the loaded data is checked for its title.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("<title>用户协议</title>"));
    }

    @Test
    public void theServiceNumberIsCalledOnceThePhonePermissionIsGranted() {
        main = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.mn_service_phone);
        // Confirms the call prompt; only after this is the phone permission requested.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, ask.requestedPermissions[0]);
        // Until CALL_PHONE is granted only the permission is asked for.
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(main).getNextStartedActivity().getAction()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // 0 is PackageManager.PERMISSION_GRANTED, matching the grant just given to the
        // application.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + main.getString(R.string.service_phone), call.getDataString());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        Dialog offer = checkVersion(R.id.positive);
        assertEquals("发现新版本", text(offer, R.id.title));
        assertEquals(server.state().app_version.description, text(offer, R.id.message));
        offer.findViewById(R.id.positive).performClick();
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());

        // The download manager fetches app_url; when it is done the installer opens the file.
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download URL is the server's base URL joined with the relative app_url.
        String url = server.baseUrl() + server.state().app_version.app_url;
        long id = 0;
        // Download ids are not returned to the test, so ids are tried from 0 upward until a
        // request for app_url is found.
        while (shadowOf(manager).getRequest(id) == null || !url.equals(shadowOf(shadowOf(manager).getRequest(id)).getUri().toString())) {
            id++;
        }
        // The request is marked successful before the broadcast, since the receiver can check the
        // download's status.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the queued main-looper work so the completion receiver has handled the broadcast
        // before the install intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aForcedUpdateHasOneButtonAndTheNewestVersionNone() throws Exception {
        // A forced update shows a single confirm button instead of the positive and negative pair.
        server.state().app_version.force_update = true;
        Dialog forced = checkVersion(R.id.confirm);
        assertEquals("立即升级", text(forced, R.id.confirm));
        assertNull(forced.findViewById(R.id.negative));

        // Lowering the server's version_code to 1 makes the same check on the same main screen end
        // with the up-to-date toast and no dialog.
        server.state().app_version.version_code = 1;
        shadowOf(main).clickMenuItem(R.id.mn_update);
        await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
