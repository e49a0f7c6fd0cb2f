package com.dranevex.qxh.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.adapter.CouponAdapter;

class CouponItemClick implements AdapterView.OnItemClickListener {
    final CouponDialog dialog;

    CouponItemClick(CouponDialog dialog) {
        this.dialog = dialog;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Adapter must be a CouponAdapter. The old row is found among the visible children; when
        // it is scrolled out of view, the adapter redraws it unchecked later.
        CouponAdapter adapter = (CouponAdapter) this.dialog.listView.getAdapter();
        int selected = adapter.getSelectedPosition();
        View old = adapterView.getChildAt(selected - adapterView.getFirstVisiblePosition());
        if (selected >= 0 && old != null) {
            ((ImageView) old.findViewById(this.dialog.checkId)).setImageResource(R.drawable.checkbox_normal);
        }
        ((ImageView) view.findViewById(this.dialog.checkId)).setImageResource(R.drawable.checkbox_checked);
        // Runs after the icons change. It must record the new position in the adapter.
        if (this.dialog.itemClickListener != null) {
            this.dialog.itemClickListener.onItemClick(adapterView, view, position, id);
        }
    }
}
