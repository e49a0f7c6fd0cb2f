/*
 * Stand-in for the app's HTTP backend (not the real service): one answer of the stand-in server,
 * the envelope {"status", "message", "data"} with its HTTP code.
 */
package com.dranevex.qxh.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Reply {

    public static final String SUCCESS = "SUCCESS";

    public final int http;
    public final JsonObject body = new JsonObject();

    private Reply(int http, String status, String message, Object data) {
        this.http = http;
        body.addProperty("status", status);
        body.addProperty("message", message == null ? "" : message);
        if (data != null) {
            body.add("data", toJson(data));
        }
    }

    public static Reply ok(Object data) {
        return new Reply(200, SUCCESS, "", data);
    }

    /** A business error: HTTP 200 with a status other than SUCCESS. */
    public static Reply fail(String status, String message) {
        return new Reply(200, status, message, null);
    }

    public static Reply fail(String status, String message, Object data) {
        return new Reply(200, status, message, data);
    }

    /** An HTTP error whose body is still the JSON envelope. */
    public static Reply error(int http, String status, String message) {
        return new Reply(http, status, message, null);
    }

    /** Adds a top-level field beside status/message/data (e.g. more_info, file_url). */
    public Reply with(String key, Object value) {
        body.add(key, toJson(value));
        return this;
    }

    public static JsonElement toJson(Object value) {
        return value instanceof JsonElement ? (JsonElement) value : QxhServer.GSON.toJsonTree(value);
    }

    /** Thrown by a handler to answer at once, e.g. 401 for an unknown token. */
    public static class Abort extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final transient Reply reply;

        public Abort(Reply reply) {
            super(reply.body.get("status").getAsString(), null, false, false);
            this.reply = reply;
        }
    }
}
