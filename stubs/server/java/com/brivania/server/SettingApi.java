package com.brivania.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Settings: the push switch, help (the question list and the help/terms/contact pages), the app's
 * releases (app_update and their apk files) and the crash reports the app sends (debug).
 */
final class SettingApi {
    static final String PAGE = "iumobile_beibei/apis/help_page.php";

    private SettingApi() {
    }

    static void register(Server s) throws IOException {
        Store st = s.store;
        JsonArray releases = st.seed.getAsJsonArray("releases");
        JsonArray cates = st.seed.getAsJsonArray("help_cates");
        JsonArray pages = st.seed.getAsJsonArray("help_pages");
        List<JsonObject> crashes = new ArrayList<>();
        for (JsonElement e : releases) {
            String v = e.getAsJsonObject().get("version").getAsString();
            s.files.put(apk(v), apkFile(v));
        }

        s.on("user/switch/push", q -> {
            User u = q.user();
            String on = q.need("on_off", "参数错误");
            if (!on.equals("0") && !on.equals("1")) {
                throw new Api("400", "参数错误");
            }
            u.switchs.push_on = Integer.parseInt(on);
            return Json.obj("api_msg", on.equals("1") ? "推送已开启" : "推送已关闭");
        });

        // The questions (pages with a category), in the order of the categories, so each group is together.
        s.on("help/list", q -> {
            JsonArray data = new JsonArray();
            for (JsonElement c : cates) {
                for (JsonElement e : pages) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.get("type").equals(c.getAsJsonObject().get("cateid"))) {
                        data.add(Json.obj("id", Json.str(p, "id", ""), "title", Json.str(p, "title", ""), "type", Json.str(p, "type", ""),
                                "url", base(s, q) + PAGE + "?id=" + Json.str(p, "id", "") + "&type=new"));
                    }
                }
            }
            return Json.obj("data", data, "cate", cates);
        });

        s.pages.put(PAGE, q -> {
            for (JsonElement e : pages) {
                JsonObject p = e.getAsJsonObject();
                if (Json.str(p, "id", "").equals(q.param("id"))) {
                    return "<html><head><meta charset=\"utf-8\"><title>" + Json.str(p, "title", "") + "</title></head><body><h3>"
                            + Json.str(p, "title", "") + "</h3><p>" + Json.str(p, "body", "") + "</p></body></html>";
                }
            }
            return "<html><body>页面不存在</body></html>";
        });

        // The newest release above the version sent; forced when any release between them is.
        s.action("app_update", q -> {
            if (!"android".equals(q.param("platform"))) {
                throw new Api("400", "不支持的平台");
            }
            String have = q.need("version", "参数错误");
            JsonObject newest = null;
            boolean must = false;
            for (JsonElement e : releases) {
                JsonObject r = e.getAsJsonObject();
                if (compare(r.get("version").getAsString(), have) > 0) {
                    must |= "1".equals(Json.str(r, "must", "0"));
                    if (newest == null || compare(r.get("version").getAsString(), newest.get("version").getAsString()) > 0) {
                        newest = r;
                    }
                }
            }
            if (newest == null) {
                return Json.obj("code", "201", "msg", "当前是最新版本");
            }
            String v = newest.get("version").getAsString();
            return Json.obj("code", "200", "version", v, "version_must", must ? "1" : "0", "note", Json.str(newest, "note", ""),
                    "url", base(s, q) + apk(v));
        });

        s.action("debug", q -> {
            String error = q.need("error", "参数错误");
            crashes.add(Json.obj("platform", q.param("platform"), "error", error, "time", System.currentTimeMillis() / 1000));
            System.out.println("crash report " + crashes.size() + " (" + q.param("platform") + "): " + error.split("\n")[0]);
            return Json.obj();
        });
    }

    private static String base(Server s, Req q) {
        return "http://" + q.host + ":" + s.getHttpPort() + "/";
    }

    private static String apk(String version) {
        return "iumobile/apk/brivania_" + version + ".apk";
    }

    /** A package of that version: a zip with its version and 256 KB of payload. */
    private static byte[] apkFile(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("META-INF/version.txt"));
            zip.write(("versionName=" + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] payload = new byte[256 * 1024];
            new Random(version.hashCode()).nextBytes(payload);
            zip.write(payload);
        }
        return out.toByteArray();
    }

    /** Compares dotted version names number by number: 1 when a is newer, -1 when older, else 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0, i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
