package com.brivania.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dynamics ("动态"): categories, posts with photos (served back under img/post/), replays of ended
 * shows, likes, reports and comments. Categories and the first posts come from seed.json
 * ("post_cates", "posts"); cateid "0" (the first tag) lists every category.
 */
final class PostApi {
    /** A post; a replay has a vod_id (the recording), a live entry is made per request and has no id. */
    static final class Post {
        String id;
        User user;
        String content = "";
        String cateid = "0";
        long created_at = now();
        String vod_id = "";
        String view_num = "0";
        List<String> imgs = new ArrayList<>();
        Set<String> likes = new LinkedHashSet<>();
        Set<String> reports = new LinkedHashSet<>();
        List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        String id;
        Post post;
        User user;
        String content;
        long created_at = now();
    }

    private final Server s;
    private final Store st;
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<Integer, Post> replays = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private long lastPost;
    private long lastComment;

    private PostApi(Server s) {
        this.s = s;
        this.st = s.store;
        if (st.seed.has("posts")) {
            for (JsonElement e : st.seed.getAsJsonArray("posts")) {
                JsonObject o = e.getAsJsonObject();
                Post p = add(st.users.get(o.get("userid").getAsString()));
                p.content = Json.str(o, "content", "");
                p.cateid = Json.str(o, "cateid", "0");
                p.vod_id = Json.str(o, "vod_id", "");
                p.view_num = Json.str(o, "view_num", "0");
                p.created_at -= o.get("minutes_ago").getAsLong() * 60;
                if (o.has("imgs")) {
                    o.getAsJsonArray("imgs").forEach(i -> p.imgs.add(i.getAsString()));
                }
            }
        }
    }

    static void register(Server s) {
        PostApi a = new PostApi(s);
        Store st = s.store;
        s.on("post/cate", q -> Json.obj("data", st.seed.has("post_cates") ? st.seed.get("post_cates") : new JsonArray()));

        // Publish: content, 1 to 9 photos img0..img8, cateid.
        s.on("post", q -> {
            User u = q.user();
            String content = q.need("content", "请输入动态内容");
            List<byte[]> photos = new ArrayList<>();
            for (int i = 0; q.files.containsKey("img" + i); i++) {
                photos.add(q.files.get("img" + i));
            }
            if (photos.isEmpty()) {
                throw new Api("400", "选择一张照片吧");
            }
            if (photos.size() > 9) {
                throw new Api("400", "最多选择9张图片");
            }
            Post p = a.add(u);
            p.content = content;
            p.cateid = q.param("cateid") == null ? "0" : q.param("cateid");
            for (int i = 0; i < photos.size(); i++) {
                p.imgs.add("img/post/" + p.id + "_" + i + ".jpg");
                s.files.put(p.imgs.get(i), photos.get(i));
            }
            return Json.obj("id", p.id);
        });

        // Newest first, paged; user "0" is everyone (by category), a user's list starts with his live show.
        s.on("post/list/*", q -> {
            a.replaysOfEndedShows();
            String uid = q.arg(0);
            String cate = q.param("cateid") == null ? "0" : q.param("cateid");
            List<Post> all = new ArrayList<>();
            for (Post p : a.posts.values()) {
                if ((uid.equals("0") || p.user.id.equals(uid)) && (cate.equals("0") || cate.isEmpty() || cate.equals(p.cateid))) {
                    all.add(p);
                }
            }
            all.sort(Comparator.comparingLong((Post p) -> -p.created_at).thenComparingLong(p -> -Long.parseLong(p.id)));
            JsonArray data = new JsonArray();
            User owner = st.users.get(uid);
            Store.Show sh = owner == null ? null : st.shows.get(owner.number());
            if (sh != null && sh.end == 0) {
                Post live = new Post();
                live.id = "";
                live.user = owner;
                live.content = sh.title;
                live.created_at = sh.start;
                live.vod_id = Json.str(st.config, "rtmp", "rtmp://127.0.0.1/live/") + owner.number();
                live.view_num = String.valueOf(st.room(owner.number()).size());
                data.add(a.json(live, q));
            }
            for (Post p : q.page(all)) {
                data.add(a.json(p, q));
            }
            return Json.obj("data", data);
        });
        s.on("post/detail/*", q -> a.json(a.post(q), q));

        s.on("post/star/*", q -> {
            User u = q.user();
            Post p = a.post(q);
            if (!p.likes.add(u.id)) {
                throw new Api("409", "您已经赞过这条说说");
            }
            a.notice(p.user, 3, u, p, null);
            return Json.obj("api_msg", "点赞成功");
        });
        s.on("post/unstar/*", q -> {
            if (!a.post(q).likes.remove(q.user().id)) {
                throw new Api("409", "您还没有赞过这条说说");
            }
            return Json.obj("api_msg", "取消点赞");
        });
        s.on("post/isstar/*", q -> Json.obj("data", a.post(q).likes.contains(q.user().id) ? 1 : 0));
        // The likers, latest first.
        s.on("post/likelist/*", q -> {
            Post p = a.post(q);
            List<String> ids = new ArrayList<>(p.likes);
            java.util.Collections.reverse(ids);
            JsonArray people = new JsonArray();
            for (String id : q.page(ids)) {
                User u = st.users.get(id);
                people.add(Json.obj("user", Json.obj("id", u.id, "update_avatar_time", u.update_avatar_time)));
            }
            return Json.obj("number", String.valueOf(p.likes.size()), "likepeople", people);
        });
        s.on("post/delete/*", q -> {
            Post p = a.post(q);
            if (!p.user.id.equals(q.user().id)) {
                throw new Api("403", "只能删除自己的动态");
            }
            a.posts.remove(p.id);
            p.imgs.forEach(s.files::remove);
            p.comments.forEach(c -> a.comments.remove(c.id));
            return Json.obj("api_msg", "删除成功");
        });
        s.on("report/post/*", q -> {
            User u = q.user();
            Post p = a.post(q);
            if (p.user.id.equals(u.id)) {
                throw new Api("400", "不能举报自己的动态");
            }
            p.reports.add(u.id);
            return Json.obj("api_msg", "举报成功");
        });

        s.on("comment/list/post/*", q -> a.comments(a.post(q), q));
        // Answers the refreshed first page, newest first.
        s.on("comment/add/post/*", q -> {
            User u = q.user();
            Post p = a.post(q);
            Comment c = new Comment();
            c.content = q.need("content", "请输入评论内容");
            c.id = String.valueOf(++a.lastComment);
            c.post = p;
            c.user = u;
            p.comments.add(c);
            a.comments.put(c.id, c);
            a.notice(p.user, 2, u, p, c.content);
            q.query.put("page", "0");
            return a.comments(p, q);
        });
        s.on("comment/delete/*", q -> {
            Comment c = a.comments.get(q.arg(0));
            if (c == null) {
                throw new Api("404", "评论不存在");
            }
            if (!c.user.id.equals(q.user().id)) {
                throw new Api("403", "只能删除自己的评论");
            }
            a.comments.remove(c.id);
            c.post.comments.remove(c);
            return Json.obj("api_msg", "删除成功");
        });
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private Post add(User u) {
        Post p = new Post();
        p.id = String.valueOf(++lastPost);
        p.user = u;
        posts.put(p.id, p);
        return p;
    }

    private Post post(Req q) throws Api {
        Post p = posts.get(q.arg(0));
        if (p == null) {
            throw new Api("404", "动态不存在");
        }
        return p;
    }

    /** Each show that has ended becomes a replay post of its anchor, once. */
    private void replaysOfEndedShows() {
        for (Store.Show sh : st.shows.values()) {
            if (sh.end != 0 && !replays.containsKey(sh.id)) {
                Post p = add(sh.anchor);
                p.content = sh.title;
                p.created_at = sh.end;
                p.vod_id = Json.str(st.config, "rtmp", "rtmp://127.0.0.1/live/") + sh.anchor.number() + "-" + sh.id;
                replays.put(sh.id, p);
            }
        }
    }

    /** A post as the app's DynamicItem; thumbnails are absolute URLs (list rows load them as they are). */
    private JsonObject json(Post p, Req q) {
        User u = p.user;
        List<String> thumbs = new ArrayList<>();
        for (String img : p.imgs) {
            thumbs.add("http://" + q.host + ":" + s.getHttpPort() + "/" + img);
        }
        return Json.obj("id", p.id, "vod_id", p.vod_id, "content", p.content, "created_at", p.created_at,
                "comment_num", p.comments.size(), "like_num", p.likes.size(), "view_num", p.view_num,
                "imgs", p.imgs, "imgs_thumb", thumbs,
                "user", Json.obj("id", u.id, "nickname", u.nickname, "gender", u.gender,
                        "update_avatar_time", u.update_avatar_time, "rank_id", st.rankId(u.exp),
                        "live_banner", u.live_banner, "haoma", u.number(), "vip_util", u.vip_util));
    }

    private JsonObject comments(Post p, Req q) {
        List<Comment> all = new ArrayList<>(p.comments);
        java.util.Collections.reverse(all);
        JsonArray data = new JsonArray();
        for (Comment c : q.page(all)) {
            User u = c.user;
            data.add(Json.obj("id", c.id, "content", c.content, "created_at", c.created_at,
                    "user", Json.obj("id", u.id, "nickname", u.nickname, "gender", u.gender,
                            "update_avatar_time", u.update_avatar_time, "rank_id", st.rankId(u.exp), "vip_util", u.vip_util)));
        }
        return Json.obj("data", data);
    }

    /** A notice for the author (type 2 comment, 3 like); a replay shows its cover as the post's picture. */
    private void notice(User to, int type, User from, Post p, String comment) {
        ChatApi.notice(st, to.id, type, from, p.id, p.imgs.isEmpty() ? List.of(to.live_banner) : new ArrayList<>(p.imgs), comment);
    }
}
