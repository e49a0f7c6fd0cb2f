/*
 * Moves the check image from the previously selected row to the clicked row, then forwards the
 * click to the dialog's listener.
 */
package com.dranevex.qxh.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.adapter.PositionSelectable;

class SingleChoiceItemClick implements AdapterView.OnItemClickListener {
    final SingleChoiceDialog dialog;

    SingleChoiceItemClick(SingleChoiceDialog dialog) {
        this.dialog = dialog;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The old row is found among the visible children; when it is scrolled out of view, the
        // adapter redraws it unchecked later.
        int selected = ((PositionSelectable) this.dialog.listView.getAdapter()).getSelectedPosition();
        // getChildAt takes an index among the visible children: selected 7 with first visible 5
        // gives child 2. A negative or off-screen index returns null.
        View old = adapterView.getChildAt(selected - adapterView.getFirstVisiblePosition());
        if (selected >= 0 && old != null) {
            ((ImageView) old.findViewById(this.dialog.checkId)).setImageResource(R.drawable.select_no);
        }
        ((ImageView) view.findViewById(this.dialog.checkId)).setImageResource(R.drawable.select_yes);
        // This handler only changes images and never updates the adapter's selected position, so
        // the listener must pass on the new pick if the adapter should track it.
        if (this.dialog.itemClickListener != null) {
            this.dialog.itemClickListener.onItemClick(adapterView, view, position, id);
        }
    }
}
