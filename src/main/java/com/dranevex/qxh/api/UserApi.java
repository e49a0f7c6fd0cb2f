/*
 * Static helpers for account, login, registration, password, profile and college requests, each
 * building a parameter map and passing it to RequestHelper. Login, registration, SMS, password
 * reset and college lookups start from RequestHelper.baseParams; the rest start from
 * authorizedParams. device_guid comes from the caller in some methods and from
 * QxhApplication.deviceGuid in others. logout and getPromotion read
 * QxhApplication.getCurrentUser(), and changePassword reads UserStore.getUser(), so a user must be
 * present first. The account-state endpoint is reached both through fetchProfile with a callback
 * and through sendProfileRequest via ImageLoaderHolder without one.
 */
package com.dranevex.qxh.api;

import com.android.volley.Request;
import com.dranevex.qxh.ApiUrls;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.util.UserStore;

import java.util.Map;

import org.json.JSONObject;

public class UserApi {

	/**
	 * Fires two account-state requests back to back, with include_profile true and then false, and
	 * gives neither a callback. Nothing here controls which one completes first.
	 */
	public static void loadAll() {
		sendProfileRequest(true);
		sendProfileRequest(false);
	}

	/**
	 * Shortcut for a GET with include_profile set to true.
	 */
	public static void loadProfile(ApiCallback<JSONObject> callback) {
		fetchProfile(true, true, callback);
	}

	/**
	 * Sends include_profile false and lets the caller choose between GET and POST.
	 */
	public static void fetchProfileBrief(boolean useGet, ApiCallback<JSONObject> callback) {
		fetchProfile(useGet, false, callback);
	}

	/**
	 * useGet only selects the HTTP method; both branches send the same params to accountStateUrl.
	 */
	public static void fetchProfile(boolean useGet, boolean fetchAll, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		params.put("include_profile", fetchAll ? "true" : "false");
		if (useGet) {
			RequestHelper.sendRequest(Request.Method.GET, ApiUrls.accountStateUrl, params, callback);
		} else {
			RequestHelper.sendRequest(Request.Method.POST, ApiUrls.accountStateUrl, params, callback);
		}
	}

	/**
	 * Differs from loginByCellphone only by sending the caller's nonce instead of a cellphone and
	 * by posting to loginUrl.
	 */
	public static void loginWithPassword(String nonce, String identityId, String password,
	                                     String deviceGid, ApiCallback<JSONObject> callback) {
		// The login, registration, SMS and reset calls start from baseParams instead of
		// authorizedParams.
		Map<String, String> params = RequestHelper.baseParams();
		params.put("nonce", nonce);
		params.put("identity_id", identityId);
		params.put("password", password);
		params.put("device_guid", deviceGid);
		RequestHelper.sendRequest(Request.Method.POST, ApiUrls.loginUrl, params, callback);
	}

	public static void loginByCellphone(String identityId, String cellphone, String password,
	                                    String deviceGuid, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.baseParams();
		params.put("cellphone", cellphone);
		params.put("identity_id", identityId);
		params.put("password", password);
		params.put("device_guid", deviceGuid);
		RequestHelper.sendRequest(Request.Method.POST, ApiUrls.loginByCellphoneUrl, params, callback);
	}

	/**
	 * Posts the SMS code with cellphone, nonce and device_guid to loginConfirmUrl; the code is
	 * forwarded as typed, with no format check here.
	 */
	public static void verifySmsCode(String cellphone, String nonce, String smsCode, String deviceGuid, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.baseParams();
		params.put("cellphone", cellphone);
		params.put("nonce", nonce);
		params.put("sms_code", smsCode);
		params.put("device_guid", deviceGuid);
		RequestHelper.sendRequest(Request.Method.POST, ApiUrls.loginConfirmUrl, params, callback);
	}

	/**
	 * Posts to resetPasswordNonceUrl and sends the idcard argument under the identity_id key, as
	 * registerUser and resetPassword also do.
	 */
	public static void verifySmsAuth(String cellphone, String idcard, String smsCode, String smsAuthType, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.baseParams();
		params.put("cellphone", cellphone);
		params.put("identity_id", idcard);
		params.put("sms_code", smsCode);
		params.put("sms_auth_type", smsAuthType);
		RequestHelper.sendRequest(Request.Method.POST, ApiUrls.resetPasswordNonceUrl, params, callback);
	}

	/**
	 * The only SMS call sent as GET; smsAuthType is forwarded unchanged as sms_auth_type.
	 */
	public static void sendSmsCode(String cellphone, String smsAuthType, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.baseParams();
		params.put("cellphone", cellphone);
		params.put("sms_auth_type", smsAuthType);
		RequestHelper.sendRequest(Request.Method.GET, ApiUrls.sendDynCodeAuthUrl, params, callback);
	}

	/**
	 * userType is sent as its decimal string, defaultName goes under the name key, and allow_other
	 * is always the string "true".
	 */
	public static void registerUser(String cellphone, String idcard, String defaultName, String smsCode,
	                                String deviceGuid, int userType, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.baseParams();
		params.put("cellphone", cellphone);
		params.put("identity_id", idcard);
		params.put("name", defaultName);
		params.put("sms_code", smsCode);
		params.put("device_guid", deviceGuid);
		params.put("user_type", String.valueOf(userType));
		params.put("allow_other", "true");
		RequestHelper.sendRequest(Request.Method.POST, ApiUrls.registerUrl, params, callback);
	}

	/**
	 * Builds the params from the current user's cellphone, so it fails if
	 * QxhApplication.getCurrentUser() returns null. It passes an EmptyResponseListener instead of
	 * a callback from the caller, so the caller gets no result.
	 */
	public static void logout() {
		Map<String, String> params = RequestHelper.authorizedParams();
		params.put("cellphone", QxhApplication.getCurrentUser().cellphone);
		params.put("device_guid", QxhApplication.deviceGuid);
		RequestHelper.sendRequest(Request.Method.POST, ApiUrls.logoutUrl, params, new EmptyResponseListener());
	}


	/**
	 * Uses an explicit 30000 ms timeout, unlike verifyEmail, which goes through sendRequest
	 * without one.
	 */
	public static void sendEmailCode(String email, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		params.put("email", email);
		params.put("device_guid", QxhApplication.deviceGuid);
		RequestHelper.sendRequestWithTimeout(Request.Method.GET, ApiUrls.sendEmailCodeUrl, params, callback, 30000);
	}

	/**
	 * Sends the email, code and device_guid to updateEmailUrl in one POST.
	 */
	public static void verifyEmail(String email, String code, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		params.put("email", email);
		params.put("code", code);
		params.put("device_guid", QxhApplication.deviceGuid);
		RequestHelper.sendRequest(Request.Method.POST, ApiUrls.updateEmailUrl, params, callback);
	}

	public static void submitInvitingFriend(String cellphone, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		params.put("cellphone", cellphone);
		RequestHelper.sendRequest(Request.Method.POST, ApiUrls.submitInvitingFriendUrl, params, callback);
	}

	/**
	 * Takes the cellphone from UserStore.getUser(), not from QxhApplication.getCurrentUser() as
	 * logout does, so it depends on the stored user being present.
	 */
	public static void changePassword(String oldPwd, String newPwd, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		params.put("cellphone", UserStore.getUser().cellphone);
		params.put("old_password", oldPwd);
		params.put("new_password", newPwd);
		RequestHelper.sendRequest(Request.Method.POST, ApiUrls.changePasswordUrl, params, callback);
	}

	/**
	 * Starts from baseParams, so no logged-in session is needed; idcard is sent as identity_id and
	 * newPwd as password.
	 */
	public static void resetPassword(String cellphone, String idcard, String nonce, String newPwd,
	                                 ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.baseParams();
		params.put("cellphone", cellphone);
		params.put("identity_id", idcard);
		params.put("nonce", nonce);
		params.put("password", newPwd);
		RequestHelper.sendRequest(Request.Method.POST, ApiUrls.resetPasswordUrl, params, callback);
	}

	/**
	 * The avatar goes to updateProfileUrl under avatar_url, while updatePhoto below uses a
	 * separate endpoint and key.
	 */
	public static void updateAvatar(String avatar, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		params.put("avatar_url", avatar);
		params.put("device_guid", QxhApplication.deviceGuid);
		RequestHelper.sendRequest(Request.Method.POST, ApiUrls.updateProfileUrl, params, callback);
	}

	public static void updatePhoto(String imgUrl, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		params.put("photo_url", imgUrl);
		params.put("device_guid", QxhApplication.deviceGuid);
		RequestHelper.sendRequest(Request.Method.POST, ApiUrls.updatePhotoUrl, params, callback);
	}

	public static void getPromotion(ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		// credit_limit is truncated by intValue before it is sent; for example 1999.99 becomes
		// "1999".
		params.put("limit", String.valueOf(QxhApplication.getCurrentUser().credit_limit.intValue()));
		RequestHelper.sendRequest(Request.Method.GET, ApiUrls.promotionsUrl, params, callback);
	}

	/**
	 * userId is sent explicitly as user_id in addition to authorizedParams. The string fields and
	 * the caller's deviceGuid are forwarded without validation.
	 */
	public static void updateSchoolInfo(long userId, String college, String collegeLevel, String department,
	                                    String entryYear, String city, String deviceGuid, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		params.put("user_id", String.valueOf(userId));
		params.put("college", college);
		params.put("college_level", collegeLevel);
		params.put("department", department);
		params.put("entry_year", entryYear);
		params.put("city", city);
		params.put("device_guid", deviceGuid);
		RequestHelper.sendRequest(Request.Method.POST, ApiUrls.updateCollegeInfoUrl, params, callback);
	}

	/**
	 * Starts from baseParams, so the college lookups work without a session.
	 */
	public static void getCollegesByCity(String city, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.baseParams();
		params.put("city", city);
		RequestHelper.sendRequest(Request.Method.GET, ApiUrls.collegesByCityUrl, params, callback);
	}

	public static void getColleges(boolean fetchCollegeList, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.baseParams();
		// fetchCollegeList becomes the string "true" or "false" through String.valueOf.
		params.put("with_colleges", String.valueOf(fetchCollegeList));
		RequestHelper.sendRequest(Request.Method.GET, ApiUrls.collegeOptionsUrl, params, callback);
	}

	/**
	 * Unlike fetchProfile, it passes only the URL and params to ImageLoaderHolder.send, so there
	 * is no callback and the HTTP method is not chosen here.
	 */
	public static void sendProfileRequest(boolean fetchAll) {
		Map<String, String> params = RequestHelper.authorizedParams();
		params.put("include_profile", fetchAll ? "true" : "false");
		ImageLoaderHolder.send(ApiUrls.accountStateUrl, params);
	}
}
