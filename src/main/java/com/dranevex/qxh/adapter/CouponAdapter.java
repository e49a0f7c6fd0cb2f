/*
 * Lists coupons by description, with a checkbox marking the selected one. The constructor copies
 * the given list, or starts empty for null or empty input. The selection starts at 0, so the first
 * coupon is checked until setSelectedPosition changes it. The selection is only stored, so callers
 * must refresh the list to move the checkmark.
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

public class CouponAdapter extends BaseAdapter implements PositionSelectable
{
    private List<Coupon> coupons;
    private LayoutInflater inflater;
    private Context context;
    /**
     * 0 rather than -1, so a freshly built list shows its first row checked; -1 would check none.
     */
    private int selectedPosition = 0;

    public CouponAdapter(Context context, List<Coupon> coupons)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (coupons != null&&coupons.size()>0)
            this.coupons = new ArrayList<Coupon>(coupons);
        else
            this.coupons = new ArrayList<Coupon>();
    }

    private void bindView(View view, final int position)
    {
        CouponHolder holder = (CouponHolder) view.getTag();
        // Each bind sets the checkbox both ways, so a recycled row does not keep the previous
        // row's check.
        if(position == this.selectedPosition){
            holder.icon.setImageResource(R.drawable.checkbox_checked);
        }else{
            holder.icon.setImageResource(R.drawable.checkbox_normal);
        }
        Coupon coupon = (Coupon) getItem(position);
        holder.label.setText(coupon.description);
    }

    @Override
    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getCount()
    {
        return coupons.size();
    }

    @Override
    public Object getItem(int position)
    {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // The holder is built only with a new view and travels in its tag, so bindView can
            // always cast it back.
            convertView = inflater.inflate(R.layout.item_answer, null);
            CouponHolder holder = new CouponHolder(this);
            holder.label = (TextView) convertView.findViewById(R.id.desc);
            holder.icon = (ImageView) convertView.findViewById(R.id.select);
            convertView.setTag(holder);
        }
        bindView(convertView, position);
        return convertView;
    }

}
