/*
 * Drives ProfileActivity for a signed-in user. The tests check the account rows, the screens those
 * rows open, logout, and the two ways of setting an avatar. Avatar tests choose camera or gallery
 * in the dialog from the avatar row, then send results back through the activity shadow in order:
 * pick or capture, then crop, then upload. The crop result and the camera file are simulated by
 * copying a picture file where the app expects it. Server state is edited before signIn whenever a
 * test needs a different account.
 */
package com.dranevex.qxh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.register.VerifyEmailActivity;
import com.dranevex.qxh.activity.repay.BoundCardInfoActivity;
import com.dranevex.qxh.activity.repay.NoCardActivity;
import com.dranevex.qxh.activity.repay.RepayDescActivity;
import com.dranevex.qxh.bean.BankCard;
import com.dranevex.qxh.server.ServerModel;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ProfileTest extends FreshStateTestCase {

    private ProfileActivity profile;

    private void open() {
        // Built fresh by each test after signIn, so the rows are filled from the current user.
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private Intent clickAndGetNext(int id) {
        profile.findViewById(id).performClick();
        // Returns the intent the click started, or null if it started none.
        return shadowOf(profile).getNextStartedActivity();
    }

    /** Taps the avatar row and picks the dialog's camera (tv_a) or gallery (tv_b) item. */
    private IntentForResult chooseAvatar(int item) {
        profile.findViewById(R.id.rl_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        // Both items start an activity for a result. The caller needs the request to send a result
        // back to the matching handler.
        return shadowOf(profile).getNextStartedActivityForResult();
    }

    private static void copy(File from, File to) throws Exception {
        // REPLACE_EXISTING lets a file that is already present, such as the output or the temp
        // avatar, be overwritten.
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void theProfileShowsTheAccountAndLogsOut() throws Exception {
        signIn("13800138000");
        // The token is saved before logout because afterwards the current user is gone and the
        // token is needed to check the server session.
        String token = QxhApplication.getCurrentUser().user_token;
        open();
        assertEquals("张小花", text(R.id.tv_name));
        assertEquals("计算机学院 2014级", text(R.id.tv_org_desc));
        assertEquals("￥5000.00", text(R.id.tv_amount));
        assertEquals("￥4053.70", text(R.id.tv_usable));
        assertEquals("账单日：每月1日", text(R.id.tv_bill_day));
        assertEquals("到期还款日：每月10日", text(R.id.tv_repay_day));
        // The card shows only its last four digits and the phone only its first three and last
        // four.
        assertEquals("**** **** **** 6789", text(R.id.tv_card));
        assertEquals("138****8000", text(R.id.tv_cellphone));
        // With this seeded account the email row is not clickable. The next test shows it opening
        // verification when email is null.
        assertFalse(profile.findViewById(R.id.rl_email).isClickable());

        Intent card = clickAndGetNext(R.id.rl_card);
        assertEquals(BoundCardInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("6789", ((BankCard) card.getSerializableExtra("bank_card")).card_tail_no);
        assertEquals(RepayDescActivity.class.getName(), clickAndGetNext(R.id.rl_bill_repay_day).getComponent().getClassName());

        // The screen's own requests are allowed to finish before exit is pressed.
        awaitRequests();
        profile.findViewById(R.id.rl_exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("你确定要退出当前账户?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positive).performClick();
        // Idling runs the logout work that the confirm posts. The screen then finishes and
        // restarts the container on tab 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.isFinishing());
        assertEquals(2, shadowOf(profile).getNextStartedActivity().getIntExtra("tab", -1));
        // The server ends the session and the app forgets the user.
        await(() -> !server.state().sessions.containsKey(token) && !QxhApplication.isUserLoggedIn());
    }

    @Test
    public void withoutCardOrEmailTheRowsOfferThem() throws Exception {
        ServerModel.User user = server.state().userByPhone("13800138000");
        user.bound_bank_cards.clear();
        user.email = null;
        // An increase of 500 is shown as ￥500, without the two decimals the limit rows use.
        user.email_increase = new BigDecimal("500");
        signIn("13800138000");
        open();
        assertEquals("￥500", text(R.id.tv_email_amount));
        assertEquals(VerifyEmailActivity.class.getName(), clickAndGetNext(R.id.rl_email).getComponent().getClassName());
        assertEquals(NoCardActivity.class.getName(), clickAndGetNext(R.id.rl_card).getComponent().getClassName());
    }

    @Test
    public void aCroppedGalleryPictureBecomesTheAvatar() throws Exception {
        ServerModel.User user = signIn("13800138000");
        open();
        IntentForResult pick = chooseAvatar(R.id.tv_b);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = picture("picked.jpg");
        // The pick returns the file as its data, and the app then asks CropImageActivity to crop
        // that same URI.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The crop screen writes the square to the output it was given.
        IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop is mimicked by writing the picked file to the output URI the app named. The
        // result then carries that URI back.
        copy(picked, new File(output.getPath()));
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

        // Uploaded, then set as the avatar on the server and in the app.
        await(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(user.avatar_url.startsWith("/img/upload_"));
        // The server stores a relative path beginning /img/upload_. The app's copy only ends with
        // it, which allows a prefix before the path.
        assertTrue(QxhApplication.getCurrentUser().avatar_url.endsWith(user.avatar_url));
    }

    @Test
    public void theCameraPictureGoesToTheCropScreen() throws Exception {
        signIn("13800138000");
        open();
        // Until CAMERA is granted only the permission is asked for.
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(chooseAvatar(R.id.tv_a).intent.getAction()));
        ShadowActivity.PermissionsRequest ask = shadowOf(profile).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Result 0 is PERMISSION_GRANTED. Feeding it back with the request's own code makes the
        // activity go on to start the capture.
        profile.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0});
        IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Nothing follows until the camera has written the file the app named.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // An OK result with no file at tempAvatarFile starts no crop.
        assertNull(shadowOf(profile).getNextStartedActivityForResult());
        copy(picture("shot.jpg"), ProfileActivity.tempAvatarFile);
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Once the file exists, the same result opens the crop screen on that file's URI.
        assertEquals(Uri.fromFile(ProfileActivity.tempAvatarFile), shadowOf(profile).getNextStartedActivityForResult().intent.getData());
    }
}
