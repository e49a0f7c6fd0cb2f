/*
 * Stand-in for the app's HTTP backend (not the real service): AA bill splitting on the stand-in
 * server. The payee starts a session from a paid merchant order (optionally with an AA coupon,
 * which splits the original price), sets the head count and shows its code or QR; every other
 * person finds the session by the code, gets a share order (type 2) and pays it through payS/payC
 * like any order. A paid share goes to the payee, who gets a receipt order (type 1).
 */
package com.dranevex.qxh.server;

import com.dranevex.qxh.server.ServerModel.AaSession;
import com.dranevex.qxh.server.ServerModel.AaShare;
import com.dranevex.qxh.server.ServerModel.Coupon;
import com.dranevex.qxh.server.ServerModel.Merchant;
import com.dranevex.qxh.server.ServerModel.Order;
import com.dranevex.qxh.server.ServerModel.PendingPay;
import com.dranevex.qxh.server.ServerModel.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class ServerAa {

    /** A session's code can be paid by for this long after it was made. */
    static final long CODE_MS = 24 * 3600 * 1000L;
    /** A normal related-orders load answers the newest this many; force_load answers all. */
    static final int LIST_SIZE = 5;
    static final int MAX_USERS = 999;
    static final BigDecimal MIN_AMOUNT = new BigDecimal("0.02");

    static void register(QxhServer server) {
        server.route("aaCreateOrder", ServerAa::createOrder);
        server.route("aaSummary", ServerAa::summary);
        server.route("aaRelatedOrders", ServerAa::relatedOrders);
        server.route("aaSession", ServerAa::session);
        server.route("aaUserCount", ServerAa::userCount);
        server.route("aaPayOrder", ServerAa::payOrder);
    }

    static Reply.Abort fail(String status, String message) {
        return new Reply.Abort(Reply.fail(status, message));
    }

    /** The largest head count of an amount: every share at least 0.01, at most 999 people. */
    static int maxUsers(BigDecimal amount) {
        return Math.min(amount.movePointRight(2).intValue(), MAX_USERS);
    }

    /** One share, rounded down: to 0.1 when above 0.1, else to 0.01 (as the split screen shows it). */
    static BigDecimal share(BigDecimal amount, int userCount) {
        BigDecimal each = amount.divide(new BigDecimal(userCount), 2, RoundingMode.FLOOR);
        return each.compareTo(new BigDecimal("0.1")) > 0 ? each.setScale(1, RoundingMode.FLOOR) : each;
    }

    static void requireUserCount(BigDecimal amount, int userCount) {
        int max = maxUsers(amount);
        if (userCount < 2 || userCount > max) {
            throw fail("INVALID_USER_COUNT", "AA人数需在2到" + max + "人之间");
        }
    }

    /** The user's AA coupons that can be used now. */
    static List<Coupon> usableCoupons(ServerState state, long userId) {
        long now = state.now();
        List<Coupon> usable = new ArrayList<Coupon>();
        for (Coupon coupon : state.aa_coupons) {
            if (coupon.user_id == userId && ServerPay.isAvailable(coupon, now) && now >= coupon.available_from) {
                usable.add(coupon);
            }
        }
        return usable;
    }

    static JsonArray couponArray(Call c, List<Coupon> coupons) {
        JsonArray list = new JsonArray();
        for (Coupon coupon : coupons) {
            list.add(ServerPay.couponJson(c, coupon, false));
        }
        return list;
    }

    static AaSession byId(ServerState state, long id) {
        for (AaSession s : state.aaSessions) {
            if (s.aa_session_id == id) return s;
        }
        return null;
    }

    static AaSession byCode(ServerState state, String code) {
        for (AaSession s : state.aaSessions) {
            if (s.aa_session_code.equals(code)) return s;
        }
        return null;
    }

    static AaShare shareOf(AaSession s, long userId) {
        for (AaShare share : s.shares) {
            if (share.user_id == userId) return share;
        }
        return null;
    }

    static int paidCount(AaSession s) {
        int n = 0;
        for (AaShare share : s.shares) {
            if (share.paid) n++;
        }
        return n;
    }

    /** What the paid shares brought in. */
    static BigDecimal received(ServerState state, AaSession s) {
        BigDecimal sum = BigDecimal.ZERO;
        for (AaShare share : s.shares) {
            Order o = share.paid ? ServerOrders.orderByNo(state, share.order_no) : null;
            if (o != null) sum = sum.add(o.amount.abs());
        }
        return sum;
    }

    /** The session as the app reads it (bean AASession). */
    static JsonObject sessionJson(Call c, AaSession s) {
        JsonObject json = new JsonObject();
        json.addProperty("aa_session_id", s.aa_session_id);
        json.addProperty("aa_session_code", s.aa_session_code);
        json.addProperty("qr_code_content", "qxh://aa?code=" + s.aa_session_code + "&session=" + s.aa_session_id);
        json.addProperty("amount", s.amount);
        json.addProperty("user_count", s.user_count);
        if (s.user_count > 0) {
            json.addProperty("split_amount", share(s.amount, s.user_count));
        }
        json.addProperty("received_amount", received(c.state, s));
        json.addProperty("owner_user_id", s.owner_user_id);
        json.addProperty("owner_user_name", c.state.user(s.owner_user_id).user_name);
        json.addProperty("aa_code_expire_at", s.aa_code_expire_at);
        json.addProperty("expired", c.state.now() > s.aa_code_expire_at);
        json.addProperty("bound_order_no", s.order_no);
        for (Coupon coupon : c.state.aa_coupons) {
            if (s.coupon_object_id != 0 && coupon.coupon_object_id == s.coupon_object_id) {
                json.add("aa_coupon", ServerPay.couponJson(c, coupon, false));
            }
        }
        return json;
    }

    /**
     * order_id (one of the caller's merchant payments, paid at most 24 hours ago, none started),
     * user_count (-1 = set later), coupon_object_id (-1 = none; an AA coupon splits the original
     * price), description: a new session; data is the session.
     */
    static Reply createOrder(Call c) {
        User user = c.user();
        Order order = null;
        for (Order o : c.state.ordersOf(user.user_id)) {
            if (o.order_id == c.longParam("order_id", -1)) order = o;
        }
        if (order == null || order.type != 0) {
            return Reply.fail("ORDER_NOT_FOUND", "订单不存在");
        }
        if (order.aa_session_id != 0) {
            return Reply.fail("AA_SESSION_EXISTS", "这笔订单已经发起过AA");
        }
        if (c.state.now() - order.pay_time > ServerOrders.AA_START_MS) {
            return Reply.fail("AA_EXPIRED", "订单已超过24小时，不能发起AA");
        }
        BigDecimal amount = order.amount.abs();
        if (amount.compareTo(MIN_AMOUNT) < 0) {
            return Reply.fail("AMOUNT_TOO_SMALL", "金额太小，不能AA");
        }
        Coupon coupon = null;
        long couponId = c.longParam("coupon_object_id", -1);
        if (couponId > 0) {
            for (Coupon usable : usableCoupons(c.state, user.user_id)) {
                if (usable.coupon_object_id == couponId) coupon = usable;
            }
            if (coupon == null) {
                return Reply.fail(ServerPay.COUPON_NOT_AVAILABLE, "AA券不可用");
            }
            amount = amount.max(order.original_amount.abs());
        }
        int userCount = c.intParam("user_count", -1);
        if (userCount != -1) {
            requireUserCount(amount, userCount);
        }
        AaSession s = new AaSession();
        for (AaSession other : c.state.aaSessions) {
            s.aa_session_id = Math.max(s.aa_session_id, other.aa_session_id);
        }
        s.aa_session_id++;
        do {
            s.aa_session_code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        } while (byCode(c.state, s.aa_session_code) != null);
        s.owner_user_id = user.user_id;
        s.order_no = order.order_no;
        s.amount = amount.setScale(2, RoundingMode.HALF_UP);
        s.user_count = Math.max(0, userCount);
        s.aa_code_expire_at = c.state.now() + CODE_MS;
        if (coupon != null) {
            s.coupon_object_id = coupon.coupon_object_id;
            coupon.used_order_id = order.order_id;
        }
        order.aa_session_id = s.aa_session_id;
        c.state.aaSessions.add(s);
        return Reply.ok(sessionJson(c, s));
    }

    /** data: the array of the caller's usable AA coupons. */
    static Reply summary(Call c) {
        return Reply.ok(couponArray(c, usableCoupons(c.state, c.user().user_id)));
    }

    /**
     * force_load, with_coupons: the caller's merchant payments that have a session (described with
     * what it has received) or can still start one, newest first; the newest five unless
     * force_load; with_coupons adds aa_coupon_list.
     */
    static Reply relatedOrders(Call c) {
        User user = c.user();
        long now = c.state.now();
        List<Order> picked = new ArrayList<Order>();
        for (Order o : c.state.ordersOf(user.user_id)) {
            if (o.type == 0 && o.amount.abs().compareTo(MIN_AMOUNT) >= 0
                    && (o.aa_session_id != 0 || now - o.pay_time <= ServerOrders.AA_START_MS)) {
                picked.add(o);
            }
        }
        picked.sort((a, b) -> Long.compare(b.pay_time, a.pay_time));
        int n = "true".equalsIgnoreCase(c.param("force_load")) ? picked.size() : Math.min(picked.size(), LIST_SIZE);
        JsonArray list = new JsonArray();
        for (Order o : picked.subList(0, n)) {
            JsonObject json = ServerOrders.orderJson(c.state, o);
            AaSession s = byId(c.state, o.aa_session_id);
            if (s != null) {
                json.addProperty("description", json.get("description").getAsString() + " 已收"
                        + ServerPay.money(received(c.state, s)) + "元");
            }
            list.add(json);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        if ("true".equalsIgnoreCase(c.param("with_coupons"))) {
            data.add("aa_coupon_list", couponArray(c, usableCoupons(c.state, user.user_id)));
        }
        return Reply.ok(data);
    }

    /**
     * Why the user cannot pay a share of the session now, as the failure answered: unknown code,
     * own session, code expired, no head count yet, already paid, or every share paid.
     */
    static void requirePayable(Call c, AaSession s, User user) {
        if (s == null) {
            throw fail("AA_SESSION_NOT_FOUND", "收款暗号不存在");
        }
        if (s.owner_user_id == user.user_id) {
            throw fail("AA_OWN_SESSION", "不能给自己发起的AA付款");
        }
        if (c.state.now() > s.aa_code_expire_at) {
            throw fail("AA_EXPIRED", "收款暗号已过期");
        }
        if (s.user_count <= 0) {
            throw fail("AA_USER_COUNT_NOT_SET", "收款人还没有设置AA人数");
        }
        AaShare mine = shareOf(s, user.user_id);
        if (mine != null && mine.paid) {
            throw fail("AA_ALREADY_PAID", "你已经付过这笔AA了");
        }
        if (paidCount(s) >= s.user_count - 1) {
            throw fail("AA_SESSION_PAID", "这笔AA已经收齐了");
        }
    }

    /**
     * aa_session_code: the session a payer may pay (see requirePayable). Else aa_session_id and
     * user_id: one of the caller's own sessions. data is the session.
     */
    static Reply session(Call c) {
        User user = c.user();
        if (c.has("aa_session_code")) {
            AaSession s = byCode(c.state, c.param("aa_session_code"));
            requirePayable(c, s, user);
            return Reply.ok(sessionJson(c, s));
        }
        AaSession s = byId(c.state, c.longParam("aa_session_id", -1));
        if (s == null || s.owner_user_id != user.user_id || c.longParam("user_id", user.user_id) != user.user_id) {
            return Reply.fail("AA_SESSION_NOT_FOUND", "AA不存在");
        }
        return Reply.ok(sessionJson(c, s));
    }

    /**
     * aa_session_id, user_count: the owner sets the head count, also after shares are paid. What
     * is paid stays paid; the next shares are at the new count (see requirePayable for a full one).
     */
    static Reply userCount(Call c) {
        User user = c.user();
        AaSession s = byId(c.state, c.longParam("aa_session_id", -1));
        if (s == null || s.owner_user_id != user.user_id) {
            return Reply.fail("AA_SESSION_NOT_FOUND", "AA不存在");
        }
        int userCount = c.intParam("user_count", -1);
        requireUserCount(s.amount, userCount);
        s.user_count = userCount;
        return Reply.ok(sessionJson(c, s));
    }

    /**
     * aa_session_id: the caller's share order (type 2, what payS then pays, with the payee as its
     * merchant_short_name and the amount to pay); it replaces an earlier unpaid one.
     */
    static Reply payOrder(Call c) {
        User user = c.user();
        AaSession s = byId(c.state, c.longParam("aa_session_id", -1));
        requirePayable(c, s, user);
        ServerPay.requireMayPay(user);
        BigDecimal due = share(s.amount, s.user_count);
        ServerPay.requireBalance(user, due);
        User owner = c.state.user(s.owner_user_id);
        Order split = ServerOrders.orderByNo(c.state, s.order_no);
        Merchant m = c.state.merchantByAccount(split.merchant_account_no);

        Order order = new Order();
        order.order_id = c.state.nextOrderId();
        order.order_no = "ORD" + order.order_id;
        order.user_id = user.user_id;
        order.type = 2;
        order.merchant_account_no = "AA" + s.aa_session_id;
        order.merchant_short_name = owner.user_name;
        order.item_name = m == null ? split.item_name : m.short_name;
        order.description = "AA付款·" + owner.user_name;
        order.amount = due.negate();
        order.original_amount = due.negate();
        order.bound_order_no = s.order_no;
        order.aa_session_id = s.aa_session_id;
        AaShare mine = shareOf(s, user.user_id);
        if (mine == null) {
            mine = new AaShare();
            mine.user_id = user.user_id;
            s.shares.add(mine);
        } else {
            String earlier = mine.order_no;
            c.state.pendingPays.values().removeIf(p -> p.order.order_no.equals(earlier));
        }
        mine.order_no = order.order_no;
        PendingPay pending = new PendingPay();
        pending.order = order;
        c.state.pendingPays.put(order.order_id, pending);

        JsonObject data = ServerOrders.orderJson(c.state, order);
        data.addProperty("amount", due);
        return Reply.ok(data);
    }

    /**
     * ServerPay.complete calls this before it pays an order. A share (type 2) must still be
     * payable at the session's present share (else the order is dropped and the failure
     * answered); it is then marked paid and goes to the payee, who gets a receipt (type 1).
     */
    static void payShare(Call c, Order order) {
        if (order.type != 2) return;
        AaSession s = byId(c.state, order.aa_session_id);
        User user = c.state.user(order.user_id);
        try {
            requirePayable(c, s, user);
            if (order.amount.negate().compareTo(share(s.amount, s.user_count)) != 0) {
                throw fail("ORDER_MISMATCH", "AA人数已变化，请重新付款");
            }
        } catch (Reply.Abort abort) {
            c.state.pendingPays.remove(order.order_id);
            throw abort;
        }
        shareOf(s, user.user_id).paid = true;
        BigDecimal due = order.amount.negate();
        User owner = c.state.user(s.owner_user_id);
        owner.usable_balance = owner.usable_balance.add(due);
        owner.unsettled_amount = owner.unsettled_amount.subtract(due.min(owner.unsettled_amount));

        Order receipt = new Order();
        receipt.order_id = c.state.nextOrderId();
        receipt.order_no = "ORD" + receipt.order_id;
        receipt.user_id = owner.user_id;
        receipt.type = 1;
        receipt.merchant_account_no = order.merchant_account_no;
        receipt.merchant_short_name = user.user_name;
        receipt.item_name = order.item_name;
        receipt.description = "AA收款·" + user.user_name;
        receipt.amount = due;
        receipt.original_amount = due;
        receipt.bound_order_no = s.order_no;
        receipt.aa_session_id = s.aa_session_id;
        receipt.pay_time = c.state.now();
        c.state.orders.add(receipt);
    }
}
