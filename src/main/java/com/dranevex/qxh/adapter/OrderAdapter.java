/*
 * Lists orders in two row layouts. An order whose aa_session_id is above zero is view type 0 and
 * uses the settled layout; every other order is type 1 and uses the pending layout, whose action
 * text reports the order number to the listener set by setActionListener. setOrders clears the
 * list, and appendOrders adds entries parsed with Gson from a JSON array, followed by one notify.
 * getView builds a row with the new*View method for its type only when no recycled view is given,
 * then always rebinds it with the matching bind*View method.
 */
package com.dranevex.qxh.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.android.volley.toolbox.NetworkImageView;
import com.dranevex.qxh.R;
import com.dranevex.qxh.api.ImageLoaderHolder;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.ui.OnStringResultListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {

    private ArrayList<Order> orders;
    private Context context;
    private LayoutInflater inflater;
    private int whiteColor;
    private int greyColor;
    /**
     * Package-private so that OrderActionClickListener can read it when a tap happens.
     */
    OnStringResultListener orderActionListener;

    public OrderAdapter(Context context) {
        super();

        this.context = context;
        inflater = LayoutInflater.from(context);
        orders = new ArrayList<Order>();
        whiteColor = context.getResources().getColor(R.color.white);
        greyColor = context.getResources().getColor(R.color.grey);
    }

    /**
     * Builds a pending row from item_aa_record and fills notYetAaText; alreadyAaText stays null in
     * this holder.
     */
    private View newPendingView() {
        View convertView = inflater.inflate(R.layout.item_aa_record, null);
        OrderViewHolder holder = new OrderViewHolder(this);
        holder.merchantImage = (NetworkImageView) convertView.findViewById(R.id.iv_pay_record_merchant_img);
        holder.merchantImage.setImageUrl(null, ImageLoaderHolder.getImageLoader());
        holder.merchantName = (TextView) convertView.findViewById(R.id.tv_pay_record_merchant_name);
        holder.childTime = (TextView) convertView.findViewById(R.id.tv_pay_record_child_time);
        holder.childAmount = (TextView) convertView.findViewById(R.id.tv_pay_record_child_amount);
        holder.notYetAaText = (TextView) convertView.findViewById(R.id.tv_not_yet_aa);
        convertView.setTag(holder);
        return convertView;
    }

    private void bindPendingView(View convertView, int position) {
        OrderViewHolder holder = (OrderViewHolder) convertView.getTag();
        Order order = (Order) getItem(position);
        holder.merchantName.setText(order.description);
        holder.childAmount.setText(order.formatAmount());
        holder.childTime.setText(order.formatTime());

        // OrderItemClickListener's onClick is empty, so the row becomes clickable but a tap does
        // nothing.
        convertView.setOnClickListener(new OrderItemClickListener(this));

        // A new listener is created on each bind to capture the current order, so a recycled row
        // reports the order it now shows, not the one it showed before.
        holder.notYetAaText.setOnClickListener(new OrderActionClickListener(this, order));
        // The placeholder and error drawables are set before the URL, so the merchant background
        // shows while loading and after a failure.
        holder.merchantImage.setDefaultImageResId(R.drawable.merchant_bg);
        holder.merchantImage.setErrorImageResId(R.drawable.merchant_bg);
        // An empty or null logo_url passes null instead, which drops the previous order's logo
        // from a recycled row.
        if (!TextUtils.isEmpty(order.logo_url)) {
            holder.merchantImage.setImageUrl(order.logo_url, ImageLoaderHolder.getImageLoader());
        } else {
            holder.merchantImage.setImageUrl(null, ImageLoaderHolder.getImageLoader());
        }
    }

    /**
     * Builds a settled row from item_aaed_record and fills alreadyAaText; notYetAaText stays null,
     * and bindSettledView attaches no listeners.
     */
    private View newSettledView() {
        View convertView = inflater.inflate(R.layout.item_aaed_record, null);
        OrderViewHolder holder = new OrderViewHolder(this);
        holder.merchantImage = (NetworkImageView) convertView.findViewById(R.id.iv_pay_record_merchant_img);
        holder.merchantImage.setImageUrl(null, ImageLoaderHolder.getImageLoader());
        holder.merchantName = (TextView) convertView.findViewById(R.id.tv_pay_record_merchant_name);
        holder.childTime = (TextView) convertView.findViewById(R.id.tv_pay_record_child_time);
        holder.childAmount = (TextView) convertView.findViewById(R.id.tv_pay_record_child_amount);
        holder.alreadyAaText = (TextView) convertView.findViewById(R.id.tv_already_aa);
        convertView.setTag(holder);
        return convertView;
    }

    private void bindSettledView(View convertView, int position) {
        OrderViewHolder holder = (OrderViewHolder) convertView.getTag();
        Order order = (Order) getItem(position);
        holder.merchantName.setText(order.description);
        holder.childAmount.setText(order.formatAmount());
        holder.childTime.setText(order.formatTime());
        holder.merchantImage.setDefaultImageResId(R.drawable.merchant_bg);
        holder.merchantImage.setErrorImageResId(R.drawable.merchant_bg);
        if (!TextUtils.isEmpty(order.logo_url)) {
            holder.merchantImage.setImageUrl(order.logo_url, ImageLoaderHolder.getImageLoader());
        } else {
            holder.merchantImage.setImageUrl(null, ImageLoaderHolder.getImageLoader());
        }
    }

    public void setActionListener(OnStringResultListener listener) {
        orderActionListener = listener;
    }

    /**
     * Every element must be a JSON object. Each one's text goes to Gson().fromJson with Order.class and the
     * result is appended, then one notify covers the whole batch.
     */
    public void appendOrders(JSONArray data) {
        // A new Gson instance is built for each element. If an element throws partway through, the
        // orders already added stay in the list without a notify.
        for (int i = 0; i < data.length(); i++) {
            JSONObject orderObj = data.optJSONObject(i);
            orders.add(new Gson().fromJson(orderObj.toString(), Order.class));
        }
        notifyDataSetChanged();
    }

    public void setOrders(JSONArray data) {
        // Clearing and then appending lets a single notify cover the whole replacement.
        orders.clear();
        appendOrders(data);
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so an item's id changes whenever orders are inserted before
        // it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Order child = (Order) getItem(position);
        // For example, an aa_session_id of 12 gives type 0 (settled), while 0 or a negative value
        // gives type 1 (pending). These match the two types declared by getViewTypeCount.
        return (child.aa_session_id > 0) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // A recycled convertView comes from ListView's pool for the same type, so it already has
        // the holder fields that the matching bind method uses.
        if (convertView == null) {
            if (type == 0) {
                convertView = newSettledView();
            } else {
                convertView = newPendingView();
            }
        }

        if (type == 0) {
            bindSettledView(convertView, position);
        } else {
            bindPendingView(convertView, position);
        }

        return convertView;
    }

}
