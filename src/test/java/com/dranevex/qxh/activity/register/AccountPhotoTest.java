/*
 * Tests the head-photo and ID-photo capture steps, and the bitmap size helper. takePhoto plays the
 * camera app: the screen's click starts an ACTION_IMAGE_CAPTURE intent, the test may write a JPEG
 * with AWT ImageIO to the path the screen saved under capture_temp_file, then answers RESULT_OK
 * with no data. The head photo then passes through the crop library's activity before upload, and
 * the test reads server-side item states through serverState.
 */
package com.dranevex.qxh.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.dranevex.qxh.AppTestCase;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.bean.VerifyItem;
import com.dranevex.qxh.server.ServerModel;
import com.dranevex.qxh.util.BitmapUtils;
import com.dranevex.qxh.util.UserStore;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

public class AccountPhotoTest extends AppTestCase {

    /** Taps the photo with CAMERA granted; the camera app writes a picture (or none) and answers OK. */
    static void takePhoto(Activity activity, boolean written) throws Exception {
        // With CAMERA granted beforehand, the click goes straight to the camera intent and no
        // permission request comes first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.iv_head).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        if (written) {
            // The 640×480 black JPEG is written to the stored file path, because the screen reads
            // the picture from that file and not from the result data.
            ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg",
                    new File(UserStore.getString("capture_temp_file")));
        }
        // The data is null, so the file alone decides whether a picture is found; when none was
        // written, the screen shows a could-not-read toast.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    static int serverState(String cellphone, String item) {
        // Looks up an item's state on the server user by name; an unknown name fails the test with
        // that name.
        for (ServerModel.VerifyItem i : server.state().userByPhone(cellphone).verify_items) {
            if (item.equals(i.name)) return i.verify_state;
        }
        throw new AssertionError(item);
    }

    @Test
    public void theHeadPhotoIsCroppedUploadedAndSentThenTheIdPhotoIsNext() throws Exception {
        signIn("13800138001");
        CaptureHeadActivity activity = Robolectric.buildActivity(CaptureHeadActivity.class).setup().get();
        takePhoto(activity, true);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // the crop screen frames the picture and saves it on threads of its own; until the frame
        // shows, done does nothing
        await(() -> {
            // Done is pressed again on each poll until the cropper sets a result, because earlier
            // presses are ignored.
            cropper.findViewById(R.id.btn_done).performClick();
            return shadowOf(cropper).getResultIntent() != null;
        });
        // The crop result is handed back with the cropper's own code. Finish is enabled at once,
        // while the upload runs in the background and photo_url fills only when it completes.
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(activity.findViewById(R.id.bt_finish).isEnabled());
        await(() -> !UserStore.getString("photo_url").isEmpty());

        // Finishing after the upload moves photo to PENDING_VERIFY and leaves photo_with_id at
        // PENDING_UPLOAD, so the ID screen is the next step.
        activity.findViewById(R.id.bt_finish).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(CaptureIdentityActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ServerModel.PENDING_VERIFY, serverState("13800138001", "photo"));
        assertEquals(ServerModel.PENDING_UPLOAD, serverState("13800138001", "photo_with_id"));
        // the cropped picture became the avatar on its own
        await(() -> server.state().userByPhone("13800138001").avatar_url != null);
        assertTrue(server.state().userByPhone("13800138001").avatar_url.startsWith("/img/upload_"));
    }

    @Test
    public void aFailedIdPhotoIsSentAgainForManualReviewAndNothingIsLeftToDo() throws Exception {
        signIn("13800138003");
        // The home screen is kept, and stopped only after its startup requests finish, so backHome
        // can later show that this same instance returns rather than a new one.
        ActivityController<ContainerActivity> home = Robolectric.buildActivity(ContainerActivity.class).setup();
        awaitRequests();
        home.pause().stop();
        CaptureIdentityActivity activity = Robolectric.buildActivity(CaptureIdentityActivity.class).setup().get();
        // With no file written, finish stays disabled until a real picture is taken.
        takePhoto(activity, false);
        assertEquals("无法读取照片", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.bt_finish).isEnabled());

        takePhoto(activity, true);
        assertTrue(activity.findViewById(R.id.bt_finish).isEnabled());
        activity.findViewById(R.id.bt_finish).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The one home screen comes back on the my tab.
        assertEquals(2, backHome(home, shadowOf(activity).getNextStartedActivity())
                .getSupportActionBar().getSelectedNavigationIndex());
        // After the resend the ID photo waits for review, and no item on the cached user is left
        // with a negative state.
        assertEquals(ServerModel.PENDING_VERIFY, serverState("13800138003", "photo_with_id"));
        for (VerifyItem item : QxhApplication.getCurrentUser().verify_items) {
            assertTrue(item.name, item.verify_state >= 0);
        }
    }

    @Test
    public void aPictureTooDetailedForTheSizeComesBackAtTheLowestQuality() {
        // The seeded Random makes the noise repeatable. Noise compresses poorly, so the size limit
        // of 5 cannot be met, and the helper gives back its lowest-quality result, still 400 wide.
        int[] pixels = new Random(1).ints(400 * 400).toArray();
        Bitmap picture = Bitmap.createBitmap(pixels, 400, 400, Bitmap.Config.ARGB_8888);
        assertEquals(400, BitmapUtils.compressToMaxSize(picture, 5).getWidth());
    }
}
