/*
 * Stand-in for the app's HTTP backend (not the real service): the in-memory state of the stand-in
 * server, loaded from data.json. Tests read and change it through QxhServer.state().
 */
package com.dranevex.qxh.server;

import com.dranevex.qxh.server.ServerModel.Bank;
import com.dranevex.qxh.server.ServerModel.Banner;
import com.dranevex.qxh.server.ServerModel.City;
import com.dranevex.qxh.server.ServerModel.Discount;
import com.dranevex.qxh.server.ServerModel.Merchant;
import com.dranevex.qxh.server.ServerModel.Message;
import com.dranevex.qxh.server.ServerModel.Order;
import com.dranevex.qxh.server.ServerModel.PayNonce;
import com.dranevex.qxh.server.ServerModel.PendingLogin;
import com.dranevex.qxh.server.ServerModel.PushBinding;
import com.dranevex.qxh.server.ServerModel.RepayRequest;
import com.dranevex.qxh.server.ServerModel.Repayment;
import com.dranevex.qxh.server.ServerModel.Sms;
import com.dranevex.qxh.server.ServerModel.User;

import java.io.Reader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The lists below are the top-level keys of data.json. Time fields in data.json are offsets in ms
 * from the moment the file is loaded (negative = in the past); load() turns them into epoch ms.
 * Callers that touch the lists while the server runs should hold the lock of this object
 * (all methods here are synchronized, and so is the server's request dispatch).
 */
public class ServerState {

    public List<User> users = new ArrayList<User>();
    public List<City> cities = new ArrayList<City>();
    public List<Merchant> merchants = new ArrayList<Merchant>();
    public List<Banner> banners = new ArrayList<Banner>();
    public List<Message> messages = new ArrayList<Message>();
    public List<Order> orders = new ArrayList<Order>();
    public List<Repayment> repayments = new ArrayList<Repayment>();
    /** Mobile top-up: the merchant paid, the carriers by number prefix, the face values they sell. */
    public String recharge_merchant_account_no;
    public List<ServerModel.RechargeCarrier> recharge_carriers = new ArrayList<ServerModel.RechargeCarrier>();
    public List<ServerModel.RechargeItem> recharge_items = new ArrayList<ServerModel.RechargeItem>();
    /** Card number prefixes (bin) to bank and card type, for the repay card screens. */
    public List<Bank> banks = new ArrayList<Bank>();
    /** Note shown above the repayment screens; null or "" = none. */
    public String repayment_sys_note;
    /** Radius of nearbyMerchant, in metres. */
    public double nearby_radius_m = 5000;
    /** Users' coupons, shop items campaign pages sell, security questions and the pay rules (ServerPay). */
    public List<ServerModel.Coupon> coupons = new ArrayList<ServerModel.Coupon>();
    /** AA coupons (coupon_type 2): one lets its user split an order at its original price (ServerAa). */
    public List<ServerModel.Coupon> aa_coupons = new ArrayList<ServerModel.Coupon>();
    public List<ServerModel.ShopItem> shop_items = new ArrayList<ServerModel.ShopItem>();
    public List<ServerModel.SecQuestion> sec_questions = new ArrayList<ServerModel.SecQuestion>();
    public ServerModel.PayRules pay_rules = new ServerModel.PayRules();
    /** What every successful payment offers next: a row, and a dialog shown once; null = none. */
    public ServerModel.OrderAction pay_next_action;
    public ServerModel.OrderAction pay_pop_action;
    /** Static web pages served under /web/, by file name. */
    public Map<String, String> pages = new LinkedHashMap<String, String>();
    /** Customer-service chat lines of every user; create_time is an offset in data.json. */
    public List<ServerModel.Feedback> feedbacks = new ArrayList<ServerModel.Feedback>();
    /** What customer service answers at once to a line a user sends. */
    public String feedback_auto_reply;
    /** Avatar URL of customer service on its answers. */
    public String huahua_url;
    /** Invite-a-friend offers; promotions picks the one with the highest min_limit the limit reaches. */
    public List<ServerModel.Promotion> promotions = new ArrayList<ServerModel.Promotion>();
    /** Answer of cameraBlackList (MiscApi.getCameraBlackList). */
    public ServerModel.AppVersion app_version = new ServerModel.AppVersion();
    /** City -> the colleges there that the service takes (collegesByCity, updateCollegeInfo). */
    public Map<String, List<String>> colleges = new LinkedHashMap<String, List<String>>();
    public List<ServerModel.CollegeLevel> college_levels = new ArrayList<ServerModel.CollegeLevel>();

    /** user_token -> user_id. */
    public transient Map<String, Long> sessions = new HashMap<String, Long>();
    /** Every SMS sent, oldest first. */
    public transient List<Sms> smsOutbox = new ArrayList<Sms>();
    /** nonce -> login waiting for its SMS code. */
    public transient Map<String, PendingLogin> pendingLogins = new HashMap<String, PendingLogin>();
    /** order_id -> order waiting to be paid. */
    public transient Map<Long, ServerModel.PendingPay> pendingPays = new LinkedHashMap<Long, ServerModel.PendingPay>();
    /** user_id -> wrong pay passwords in a row. */
    public transient Map<Long, ServerModel.PayLock> payLocks = new HashMap<Long, ServerModel.PayLock>();
    /** device_guid -> push channel. */
    public transient Map<String, PushBinding> pushBindings = new LinkedHashMap<String, PushBinding>();
    /** nonce -> registration waiting for its password (register, then login). */
    public transient Map<String, ServerModel.Registration> registrations = new HashMap<String, ServerModel.Registration>();
    /** nonce -> user (user_id) allowed to set a new password until expires_at (resetPasswordNonce). */
    public transient Map<String, PendingLogin> resetNonces = new HashMap<String, PendingLogin>();
    /** user_id -> wrong old passwords given to changePassword in a row. */
    public transient Map<Long, Integer> passwordFails = new HashMap<Long, Integer>();
    /** name -> uploaded file, served under /img/. */
    public transient Map<String, ServerModel.Upload> uploads = new HashMap<String, ServerModel.Upload>();
    /** repayment_no -> repayment whose SMS code was sent. */
    public transient Map<String, RepayRequest> repayRequests = new LinkedHashMap<String, RepayRequest>();
    /** nonce -> pay password check. */
    public transient Map<String, PayNonce> payNonces = new HashMap<String, PayNonce>();
    /** AA collections, oldest first. */
    public transient List<ServerModel.AaSession> aaSessions = new ArrayList<ServerModel.AaSession>();
    /** Uploads of the tracking library (path and query under /track/), oldest first. */
    public transient List<String> tracking = new ArrayList<String>();

    private transient SecureRandom random = new SecureRandom();

    public static ServerState load(Reader reader) {
        ServerState state = QxhServer.GSON.fromJson(reader, ServerState.class);
        long now = System.currentTimeMillis();
        for (User u : state.users) {
            if (u.amount_to_repay.signum() > 0) {
                billDates(u, now);
            }
        }
        for (Merchant m : state.merchants) {
            m.online_time += now;
            for (Discount d : m.merchant_discount) {
                d.discount_begin_date += now;
                d.discount_end_date += now;
            }
        }
        for (Message m : state.messages) {
            m.create_time += now;
        }
        for (ServerModel.Feedback f : state.feedbacks) {
            f.create_time += now;
        }
        for (Order o : state.orders) {
            o.pay_time += now;
        }
        for (Repayment r : state.repayments) {
            r.repay_time += now;
        }
        for (ServerModel.Coupon c : state.coupons) {
            c.available_from += now;
            c.expire_at += now;
        }
        for (ServerModel.Coupon c : state.aa_coupons) {
            c.available_from += now;
            c.expire_at += now;
        }
        return state;
    }

    /**
     * The bill that is due next, as the app works it out from bill_day and repay_day: issued on the
     * next bill day (today or later), covering the month before it, due repay_day - bill_day days
     * after it (a month later when repay_day comes first).
     */
    static void billDates(User u, long now) {
        Calendar billDate = Calendar.getInstance();
        billDate.setTimeInMillis(now);
        billDate.set(Calendar.HOUR_OF_DAY, 0);
        billDate.set(Calendar.MINUTE, 0);
        billDate.set(Calendar.SECOND, 0);
        billDate.set(Calendar.MILLISECOND, 0);
        billDate.set(Calendar.DAY_OF_MONTH, u.bill_day);
        if (billDate.getTimeInMillis() < now) {
            billDate.add(Calendar.MONTH, 1);
        }
        Calendar from = (Calendar) billDate.clone();
        from.add(Calendar.MONTH, -1);
        Calendar to = (Calendar) billDate.clone();
        to.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat monthDay = new SimpleDateFormat("M月d日");
        u.bill_duration = monthDay.format(from.getTime()) + "-" + monthDay.format(to.getTime());
        billDate.add(Calendar.DAY_OF_MONTH, u.repay_day - u.bill_day);
        if (u.repay_day < u.bill_day) {
            billDate.add(Calendar.MONTH, 1);
        }
        u.expected_repay_date = billDate.getTimeInMillis();
    }

    public synchronized long now() {
        return System.currentTimeMillis();
    }

    // ---- users and sessions

    public synchronized User user(long userId) {
        for (User u : users) {
            if (u.user_id == userId) return u;
        }
        return null;
    }

    public synchronized User userByPhone(String cellphone) {
        for (User u : users) {
            if (u.cellphone != null && u.cellphone.equals(cellphone)) return u;
        }
        return null;
    }

    /** Opens a session for the user and returns its token (as login does). */
    public synchronized String issueToken(User user) {
        String token = randomHex(16);
        sessions.put(token, user.user_id);
        return token;
    }

    /** null for an empty or unknown token. */
    public synchronized User userForToken(String token) {
        if (token == null || token.length() == 0) return null;
        Long id = sessions.get(token);
        return id == null ? null : user(id);
    }

    public synchronized void dropToken(String token) {
        if (token != null) sessions.remove(token);
    }

    // ---- SMS codes

    /** "Sends" a 6-digit code to the phone: it lands in smsOutbox. */
    public synchronized Sms sendSms(String cellphone, String type) {
        Sms sms = new Sms();
        sms.cellphone = cellphone;
        sms.type = type;
        sms.code = String.format("%06d", random.nextInt(1000000));
        sms.text = "验证码" + sms.code + "，10分钟内有效。";
        sms.sent_at = now();
        smsOutbox.add(sms);
        return sms;
    }

    /** Code of the newest SMS sent to the phone, or null. */
    public synchronized String lastSmsCode(String cellphone) {
        for (int i = smsOutbox.size() - 1; i >= 0; i--) {
            if (smsOutbox.get(i).cellphone.equals(cellphone)) return smsOutbox.get(i).code;
        }
        return null;
    }

    /**
     * True when code is the newest unused code of that type sent to the phone, at most 10 minutes
     * old; that code is then used up.
     */
    public synchronized boolean useSmsCode(String cellphone, String type, String code) {
        for (int i = smsOutbox.size() - 1; i >= 0; i--) {
            Sms sms = smsOutbox.get(i);
            if (sms.cellphone.equals(cellphone) && sms.type.equals(type)) {
                if (sms.used || now() - sms.sent_at > 10 * 60 * 1000L || !sms.code.equals(code)) {
                    return false;
                }
                sms.used = true;
                return true;
            }
        }
        return false;
    }

    // ---- merchants

    public synchronized Merchant merchantByAccount(String accountNo) {
        for (Merchant m : merchants) {
            if (m.merchant_account_no != null && m.merchant_account_no.equalsIgnoreCase(accountNo)) return m;
        }
        return null;
    }

    public synchronized Merchant merchantByShortCode(String shortCode) {
        for (Merchant m : merchants) {
            if (m.merchant_short_code != null && m.merchant_short_code.equalsIgnoreCase(shortCode)) return m;
        }
        return null;
    }

    // ---- orders

    /** An order_id not used by any order, paid or waiting to be paid. */
    public synchronized long nextOrderId() {
        long max = 0;
        for (Order o : orders) {
            max = Math.max(max, o.order_id);
        }
        for (long id : pendingPays.keySet()) {
            max = Math.max(max, id);
        }
        return max + 1;
    }

    public synchronized List<Order> ordersOf(long userId) {
        List<Order> result = new ArrayList<Order>();
        for (Order o : orders) {
            if (o.user_id == userId) result.add(o);
        }
        return result;
    }

    public synchronized String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
