/*
 * Offers two share targets and reports the choice to one shared listener. A click on wx_friend
 * sends which 0 and a click on wx_timeline sends which 1, with this dialog as the DialogInterface.
 * Neither click dismisses the dialog.
 */
package com.dranevex.qxh.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dranevex.qxh.R;

public class ShareDialog extends Dialog implements DialogInterface {
    private TextView wxFriendView;
    private TextView wxTimelineView;
    /**
     * Read at click time by both handlers, so setShareListener can be called after construction.
     * While it is null, clicks are ignored.
     */
    DialogInterface.OnClickListener shareListener;

    public ShareDialog(Context context) {
        super(context, R.style.ThemeDialogCustom);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        this.wxFriendView = (TextView) view.findViewById(R.id.wx_friend);
        this.wxTimelineView = (TextView) view.findViewById(R.id.wx_timeline);
        setContentView(view);
        this.wxFriendView.setOnClickListener(new ShareWxFriendClick(this, this));
        this.wxTimelineView.setOnClickListener(new ShareWxTimelineClick(this, this));
    }

    public void setShareListener(OnClickListener shareListener) {
        this.shareListener = shareListener;
    }
}
