/*
 * Shared base for the recovery screens. It asks for confirmation before leaving by the back key or
 * the home button. It also chains completion back through the stack: when a child started with
 * requestCode returns RESULT_OK, this screen sets RESULT_OK and finishes as well.
 */
package com.dranevex.qxh.activity.password;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.util.DialogUtils;

public class ResetPasswordBaseActivity extends BaseActivity {

    /**
     * Request code 2002, used by subclasses when they start the next step for a result;
     * onActivityResult reacts only to this value.
     */
    protected final int requestCode = 2002;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both checks are required, so a RESULT_OK arriving under any other request code is
        // ignored.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                confirmAbandon();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                confirmAbandon();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * The cellphone screen gets the find-password wording and every other subclass gets the
     * change-password wording. Confirming sets RESULT_OK and finishes, which through
     * onActivityResult also closes an earlier step waiting on this code. Cancel passes a null
     * listener.
     */
    public void confirmAbandon() {
        String message = "确定要放弃修改密码吗?";
        if (this instanceof ResetPasswdCellphoneActivity) {
            message = "确定要放弃找回密码吗?";
        }

        DialogUtils.showTwoButtonDialog(this, message, R.string.bt_confirm, R.string.bt_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { //which =-1 confirm，-2 cancel
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        ResetPasswordBaseActivity.this.finish();
                    }
                }, null);

    }
}
