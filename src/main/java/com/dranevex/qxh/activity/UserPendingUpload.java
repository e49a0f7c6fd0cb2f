/*
 * Gives the pending-upload screen a confirm button that opens the activity RouteHelper names, and
 * does nothing if none is set.
 */
package com.dranevex.qxh.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.dranevex.qxh.R;
import com.dranevex.qxh.util.RouteHelper;

public class UserPendingUpload {
	BaseActivity activity;
	private View root;

	public UserPendingUpload(MyFragment fragment, View root) {
		this.activity = (BaseActivity) fragment.getActivity();
		this.root = root;
		this.setupConfirmButton();
	}

	private void setupConfirmButton() {
		// The route is read once, at setup, so a later route change is not seen until this object
		// is built again.
		final Class<? extends Activity> targetClass = RouteHelper.getRouteActivity();
		Button btnConfirm = (Button) this.root.findViewById(R.id.bt_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (targetClass != null) {
					activity.gotoActivity(targetClass);
				}
			}
		});
	}

}
