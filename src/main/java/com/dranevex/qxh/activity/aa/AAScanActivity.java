package com.dranevex.qxh.activity.aa;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.ScanActivity;

/**
 * Scanner screen for AA payment, with a menu item that switches to the pay-code screen.
 */
public class AAScanActivity extends ScanActivity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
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

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_item, menu);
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
			// Finishing keeps the scanner out of the back stack after switching to the pay-code
			// screen.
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
