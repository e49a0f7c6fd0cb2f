/*
 * Shows one city's schools as a list next to a free-text field, and returns the picked or typed
 * school together with that city to the caller. Tapping a row returns at once. The confirm button
 * returns the typed text instead and starts disabled. The activity passes itself to EditTextBinder
 * as the ButtonStateListener for the text field, so confirm is switched through setSubmitEnabled.
 * The list is stretched to show every row without scrolling inside it.
 */
package com.dranevex.qxh.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.adapter.SingleChoiceAdapter;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.ui.ClearableEditText;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.EditTextBinder;

import java.util.ArrayList;

public class ChooseSchoolActivity extends BaseActivity implements View.OnClickListener, ButtonStateListener{

	private ClearableEditText cet_school;
	
	private ListView lv_schools;
	
	private Button bt_confirm;
	
	/**支持学校参数列表*/
	private ArrayList<String> supportedSchools;

	/**
	 * city is never chosen here; it is echoed back from the intent so the caller gets both values.
	 */
	private String school, city;

	SingleChoiceAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_school);
		bindViews();
		
		initSchoolList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**点击后动作*/
	private void returnSchool(String name) {
		Intent intent = new Intent();
		intent.putExtra("school", name);
		intent.putExtra("city", city);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	private void initSchoolList() {
		adapter = new SingleChoiceAdapter(this);
		lv_schools.setAdapter(adapter);
		lv_schools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int lastPosition = adapter.getSelectedPosition();
				if(lastPosition >= 0) {
					((ImageView) parent.getChildAt(lastPosition).findViewById(R.id.iv_img)).setVisibility(View.GONE);
				}
				((ImageView) view.findViewById(R.id.iv_img)).setVisibility(View.VISIBLE);
				// No confirm step for list rows: the tapped name is returned immediately.
				returnSchool((String) adapter.getItem(position));			}
		});
		bt_confirm.setOnClickListener(this);
		// Confirm starts disabled and is enabled only through setSubmitEnabled.
		setSubmitEnabled(false);
		// The school field is bound with the "string" rule, with this activity as the button
		// listener.
		EditTextBinder.bind(this, new TextView[]{cet_school}, new String[] {"string"});
		
		// 注入参数
		supportedSchools = (ArrayList<String>) getIntent().getExtras().get("supported_schools");
		school = getIntent().getExtras().getString("school");
		city = getIntent().getExtras().getString("city");
		adapter.setItems(supportedSchools);
		adapter.setSelectedItem(school);
		// 列表高度撑开到容纳全部条目
		int count = adapter.getCount();
		int itemHeight = getResources().getDimensionPixelSize(R.dimen.bt_height);
		int h = count * itemHeight;
		// Each row is taken as one bt_height tall, with a divider between rows: 5 schools at 48 px
		// with 1 px dividers give 5*48 + 4*1 = 244 px.
		int listViewHeight = h + (lv_schools.getDividerHeight() * (count - 1));
		ViewGroup.LayoutParams lp = lv_schools.getLayoutParams();
		lp.height = listViewHeight;
		lv_schools.setLayoutParams(lp);
		lv_schools.requestLayout();
	}
	
	@Override
	public void setSubmitEnabled(boolean state) {
		setButtonEnabled(state, bt_confirm);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_confirm:
			// The typed text is returned as entered, without trimming.
			returnSchool(cet_school.getText().toString());
			break;

		default:
			break;
		}
	}
	
}
