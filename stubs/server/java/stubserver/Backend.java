/**
 * Stand-in for the app's JSON API server (not served here): the endpoint logic. The catalogue
 * comes from /catalogue.json on the class path; accounts, SMS codes, gifts claimed, read logs and
 * (always unpaid) orders live in memory. Envelope {code, msg, data}: 200 ok, 999 no/unknown
 * token, 400 refusal with a message.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Backend {
    /** A parsed request: query + form/multipart fields, file parts, the `token` header. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String token;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static final class User {
        long id;
        String username, password, nickname, gender = "1", portrait = "", idCard = "", realName = "", mobile, birthday = "";
        final List<String> readLog = new ArrayList<>();
        final Map<String, String> gifts = new LinkedHashMap<>();
        final List<JsonElement> orders = new ArrayList<>();
        final List<JsonElement> news = new ArrayList<>();
    }

    private static final class Sms {
        final String mobile, code;
        boolean verified;

        Sms(String mobile, String code) {
            this.mobile = mobile;
            this.code = code;
        }
    }

    private static final Set<String> LOGIN = new HashSet<>(Arrays.asList("user/get_user_info", "user/edit", "user/real",
            "user/binding", "user/news", "game/read_log", "user/gift/add", "user/post", "user/wallet/adds",
            "user/wallet/get_balance", "user/wallet/list"));

    final Map<String, String> inbox = new ConcurrentHashMap<>();
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    final Map<String, Integer> apkSizes = new HashMap<>();
    private final String files;
    private final JsonObject catalogue;
    private final Map<String, JsonObject> gameById = new LinkedHashMap<>();
    private final Map<String, JsonObject> giftById = new LinkedHashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private long nextId = 10001;
    private int seq;

    Backend(String files) {
        this.files = files;
        try (Reader in = new InputStreamReader(Backend.class.getResourceAsStream("/catalogue.json"), StandardCharsets.UTF_8)) {
            catalogue = new JsonParser().parse(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement e : catalogue.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            gameById.put(g.get("gameid").getAsString(), g);
            apkSizes.put(g.get("downlink").getAsString(), g.get("apkBytes").getAsInt());
        }
        for (JsonElement e : catalogue.getAsJsonArray("gifts")) giftById.put(e.getAsJsonObject().get("giftid").getAsString(), e.getAsJsonObject());
        JsonObject v = catalogue.getAsJsonObject("version");
        apkSizes.put(v.get("url").getAsString(), v.get("apkBytes").getAsInt());
    }

    static JsonObject env(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject ok(String msg, JsonElement data) {
        return env(200, msg, data);
    }

    private static JsonObject fail(String msg) {
        return env(400, msg, null);
    }

    /** Answers one endpoint (path after the base URL); null when there is no such endpoint. */
    synchronized JsonObject call(String name, Req r) {
        while (name.endsWith("/")) name = name.substring(0, name.length() - 1);
        User u = r.token == null ? null : tokens.get(r.token);
        boolean mine = "gift/list".equals(name) && r.i("usergift", 0) == 1;
        if (u == null && (mine || LOGIN.contains(name))) {
            return env(999, r.token == null || r.token.isEmpty() ? "请先登录" : "登录已失效，请重新登录", null);
        }
        switch (name) {
            case "game/list": {
                String type = r.s("type"), hot = r.s("hot");
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject g : gameById.values()) {
                    if ((type.isEmpty() || type.equals(g.get("type").getAsString())) && (hot.isEmpty() || hot.equals(g.get("hot").getAsString()))) out.add(game(g));
                }
                return page(r, out);
            }
            case "search/list": {
                String q = r.s("q").toLowerCase();
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject g : gameById.values()) if (g.get("gamename").getAsString().toLowerCase().contains(q)) out.add(game(g));
                return page(r, out);
            }
            case "game/detail": return gameDetail(r.s("gameid"), u);
            case "game/down": {
                JsonObject g = gameById.get(r.s("app_id"));
                if (g == null) return fail("游戏不存在");
                g.addProperty("downcnt", String.valueOf(Long.parseLong(g.get("downcnt").getAsString()) + 1));
                return ok("成功", null);
            }
            case "game/read_log": {
                List<JsonElement> out = new ArrayList<>();
                for (String id : u.readLog) out.add(game(gameById.get(id)));
                return page(r, out);
            }
            case "slide/list": {
                List<JsonElement> out = new ArrayList<>();
                for (JsonElement e : catalogue.getAsJsonArray("slides")) {
                    JsonObject s = e.getAsJsonObject();
                    if (!r.s("type").equals(s.get("type").getAsString())) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("slide_pic", url(s, "slide_pic"));
                    o.addProperty("slide_url", url(s, "slide_url"));
                    o.add("app_id", s.get("app_id"));
                    out.add(o);
                }
                return page(r, out);
            }
            case "news/list": {
                List<JsonElement> out = new ArrayList<>();
                for (JsonElement e : catalogue.getAsJsonArray("news")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("img", url(o, "img"));
                    out.add(o);
                }
                return page(r, out);
            }
            case "gift/list": {
                List<JsonElement> out = new ArrayList<>();
                if (mine) {
                    List<String> ids = new ArrayList<>(u.gifts.keySet());
                    for (int i = ids.size() - 1; i >= 0; i--) out.add(gift(giftById.get(ids.get(i)), u));
                } else {
                    String gameid = r.s("gameid");
                    for (JsonObject x : giftById.values()) if (gameid.isEmpty() || gameid.equals(x.get("gameid").getAsString())) out.add(gift(x, u));
                }
                return page(r, out);
            }
            case "gift/detail": {
                JsonObject x = giftById.get(r.s("giftid"));
                return x == null ? fail("礼包不存在") : ok("成功", gift(x, u));
            }
            case "user/gift/add": {
                String id = r.s("giftid");
                JsonObject x = giftById.get(id);
                if (x == null) return fail("礼包不存在");
                if (u.gifts.containsKey(id)) return fail("您已经领取过该礼包");
                int remain = x.get("remain").getAsInt();
                if (remain <= 0) return fail("礼包已领完");
                String code = "QW" + hex(5).toUpperCase();
                u.gifts.put(id, code);
                x.addProperty("remain", remain - 1);
                JsonObject d = new JsonObject();
                d.addProperty("code", code);
                return ok("领取成功", d);
            }
            case "smscode/send": return sendSms(r, u);
            case "smscode/check": {
                String refusal = codeRefusal(r);
                if (refusal != null) return fail(refusal);
                sms.get(r.s("sessionid")).verified = true;
                return ok("验证成功", null);
            }
            case "user/add": {
                Sms s = verified(r);
                if (s == null) return fail("请先验证手机号码");
                if (byMobile(s.mobile) != null) return fail("该手机号码已注册");
                String pw = r.s("password");
                if (badPassword(pw)) return fail("请输入6-18位英文或数字密码");
                User n = new User();
                n.id = nextId++;
                n.username = n.mobile = s.mobile;
                n.password = pw;
                n.nickname = r.s("nickname").isEmpty() ? "玩家" + s.mobile.substring(7) : r.s("nickname");
                n.news.add(message("欢迎加入奇顽游戏", "注册成功", "感谢您注册奇顽游戏，点击查看新手指南。", files + "page/welcome.html"));
                n.news.add(message("实名认证提醒", "账号安全", "请在个人中心完成实名认证。", ""));
                users.add(n);
                sms.remove(r.s("sessionid"));
                return ok("注册成功", token(n));
            }
            case "user/login": {
                String un = r.s("username"), pw = r.s("password");
                if (un.isEmpty() || pw.isEmpty()) return fail("账号和密码为必填");
                for (User x : users) if (x.username.equals(un) && x.password.equals(pw)) return ok("登录成功", token(x));
                return fail("账号或密码错误");
            }
            case "user/retrieval": return resetPassword(r);
            case "user/post": {
                if (!u.password.equals(r.s("oldpwd"))) return fail("原密码错误");
                String np = r.s("newpwd");
                if (badPassword(np)) return fail("请输入6-18位英文或数字密码");
                if (!np.equals(r.s("verifypwd"))) return fail("新密码不一致，请重新输入密码！");
                u.password = np;
                return ok("修改成功", null);
            }
            case "user/get_user_info": return ok("成功", user(u));
            case "user/edit": {
                String nick = r.s("nickname"), birthday = r.s("birthday"), sex = r.s("sex");
                if (nick.isEmpty()) return fail("昵称不能为空");
                if (!birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) return fail("生日格式不正确");
                if (!sex.isEmpty() && !sex.equals("0") && !sex.equals("1")) return fail("性别参数错误");
                byte[] pic = r.files.get("portrait");
                if (pic != null) {
                    if (pic.length == 0) return fail("头像上传失败");
                    String fn = r.fileNames.get("portrait");
                    int dot = fn.lastIndexOf('.');
                    String rel = "portrait/" + u.id + "-" + (++seq) + (dot < 0 ? ".jpg" : fn.substring(dot).toLowerCase());
                    uploads.put(rel, pic);
                    u.portrait = rel;
                }
                u.nickname = nick;
                u.birthday = birthday;
                if (!sex.isEmpty()) u.gender = sex;
                return ok("修改成功", null);
            }
            case "user/real": {
                String id = r.s("idcard").toUpperCase(), nm = r.s("name");
                if (nm.isEmpty()) return fail("请填写姓名");
                if (id.isEmpty()) return fail("请填写身份证号");
                if (!id.matches("\\d{17}[\\dX]")) return fail("身份证号格式不正确");
                if (!u.idCard.isEmpty()) return fail("您已完成实名认证");
                u.idCard = id;
                u.realName = nm;
                return ok("认证成功", null);
            }
            case "user/binding": {
                String m = r.s("mobile"), refusal = codeRefusal(r);
                if (refusal != null) return fail(refusal);
                User o = byMobile(m);
                if (o != null && o != u) return fail("该手机号码已被其他账号绑定");
                if (m.equals(u.mobile)) return fail("新手机号码与当前绑定的号码相同");
                u.mobile = m;
                sms.remove(r.s("sessionid"));
                return ok("绑定成功", new JsonPrimitive(m));
            }
            case "user/news": return page(r, u.news);
            case "user/wallet/adds": return pay(r, u);
            case "user/wallet/get_balance": {
                int remain = 0; // the sum of paid orders; no payment service here pays one
                for (JsonElement o : u.orders) {
                    JsonObject order = o.getAsJsonObject();
                    if ("已支付".equals(order.get("status").getAsString())) remain += order.get("amount").getAsInt();
                }
                JsonObject d = new JsonObject();
                d.addProperty("remain", remain);
                return ok("成功", d);
            }
            case "user/wallet/list": return page(r, u.orders);
            case "system/has_new_version": {
                JsonObject v = catalogue.getAsJsonObject("version");
                if (r.i("verid", 0) >= v.get("versionCode").getAsInt()) return fail("当前已是最新版本");
                JsonObject o = new JsonObject();
                for (String k : new String[]{"versionName", "versionCode", "size", "content", "force"}) o.add(k, v.get(k));
                o.addProperty("url", url(v, "url"));
                return ok("发现新版本", o);
            }
            default: return null;
        }
    }

    /** An account made elsewhere (e.g. in a game) with a plain user name and no phone bound. */
    synchronized void addAccount(String username, String password) {
        User n = new User();
        n.id = nextId++;
        n.username = n.nickname = username;
        n.password = password;
        n.mobile = "";
        users.add(n);
    }

    /** page (1-based) and offset (default 10) when `page` is sent, else everything; no items = no data. */
    private static JsonObject page(Req r, List<JsonElement> items) {
        int page = r.i("page", 0), offset = r.i("offset", 10);
        if (offset <= 0) offset = 10;
        List<JsonElement> sub = items;
        if (r.p.containsKey("page")) {
            int from = (Math.max(page, 1) - 1) * offset;
            sub = from >= items.size() ? new ArrayList<>() : items.subList(from, Math.min(items.size(), from + offset));
        }
        if (sub.isEmpty()) return ok("暂无数据", null);
        JsonArray a = new JsonArray();
        for (JsonElement e : sub) a.add(e);
        return ok("成功", a);
    }

    private String url(JsonObject o, String key) {
        String rel = o.has(key) ? o.get(key).getAsString() : "";
        return rel.isEmpty() || rel.startsWith("http") ? rel : files + rel;
    }

    private JsonObject game(JsonObject g) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"gameid", "gamename", "downcnt", "oneword", "size", "packageName", "versionCode", "corner"}) o.add(k, g.get(k));
        for (String k : new String[]{"icon", "downlink", "image", "images"}) o.addProperty(k, url(g, k));
        return o;
    }

    private JsonObject gameDetail(String id, User u) {
        JsonObject g = gameById.get(id);
        if (g == null) return fail("游戏不存在");
        if (u != null) {
            u.readLog.remove(id);
            u.readLog.add(0, id);
        }
        JsonObject o = new JsonObject();
        for (String k : new String[]{"gameid", "gamename", "oneword", "packageName", "versionCode", "downcnt", "size", "disc"}) o.add(k, g.get(k));
        o.addProperty("icon", url(g, "icon"));
        o.addProperty("downlink", url(g, "downlink"));
        o.add("type", catalogue.getAsJsonObject("types").get(g.get("type").getAsString()));
        JsonArray shots = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("screenshot")) shots.add(files + e.getAsString());
        o.add("image", shots);
        return ok("成功", o);
    }

    private JsonObject gift(JsonObject x, User u) {
        JsonObject g = gameById.get(x.get("gameid").getAsString());
        JsonObject o = new JsonObject();
        o.add("giftid", x.get("giftid"));
        o.addProperty("icon", url(g, "icon"));
        o.add("gname", g.get("gamename"));
        for (String k : new String[]{"giftname", "remain", "total", "starttime", "enttime", "content", "gfdirections"}) o.add(k, x.get(k));
        String code = u == null ? null : u.gifts.get(x.get("giftid").getAsString());
        o.addProperty("isget", code == null ? 0 : 1);
        if (code != null) o.addProperty("code", code);
        return o;
    }

    private JsonObject user(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("username", u.username);
        o.addProperty("nickname", u.nickname);
        o.addProperty("gender", u.gender);
        o.addProperty("portrait", u.portrait.isEmpty() ? "" : files + u.portrait);
        o.addProperty("idCard", u.idCard);
        o.addProperty("realName", u.realName);
        o.addProperty("mobile", u.mobile);
        o.addProperty("birthday", u.birthday);
        return o;
    }

    private JsonObject message(String title, String descrip, String content, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.addProperty("title", title);
        o.addProperty("descrip", descrip);
        o.addProperty("content", content);
        o.addProperty("time", clock.format(new Date()));
        return o;
    }

    private JsonObject sendSms(Req r, User caller) {
        String m = r.s("mobile");
        int diff = r.i("diff", 1);
        if (!m.matches("1\\d{10}")) return fail("手机号码格式不正确");
        User owner = byMobile(m);
        if (diff == 1 && owner != null) return fail("该手机号码已注册");
        if (diff == 2 && owner == null) return fail("该手机号码未注册");
        if (diff == 3 && owner != null && owner != caller) return fail("该手机号码已被其他账号绑定");
        String code = String.format("%06d", random.nextInt(1000000));
        String sid = hex(16);
        sms.put(sid, new Sms(m, code));
        inbox.put(m, code);
        System.out.println("SMS to " + m + ": " + code);
        JsonObject d = new JsonObject();
        d.addProperty("sessionid", sid);
        return ok("发送成功", d);
    }

    private static boolean badPassword(String pw) {
        return pw.length() < 6 || pw.length() > 18;
    }

    /** Why the request's mobile, session id and SMS code do not match; null when they do. */
    private String codeRefusal(Req r) {
        Sms s = sms.get(r.s("sessionid"));
        if (s == null || !s.mobile.equals(r.s("mobile"))) return "验证码已失效，请重新获取";
        return s.code.equals(r.s("smscode")) ? null : "验证码错误";
    }

    private JsonObject resetPassword(Req r) {
        Sms s = verified(r);
        if (s == null) return fail("请先验证手机号码");
        User x = byMobile(s.mobile);
        if (x == null) return fail("该手机号码未注册");
        String pw = r.s("password");
        if (badPassword(pw)) return fail("请输入6-18位英文或数字密码");
        x.password = pw;
        sms.remove(r.s("sessionid"));
        return ok("密码重置成功", null);
    }

    private JsonObject pay(Req r, User u) {
        String type = r.s("paytype");
        int amount = r.i("amount", 0);
        if (!type.equals("alipay") && !type.equals("wxpay")) return fail("不支持的支付方式");
        if (amount <= 0 || amount > 50000) return fail("充值金额须在1-50000元之间");
        Date now = new Date();
        String orderid = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", ++seq % 10000);
        JsonObject order = new JsonObject();
        order.addProperty("amount", String.valueOf(amount));
        order.addProperty("status", "未支付");
        order.addProperty("orderid", orderid);
        order.addProperty("createtime", clock.format(now));
        u.orders.add(0, order);
        JsonObject p = new JsonObject();
        String[] keys = {"appid", "partnerid", "prepayid", "package", "noncestr", "timestamp", "sign"};
        if (type.equals("alipay")) {
            String biz = "{\"out_trade_no\":\"" + orderid + "\",\"total_amount\":\"" + amount + ".00\",\"subject\":\"奇顽币充值\"}";
            String s = "app_id=2018000000000000&biz_content=" + enc(biz) + "&charset=utf-8&method=alipay.trade.app.pay&timestamp="
                    + enc(clock.format(now)) + "&version=1.0";
            // Alipay's app-pay order strings carry an RSA or RSA2 signature and name sign_type.
            // Here sign is a hex SHA-256 digest of the string with a key appended, and no
            // sign_type is sent.
            p.addProperty("signature", s + "&sign=" + digest("SHA-256", s + "&key=stand-in"));
            for (String k : keys) p.addProperty(k, "");
        } else {
            // WeChat Pay issues prepayid from its unified-order call. Here prepayid is built from
            // the order id, and the app and partner ids are fixed values.
            String[] values = {"wx0000000000000000", "1900000000", "wx" + orderid, "Sign=WXPay", hex(16), String.valueOf(now.getTime() / 1000), null};
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(keys[i]).append('=').append(values[i]).append('&');
            // WeChat Pay signs the fields sorted by name (appid, noncestr, package, partnerid,
            // prepayid, timestamp) before appending key=. Here they are joined in their listed
            // order, so the MD5 covers a differently ordered string.
            values[6] = digest("MD5", sb + "key=stand-in").toUpperCase();
            p.addProperty("signature", "");
            for (int i = 0; i < 7; i++) p.addProperty(keys[i], values[i]);
        }
        return ok("订单已创建", p);
    }

    private Sms verified(Req r) {
        Sms s = sms.get(r.s("sessionid"));
        return s != null && s.verified && s.mobile.equals(r.s("mobile")) ? s : null;
    }

    private User byMobile(String m) {
        for (User x : users) if (m.equals(x.mobile) || m.equals(x.username)) return x;
        return null;
    }

    private JsonObject token(User u) {
        String t = hex(16);
        tokens.put(t, u);
        JsonObject o = new JsonObject();
        o.addProperty("token", t);
        return o;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
