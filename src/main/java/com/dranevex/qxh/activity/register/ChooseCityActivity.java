/*
 * Lists the cities handed over by the caller, marks the current one, and on a tap loads that
 * city's schools and opens ChooseSchoolActivity with them. The chosen school and city come back
 * through onActivityResult under request code 3001 and are passed unchanged to this screen's own
 * caller before it closes. The city and school fields carry the current choice from the intent
 * extras through the tap handler and the school request to the result.
 */
package com.dranevex.qxh.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranevex.qxh.R;
import com.dranevex.qxh.adapter.SingleChoiceAdapter;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.UserApi;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.util.DialogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ChooseCityActivity extends BaseActivity{

	private ListView lv_city;
	
	SingleChoiceAdapter adapter;
	
	/**支持城市参数列表*/
	private ArrayList<String> supportedCities;
	
	/**
	 * Filled by loadSchools right before openChooseSchool sends it on as "supported_schools".
	 */
	ArrayList<String> supportedSchools;
	
	String city;
	
	/**
	 * Taken from the intent and passed through so the school screen can mark it; replaced by the
	 * returned school.
	 */
	private String school;
	
	/**
	 * Sends the tapped city to UserApi.getCollegesByCity. On success, the "data" array holds that city's
	 * school names. An absent or empty array only shows a toast, and the school screen is not
	 * opened.
	 */
	private void loadSchools(final String city) {
		
		final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
		UserApi.getCollegesByCity(city, new DialogResponseListener(this, loadingDialog){
			
			@Override
			public void onSuccess(JSONObject response) {
				JSONArray array = response.optJSONArray("data");
				if(array == null || array.length() == 0) {
					showToast("该城市暂无开通学校", Toast.LENGTH_SHORT);
					return;
				}
				Type listType = new TypeToken<ArrayList<String>>() {}.getType();
				Gson gson = new Gson();
				supportedSchools = (ArrayList<String>) gson.fromJson(array.toString(), listType);
				openChooseSchool();
			}
		});
	}
	
	/**
	 * Needs lv_city already looked up, and expects the launching intent to carry extras with
	 * "supported_cities", "city" and "school".
	 */
	private void initCityList() {
		adapter = new SingleChoiceAdapter(this);
		lv_city.setAdapter(adapter);
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hides the previous row's check mark before showing the tapped one. Only a
				// non-negative position whose row is on screen is cleared.
				int lastPosition = adapter.getSelectedPosition();
				// getChildAt takes an index among the rows on screen, so the first visible
				// position is subtracted: lastPosition 12 with row 10 first visible gives child 2;
				// a row off screen yields null.
				View lastView = parent.getChildAt(lastPosition - parent.getFirstVisiblePosition());
				if(lastPosition >= 0 && lastView != null) {
					((ImageView) lastView.findViewById(R.id.iv_img)).setVisibility(View.GONE);
				}
				((ImageView) view.findViewById(R.id.iv_img)).setVisibility(View.VISIBLE);
				// Stored before the request, because openChooseSchool reads city when the
				// response arrives.
				city = (String) adapter.getItem(position);
				adapter.setSelectedItem(city);
				loadSchools(city);
			}
		});
		
		// 注入参数
		supportedCities = (ArrayList<String>) getIntent().getExtras().get("supported_cities");
		city = getIntent().getExtras().getString("city");
		school = getIntent().getExtras().getString("school");
		adapter.setItems(supportedCities);
		// Marks the city the caller last chose, if it is in the list.
		adapter.setSelectedItem(city);
	}
	
	final void openChooseSchool(){
		Intent intent = new Intent(ChooseCityActivity.this, ChooseSchoolActivity.class);
		intent.putExtra("supported_schools", supportedSchools);
		intent.putExtra("city", city);
		intent.putExtra("school", school);
		// 3001 is the same code that onActivityResult checks.
		startActivityForResult(intent, 3001);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A result without a "school" extra leaves this screen open on the city list.
		if(requestCode == 3001 && resultCode == Activity.RESULT_OK && data != null && data.getExtras().containsKey("school")) {
			school = data.getExtras().getString("school");
			city = data.getStringExtra("city");
			// 返回值
			Intent intent = new Intent();
			intent.putExtra("school", school);
			intent.putExtra("city", city);
			setResult(Activity.RESULT_OK, intent);
			// Closing here returns the pair straight to the screen that opened the city list.
			finish();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city);
		
		// 查找控件
		lv_city = (ListView)findViewById(R.id.lv_city);
					
		// 页面逻辑
		initCityList();
	}
	
}
