/*
 * Stand-in for the app's HTTP backend (not the real service): one request to the stand-in server,
 * with its parameters (query string and form body), cookies and session.
 */
package com.dranevex.qxh.server;

import com.dranevex.qxh.server.ServerModel.User;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Call {

    public final QxhServer server;
    public final ServerState state;
    public final String method;
    public final String path;
    /** Query string and form body together; the body wins on a clash. */
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    public final Map<String, String> cookies = new HashMap<String, String>();
    public final String contentType;
    /** The raw body (for multipart uploads). */
    public final byte[] body;

    Call(QxhServer server, String method, String path, String query, Map<String, List<String>> headers,
         byte[] body) {
        this.server = server;
        this.state = server.state();
        this.method = method;
        this.path = path;
        this.body = body;
        String type = first(headers, "Content-Type");
        this.contentType = type == null ? "" : type;
        parseForm(query, params);
        if (body.length > 0 && (contentType.length() == 0
                || contentType.startsWith("application/x-www-form-urlencoded"))) {
            try {
                parseForm(new String(body, "UTF-8"), params);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() == null || !e.getKey().equalsIgnoreCase("Cookie")) continue;
            for (String header : e.getValue()) {
                for (String piece : header.split(";")) {
                    int eq = piece.indexOf('=');
                    if (eq > 0) cookies.put(piece.substring(0, eq).trim(), piece.substring(eq + 1).trim());
                }
            }
        }
    }

    private static String first(Map<String, List<String>> headers, String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.length() == 0) return;
        try {
            for (String pair : text.split("&")) {
                if (pair.length() == 0) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value, or "" when absent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    public boolean has(String name) {
        return param(name).length() > 0;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long longParam(String name, long def) {
        try {
            return Long.parseLong(param(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** NaN when absent or not a number. */
    public double doubleParam(String name) {
        try {
            return Double.parseDouble(param(name));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** The session token: the user_token parameter, else the SESS cookie. */
    public String token() {
        if (has("user_token")) return param("user_token");
        String sess = cookies.get("SESS");
        return sess == null ? "" : sess;
    }

    /** The session user, or null. */
    public User optionalUser() {
        return state.userForToken(token());
    }

    /** The session user; answers HTTP 401 INVALID_TOKEN when there is none. */
    public User user() {
        User user = optionalUser();
        if (user == null) {
            throw new Reply.Abort(Reply.error(401, "INVALID_TOKEN", "登录已过期，请重新登录"));
        }
        return user;
    }

    /** Answers HTTP 400 with the status and message when the check fails. */
    public void require(boolean ok, String status, String message) {
        if (!ok) throw new Reply.Abort(Reply.error(400, status, message));
    }
}
