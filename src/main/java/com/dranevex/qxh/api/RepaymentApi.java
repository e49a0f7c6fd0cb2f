/*
 * Static helpers that build parameter maps for repayment and bank card requests and hand them to
 * RequestHelper. Each method starts from RequestHelper.authorizedParams, adds its own fields and
 * sends, and the result arrives only through the supplied ApiCallback. The three payment
 * submissions use a 60000 ms timeout and the other card and password calls 30000 ms. The bill
 * page, system note and repayment detail queries go through sendRequest with no explicit timeout.
 * The two amount-building calls read QxhApplication.getCurrentUser() and the stored
 * "pay_amount_method", so a current user with its amounts set is needed first.
 */
package com.dranevex.qxh.api;

import com.android.volley.Request;
import com.dranevex.qxh.ApiUrls;
import com.dranevex.qxh.QxhApplication;
import com.dranevex.qxh.bean.BankCard;
import com.dranevex.qxh.bean.Repayment;
import com.dranevex.qxh.bean.User;
import com.dranevex.qxh.util.MoneyFormat;
import com.dranevex.qxh.util.UserStore;

import java.util.Map;

import org.json.JSONObject;

public class RepaymentApi {
	/**
	 * Pays with a card identified by card_id and bank_id rather than full card details, sending
	 * the nonce supplied by the caller.
	 */
	public static void submitCardPayment(BankCard card, String nonce, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		User user = QxhApplication.getCurrentUser();
		String payAmountMethod = UserStore.getString("pay_amount_method");
		// With pay_amount_method equal to AMOUNT_BILL (case ignored), only amount_to_repay is
		// sent. Any other value, including null, sends amount_to_repay plus unsettled_amount; for
		// example 100.00 and 20.50 give 120.50 before formatting.
		params.put("amount", "AMOUNT_BILL".equalsIgnoreCase(payAmountMethod) ? MoneyFormat.formatMoney(user.amount_to_repay) : MoneyFormat.formatMoney(user.amount_to_repay.add(user.unsettled_amount)));
		params.put("card_id", card.card_id);
		params.put("nonce", nonce);
		params.put("bank_id", card.bank_id);
		params.put("device_guid", QxhApplication.deviceGuid);
		// Only card_type 1 adds the CVV2; other types send no card_cvv2 key at all.
		if (1 == card.card_type) {
			params.put("card_cvv2", card.card_cvv2);
		}
		// A 60000 ms timeout here, twice the 30000 ms used by the listing and lookup calls.
		RequestHelper.sendRequestWithTimeout(Request.Method.GET, ApiUrls.requestBindRepayDynCodeUrl, params, callback, 60000);
	}

	public static void bindCard(Repayment repayment, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		// card_id is passed through String.valueOf, so a non-string id on the Repayment is sent as
		// its text form.
		params.put("card_id", String.valueOf(repayment.card_id));
		RequestHelper.sendRequestWithTimeout(Request.Method.POST, ApiUrls.bindCardUrl, params, callback, 30000);
	}

	public static void getBoundCards(ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		RequestHelper.sendRequestWithTimeout(Request.Method.GET, ApiUrls.boundCardsUrl, params, callback, 30000);
	}

	/**
	 * Computes the amount the same way as submitCardPayment, but sends the full card number, type,
	 * bank name and card cellphone instead of a stored card_id.
	 */
	public static void submitBankCardInfo(String bankCardCellphone, BankCard card, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		User user = QxhApplication.getCurrentUser();
		String payAmountMethod = UserStore.getString("pay_amount_method");
		params.put("amount", "AMOUNT_BILL".equalsIgnoreCase(payAmountMethod) ? MoneyFormat.formatMoney(user.amount_to_repay) : MoneyFormat.formatMoney(user.amount_to_repay.add(user.unsettled_amount)));
		params.put("card_no", card.card_no);
		params.put("card_type", String.valueOf(card.card_type));
		params.put("bank_id", card.bank_id);
		params.put("bank_name", card.bank_name);
		params.put("bank_card_cellphone", bankCardCellphone);
		params.put("device_guid", QxhApplication.deviceGuid);
		// For card_type 1 both the expiry time and the CVV2 are added; other types omit both keys.
		if (1 == card.card_type) {
			params.put("card_expire_time", card.card_expire_time);
			params.put("card_cvv2", card.card_cvv2);
		}
		RequestHelper.sendRequestWithTimeout(Request.Method.GET, ApiUrls.requestRepayDynCodeUrl, params, callback, 60000);
	}

	/**
	 * Unlike the two submissions above, the amount comes from the Repayment itself, not from the
	 * current user or pay_amount_method, and is sent together with repayment_no and the SMS code.
	 */
	public static void submitRepaymentSmsCode(String smsCode, Repayment repayment, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		params.put("amount", MoneyFormat.formatMoney(repayment.amount));
		params.put("repayment_no", repayment.repayment_no);
		params.put("sms_dyn_code", smsCode);
		RequestHelper.sendRequestWithTimeout(Request.Method.POST, ApiUrls.repayUrl, params, callback, 60000);
	}

	public static void queryCardInfo(String cardNo, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		params.put("card_no", cardNo);
		RequestHelper.sendRequestWithTimeout(Request.Method.GET, ApiUrls.bankInfoByCardNoUrl, params, callback, 30000);
	}

	public static void verifyPassword(String password, String usage, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		params.put("password", password);
		params.put("usage", usage);
		RequestHelper.sendRequestWithTimeout(Request.Method.POST, ApiUrls.verifyPasswordUrl, params, callback, 30000);
	}

	/**
	 * Sends the password together with the card_id, so the server checks it in the same request
	 * rather than through a prior verifyPassword call.
	 */
	public static void unbindCard(BankCard card, String password, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		params.put("card_id", card.card_id);
		params.put("password", password);
		RequestHelper.sendRequestWithTimeout(Request.Method.POST, ApiUrls.unbindCardUrl, params, callback, 30000);
	}

	public static void getAllBankCards(ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		RequestHelper.sendRequestWithTimeout(Request.Method.GET, ApiUrls.allBankCardsUrl, params, callback, 30000);
	}

	public static void getRepayment(String repaymentNo, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		params.put("repayment_no", repaymentNo);
		RequestHelper.sendRequestWithTimeout(Request.Method.GET, ApiUrls.getRepaymentUrl, params, callback, 30000);
	}

	/**
	 * page_no and page_size are sent as decimal strings with no range check here, so zero or
	 * negative values reach the server as given.
	 */
	public static void getBillPage(int pageNo, int pageSize, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		params.put("page_no", String.valueOf(pageNo));
		params.put("page_size", String.valueOf(pageSize));
		RequestHelper.sendRequest(Request.Method.GET, ApiUrls.billPageUrl, params, callback);
	}

	public static void getRepaymentSysNote(ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		RequestHelper.sendRequest(Request.Method.GET, ApiUrls.repaymentSysNoteUrl, params, callback);
	}

	public static void getRepaymentDetail(String repaymentNo, ApiCallback<JSONObject> callback) {
		Map<String, String> params = RequestHelper.authorizedParams();
		params.put("repayment_no", repaymentNo);
		RequestHelper.sendRequest(Request.Method.GET, ApiUrls.repaymentDetailUrl, params, callback);
	}
}
