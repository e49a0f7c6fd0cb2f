/*
 * Backs a single-choice coupon picker. The constructor copies the given coupons and appends one
 * blank Coupon that is shown as the "do not use" option, so the count is always the input size
 * plus one. selectedPosition marks the checked row, with -1 meaning none; bindView shows the check
 * icon only on the row at that position. setSelectedPosition does not call notifyDataSetChanged,
 * so rows redraw only when the list next binds them.
 */
package com.dranevex.qxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.bean.Coupon;

import java.util.ArrayList;
import java.util.List;

public class CouponSelectAdapter extends BaseAdapter implements PositionSelectable {

    private List<Coupon> coupons;

    private Context context;

    private LayoutInflater inflater;

    /**
     * -1 means no row is checked; this is the initial state.
     */
    private int selectedPosition = -1;

    public CouponSelectAdapter(Context context, List<Coupon> coupons) {
        inflater = LayoutInflater.from(context);

        if (coupons != null && coupons.size() > 0) {
            this.coupons = new ArrayList<Coupon>(coupons);
        } else {
            this.coupons = new ArrayList<Coupon>();
        }
        // Trailing empty entry stands for "do not use a coupon"
        this.coupons.add(new Coupon());

        this.context = context;
    }

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Out-of-range values reset the selection to none. For example, two coupons plus the blank
        // entry give size 3: positions 0 to 2 are kept, while 3 or -5 become -1. Position 2, the
        // "do not use" entry, can be selected.
        if (position < 0 || position > coupons.size() - 1) {
            this.selectedPosition = -1;
        } else {
            this.selectedPosition = position;
        }
    }

    private void bindView(View convertView, int position) {
        CouponSelectViewHolder holder = (CouponSelectViewHolder) convertView.getTag();

        // The last row is always the blank entry added by the constructor, so its label comes from
        // a string resource rather than from coupon fields.
        if (position == this.getCount() - 1) {
            holder.descText.setText(R.string.not_use_coupon);
        } else {
            Coupon coupon = (Coupon) getItem(position);
            // Fills the coupon_desc format string with the description and amount_str.
            holder.descText.setText(context.getString(R.string.coupon_desc, coupon.description, coupon.amount_str));
        }

        if (position == selectedPosition) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.selectIcon.setImageResource(R.drawable.check_red);
        } else {
            // GONE, rather than INVISIBLE, also removes the icon's space from the row layout.
            holder.selectIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // For the trailing blank entry this returns whatever coupon_object_id a new Coupon holds.
        return ((Coupon) getItem(position)).coupon_object_id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_coupon, null);
            CouponSelectViewHolder holder = new CouponSelectViewHolder(this);
            holder.descText = (TextView) convertView.findViewById(R.id.desc);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.select);
            convertView.setTag(holder);
        }

        bindView(convertView, position);

        return convertView;
    }

}
