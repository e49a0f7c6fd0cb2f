/*
 * A non-cancelable progress dialog. It inflates an image and a message view and starts the loading
 * animation on the image before the view is attached. It uses the loading_dialog style instead of
 * the shared dialog theme. Only the message text can change after construction.
 */
package com.dranevex.qxh.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.qxh.R;

public class LoadingDialog extends Dialog implements DialogInterface {

    private ImageView imageView;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        View loadingView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        imageView = (ImageView) loadingView.findViewById(R.id.img);
        messageView = (TextView) loadingView.findViewById(R.id.message);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        imageView.startAnimation(animation);
        setContentView(loadingView);
        // Back press cannot close it, so whoever shows the dialog must call dismiss when the work
        // finishes.
        setCancelable(false);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }
    public void setMessage(String message) {
        messageView.setText(message);
    }
}
