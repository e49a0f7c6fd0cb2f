/*
 * Head-photo screen: sets its layout before initViews binds views, and the base class checks this
 * type to crop the photo and upload an avatar.
 */
package com.dranevex.qxh.activity.register;

import android.os.Bundle;

import com.dranevex.qxh.R;
import com.dranevex.qxh.ui.ButtonStateListener;

public class CaptureHeadActivity extends CaptureBaseActivity implements ButtonStateListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_head);
		initViews();
	}
}
