/*
 * Drives the pay tab of ContainerActivity, opened with tab extra 1, and the screens it starts: QR
 * scanning, the merchant code dialog, the nearby merchant list and the pay flow with its tutorial
 * and first-pay confirmation. The test class inherits next, dialog, message and merchant from
 * PaySteps to read started intents and shown dialogs. Scanning feeds ScanActivity a real QR image
 * through the shadowed camera's preview callback, so the screen's own decoder picks the next
 * screen. Some tests change shared state, such as AppConfig coordinates or a server user's flags.
 * The pay tests also check which merchant accounts UserStore records.
 */
package com.dranevex.qxh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.login.LoginActivity;
import com.dranevex.qxh.activity.merchant.NearbyMerchantListActivity;
import com.dranevex.qxh.activity.pay.PayAmountActivity;
import com.dranevex.qxh.activity.pay.PaySteps;
import com.dranevex.qxh.activity.pay.PayTutorialActivity;
import com.dranevex.qxh.activity.recharge.PhoneAmountActivity;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.dialog.MerchantCodeDialog;
import com.dranevex.qxh.util.UserStore;
import com.dranevex.scan.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PayTabTest extends PaySteps {

    private static ContainerActivity payTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("tab", 1);
        // Built with the application context so the intent names ContainerActivity explicitly.
        // Extra 1 selects the pay tab.
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    /** Shows the text as a QR code to the scan screen's camera and returns the screen it opens. */
    private static Intent scan(Intent scanIntent, String text, Class<?> expected) throws Exception {
        // CAMERA is granted before the screen is built, so setup can reach the camera without
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup();
        ScanActivity scan = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.preview_view))
                .getFakeSurfaceHolder();
        // surfaceCreated is called on every registered callback as the platform would when the
        // preview surface exists. The camera field is read only after these calls.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // CameraManager keeps its Camera in a private field named camera. It is read by reflection
        // so the camera's shadow can deliver a preview frame.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame: the luminance plane holds the code, the chroma half is grey.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is the neutral chroma value. Filling the whole buffer leaves the colour half grey,
        // and the loop below overwrites the luminance part.
        Arrays.fill(frame, (byte) 128);
        // The code is a square of side height, which fits because the loop treats height as the
        // shorter side. With 640×480, columns 0–479 carry the code and columns 480–639 stay white.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luminance 0 and everything else 255. The x < code.getWidth()
                // check keeps code.get from being asked for columns outside the square.
                frame[y * size.width + x] = x < code.getWidth() && code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        Intent next = next(scan, expected);
        // A decoded frame must make the scan screen finish itself as well as start the next one.
        assertTrue(scan.isFinishing());
        // Taking the screen through the rest of its lifecycle lets the next call build a new
        // ScanActivity from the same intent.
        controller.pause().stop().destroy();
        return next;
    }

    @Test
    public void scanningAMerchantCodeStartsThePayFlowAndOtherTextIsShown() throws Exception {
        signIn("13800138000");
        ContainerActivity tab = payTab();
        tab.findViewById(R.id.rl_scan).performClick();
        // The intent the tab used to open scanning is reused for both scans below.
        Intent scanIntent = next(tab, ScanActivity.class);

        // A pay URL carrying a short code resolves to a merchant and enters the pay flow tagged
        // with refer "scan".
        Intent pay = scan(scanIntent, "https://www.app.example/m/pay?shortCode=8002", PayTutorialActivity.class);
        assertEquals("M10002", ((Merchant) pay.getSerializableExtra("merchant")).merchant_account_no);
        assertEquals("scan", pay.getStringExtra("refer"));

        // Text that is not a pay URL ends up unchanged in the result screen's result extra.
        Intent result = scan(scanIntent, "二维码里的一段话", BarcodeResultActivity.class);
        assertEquals("二维码里的一段话", result.getStringExtra("result"));
    }

    @Test
    public void theMerchantCodeDialogFindsTheMerchantFromFourCharacters() throws Exception {
        signIn("13800138000");
        ContainerActivity tab = payTab();
        tab.findViewById(R.id.rl_merchant_no).performClick();
        MerchantCodeDialog dialog = (MerchantCodeDialog) dialog();
        EditText code = (EditText) dialog.findViewById(R.id.cet_merchant_code);
        View pay = dialog.findViewById(R.id.bt_pay);
        // Three characters keep pay disabled, and the fourth enables it.
        code.setText("800");
        assertFalse(pay.isEnabled());
        code.setText("8009");
        assertTrue(pay.isEnabled());
        pay.performClick();
        // An unknown code shows a toast and leaves the dialog open for another try.
        await(() -> "商户不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialog.isShowing());

        code.setText("8003");
        pay.performClick();
        Intent next = next(tab, PayTutorialActivity.class);
        assertEquals("东门影城", ((Merchant) next.getSerializableExtra("merchant")).short_name);
        assertEquals("merchant_code", next.getStringExtra("refer"));
        // A found merchant opens the pay flow tagged "merchant_code" and dismisses the dialog.
        assertFalse(dialog.isShowing());

        // The merchant tab's header opens the same dialog.
        tab.findViewById(R.id.rl_pay_no).performClick();
        assertTrue(dialog() instanceof MerchantCodeDialog);
        // The second header opens a new dialog instance, not the one used above.
        assertTrue(dialog() != dialog);
    }

    @Test
    public void aNearbyMerchantIsPaidFromTheListAndNoneNearbyIsToasted() throws Exception {
        signIn("13800138000");
        ContainerActivity tab = payTab();
        try {
            // The nearby lookup reads these static fields. The finally block restores both to
            // defaultCoordinate so later tests don't inherit this position.
            AppConfig.latitude = 39.9925;
            AppConfig.longitude = 116.3380;
            tab.findViewById(R.id.rl_merchant_nearby).performClick();
            Intent list = next(tab, NearbyMerchantListActivity.class);
            List<?> merchants = (List<?>) list.getSerializableExtra("merchant_list");
            assertEquals("M10001", ((Merchant) merchants.get(0)).merchant_account_no);

            NearbyMerchantListActivity nearby = Robolectric.buildActivity(NearbyMerchantListActivity.class, list)
                    .setup().get();
            ListView rows = (ListView) nearby.findViewById(R.id.lv_merchant_list);
            // Row 0 is the list header.
            rows.performItemClick(null, 2, 0);
            Intent pay = next(nearby, PayTutorialActivity.class);
            assertEquals(((Merchant) merchants.get(1)).merchant_account_no,
                    ((Merchant) pay.getSerializableExtra("merchant")).merchant_account_no);

            // A position with no merchants around it gives a toast and starts nothing.
            AppConfig.latitude = 30.5728;
            AppConfig.longitude = 104.0668;
            tab.findViewById(R.id.rl_merchant_nearby).performClick();
            await(() -> tab.getString(R.string.no_nearby_merchant_hint).equals(
                    String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertEquals(null, shadowOf(tab).getNextStartedActivity());
        } finally {
            AppConfig.latitude = AppConfig.defaultCoordinate;
            AppConfig.longitude = AppConfig.defaultCoordinate;
        }
    }

    @Test
    public void thePayFlowShowsTheTutorialFirstThenConfirmsNewMerchants() throws Exception {
        signIn("13800138000");
        ContainerActivity tab = payTab();
        android.os.Bundle extras = new android.os.Bundle();
        Merchant first = merchant("M10001");
        extras.putSerializable("merchant", first);
        // The first pay to a merchant shows the tutorial before the amount screen. Its confirm
        // passes the same merchant on.
        tab.startPayFlow(first, tab, extras, "test", -1);
        Intent tutorial = next(tab, PayTutorialActivity.class);
        PayTutorialActivity howTo = Robolectric.buildActivity(PayTutorialActivity.class, tutorial).setup().get();
        howTo.findViewById(R.id.bt_confirm).performClick();
        assertEquals(first.short_name, ((Merchant) next(howTo, PayAmountActivity.class)
                .getSerializableExtra("merchant")).short_name);

        // A second merchant asks first; the account is kept whatever the answer.
        Merchant second = merchant("M10002");
        extras.putSerializable("merchant", second);
        tab.startPayFlow(second, tab, extras, "test", -1);
        Dialog confirm = dialog();
        // A merchant account not yet used triggers a confirmation naming the merchant. Pressing
        // positive goes on to the amount and records the account after the earlier one.
        assertEquals(tab.getString(R.string.first_pay_confirm, second.short_name), message(confirm));
        confirm.findViewById(R.id.positive).performClick();
        next(tab, PayAmountActivity.class);
        assertEquals(Arrays.asList("M10001", "M10002"), UserStore.getPayAccounts());

        // Known accounts (in any case) and remote merchants go straight to the amount.
        first.merchant_account_no = "m10001";
        tab.startPayFlow(first, tab, extras, "test", -1);
        next(tab, PayAmountActivity.class);
        // A nonnegative request code makes the flow start for a result with that code. M90001 is
        // not added, so the stored list stays at two accounts.
        tab.startPayFlow(merchant("M90001"), tab, extras, "test", 3001);
        assertEquals(3001, shadowOf(tab).getNextStartedActivityForResult().requestCode);
        assertEquals(2, UserStore.getPayAccounts().size());
    }

    /** Opens the merchant code dialog from the pay tab, types the code and presses pay. */
    private static Dialog payByCode(ContainerActivity tab, String code) {
        tab.findViewById(R.id.rl_merchant_no).performClick();
        // Returns the dialog even after pay, so callers can check whether it closed.
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.cet_merchant_code)).setText(code);
        dialog.findViewById(R.id.bt_pay).performClick();
        return dialog;
    }

    @Test
    public void loggedOutBlockedAndOverdueUsersDoNotReachThePayFlow() throws Exception {
        ContainerActivity tab = payTab();
        // With nobody signed in, pay sends the user to login and closes the code dialog.
        Dialog code = payByCode(tab, "8001");
        next(tab, LoginActivity.class);
        assertFalse(code.isShowing());

        signIn("13800138002");
        Dialog blocked = payByCode(tab, "8001");
        // A blocked user's dialog closes first, and then a new dialog shows the block message.
        await(() -> !blocked.isShowing());
        assertEquals(tab.getString(R.string.user_block_desc), message(dialog()));

        // is_overdue is set on the server's record before signIn, so the signed-in session carries
        // it.
        server.state().userByPhone("13800138000").is_overdue = true;
        signIn("13800138000");
        Dialog overdue = payByCode(tab, "8001");
        await(() -> !overdue.isShowing());
        assertEquals(tab.getString(R.string.repay_dialog_msg), message(dialog()));
        dialog().findViewById(R.id.positive).performClick();
        // The overdue dialog's positive button opens the container on tab 2.
        assertEquals(2, next(tab, ContainerActivity.class).getIntExtra("tab", -1));
    }

    @Test
    public void theRechargeEntryNeedsALoginAndThenHidesItsBadge() throws Exception {
        ContainerActivity tab = payTab();
        View badge = tab.findViewById(R.id.tv_mobile_recharge_new);
        tab.findViewById(R.id.rl_recharge).performClick();
        // A logged-out tap goes to login and leaves the new badge showing.
        next(tab, LoginActivity.class);
        assertEquals(View.VISIBLE, badge.getVisibility());

        signIn("13800138000");
        tab.findViewById(R.id.rl_recharge).performClick();
        next(tab, PhoneAmountActivity.class);
        // The first tap while signed in hides the badge and stores the mobile.recharge.new key,
        // which marks it as seen.
        assertEquals(View.GONE, badge.getVisibility());
        assertTrue(UserStore.contains("mobile.recharge.new"));
    }
}
