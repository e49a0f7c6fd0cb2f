/*
 * Gives the pay tests their shared steps: a fresh server before every test, the app's view of a
 * merchant, the latest dialog and its message, and the next screen an activity starts. Subclasses
 * rely on the restart in `freshServer` so that their exact amounts, balances and coupon states
 * hold.
 */
package com.dranevex.qxh.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dranevex.qxh.AppTestCase;
import com.dranevex.qxh.R;
import com.dranevex.qxh.bean.Merchant;
import com.dranevex.qxh.server.QxhServer;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/** Steps the pay tests share: the server's merchants as the app reads them, dialogs, next screens. */
public abstract class PaySteps extends AppTestCase {

    /** Every test starts from the data file's state. */
    @Before
    public void freshServer() throws Exception {
        stopServer();
        startServer();
    }

    /**
     * Converts the server's merchant record to JSON and back into the app's `Merchant` bean, so
     * only the fields whose JSON names match carry over.
     */
    public static Merchant merchant(String accountNo) {
        return QxhServer.GSON.fromJson(QxhServer.GSON.toJson(server.state().merchantByAccount(accountNo)),
                Merchant.class);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog's message, "" for a dialog without one (e.g. a loading dialog). */
    public static String message(Dialog dialog) {
        // A null dialog gives "", the same as a dialog without a message view.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Waits for the screen the activity starts next and checks its class. */
    public static Intent next(final Activity activity, Class<?> expected) throws Exception {
        // `peek` only waits without taking the intent. `getNextStartedActivity` then takes it, so
        // the next call to `next` waits for a later start.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
