/*
 * A titled list dialog with no buttons and no check handling. The caller's item listener goes
 * straight onto the ListView, and nothing dismisses the dialog on a pick. The title can come from
 * a resource or from a plain string.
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

public class SpinnerChoiceDialog extends Dialog implements DialogInterface {
    private ListView listView;
    private TextView titleView;

    public SpinnerChoiceDialog(Context context) {
        super(context, R.style.ThemeDialogCustom);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_spinner_choice, null);
        this.listView = (ListView) view.findViewById(R.id.list);
        this.titleView = (TextView) view.findViewById(R.id.title);
        setContentView(view);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listView.setOnItemClickListener(listener);
    }

    public void setAdapter(ListAdapter adapter) {
        this.listView.setAdapter(adapter);
    }

    public void setTitle(int resId) {
        this.titleView.setText(resId);
    }

    public void setTitleText(String text) {
        this.titleView.setText(text);
    }
}
