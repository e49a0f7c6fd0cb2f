/*
 * Scans a QR code for an AA payment and hands its code to AAPayCodeActivity; the menu switches to
 * that screen without scanning.
 */
package com.dranevex.qxh.activity.aa;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.ScanActivity;

public class AAScanActivity extends ScanActivity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// super.onCreate and setContentView; the overlay lets the preview run under the action
		// bar.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.bg_action_bar)));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar
				.setTitle(Html
						.fromHtml("<font color=\"#ffffff\">扫一扫付款</font>"));
		setContentView(R.layout.activity_aa_scan);

	}

	/**
	 * The QR code of an AA code carries it in its "code" parameter; it is paid on the pay-code
	 * screen. Anything else is told and scanning goes on.
	 */
	@Override
	protected void handleDecode(final String text) {
		final Uri uri = Uri.parse(text);
		// getQueryParameter throws on an opaque URI such as mailto:x, so only hierarchical ones
		// are read; both cases then meet the same empty check.
		final String code = uri.isHierarchical() ? uri.getQueryParameter("code") : null;
		if (TextUtils.isEmpty(code)) {
			showToast("这不是AA收款二维码", Toast.LENGTH_SHORT);
			restartPreviewAndDecode();
			return;
		}
		final Intent intent = new Intent(this, AAPayCodeActivity.class);
		intent.putExtra("aa_session_code", code);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_item, menu);
		// The shared menu's first item is retitled here; choosing it opens AAPayCodeActivity and
		// closes the scanner.
		menu.getItem(0).setTitle(R.string.aa_code_pay);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.mn_item:
			gotoActivityWithFlags(AAPayCodeActivity.class,
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
