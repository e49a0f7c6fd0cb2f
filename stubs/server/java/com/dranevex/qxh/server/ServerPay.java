/*
 * Stand-in for the app's HTTP backend (not the real service): paying merchants and coupons on the
 * stand-in server. An order is priced (merchant discount, then coupon), created, and paid against
 * the pay password (the account password, as the app hashes it alike), the usable balance and the
 * user's state; large payments need an SMS code or the security question first (pay_rules).
 */
package com.dranevex.qxh.server;

import com.dranevex.qxh.server.ServerModel.Coupon;
import com.dranevex.qxh.server.ServerModel.Discount;
import com.dranevex.qxh.server.ServerModel.Merchant;
import com.dranevex.qxh.server.ServerModel.Order;
import com.dranevex.qxh.server.ServerModel.PayLock;
import com.dranevex.qxh.server.ServerModel.PendingPay;
import com.dranevex.qxh.server.ServerModel.SecQuestion;
import com.dranevex.qxh.server.ServerModel.ShopItem;
import com.dranevex.qxh.server.ServerModel.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ServerPay {

    static final String COUPON_NOT_AVAILABLE = "COUPON_NOT_AVAILABLE";

    static void register(QxhServer server) {
        server.route("preCalculateOrder", ServerPay::preCalculateOrder);
        server.route("createOrder", ServerPay::createOrder);
        server.route("createShopOrder", ServerPay::createShopOrder);
        server.route("payS", ServerPay::payS);
        server.route("payC", ServerPay::payC);
        server.route("shopCoupons", ServerPay::shopCoupons);
        server.route("couponList", ServerPay::couponList);
        server.route("couponDetail", ServerPay::couponDetail);
        server.route("couponRefund", ServerPay::couponRefund);
        server.route("merchantList", ServerPay::merchantList);
    }

    /** What one order costs: the price, minus the merchant discount, minus the coupon. */
    static class Quote {
        BigDecimal original;
        BigDecimal deduction = BigDecimal.ZERO;
        String deductionDesc;
        BigDecimal userDeduction = BigDecimal.ZERO;
        Coupon coupon;
        ShopItem item;

        BigDecimal pay() {
            return original.subtract(deduction).subtract(userDeduction);
        }
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A positive amount with at most two decimals, as typed; else null. */
    static BigDecimal parseAmount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text);
            if (amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 2
                    || amount.compareTo(new BigDecimal("1000000")) >= 0) {
                return null;
            }
            return amount;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Merchant onlineMerchant(Call c, String accountNo) {
        Merchant m = c.state.merchantByAccount(accountNo);
        if (m == null || m.online_time > c.state.now()) {
            throw new Reply.Abort(Reply.fail("MERCHANT_NOT_FOUND", "商户不存在"));
        }
        return m;
    }

    static Coupon coupon(ServerState state, long userId, long couponObjectId) {
        for (Coupon coupon : state.coupons) {
            if (coupon.coupon_object_id == couponObjectId && coupon.user_id == userId) return coupon;
        }
        return null;
    }

    static boolean usableAt(Coupon coupon, Merchant m) {
        if (coupon.available_merchant_ids == null) return true;
        for (long id : coupon.available_merchant_ids) {
            if (id == m.merchant_id) return true;
        }
        return false;
    }

    /** Not used, not refunded, not expired (it may still be waiting for available_from). */
    static boolean isAvailable(Coupon coupon, long now) {
        return coupon.used_order_id == 0 && !coupon.refunded && now <= coupon.expire_at;
    }

    /** Why the coupon cannot take money off this payment, or null when it can. */
    static String couponProblem(ServerState state, Coupon coupon, Merchant m, BigDecimal original) {
        long now = state.now();
        if (coupon.used_order_id != 0 || coupon.refunded) return "该券已使用";
        if (now > coupon.expire_at) return "该券已过期";
        if (now < coupon.available_from) return "该券还未到使用时间";
        if (!usableAt(coupon, m)) return "该券不能在此商户使用";
        if (original.compareTo(coupon.min_tx_amount) < 0) return "消费满" + money(coupon.min_tx_amount) + "元才能使用该券";
        return null;
    }

    /**
     * merchant_account_no, amount, coupon_type and coupon_object_id (-1 or absent = none),
     * item_meta_id (-1 or absent = none): the price as the pay calls will charge it. A shop item
     * costs its own price and takes no merchant discount; otherwise the best running discount
     * with a rate applies. The coupon comes off what is left, at most down to zero.
     */
    static Quote quote(Call c, User user) {
        Merchant m = onlineMerchant(c, c.param("merchant_account_no"));
        Quote q = new Quote();
        long itemId = c.longParam("item_meta_id", -1);
        if (itemId != -1) {
            for (ShopItem item : c.state.shop_items) {
                if (item.item_meta_id == itemId && item.merchant_account_no.equalsIgnoreCase(m.merchant_account_no)) {
                    q.item = item;
                }
            }
            if (q.item == null) {
                throw new Reply.Abort(Reply.fail("ITEM_NOT_FOUND", "商品不存在"));
            }
            q.original = q.item.price;
            BigDecimal typed = parseAmount(c.param("amount"));
            if (c.has("amount") && (typed == null || typed.compareTo(q.original) != 0)) {
                throw new Reply.Abort(Reply.fail("INVALID_AMOUNT", "商品价格已变化，请刷新后重试"));
            }
        } else {
            q.original = parseAmount(c.param("amount"));
            if (q.original == null) {
                throw new Reply.Abort(Reply.fail("INVALID_AMOUNT", "请输入正确的金额"));
            }
            long now = c.state.now();
            Discount best = null;
            for (Discount d : m.merchant_discount) {
                if (d.rate != null && d.discount_begin_date <= now && now <= d.discount_end_date
                        && (best == null || d.rate.compareTo(best.rate) < 0)) {
                    best = d;
                }
            }
            if (best != null) {
                BigDecimal discounted = q.original.multiply(best.rate).setScale(2, RoundingMode.HALF_UP);
                q.deduction = q.original.subtract(discounted);
                q.deductionDesc = best.discount_description;
            }
        }
        long couponId = c.longParam("coupon_object_id", -1);
        if (couponId > 0) {
            Coupon coupon = coupon(c.state, user.user_id, couponId);
            if (coupon == null || coupon.coupon_type != c.intParam("coupon_type", coupon.coupon_type)) {
                throw new Reply.Abort(Reply.fail(COUPON_NOT_AVAILABLE, "优惠券不存在"));
            }
            if (q.item != null && !q.item.can_use_coupon) {
                throw new Reply.Abort(Reply.fail(COUPON_NOT_AVAILABLE, "该商品不能使用优惠券"));
            }
            String problem = couponProblem(c.state, coupon, m, q.original);
            if (problem != null) {
                throw new Reply.Abort(Reply.fail(COUPON_NOT_AVAILABLE, problem));
            }
            q.coupon = coupon;
            q.userDeduction = coupon.amount.min(q.original.subtract(q.deduction));
        }
        return q;
    }

    /** NORMAL users who are not overdue may pay; others get the status the app handles for them. */
    static void requireMayPay(User user) {
        if ("INACTIVE".equalsIgnoreCase(user.state) || "REJECT".equalsIgnoreCase(user.state)) {
            throw new Reply.Abort(Reply.fail("USER_NOT_ACTIVATED", "你的账户还未激活，暂时不能付款"));
        }
        if ("BLOCK".equalsIgnoreCase(user.state) || "TEMP_BLOCKED".equalsIgnoreCase(user.state)) {
            throw new Reply.Abort(Reply.fail("TEMP_BLOCKED", "你的账户已被冻结，暂时不能付款"));
        }
        if (user.is_overdue) {
            throw new Reply.Abort(Reply.fail("TEMP_BLOCKED", "你有逾期未还的账单，请先还款"));
        }
    }

    static void requireBalance(User user, BigDecimal pay) {
        if (user.usable_balance.compareTo(pay) < 0) {
            throw new Reply.Abort(Reply.fail("NOT_ENOUGH_BALANCE",
                    "可用额度不足（剩余" + money(user.usable_balance) + "元），还款后可恢复额度"));
        }
    }

    /** data: amount_str (what will be paid), amount, original_amount, deduction, user_deduction. */
    static Reply preCalculateOrder(Call c) {
        Quote q = quote(c, c.user());
        JsonObject data = new JsonObject();
        data.addProperty("amount", q.pay());
        data.addProperty("amount_str", money(q.pay()));
        data.addProperty("original_amount", q.original);
        data.addProperty("deduction", q.deduction);
        data.addProperty("user_deduction", q.userDeduction);
        return Reply.ok(data);
    }

    /**
     * merchant_account_no, amount, item_name, coupon_type/coupon_object_id (optional), latitude,
     * longitude, device_guid: a new order waiting to be paid.
     */
    static Reply createOrder(Call c) {
        if (c.longParam("item_meta_id", -1) != -1) {
            return Reply.fail("INVALID_PARAMS", "商品订单请走商品下单");
        }
        return create(c);
    }

    /** As createOrder, for a shop item: item_meta_id, amount = its price, item_name. */
    static Reply createShopOrder(Call c) {
        if (c.longParam("item_meta_id", -1) == -1) {
            return Reply.fail("ITEM_NOT_FOUND", "商品不存在");
        }
        return create(c);
    }

    static Reply create(Call c) {
        User user = c.user();
        requireMayPay(user);
        Quote q = quote(c, user);
        requireBalance(user, q.pay());
        Merchant m = c.state.merchantByAccount(c.param("merchant_account_no"));

        Order order = new Order();
        order.order_id = c.state.nextOrderId();
        order.order_no = "ORD" + order.order_id;
        order.user_id = user.user_id;
        order.type = 0;
        order.merchant_account_no = m.merchant_account_no;
        order.item_name = q.item != null ? q.item.item_name : c.param("item_name");
        order.amount = q.pay().negate();
        order.original_amount = q.original.negate();
        order.deduction = q.deduction;
        order.user_deduction = q.userDeduction;
        order.user_deduction_description = q.coupon == null ? null : q.coupon.description;
        PendingPay pending = new PendingPay();
        pending.order = order;
        pending.coupon_object_id = q.coupon == null ? 0 : q.coupon.coupon_object_id;
        pending.latitude = c.doubleParam("latitude");
        pending.longitude = c.doubleParam("longitude");
        c.state.pendingPays.put(order.order_id, pending);

        JsonObject data = ServerOrders.orderJson(c.state, order);
        // The pay calls send back what is paid, as a positive amount.
        data.addProperty("amount", q.pay());
        JsonArray detail = new JsonArray();
        if (q.deduction.signum() > 0) {
            detail.add(deductionLine(q.deductionDesc + "，优惠", q.deduction));
        }
        if (q.userDeduction.signum() > 0) {
            detail.add(deductionLine(q.coupon.description + "，抵扣", q.userDeduction));
        }
        if (detail.size() > 0) {
            data.add("deduction_detail", detail);
        }
        return Reply.ok(data);
    }

    static JsonObject deductionLine(String desc, BigDecimal amount) {
        JsonObject line = new JsonObject();
        line.addProperty("desc", desc);
        line.addProperty("amount", amount);
        return line;
    }

    /** The caller's order waiting to be paid, checked against what the pay call sends. */
    static PendingPay pendingOrder(Call c, User user) {
        PendingPay pending = c.state.pendingPays.get(c.longParam("order_id", -1));
        if (pending == null || pending.order.user_id != user.user_id) {
            throw new Reply.Abort(Reply.fail("ORDER_NOT_FOUND", "订单不存在或已支付"));
        }
        BigDecimal amount = parseAmount(c.param("amount"));
        BigDecimal due = pending.order.amount.negate();
        boolean amountOk = due.signum() == 0 ? c.doubleParam("amount") == 0 : amount != null && amount.compareTo(due) == 0;
        if (!amountOk || !pending.order.merchant_account_no.equalsIgnoreCase(c.param("merchant_account_no"))) {
            throw new Reply.Abort(Reply.fail("ORDER_MISMATCH", "订单信息不符，请重新下单"));
        }
        return pending;
    }

    /**
     * The pay password. Wrong ones are counted while the password stays the same; at
     * password_max_fails paying is locked (TOO_MANY_INCORRECT_PASSWORD) until it is changed.
     * Before that a wrong one answers HTTP 400 PASSWORD_INCORRECT with the count as data
     * (httpError), or the same status with HTTP 200.
     */
    static void checkPassword(Call c, User user, boolean httpError) {
        PayLock lock = c.state.payLocks.get(user.user_id);
        if (lock != null && !java.util.Objects.equals(lock.password, user.password)) {
            lock = null;
            c.state.payLocks.remove(user.user_id);
        }
        int max = c.state.pay_rules.password_max_fails;
        if (lock != null && lock.fails >= max) {
            throw new Reply.Abort(Reply.fail("TOO_MANY_INCORRECT_PASSWORD", "密码错误次数过多，请找回密码后再付款"));
        }
        if (user.password != null && user.password.equalsIgnoreCase(c.param("password"))) {
            c.state.payLocks.remove(user.user_id);
            return;
        }
        if (lock == null) {
            lock = new PayLock();
            lock.password = user.password;
            c.state.payLocks.put(user.user_id, lock);
        }
        lock.fails++;
        if (lock.fails >= max) {
            throw new Reply.Abort(Reply.fail("TOO_MANY_INCORRECT_PASSWORD", "密码错误次数过多，请找回密码后再付款"));
        }
        String message = "交易密码错误，还可以再试" + (max - lock.fails) + "次";
        throw new Reply.Abort(httpError ? Reply.error(400, "PASSWORD_INCORRECT", message).with("data", lock.fails)
                : Reply.fail("PASSWORD_INCORRECT", message, lock.fails));
    }

    /** An order placed from a known point farther than risky_distance_km from its merchant's place. */
    static boolean isRisky(Call c, PendingPay pending) {
        Merchant m = c.state.merchantByAccount(pending.order.merchant_account_no);
        double lat = pending.latitude;
        double lng = pending.longitude;
        if (m == null || m.remote || Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return false;
        }
        double km = new ServerMerchant.Point(lat, lng).metresTo(m.latitude, m.longitude) / 1000;
        return km > c.state.pay_rules.risky_distance_km;
    }

    static SecQuestion secQuestion(ServerState state, long userId) {
        for (SecQuestion q : state.sec_questions) {
            if (q.user_id == userId) return q;
        }
        return null;
    }

    /**
     * merchant_account_no, amount (what is paid), order_id, type, password: pays an order of
     * createOrder, or asks for its second check (REQUIRE_SMS, the code is sent to the phone;
     * REQUIRE_SEC_QUESTION with data {question, choice}), which payC then answers.
     */
    static Reply payS(Call c) {
        User user = c.user();
        PendingPay pending = pendingOrder(c, user);
        if (c.intParam("type", pending.order.type) != pending.order.type) {
            return Reply.fail("ORDER_MISMATCH", "订单信息不符，请重新下单");
        }
        requireMayPay(user);
        checkPassword(c, user, true);
        if (isRisky(c, pending)) {
            c.state.pendingPays.remove(pending.order.order_id);
            return Reply.fail("RISKY_TRANSACTION", "本次交易存在风险，已被拦截，请联系花花确认");
        }
        BigDecimal due = pending.order.amount.negate();
        requireBalance(user, due);
        requireCouponStillUsable(c, pending);
        SecQuestion question = secQuestion(c.state, user.user_id);
        if (question != null && due.compareTo(c.state.pay_rules.question_amount) >= 0) {
            pending.check = "question";
            JsonObject data = new JsonObject();
            data.addProperty("question", question.question);
            data.add("choice", Reply.toJson(question.choice));
            return Reply.fail("REQUIRE_SEC_QUESTION", "请回答安全问题", data);
        }
        if (due.compareTo(c.state.pay_rules.sms_amount) >= 0 || due.compareTo(c.state.pay_rules.question_amount) >= 0) {
            pending.check = "sms";
            c.state.sendSms(user.cellphone, "pay");
            return Reply.fail("REQUIRE_SMS", "请输入短信验证码");
        }
        return complete(c, user, pending);
    }

    /**
     * merchant_account_no, amount, order_id, password, context (the SMS code, or the answer to the
     * security question): pays an order that payS sent to its second check. A wrong code may be
     * tried again; a wrong answer cancels the order.
     */
    static Reply payC(Call c) {
        User user = c.user();
        PendingPay pending = pendingOrder(c, user);
        if (pending.check == null) {
            return Reply.fail("ORDER_MISMATCH", "订单无需验证，请重新付款");
        }
        requireMayPay(user);
        checkPassword(c, user, false);
        if ("sms".equals(pending.check)) {
            if (!c.state.useSmsCode(user.cellphone, "pay", c.param("context"))) {
                return Reply.fail("SMS_CODE_INCORRECT", "验证码错误或已过期");
            }
        } else {
            SecQuestion question = secQuestion(c.state, user.user_id);
            if (question == null || !question.answer.equalsIgnoreCase(c.param("context"))) {
                c.state.pendingPays.remove(pending.order.order_id);
                return Reply.fail("SEC_QUESTION_FAILED", "安全问题回答错误，本次付款已取消");
            }
        }
        requireBalance(user, pending.order.amount.negate());
        requireCouponStillUsable(c, pending);
        return complete(c, user, pending);
    }

    static void requireCouponStillUsable(Call c, PendingPay pending) {
        if (pending.coupon_object_id == 0) return;
        Coupon coupon = coupon(c.state, pending.order.user_id, pending.coupon_object_id);
        Merchant m = c.state.merchantByAccount(pending.order.merchant_account_no);
        String problem = coupon == null ? "优惠券不存在"
                : couponProblem(c.state, coupon, m, pending.order.original_amount.negate());
        if (problem != null) {
            c.state.pendingPays.remove(pending.order.order_id);
            throw new Reply.Abort(Reply.fail(COUPON_NOT_AVAILABLE, problem + "，请重新下单"));
        }
    }

    /**
     * The order is paid: usable balance to unsettled, coupon used, order in the user's list. The
     * answer offers what comes next, and the payer's usable AA coupons while the order can be split.
     */
    static Reply complete(Call c, User user, PendingPay pending) {
        Order order = pending.order;
        ServerAa.payShare(c, order);
        BigDecimal due = order.amount.negate();
        user.usable_balance = user.usable_balance.subtract(due);
        user.unsettled_amount = user.unsettled_amount.add(due);
        if (pending.coupon_object_id != 0) {
            coupon(c.state, user.user_id, pending.coupon_object_id).used_order_id = order.order_id;
            recountCoupons(c.state, user);
        }
        order.pay_time = c.state.now();
        c.state.pendingPays.remove(order.order_id);
        c.state.orders.add(order);
        JsonObject data = new JsonObject();
        data.addProperty("pay_time", order.pay_time);
        data.addProperty("order_no", order.order_no);
        if (c.state.pay_next_action != null) {
            data.add("next_action", Reply.toJson(c.state.pay_next_action));
        }
        if (c.state.pay_pop_action != null) {
            data.add("pop_action", Reply.toJson(c.state.pay_pop_action));
        }
        List<Coupon> aaCoupons = ServerAa.usableCoupons(c.state, user.user_id);
        if (order.type == 0 && order.amount.abs().compareTo(ServerAa.MIN_AMOUNT) >= 0 && !aaCoupons.isEmpty()) {
            data.add("aa_coupon_list", ServerAa.couponArray(c, aaCoupons));
        }
        return Reply.ok(data);
    }

    /** total_coupon_count of the user's profile: the coupons still available. */
    static void recountCoupons(ServerState state, User user) {
        int count = 0;
        for (Coupon coupon : state.coupons) {
            if (coupon.user_id == user.user_id && isAvailable(coupon, state.now())) count++;
        }
        user.total_coupon_count = count;
    }

    /** The coupon as the app reads it (bean Coupon); detail adds the one merchant that takes it. */
    static JsonObject couponJson(Call c, Coupon coupon, boolean detail) {
        JsonObject json = QxhServer.GSON.toJsonTree(coupon).getAsJsonObject();
        json.remove("user_id");
        json.remove("used_order_id");
        json.remove("refunded");
        json.addProperty("amount_str", coupon.amount.stripTrailingZeros().toPlainString() + "元");
        if (detail && coupon.available_merchant_ids != null && coupon.available_merchant_ids.length == 1) {
            for (Merchant m : c.state.merchants) {
                if (m.merchant_id == coupon.available_merchant_ids[0]) {
                    json.add("available_merchant", ServerMerchant.merchantJson(c, m, null));
                }
            }
        }
        return json;
    }

    static JsonObject listOf(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** merchant_account_no: the caller's coupons that can be used there now, soonest to expire first. */
    static Reply shopCoupons(Call c) {
        User user = c.user();
        Merchant m = onlineMerchant(c, c.param("merchant_account_no"));
        long now = c.state.now();
        List<Coupon> usable = new ArrayList<Coupon>();
        for (Coupon coupon : c.state.coupons) {
            if (coupon.user_id == user.user_id && isAvailable(coupon, now) && now >= coupon.available_from
                    && usableAt(coupon, m)) {
                usable.add(coupon);
            }
        }
        usable.sort((a, b) -> Long.compare(a.expire_at, b.expire_at));
        JsonArray list = new JsonArray();
        for (Coupon coupon : usable) {
            list.add(couponJson(c, coupon, false));
        }
        return Reply.ok(listOf(list));
    }

    /**
     * available (true: not used, refunded or expired, soonest to expire first; false: the others,
     * latest first), page_no (from 1), page_size: data {total_count, list}.
     */
    static Reply couponList(Call c) {
        User user = c.user();
        boolean available = !"false".equalsIgnoreCase(c.param("available"));
        long now = c.state.now();
        List<Coupon> picked = new ArrayList<Coupon>();
        for (Coupon coupon : c.state.coupons) {
            if (coupon.user_id == user.user_id && isAvailable(coupon, now) == available) {
                picked.add(coupon);
            }
        }
        picked.sort((a, b) -> available ? Long.compare(a.expire_at, b.expire_at) : Long.compare(b.expire_at, a.expire_at));
        int pageNo = Math.max(1, c.intParam("page_no", 1));
        int pageSize = Math.min(100, Math.max(1, c.intParam("page_size", 15)));
        JsonArray list = new JsonArray();
        for (Coupon coupon : ServerMerchant.page(picked, pageNo, pageSize)) {
            list.add(couponJson(c, coupon, false));
        }
        JsonObject data = listOf(list);
        data.addProperty("total_count", picked.size());
        return Reply.ok(data);
    }

    /** coupon_type, coupon_object_id: one of the caller's coupons, HTTP 404 when unknown. */
    static Reply couponDetail(Call c) {
        User user = c.user();
        Coupon coupon = coupon(c.state, user.user_id, c.longParam("coupon_object_id", -1));
        if (coupon == null || coupon.coupon_type != c.intParam("coupon_type", -1)) {
            return Reply.error(404, "COUPON_NOT_FOUND", "优惠券不存在");
        }
        return Reply.ok(couponJson(c, coupon, true));
    }

    /**
     * coupon_object_id: refunds an unused bought voucher that is refundable any time or on expiry,
     * as the app offers it. Its price goes back from unsettled to usable; data is the refund order (type 3).
     */
    static Reply couponRefund(Call c) {
        User user = c.user();
        Coupon coupon = coupon(c.state, user.user_id, c.longParam("coupon_object_id", -1));
        if (coupon == null || coupon.coupon_type != 1 || coupon.price.compareTo(new BigDecimal("0.01")) < 0) {
            return Reply.fail("COUPON_NOT_REFUNDABLE", "这张券不能退款");
        }
        if (!isAvailable(coupon, c.state.now())) {
            return Reply.fail("COUPON_NOT_REFUNDABLE", "这张券已使用或已过期，不能退款");
        }
        if (!coupon.refundable_any_time && !coupon.auto_refundable) {
            return Reply.fail("COUPON_NOT_REFUNDABLE", "这张券不能退款");
        }
        coupon.refunded = true;
        recountCoupons(c.state, user);
        user.usable_balance = user.usable_balance.add(coupon.price);
        user.unsettled_amount = user.unsettled_amount.subtract(coupon.price.min(user.unsettled_amount));
        Order refund = new Order();
        refund.order_id = c.state.nextOrderId();
        refund.order_no = "ORD" + refund.order_id;
        refund.user_id = user.user_id;
        refund.type = 3;
        if (coupon.available_merchant_ids != null && coupon.available_merchant_ids.length == 1) {
            for (Merchant m : c.state.merchants) {
                if (m.merchant_id == coupon.available_merchant_ids[0]) refund.merchant_account_no = m.merchant_account_no;
            }
        }
        refund.item_name = coupon.description;
        refund.amount = coupon.price;
        refund.original_amount = coupon.price;
        refund.pay_time = c.state.now();
        c.state.orders.add(refund);
        return Reply.ok(ServerOrders.orderJson(c.state, refund));
    }

    /** merchant_ids ("1,2,3"), page_no, page_size, latitude, longitude: those online merchants, in that order. */
    static Reply merchantList(Call c) {
        List<Merchant> picked = new ArrayList<Merchant>();
        long now = c.state.now();
        for (String id : c.param("merchant_ids").split(",")) {
            for (Merchant m : c.state.merchants) {
                if (id.trim().equals(String.valueOf(m.merchant_id)) && m.online_time <= now && !picked.contains(m)) {
                    picked.add(m);
                }
            }
        }
        return Reply.ok(ServerMerchant.merchantPage(c, picked, null, ServerMerchant.Point.of(c), 20));
    }
}
