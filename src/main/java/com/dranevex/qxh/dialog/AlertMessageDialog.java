/*
 * A modal message dialog with a title, a message and two buttons. The constructor inflates the
 * layout, blocks both back-press and outside-touch cancel, and hides the title and its divider
 * line. It also attaches AlertNegativeClick and AlertPositiveClick, which read the listener fields
 * only when a button is clicked, so the setters can run before or after show(). When a button's
 * listener is null, a click on that button dismisses the dialog. Otherwise the listener receives
 * BUTTON_NEGATIVE or BUTTON_POSITIVE and must dismiss the dialog itself.
 */
package com.dranevex.qxh.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dranevex.qxh.R;

public class AlertMessageDialog extends Dialog implements DialogInterface {

    private TextView titleView;
    private TextView messageView;
    private TextView negativeView;
    /**
     * Package-private so the click handlers can read it. Null means the negative button simply
     * dismisses.
     */
    DialogInterface.OnClickListener negativeListener;
    private TextView positiveView;
    DialogInterface.OnClickListener positiveListener;
    private View titleLine;

    public AlertMessageDialog(Context context) {
        super(context, R.style.ThemeDialogCustom);
        setContentView(R.layout.dialog_alert);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.titleView = (TextView) findViewById(R.id.title);
        this.titleLine = findViewById(R.id.title_line);
        this.titleView.setVisibility(View.GONE);
        this.titleLine.setVisibility(View.GONE);
        this.messageView = (TextView) findViewById(R.id.message);
        this.negativeView = (TextView) findViewById(R.id.negative);
        // The dialog is passed twice. The first copy is used to read the listener field, and the
        // second is the DialogInterface handed to that listener.
        this.negativeView.setOnClickListener(new AlertNegativeClick(this, this));
        this.positiveView = (TextView) findViewById(R.id.positive);
        this.positiveView.setOnClickListener(new AlertPositiveClick(this, this));
    }

    public void setMessage(int messageId) {
        this.messageView.setText(messageId);
    }

    public void setPositiveButton(int textId, OnClickListener listener) {
        this.positiveView.setText(textId);
        this.positiveListener = listener;
    }

    public void setMessage(CharSequence text) {
        this.messageView.setText(text);
    }

    public void setPositiveButton(CharSequence text, OnClickListener listener) {
        this.positiveView.setText(text);
        this.positiveListener = listener;
    }

    /**
     * Clears any earlier listener, so after this call the negative button just dismisses.
     */
    public void setNegativeButton(int textId) {
        this.negativeView.setText(textId);
        this.negativeListener = null;
    }

    public void setNegativeButton(int textId, OnClickListener listener) {
        this.negativeView.setText(textId);
        this.negativeListener = listener;
    }

    public void setNegativeButton(CharSequence text, OnClickListener listener) {
        this.negativeView.setText(text);
        this.negativeListener = listener;
    }

    @Override
    public void setTitle(int titleId) {
        this.titleView.setText(titleId);
        this.titleLine.setVisibility(View.VISIBLE);
        this.titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title hides the title and divider again, even after an earlier call
        // showed them.
        if (TextUtils.isEmpty(title)) {
            this.titleView.setVisibility(View.GONE);
            this.titleLine.setVisibility(View.GONE);
        } else {
            this.titleView.setText(title);
            this.titleLine.setVisibility(View.VISIBLE);
            this.titleView.setVisibility(View.VISIBLE);
        }
    }
}
