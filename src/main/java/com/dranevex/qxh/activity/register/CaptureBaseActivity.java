/*
 * Runs the registration step where the user photographs either their head or themselves holding an
 * ID, with the subclass type, checked by instanceof, picking the flow. Tapping the image starts
 * the camera and stores the temp file path in UserStore. onActivityResult reads that path back,
 * compresses and uploads the photo in the background, and then either opens the crop screen (head)
 * or shows a preview (identity). Submitting reuses the background upload's "photo_url" if present,
 * or else uploads the compressed file, and then calls UserApi.updatePhoto. The UserStore keys are
 * the state shared across these calls, and takePhoto clears them before each new attempt.
 */
package com.dranevex.qxh.activity.register;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.soundcloud.android.crop.Crop;
import com.dranevex.qxh.ApiUrls;
import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.api.ApiCallback;
import com.dranevex.qxh.api.EmptyResponseListener;
import com.dranevex.qxh.api.ImageLoaderHolder;
import com.dranevex.qxh.api.MiscApi;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.bean.VerifyItem;
import com.dranevex.qxh.dialog.ConfirmDialog;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.util.AnalyticsUtil;
import com.dranevex.qxh.util.AppUtils;
import com.dranevex.qxh.util.BitmapUtils;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.UserStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaptureBaseActivity extends RegisterBaseActivity implements View.OnClickListener,
		ButtonStateListener {
	protected TextView tv_desc;
	protected TextView tv_tip;
	protected ImageView iv_head;
	protected NetworkImageView iv_example;
	protected Button bt_finish;
	protected TextView tv_camera_permission;
	protected TextView tv_worried;
	/**
	 * Default decode limit for loadBitmap; loadExample replaces it with the width of the matching
	 * verify item.
	 */
	public int maxDecodeWidth = 960;
	/**
	 * Kept in a field so onPause can cancel the delayed permission tip.
	 */
	private Runnable hideTipRunnable;

	/**
	 * Dismisses only a dialog that is showing and swallows any exception, so every network
	 * callback can call it unconditionally.
	 */
	private void dismissDialog(Dialog loadingDialog) {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {

		}
	}

	protected void initViews() {
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		bt_finish = (Button) findViewById(R.id.bt_finish);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		iv_head.setOnClickListener(this);
		bt_finish.setOnClickListener(this);
		// Stays disabled until setHeadBitmap or showPreview displays a decoded photo.
		setSubmitEnabled(false);
		User user = QxhApplication.getCurrentUser();
		// Head vs identity picks the description text and the verify item name ("photo" or
		// "photo_with_id") that supplies the sample image and decode width.
		if (this instanceof CaptureHeadActivity) {
			tv_desc.setText(getString(R.string.capture_head_desc, String.valueOf(user.credit_limit.intValue())));
			loadExample("photo", R.drawable.sample_head);
		} else {
			tv_desc.setText(getString(R.string.capture_id_desc, String.valueOf(user.credit_limit.intValue())));
			loadExample("photo_with_id", R.drawable.sample_identity);

		}

		tv_camera_permission = (TextView) findViewById(R.id.tv_camera_permission);
		tv_camera_permission.setOnClickListener(this);

		tv_worried = (TextView) findViewById(R.id.tv_worried);
		tv_worried.setOnClickListener(this);
		// Asynchronous; the result lands in AppConfig.cameraBlackList, and a failure leaves the
		// old value.
		loadCameraBlackList();
	}

	public void takePhoto() {
		// Clearing all four keys stops an earlier attempt's uploaded URL or files from being
		// submitted for the new photo.
		UserStore.remove("photo_url", "capture_temp_file", "capture_head_file",
						"temp_compressed_file");
		// 21 must match the camera branch in onActivityResult; type is 2 for the head screen and 1
		// otherwise.
		int requestCode = 21;
		int type = 1;
		if (this instanceof CaptureHeadActivity) {
			type = 2;
		}
		File tempFile = AppUtils.takePhoto(this, requestCode, type);
		if (tempFile != null) {
			UserStore.putString("capture_temp_file", tempFile.getAbsolutePath());
		} else {
			showToast("无法拍照", Toast.LENGTH_SHORT);
		}
		tv_tip.setText("正在打开相机...");
		tv_tip.setVisibility(View.VISIBLE);
		// If the camera has not come up after a second, show how to grant the permission
		hideTipRunnable = new Runnable() {
			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				sb.append("请打开抢先花拍照权限");
				if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
					sb.append(":\n设置>应用>抢先花>权限管理>拍照和录像>允许");
				}
				tv_tip.setText(sb.toString());
				tv_tip.setVisibility(View.VISIBLE);

			}
		};
		// onPause removes this callback, so the permission text appears only if this activity is
		// still in the foreground after the full 1000 ms.
		handler.postDelayed(hideTipRunnable, 1000);
	}

	/**
	 * Fast path: if compressAndUpload has already stored photo_url, no second upload is made. For
	 * the head screen the cropped avatar upload is started first and runs on its own.
	 */
	public void submitPhoto() {
		if (this instanceof CaptureHeadActivity) {
			uploadHeadPhoto();
		}
		String compressedFileUrl = UserStore.getString("photo_url");
		if (!TextUtils.isEmpty(compressedFileUrl)) {
			submitFileUrl(compressedFileUrl);
			return;
		}
		File compressedFile = null;
		if (UserStore.contains("temp_compressed_file")) {
			String path = UserStore.getString("temp_compressed_file");
			compressedFile = new File(path);
		}
		if (compressedFile == null || !compressedFile.exists()) {
			showToast("系统异常，无法保存照片，请重新拍照", Toast.LENGTH_SHORT);
			return;
		}

		final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
		uploadFile(ApiUrls.uploadUrl, compressedFile, new ApiCallback<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				dismissDialog(loadingDialog);
				handleNetworkError(error);
			}

			@Override
			public void onSuccess(JSONObject response) {
				// The second request registers the file_url returned by the upload.
				UserApi.updatePhoto(response.optString("file_url"), new ApiCallback<JSONObject>() {
					@Override
					public void onError(VolleyError error) {
						dismissDialog(loadingDialog);
						handleNetworkError(error);
					}

					@Override
					public void onSuccess(JSONObject response) {
						dismissDialog(loadingDialog);
						String status = response.optString("status");
						// Only these two statuses mark this screen's photo item pending and save the
						// user. Any other status just closes the dialog.
						if ("SUCCESS".equalsIgnoreCase(status)
								|| "PENDING_MANUAL_VERIFY".equalsIgnoreCase(status)) {
							User currUser = QxhApplication.getCurrentUser();
							for (VerifyItem verifyItem : currUser.verify_items) {
								if ((CaptureBaseActivity.this instanceof CaptureHeadActivity ? "photo" : "photo_with_id")
										.equalsIgnoreCase(verifyItem.name)) {
									verifyItem.verify_state = VerifyItem.PENDING_VERIFY;
									UserStore.saveUser(currUser);
									break;
								}
							}
							// Runs for either accepted status, even when no verify item matched.
							gotoNextRegisterStep();
						}
					}
				});
			}
		});
	}

	/**
	 * Same as the inner branch of submitPhoto, but it also calls UserApi.loadAll after saving a
	 * matched item.
	 */
	private void submitFileUrl(String fileUrl) {
		final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
		UserApi.updatePhoto(fileUrl, new ApiCallback<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				dismissDialog(loadingDialog);
				handleNetworkError(error);
			}

			@Override
			public void onSuccess(JSONObject response) {
				dismissDialog(loadingDialog);
				String status = response.optString("status");
				if ("SUCCESS".equalsIgnoreCase(status)
						|| "PENDING_MANUAL_VERIFY".equalsIgnoreCase(status)) {
					User currUser = QxhApplication.getCurrentUser();
					for (VerifyItem verifyItem : currUser.verify_items) {
						if ((CaptureBaseActivity.this instanceof CaptureHeadActivity ? "photo" : "photo_with_id")
								.equalsIgnoreCase(verifyItem.name)) {
							verifyItem.verify_state = VerifyItem.PENDING_VERIFY;
							UserStore.saveUser(currUser);
							UserApi.loadAll();
							break;
						}
					}
					gotoNextRegisterStep();
				}
			}
		});
	}

	/**
	 * Only a SUCCESS status replaces AppConfig.cameraBlackList, with the strings in data.list
	 * parsed by Gson.
	 */
	private void loadCameraBlackList() {
		MiscApi.getCameraBlackList(new ApiCallback<JSONObject>() {
			@Override
			public void onError(VolleyError error) {

			}

			@Override
			public void onSuccess(JSONObject response) {

				String status = response.optString("status");
				if ("SUCCESS".equalsIgnoreCase(status)) {
					JSONObject data = response.optJSONObject("data");
					JSONArray jsonArray = data.optJSONArray("list");

					AppConfig.cameraBlackList = new Gson().fromJson(
							jsonArray.toString(),
							new TypeToken<List<String>>() {
							}.getType());

				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result, including a cancelled camera, goes to super and leaves the stored
		// state as it is.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		// 6709: result of the crop screen
		if (requestCode == Crop.REQUEST_CROP) {
			Uri resultUri = Crop.getOutput(data);
			handleCropResult(resultUri);
			return;
		}

		// 21: result of the camera
		if (requestCode != 21) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		// The file path comes from the key takePhoto stored. A missing key or a missing file ends
		// here with a toast.
		File tempFile;
		if (UserStore.contains("capture_temp_file"))
			tempFile = new File(UserStore.getString("capture_temp_file"));
		else
			tempFile = null;
		if (tempFile == null || !tempFile.exists()) {
			showToast("无法读取照片", Toast.LENGTH_SHORT);
			return;
		}

		Logger.logDebug("qxh", "tempFile " + tempFile.getAbsolutePath());
		Logger.logDebug("qxh", "tempFile " + tempFile.exists());

		// The upload starts before cropping or preview, so it runs while the user crops. The URL
		// it stores is for the uncropped photo, while the cropped copy is saved separately as
		// capture_head_file for the avatar.
		compressAndUpload(tempFile);
		if (this instanceof CaptureHeadActivity) {
			// The crop screen returns through the Crop.REQUEST_CROP branch above.
			AppUtils.cropImage(Uri.fromFile(tempFile), 200, this);
		}
		if (this instanceof CaptureIdentityActivity) {
			showPreview(tempFile);
		}
	}

	/**
	 * Decodes at maxDecodeWidth and saves a compressed copy. photo_url is cleared so submit can't
	 * pick up a stale URL. uploading_big_pic is set while the request is in flight and removed on
	 * either outcome. A success stores file_url so submitPhoto can skip its own upload.
	 */
	private void compressAndUpload(File tempFile) {
		Bitmap bitmap = loadBitmap(tempFile.getAbsolutePath());
		if (bitmap == null) {
			showToast("无法读取照片", Toast.LENGTH_SHORT);
			return;
		}
		File compressedFile = AppUtils.saveBitmapToFile(bitmap);
		if (compressedFile == null) {
			showToast("无法保存照片", Toast.LENGTH_SHORT);
		} else {
			UserStore.putString("temp_compressed_file", compressedFile.getAbsolutePath());
			UserStore.remove("photo_url");
			UserStore.putString("uploading_big_pic", "true");
			uploadFile(ApiUrls.uploadUrl, compressedFile, new ApiCallback<JSONObject>() {
				@Override
				public void onError(VolleyError error) {
					UserStore.remove("uploading_big_pic");
				}

				@Override
				public void onSuccess(JSONObject response) {
					UserStore.putString("photo_url", response.optString("file_url"));
					UserStore.remove("uploading_big_pic");
				}
			});
		}
	}

	private void showPreview(File tempFile) {
		Bitmap bm = loadBitmap(tempFile.getAbsolutePath());
		if (bm != null) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// The longest side of the preview is set to half the screen height, and the image can
			// be scaled up as well as down.
			int maxWidth = metrics.heightPixels;
			double resizedWidth = maxWidth * 0.5;
			int max = Math.max(bm.getWidth(), bm.getHeight());
			// Example: screen height 1920 gives 960; a 960x1280 bitmap gives rate 960/1280 = 0.75,
			// so it is scaled to 720x960.
			double rate = resizedWidth * 1.0 / max;
			bm = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * rate),
					(int) (bm.getHeight() * rate), false);
			iv_head.setImageBitmap(bm);
			updateTipText();
			tv_tip.setVisibility(View.VISIBLE);
			setSubmitEnabled(true);
		} else {
			tv_tip.setVisibility(View.GONE);
			setSubmitEnabled(false);
		}
	}

	/**
	 * A null crop result shows a toast and logs an analytics event with the device model and
	 * brand, leaving the submit state unchanged. Otherwise the crop is decoded, saved as
	 * capture_head_file, and displayed.
	 */
	private void handleCropResult(Uri resultUri) {
		if (resultUri == null) {
			showToast("无法获取剪裁后的照片", Toast.LENGTH_SHORT);
			Map<String, String> params = new HashMap<String, String>();
			params.put("model", Build.MODEL);
			params.put("brand", Build.BRAND);
			AnalyticsUtil.recordEventWithParams(this, "crop_error", params);
		} else {
			Bitmap bitmap = loadBitmap(resultUri.getPath());
			saveCroppedBitmap(bitmap);
			setHeadBitmap(bitmap);
		}
	}

	/**
	 * Runs only if a cropped file was saved. It uploads that file and then sets the avatar to the
	 * returned URL, and EmptyResponseListener ignores errors in both steps.
	 */
	private void uploadHeadPhoto() {
		if (UserStore.contains("capture_head_file")) {
			File tempFile = new File(UserStore.getString("capture_head_file"));
			uploadFile(ApiUrls.uploadUrl, tempFile, new EmptyResponseListener() {
				@Override
				public void onSuccess(JSONObject response) {
					UserApi.updateAvatar(response.optString("file_url"), new EmptyResponseListener());
				}
			});
		}
	}

	public void setHeadBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			int max = getResources().getDimensionPixelSize(R.dimen.capture_head_size);
			// Only scales down. Example: with max 300, a 600x400 bitmap gives rate 300/600 = 0.5,
			// so it becomes 300x200. Smaller bitmaps are shown as they are.
			if (height > max || width > max) {
				double rate = max * 1.0 / Math.max(height, width);
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * rate),
						(int) (height * rate), false);
			}
			iv_head.setImageBitmap(bitmap);
			updateTipText();
			tv_tip.setVisibility(View.VISIBLE);
			setSubmitEnabled(true);
		} else {
			tv_tip.setVisibility(View.GONE);
			setSubmitEnabled(false);
		}
	}

	public void uploadFile(String uploadUrl, File tempFile, ApiCallback<JSONObject> callback) {
		// Passes this activity's handler so AppUtils can deliver the callback through it.
		AppUtils.uploadFile(uploadUrl, tempFile, handler, callback);
	}

	private void updateTipText() {
		if (this instanceof CaptureHeadActivity) {
			tv_tip.setText(getString(R.string.tip_capture_head));
		} else {
			tv_tip.setText(getString(R.string.tip_capture_identity));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_head:
				takePhoto();
				break;
			case R.id.bt_finish:
				submitPhoto();
				break;
			case R.id.tv_camera_permission:
				showPermissionTip();
				break;
			case R.id.tv_worried:
				DialogUtils.showWorriedDialog(this);
				break;
		}

	}

	private void showPermissionTip() {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage("如果你使用的是小米手机或者手机上安装了类似360卫士、百度手机卫士、LBE安全大师等手机安全软件，请打开抢先花拍照权限再拍照。");

		dialog.show();
	}

	/**
	 * Returns null if decoding throws, and callers treat null as an unreadable photo.
	 */
	public Bitmap loadBitmap(String path) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapUtils.loadScaledBitmap(path, maxDecodeWidth);
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Records the saved path under capture_head_file for uploadHeadPhoto. If the save fails, a
	 * toast is shown and the key is left unset.
	 */
	public void saveCroppedBitmap(Bitmap bitmap) {
		File tempFile = AppUtils.saveBitmapToFile(bitmap);
		if (tempFile == null || !tempFile.exists()) {
			showToast("无法保存照片", Toast.LENGTH_SHORT);
		} else {
			Logger.logDebug("将剪裁之后的照片保存在 " + tempFile.getAbsolutePath());
			UserStore.putString("capture_head_file", tempFile.getAbsolutePath());
		}
	}

	public static Bitmap compressBitmap(Bitmap bitmap) {
		return BitmapUtils.compressToMaxSize(bitmap, 200);
	}

	/**
	 * The default image is used both while loading and on error. If the user or their verify items
	 * are null, maxDecodeWidth stays at 960. For the first matching item, its width replaces the
	 * decode limit even when sample_url is empty.
	 */
	protected void loadExample(String verifyName, int defaultImage) {
		iv_example = (NetworkImageView) findViewById(R.id.iv_example);
		iv_example.setDefaultImageResId(defaultImage);
		iv_example.setErrorImageResId(defaultImage);
		User user = QxhApplication.getCurrentUser();
		if (user == null || user.verify_items == null)
			return;
		for (VerifyItem verifyItem : user.verify_items) {
			if (verifyName.equalsIgnoreCase(verifyItem.name)) {
				if (!TextUtils.isEmpty(verifyItem.sample_url))
					iv_example.setImageUrl(verifyItem.sample_url,
							ImageLoaderHolder.getImageLoader());
				maxDecodeWidth = verifyItem.width;
				break;
			}
		}
	}

	@Override
	public void setSubmitEnabled(boolean enabled) {
		setButtonEnabled(enabled, bt_finish);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and the home arrow both return to ContainerActivity with CLEAR_TOP instead of just
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoActivityWithFlags(ContainerActivity.class,
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				gotoActivityWithFlags(ContainerActivity.class,
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hiding the tip and cancelling the pending runnable here keeps the permission text from
		// showing once the camera has taken over.
		tv_tip.setVisibility(View.GONE);
		if (hideTipRunnable != null)
			handler.removeCallbacks(hideTipRunnable);
	}

}
