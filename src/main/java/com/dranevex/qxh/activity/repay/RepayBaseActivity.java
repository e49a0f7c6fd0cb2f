/*
 * Base for repayment screens that asks before leaving. Both the hardware back key and the
 * action-bar home button open a confirm dialog instead of closing the screen. Confirming dismisses
 * the dialog, sets RESULT_OK and finishes the screen.
 */
package com.dranevex.qxh.activity.repay;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.util.DialogUtils;

public class RepayBaseActivity extends BaseActivity {
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.confirmAbandon();
			// Returning true consumes the key, so the default back handling that would finish the
			// screen does not run.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	//重写返回键逻辑
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				confirmAbandon();
				// Consumed here too, so the home button never falls through to the default up
				// navigation.
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	public void confirmAbandon() {
		// Confirming ends the screen through AbandonClick.
		DialogUtils.showConfirmDialog(this, "是否放弃本次交易?", R.string.bt_confirm, new AbandonClick(this));

	}

	private static class AbandonClick implements DialogInterface.OnClickListener {
		final RepayBaseActivity activity;

		AbandonClick(RepayBaseActivity activity){
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// RESULT_OK, so a caller such as InputDebitCardInfoActivity sees an abandoned flow as
			// finished and closes too.
			activity.setResult(RESULT_OK);
			activity.finish();
		}
	}
}
