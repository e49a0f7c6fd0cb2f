/*
 * Stand-in for the app's HTTP backend (not the real service): endpoints of the "my" tab's menus on
 * the stand-in server (invite-a-friend offer, customer-service chat, version and camera blacklist).
 */
package com.dranevex.qxh.server;

import com.dranevex.qxh.server.ServerModel.AppVersion;
import com.dranevex.qxh.server.ServerModel.Feedback;
import com.dranevex.qxh.server.ServerModel.Promotion;
import com.dranevex.qxh.server.ServerModel.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ServerMy {

    static void register(QxhServer server) {
        server.route("promotions", ServerMy::promotions);
        server.route("feedbackList", ServerMy::feedbackList);
        server.route("sendFeedback", ServerMy::sendFeedback);
        server.route("cameraBlackList", ServerMy::cameraBlackList);
    }

    /**
     * limit (the user's credit limit, whole yuan): the offer with the highest min_limit at most
     * limit; data is {} (no bonus) when the limit reaches none.
     */
    static Reply promotions(Call c) {
        c.user();
        int limit = c.intParam("limit", 0);
        Promotion best = null;
        for (Promotion p : c.state.promotions) {
            if (p.min_limit <= limit && (best == null || p.min_limit > best.min_limit)) best = p;
        }
        JsonObject data = best == null ? new JsonObject() : QxhServer.GSON.toJsonTree(best).getAsJsonObject();
        data.remove("min_limit");
        return Reply.ok(data);
    }

    /** last_id (-1 = all): the user's chat lines with a larger id, oldest first. */
    static Reply feedbackList(Call c) {
        User user = c.user();
        long lastId = c.longParam("last_id", -1);
        JsonArray data = new JsonArray();
        for (Feedback f : chatOf(c.state, user.user_id)) {
            if (f.id > lastId) data.add(feedbackJson(f));
        }
        return Reply.ok(data);
    }

    /**
     * feedback (text): stores the user's line and customer service's automatic answer just after
     * it; data is the user's line.
     */
    static Reply sendFeedback(Call c) {
        User user = c.user();
        String text = c.param("feedback");
        if (text.length() == 0) {
            return Reply.fail("EMPTY_FEEDBACK", "请输入内容");
        }
        long now = c.state.now();
        Feedback sent = addFeedback(c.state, user.user_id, text, now, 0);
        if (c.state.feedback_auto_reply != null && c.state.feedback_auto_reply.length() > 0) {
            addFeedback(c.state, user.user_id, c.state.feedback_auto_reply, now + 1, 1);
        }
        return Reply.ok(feedbackJson(sent));
    }

    /** data: list (camera-blacklisted phone models), version_code, force_update, description, app_url. */
    static Reply cameraBlackList(Call c) {
        AppVersion v = c.state.app_version;
        JsonObject data = new JsonObject();
        data.add("list", QxhServer.GSON.toJsonTree(v.camera_black_list));
        data.addProperty("version_code", v.version_code);
        data.addProperty("force_update", v.force_update);
        data.addProperty("description", v.description);
        data.addProperty("app_url", v.app_url);
        return Reply.ok(data);
    }

    static List<Feedback> chatOf(ServerState state, long userId) {
        List<Feedback> chat = new ArrayList<Feedback>();
        for (Feedback f : state.feedbacks) {
            if (f.user_id == userId) chat.add(f);
        }
        chat.sort((a, b) -> Long.compare(a.id, b.id));
        return chat;
    }

    private static Feedback addFeedback(ServerState state, long userId, String text, long time, int type) {
        Feedback f = new Feedback();
        for (Feedback other : state.feedbacks) {
            f.id = Math.max(f.id, other.id);
        }
        f.id++;
        f.user_id = userId;
        f.feedback = text;
        f.create_time = time;
        f.feedback_type = type;
        f.huahua_url = type == 1 ? state.huahua_url : null;
        state.feedbacks.add(f);
        return f;
    }

    private static JsonObject feedbackJson(Feedback f) {
        JsonObject json = QxhServer.GSON.toJsonTree(f).getAsJsonObject();
        json.remove("user_id");
        return json;
    }
}
