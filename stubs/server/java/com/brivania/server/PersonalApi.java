/*
 * Handles profile, verification, sign-in, task and wallet requests by registering one lambda per
 * route on the Server. Each lambda takes the caller from the request and checks its state,
 * throwing Api with a code and message when a check fails. Otherwise it changes the User or this
 * object's own maps and lists and returns a Json object. Sign-in days, claimed tasks, profile
 * edits and the charge, withdraw and exchange records live only in this instance's memory, and
 * each new record is inserted at index 0 of its list.
 */
package com.brivania.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Personal: profile edits and uploads (avatar, live cover), identity and anchor verification,
 * daily sign-in, tasks, the wallet (recharge orders, bills, exchange, withdraw) and the WeChat bind.
 * A verification is reviewed by the stand-in's reviewer, who passes a complete submission after
 * REVIEW_MS. WeChat Pay never calls back (the stand-in client never pays), so orders stay unpaid.
 */
final class PersonalApi {
    static final int JF_TIXIAN = 10, XNB_TI_MIN = 100, XNB_TI_MAX = 10000, DAY_WITHDRAWS = 3, SIGN_COINS = 10;
    static final long REVIEW_MS = 2000;
    static final String WX_APPID = "YOUR_WECHAT_APP_ID";
    /** Task id, name, reward in coins. */
    static final String[][] TASKS = {{"101", "完善个人资料", "50"}, {"102", "完成首次直播", "100"}};

    private final Store st;
    private final Map<String, byte[]> files;
    private final Map<String, TreeSet<LocalDate>> signs = new HashMap<>();
    private final Set<String> claimed = new HashSet<>();
    private final Set<String> edited = new HashSet<>();
    private final List<JsonObject> charges = new ArrayList<>(), withdraws = new ArrayList<>(), exchanges = new ArrayList<>();
    private final ScheduledExecutorService reviewer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "reviewer");
        t.setDaemon(true);
        return t;
    });

    private PersonalApi(Store st, Map<String, byte[]> files) {
        this.st = st;
        this.files = files;
    }

    static void register(Server s) {
        new PersonalApi(s.store, s.files).routes(s);
    }

    private void routes(Server s) {
        s.on("users/save", q -> {
            User u = q.user();
            String p = q.param("hometown_province"), c = q.param("hometown_city"), nick = q.param("nickname");
            u.nickname = nick != null && !nick.trim().isEmpty() ? nick.trim() : u.nickname;
            u.gender = q.param("gender") != null ? q.param("gender") : u.gender;
            u.summary = q.param("summary") != null ? q.param("summary") : u.summary;
            u.emotion = q.param("emotion") != null ? q.param("emotion") : u.emotion;
            u.job = q.param("job") != null ? q.param("job") : u.job;
            u.hometown_province = p != null ? region(p) : u.hometown_province;
            u.hometown_city = c != null ? region(c) : u.hometown_city;
            if (q.param("birthday") != null) {
                birthday(u, q.param("birthday"));
            }
            edited.add(u.id);
            return st.detail(u, u);
        });
        s.action("avatar", q -> {
            User u = upload(q, "avatar");
            u.update_avatar_time = String.valueOf(System.currentTimeMillis());
            files.put("avatar/" + u.id, q.files.get("avatar"));
            edited.add(u.id);
            return Json.obj("code", "200", "api_code", "200", "api_msg", "头像上传成功");
        });
        s.action("upload_cover", q -> {
            User u = upload(q, "upload_cover");
            u.live_banner = "img/cover/" + u.id + "_" + System.currentTimeMillis() + ".jpg";
            files.put(u.live_banner, q.files.get("upload_cover"));
            return Json.obj("code", "200", "api_code", "200", "api_msg", "封面上传成功");
        });
        s.on("userVerify", q -> {
            User u = q.user();
            if (u.person_verify == 2 || u.person_verify == 3) {
                throw new Api("400", u.person_verify == 2 ? "身份认证审核中" : "已通过身份认证");
            }
            q.need("name", "请输入姓名");
            q.need("job_desc", "请输入职业");
            if (!idCard(q.need("id_card_no", "请输入身份证号"))) {
                throw new Api("400", "身份证号格式不正确");
            }
            if (q.files.get("id_hand_pic") == null || q.files.get("id_pic") == null) {
                throw new Api("400", "请上传证件照片");
            }
            st.useCode(q.need("phone", "请输入手机号"), "", q.param("token"));
            u.person_verify = 2;
            review(u, true);
            return Json.obj("code", "200", "api_msg", "提交信息成功");
        });
        s.on("tags/anchor", q -> Json.obj("data", st.seed.get("anchor_tags")));
        s.on("beibeiVerify", q -> {
            User u = q.user();
            if (u.person_verify != 3) {
                throw new Api("103", "请先通过身份认证");
            }
            if (u.beibei_verify == 2 || u.beibei_verify == 3) {
                throw new Api("400", u.beibei_verify == 2 ? "主播认证审核中" : "已通过主播认证");
            }
            if (empty(q.param("qq")) && empty(q.param("weixin"))) {
                throw new Api("400", "请输入QQ或微信");
            }
            st.useCode(q.need("phone", "请输入手机号"), "", q.param("token"));
            u.beibei_verify = 2;
            review(u, false);
            return Json.obj("code", "200", "api_msg", "提交信息成功");
        });

        s.on("see-signin", q -> signs(q.user(), "每日签到可获得" + SIGN_COINS + "金币"));
        s.on("signin", q -> {
            User u = q.user();
            if (!signs.computeIfAbsent(u.id, k -> new TreeSet<>()).add(LocalDate.now())) {
                throw new Api("400", "今天已经签到过了");
            }
            u.balance += SIGN_COINS;
            return signs(u, "签到成功，获得" + SIGN_COINS + "金币");
        });
        s.on("task/list", q -> {
            User u = q.user();
            JsonArray data = new JsonArray();
            for (String[] t : TASKS) {
                int status = status(u, t[0]);
                data.add(Json.obj("id", t[0], "name", t[1] + "（奖励" + t[2] + "金币）", "status", status,
                        "btntxt", status == 0 ? "去完成" : status == 1 ? "领取" : "已领取"));
            }
            return Json.obj("data", data);
        });
        s.on("task/ling", q -> {
            User u = q.user();
            String id = q.need("id", "参数错误");
            for (String[] t : TASKS) {
                if (t[0].equals(id)) {
                    int status = status(u, id);
                    if (status != 1) {
                        throw new Api("400", status == 0 ? "任务还没有完成" : "奖励已经领取过了");
                    }
                    claimed.add(u.id + "|" + id);
                    u.balance += Long.parseLong(t[2]);
                    return Json.obj("api_msg", "成功领取奖励");
                }
            }
            throw new Api("404", "任务不存在");
        });

        s.on("charge/wx/android", q -> {
            User u = q.user();
            double yuan = amount(q.need("amount", "请选择充值金额"));
            if (yuan <= 0 || yuan >= 500000) {
                throw new Api("400", yuan <= 0 ? "请选择充值金额" : "大额充值请联系客服");
            }
            String order = "WX" + System.currentTimeMillis() + charges.size();
            JsonObject o = Json.obj("userid", u.id, "order", order, "status", 0, "created_at", now(),
                    "amount", trim(yuan), "balanceadd", String.valueOf(Math.round(yuan * st.config.get("RMB_XNB").getAsDouble())));
            charges.add(0, o);
            String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
            // The prepayid is the local order id, the partnerid is fixed and the sign is the hex
            // String hash of order plus nonce. WeChat Pay instead issues the prepay id from its
            // unified-order call and signs the sorted request parameters with the merchant key, so
            // none of these values come from WeChat Pay.
            return Json.obj("appid", WX_APPID, "partnerid", "1900000109", "prepayid", order, "noncestr", nonce,
                    "timestamp", now(), "package", "Sign=WXPay",
                    "sign", Integer.toHexString((order + nonce).hashCode()).toUpperCase());
        });
        s.on("usercharge", q -> list(q, charges, q.user()));
        s.on("user/gift/send/list", q -> gifts(q, true));
        s.on("user/gift/receive/list", q -> gifts(q, false));

        s.on("withdraw-time", q -> {
            int done = today(q.user());
            return Json.obj("JF_TIXIAN", JF_TIXIAN, "XNB_TI_MIN", XNB_TI_MIN, "XNB_TI_MAX", XNB_TI_MAX,
                    "count", String.valueOf(done), "remain", String.valueOf(Math.max(0, DAY_WITHDRAWS - done)),
                    "tax_rate", Json.str(st.config, "tax_rate", "20"));
        });
        s.on("withdraw", q -> {
            User u = q.user();
            if (u.mobile.isEmpty()) {
                throw new Api("105", "请绑定手机号");
            }
            if (u.person_verify != 3) {
                throw new Api("103", "请通过身份认证");
            }
            if (u.oauths.stream().noneMatch(o -> o.type.equals("4"))) {
                throw new Api("104", "请绑定微信号");
            }
            if (today(u) >= DAY_WITHDRAWS) {
                throw new Api("400", "今日提现次数已用完");
            }
            long yuan = (long) amount(q.need("amount", "提现金额不正确"));
            long points = yuan * JF_TIXIAN;
            if (yuan <= 0 || points < XNB_TI_MIN || points > XNB_TI_MAX || points > u.ticket) {
                throw new Api("400", points > u.ticket ? "余额不足" : "提现金额须在" + XNB_TI_MIN / JF_TIXIAN + "到" + XNB_TI_MAX / JF_TIXIAN + "元之间");
            }
            u.ticket -= points;
            withdraws.add(0, Json.obj("userid", u.id, "status", 0, "created_at", now(), "amount", String.valueOf(yuan)));
            return Json.obj("api_msg", "提现申请已提交，请等待审核");
        });
        s.on("withdraw/list", q -> list(q, withdraws, q.user()));
        s.on("users/bind", q -> {
            User u = q.user();
            String type = q.need("type", "参数错误");
            if (type.equals("1")) {
                String mobile = q.need("external_uid", "请输入手机号");
                User other = st.byMobile(mobile);
                if (other != null && other != u) {
                    throw new Api("409", "该手机号已被绑定");
                }
                st.useCode(mobile, "", q.param("token"));
                u.mobile = mobile;
            } else if (type.equals("4")) {
                String uid = q.need("external_uid", "授权失败");
                q.need("token", "授权失败");
                User other = st.byOauth("4", uid);
                if (other != null && other != u) {
                    throw new Api("409", "该微信号已被绑定");
                }
                u.oauths.removeIf(o -> o.type.equals("4"));
                u.oauths.add(new User.Oauth("4", uid, q.param("external_name") == null ? "" : q.param("external_name")));
            } else {
                throw new Api("400", "不支持的绑定方式");
            }
            return st.detail(u, u);
        });
        s.on("exchange", q -> {
            User u = q.user();
            long points = (long) amount(q.need("amount", "请选择兑换数量"));
            if (points <= 0) {
                throw new Api("400", "请选择兑换数量");
            }
            if (points > u.ticket) {
                throw new Api("400", "余额不足");
            }
            long coins = (long) Math.floor(points * st.config.get("JF_XNB").getAsDouble());
            u.ticket -= points;
            u.balance += coins;
            exchanges.add(0, Json.obj("userid", u.id, "exchange_amount", String.valueOf(points),
                    "receive_amount", String.valueOf(coins), "created_at", now()));
            return Json.obj("api_msg", "兑换申请成功");
        });
        s.on("exchange/list", q -> list(q, exchanges, q.user()));
    }

    private User upload(Req q, String file) throws Api {
        User u = q.user();
        byte[] b = q.files.get(file);
        if (b == null || b.length == 0) {
            throw new Api("400", "请选择图片");
        }
        return u;
    }

    /** The stand-in's reviewer passes the submission (identity, or anchor) a little later. */
    private void review(User u, boolean identity) {
        reviewer.schedule(() -> {
            synchronized (st) {
                if (identity) {
                    u.person_verify = 3;
                } else {
                    u.beibei_verify = 3;
                }
            }
        }, REVIEW_MS, TimeUnit.MILLISECONDS);
    }

    private JsonObject signs(User u, String message) {
        TreeSet<LocalDate> days = signs.getOrDefault(u.id, new TreeSet<>());
        List<Long> times = new ArrayList<>();
        for (LocalDate d : days) {
            times.add(d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        }
        int run = 0;
        for (LocalDate d = days.contains(LocalDate.now()) ? LocalDate.now() : LocalDate.now().minusDays(1); days.contains(d); d = d.minusDays(1)) {
            run++;
        }
        return Json.obj("usersign_time", times, "continue_days", run, "message", message);
    }

    /** 0 to do, 1 done and claimable, 2 claimed. */
    private int status(User u, String task) {
        if (claimed.contains(u.id + "|" + task)) {
            return 2;
        }
        boolean done = task.equals("101") ? edited.contains(u.id) : st.shows.containsKey(u.number()) && st.shows.get(u.number()).anchor == u;
        return done ? 1 : 0;
    }

    private int today(User u) {
        long start = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        int n = 0;
        for (JsonObject o : withdraws) {
            n += o.get("userid").getAsString().equals(u.id) && Long.parseLong(o.get("created_at").getAsString()) >= start ? 1 : 0;
        }
        return n;
    }

    private static JsonObject list(Req q, List<JsonObject> all, User u) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : all) {
            if (o.get("userid").getAsString().equals(u.id)) {
                mine.add(o);
            }
        }
        return Json.obj("data", q.page(mine));
    }

    /** The gifts the caller sent (with the receiver) or received (with the sender), newest first. */
    private JsonObject gifts(Req q, boolean sent) throws Api {
        User u = q.user();
        List<JsonObject> items = new ArrayList<>();
        for (Store.Gift g : st.gifts) {
            User other = sent ? g.to : g.from;
            if ((sent ? g.from : g.to) == u) {
                JsonObject who = Json.obj("id", other.id, "nickname", other.nickname, "update_avatar_time", other.update_avatar_time);
                items.add(Json.obj("created_at", String.valueOf(g.time), sent ? "receiver" : "consumer", who,
                        "item", Json.obj("id", Json.str(g.item, "id", ""), "name", Json.str(g.item, "name", ""), "icon", Json.str(g.item, "icon", ""))));
            }
        }
        Collections.reverse(items);
        JsonObject out = Json.obj("items", q.page(items));
        if (sent) { // the sent bill also counts the user's fly messages (飞屏, gift 3)
            out.addProperty("bullet_count", st.gifts.stream().filter(g -> g.from == u && Json.str(g.item, "id", "").equals("3")).count());
        }
        return out;
    }

    /** A region id of the seed's list (as the pickers send it) to its name; a name stays a name. */
    private String region(String id) {
        for (JsonElement e : st.seed.getAsJsonArray("cities")) {
            if (Json.str(e.getAsJsonObject(), "id", "").equals(id)) {
                return Json.str(e.getAsJsonObject(), "region_name", id);
            }
        }
        return id;
    }

    /** Stores the birthday (any y-M-d form) with the age and the constellation. */
    private static void birthday(User u, String b) throws Api {
        String[] p = b.trim().split("[^0-9]+");
        try {
            LocalDate d = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            if (d.isAfter(LocalDate.now())) {
                throw new Api("400", "生日不正确");
            }
            u.birthday = d.toString();
            u.age = String.valueOf(java.time.Period.between(d, LocalDate.now()).getYears());
            int[] starts = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22}; // day the sign of each month starts
            int m = d.getMonthValue() + (d.getDayOfMonth() >= starts[d.getMonthValue() - 1] ? 0 : -1);
            u.constellation = String.valueOf((m + 21) % 12 + 1); // 1 Aries (from Mar 21) .. 12 Pisces
        } catch (RuntimeException e) {
            throw new Api("400", "生日不正确");
        }
    }

    /** A mainland ID-card number: 18 characters with the check digit of GB 11643. */
    static boolean idCard(String n) {
        if (!n.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (n.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(n.charAt(17));
    }

    private static double amount(String s) throws Api {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new Api("400", "金额不正确");
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String trim(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
