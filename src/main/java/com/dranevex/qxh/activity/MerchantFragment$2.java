package com.dranevex.qxh.activity;

import android.app.Dialog;

import com.google.gson.Gson;
import com.dranevex.qxh.AppConfig;
import com.dranevex.qxh.api.DialogResponseListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the switch-city prompt only when the current city is in the opened-city list.
 */
class MerchantFragment$2 extends DialogResponseListener
{

	MerchantFragment$2(MerchantFragment fragment, BaseActivity activity, Dialog dialog)
	{
		super(activity, dialog);
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(JSONObject response) {
		JSONArray cityList = response.optJSONArray("data");
		List<String> allCity =
				new Gson()
						.fromJson(cityList.toString(), new MerchantFragment$2$1(this).getType());
		for (String c : allCity) {
			// Matches when the current city name begins with an opened city's name. A null current
			// city never matches.
			if (AppConfig.lastCurrentCity != null
					&& AppConfig.lastCurrentCity.startsWith(c)) {
				//当前城市已开通，提示切换
				fragment.showSwitchCityDialog();
				// Stops at the first match, so one response shows the dialog at most once.
				break;
			}
		}
	}
	
	final MerchantFragment fragment;
	
}
