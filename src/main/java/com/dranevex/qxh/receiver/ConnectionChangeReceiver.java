/*
 * On each broadcast it receives, it waits 2 s and then runs NetworkTypeTask to refresh
 * AppConfig.networkType.
 */
package com.dranevex.qxh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * 处理网络状态改变事件
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A Handler built without a Looper posts to the looper of the thread running onReceive.
		Handler handler = new Handler();
		handler.postDelayed(new NetworkTypeTask(this, context), 2000L);
	}

}
