package com.brivania.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The shop: VIP, cars and pretty numbers from the seed's "vips", "horses" and "haomas"
 * catalogs, paid with the buyer's balance and given to the user whose number is bb_id. What a user
 * owns is kept in User.cars and User.numbers; the active pretty number is User.haoma.
 */
final class ShopApi {
    private static long lastId = 1000;

    /** A car or a pretty number that a user owns: catalog item, active flag, expiry (unix seconds, 0 = never). */
    static final class Owned {
        final String id = String.valueOf(++lastId);
        final JsonObject item;
        int active;
        long expires;

        Owned(JsonObject item) {
            this.item = item;
        }
    }

    private ShopApi() {
    }

    static void register(Server s) {
        Store st = s.store;
        s.on("vip/list", q -> Json.obj("data", st.seed.get("vips")));
        s.on("vip/buy/*", q -> {
            JsonObject vip = find(st.seed.getAsJsonArray("vips"), "id", q.arg(0));
            User to = recipient(st, q);
            pay(q.user(), vip);
            to.vip_util = Math.max(now(), to.vip_util) + seconds(vip);
            return Json.obj("api_msg", "购买成功");
        });

        s.on("horse/list", q -> Json.obj("data", st.seed.get("horses")));
        // A catalog id buys for bb_id; the id of one of the caller's own cars (no bb_id) renews it.
        s.on("horse/buy/*", q -> {
            User me = q.user();
            Owned car = owned(me.cars, q.arg(0));
            if (car != null) {
                pay(me, car.item);
                extend(car);
                return Json.obj("api_msg", "续费成功");
            }
            JsonObject horse = null;
            for (JsonElement g : st.seed.getAsJsonArray("horses")) {
                for (JsonElement h : g.getAsJsonObject().getAsJsonArray("horses")) {
                    horse = h.getAsJsonObject().get("id").getAsString().equals(q.arg(0)) ? h.getAsJsonObject() : horse;
                }
            }
            if (horse == null) {
                throw new Api("404", "座驾不存在");
            }
            User to = recipient(st, q);
            pay(me, horse);
            car = null;
            for (Owned c : to.cars) {
                car = c.item == horse ? c : car;
            }
            if (car == null) {
                car = new Owned(horse);
                car.active = owned(to.cars, null) == null ? 1 : 0;
                to.cars.add(car);
            }
            extend(car);
            return Json.obj("api_msg", "购买成功");
        });
        s.on("users/horse", q -> {
            JsonArray data = new JsonArray();
            for (Owned c : q.user().cars) {
                data.add(Json.obj("id", c.id, "active", c.active, "expiration", date(c.expires), "horse", c.item));
            }
            return Json.obj("data", data);
        });
        s.on("users/horse/active/*", q -> {
            User me = q.user();
            activate(me.cars, q.arg(0), "座驾不存在");
            return Json.obj();
        });

        // Numbers not sold yet: digits, price band (1: 1-999, 2: -9999, 3: -49999, 4: 50000+), order.
        s.on("haoma/list", q -> {
            String digit = q.param("digit");
            int band = q.num("price", 0);
            long[] from = {0, 1, 1000, 10000, 50000};
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject h : unsold(st)) {
                long price = h.get("price").getAsLong();
                if ((digit == null || h.get("haoma").getAsString().length() == Integer.parseInt(digit))
                        && (band <= 0 || band > 4 || price >= from[band] && (band == 4 || price < from[band + 1]))) {
                    all.add(h);
                }
            }
            if (q.param("sort") != null) {
                all.sort(Comparator.comparingLong((JsonObject h) -> h.get("price").getAsLong()));
                if (q.param("sort").equals("desc")) {
                    java.util.Collections.reverse(all);
                }
            }
            return Json.obj("data", q.page(all));
        });
        s.on("haoma/buy/*", q -> {
            JsonObject h = find(st.seed.getAsJsonArray("haomas"), "haoma", q.arg(0));
            if (!unsold(st).contains(h)) {
                throw new Api("409", "该靓号已被购买");
            }
            User to = recipient(st, q);
            pay(q.user(), h);
            Owned n = new Owned(h);
            to.numbers.add(n);
            extend(n);
            return Json.obj("api_msg", "购买成功");
        });
        // The user's own number is listed too, free and permanent, so it can be made active again.
        s.on("users/haoma", q -> {
            User me = q.user();
            JsonArray data = new JsonArray();
            data.add(Json.obj("id", "0", "active", me.haoma.isEmpty() ? 1 : 0, "haoma", me.unique_id, "expiration", "",
                    "haoma_info", Json.obj("price", 0, "aging", "", "aging_unit", "")));
            for (Owned n : me.numbers) {
                data.add(Json.obj("id", n.id, "active", n.active, "haoma", n.item.get("haoma"),
                        "expiration", date(n.expires), "haoma_info", n.item));
            }
            return Json.obj("data", data);
        });
        s.on("users/haoma/active/*", q -> {
            User me = q.user();
            if (q.arg(0).equals("0")) {
                activate(me.numbers, null, null);
                me.haoma = "";
            } else {
                Owned n = activate(me.numbers, q.arg(0), "靓号不存在");
                if (n.expires <= now()) {
                    n.active = 0;
                    throw new Api("410", "该靓号已过期，请先续费");
                }
                me.haoma = n.item.get("haoma").getAsString();
            }
            return Json.obj();
        });
        s.on("haoma/renew/*", q -> {
            User me = q.user();
            Owned n = owned(me.numbers, q.arg(0));
            if (n == null) {
                throw new Api("404", "靓号不存在");
            }
            pay(me, n.item);
            extend(n);
            return Json.obj("api_msg", "续费成功");
        });
    }

    /** search?type=haoma: the unsold numbers containing the condition. */
    static JsonObject searchHaoma(Store st, Req q) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject h : unsold(st)) {
            if (h.get("haoma").getAsString().contains(String.valueOf(q.param("condition")).trim())) {
                all.add(h);
            }
        }
        return Json.obj("data", q.page(all));
    }

    /** The images of the user's active car that has not run out, or "" (for the room's welcome). */
    static String activeCar(User u) {
        for (Owned c : u.cars) {
            if (c.active == 1 && c.expires > now()) {
                return c.item.get("images").getAsString();
            }
        }
        return "";
    }

    private static List<JsonObject> unsold(Store st) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : st.seed.getAsJsonArray("haomas")) {
            all.add(e.getAsJsonObject());
        }
        for (User u : st.users.values()) {
            for (Owned n : u.numbers) {
                all.remove(n.item);
            }
        }
        return all;
    }

    private static JsonObject find(JsonArray catalog, String key, String value) throws Api {
        for (JsonElement e : catalog) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        throw new Api("404", "商品不存在");
    }

    /** The user whose number (pretty or own) is bb_id. */
    private static User recipient(Store st, Req q) throws Api {
        String number = q.need("bb_id", "请输入用户群星号");
        for (User u : st.users.values()) {
            if (number.equals(u.unique_id) || number.equals(u.haoma)) {
                return u;
            }
        }
        throw new Api("404", "用户不存在");
    }

    private static void pay(User u, JsonObject item) throws Api {
        long price = item.get("price").getAsLong();
        if (u.balance < price) {
            throw new Api("403", "余额不足");
        }
        u.balance -= price;
    }

    private static long seconds(JsonObject item) {
        String aging = Json.str(item, "aging", "");
        String unit = Json.str(item, "aging_unit", "天");
        long n = aging.isEmpty() ? 1 : Long.parseLong(aging);
        return n * 86400 * (unit.equals("年") ? 365 : unit.equals("月") ? 30 : 1);
    }

    private static void extend(Owned o) {
        o.expires = Math.max(now(), o.expires) + seconds(o.item);
    }

    private static Owned owned(List<Owned> list, String id) {
        for (Owned o : list) {
            if (id == null ? o.active == 1 : o.id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** Makes the item with that id the only active one (none when id is null). */
    private static Owned activate(List<Owned> list, String id, String missing) throws Api {
        Owned o = owned(list, id);
        if (id != null && o == null) {
            throw new Api("404", missing);
        }
        for (Owned other : list) {
            other.active = other == o ? 1 : 0;
        }
        return o;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String date(long seconds) {
        return seconds == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(seconds * 1000));
    }
}
