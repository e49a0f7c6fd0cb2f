/*
 * Runs a registration screen that counts the current user's credit limit up on a progress bar,
 * then replaces the animation with a formatted result and a next button. onCreate binds the views
 * and sets the calculating state. The first window focus gain measures the bar and starts a
 * background CountUpTask. That task writes the shared progress field and posts ProgressStep
 * runnables, then one ResultStep, through the activity's handler. Back and the up item both return
 * to ContainerActivity with clear-top, and onDestroy interrupts the worker.
 */
package com.dranevex.qxh.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.ui.GifMovieView;

/**
 * Registration step that counts the credit limit up on a progress bar, then shows the result and a
 * next button. The button goes on to the next registration step.
 */
public class CalculateRPActivity extends RegisterBaseActivity implements
		View.OnClickListener {
	Button bt_rp_next;
	TextView tv_rp_amount;
	TextView tv_rp_desc;
	TextView tv_rp_next_tip;
	ProgressBar pb_rp_calculating;//进度条
	int progress = 0;//进度值
	ImageView iv_cat_calculating_bg;
	GifMovieView iv_cat_calculating;
	TextView tv_calculate_rp_hint;
	ImageView iv_cat_calculate_result;
	/**
	 * Stays null until the first focus gain, so it both blocks a second count-up and tells
	 * onDestroy whether there is a thread to interrupt.
	 */
	Thread worker;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default finish does not run as well as the jump
		// to ContainerActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoActivityWithFlags(ContainerActivity.class,
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Takes the same exit as the back key, although onCreate hides the up arrow.
		case android.R.id.home:
			gotoActivityWithFlags(ContainerActivity.class,
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			return true;
			
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		setContentView(R.layout.activity_calculate_rp);
		// showCalculating dereferences the view fields, so bindViews has to run before it.
		bindViews();
		showCalculating();
	}

	private void showCalculating() {
		iv_cat_calculating.setMovieResource(R.drawable.rp_cat_calculating);
		iv_cat_calculating_bg.setVisibility(View.VISIBLE);
		iv_cat_calculating.setVisibility(View.VISIBLE);
		iv_cat_calculate_result.setVisibility(View.INVISIBLE);
		tv_rp_amount = (TextView) findViewById(R.id.tv_rp_amount);
		tv_rp_next_tip = (TextView) findViewById(R.id.tv_rp_next_tip);
		tv_calculate_rp_hint.setVisibility(View.VISIBLE);
		tv_rp_desc.setVisibility(View.INVISIBLE);
		bt_rp_next.setVisibility(View.INVISIBLE);
		tv_rp_next_tip.setVisibility(View.INVISIBLE);
		// The listener is attached now, but the button stays invisible until ResultStep, so no
		// click can arrive before the result.
		bt_rp_next.setOnClickListener(this);	
	}

	/**
	 * By the time focus arrives, layout has run, so the bar's measured width is no longer 0. Only
	 * the first focus gain starts the count-up; later ones keep what it shows.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && worker == null) {
			startCountUp();
		}
	}

	private void startCountUp() {
		final User user = QxhApplication.getCurrentUser();
		// The width is captured once here; ProgressStep uses it to slide the amount label along
		// the filled part of the bar.
		final int barWidth = pb_rp_calculating.getMeasuredWidth();
		// A max of 100 matches CountUpTask's scale of 100 * i / 50.
		pb_rp_calculating.setMax(100);

		pb_rp_calculating.setProgress(0);
		// CountUpTask is static and gets the activity, user and width passed in explicitly.
		worker = new Thread(new CountUpTask(this, user, barWidth));
		worker.start();
	}

	@Override
	protected void onDestroy() {
		// worker is still null if the window never gained focus.
		if (worker != null) {
			worker.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * Builds three lines: a black medium label, the limit in large red, and the level comment. For
	 * example, a credit_limit of 3000.7 shows as "3000元", because intValue drops the fraction.
	 */
	final SpannableStringBuilder buildResultText() {
		final User user = QxhApplication.getCurrentUser();
		SpannableString ss1 = new SpannableString("你的先花额度是");
		ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.black));
		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_medium));
		ss1.setSpan(span, 0, ss1.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(sizeSpan, 0, ss1.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		

		SpannableString ss2 = new SpannableString(user.credit_limit.intValue() + "元");
		ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.rp_red));
		AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_large));
		ss2.setSpan(span2, 0, ss2.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss2.setSpan(sizeSpan2, 0, ss2.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString ss3 = new SpannableString(user.level_comment);
		ForegroundColorSpan span3 = new ForegroundColorSpan(getResources().getColor(R.color.rp_comment));
		ss3.setSpan(span3, 0, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Lines one and three both use font_medium, each with its own span: the builder keeps one
		// range per span object.
		ss3.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_medium)),
				0, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The two "\n" separators are appended without spans, so they carry no colour or size.
		SpannableStringBuilder dialogBuilder = new SpannableStringBuilder();
		dialogBuilder.append(ss1).append("\n").append(ss2).append("\n")
				.append(ss3);
		return dialogBuilder;
	}

	@Override
	public void onClick(View v) {
		// Only bt_rp_next registers this listener, so any click advances the registration.
		gotoNextRegisterStep();
	}

	/**
	 * Worker: 50 steps 100 ms apart, about five seconds, each posting one UI update. It ends early
	 * when interrupted.
	 */
	private static class CountUpTask implements Runnable {
		final CalculateRPActivity activity;
		final User user;
		final int barWidth;
		CountUpTask(CalculateRPActivity activity, User user, int barWidth) {
			this.activity = activity;
			this.user = user;
			this.barWidth = barWidth;
		}
		@Override
		public void run() {
			int len = 50;
			// With len 50, progress goes 2, 4, … 100; for example, i = 25 gives 100 * 25 / 50 =
			// 50, with no remainder at any step.
			for (int i = 1; i <= len; i++) {
				try {
					// The worker writes progress here, and each posted step reads whatever value
					// it holds when that step runs.
					activity.progress = 100 * i / len;
					Thread.sleep(100);
					// The last step posts ResultStep instead of a final ProgressStep, so the
					// moving label never shows the full amount.
					if(i == len) {
						activity.handler.post(new ResultStep(this));
					} else {
						activity.handler.post(new ProgressStep(this));
					}
				} catch (InterruptedException e) {
					// The screen is gone: no more updates.
					return;
				} catch (Exception e) {
					// Other exceptions are printed, and the loop goes on to the next step.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Final update: hides the animation, bar and amount label, then shows the result text, the
	 * next button and its tip.
	 */
	private static class ResultStep implements Runnable {
		final CountUpTask task;
		ResultStep(CountUpTask task) {
			this.task = task;
		}
		@Override
		public void run() {
			task.activity.pb_rp_calculating.setProgress(task.activity.progress);
			task.activity.tv_rp_amount.setText(task.activity.getString(R.string.unit, task.user.credit_limit));
			task.activity.iv_cat_calculating_bg.setVisibility(View.INVISIBLE);
			task.activity.iv_cat_calculating.setVisibility(View.INVISIBLE);
			task.activity.iv_cat_calculate_result.setVisibility(View.VISIBLE);
			task.activity.pb_rp_calculating.setVisibility(View.INVISIBLE);
			task.activity.tv_calculate_rp_hint.setVisibility(View.INVISIBLE);
			task.activity.tv_rp_amount.setVisibility(View.INVISIBLE);

			// buildResultText reads the current user again rather than task.user.
			task.activity.tv_rp_desc.setText(task.activity.buildResultText());
			task.activity.tv_rp_desc.setVisibility(View.VISIBLE);
			task.activity.bt_rp_next.setVisibility(View.VISIBLE);
			task.activity.tv_rp_next_tip.setVisibility(View.VISIBLE);
			task.activity.setButtonEnabled(true, task.activity.bt_rp_next);
		}
	}

	/**
	 * One intermediate update: sets the bar, writes the partial amount, and moves the label to the
	 * end of the fill.
	 */
	private static class ProgressStep implements Runnable {
		final CountUpTask task;
		ProgressStep(CountUpTask task) {
			this.task = task;
		}

		@Override
		public void run() {
			task.activity.pb_rp_calculating.setProgress(task.activity.progress);
			// Multiplying before dividing keeps precision: progress 40 with a limit of 3000 gives
			// 40 * 3000 / 100 = 1200元. The int product overflows once the limit passes 21,474,836.
			task.activity.tv_rp_amount.setText((task.activity.progress * task.user.credit_limit.intValue()/100) + "元");
			//表示进度条当前长度
			int progressBarCurrentLen = task.barWidth * task.activity.progress/100 ;
			//设置textview的maginLeft属性
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)task.activity.tv_rp_amount.getLayoutParams();
			// With barWidth 600 at progress 50, the fill ends at 300 and leftMargin becomes 285;
			// if the bar measured 0, the margin stays at -15.
			marginLayoutParams.leftMargin = progressBarCurrentLen - 15;
			task.activity.tv_rp_amount.setLayoutParams(marginLayoutParams);
		}
	}
}
