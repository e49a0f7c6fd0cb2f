/*
 * Shows a paged list of coupons, each row with an icon, name, amount, rule and validity dates.
 * setCoupons replaces the list with a copy and addCoupons appends to it; both ignore null or empty
 * input, so an empty reply never clears what is already shown. getView binds each row, and when it
 * renders the last row it calls the LoadMoreListener so the owner can fetch the next page and pass
 * it to addCoupons.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CouponListAdapter extends BaseAdapter {

    private List<Coupon> coupons;
    private Context context;
    /**
     * Chosen once at construction; it picks the usable or the unusable icon set for every row.
     */
    private boolean usableOnly;
    private LoadMoreListener loadMoreListener;
    /**
     * Static, so one formatter is shared by every instance. It prints the year, month and day
     * separated by dots.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    public CouponListAdapter(Context context, boolean usableOnly) {
        super();
        this.context = context;
        this.usableOnly = usableOnly;
        coupons = new ArrayList<Coupon>();
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setCoupons(List<Coupon> data) {
        // An empty or null argument leaves the current rows in place rather than clearing them.
        if (data == null || data.size() == 0) {
            return;
        }
        // Copies the argument, so later changes to the caller's list do not reach the adapter.
        coupons = new ArrayList<Coupon>(data);
        notifyDataSetChanged();
    }

    public void addCoupons(List<Coupon> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        coupons.addAll(data);
        notifyDataSetChanged();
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
        return coupons.get(position).coupon_object_id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_list, null);
            CouponViewHolder holder = new CouponViewHolder(this);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.amountText = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.usableTimeText = (TextView) convertView.findViewById(R.id.tv_usable_time);
            holder.ruleText = (TextView) convertView.findViewById(R.id.tv_rule);

            convertView.setTag(holder);
        }

        CouponViewHolder holder = (CouponViewHolder) convertView.getTag();
        bindCouponView(holder, position);

        // This fires each time the last row is bound, including when the user scrolls back to the
        // bottom or the list is laid out again. onLoadMore can therefore run more than once for
        // the same page.
        if (position == this.getCount() - 1) {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
        return convertView;
    }

    private void bindCouponView(CouponViewHolder holder, int position) {
        Coupon item = coupons.get(position);
        int imgId = 0;
        // Four icons are possible: bonus or voucher by coupon_type, and usable or unusable by the
        // adapter's usableOnly flag.
        if (usableOnly) {
            imgId = (item.coupon_type == Coupon.coupon_type_campaign_bonus) ? R.drawable.bonus_usable : R.drawable.voucher_usable;
        } else {
            imgId = (item.coupon_type == Coupon.coupon_type_campaign_bonus) ? R.drawable.bonus_unusable : R.drawable.voucher_unusable;
        }
        holder.image.setImageResource(imgId);
        holder.nameText.setText(item.description);
        holder.amountText.setText(item.amount_str);
        holder.ruleText.setText(item.short_rule_desc);
        // available_from and expire_at are epoch milliseconds passed to Date.setTime. The text
        // shows the label followed by the start and end dates joined by " - ".
        Date date1 = new Date();
        date1.setTime(item.available_from);
        Date date2 = new Date();
        date2.setTime(item.expire_at);
        holder.usableTimeText.setText("有效期：" + dateFormat.format(date1) + " - " + dateFormat.format(date2));
    }

}
