package com.dranevex.qxh.activity.register;

import com.dranevex.qxh.bean.User;

/**
 * Worker: 50 steps 100 ms apart, about five seconds, each posting one UI update. It ends early
 * when interrupted.
 */
class CalculateRPActivity$1 implements Runnable {
			final CalculateRPActivity activity;
			final User user;
			final int barWidth;
			CalculateRPActivity$1(CalculateRPActivity activity, User user, int barWidth) {
				this.activity = activity;
				this.user = user;
				this.barWidth = barWidth;
			}
			@Override
			public void run() {
				int len = 50;
				for (int i = 1; i <= len; i++) {
					try {
						// Progress is 2*i, from 2 up to 100. It is set before the post that reads
						// it.
						activity.progress = 100 * i / len;
						Thread.sleep(100);
						if(i == len) {
						activity.handler.post(new CalculateRPActivity$1$1(this));
					} else {
						activity.handler.post(new CalculateRPActivity$1$2(this));
					}
				} catch (InterruptedException e) {
					// The screen is gone: no more updates.
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
