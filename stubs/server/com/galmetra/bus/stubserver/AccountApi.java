/*
 * Part of the stand-in backend (see StubServer), no part of the app: the account area: users, login, register, profile, settings, messages, feedback.
 * Its seed data is seed-account.json beside this class.
 *
 * Sections of data() it works on:
 *   users        the accounts; password is the lowercase hex MD5 the app sends, accessToken the latest token
 *   pushMessages messages; type 1 = system message for everyone (no userId), others belong to userId
 *   feedbacks    what addFeedback stored
 *   smsOutbox    the SMS texts getVerificationCode "sent" ({phone, type, code, text, sentAt, used});
 *                no SMS leaves the server, a test reads the code from here
 * It also serves the plain pages the app opens in its web view (terms, privacy, help).
 */
package com.galmetra.bus.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Holds no state of its own: every handler reads and changes the shared JSON tree from
 * server.data() in place, so a change one call makes is seen by every later call.
 */
final class AccountApi {

    /** Messages per page of queryPagePushMessages. */
    static final int PAGE_SIZE = 10;
    /** How long an SMS code stays valid, and how soon the same code request may be repeated. */
    static final long SMS_VALID_MILLIS = 10 * 60 * 1000L;
    /**
     * A code request for the same phone and type is refused while the last code is unused and
     * under this age. For example, a code sent at t blocks a new request at t+30 s, but allows one
     * at t+61 s, or at once after the code was used.
     */
    static final long SMS_RESEND_MILLIS = 60 * 1000L;
    /**
     * Counted in Unicode code points, so a character outside the BMP counts once, not twice.
     */
    static final int NAME_MAX = 8;
    static final int FEEDBACK_MAX = 140;

    /**
     * matches() needs the whole string: 11 digits, the first a 1.
     */
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern MD5_HEX = Pattern.compile("[0-9a-f]{32}");
    /**
     * Two signed decimals joined by a comma, such as "31.23,121.47"; location() strips spaces
     * before matching.
     */
    private static final Pattern LAT_LNG = Pattern.compile("-?\\d+(\\.\\d+)?,-?\\d+(\\.\\d+)?");
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    /**
     * Adds the web pages, then one handler per API name. The handlers refuse bad input by throwing
     * StubServer.Refusal with the message the app shows.
     */
    static void register(final StubServer server) {
        final JSONObject data = server.data();
        servePages(server);

        server.api("login", call -> {
            JSONObject user = userByLogin(data, call.param("loginName"));
            if (user == null) {
                throw new StubServer.Refusal("该手机号未注册");
            }
            // The stored hash is lowercase, so the sent password is lowered first; a hash sent in
            // uppercase hex still matches.
            if (!user.optString("password").equals(call.param("password").toLowerCase())) {
                throw new StubServer.Refusal("密码错误");
            }
            // A user with no status field counts as active (1).
            if (user.optInt("status", 1) != 1) {
                throw new StubServer.Refusal("账号已停用");
            }
            // A fresh random token on each login, such as "token-1001-" plus the hex digits of a
            // random long. It replaces accessToken, which logOutRemote compares against.
            String token = "token-" + user.getString("userId") + "-" + Long.toHexString(RANDOM.nextLong());
            user.put("accessToken", token);
            user.put("lastLogin", now()).put("lastDevice", call.param("device"));
            call.grantToken(token, user);
            return StubServer.ok(view(user), "登录成功");
        });

        // Type 0 asks for a registration code and needs an unregistered phone; type 1 asks for a
        // password-reset code and needs a registered one. register and findPassword consume these
        // two types.
        server.api("getVerificationCode", call -> {
            String phone = call.param("phone");
            int type = call.intParam("type", -1);
            if (!PHONE.matcher(phone).matches()) {
                throw new StubServer.Refusal("请输入正确的手机号");
            }
            if (type != 0 && type != 1) {
                throw new StubServer.Refusal("验证码类型错误");
            }
            boolean registered = userByLogin(data, phone) != null;
            if (type == 0 && registered) {
                throw new StubServer.Refusal("该手机号已注册");
            }
            if (type == 1 && !registered) {
                throw new StubServer.Refusal("该手机号未注册");
            }
            JSONObject last = lastSms(data, phone, type);
            long nowMillis = System.currentTimeMillis();
            if (last != null && !last.optBoolean("used") && nowMillis - last.getLong("sentAt") < SMS_RESEND_MILLIS) {
                throw new StubServer.Refusal("验证码已发送，请稍后再试");
            }
            // Zero-padded to six digits, so 4821 becomes "004821".
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            section(data, "smsOutbox").put(new JSONObject().put("phone", phone).put("type", type).put("code", code)
                    .put("text", "您的验证码是" + code + "，10分钟内有效。").put("sentAt", nowMillis).put("used", false));
            return StubServer.ok("", "验证码已发送");
        });

        // The SMS code is checked last, so a bad phone or password refusal leaves the code unused
        // for a retry.
        server.api("register", call -> {
            String phone = call.param("phone");
            if (!PHONE.matcher(phone).matches()) {
                throw new StubServer.Refusal("请输入正确的手机号");
            }
            if (userByLogin(data, phone) != null) {
                throw new StubServer.Refusal("该手机号已注册");
            }
            String password = checkedPassword(call.param("password"));
            if (!password.equals(call.param("confirmPassword").toLowerCase())) {
                throw new StubServer.Refusal("两次输入的密码不一致");
            }
            useSmsCode(data, phone, 0, call.param("code"));
            JSONArray users = section(data, "users");
            // New ids count on from the highest id in the data, never below 1001. An empty store
            // gives 1001, and a store whose highest id is 1042 gives 1043.
            String id = String.valueOf(Math.max(1000, highestUserId(data)) + 1);
            users.put(new JSONObject().put("userId", id).put("uuid", id).put("loginName", phone).put("password", password)
                    .put("accessToken", "").put("userName", "").put("userSex", 0).put("birthday", "")
                    .put("integral", "0").put("status", 1).put("isPush", 1).put("regionName", "")
                    .put("headImage", "").put("companyName", "").put("companyPicName", "").put("companyMiniPicName", "")
                    .put("homeAddress", "").put("homeLatLon", "").put("workAddress", "").put("workAddressLatLon", "")
                    .put("createdate", now()).put("imei", call.param("imei")));
            return StubServer.ok("", "注册成功");
        });

        // The new password is stored only after the type-1 code is accepted and used up.
        server.api("findPassword", call -> {
            String phone = call.param("phone");
            JSONObject user = userByLogin(data, phone);
            if (user == null) {
                throw new StubServer.Refusal("该手机号未注册");
            }
            String password = checkedPassword(call.param("password"));
            useSmsCode(data, phone, 1, call.param("code"));
            user.put("password", password);
            return StubServer.ok("", "密码已重置");
        });

        // Needs no SMS code, only the old hash, compared in lowercase like login.
        server.api("changePassword", call -> {
            JSONObject user = call.requireUser();
            if (!user.optString("password").equals(call.param("oldPassword").toLowerCase())) {
                throw new StubServer.Refusal("原密码错误");
            }
            user.put("password", checkedPassword(call.param("password")));
            return StubServer.ok("", "修改成功");
        });

        // Revokes the token that was sent. The user's accessToken is cleared only when that token
        // is the latest one login issued.
        server.api("logOutRemote", call -> {
            JSONObject user = call.requireUser();
            call.revokeToken(call.param("token"));
            if (call.param("token").equals(user.optString("accessToken"))) {
                user.put("accessToken", "");
            }
            return StubServer.ok("", "已退出登录");
        });

        server.api("editUserName", call -> {
            JSONObject user = call.requireUser();
            String name = call.param("userName").trim();
            if (name.isEmpty()) {
                throw new StubServer.Refusal("昵称不能为空");
            }
            if (name.codePointCount(0, name.length()) > NAME_MAX) {
                throw new StubServer.Refusal("昵称不能超过八个字");
            }
            user.put("userName", name);
            return StubServer.ok(view(user), "修改成功");
        });

        server.api("setUserSex", call -> {
            JSONObject user = call.requireUser();
            // A missing sex defaults to 0 and is refused; only 1 to 3 are stored.
            int sex = call.intParam("sex", 0);
            if (sex < 1 || sex > 3) {
                throw new StubServer.Refusal("性别参数错误");
            }
            user.put("userSex", sex);
            return StubServer.ok(view(user), "修改成功");
        });

        server.api("setBirthday", call -> {
            JSONObject user = call.requireUser();
            String birthday = call.param("birthday");
            // Non-lenient parsing refuses dates such as 2001-02-30. parse() may stop before the
            // end of the text, so the length check below refuses trailing characters.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            Date date;
            try {
                date = format.parse(birthday);
            } catch (ParseException e) {
                throw new StubServer.Refusal("日期格式错误");
            }
            // The date is compared as text with StubServer.today(). For two yyyy-MM-dd strings,
            // text order is date order.
            if (birthday.length() != 10 || format.format(date).compareTo(StubServer.today()) > 0) {
                throw new StubServer.Refusal("出生日期不能晚于今天");
            }
            user.put("birthday", birthday);
            return StubServer.ok(view(user), "修改成功");
        });

        server.api("updateAvatar", call -> {
            JSONObject user = call.requireUser();
            byte[] image = call.uploads.get("headFile");
            if (image == null || image.length == 0) {
                throw new StubServer.Refusal("请选择头像");
            }
            // Each upload gets a new file name: the second upload of user 1001 is
            // file/avatar/1001-2.jpg. It is served under "/" + path, while headImage keeps the
            // path without the slash.
            int n = user.optInt("avatarCount") + 1;
            String path = "file/avatar/" + user.getString("userId") + "-" + n + ".jpg";
            server.file("/" + path, image);
            user.put("avatarCount", n).put("headImage", path);
            return StubServer.ok(view(user), "上传成功");
        });

        server.api("saveHomeWorkAddress", call -> {
            JSONObject user = call.requireUser();
            String homeAddress = call.param("homeAddress").trim();
            String companyAddress = call.param("companyAddress").trim();
            // An empty address clears its location to "". A non-empty address needs a lat,lng
            // pair, or the whole save is refused and nothing is stored.
            String homeLocation = location(homeAddress, call.param("homeLocation"));
            String companyLocation = location(companyAddress, call.param("companyLocation"));
            user.put("homeAddress", homeAddress).put("homeLatLon", homeLocation)
                    .put("workAddress", companyAddress).put("workAddressLatLon", companyLocation);
            return StubServer.ok(view(user), "保存成功");
        });

        // A user with no isPush field counts as 1, so the answer is "1".
        server.api("isPushOn", call -> StubServer.ok(String.valueOf(call.requireUser().optInt("isPush", 1))));

        server.api("setPushEnabled", call -> {
            JSONObject user = call.requireUser();
            int on = call.intParam("on", -1);
            if (on != 0 && on != 1) {
                throw new StubServer.Refusal("参数错误");
            }
            user.put("isPush", on);
            return StubServer.ok("", on == 1 ? "已开启推送" : "已关闭推送");
        });

        server.api("addFeedback", call -> {
            JSONObject user = call.requireUser();
            String content = call.param("content").trim();
            if (content.isEmpty()) {
                throw new StubServer.Refusal("请输入反馈内容");
            }
            if (content.codePointCount(0, content.length()) > FEEDBACK_MAX) {
                throw new StubServer.Refusal("反馈内容不能超过140个字");
            }
            JSONArray feedbacks = section(data, "feedbacks");
            // The id is the count of stored feedbacks plus one, so with 3 stored the next is 4.
            // The type defaults to 1.
            feedbacks.put(new JSONObject().put("feedbackId", feedbacks.length() + 1).put("userId", user.getString("userId"))
                    .put("content", content).put("type", call.intParam("type", 1)).put("lineName", call.param("lineName"))
                    .put("stationName", call.param("stationName")).put("createTime", now()));
            return StubServer.ok("", "提交成功");
        });

        server.api("queryPagePushMessages", call -> {
            // Without a token only the system messages show; a token that names no one is expired.
            JSONObject user = call.param("token").isEmpty() ? null : call.requireUser();
            // Pages start at 1; 0 or a negative page is treated as page 1.
            int page = Math.max(1, call.intParam("page", 1));
            List<JSONObject> visible = new ArrayList<JSONObject>();
            JSONArray all = section(data, "pushMessages");
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                // The visible messages are the system messages (type 1) plus the caller's own.
                if (m.optInt("type") == 1 || (user != null && user.getString("userId").equals(m.optString("userId")))) {
                    visible.add(m);
                }
            }
            // Newest first, by descending pushMassageId.
            Collections.sort(visible, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject x, JSONObject y) {
                    return y.optInt("pushMassageId") - x.optInt("pushMassageId");
                }
            });
            JSONArray result = new JSONArray();
            // Page p covers visible indexes (p-1)*10 up to p*10-1, so page 2 shows items 10 to 19.
            // A page past the end gives an empty result, while count still gives the total.
            for (int i = (page - 1) * PAGE_SIZE; i < visible.size() && i < page * PAGE_SIZE; i++) {
                JSONObject m = visible.get(i);
                result.put(new JSONObject().put("pushMassageId", m.getInt("pushMassageId"))
                        .put("pushTitle", m.optString("pushTitle")).put("pushMassage", m.optString("pushMassage"))
                        .put("createTime", m.optString("createTime")).put("type", m.optInt("type")));
            }
            return StubServer.ok(new JSONObject().put("count", visible.size()).put("cur", page).put("result", result));
        });

        server.api("deletePushMessage", call -> {
            JSONObject user = call.requireUser();
            JSONArray all = section(data, "pushMessages");
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                // The id is matched as text against the stored id, so "7" matches id 7 but "07"
                // does not.
                if (call.param("messageId").equals(String.valueOf(m.optInt("pushMassageId")))) {
                    if (m.optInt("type") == 1) {
                        throw new StubServer.Refusal("系统消息不可以删除");
                    }
                    // Another user's message ends the search and gives the same refusal as a
                    // missing id.
                    if (!user.getString("userId").equals(m.optString("userId"))) {
                        break;
                    }
                    all.remove(i);
                    return StubServer.ok("", "删除成功");
                }
            }
            throw new StubServer.Refusal("消息不存在");
        });
    }

    // ---------------------------------------------------------------- helpers

    /** The user record the app sees: everything but the password hash. */
    static JSONObject view(JSONObject user) throws JSONException {
        // The round trip through text makes a separate copy, so removing fields never touches the
        // stored user. The internal avatarCount is dropped as well.
        JSONObject out = new JSONObject(user.toString());
        out.remove("password");
        out.remove("avatarCount");
        return out;
    }

    /** The highest user id any section names: a userId, a companyMembers key or a voter. */
    static int highestUserId(Object node) throws JSONException {
        int max = 0;
        if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                max = Math.max(max, highestUserId(((JSONArray) node).get(i)));
            }
        } else if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            for (java.util.Iterator<String> k = object.keys(); k.hasNext(); ) {
                String key = k.next();
                Object value = object.get(key);
                if (key.equals("userId")) {
                    max = Math.max(max, object.optInt(key));
                } else if (key.equals("companyMembers")) {
                    for (java.util.Iterator<String> u = ((JSONObject) value).keys(); u.hasNext(); ) {
                        max = Math.max(max, Integer.parseInt(u.next()));
                    }
                } else if (key.equals("voters")) {
                    for (int i = 0; i < ((JSONArray) value).length(); i++) {
                        max = Math.max(max, ((JSONArray) value).optInt(i));
                    }
                }
                max = Math.max(max, highestUserId(value));
            }
        }
        return max;
    }

    /**
     * Returns the first user whose loginName equals the given text exactly, or null when there is
     * no match or no users section.
     */
    static JSONObject userByLogin(JSONObject data, String loginName) throws JSONException {
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            if (users.getJSONObject(i).optString("loginName").equals(loginName)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** The section of data() with this name, made empty when absent. */
    static JSONArray section(JSONObject data, String name) throws JSONException {
        // The new empty array is put into data, so items later added to it are stored.
        JSONArray array = data.optJSONArray(name);
        if (array == null) {
            array = new JSONArray();
            data.put(name, array);
        }
        return array;
    }

    /** The app sends passwords as lowercase hex MD5; anything else was not hashed by it. */
    private static String checkedPassword(String password) {
        // Lowering the text before matching accepts hex in either case and always stores
        // lowercase.
        String p = password.toLowerCase();
        if (!MD5_HEX.matcher(p).matches()) {
            throw new StubServer.Refusal("密码格式错误");
        }
        return p;
    }

    private static JSONObject lastSms(JSONObject data, String phone, int type) throws JSONException {
        JSONArray outbox = section(data, "smsOutbox");
        // Searches from the end, so the newest code for this phone and type wins.
        for (int i = outbox.length() - 1; i >= 0; i--) {
            JSONObject sms = outbox.getJSONObject(i);
            if (phone.equals(sms.optString("phone")) && sms.optInt("type") == type) {
                return sms;
            }
        }
        return null;
    }

    /** Checks the code against the last one sent to this phone for this use, and uses it up. */
    private static void useSmsCode(JSONObject data, String phone, int type, String code) throws JSONException {
        // Only the latest code counts: once a new code is sent, an older one no longer works.
        JSONObject sms = lastSms(data, phone, type);
        if (code.trim().isEmpty()) {
            throw new StubServer.Refusal("请输入验证码");
        }
        if (sms == null || sms.optBoolean("used") || !sms.getString("code").equals(code.trim())) {
            throw new StubServer.Refusal("验证码错误");
        }
        // The check is strictly longer than 10 minutes, so a code exactly 10 minutes old is still
        // accepted. An expired code is not marked used.
        if (System.currentTimeMillis() - sms.getLong("sentAt") > SMS_VALID_MILLIS) {
            throw new StubServer.Refusal("验证码已过期，请重新获取");
        }
        sms.put("used", true);
    }

    /** "lat,lng" of an address, "" when the address is cleared. */
    private static String location(String address, String location) {
        if (address.isEmpty()) {
            return "";
        }
        String l = location.replace(" ", "");
        if (!LAT_LNG.matcher(l).matches()) {
            throw new StubServer.Refusal("请在地图上选择地址");
        }
        return l;
    }

    private static String now() {
        // Local time of the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---------------------------------------------------------------- pages

    private static void servePages(StubServer server) {
        // Static pages at the paths the app opens in its web view, built once when the API is
        // registered.
        server.file("/buscome/jsp/service_term", page("服务条款",
                "<p>一、用户注册时应提供本人真实的手机号码，并妥善保管账号和密码。</p>"
                        + "<p>二、车票在发车前可按退票规则申请退款，发车后不予退票。</p>"
                        + "<p>三、乘车时请出示电子车票，并遵守乘车秩序。</p>"));
        server.file("/html/agreement.htm", page("安全协议与隐私政策",
                "<p>我们仅收集提供服务所必需的信息：手机号码、乘车记录和您主动填写的资料。</p>"
                        + "<p>位置信息只在查找站点和线路时使用，不会向第三方出售。</p>"
                        + "<p>您可以随时在“账号信息”中修改资料或退出登录。</p>"));
        server.file("/buscome/jsp/appExplain", page("帮助中心",
                "<p>如何购票：在首页输入起点和终点，选择线路和班次后支付即可。</p>"
                        + "<p>如何退票：在“我的行程”中选择车票，点击“申请退款”。</p>"
                        + "<p>如何验票：上车时在首页右上角打开车票，出示给司机。</p>"));
        // The referral link the app shares and shows (?uuid=<inviting uid>).
        server.file("/buscome/jsp/recommend", page("推荐有奖",
                "<p>好友邀请您一起乘坐上下班班车。</p>"
                        + "<p>下载应用并用手机号注册，您和邀请人都可获得乘车奖励。</p>"));
    }

    /**
     * The bytes are UTF-8, matching the meta charset, so the Chinese text reads correctly.
     */
    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>").getBytes(Charset.forName("UTF-8"));
    }
}
