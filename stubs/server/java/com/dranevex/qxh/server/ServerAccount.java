/*
 * Stand-in for the app's HTTP backend (not the real service): account endpoints of the stand-in
 * server (login with SMS check for new devices, SMS codes, account state, logout, push ids,
 * registration, passwords, college info, photo uploads, email).
 */
package com.dranevex.qxh.server;

import com.dranevex.qxh.server.ServerModel.CollegeLevel;
import com.dranevex.qxh.server.ServerModel.PendingLogin;
import com.dranevex.qxh.server.ServerModel.PushBinding;
import com.dranevex.qxh.server.ServerModel.Registration;
import com.dranevex.qxh.server.ServerModel.Upload;
import com.dranevex.qxh.server.ServerModel.User;
import com.dranevex.qxh.server.ServerModel.VerifyItem;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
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
        server.route("register", ServerAccount::registerUser);
        server.route("login", ServerAccount::login);
        server.route("resetPasswordNonce", ServerAccount::resetPasswordNonce);
        server.route("resetPassword", ServerAccount::resetPassword);
        server.route("changePassword", ServerAccount::changePassword);
        server.route("collegeOptions", ServerAccount::collegeOptions);
        server.route("collegesByCity", ServerAccount::collegesByCity);
        server.route("updateCollegeInfo", ServerAccount::updateCollegeInfo);
        server.route("upload", ServerAccount::upload);
        server.route("updatePhoto", ServerAccount::updatePhoto);
        server.route("updateProfile", ServerAccount::updateProfile);
        server.route("sendEmailCode", ServerAccount::sendEmailCode);
        server.route("updateEmail", ServerAccount::updateEmail);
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

    // ---- registration

    /** How long a register, login or reset nonce stays valid. */
    static final long NONCE_MS = 10 * 60 * 1000L;

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /** An 18-character resident ID number: a real birth date and the right check character. */
    static boolean isValidIdentity(String id) {
        if (!id.matches("\\d{17}[\\dXx]") || birthDate(id) == null) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    static LocalDate birthDate(String id) {
        try {
            return LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * cellphone, identity_id, name, sms_code, device_guid, user_type, allow_other. The name and ID
     * number must be real (INVALID_IDENTITY_INFO), neither phone nor ID number may have an account
     * (ACTIVATED_BY_OTHER), and the age must be a student's (REJECT). Without sms_code a code goes
     * to the phone (REQUIRE_SMS); with the right one the answer is SUCCESS with the nonce that
     * login takes with the new password.
     */
    static Reply registerUser(Call c) {
        String cellphone = c.param("cellphone");
        String identityId = c.param("identity_id").toUpperCase();
        if (!isCellphone(cellphone)) {
            return Reply.fail("INVALID_CELLPHONE", "手机号格式不正确");
        }
        if (!isValidIdentity(identityId) || !c.param("name").matches("[\\u4e00-\\u9fa5·]{2,15}")) {
            return Reply.fail("INVALID_IDENTITY_INFO", "姓名或身份证号有误，请重新填写");
        }
        for (User u : c.state.users) {
            if (cellphone.equals(u.cellphone) || identityId.equalsIgnoreCase(u.identity_id)) {
                return Reply.fail("ACTIVATED_BY_OTHER", "该手机号或身份证号已注册，请直接登录");
            }
        }
        int age = Period.between(birthDate(identityId), LocalDate.now()).getYears();
        if (age < 16 || age > 35) {
            return Reply.fail("REJECT", "很抱歉，目前仅接受在校大学生的申请");
        }
        if (!c.has("sms_code")) {
            c.state.sendSms(cellphone, "register");
            return Reply.fail("REQUIRE_SMS", "验证码已发送");
        }
        if (!c.state.useSmsCode(cellphone, "register", c.param("sms_code"))) {
            return Reply.fail("INVALID_SMS_CODE", "验证码错误或已过期");
        }
        Registration registration = new Registration();
        registration.nonce = c.state.randomHex(12);
        registration.cellphone = cellphone;
        registration.identity_id = identityId;
        registration.name = c.param("name");
        registration.device_guid = c.param("device_guid");
        registration.expires_at = c.state.now() + NONCE_MS;
        c.state.registrations.put(registration.nonce, registration);
        JsonObject data = new JsonObject();
        data.addProperty("nonce", registration.nonce);
        return Reply.ok(data);
    }

    /**
     * nonce (of register), identity_id, password, device_guid: makes the INACTIVE user with its
     * verify items still to upload, and logs it in on that device.
     */
    static Reply login(Call c) {
        Registration registration = c.state.registrations.get(c.param("nonce"));
        if (registration == null || registration.expires_at < c.state.now()
                || !registration.identity_id.equalsIgnoreCase(c.param("identity_id"))) {
            return Reply.fail("INVALID_NONCE", "注册已过期，请重新注册");
        }
        if (!c.has("password")) {
            return Reply.fail("INVALID_PASSWORD", "请设置登录密码");
        }
        c.state.registrations.remove(registration.nonce);
        User user = new User();
        for (User u : c.state.users) {
            user.user_id = Math.max(user.user_id, u.user_id);
        }
        user.user_id++;
        user.cellphone = registration.cellphone;
        user.identity_id = registration.identity_id;
        user.user_name = registration.name;
        user.state = "INACTIVE";
        user.password = c.param("password");
        String device = c.has("device_guid") ? c.param("device_guid") : registration.device_guid;
        if (device.length() > 0) {
            user.devices.add(device);
        }
        user.verify_items.add(verifyItem("college_info", null));
        user.verify_items.add(verifyItem("photo", "/img/sample_photo.png"));
        user.verify_items.add(verifyItem("photo_with_id", "/img/sample_photo_with_id.png"));
        c.state.users.add(user);
        return Reply.ok(userJson(user, c.state.issueToken(user), true));
    }

    private static VerifyItem verifyItem(String name, String sampleUrl) {
        VerifyItem item = new VerifyItem();
        item.name = name;
        item.verify_state = ServerModel.PENDING_UPLOAD;
        item.mandatory_for_activate = true;
        if (sampleUrl != null) {
            item.sample_url = sampleUrl;
            item.width = 300;
        }
        return item;
    }

    static VerifyItem findItem(User user, String name) {
        for (VerifyItem item : user.verify_items) {
            if (name.equals(item.name)) return item;
        }
        return null;
    }

    // ---- passwords

    /**
     * cellphone, identity_id, sms_code, sms_auth_type (reset_pwd). A phone without an account, or
     * an ID number not its owner's, is NOT_REGISTERED; a wrong code is HTTP 400 (the screen goes
     * on after any 2xx). SUCCESS carries the nonce resetPassword takes.
     */
    static Reply resetPasswordNonce(Call c) {
        User user = c.state.userByPhone(c.param("cellphone"));
        if (user == null || !c.param("identity_id").equalsIgnoreCase(user.identity_id)) {
            return Reply.fail("NOT_REGISTERED", "手机号与证件号码不符");
        }
        c.require("reset_pwd".equals(c.param("sms_auth_type"))
                && c.state.useSmsCode(user.cellphone, "reset_pwd", c.param("sms_code")),
                "INVALID_SMS_CODE", "验证码错误或已过期");
        PendingLogin reset = new PendingLogin();
        reset.nonce = c.state.randomHex(12);
        reset.user_id = user.user_id;
        reset.expires_at = c.state.now() + NONCE_MS;
        c.state.resetNonces.put(reset.nonce, reset);
        JsonObject data = new JsonObject();
        data.addProperty("nonce", reset.nonce);
        return Reply.ok(data);
    }

    /**
     * cellphone, identity_id, nonce (of resetPasswordNonce), password: sets the new password and
     * ends the user's sessions. Failures are HTTP 400, as the screen counts any 2xx as done.
     */
    static Reply resetPassword(Call c) {
        PendingLogin reset = c.state.resetNonces.get(c.param("nonce"));
        User user = reset == null ? null : c.state.user(reset.user_id);
        c.require(user != null && reset.expires_at >= c.state.now() && user.cellphone.equals(c.param("cellphone"))
                && user.identity_id.equalsIgnoreCase(c.param("identity_id")), "INVALID_NONCE", "验证已过期，请重新找回密码");
        c.require(c.has("password"), "INVALID_PASSWORD", "请输入新密码");
        c.state.resetNonces.remove(reset.nonce);
        user.password = c.param("password");
        c.state.passwordFails.remove(user.user_id);
        c.state.sessions.values().removeIf(id -> id == user.user_id);
        return Reply.ok(null);
    }

    /**
     * cellphone (the session user's), old_password, new_password. A wrong old password is HTTP 400
     * PASSWORD_INCORRECT with data = wrong tries in a row.
     */
    static Reply changePassword(Call c) {
        User user = c.user();
        c.require(user.cellphone.equals(c.param("cellphone")), "INVALID_CELLPHONE", "手机号与登录账号不符");
        if (user.password == null || !user.password.equalsIgnoreCase(c.param("old_password"))) {
            Integer before = c.state.passwordFails.get(user.user_id);
            int fails = before == null ? 1 : before + 1;
            c.state.passwordFails.put(user.user_id, fails);
            return Reply.error(400, "PASSWORD_INCORRECT", fails >= 3 ? "原密码已连续输错" + fails + "次，忘记密码可以找回"
                    : "原密码错误").with("data", fails);
        }
        if (!c.has("new_password") || c.param("new_password").equalsIgnoreCase(user.password)) {
            return Reply.fail("INVALID_PASSWORD", "新密码不能与原密码相同");
        }
        c.state.passwordFails.remove(user.user_id);
        user.password = c.param("new_password");
        return Reply.ok(null);
    }

    // ---- college info

    /** The newest entry year: this year from September on, else last year. */
    static int latestEntryYear() {
        LocalDate today = LocalDate.now();
        return today.getMonthValue() >= 9 ? today.getYear() : today.getYear() - 1;
    }

    /** From the newest down to one year before the longest course began. */
    static List<String> entryYears(ServerState state) {
        int longest = 0;
        for (CollegeLevel level : state.college_levels) {
            longest = Math.max(longest, level.years);
        }
        List<String> years = new ArrayList<String>();
        for (int year = latestEntryYear(); year >= latestEntryYear() - longest - 1; year--) {
            years.add(String.valueOf(year));
        }
        return years;
    }

    /** with_colleges: "true" adds the colleges of every city. */
    static Reply collegeOptions(Call c) {
        List<String> levels = new ArrayList<String>();
        for (CollegeLevel level : c.state.college_levels) {
            levels.add(level.name);
        }
        JsonObject data = new JsonObject();
        data.add("college_levels", Reply.toJson(levels));
        data.add("entry_years", Reply.toJson(entryYears(c.state)));
        data.add("cities", Reply.toJson(new ArrayList<String>(c.state.colleges.keySet())));
        if ("true".equalsIgnoreCase(c.param("with_colleges"))) {
            data.add("colleges", Reply.toJson(c.state.colleges));
        }
        return Reply.ok(data);
    }

    /** city: data = its colleges (an empty array for a city without any). */
    static Reply collegesByCity(Call c) {
        List<String> colleges = c.state.colleges.get(c.param("city"));
        return Reply.ok(colleges == null ? new ArrayList<String>() : colleges);
    }

    /**
     * user_id, college, college_level, department, entry_year, city, device_guid. A college the
     * service does not take in that city fails the item (INVALID_COLLEGE_INFO); a course already
     * over rejects the application (REJECT). Else the item is verified, a new student gets the
     * level's credit limit, and a user with every mandatory item verified becomes NORMAL.
     */
    static Reply updateCollegeInfo(Call c) {
        User user = c.user();
        c.require(String.valueOf(user.user_id).equals(c.param("user_id")), "INVALID_USER", "用户信息不符");
        VerifyItem item = findItem(user, "college_info");
        if (item == null || item.verify_state == ServerModel.VERIFIED) {
            return Reply.fail("ALREADY_VERIFIED", "学校信息已认证");
        }
        CollegeLevel level = null;
        for (CollegeLevel l : c.state.college_levels) {
            if (l.name.equals(c.param("college_level"))) level = l;
        }
        if (level == null || !entryYears(c.state).contains(c.param("entry_year")) || !c.has("department")) {
            return Reply.fail("INVALID_PARAMS", "请完整填写学校信息");
        }
        List<String> colleges = c.state.colleges.get(c.param("city"));
        if (colleges == null || !colleges.contains(c.param("college"))) {
            item.verify_state = ServerModel.VERIFY_FAILED;
            user.reject_comment = "暂不支持" + c.param("college") + "的学生申请";
            return Reply.fail("INVALID_COLLEGE_INFO", user.reject_comment);
        }
        if (c.intParam("entry_year", 0) + level.years <= latestEntryYear()) {
            item.verify_state = ServerModel.VERIFY_FAILED;
            user.state = "REJECT";
            user.reject_title = "审核未通过";
            user.reject_comment = "很抱歉，目前仅接受在校学生的申请";
            return Reply.fail("REJECT", user.reject_comment);
        }
        item.verify_state = ServerModel.VERIFIED;
        user.org = c.param("college");
        user.org_desc = c.param("department") + " " + c.param("entry_year") + "级";
        if (user.credit_limit.signum() == 0) {
            user.credit_limit = level.credit_limit;
            user.usable_balance = level.credit_limit;
            user.level_comment = level.level_comment;
        }
        boolean allVerified = true;
        for (VerifyItem i : user.verify_items) {
            allVerified &= !i.mandatory_for_activate || i.verify_state == ServerModel.VERIFIED;
        }
        if (allVerified && "INACTIVE".equals(user.state)) {
            user.state = "NORMAL";
        }
        return Reply.ok(null);
    }

    // ---- photos and profile

    /**
     * Multipart with the image as part "file" (the session cookie names the user): keeps it and
     * answers the top-level file_url where the server serves it.
     */
    static Reply upload(Call c) {
        User user = c.user();
        byte[] file = multipartPart(c, "file");
        c.require(file != null && file.length > 0, "INVALID_FILE", "请选择要上传的图片");
        Upload upload = new Upload();
        upload.name = "upload_" + c.state.randomHex(8) + ".jpg";
        upload.user_id = user.user_id;
        upload.bytes = file;
        c.state.uploads.put(upload.name, upload);
        return Reply.ok(null).with("file_url", "/img/" + upload.name);
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    static byte[] multipartPart(Call c, String name) {
        int at = c.contentType.indexOf("boundary=");
        if (!c.contentType.startsWith("multipart/form-data") || at < 0) {
            return null;
        }
        String boundary = c.contentType.substring(at + "boundary=".length()).split(";")[0].replace("\"", "");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = new byte[c.body.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(c.body, 0, body, 2, c.body.length);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headStart = pos + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (next < 0) {
                return null;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            if (head.contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headEnd + 4, next);
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** The session user's upload that the URL names, or null. */
    static Upload uploadOf(Call c, User user, String url) {
        int at = url.lastIndexOf("/img/");
        Upload upload = at < 0 ? null : c.state.uploads.get(url.substring(at + "/img/".length()));
        return upload != null && upload.user_id == user.user_id ? upload : null;
    }

    /**
     * photo_url (an upload of the session user), device_guid: the photo of the first photo item
     * still to be done, in list order (the order the app opens the photo screens in). It waits
     * for review: SUCCESS, or PENDING_MANUAL_VERIFY for a photo sent again after it failed.
     */
    static Reply updatePhoto(Call c) {
        User user = c.user();
        if (uploadOf(c, user, c.param("photo_url")) == null) {
            return Reply.fail("INVALID_PHOTO", "照片上传失败，请重新拍照");
        }
        for (VerifyItem item : user.verify_items) {
            if (("photo".equals(item.name) || "photo_with_id".equals(item.name)) && item.verify_state < 0) {
                boolean again = item.verify_state == ServerModel.VERIFY_FAILED;
                item.verify_state = ServerModel.PENDING_VERIFY;
                return again ? Reply.fail("PENDING_MANUAL_VERIFY", "照片已提交，等待人工审核") : Reply.ok(null);
            }
        }
        return Reply.fail("NO_PHOTO_REQUIRED", "无需上传照片");
    }

    /** avatar_url (an upload of the session user), device_guid. */
    static Reply updateProfile(Call c) {
        User user = c.user();
        Upload upload = uploadOf(c, user, c.param("avatar_url"));
        if (upload == null) {
            return Reply.fail("INVALID_AVATAR", "头像上传失败，请重试");
        }
        user.avatar_url = "/img/" + upload.name;
        return Reply.ok(null);
    }

    // ---- email (codes go to the same outbox as SMS codes, addressed to the email, type "email")

    /** email, device_guid: sends a code to an address no other user has. */
    static Reply sendEmailCode(Call c) {
        User user = c.user();
        String email = c.param("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.fail("INVALID_EMAIL", "邮箱地址格式不正确");
        }
        for (User u : c.state.users) {
            if (u != user && email.equalsIgnoreCase(u.email)) {
                return Reply.fail("EMAIL_USED", "该邮箱已被其他账号使用");
            }
        }
        c.state.sendSms(email, "email");
        return Reply.ok(null);
    }

    /** email, code, device_guid: saves the address; the first one adds email_increase to the limit. */
    static Reply updateEmail(Call c) {
        User user = c.user();
        String email = c.param("email");
        if (!c.state.useSmsCode(email, "email", c.param("code"))) {
            return Reply.fail("INVALID_CODE", "验证码错误或已过期");
        }
        if (user.email == null || user.email.length() == 0) {
            user.credit_limit = user.credit_limit.add(user.email_increase);
            user.usable_balance = user.usable_balance.add(user.email_increase);
            user.email_increase = BigDecimal.ZERO;
        }
        user.email = email;
        return Reply.ok(null);
    }
}
