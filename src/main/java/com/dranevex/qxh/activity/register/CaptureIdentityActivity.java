/*
 * Photo-with-ID screen: sets its layout before initViews binds views, and the base class shows
 * this type an uncropped preview instead of the crop step.
 */
package com.dranevex.qxh.activity.register;

import android.os.Bundle;
import android.view.View;

import com.dranevex.qxh.R;
import com.dranevex.qxh.ui.ButtonStateListener;

public class CaptureIdentityActivity extends CaptureBaseActivity implements View.OnClickListener,
		ButtonStateListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_identity);
		initViews();
	}
}
