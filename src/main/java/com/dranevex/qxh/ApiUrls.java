/*
 * Holds the absolute address of every server endpoint as a string constant, all built once from a
 * single base address when the class first loads. QxhApplication also parses BASE to get the host
 * name that web pages must match to receive the session token.
 */
package com.dranevex.qxh;

/**
 * Server addresses. Every URL is BASE + "/api/" + the constant's name without the "Url"
 * suffix. BASE is read from the system property qxh.api.base, so a run can point it at a local
 * server.
 */
public class ApiUrls {
    /**
     * This is read once, when the class initializes. Setting qxh.api.base later in the process
     * changes nothing, because every URL below has already been concatenated from the old value.
     * The value is used as scheme plus host with no trailing slash, since "/api/" is appended
     * directly. With the default, hostName in QxhApplication becomes "api.service.example".
     */
    public static final String BASE = System.getProperty("qxh.api.base", "https://api.service.example");

    /**
     * Java forbids reading a static field by its simple name before its declaration, so BASE has
     * to stay above all of these. Each constant is then computed in declaration order during class
     * initialization.
     */
    public static final String accountStateUrl = BASE + "/api/accountState";
    public static final String allBankCardsUrl = BASE + "/api/allBankCards";
    public static final String bankInfoByCardNoUrl = BASE + "/api/bankInfoByCardNo";
    public static final String billPageUrl = BASE + "/api/billPage";
    public static final String bindCardUrl = BASE + "/api/bindCard";
    public static final String boundCardsUrl = BASE + "/api/boundCards";
    public static final String changePasswordUrl = BASE + "/api/changePassword";
    public static final String collegeOptionsUrl = BASE + "/api/collegeOptions";
    public static final String collegesByCityUrl = BASE + "/api/collegesByCity";
    public static final String createOrderUrl = BASE + "/api/createOrder";
    public static final String createShopOrderUrl = BASE + "/api/createShopOrder";
    public static final String getRepaymentUrl = BASE + "/api/getRepayment";
    public static final String hotMerchantUrl = BASE + "/api/hotMerchant";
    public static final String loginByCellphoneUrl = BASE + "/api/loginByCellphone";
    public static final String loginConfirmUrl = BASE + "/api/loginConfirm";
    public static final String loginUrl = BASE + "/api/login";
    public static final String logoutUrl = BASE + "/api/logout";
    public static final String merchantBannersUrl = BASE + "/api/merchantBanners";
    public static final String merchantCitiesUrl = BASE + "/api/merchantCities";
    public static final String merchantDetailByShortCodeUrl = BASE + "/api/merchantDetailByShortCode";
    public static final String merchantDetailUrl = BASE + "/api/merchantDetail";
    public static final String merchantListByCategoryUrl = BASE + "/api/merchantListByCategory";
    public static final String merchantListUrl = BASE + "/api/merchantList";
    public static final String merchantSearchUrl = BASE + "/api/merchantSearch";
    public static final String merchantShareInfoUrl = BASE + "/api/merchantShareInfo";
    public static final String messageListUrl = BASE + "/api/messageList";
    public static final String mobileRechargeCreateOrderUrl = BASE + "/api/mobileRechargeCreateOrder";
    public static final String mobileRechargeQueryUrl = BASE + "/api/mobileRechargeQuery";
    public static final String nearbyMerchantUrl = BASE + "/api/nearbyMerchant";
    public static final String orderDetailUrl = BASE + "/api/orderDetail";
    public static final String orderListByOffsetUrl = BASE + "/api/orderListByOffset";
    /**
     * The names payC and paySUrl are kept as they stand. They are two separate endpoints that
     * differ only in the path segment.
     */
    public static final String payCUrl = BASE + "/api/payC";
    public static final String paySUrl = BASE + "/api/payS";
    public static final String preCalculateOrderUrl = BASE + "/api/preCalculateOrder";
    public static final String promotionsUrl = BASE + "/api/promotions";
    public static final String registerPushIdUrl = BASE + "/api/registerPushId";
    public static final String registerUrl = BASE + "/api/register";
    public static final String repayUrl = BASE + "/api/repay";
    public static final String repaymentDetailUrl = BASE + "/api/repaymentDetail";
    public static final String repaymentSysNoteUrl = BASE + "/api/repaymentSysNote";
    public static final String requestBindRepayDynCodeUrl = BASE + "/api/requestBindRepayDynCode";
    public static final String requestRepayDynCodeUrl = BASE + "/api/requestRepayDynCode";
    public static final String resetPasswordNonceUrl = BASE + "/api/resetPasswordNonce";
    public static final String resetPasswordUrl = BASE + "/api/resetPassword";
    public static final String sendDynCodeAuthUrl = BASE + "/api/sendDynCodeAuth";
    public static final String sendEmailCodeUrl = BASE + "/api/sendEmailCode";
    public static final String submitInvitingFriendUrl = BASE + "/api/submitInvitingFriend";
    public static final String unbindCardUrl = BASE + "/api/unbindCard";
    public static final String updateCollegeInfoUrl = BASE + "/api/updateCollegeInfo";
    public static final String updateEmailUrl = BASE + "/api/updateEmail";
    public static final String updatePhotoUrl = BASE + "/api/updatePhoto";
    public static final String updateProfileUrl = BASE + "/api/updateProfile";
    public static final String uploadUrl = BASE + "/api/upload";
    /**
     * Every path segment is appended as it stands, with no encoding. Callers add any query or body
     * themselves.
     */
    public static final String verifyPasswordUrl = BASE + "/api/verifyPassword";

    // AA, coupon, geocoding and camera blacklist requests (AaApi, CouponApi, MapApi, MiscApi).
    public static final String aaCreateOrderUrl = BASE + "/api/aaCreateOrder";
    /**
     * The same rule holds for this group: the path is the constant's name without "Url". Renaming
     * a constant therefore also requires changing its string to keep the two in step.
     */
    public static final String aaSummaryUrl = BASE + "/api/aaSummary";
    public static final String aaRelatedOrdersUrl = BASE + "/api/aaRelatedOrders";
    public static final String aaSessionUrl = BASE + "/api/aaSession";
    public static final String aaUserCountUrl = BASE + "/api/aaUserCount";
    public static final String aaPayOrderUrl = BASE + "/api/aaPayOrder";
    public static final String couponListUrl = BASE + "/api/couponList";
    public static final String couponDetailUrl = BASE + "/api/couponDetail";
    public static final String shopCouponsUrl = BASE + "/api/shopCoupons";
    public static final String couponRefundUrl = BASE + "/api/couponRefund";
    /**
     * Reverse geocoding goes to this server under BASE, not straight to a map provider.
     */
    public static final String reverseGeocodeUrl = BASE + "/api/reverseGeocode";
    /**
     * ContainerActivity.checkUpdate calls MiscApi.getCameraBlackList and reads "version_code" and
     * "app_url" from its "data" object. So the reply from this endpoint also carries the update
     * information. Changing its response shape affects both the blacklist and the update check.
     */
    public static final String cameraBlackListUrl = BASE + "/api/cameraBlackList";

    // Customer-service chat 花花在线 (FeedbackApi).
    public static final String feedbackListUrl = BASE + "/api/feedbackList";
    /**
     * This is the sending half of the chat. feedbackListUrl above reads the same conversation.
     */
    public static final String sendFeedbackUrl = BASE + "/api/sendFeedback";
}
