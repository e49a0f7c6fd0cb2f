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
    }

    public static class Repayment {
        public String repayment_no;
        public long user_id;
        public BigDecimal amount = BigDecimal.ZERO;
        /** PAID, FAILED or PROCESSING. */
        public String state;
        public long repay_time;
        public long card_id;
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

    public static class PushBinding {
        public String device_guid;
        public String push_user_id;
        public String push_channel_id;
        public String push_channel_type;
        /** -1 when registered while logged out. */
        public long user_id;
    }
}
