/*
 * A coupon picker with a title, a list and negative and positive buttons. Row clicks go to
 * CouponItemClick, which swaps the check images using checkId and then forwards the click to
 * itemClickListener. The buttons go to CouponNegativeClick and CouponPositiveClick, which read the
 * listener fields at click time. The adapter must be a CouponAdapter, because both the row handler
 * and getSelectedCoupon cast to it.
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
import com.dranevex.qxh.adapter.CouponAdapter;
import com.dranevex.qxh.bean.Coupon;

public class CouponDialog extends Dialog implements DialogInterface {

    private TextView titleView;
    private TextView negativeView;
    private TextView positiveView;
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;
    /**
     * The id of the image view inside each row that toggles between checkbox states. It is fixed
     * to R.id.select, and this class has no setter to change it.
     */
    int checkId;

    ListView listView;
    AdapterView.OnItemClickListener itemClickListener;

    public CouponDialog(Context context) {
        super(context, R.style.ThemeDialogCustom);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_aa_coupon, null);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(new CouponItemClick(this));
        checkId = R.id.select;
        titleView = (TextView) view.findViewById(R.id.title);
        setContentView(view);

        // Looked up on the dialog, so this must come after setContentView; before that call the
        // lookup would find nothing.
        negativeView = (TextView) findViewById(R.id.negative);
        negativeView.setOnClickListener(new CouponNegativeClick(this, this));

        positiveView = (TextView) findViewById(R.id.positive);
        positiveView.setOnClickListener(new CouponPositiveClick(this, this));
    }

    public Coupon getSelectedCoupon() {
        CouponAdapter adapter = (CouponAdapter) listView.getAdapter();
        // The selection state lives in the adapter, and whatever position it reports is passed
        // straight to getItem.
        int position = adapter.getSelectedPosition();
        return (Coupon) adapter.getItem(position);
    }

    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setPositiveButton(int textId, OnClickListener listener) {
        positiveView.setText(textId);
        this.positiveListener = listener;
    }

    /**
     * Stored instead of set on the ListView, because the list's own listener is CouponItemClick,
     * which forwards to this one after updating the checkmarks.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }
    public void setPositiveButton(CharSequence text, OnClickListener listener) {
        positiveView.setText(text);
        this.positiveListener = listener;
    }
    public void setNegativeButton(int textId, OnClickListener listener) {
        negativeView.setText(textId);
        this.negativeListener = listener;
    }
    public void setNegativeButton(CharSequence text, OnClickListener listener) {
        negativeView.setText(text);
        this.negativeListener = listener;
    }

}
