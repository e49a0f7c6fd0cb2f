/*
 * A non-cancelable dialog with one confirm button, an optional image and an optional title with a
 * divider. The constructor hides the image, the title and the divider; setMessageImage and
 * setTitle reveal them. Clicks on the confirm view go through ConfirmButtonClick, which reads
 * confirmListener at click time.
 */
package com.dranevex.qxh.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.qxh.R;

public class ConfirmDialog extends Dialog implements DialogInterface {

    private TextView titleView;
    private TextView messageView;
    private ImageView messageImageView;
    private TextView confirmView;
    /**
     * Receives BUTTON_NEUTRAL from the confirm button. If null, that button just dismisses.
     */
    DialogInterface.OnClickListener confirmListener;
    private View titleLine;

    public ConfirmDialog(Context context) {
        super(context, R.style.ThemeDialogCustom);
        setContentView(R.layout.dialog_confirm);
        // Back press and outside touches are both ignored, so the confirm button is the only way
        // to close the dialog from the UI.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.messageView = (TextView) findViewById(R.id.message);
        this.messageImageView = (ImageView) findViewById(R.id.message_img);
        this.messageImageView.setVisibility(View.GONE);
        this.titleView = (TextView) findViewById(R.id.title);
        this.titleLine = findViewById(R.id.title_line);
        this.titleView.setVisibility(View.GONE);
        this.titleLine.setVisibility(View.GONE);
        this.confirmView = (TextView) findViewById(R.id.confirm);
        this.confirmView.setOnClickListener(new ConfirmButtonClick(this, this));
    }

    /**
     * Once shown, the image stays visible, because no method here hides it again.
     */
    public void setMessageImage(int resId) {
        this.messageImageView.setVisibility(View.VISIBLE);
        this.messageImageView.setImageResource(resId);
    }

    public void setConfirmButton(int textId, OnClickListener listener) {
        this.confirmView.setText(textId);
        this.confirmListener = listener;
    }

    public void setMessage(CharSequence text) {
        this.messageView.setText(text);
        // Spannable text, such as text carrying ClickableSpan links, gets LinkMovementMethod so
        // its spans respond to taps. Plain text leaves the movement method as it was, so one set
        // by an earlier Spannable message remains.
        if (text instanceof Spannable) {
            this.messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setConfirmButton(CharSequence text, OnClickListener listener) {
        this.confirmView.setText(text);
        this.confirmListener = listener;
    }

    public void setMessage(int messageId) {
        this.messageView.setText(messageId);
    }

    /**
     * The text-only overloads keep the current confirmListener, so a listener set earlier stays
     * active.
     */
    public void setConfirmButton(CharSequence text) {
        this.confirmView.setText(text);
    }

    public void setConfirmButton(int textId) {
        this.confirmView.setText(textId);
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title hides both the title and the divider and returns early.
        if (TextUtils.isEmpty(title)) {
            this.titleView.setVisibility(View.GONE);
            this.titleLine.setVisibility(View.GONE);
            return;
        }
        this.titleView.setVisibility(View.VISIBLE);
        this.titleLine.setVisibility(View.VISIBLE);
        this.titleView.setText(title);
    }
}
