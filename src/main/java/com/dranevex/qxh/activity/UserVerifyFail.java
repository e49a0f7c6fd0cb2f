/*
 * Fills the verification-failure screen from the current user: the reject comment and title, a
 * matching picture above the title, the service phone and a confirm button. A REJECT state turns
 * the button into an exit to the container home. Any other state rewrites the title and sends the
 * button to the activity RouteHelper names.
 */
package com.dranevex.qxh.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.util.AppUtils;
import com.dranevex.qxh.util.RouteHelper;

public class UserVerifyFail {
	BaseActivity activity;
	private NetworkImageView iv_example;
	private View root;

	public UserVerifyFail(BaseActivity activity, View root) {
		this.root = root;
		this.activity = activity;
		this.populateView();
	}

	private void populateView() {
		User user = QxhApplication.getCurrentUser();
		// An empty reject_comment leaves the layout's own text in tv_info.
		if (!TextUtils.isEmpty(user.reject_comment)) {
			((TextView) this.root.findViewById(R.id.tv_info)).setText(user.reject_comment);
		}

		TextView tvTitle = (TextView) this.root.findViewById(R.id.tv_title);
		if (!TextUtils.isEmpty(user.reject_title)) {
			tvTitle.setText(user.reject_title);
			// A title of "敬请期待" gets the waiting picture; any other non-empty title, or the
			// apply_fail default, gets the fail picture.
			if ("敬请期待".equalsIgnoreCase(user.reject_title)) {
				tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cat_waiting, 0, 0);
			} else {
				tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cat_fail, 0, 0);
			}
		} else {
			tvTitle.setText(R.string.apply_fail);
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cat_fail, 0, 0);
		}

		AppUtils.setServicePhoneText((TextView) this.root.findViewById(R.id.tv_service_phone), this.activity);
		Button btnConfirm = (Button) this.root.findViewById(R.id.bt_confirm);
		// The state match ignores letter case.
		if ("REJECT".equalsIgnoreCase(user.state)) {
			btnConfirm.setText("退出");
			btnConfirm.setVisibility(View.VISIBLE);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					activity.gotoContainerHome();
				}
			});
		} else {
			// The routes "photo" and "photo_with_id" label the button as a retake, and any other
			// route labels it as a reapply. This branch overwrites the title and picture set
			// above.
			String fallbackRoute = RouteHelper.getRouteName();
			if ("photo".equalsIgnoreCase(fallbackRoute) || "photo_with_id".equalsIgnoreCase(fallbackRoute)) {
				btnConfirm.setText("重新拍照");
			} else {
				btnConfirm.setText("重新申请");
			}
			tvTitle.setText("再来一发");
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cat_fighting, 0, 0);
			btnConfirm.setVisibility(View.VISIBLE);
			final Class<? extends Activity> targetClass = RouteHelper.getRouteActivity();
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// A null route leaves the button doing nothing.
					if (targetClass != null) {
						activity.gotoActivity(targetClass);
					}
				}
			});
		}
	}

}
