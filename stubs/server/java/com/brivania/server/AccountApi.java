package com.brivania.server;

import com.google.gson.JsonObject;

/** App start and accounts: config, SMS codes, registration, logins, password reset, user detail. */
final class AccountApi {
    private AccountApi() {
    }

    static void register(Server s) {
        Store st = s.store;

        // The coin rate and the level list (LauncherActivity).
        s.on("config", q -> Json.obj("config", Json.obj("RMB_XNB", st.config.get("RMB_XNB")), "data", st.levels));

        // An SMS code per mobile and purpose (from = reg | findpwd | none for bind and verify).
        s.on("users/code", q -> {
            String mobile = mobile(q, "mobile");
            String from = q.param("from") == null ? "" : q.param("from");
            if (from.equals("reg") && st.byMobile(mobile) != null) {
                throw new Api("409", "该手机号已注册");
            }
            if (from.equals("findpwd") && st.byMobile(mobile) == null) {
                throw new Api("404", "该手机号未注册");
            }
            String code = st.newCode(mobile, from);
            System.out.println("SMS to " + mobile + ": 您的验证码是" + code + (from.isEmpty() ? "" : " (" + from + ")"));
            return Json.obj("api_msg", "验证码已发送");
        });

        // type 1: register a mobile (token = the SMS code); types 2 Weibo, 3 QQ, 4 WeChat: log in or sign up.
        s.on("users/oauth", q -> {
            String type = q.need("type", "参数错误");
            User u;
            if (type.equals("1")) {
                String mobile = mobile(q, "external_uid");
                String password = q.need("password", "请输入密码");
                if (st.byMobile(mobile) != null) {
                    throw new Api("409", "该手机号已注册");
                }
                st.useCode(mobile, "reg", q.body.get("token"));
                u = st.newUser(mobile.substring(0, 3) + "****" + mobile.substring(7), "1");
                u.mobile = mobile;
                u.password = password;
            } else if (type.equals("2") || type.equals("3") || type.equals("4")) {
                String uid = q.need("external_uid", "授权失败");
                u = st.byOauth(type, uid);
                if (u == null) {
                    String name = q.param("external_name") == null ? "" : q.param("external_name");
                    u = st.newUser(name, "0".equals(q.param("gender")) ? "0" : "1");
                    u.oauths.add(new User.Oauth(type, uid, name));
                }
            } else {
                throw new Api("400", "不支持的登录方式");
            }
            return loginResponse(st, u);
        });

        s.on("users/login", q -> {
            String mobile = q.need("username", "请输入手机号");
            String password = q.need("password", "请输入密码");
            User u = st.byMobile(mobile);
            if (u == null) {
                throw new Api("404", "该手机号未注册");
            }
            if (!u.password.equals(password)) {
                throw new Api("401", "密码错误");
            }
            return loginResponse(st, u);
        });

        s.on("users/reset-pwd", q -> {
            String mobile = mobile(q, "mobile");
            String password = q.need("password", "请输入新密码");
            User u = st.byMobile(mobile);
            if (u == null) {
                throw new Api("404", "该手机号未注册");
            }
            st.useCode(mobile, "findpwd", q.param("code"));
            u.password = password;
            return Json.obj("api_msg", "密码重置成功");
        });

        s.on("users/detail/*", q -> {
            User u = st.users.get(q.arg(0));
            if (u == null) {
                throw new Api("404", "用户不存在");
            }
            return st.detail(u, q.viewer());
        });
    }

    private static JsonObject loginResponse(Store st, User u) {
        return Json.obj("token", st.login(u), "user", st.detail(u, u));
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    private static String mobile(Req q, String key) throws Api {
        String m = q.need(key, "请输入手机号");
        if (!m.matches("1\\d{10}")) {
            throw new Api("400", "手机号格式不正确");
        }
        return m;
    }
}
