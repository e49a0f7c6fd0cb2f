/*
 * Robolectric tests of the payer's side of an AA split: paying a session by scanning its QR code
 * or by typing its code, and the server's refusals once a share is paid or the session is full. A
 * QR code is drawn with ZXing into a camera preview frame and fed through the camera shadow to the
 * scanner, and pay() fills the password dialog. Sessions are set up with AaSteps, and screens are
 * built with AaPayeeTest's start and myTab.
 */
package com.dranevex.qxh.activity.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.activity.order.OrderDetailActivity;
import com.dranevex.qxh.bean.AASession;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.dialog.PayPasswordDialog;
import com.dranevex.scan.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Arrays;

public class AaPayerTest extends AaSteps {

    /** Shows the text as a QR code to the scanner's camera. */
    private static void show(AAScanActivity scan, String text) throws Exception {
        // CameraManager keeps the camera in a private field, so it is read by reflection to reach
        // the camera the scanner opened and push a frame into it.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 preview frame holds width × height luminance bytes followed by half as many
        // chroma bytes, so a 640 × 480 preview needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma; the luminance part is overwritten below.
        Arrays.fill(frame, (byte) 128);
        // The code is a square as tall as the preview, and every column to its right is left
        // white.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luminance 0 and everything else 255, so the code stands on a
                // white field.
                frame[y * size.width + x] = x < code.getWidth() && code.get(x, y) ? 0 : (byte) 255;
            }
        }
        // The frame goes to the scanner's preview callback as a device frame would.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static void awaitToast(String text) throws Exception {
        // The toast follows an asynchronous answer, so it is polled for.
        await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Pays with the password in the dialog that asks for it; returns the dialog. */
    private static PayPasswordDialog pay(String password) throws Exception {
        // The password dialog opens only after the pay order is created, so it is polled for.
        await(() -> dialog() instanceof PayPasswordDialog && dialog().isShowing());
        PayPasswordDialog dialog = (PayPasswordDialog) dialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.bt_pay).performClick();
        return dialog;
    }

    @Test
    public void aScannedCodeIsPaidAndThePayeeSeesTheShareReceived() throws Exception {
        AASession session = startSession(7);
        signIn(PAYER);
        ContainerActivity tab = AaPayeeTest.myTab();
        tab.findViewById(R.id.rl_my_aa).performClick();
        // Granting the camera before setup keeps the scanner from launching a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<AAScanActivity> scanner = Robolectric.buildActivity(AAScanActivity.class,
                next(tab, AAScanActivity.class)).setup();
        AAScanActivity scan = scanner.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.preview_view))
                .getFakeSurfaceHolder();
        // The fake holder never creates a surface by itself, so the callbacks the scanner
        // registered are run by hand, letting it start its camera before a frame is shown.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // A QR code that does not belong to an AA session is refused with a toast, and the scanner
        // stays open for the next frame.
        show(scan, "https://www.app.example/m/pay?shortCode=8002");
        awaitToast("这不是AA收款二维码");
        // The session's own QR content leads to the pay screen and closes the scanner.
        show(scan, session.qr_code_content);
        Intent typed = next(scan, AAPayCodeActivity.class);
        assertTrue(scan.isFinishing());
        // Paused and closed as on a device once finished, so no later test finds its camera open.
        scanner.pause().stop().destroy();

        AAPayCodeActivity screen = AaPayeeTest.start(AAPayCodeActivity.class, typed);
        PayPasswordDialog dialog = pay("333333");
        // 12.00 among 7 is 1.714..., rounded down to 1.7.
        assertEquals("收款人：张小花\n人均1.70元", text(screen, R.id.tv_aa_detail));
        assertEquals("张小花", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1.70元", ((TextView) dialog.findViewById(R.id.tv_amount)).getText().toString());
        Intent success = next(screen, AAPaySuccessActivity.class);
        assertEquals(2, ((Order) success.getSerializableExtra("order")).type);
        AAPaySuccessActivity done = AaPayeeTest.start(AAPaySuccessActivity.class, success);
        assertEquals("张小花", text(done, R.id.tv_name));
        // The server takes the 1.70 share from the payer's usable balance, leaving 2998.30.
        assertEquals(0, new BigDecimal("2998.30").compareTo(server.state().userByPhone(PAYER).usable_balance));
        // The payer's share links to the order it splits.
        AAOrderDetailActivity share = AaPayeeTest.start(AAOrderDetailActivity.class, success);
        await(() -> share.findViewById(R.id.tv_bound_order).getVisibility() == View.VISIBLE);
        share.findViewById(R.id.tv_bound_order).performClick();
        assertEquals(session.bound_order_no, ((Order) next(share, OrderDetailActivity.class)
                .getSerializableExtra("order")).order_no);

        signIn(PAYEE);
        AARelatedOrdersActivity list = AaPayeeTest.start(AARelatedOrdersActivity.class, new Intent());
        await(() -> list.orderAdapter.getCount() == 1);
        // The payee's list now shows the 1.70 collected on the order.
        assertEquals("学院路奶茶铺 已收1.70元", ((Order) list.orderAdapter.getItem(0)).description);
    }

    @Test
    public void aTypedCodeIsPaidOnceAndAPaidUpSessionIsRefused() throws Exception {
        AASession session = startSession(2);
        signIn(PAYER);
        // Without the camera the scanner asks for it, and that request would stay among the
        // started screens that next() pops.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AAScanActivity scan = Robolectric.buildActivity(AAScanActivity.class).setup().get();
        // The menu item switches from scanning to typing the code.
        shadowOf(scan).clickMenuItem(R.id.mn_item);
        Intent typed = next(scan, AAPayCodeActivity.class);
        // Masking with CLEAR_TOP checks only that flag, whatever other flags the Intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, typed.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(scan.isFinishing());

        AAPayCodeActivity screen = AaPayeeTest.start(AAPayCodeActivity.class, typed);
        EditText code = (EditText) screen.findViewById(R.id.et_code);
        // An empty code is refused before any request, and an unknown one by the server.
        screen.findViewById(R.id.bt_pay).performClick();
        awaitToast("请输入收款暗号");
        code.setText("abc");
        screen.findViewById(R.id.bt_pay).performClick();
        awaitToast("收款暗号不存在");
        code.setText(session.aa_session_code);
        screen.findViewById(R.id.bt_pay).performClick();
        pay("333333");
        next(screen, AAPaySuccessActivity.class);

        // Paid once: the payer cannot pay again, the two shares are in, and a payee never pays.
        screen.findViewById(R.id.bt_pay).performClick();
        awaitToast("你已经付过这笔AA了");
        // With the session's two shares in, any further payer is refused; the payee is refused as
        // well, for paying its own split.
        signIn("13800138001");
        screen.findViewById(R.id.bt_pay).performClick();
        awaitToast("这笔AA已经收齐了");
        signIn(PAYEE);
        screen.findViewById(R.id.bt_pay).performClick();
        awaitToast("不能给自己发起的AA付款");
    }
}
