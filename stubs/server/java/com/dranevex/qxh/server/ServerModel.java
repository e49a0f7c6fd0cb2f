/*
 * Stand-in for the app's HTTP backend (not the real service): the records the stand-in server keeps
 * in memory. Public fields carry the JSON names the app reads; data.json fills them.
 */
package com.dranevex.qxh.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ServerModel {

    /** verify_state values; the two "to do" states are negative, as the app tests verify_state < 0. */
    public static final int PENDING_UPLOAD = -2;
    public static final int VERIFY_FAILED = -1;
    public static final int PENDING_VERIFY = 0;
    public static final int VERIFIED = 1;

    public static class User {
        public long user_id;
        public String cellphone;
        public String identity_id;
        public String user_name;
        public String email;
        public String avatar_url;
        /** NORMAL, INACTIVE, REJECT, BLOCK or TEMP_BLOCKED. */
        public String state;
        public String org;
        public String org_desc;
        public String level_comment;
        public String reject_title;
        public String reject_comment;
        public String bill_duration;
        public String unsettled_duration;
        public boolean is_overdue;
        public BigDecimal credit_limit = BigDecimal.ZERO;
        public BigDecimal usable_balance = BigDecimal.ZERO;
        public BigDecimal amount_to_repay = BigDecimal.ZERO;
        public BigDecimal unsettled_amount = BigDecimal.ZERO;
        public BigDecimal bill_amount = BigDecimal.ZERO;
        public BigDecimal interest = BigDecimal.ZERO;
        public BigDecimal email_increase = BigDecimal.ZERO;
        public int bill_day;
        public int repay_day;
        public int total_coupon_count;
        public long expected_repay_date;
        public long last_bill_id;
        /** Shown by InterestDetailActivity while the bill has interest. */
        public InterestDetail interest_detail;
        public List<VerifyItem> verify_items = new ArrayList<VerifyItem>();
        public List<BankCard> bound_bank_cards = new ArrayList<BankCard>();
        /** Server only: md5(salt + password) as the app sends it. */
        public String password;
        /** Server only: device_guid values that may log in without an SMS check. */
        public List<String> devices = new ArrayList<String>();
    }

    public static class VerifyItem {
        /** photo, photo_with_id or college_info. */
        public String name;
        public int verify_state;
        public boolean mandatory_for_activate;
        public String sample_url;
        public int width;
    }

    public static class BankCard {
        public String card_id;
        public String bank_id;
        public String bank_name;
        public String bank_icon_url;
        public String card_tail_no;
        public int card_type;
        public String card_type_str;
        public String bank_card_cellphone;
        public boolean supported;
    }

    public static class City {
        public String name;
        public double latitude;
        public double longitude;
        /** A located point belongs to the nearest city within this radius. */
        public double radius_km;
        public boolean opened;
    }

    public static class Merchant {
        public long merchant_id;
        public String merchant_account_no;
        public String merchant_short_code;
        public String short_name;
        public String merchant_address;
        public String[] service_phone;
        public String art_url;
        public String logo_url;
        public int discount_phase;
        public List<Discount> merchant_discount = new ArrayList<Discount>();
        public double latitude;
        public double longitude;
        public double altitude;
        /** Online-only merchants have no place: they show in every city and have no distance. */
        public boolean remote;
        public String description;
        public String notification;
        /** Shown only from this time on. */
        public long online_time;
        /** 0 food, 1 entertainment, 2 life (the app's Merchant.TYPE_*). */
        public int category;
        /** City name (City.name); null for remote merchants. */
        public String city;
        /** Popularity; the hot list without a location is sorted by it, highest first. */
        public int hot;
        /** Server only: what merchantShareInfo answers; null = the app's own defaults. */
        public MerchantShare share;
    }

    /** The WeChat share texts of a merchant; an empty value leaves the app's default. */
    public static class MerchantShare {
        public String weixin_title;
        public String weixin_desc;
        public String weixin_link;
        public String weixin_img_url;
    }

    public static class Discount {
        /** Lines separated by "\n". */
        public String detail;
        /** 0-4, the app's MerchantDiscount constants. */
        public int activity_type;
        public String icon_url;
        public String discount_description;
        public long discount_begin_date;
        public long discount_end_date;
        /** Server only: the share of the price paid while it runs (0.90 = 10% off); null = no price change. */
        public BigDecimal rate;
    }

    public static class Banner {
        public String activity_img_url;
        /** 1 merchant (context = merchant_account_no), 2 web page (context = URL), 3 app route key. */
        public int banner_type;
        public String context;
        public String description;
        /** null = every city. */
        public String city;
    }

    public static class Message {
        public long id;
        /** 0 = sent to every user. */
        public long user_id;
        public String message;
        public String context;
        public long create_time;
        /** "orderdetail" (context = order_no), "webview" (context = URL) or an app route key. */
        public String app_target;
    }

    public static class Order {
        public long order_id;
        public String order_no;
        public long user_id;
        /** 0 merchant payment, 1/2 AA, 3 refund, 4 mobile recharge. */
        public int type;
        public String merchant_account_no;
        public String item_name;
        public String description;
        /** Payments are negative. */
        public BigDecimal amount = BigDecimal.ZERO;
        public BigDecimal original_amount = BigDecimal.ZERO;
        public BigDecimal deduction = BigDecimal.ZERO;
        public BigDecimal user_deduction = BigDecimal.ZERO;
        public String user_deduction_description;
        public long pay_time;
        public String recharge_status;
        /** The order a refund (type 3) gives money back for. */
        public String bound_order_no;
        /** The AA session started for this order; 0 = none. */
        public long aa_session_id;
        /** AA orders (types 1/2) only: the other person's name, shown as the order's payee or payer. */
        public String merchant_short_name;
    }

    /** A mobile top-up face value one carrier sells, and what the user pays for it. */
    public static class RechargeItem {
        public long item_id;
        /** RechargeCarrier.name. */
        public String carrier;
        public String face_value;
        public BigDecimal price = BigDecimal.ZERO;
    }

    /** A mobile carrier and the number prefixes (first three digits) it owns. */
    public static class RechargeCarrier {
        public String name;
        public List<String> prefixes = new ArrayList<String>();
    }

    public static class Repayment {
        public String repayment_no;
        public long user_id;
        public BigDecimal amount = BigDecimal.ZERO;
        /** PAID, FAILED or PROCESSING. */
        public String state;
        public long repay_time;
        public long card_id;
        /** How the amount was split when it was paid (zero while not paid). */
        public BigDecimal bill_amount = BigDecimal.ZERO;
        public BigDecimal interest = BigDecimal.ZERO;
        public BigDecimal unsettled_amount = BigDecimal.ZERO;
        public String bill_duration;
        public String unsettled_duration;
        public InterestDetail interest_detail;
        public String bank_name;
        public String bank_card_tail_no;
        /** Server only, for FAILED: the reason (message) and more_info. */
        public String fail_reason;
        public String more_info;
    }

    /** interest_detail of a user's bill or of a repayment that paid interest. */
    public static class InterestDetail {
        public String interest_ratio;
        public BigDecimal bill_amount = BigDecimal.ZERO;
        public String expected_repay_time;
        public int overdue_day;
    }

    /** One row of the bank list: card numbers starting with bin are of this bank and card type. */
    public static class Bank {
        public String bin;
        public String bank_id;
        public String bank_name;
        public String bank_icon_url;
        /** 1 credit, 2 debit. */
        public int card_type;
        public String card_type_str;
        public boolean supported;
        /** Largest single repayment the bank takes; null = no limit. */
        public BigDecimal single_limit;
        /** 0: the bank answers a repayment at once; else it is PROCESSING for this many ms. */
        public long settle_ms;
    }

    /** A repayment whose SMS code was sent (server only). */
    public static class RepayRequest {
        public String repayment_no;
        public long user_id;
        public BigDecimal amount = BigDecimal.ZERO;
        /** The card paid with; a new card gets its card_id when the repayment is paid. */
        public BankCard card;
        public boolean new_card;
        /** The bank of the card, or null when the list has none. */
        public Bank bank;
        /** The record, once the SMS code was used. */
        public Repayment repayment;
        /** When a PROCESSING repayment is settled by the bank. */
        public long settle_at;
    }

    /** Proof of a pay password check (verifyPassword), for the calls that send it as nonce. */
    public static class PayNonce {
        public String nonce;
        public long user_id;
        public String usage;
        public long expires_at;
    }

    /** A degree the colleges teach: its length, and the limit and comment a new student gets. */
    public static class CollegeLevel {
        public String name;
        public int years;
        public BigDecimal credit_limit = BigDecimal.ZERO;
        public String level_comment;
    }

    /** A registration whose SMS code was checked, waiting for its login password (server only). */
    public static class Registration {
        public String nonce;
        public String cellphone;
        public String identity_id;
        public String name;
        public String device_guid;
        public long expires_at;
    }

    /** A file the app uploaded, served under /img/ by its name (server only). */
    public static class Upload {
        public String name;
        public long user_id;
        public byte[] bytes;
    }

    /**
     * A coupon of one user: coupon_type 0 campaign bonus, 1 voucher (bought for price). It takes up
     * to amount off one payment of at least min_tx_amount at the merchants of
     * available_merchant_ids (null = every merchant) between available_from and expire_at.
     */
    public static class Coupon {
        public long coupon_object_id;
        public long user_id;
        public int coupon_type;
        public String description;
        public String short_rule_desc;
        public String detail_description;
        public BigDecimal amount = BigDecimal.ZERO;
        public BigDecimal min_tx_amount = BigDecimal.ZERO;
        /** false: a face value above the amount due is lost (the app asks before using it). */
        public boolean has_change;
        public long available_from;
        public long expire_at;
        public long[] available_merchant_ids;
        /** What a voucher cost; a refund pays it back. */
        public BigDecimal price = BigDecimal.ZERO;
        public boolean refundable_any_time;
        public boolean auto_refundable;
        /** Server only: the order that used it, 0 = unused. */
        public long used_order_id;
        /** Server only: the voucher was refunded. */
        public boolean refunded;
    }

    /** An item a campaign page sells at a fixed price (createShopOrder). */
    public static class ShopItem {
        public long item_meta_id;
        public String merchant_account_no;
        public String item_name;
        public BigDecimal price = BigDecimal.ZERO;
        public boolean can_use_coupon;
    }

    /** The security question a large payment must pass (server only). */
    public static class SecQuestion {
        public long user_id;
        public String question;
        /** null = the answer is typed. */
        public String[] choice;
        public String answer;
    }

    /** What a successful payment offers next (next_action, pop_action of the pay answer). */
    public static class OrderAction {
        public String title;
        public String icon_url;
        /** An app route key (AppConfig.activityRouteMap). */
        public String target;
    }

    /** When a payment needs a second check. */
    public static class PayRules {
        /** A payment of at least this needs an SMS code. */
        public BigDecimal sms_amount = new BigDecimal("500");
        /** A payment of at least this needs the security question (the SMS code without one). */
        public BigDecimal question_amount = new BigDecimal("1000");
        /** An order placed farther than this from its merchant's place is refused as risky. */
        public double risky_distance_km = 100;
        /** Wrong pay passwords in a row that lock paying until the password is changed. */
        public int password_max_fails = 5;
    }

    /**
     * An AA collection (server only): the owner splits the paid order order_no (amount, the
     * original price with an AA coupon) among user_count people; each other person pays a share
     * through a type 2 order. aa_code_expire_at ends paying by the code; user_count 0 = not set.
     */
    public static class AaSession {
        public long aa_session_id;
        public String aa_session_code;
        public long owner_user_id;
        public String order_no;
        public BigDecimal amount = BigDecimal.ZERO;
        public int user_count;
        /** The AA coupon used, 0 = none. */
        public long coupon_object_id;
        public long aa_code_expire_at;
        public List<AaShare> shares = new ArrayList<AaShare>();
    }

    /** One payer's share of an AA session: unpaid while its order waits to be paid (server only). */
    public static class AaShare {
        public long user_id;
        public String order_no;
        public boolean paid;
    }

    /** An order of createOrder/createShopOrder waiting to be paid (server only). */
    public static class PendingPay {
        /** Joins ServerState.orders with its pay_time once paid; amount is minus what is paid. */
        public Order order;
        /** 0 = no coupon. */
        public long coupon_object_id;
        /** Where the order was placed; NaN when unknown. */
        public double latitude = Double.NaN;
        public double longitude = Double.NaN;
        /** null, "sms" or "question": the second check payS asked for. */
        public String check;
    }

    /** Wrong pay passwords in a row, counted while the password stays the same (server only). */
    public static class PayLock {
        public String password;
        public int fails;
    }

    /** One SMS the server "sent"; the phone is the device that gets it. */
    public static class Sms {
        public String cellphone;
        /** login, reset_pwd, pay or register. */
        public String type;
        public String code;
        public String text;
        public long sent_at;
        public boolean used;
    }

    /** A password login from an unknown device, waiting for its SMS code. */
    public static class PendingLogin {
        public String nonce;
        public long user_id;
        public String device_guid;
        public long expires_at;
    }

    /** One line of a user's customer-service chat (花花在线). */
    public static class Feedback {
        public long id;
        public long user_id;
        public String feedback;
        public long create_time;
        /** 0 sent by the user, 1 answered by customer service. */
        public int feedback_type;
        /** Avatar of customer service; null on the user's lines. */
        public String huahua_url;
    }

    /** An invite-a-friend offer for users whose credit limit is at least min_limit. */
    public static class Promotion {
        public int min_limit;
        public String bonus;
        public String title;
        public String description;
        public String url;
    }

    /** The newest app version, and the phone models whose camera the app does not use. */
    public static class AppVersion {
        public int version_code;
        public boolean force_update;
        public String description;
        public String app_url;
        public List<String> camera_black_list = new ArrayList<String>();
    }

    public static class PushBinding {
        public String device_guid;
        public String push_user_id;
        public String push_channel_id;
        public String push_channel_type;
        /** -1 when registered while logged out. */
        public long user_id;
    }
}
