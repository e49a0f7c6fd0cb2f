/*
 * A two-option picker. A click on the first view reports which 0 and a click on the second reports
 * which 1 to one stored listener, passing this dialog as the DialogInterface. Neither click
 * dismisses the dialog.
 */
package com.dranevex.qxh.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dranevex.qxh.R;

public class ChoosePictureDialog extends Dialog implements DialogInterface {

    private TextView firstView;
    private TextView secondView;
    /**
     * Read only at click time, so it may be set or replaced after construction. While it is null,
     * both options do nothing.
     */
    DialogInterface.OnClickListener listener;

    public ChoosePictureDialog(Context context) {
        super(context, R.style.ThemeDialogCustom);
        View view = LayoutInflater.from(context).inflate( R.layout.dialog_choose_picture, null);
        this.firstView = (TextView) view.findViewById(R.id.tv_a);
        this.secondView = (TextView) view.findViewById(R.id.tv_b);
        setContentView(view);
        this.firstView.setOnClickListener(new ChoosePictureFirstClick(this));
        this.secondView.setOnClickListener(new ChoosePictureSecondClick(this));
    }

    public void setOnChooseListener(OnClickListener listener) {
        this.listener = listener;
    }
}
