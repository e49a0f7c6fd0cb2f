/*
 * A titled single-choice list. Row clicks go to SingleChoiceItemClick, which updates the check
 * images inside the rows using checkId and then forwards the click to itemClickListener. The
 * adapter must implement PositionSelectable, because that handler casts to it to find the previous
 * pick.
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

public class SingleChoiceDialog extends Dialog implements DialogInterface {

    ListView listView;
    private TextView titleView;

    public SingleChoiceDialog(Context context) {
        super(context, R.style.ThemeDialogCustom);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_single_choice, null);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(new SingleChoiceItemClick(this));
        // R.id.select is only the default. setCheckId replaces it and must name an ImageView
        // present in every row, or the click handler fails.
        checkId = R.id.select;
        titleView = (TextView) view.findViewById(R.id.title);
        setContentView(view);
    }
    AdapterView.OnItemClickListener itemClickListener;
    int checkId;

    public void setCheckId(int checkId) {
        this.checkId = checkId;
    }
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }
    @Override
    public void setTitle(int resId) {
        this.titleView.setText(resId);
    }
}
