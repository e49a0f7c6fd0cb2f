/*
 * Stand-in for the app's HTTP backend (not the real service): order, mobile top-up and message
 * endpoints of the stand-in server.
 */
package com.dranevex.qxh.server;

import com.dranevex.qxh.server.ServerModel.Merchant;
import com.dranevex.qxh.server.ServerModel.Message;
import com.dranevex.qxh.server.ServerModel.Order;
import com.dranevex.qxh.server.ServerModel.PendingPay;
import com.dranevex.qxh.server.ServerModel.RechargeCarrier;
import com.dranevex.qxh.server.ServerModel.RechargeItem;
import com.dranevex.qxh.server.ServerModel.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ServerOrders {

    static void register(QxhServer server) {
        server.route("orderListByOffset", ServerOrders::orderListByOffset);
        server.route("orderDetail", ServerOrders::orderDetail);
        server.route("mobileRechargeQuery", ServerOrders::mobileRechargeQuery);
        server.route("mobileRechargeCreateOrder", ServerOrders::mobileRechargeCreateOrder);
        server.route("messageList", ServerOrders::messageList);
    }

    /** A merchant payment may be split (AA) until this long after it was paid, unless a session exists. */
    static final long AA_START_MS = 24 * 3600 * 1000L;

    /**
     * The order as the app reads it (bean Order), with its merchant's name, address and logo; the
     * merchant's name is the description (the list's row title) when the order has none.
     */
    public static JsonObject orderJson(ServerState state, Order o) {
        JsonObject json = QxhServer.GSON.toJsonTree(o).getAsJsonObject();
        Merchant m = o.merchant_account_no == null ? null : state.merchantByAccount(o.merchant_account_no);
        if (m != null) {
            json.addProperty("merchant_id", m.merchant_id);
            json.addProperty("merchant_short_name", m.short_name);
            if (o.description == null) json.addProperty("description", m.short_name);
            if (m.merchant_address != null) json.addProperty("merchant_address", m.merchant_address);
            if (m.logo_url != null) json.addProperty("logo_url", m.logo_url);
        }
        return json;
    }

    /**
     * start_order_id (-1 = from the newest), offset (&lt;0: up to |offset| orders older than the
     * start, or the newest ones for -1; &gt;0: up to offset orders just newer than the start),
     * types (optional, comma-separated order types). Answers data.list newest first.
     */
    static Reply orderListByOffset(Call c) {
        User user = c.user();
        long start = c.longParam("start_order_id", -1);
        int offset = c.intParam("offset", -10);
        Set<Integer> types = new HashSet<Integer>();
        for (String t : c.param("types").split(",")) {
            try {
                if (t.trim().length() > 0) types.add(Integer.valueOf(t.trim()));
            } catch (NumberFormatException ignored) {
                // an unreadable type matches nothing
                types.add(Integer.MIN_VALUE);
            }
        }
        List<Order> mine = c.state.ordersOf(user.user_id);
        List<Order> picked = new ArrayList<Order>();
        for (Order o : mine) {
            if (!types.isEmpty() && !types.contains(o.type)) continue;
            boolean older = start == -1 || o.order_id < start;
            if (offset < 0 ? older : (start != -1 && o.order_id > start)) picked.add(o);
        }
        // Newest first for the older ones; oldest first for the newer ones so the closest are kept.
        picked.sort((a, b) -> offset < 0 ? Long.compare(b.order_id, a.order_id) : Long.compare(a.order_id, b.order_id));
        int n = Math.min(picked.size(), Math.abs(offset));
        List<Order> kept = new ArrayList<Order>(picked.subList(0, n));
        kept.sort((a, b) -> Long.compare(b.order_id, a.order_id));
        JsonArray list = new JsonArray();
        for (Order o : kept) {
            list.add(orderJson(c.state, o));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Reply.ok(data);
    }

    /** The paid order with this order_no, or null. */
    static Order orderByNo(ServerState state, String orderNo) {
        for (Order o : state.orders) {
            if (o.order_no != null && o.order_no.equalsIgnoreCase(orderNo)) return o;
        }
        return null;
    }

    /** The order as its detail screens read it: amounts without sign (the type tells what it is). */
    static JsonObject detailJson(ServerState state, Order o) {
        JsonObject json = orderJson(state, o);
        json.addProperty("amount", o.amount.abs());
        json.addProperty("original_amount", o.original_amount.abs());
        return json;
    }

    /**
     * order_no, include_aa_session: one of the caller's orders, with the order a refund gives money
     * back for (bound_order) and its AA state: aa_amount (what a merchant payment may split),
     * aa_expired (too old to start a session, none started) and aa_session_id.
     */
    static Reply orderDetail(Call c) {
        User user = c.user();
        Order o = orderByNo(c.state, c.param("order_no"));
        if (o == null || (o.user_id != user.user_id && !boundToOwnOrder(c.state, user, o))) {
            return Reply.fail("ORDER_NOT_FOUND", "订单不存在");
        }
        JsonObject data = detailJson(c.state, o);
        data.addProperty("aa_amount", o.type == 0 ? o.amount.abs() : BigDecimal.ZERO);
        data.addProperty("aa_expired", o.aa_session_id == 0 && c.state.now() - o.pay_time > AA_START_MS);
        Order bound = o.bound_order_no == null ? null : orderByNo(c.state, o.bound_order_no);
        if (bound != null && bound.user_id == user.user_id) {
            data.add("bound_order", detailJson(c.state, bound));
        }
        return Reply.ok(data);
    }

    /** Whether one of the user's orders points at this one, as an AA share points at the split order. */
    static boolean boundToOwnOrder(ServerState state, User user, Order o) {
        for (Order own : state.ordersOf(user.user_id)) {
            if (o.order_no.equals(own.bound_order_no)) {
                return true;
            }
        }
        return false;
    }

    /** The carrier of an 11-digit mobile number by its first three digits, or null. */
    static RechargeCarrier carrierOf(ServerState state, String mobile) {
        if (!mobile.matches("1[0-9]{10}")) return null;
        for (RechargeCarrier carrier : state.recharge_carriers) {
            if (carrier.prefixes.contains(mobile.substring(0, 3))) return carrier;
        }
        return null;
    }

    /** mobile: data {type: the carrier, list: [{item_id, face_value, price}]} of the face values it sells. */
    static Reply mobileRechargeQuery(Call c) {
        RechargeCarrier carrier = carrierOf(c.state, c.param("mobile"));
        if (carrier == null) {
            return Reply.fail("INVALID_MOBILE", "暂不支持该号码充值");
        }
        JsonArray list = new JsonArray();
        for (RechargeItem item : c.state.recharge_items) {
            if (!item.carrier.equals(carrier.name)) continue;
            JsonObject json = new JsonObject();
            json.addProperty("item_id", item.item_id);
            json.addProperty("face_value", item.face_value);
            json.addProperty("price", ServerPay.money(item.price));
            list.add(json);
        }
        JsonObject data = new JsonObject();
        data.addProperty("type", carrier.name);
        data.add("list", list);
        return Reply.ok(data);
    }

    /**
     * mobile, item_id, price: a top-up order (type 4, item_name "话费充值{face value}元-{mobile}")
     * waiting to be paid through payS like a merchant order; data is the order with the positive
     * amount to pay. The stand-in's carrier tops the phone up as soon as it is paid, so the order,
     * listed only once paid, is already 充值成功.
     */
    static Reply mobileRechargeCreateOrder(Call c) {
        User user = c.user();
        ServerPay.requireMayPay(user);
        String mobile = c.param("mobile");
        RechargeCarrier carrier = carrierOf(c.state, mobile);
        RechargeItem item = null;
        for (RechargeItem i : c.state.recharge_items) {
            if (i.item_id == c.longParam("item_id", -1) && carrier != null && i.carrier.equals(carrier.name)) item = i;
        }
        if (item == null) {
            return Reply.fail("ITEM_NOT_FOUND", "该号码不能充值这个面额");
        }
        BigDecimal price = ServerPay.parseAmount(c.param("price"));
        if (price == null || price.compareTo(item.price) != 0) {
            return Reply.fail("PRICE_CHANGED", "充值价格已变化，请重新选择面额");
        }
        ServerPay.requireBalance(user, item.price);

        Order order = new Order();
        order.order_id = c.state.nextOrderId();
        order.order_no = "ORD" + order.order_id;
        order.user_id = user.user_id;
        order.type = 4;
        order.merchant_account_no = c.state.recharge_merchant_account_no;
        order.item_name = "话费充值" + item.face_value + "元-" + mobile;
        order.amount = item.price.negate();
        order.original_amount = item.price.negate();
        order.recharge_status = "充值成功";
        PendingPay pending = new PendingPay();
        pending.order = order;
        c.state.pendingPays.put(order.order_id, pending);

        JsonObject data = orderJson(c.state, order);
        data.addProperty("amount", item.price);
        return Reply.ok(data);
    }

    /** start_id (-1 = none): the user's messages (and those to everyone) with a larger id, newest first. */
    static Reply messageList(Call c) {
        User user = c.user();
        long startId = c.longParam("start_id", -1);
        List<Message> picked = new ArrayList<Message>();
        for (Message m : c.state.messages) {
            if ((m.user_id == 0 || m.user_id == user.user_id) && m.id > startId) picked.add(m);
        }
        picked.sort((a, b) -> Long.compare(b.id, a.id));
        JsonArray data = new JsonArray();
        for (Message m : picked) {
            JsonObject json = QxhServer.GSON.toJsonTree(m).getAsJsonObject();
            json.remove("user_id");
            data.add(json);
        }
        return Reply.ok(data);
    }
}
