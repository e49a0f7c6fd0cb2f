/*
 * Stand-in for the app's HTTP backend (not the real service): account endpoints of the stand-in
 * server (login with SMS check for new devices, SMS codes, account state, logout, push ids).
 */
package com.dranevex.qxh.server;

import com.dranevex.qxh.server.ServerModel.PendingLogin;
import com.dranevex.qxh.server.ServerModel.PushBinding;
import com.dranevex.qxh.server.ServerModel.User;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

public class ServerAccount {

    /** Fields sent only with include_profile=true. */
    static final List<String> PROFILE_FIELDS = Arrays.asList(
            "user_name", "identity_id", "email", "avatar_url", "org", "org_desc");

    static final List<String> SMS_TYPES = Arrays.asList("login", "reset_pwd", "pay", "register");

    static void register(QxhServer server) {
        server.route("accountState", ServerAccount::accountState);
        server.route("loginByCellphone", ServerAccount::loginByCellphone);
        server.route("loginConfirm", ServerAccount::loginConfirm);
        server.route("sendDynCodeAuth", ServerAccount::sendDynCodeAuth);
        server.route("logout", ServerAccount::logout);
        server.route("registerPushId", ServerAccount::registerPushId);
    }

    /**
     * The user as the app reads it (bean User): server-only fields dropped, user_token added when
     * given, profile fields only when includeProfile.
     */
    public static JsonObject userJson(User user, String token, boolean includeProfile) {
        JsonObject json = QxhServer.GSON.toJsonTree(user).getAsJsonObject();
        json.remove("password");
        json.remove("devices");
        if (!includeProfile) {
            for (String field : PROFILE_FIELDS) {
                json.remove(field);
            }
        }
        if (token != null) {
            json.addProperty("user_token", token);
        }
        return json;
    }

    static boolean isCellphone(String s) {
        return s.matches("1\\d{10}");
    }

    /** include_profile: "true" adds the profile fields. */
    static Reply accountState(Call c) {
        User user = c.user();
        return Reply.ok(userJson(user, c.token(), "true".equalsIgnoreCase(c.param("include_profile"))));
    }

    /**
     * cellphone, identity_id ("" allowed), password (md5 of salt + password), device_guid. A known
     * device logs in at once; an unknown one gets REQUIRE_SMS with data.nonce, and the code goes
     * to the phone.
     */
    static Reply loginByCellphone(Call c) {
        String cellphone = c.param("cellphone");
        User user = c.state.userByPhone(cellphone);
        if (user == null) {
            return Reply.fail("NOT_REGISTERED", "该手机号尚未注册");
        }
        if (c.has("identity_id") && !c.param("identity_id").equalsIgnoreCase(user.identity_id)) {
            return Reply.fail("INVALID_IDENTITY_INFO", "身份信息与手机号不符");
        }
        if (user.password == null || !user.password.equalsIgnoreCase(c.param("password"))) {
            return Reply.fail("PASSWORD_INCORRECT", "手机号或密码错误");
        }
        String device = c.param("device_guid");
        if (device.length() > 0 && user.devices.contains(device)) {
            return Reply.ok(userJson(user, c.state.issueToken(user), true));
        }
        PendingLogin pending = new PendingLogin();
        pending.nonce = c.state.randomHex(12);
        pending.user_id = user.user_id;
        pending.device_guid = device;
        pending.expires_at = c.state.now() + 10 * 60 * 1000L;
        c.state.pendingLogins.put(pending.nonce, pending);
        c.state.sendSms(cellphone, "login");
        JsonObject data = new JsonObject();
        data.addProperty("nonce", pending.nonce);
        return Reply.fail("REQUIRE_SMS", "首次在此设备登录，请输入短信验证码", data);
    }

    /** cellphone, nonce, sms_code, device_guid: finishes a REQUIRE_SMS login; the device is then known. */
    static Reply loginConfirm(Call c) {
        PendingLogin pending = c.state.pendingLogins.get(c.param("nonce"));
        User user = pending == null ? null : c.state.user(pending.user_id);
        if (user == null || pending.expires_at < c.state.now() || !user.cellphone.equals(c.param("cellphone"))) {
            return Reply.fail("INVALID_NONCE", "验证已过期，请重新登录");
        }
        if (!c.state.useSmsCode(user.cellphone, "login", c.param("sms_code"))) {
            return Reply.fail("INVALID_SMS_CODE", "验证码错误或已过期");
        }
        c.state.pendingLogins.remove(pending.nonce);
        String device = c.has("device_guid") ? c.param("device_guid") : pending.device_guid;
        if (device.length() > 0 && !user.devices.contains(device)) {
            user.devices.add(device);
        }
        return Reply.ok(userJson(user, c.state.issueToken(user), true));
    }

    /**
     * cellphone, sms_auth_type (login, reset_pwd, pay, register). The callers go on after any 2xx,
     * so failures are HTTP 400.
     */
    static Reply sendDynCodeAuth(Call c) {
        String cellphone = c.param("cellphone");
        String type = c.param("sms_auth_type");
        c.require(isCellphone(cellphone), "INVALID_CELLPHONE", "手机号格式不正确");
        c.require(SMS_TYPES.contains(type), "INVALID_SMS_AUTH_TYPE", "验证码类型错误");
        c.require("register".equals(type) || c.state.userByPhone(cellphone) != null, "NOT_REGISTERED",
                "该手机号尚未注册");
        c.state.sendSms(cellphone, type);
        return Reply.ok(null);
    }

    /** cellphone, device_guid: ends the session of the token, if any. */
    static Reply logout(Call c) {
        c.state.dropToken(c.token());
        return Reply.ok(null);
    }

    /** push_user_id, push_channel_id, push_channel_type, device_guid; tied to the session user if any. */
    static Reply registerPushId(Call c) {
        if (!c.has("push_channel_id") || !c.has("device_guid")) {
            return Reply.fail("INVALID_PARAMS", "缺少推送参数");
        }
        PushBinding binding = new PushBinding();
        binding.device_guid = c.param("device_guid");
        binding.push_user_id = c.param("push_user_id");
        binding.push_channel_id = c.param("push_channel_id");
        binding.push_channel_type = c.param("push_channel_type");
        User user = c.optionalUser();
        binding.user_id = user == null ? -1 : user.user_id;
        c.state.pushBindings.put(binding.device_guid, binding);
        return Reply.ok(null);
    }
}
