/*
 * A titled list with a cancel view. The caller supplies the adapter, the item click listener and
 * the title, and the cancel view closes the dialog. Unlike the alert dialogs, it leaves the
 * default cancelable behaviour in place.
 */
package com.dranevex.qxh.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.util.AppUtils;

public class CallMerchantDialog extends Dialog implements DialogInterface {
    private TextView cancelView;
    private ListView listView;
    private TextView titleView;

    public CallMerchantDialog(Context context) {
        super(context, R.style.ThemeDialogCustom);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_call_merchant, null);
        this.listView = (ListView) view.findViewById(R.id.list);
        this.titleView = (TextView) view.findViewById(R.id.title);
        this.cancelView = (TextView) view.findViewById(R.id.cancel);
        this.cancelView.setOnClickListener(new CallMerchantCancelClick(this));
        setContentView(view);
    }

    /**
     * The listener goes directly onto the ListView, and picking a row does not dismiss the dialog,
     * so the listener has to close it if needed.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listView.setOnItemClickListener(listener);
    }

    public void setAdapter(ListAdapter adapter) {
        this.listView.setAdapter(adapter);
        // The height fit runs only here, right after attaching the adapter. A later change to the
        // adapter's data is not refit by this dialog.
        AppUtils.fitListViewHeight(this.listView);
    }

    @Override
    public void setTitle(int resId) {
        this.titleView.setText(resId);
    }
}
