/*
 * Collects school, degree, major and entrance year during registration and submits them with
 * UserApi.updateSchoolInfo. Degree, entrance-year and city options come from a single
 * UserApi.getColleges call on create. A picker tapped before that response has arrived reloads the
 * options and then opens the tapped picker. The school comes from a ChooseCityActivity then
 * ChooseSchoolActivity chain under request code 3001, which also returns the city. On success the
 * college_info verify item is marked verified, the user is saved and CalculateRPActivity opens.
 * INVALID_COLLEGE_INFO or REJECT leads to ContainerActivity tab 2, and back or up returns there
 * with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.dranevex.qxh.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.R;
import com.dranevex.qxh.adapter.OptionAdapter;
import com.dranevex.qxh.activity.ContainerActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.dialog.SpinnerChoiceDialog;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.bean.VerifyItem;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.util.DialogUtils;
import com.dranevex.qxh.util.Logger;
import com.dranevex.qxh.util.UserStore;
import com.dranevex.qxh.ui.ClearableEditText;
import com.dranevex.qxh.ui.ButtonStateListener;
import com.dranevex.qxh.ui.EditTextBinder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class InputEducationInfoActivity extends RegisterBaseActivity implements View.OnClickListener, ButtonStateListener {

	TextView tv_degree;
	
	private TextView tv_school_tip, tv_degree_tip, tv_entrance_time_tip;
	
	private Button bt_next;

	private ClearableEditText cet_major;
	
	private Spinner sp_degree, sp_school, sp_entrance_time;
	
	TextView tv_entrance_time;
	
	private TextView tv_school;
	
	/**
	 * Each dialog shows the list of its matching OptionAdapter, which loadEducationOptions fills.
	 */
	SpinnerChoiceDialog degreePicker, entranceYearPicker;
	
	OptionAdapter degreeAdapter, entranceYearAdapter;
	
	/**支持城市参数列表*/
	ArrayList<String> supportedCities;
	
	/**支持的学历列表*/
	ArrayList<String> collegeLevels;
	
	/**当前选中的学校和城市*/
	private String school, selectedCity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_education_info);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		initViews();

		initPickerAdapters();
		initPickers();
		// optionType 0 only loads the options and opens nothing.
		loadEducationOptions(0);
	}
	
	/**加载学历、入学年份和城市选项；optionType 为 1、2、3 时加载后分别打开学校、学历、入学年份的选择*/
	private void loadEducationOptions(final int optionType) {
		final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
		UserApi.getColleges(false, new DialogResponseListener(this, loadingDialog) {
			
			@Override
			public void onSuccess(JSONObject response) {
				// Expects a "data" object holding the arrays "college_levels", "entry_years" and
				// "cities".
				JSONObject data = response.optJSONObject("data");
				JSONArray degrees = data.optJSONArray("college_levels");
				JSONArray entrance_years = data.optJSONArray("entry_years");
				JSONArray arrayCities = data.optJSONArray("cities");
				Type listType = new TypeToken<ArrayList<String>>() {}.getType();
				Gson gson = new Gson();
				// Besides filling the degree list, a non-null collegeLevels is what the degree and
				// entrance-year taps take as "options loaded"; both lists are filled in this same
				// callback.
				collegeLevels = (ArrayList<String>) gson.fromJson(degrees.toString(), listType);
				degreeAdapter.setData(collegeLevels);
				entranceYearAdapter.setData((ArrayList<String>) gson.fromJson(entrance_years.toString(), listType));
				supportedCities = (ArrayList<String>) gson.fromJson(arrayCities.toString(), listType);
				// Opens whatever the user tapped while the options were missing; 1 is school, 2
				// degree, 3 entrance year.
				switch (optionType) {
				case 1:
					openChooseCity();
					break;
				case 2:
					degreePicker.show();
					break;
				case 3:
					entranceYearPicker.show();
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void initViews() {
		sp_school = (Spinner)findViewById(R.id.sp_school);
		// Returning true consumes every touch, so the Spinner's own dropdown never opens; the
		// action runs only on ACTION_UP.
		sp_school.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					// A null city list means the options have not arrived yet.
					if(supportedCities == null) {
						loadEducationOptions(1);
					} else {
						openChooseCity();
					}
				}
				return true;
			}
		});
		cet_major = (ClearableEditText)findViewById(R.id.cet_major);
		sp_degree = (Spinner) findViewById(R.id.sp_degree);
		sp_degree.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					if(collegeLevels == null) {
						loadEducationOptions(2);
					} else {
						degreePicker.show();
					}
				}
				return true;
			}
		});
		sp_entrance_time = (Spinner) findViewById(R.id.sp_entrance_time);
		sp_entrance_time.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					if(collegeLevels == null) {
						loadEducationOptions(3);
					} else {
						entranceYearPicker.show();
					}
				}
				return true;
			}
		});
		bt_next = (Button)findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
		tv_school = (TextView)findViewById(R.id.tv_school);
		tv_degree = (TextView)findViewById(R.id.tv_degree);
		tv_entrance_time = (TextView)findViewById(R.id.tv_entrance_time);
		tv_school_tip = (TextView) findViewById(R.id.tv_school_tip);
		tv_degree_tip = (TextView) findViewById(R.id.tv_degree_tip);
		tv_entrance_time_tip = (TextView) findViewById(R.id.tv_entrance_time_tip);
		// On API level 15 and below, the three tip labels get an extra top padding of
		// margin_micro.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			tv_school_tip.setPadding(0, (int)getResources().getDimension(R.dimen.margin_micro), 0, 0);
			tv_degree_tip.setPadding(0, (int)getResources().getDimension(R.dimen.margin_micro), 0, 0);
			tv_entrance_time_tip.setPadding(0, (int)getResources().getDimension(R.dimen.margin_micro), 0, 0);
		}
		setSubmitEnabled(false);
		// All four fields are bound with the "string" rule, and this activity is passed as the
		// listener that toggles bt_next.
		EditTextBinder.bind(this, new TextView[]{tv_school, tv_degree, cet_major, tv_entrance_time}, new String[] {"string", "string", "string", "string"});
	}
	
	/**点击学校*/
	final void openChooseCity() {
		Intent intent = new Intent(InputEducationInfoActivity.this, ChooseCityActivity.class);
		intent.putExtra("supported_cities", supportedCities);
		intent.putExtra("city", selectedCity);
		intent.putExtra("school", school);
		// 3001 matches the code ChooseCityActivity uses, so the chained result arrives here with
		// the same code.
		startActivityForResult(intent, 3001);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 3001 && resultCode == Activity.RESULT_OK && data != null) {
			// Both keys must be present. The shown school text is what submitEducationInfo later
			// sends.
			if(data.getExtras().containsKey("school") && data.getExtras().containsKey("city")) {
				selectedCity = data.getExtras().getString("city");
				school = data.getExtras().getString("school");
				tv_school.setText(school);
			}
		}
	}

	@Override
	public void setSubmitEnabled(boolean state) {
		setButtonEnabled(state, bt_next);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			submitEducationInfo();
			break;
		default:
			break;
		}
	}
	
	/**初始化选择器的适配器*/
	private void initPickerAdapters() {
		degreeAdapter = new OptionAdapter(this);
		entranceYearAdapter = new OptionAdapter(this);
	}
	
	/**初始化弹出式选择窗口并设定其监听*/
	private void initPickers() {
		degreePicker = new SpinnerChoiceDialog(this);
		degreePicker.setTitleText("请选择学历");
		degreePicker.setAdapter(degreeAdapter);
		degreePicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Records the row in the adapter, then copies its text into the field that is
				// submitted.
				degreeAdapter.setSelectedPosition(position);
				tv_degree.setText((String) degreeAdapter.getItem(position));
				degreePicker.dismiss();
			}
		});
		entranceYearPicker = new SpinnerChoiceDialog(this);
		entranceYearPicker.setTitleText("请选择入学年份");
		entranceYearPicker.setAdapter(entranceYearAdapter);
		entranceYearPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				entranceYearAdapter.setSelectedPosition(position);
				tv_entrance_time.setText((String) entranceYearAdapter.getItem(position));
				entranceYearPicker.dismiss();
			}
		});
	}
	
	private void submitEducationInfo() {
		final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
		final User user = QxhApplication.getCurrentUser();
		// All values come from the displayed fields, trimmed.
		String school = tv_school.getText().toString().trim();
		String degree = tv_degree.getText().toString().trim();
		String major = cet_major.getText().toString().trim();
		String entranceTime = tv_entrance_time.getText().toString().trim();
		String device_id = QxhApplication.deviceGuid;
		// selectedCity is set only by a school result from the chooser.
		String city = selectedCity.trim();
		UserApi.updateSchoolInfo(user.user_id, school, degree, major, entranceTime, city, device_id, new DialogResponseListener(this, loadingDialog) {
			
			@Override
			public void onResponse(Object response) {
				handleResponse((JSONObject) response);
			}
			
			@Override
			public void handleResponse(JSONObject json) {
				// The loading dialog is dismissed before any branch runs.
				loadingDialog.dismiss();
				String status = json.optString("status");
				// Success is matched ignoring case, while the two error statuses below are matched
				// exactly.
				if("SUCCESS".equalsIgnoreCase(status)) {
					VerifyItem items[] = user.verify_items;
					// Only the first item named college_info is changed.
					for(VerifyItem item : items) {
						String n = item.name;
						if("college_info".equalsIgnoreCase(n)) {
							item.verify_state = VerifyItem.VERIFIED;
							break;
						}
					}
					// The changed user is stored before the next screen opens and before the full
					// reload.
					UserStore.saveUser(user);
					gotoActivity(CalculateRPActivity.class);
					UserApi.loadAll();
				} else {
					String message = json.optString("message");
					// Both statuses reload and send the user to ContainerActivity tab 2. Only
					// INVALID_COLLEGE_INFO marks the item failed and keeps the server message as
					// reject_comment.
					if("INVALID_COLLEGE_INFO".equals(status) || "REJECT".equals(status)) {
						UserApi.loadAll();
						if("INVALID_COLLEGE_INFO".equals(status)) {
							Logger.logDebug("INVALID_COLLEGE_INFO");
							// The user is fetched again from QxhApplication here, not reused from
							// the outer variable.
							User user = QxhApplication.getCurrentUser();
							VerifyItem[] items = user.verify_items;
							for(VerifyItem i : items) {
								String name = i.name;
								if("college_info".equalsIgnoreCase(name)) {
									i.verify_state = VerifyItem.VERIFY_FAILED;
									Logger.logDebug("update user verify state college info");
									break;
								}
							}
							user.reject_comment = message;
							UserStore.saveUser(user);
						}
						Intent intent = new Intent(InputEducationInfoActivity.this, ContainerActivity.class);
						intent.putExtra("tab", 2);
						startActivity(intent);
					} else {
						// Any other status only shows the server message and leaves the form as it
						// is.
						showToast(message, Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back does not return to the previous screen. It opens ContainerActivity with
			// FLAG_ACTIVITY_CLEAR_TOP, the same as the up button below.
			gotoActivityWithFlags(ContainerActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			gotoActivityWithFlags(ContainerActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
