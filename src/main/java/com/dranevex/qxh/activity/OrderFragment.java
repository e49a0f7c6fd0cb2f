/*
 * Shows order items in a ListView whose height is set to fit all of them. The adapter is created
 * in onCreateView, so setOrderItems must be called only after the view exists.
 */
package com.dranevex.qxh.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.adapter.OrderItemAdapter;
import com.dranevex.qxh.bean.OrderItem;

import java.util.ArrayList;

public class OrderFragment extends Fragment {
    private OrderItemAdapter adapter;
    private ListView lv_items;

    // Sizes the list so that every item is shown without scrolling
    private void updateListHeight() {
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each step truncates the float dimension to int. Example: 3 items of 48 px with a 2
            // px divider give 144 + 2 × 2 = 148.
            height = (int) (height + getResources().getDimension(R.dimen.order_item_height));
        }
        ViewGroup.LayoutParams layoutParams = lv_items.getLayoutParams();
        // Dividers sit only between items; max keeps an empty list at 0 rather than minus one
        // divider.
        layoutParams.height = height + lv_items.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        lv_items.setLayoutParams(layoutParams);
        lv_items.requestLayout();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_order, viewGroup, false);
        lv_items = (ListView) view.findViewById(R.id.lv_items);
        adapter = new OrderItemAdapter(getActivity());
        lv_items.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    public void setOrderItems(ArrayList<OrderItem> list) {
        adapter.setItems(list);
        updateListHeight();
    }
}
