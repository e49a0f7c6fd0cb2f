/*
 * Tops up phone credit from the phone-amount screen: it checks contact lookup, the price list for
 * a number's carrier, payment with the pay password, and the recharge records opened afterward.
 * Every test restarts the server, signs in and grants READ_CONTACTS first. The test that needs
 * contacts registers the stub provider itself. Steps and results are read through Robolectric
 * shadows of dialogs, toasts and started activities, and through the screen's `contactAdapter` and
 * `priceAdapter`.
 */
package com.dranevex.qxh.activity.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevex.qxh.AppTestCase;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.pay.PaySuccessActivity;
import com.dranevex.qxh.bean.ChargePriceInfo;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.bean.PhoneContact;
import com.dranevex.qxh.server.ServerModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

public class RechargePhoneTest extends AppTestCase {

    /** The phone's address book: two people. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Returns the same two rows whatever the URI or selection. Each row has two values, so
            // the projection the screen asks for must have two columns, or `addRow` throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"妈妈", "139 0013 9000"});
            cursor.addRow(new Object[]{"室友", "186 0000 1234"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void freshServer() throws Exception {
        stopServer();
        startServer();
        signIn("13800138000");
        // Grants the contacts permission up front, so the screen can read the address book without
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    private static PhoneAmountActivity open() {
        return Robolectric.buildActivity(PhoneAmountActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the face value at the position in the price dialog. */
    private static void choosePrice(PhoneAmountActivity activity, int position) {
        activity.findViewById(R.id.rl_amount).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // `getView` with a null convert view builds a row for the position, because
        // `performItemClick` needs a view to pass to the listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Types the pay password into the dialog showing and confirms it. */
    private static Dialog pay(String password) throws Exception {
        // Waits until the latest dialog has a password field, so a loading dialog shown first is
        // not taken for the payment dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.password) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.bt_pay).performClick();
        return dialog;
    }

    @Test
    public void aContactsNumberIsPricedToppedUpPaidAndItsRecordsOpen() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        PhoneAmountActivity activity = open();
        AutoCompleteTextView phone = (AutoCompleteTextView) activity.findViewById(R.id.actv_phone);
        phone.setText("1390");
        // The typed prefix "1390" matches only the first contact's number, so the adapter filters
        // down to one entry.
        await(() -> activity.contactAdapter.getCount() == 1);
        PhoneContact mum = (PhoneContact) activity.contactAdapter.getItem(0);
        assertEquals("妈妈", mum.name);
        // A bare `ListView` holding the adapter stands in for the drop-down, so the click listener
        // can read the contact at position 0.
        ListView dropDown = new ListView(activity);
        dropDown.setAdapter(activity.contactAdapter);
        phone.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        assertEquals("139 0013 9000", phone.getText().toString());
        // The number keeps its spaces in the field. The screen then loads three face values, and
        // the carrier is China Mobile.
        await(() -> activity.priceAdapter.getCount() == 3);
        assertEquals("中国移动", text(activity, R.id.tv_type));

        choosePrice(activity, 1);
        // Position 1 is the 50-yuan face value at 49.80.
        assertEquals("50元（优惠价49.80元）", text(activity, R.id.tv_real_amount));
        assertTrue(activity.findViewById(R.id.bt_recharge).isEnabled());
        activity.findViewById(R.id.bt_recharge).performClick();
        pay("123456");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());

        ServerModel.Order paid = server.state().orders.get(server.state().orders.size() - 1);
        // The recharge order is type 4 and names the number without spaces.
        assertEquals("话费充值50元-13900139000", paid.item_name);
        assertEquals(4, paid.type);
        assertEquals(0, new BigDecimal("4003.90").compareTo(server.state().user(10001).usable_balance));

        // Returning RESULT_OK from the success screen opens the recharge records with the new
        // order first, and empties the number field.
        shadowOf(activity).receiveResult(success, Activity.RESULT_OK, null);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent records = shadowOf(activity).getNextStartedActivity();
        assertEquals(RechargeOrdersListActivity.class.getName(), records.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<Order> list = (List<Order>) records.getSerializableExtra("list");
        assertEquals(paid.order_no, list.get(0).order_no);
        assertEquals("", phone.getText().toString());
    }

    @Test
    public void unknownNumbersChangedPricesAndWrongPasswordsAreTold() throws Exception {
        PhoneAmountActivity activity = open();
        ((TextView) activity.findViewById(R.id.actv_phone)).setText("17000001234");
        // A number with an unsupported prefix is refused by toast. Tapping the amount row without
        // a usable number only asks for a number.
        await(() -> "暂不支持该号码充值".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.rl_amount).performClick();
        assertEquals(activity.getString(R.string.input_recharge_phone), ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.actv_phone)).setText("186-0000-1234");
        await(() -> activity.priceAdapter.getCount() == 2);
        choosePrice(activity, 0);
        // Raising every server price by one after a face value was chosen makes the recharge be
        // refused as a changed price.
        for (ServerModel.RechargeItem item : server.state().recharge_items) {
            item.price = item.price.add(BigDecimal.ONE);
        }
        activity.findViewById(R.id.bt_recharge).performClick();
        await(() -> "充值价格已变化，请重新选择面额".equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) activity.findViewById(R.id.actv_phone)).setText("18600001234");
        await(() -> activity.priceAdapter.getCount() == 2);
        choosePrice(activity, 0);
        activity.findViewById(R.id.bt_recharge).performClick();
        Dialog dialog = pay("000000");
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("交易密码错误"));
        // A wrong password toasts and leaves the dialog open with the field emptied. No screen
        // starts, and no recharge order for this number is stored.
        assertTrue(dialog.isShowing());
        assertEquals("", ((TextView) dialog.findViewById(R.id.password)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(server.state().orders.stream().anyMatch(o -> o.type == 4 && o.item_name.endsWith("18600001234")));
    }

    @Test
    public void aPriceListLoadedAgainOrClearedHoldsNoChoice() throws Exception {
        PhoneAmountActivity activity = open();
        ((TextView) activity.findViewById(R.id.actv_phone)).setText("18600001234");
        await(() -> activity.priceAdapter.getCount() == 2);
        choosePrice(activity, 1);
        // Loading a new price list drops the earlier choice, and clearing the prices does the
        // same.
        activity.priceAdapter.setPrices(Collections.singletonList((ChargePriceInfo) activity.priceAdapter.getItem(0)));
        assertNull(activity.priceAdapter.getSelectedItem());
        choosePrice(activity, 0);
        activity.priceAdapter.clearPrices();
        assertNull(activity.priceAdapter.getSelectedItem());
    }
}
