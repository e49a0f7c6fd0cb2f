/*
 * Groups payment orders into an expandable list by the year and month of their pay time. Each
 * month gets one group row showing the month and its total with the sign flipped, and each order
 * gets one child row. addOrders, the only way data enters, drops orders whose id was already seen,
 * files the rest into a per-month list keyed by the formatted month, rebuilds the group summaries
 * and sorts the months it touched. Group rows find their children through the month string stored
 * on each summary, so that string must match the map key. Binding the last child of the last group
 * asks the LoadMoreListener for more, and getLastOrderId gives the id to continue from.
 */
package com.dranevex.qxh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dranevex.qxh.R;
import com.dranevex.qxh.api.ImageLoaderHolder;
import com.dranevex.qxh.bean.Order;
import com.dranevex.qxh.bean.OrderCount;
import com.dranevex.qxh.util.MoneyFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderExpandableAdapter extends BaseExpandableListAdapter
{
    /**
     * This yyyy-MM pattern produces both the map key and the value stored in each group's
     * count_month, so every order paid in the same calendar month lands under one key.
     */
    private static final DateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
    private ArrayList<OrderCount> groups;
    private Map<String, ArrayList<Order>> ordersByMonth;
    /**
     * Ids of all orders ever added; addOrders skips any order whose id is already here, so a
     * repeated page does not duplicate rows.
     */
    private Set<Long> orderIds;
    private Context context;
    private LoadMoreListener loadMoreListener;

    public OrderExpandableAdapter(Context context)
    {
        this.orderIds = new HashSet<Long>();
        this.groups = new ArrayList<OrderCount>();
        this.ordersByMonth = new HashMap<String, ArrayList<Order>>();
        this.context = context;
    }

    private View createGroupView(ViewGroup parent)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_group, parent, false);
        OrderGroupViewHolder holder = new OrderGroupViewHolder(this);
        holder.timeView = (TextView)view.findViewById(R.id.tv_time);
        holder.amountView = (TextView)view.findViewById(R.id.tv_amount);
        view.setTag(holder);
        return view;
    }

    private void bindGroupView(View view, final int position)
    {
        OrderGroupViewHolder holder = (OrderGroupViewHolder)view.getTag();
        OrderCount group = groups.get(position);
        holder.timeView.setText(group.formatGroupTime());
        holder.amountView.setText(MoneyFormat.formatMoney(group.amount.negate()));
    }

    private View createChildView()
    {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_order_child, null);
        OrderChildViewHolder holder = new OrderChildViewHolder(this);
        holder.logoView = (NetworkImageView) view
                .findViewById(R.id.iv_pay_record_merchant_img);
        holder.nameView = (TextView) view.findViewById(R.id.tv_pay_record_merchant_name);
        holder.timeView = (TextView) view.findViewById(R.id.tv_pay_record_child_time);
        holder.amountView = (TextView) view.findViewById(R.id.tv_pay_record_child_amount);
        holder.itemNameView = (TextView) view.findViewById(R.id.tv_pay_record_child_item_name);
        view.setTag(holder);
        return view;
    }

    private void bindChildView(View view, final int groupPosition,
            final int childPosition)
    {
        OrderChildViewHolder holder = (OrderChildViewHolder) view
                .getTag();
        Order order = (Order) getChild(groupPosition, childPosition);
        holder.nameView.setText(order.description);
        holder.amountView.setText(order.formatAmount());
        holder.timeView.setText(order.formatTime());
        holder.itemNameView.setText(order.getItemName());
        // Orders of type 1 or 2 fall back to the avatar drawable while loading or on error; every
        // other type uses the merchant background.
        if (order.type == 2 || order.type == 1)
        {
            holder.logoView.setDefaultImageResId(R.drawable.avatar);
            holder.logoView.setErrorImageResId(R.drawable.avatar);
        }
        else
        {
            holder.logoView.setDefaultImageResId(R.drawable.merchant_bg);
            holder.logoView.setErrorImageResId(R.drawable.merchant_bg);
        }
        // Loads the logo through the shared image loader; until it arrives, or if it fails, the
        // placeholder chosen above is shown.
        holder.logoView.setImageUrl(order.logo_url, ImageLoaderHolder.getImageLoader());
    }

    /**
     * Rebuilds every month summary from scratch rather than adjusting only the touched ones. Each
     * summary starts from OrderCount's initial amount and adds every order of its month, so orders
     * of 10 and 25 give 35. count_month is taken from the first order, which shares the key's
     * month because the list was filed under it. A list is created in the map only when an order
     * is put into it, so get(0) always finds one.
     */
    private void regroup()
    {
        this.groups.clear();
        for (ArrayList<Order> orders : ordersByMonth.values())
        {
            OrderCount group = new OrderCount();
            for (Order order : orders)
            {
                group.amount = group.amount.add(order.amount);
            }
            group.count_month = monthFormat.format(orders.get(0).pay_time);
            groups.add(group);
        }
        // Group order comes from OrderCount's own comparison, and the list view's group positions
        // are indexes into this sorted list.
        Collections.sort(groups);
    }

    public long getLastOrderId()
    {
        long lastOrderId = -1;
        if (groups.size() > 0)
        {
            // Takes the final order of the final group, in the sorted order both levels keep after
            // addOrders; -1 above stands for no orders loaded.
            OrderCount group = groups.get(groups.size() - 1);
            ArrayList<Order> orders = ordersByMonth.get(group.count_month);
            lastOrderId = orders.get(orders.size() - 1).order_id;
        }
        return lastOrderId;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener)
    {
        this.loadMoreListener = loadMoreListener;
    }

    public void addOrders(List<Order> orders)
    {
        // Null or empty input returns before regrouping, so no refresh is triggered.
        if (orders == null || orders.size() == 0)
            return;
        Set<String> touchedMonths = new HashSet<String>();
        for (Order order : orders)
        {
            if (this.orderIds.add(order.order_id))
            {
                String month = monthFormat.format(order.pay_time);
                touchedMonths.add(month);
                ArrayList<Order> ordersOfMonth = this.ordersByMonth.get(month);
                if (ordersOfMonth == null)
                {
                    ordersOfMonth = new ArrayList<Order>();
                    ordersByMonth.put(month, ordersOfMonth);
                }
                ordersOfMonth.add(order);
            }
        }
        // Regrouping can run before the month sort because the totals and month labels do not
        // depend on order within a month.
        regroup();
        for (String month : touchedMonths)
        {
            ArrayList<Order> ordersOfMonth = ordersByMonth.get(month);
            Collections.sort(ordersOfMonth);
            ordersByMonth.put(month, ordersOfMonth);
        }
        this.notifyDataSetChanged();
    }

    public void loadOrders(List<Order> orders)
    {
        // Delegates to addOrders, so orders are merged with those already held rather than
        // replacing them.
        this.addOrders(orders);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        OrderCount group = groups.get(groupPosition);
        return ordersByMonth.get(group.count_month).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return ((Order)getChild(groupPosition, childPosition)).order_id;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = createChildView();
        }
        else
        {
            //cancel the old request.
            OrderChildViewHolder holder = (OrderChildViewHolder)convertView.getTag();
            // Clearing the URL drops the request started for this row's previous order, so its
            // late result cannot overwrite the new logo.
            holder.logoView.setImageUrl(null, ImageLoaderHolder.getImageLoader());
        }
        bindChildView(convertView, groupPosition, childPosition);
        // Fires each time the very last row is bound, rebinds while scrolling included, so the
        // listener must tolerate repeated calls.
        if (this.loadMoreListener != null && groupPosition == getGroupCount() - 1
                && childPosition == getChildrenCount(groupPosition) - 1)
        {
            this.loadMoreListener.onLoadMore();
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        OrderCount group = groups.get(groupPosition);
        return ordersByMonth.get(group.count_month).size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groups.get(groupPosition).getId();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = createGroupView(parent);
        }
        bindGroupView(convertView, groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        // Child ids are order ids, and orderIds lets each appear only once.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
}
