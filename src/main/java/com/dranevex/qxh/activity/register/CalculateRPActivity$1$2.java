package com.dranevex.qxh.activity.register;

import android.view.ViewGroup;

class CalculateRPActivity$1$2 implements Runnable {
		final CalculateRPActivity$1 task;
		CalculateRPActivity$1$2(CalculateRPActivity$1 task) {
			this.task = task;
		}

		@Override
		public void run() {
			task.activity.pb_rp_calculating.setProgress(task.activity.progress);
			// The value is multiplied before dividing. Example: progress 40 with a limit of 3000
			// gives 40*3000/100 = 1200元.
			task.activity.tv_rp_amount.setText((task.activity.progress * task.user.credit_limit.intValue()/100) + "元");
			//表示进度条当前长度
            int progressBarCurrentLen = task.barWidth * task.activity.progress/100 ;
            //设置textview的maginLeft属性
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)task.activity.tv_rp_amount.getLayoutParams();
            // Keeps the label 15px left of the filled end. Example: width 600 at progress 40 gives
            // 225.
            marginLayoutParams.leftMargin = (int)(progressBarCurrentLen -15);
            task.activity.tv_rp_amount.setLayoutParams(marginLayoutParams);	
		}
	}
