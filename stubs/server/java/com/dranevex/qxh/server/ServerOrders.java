/*
 * Stand-in for the app's HTTP backend (not the real service): order and message endpoints of the
 * stand-in server.
 */
package com.dranevex.qxh.server;

import com.dranevex.qxh.server.ServerModel.Merchant;
import com.dranevex.qxh.server.ServerModel.Message;
import com.dranevex.qxh.server.ServerModel.Order;
import com.dranevex.qxh.server.ServerModel.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ServerOrders {

    static void register(QxhServer server) {
        server.route("orderListByOffset", ServerOrders::orderListByOffset);
        server.route("messageList", ServerOrders::messageList);
    }

    /** The order as the app reads it (bean Order), with its merchant's name, address and logo. */
    public static JsonObject orderJson(ServerState state, Order o) {
        JsonObject json = QxhServer.GSON.toJsonTree(o).getAsJsonObject();
        Merchant m = o.merchant_account_no == null ? null : state.merchantByAccount(o.merchant_account_no);
        if (m != null) {
            json.addProperty("merchant_id", m.merchant_id);
            json.addProperty("merchant_short_name", m.short_name);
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
