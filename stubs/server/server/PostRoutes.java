/*
 * Registers HTTP handlers on the server's router that read and change rows of the shared Store,
 * and shape each reply through the view builders topic, reply, person, floor and circleTopic.
 * Lists are sorted newest first or by id and then cut by cursor, which treats the incoming cursor
 * as the count of rows already sent and returns the next offset. Inserts that must not repeat,
 * such as likes and collections, check for an existing row and insert inside a lock on the store.
 * The school message count compares each row's time with the user's latest "cleared" or "seen"
 * mark.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Backend stand-in routes of the circle posts area: a school's posts (list, read, create, delete), their replies,
 * likes, forwards, collections, reports and pins, the site search, the school admins and muted users, a user's school
 * messages; and circle topics: their detail, likes, reports, floors and the replies inside a floor.
 * Rows: "topics", "topic_replys", "topic_likes", "topic_stores", "topic_reports", "school_admins" {school, phone},
 * "forbids" {school, phone}, "msg_marks" {phone, kind, at}; circle topics "circle_topics" (CircleRoutes), their floors
 * "circle_floors" {topic_id, circle_id, creator, content, floor} and the replies inside a floor "circle_floor_replys"
 * {reply_id (the floor), reply_to_id, reply_to (phone), reply_type lz|other, creator, content}, "circle_topic_likes",
 * "circle_topic_reports". Times are epoch-ms strings.
 */
final class PostRoutes {

    private PostRoutes() {
    }

    private static final int PAGE = 10;
    private static final int MAX_CONTENT = 500;

    static void register(BackendServer s) {
        Store db = s.store;
        Router r = s.router;

        // 帖子列表: order=update (newest reply first) | create; cursor = rows already read
        r.on("GET", "/school/{school}/topics", q -> {
            String order = "update".equals(q.param("order")) ? "updated_at" : "created_at";
            return page(db, q, newest(db.find("topics", t -> q.param("school").equals(t.getString("school"))), order));
        });
        r.on("GET", "/school/{school}/topics/outside", q ->
                page(db, q, newest(db.find("topics", t -> !q.param("school").equals(t.getString("school"))), "created_at")));
        r.on("GET", "/school/{school}/topics/tag", q -> page(db, q, newest(db.find("topics",
                t -> q.param("school").equals(t.getString("school")) && tags(t).contains(q.param("tag"))), "created_at")));
        // 我的收藏 / 我发的帖子
        r.on("GET", "/school/{school}/topics/{phone}/store", q -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject st : newest(db.find("topic_stores", x -> q.param("phone").equals(x.getString("phone"))), "created_at")) {
                JSONObject t = db.byId("topics", st.get("topic_id"));
                if (t != null) out.add(t);
            }
            return page(db, q, out);
        });
        r.on("GET", "/school/{school}/topics/{phone}/create", q ->
                page(db, q, newest(db.find("topics", t -> q.param("phone").equals(t.getString("creator"))), "created_at")));

        // 全站搜索: type all (schools, users, activities on page 1; posts paged) | school | user | activity
        Router.Handler search = q -> {
            String key = q.param("key") == null ? "" : q.param("key").trim();
            String type = q.param("type") == null ? "all" : q.param("type");
            int page = q.intParam("page_num", 1);
            int size = q.intParam("page_size", PAGE);
            boolean all = "all".equals(type);
            JSONObject o = UserRoutes.row("schools", new JSONArray(), "users", new JSONArray(), "activitys", new JSONArray(), "topics", new JSONArray());
            // an empty key lists the users of the path's school (same-school people)
            if (key.isEmpty() && !"user".equals(type)) return o;
            if (all && page == 1 || "school".equals(type)) {
                List<JSONObject> found = db.find("schools", x -> x.getString("name").contains(key));
                for (JSONObject sc : all ? found : Store.page(found, page, size)) {
                    o.getJSONArray("schools").add(UserRoutes.row("school", sc, "topics", tops(db, sc.getString("name")).getJSONArray("results")));
                }
            }
            if (all && page == 1 || "user".equals(type)) {
                List<JSONObject> found = db.find("users", u -> key.isEmpty() ? q.param("school").equals(u.getString("school"))
                        : u.getString("nickname").contains(key) || key.equals(u.getString("phone")));
                for (JSONObject u : all ? found : Store.page(found, page, size)) {
                    JSONObject v = person(db, u.getString("phone"));
                    v.put("eachother", false);
                    o.getJSONArray("users").add(v);
                }
            }
            if (all && page == 1 || "activity".equals(type)) {
                List<JSONObject> found = db.find("activities", a -> String.valueOf(a.getString("name")).contains(key)
                        || String.valueOf(a.getString("content")).contains(key));
                for (JSONObject a : all ? found : Store.page(found, page, size)) o.getJSONArray("activitys").add(a);
            }
            if (all) {
                for (JSONObject t : Store.page(newest(db.find("topics", t -> String.valueOf(t.getString("content")).contains(key)), "created_at"), page, size)) {
                    o.getJSONArray("topics").add(topic(db, t));
                }
            }
            return o;
        };
        r.on("GET", "/school/{school}/search/v2", search);
        r.on("GET", "/school/{school}/search", search);

        // 置顶
        r.on("GET", "/school/{school}/topics/tops", q -> tops(db, q.param("school")));
        r.on("GET", "/school/{school}/topics/tops_all", q -> tops(db, q.param("school")));
        r.on("POST", "/school/{school}/topics/tops", q -> {
            JSONObject t = db.byId("topics", q.param("topic_id"));
            if (UserRoutes.user(db, q.param("phone")) == null) return Resp.error("200017", "用户不存在");
            if (t == null) return Resp.error("400005", "帖子不存在");
            if (!admin(db, t.getString("school"), q.param("phone"))) return Resp.error("400007", "没有置顶权限");
            t.put("settop", 1);
            t.put("reason", q.param("reason") == null ? "" : q.param("reason"));
            return Resp.ok(null);
        });
        r.on("DELETE", "/school/{school}/topics/tops/{id}", q -> {
            JSONObject t = db.byId("topics", q.param("id"));
            if (t == null) return Resp.error("400005", "帖子不存在");
            if (!admin(db, t.getString("school"), q.param("phone"))) return Resp.error("400007", "没有置顶权限");
            t.put("settop", 0);
            return Resp.ok(null);
        });

        // 举报
        r.on("POST", "/school/{school}/topics/reports", q -> {
            JSONObject t = db.byId("topics", q.param("id"));
            if (UserRoutes.user(db, q.param("phone")) == null) return Resp.error("200017", "用户不存在");
            if (t == null) return Resp.error("400005", "帖子不存在");
            if (UserRoutes.blank(q.param("reason"))) return Resp.error("100002", "请填写举报原因");
            long now = System.currentTimeMillis();
            db.insert("topic_reports", UserRoutes.row("topic_id", t.getLongValue("id"), "school", t.getString("school"),
                    "phone", q.param("phone"), "reason", q.param("reason"), "processed", false,
                    "created_at", String.valueOf(now), "updated_at", String.valueOf(now)));
            return Resp.ok(null);
        });
        r.on("GET", "/school/{school}/topics/reports", q -> {
            List<JSONObject> rows = newest(db.find("topic_reports", x -> q.param("school").equals(x.getString("school"))
                    && !x.getBooleanValue("processed")), "created_at");
            return cursor(q, rows, q.intParam("page_size", PAGE), x -> {
                JSONObject t = db.byId("topics", x.get("topic_id"));
                JSONObject u = UserRoutes.user(db, x.getString("phone"));
                return UserRoutes.row("id", x.get("id"), "topic_id", x.get("topic_id"),
                        "phone", UserRoutes.row("phone", x.getString("phone"), "icon", u == null ? "" : u.getString("icon"),
                                "sex", u == null ? 0 : u.getIntValue("sex"), "nickname", u == null ? "" : u.getString("nickname")),
                        "reason", x.get("reason"), "created_at", x.get("created_at"), "updated_at", x.get("updated_at"),
                        "processed", x.get("processed"),
                        "topic", UserRoutes.row("id", t == null ? 0 : t.get("id"), "nickname", t == null ? "" : nickname(db, t.getString("creator"))));
            });
        });
        r.on("DELETE", "/school/{school}/topics/reports/{id}/process", q -> {
            JSONObject x = db.byId("topic_reports", q.param("id"));
            if (x == null) return Resp.error("400008", "举报不存在");
            x.put("processed", true);
            x.put("updated_at", String.valueOf(System.currentTimeMillis()));
            return Resp.ok(null);
        });

        // 收藏
        r.on("GET", "/school/{school}/topics/{phone}/store/{id}", q -> UserRoutes.row("result",
                store(db, q.param("phone"), q.param("id")) != null));
        r.on("POST", "/school/{school}/topics/store", q -> {
            if (UserRoutes.user(db, q.param("phone")) == null) return Resp.error("200017", "用户不存在");
            if (db.byId("topics", q.param("id")) == null) return Resp.error("400005", "帖子不存在");
            synchronized (db) {
                if (store(db, q.param("phone"), q.param("id")) == null) {
                    db.insert("topic_stores", UserRoutes.row("phone", q.param("phone"), "topic_id", Long.parseLong(q.param("id")),
                            "created_at", String.valueOf(System.currentTimeMillis())));
                }
            }
            return Resp.ok(null);
        });
        r.on("DELETE", "/school/{school}/topics/{phone}/store", q -> {
            String id = q.param("id");
            return UserRoutes.row("success", db.delete("topic_stores", x -> q.param("phone").equals(x.getString("phone"))
                    && String.valueOf(x.get("topic_id")).equals(id)) > 0);
        });

        // 转发
        r.on("POST", "/school/{school}/topics/forward", q -> {
            JSONObject u = UserRoutes.user(db, q.param("creator"));
            JSONObject t = db.byId("topics", q.param("topic_id"));
            if (u == null) return Resp.error("200017", "用户不存在");
            if (forbidden(db, u)) return Resp.error("200018", "您已被禁言");
            if (t == null) return Resp.error("400005", "帖子不存在");
            // 转发的转发，转发的是原帖
            JSONObject origin = t.getBooleanValue("forward") ? db.byId("topics", t.get("forward_id")) : t;
            if (origin == null) return Resp.error("400005", "帖子不存在");
            if (u.getString("phone").equals(origin.getString("creator"))) return Resp.error("400006", "不能转发自己的帖子");
            long now = System.currentTimeMillis();
            JSONObject f = db.insert("topics", UserRoutes.row("school", u.getString("school"), "creator", u.getString("phone"),
                    "content", origin.getString("content"), "pics", origin.get("pics"), "tags", new JSONArray(),
                    "forward", true, "forward_id", origin.getLongValue("id"),
                    "forward_content", q.param("content") == null ? "" : q.param("content"),
                    "created_at", String.valueOf(now), "updated_at", String.valueOf(now)));
            return topic(db, f);
        });

        // 发帖
        r.on("POST", "/school/{school}/topics", q -> {
            JSONObject b = q.json();
            JSONObject u = UserRoutes.user(db, b.getString("creator"));
            String content = b.getString("content") == null ? "" : b.getString("content");
            JSONArray pics = b.getJSONArray("pics") == null ? new JSONArray() : b.getJSONArray("pics");
            if (content.trim().isEmpty() && pics.isEmpty()) return Resp.error("100002", "内容不能为空");
            if (u == null) return Resp.error("200017", "用户不存在");
            if (content.length() > MAX_CONTENT) return Resp.error("400002", "内容太长");
            if (forbidden(db, u)) return Resp.error("200018", "您已被禁言");
            long now = System.currentTimeMillis();
            JSONObject t = db.insert("topics", UserRoutes.row("school", q.param("school"), "creator", u.getString("phone"),
                    "content", content, "pics", pics, "tags", b.getJSONArray("tags") == null ? new JSONArray() : b.getJSONArray("tags"),
                    "isactivity", b.getLongValue("activity_id") != 0, "activity_id", b.getLongValue("activity_id"),
                    "created_at", String.valueOf(now), "updated_at", String.valueOf(now)));
            return topic(db, t);
        });

        // 一个帖子（任何学校的帖子按 id 都能找到）
        r.on("GET", "/school/{school}/topics/{id}", q -> {
            JSONObject t = db.byId("topics", q.param("id"));
            return t == null ? Resp.error("400005", "帖子不存在") : topic(db, t);
        });
        r.on("DELETE", "/school/{school}/topics/{id}", q -> {
            JSONObject t = db.byId("topics", q.param("id"));
            if (UserRoutes.user(db, q.param("phone")) == null) return Resp.error("200017", "用户不存在");
            if (t == null) return Resp.error("400005", "帖子不存在");
            if (!q.param("phone").equals(t.getString("creator")) && !admin(db, t.getString("school"), q.param("phone"))) {
                return Resp.error("400007", "无删除权限");
            }
            Object id = t.get("id");
            db.delete("topics", x -> x == t);
            db.delete("topic_replys", x -> String.valueOf(id).equals(String.valueOf(x.get("topic_id"))));
            db.delete("topic_likes", x -> String.valueOf(id).equals(String.valueOf(x.get("topic_id"))));
            db.delete("topic_stores", x -> String.valueOf(id).equals(String.valueOf(x.get("topic_id"))));
            return Resp.ok(null);
        });

        // 回复: order a (oldest first) | d; cursor = rows already read
        r.on("GET", "/school/{school}/topics/{id}/replys", q -> {
            List<JSONObject> rows = replys(db, q.param("id"));
            if ("d".equals(q.param("order"))) java.util.Collections.reverse(rows);
            return cursor(q, rows, q.intParam("page_size", PAGE), x -> reply(db, x));
        });
        r.on("POST", "/school/{school}/replys", q -> {
            JSONObject b = q.json();
            JSONObject u = UserRoutes.user(db, b.getString("creator"));
            JSONObject t = db.byId("topics", b.get("id"));
            String content = b.getString("content") == null ? "" : b.getString("content");
            JSONArray pics = b.getJSONArray("pics") == null ? new JSONArray() : b.getJSONArray("pics");
            if (u == null) return Resp.error("200017", "用户不存在");
            if (forbidden(db, u)) return Resp.error("200018", "您已被禁言");
            if (t == null) return Resp.error("400005", "帖子不存在");
            if (content.trim().isEmpty() && pics.isEmpty()) return Resp.error("100002", "内容不能为空");
            long now = System.currentTimeMillis();
            JSONObject x = db.insert("topic_replys", UserRoutes.row("topic_id", t.getLongValue("id"), "school", u.getString("school"),
                    "creator", u.getString("phone"), "content", content, "pics", pics,
                    "reply_to_phone", b.getString("reply_to_phone") == null ? "" : b.getString("reply_to_phone"),
                    "created_at", String.valueOf(now), "updated_at", String.valueOf(now)));
            t.put("updated_at", String.valueOf(now));
            JSONObject o = topic(db, t);
            JSONArray one = new JSONArray();
            one.add(reply(db, x));
            o.put("replys", one);
            return o;
        });
        r.on("DELETE", "/school/{school}/replys/{id}", q -> {
            JSONObject x = db.byId("topic_replys", q.param("id"));
            if (UserRoutes.user(db, q.param("phone")) == null) return Resp.error("200017", "用户不存在");
            if (x == null) return Resp.error("400005", "回复不存在");
            JSONObject t = db.byId("topics", x.get("topic_id"));
            if (!q.param("phone").equals(x.getString("creator")) && (t == null || !q.param("phone").equals(t.getString("creator"))
                    && !admin(db, t.getString("school"), q.param("phone")))) {
                return Resp.error("400007", "无删除权限");
            }
            db.delete("topic_replys", y -> y == x);
            return Resp.ok(null);
        });

        // 点赞
        r.on("GET", "/school/{school}/topics/{id}/likes", q -> {
            List<JSONObject> rows = likes(db, q.param("id"));
            return cursor(q, rows, PAGE, x -> person(db, x.getString("phone")));
        });
        r.on("POST", "/school/{school}/likes", q -> {
            JSONObject u = UserRoutes.user(db, q.param("creator"));
            JSONObject t = db.byId("topics", q.param("id"));
            if (u == null) return Resp.error("200017", "用户不存在");
            if (t == null) return Resp.error("400005", "帖子不存在");
            synchronized (db) {
                String phone = u.getString("phone");
                if (db.first("topic_likes", x -> phone.equals(x.getString("phone"))
                        && String.valueOf(x.get("topic_id")).equals(String.valueOf(t.get("id")))) == null) {
                    db.insert("topic_likes", UserRoutes.row("topic_id", t.getLongValue("id"), "phone", phone,
                            "created_at", String.valueOf(System.currentTimeMillis())));
                }
            }
            return Resp.ok(null);
        });

        // 管理员、禁言
        r.on("GET", "/school/{school}/admin", q -> {
            JSONArray results = new JSONArray();
            for (JSONObject a : db.find("school_admins", x -> q.param("school").equals(x.getString("school")))) {
                JSONObject u = UserRoutes.user(db, a.getString("phone"));
                results.add(UserRoutes.row("phone", a.getString("phone"), "icon", u == null ? "" : u.getString("icon")));
            }
            return UserRoutes.row("results", results);
        });
        r.on("GET", "/school/{school}/forbid/{phone}", q -> UserRoutes.row("success", db.first("forbids",
                x -> q.param("school").equals(x.getString("school")) && q.param("phone").equals(x.getString("phone"))) != null));
        r.on("POST", "/school/{school}/forbid", q -> {
            if (!admin(db, q.param("school"), q.param("phone"))) return Resp.error("400007", "没有禁言权限");
            JSONArray users = new JSONArray();
            JSONArray asked = q.json().getJSONArray("users");
            for (int i = 0; asked != null && i < asked.size(); i++) {
                String p = asked.getJSONObject(i).getString("phone");
                boolean on = asked.getJSONObject(i).getIntValue("status") == 1;
                boolean known = UserRoutes.user(db, p) != null;
                if (known) {
                    db.delete("forbids", x -> p.equals(x.getString("phone")));
                    if (on) db.insert("forbids", UserRoutes.row("school", q.param("school"), "phone", p));
                }
                users.add(UserRoutes.row("phone", p, "result", known));
            }
            return UserRoutes.row("users", users);
        });

        // 学校消息: forwards and likes of my posts, replies on my posts or to me, since I last cleared them
        r.on("GET", "/school/{school}/mymsgnew/{phone}", q -> {
            JSONObject m = messages(db, q.param("phone"), mark(db, q.param("phone"), "cleared"));
            if (q.intParam("cursor", 0) != 0) {
                for (String k : new String[]{"forwards", "replys", "likes"}) m.put(k, new JSONArray());
            }
            m.put("cursor", 1);
            return m;
        });
        // count of messages not seen yet; clean=1 marks them seen
        r.on("GET", "/school/{school}/mymsg/{phone}/count", q -> {
            String me = q.param("phone");
            JSONObject m = messages(db, me, Math.max(mark(db, me, "cleared"), mark(db, me, "seen")));
            int n = m.getJSONArray("forwards").size() + m.getJSONArray("replys").size() + m.getJSONArray("likes").size();
            if (q.intParam("clean", 0) == 1) setMark(db, me, "seen");
            return UserRoutes.row("count", n);
        });
        r.on("DELETE", "/school/{school}/mymsg/{phone}", q -> {
            setMark(db, q.param("phone"), "cleared");
            return Resp.ok(null);
        });
        // ---- circle topics: detail, likes, reports, floors and the replies inside a floor ----

        r.on("GET", "/social_circle/topics/{tid}", q -> {
            JSONObject t = db.byId("circle_topics", q.param("tid"));
            return t == null ? Resp.error("300007", "话题不存在") : circleTopic(db, t);
        });
        r.on("POST", "/social_circle/topics/{tid}/likes", q -> {
            JSONObject t = db.byId("circle_topics", q.param("tid"));
            if (UserRoutes.user(db, q.param("phone")) == null) return Resp.error("200017", "用户不存在");
            if (t == null) return Resp.error("300007", "话题不存在");
            synchronized (db) {
                if (db.first("circle_topic_likes", x -> same(x.get("topic_id"), t.get("id")) && q.param("phone").equals(x.getString("phone"))) != null) {
                    return Resp.error("300009", "已经赞过了");
                }
                db.insert("circle_topic_likes", UserRoutes.row("topic_id", t.getLongValue("id"), "phone", q.param("phone"), "created_at", now()));
            }
            return Resp.ok(null);
        });
        r.on("POST", "/social_circle/topics/{tid}/reports", q -> {
            JSONObject t = db.byId("circle_topics", q.param("tid"));
            if (UserRoutes.user(db, q.param("phone")) == null) return Resp.error("200017", "用户不存在");
            if (t == null) return Resp.error("300007", "话题不存在");
            db.insert("circle_topic_reports", UserRoutes.row("topic_id", t.getLongValue("id"), "phone", q.param("phone"), "created_at", now()));
            return Resp.ok(null);
        });
        // 楼层: order a (first floor first) | d; cursor = floors already read
        r.on("GET", "/social_circle/topics/{tid}/replys", q -> {
            List<JSONObject> rows = floors(db, q.param("tid"));
            if ("d".equals(q.param("order"))) java.util.Collections.reverse(rows);
            return cursor(q, rows, q.intParam("page_size", PAGE), f -> floor(db, f));
        });
        // 新的一层 {id: topic, creator, content}
        r.on("POST", "/social_circle/topics/replys", q -> {
            JSONObject t = db.byId("circle_topics", q.param("id"));
            JSONObject u = UserRoutes.user(db, q.param("creator"));
            if (u == null) return Resp.error("200017", "用户不存在");
            if (t == null) return Resp.error("300007", "话题不存在");
            if (UserRoutes.blank(q.param("content"))) return Resp.error("100002", "内容不能为空");
            JSONObject f = db.insert("circle_floors", UserRoutes.row("topic_id", t.getLongValue("id"), "circle_id", t.getLongValue("circle_id"),
                    "creator", u.getString("phone"), "school", u.getString("school"), "content", q.param("content"),
                    "floor", floors(db, q.param("id")).size() + 1, "pics", new JSONArray(), "created_at", now(), "updated_at", now()));
            t.put("updated_at", now());
            return floor(db, f);
        });
        r.on("GET", "/social_circle/topics/replys/{fid}", q -> {
            JSONObject f = db.byId("circle_floors", q.param("fid"));
            return f == null ? Resp.error("300008", "回复不存在") : floor(db, f);
        });
        r.on("DELETE", "/social_circle/topics/replys/{fid}", q -> {
            JSONObject f = db.byId("circle_floors", q.param("fid"));
            if (f == null) return Resp.error("300008", "回复不存在");
            boolean owner = CircleRoutes.relation(db, db.byId("circles", f.get("circle_id")), q.param("phone")) == 1;
            if (!owner && !String.valueOf(q.param("phone")).equals(f.getString("creator"))) return Resp.error("300002", "没有删除权限");
            db.delete("circle_floor_replys", x -> same(x.get("reply_id"), f.get("id")));
            db.delete("circle_floors", x -> x == f);
            return Resp.ok(null);
        });
        // 楼中楼
        r.on("GET", "/social_circle/topics/replys/{fid}/replys", q -> {
            List<JSONObject> rows = db.find("circle_floor_replys", x -> same(x.get("reply_id"), q.param("fid")));
            rows.sort(Comparator.comparingLong(x -> x.getLongValue("id")));
            if ("d".equals(q.param("order"))) java.util.Collections.reverse(rows);
            return cursor(q, rows, q.intParam("page_size", PAGE), x -> {
                JSONObject o = floorReply(db, x);
                JSONObject to = UserRoutes.user(db, o.getString("reply_to"));
                return UserRoutes.row("id", o.get("id"), "circle_id", o.get("circle_id"), "topic_id", o.get("topic_id"),
                        "reply_id", o.get("reply_id"), "reply_to_id", o.get("reply_to_id"), "creator", o.get("creator"),
                        "sex", o.get("sex"), "icon", o.get("icon"), "school", o.get("school"), "content", o.get("content"),
                        "replys_to", o.get("reply_to"), "replys_to_sex", o.get("reply_to_sex"), "replys_to_school", o.get("reply_to_school"),
                        "replys_to_icon", to == null ? "" : to.getString("icon"), "replys_type", o.get("reply_type"),
                        "created_at", o.get("created_at"), "updated_at", o.get("updated_at"));
            });
        });
        // lz: to the floor's owner {id: floor}; other: to a reply inside the floor {id: reply}
        r.on("POST", "/social_circle/topics/replys/replys/{kind}", q -> {
            boolean lz = "lz".equals(q.param("kind"));
            JSONObject to = db.byId(lz ? "circle_floors" : "circle_floor_replys", q.param("id"));
            JSONObject u = UserRoutes.user(db, q.param("creator"));
            if (u == null) return Resp.error("200017", "用户不存在");
            if (to == null) return Resp.error(lz ? "300007" : "300008", lz ? "话题不存在" : "回复不存在");
            if (UserRoutes.blank(q.param("content"))) return Resp.error("100002", "内容不能为空");
            JSONObject f = lz ? to : db.byId("circle_floors", to.get("reply_id"));
            if (f == null) return Resp.error("300007", "话题不存在");
            JSONObject x = db.insert("circle_floor_replys", UserRoutes.row("reply_id", f.getLongValue("id"),
                    "reply_to_id", lz ? 0 : to.getLongValue("id"), "topic_id", f.getLongValue("topic_id"), "circle_id", f.getLongValue("circle_id"),
                    "creator", u.getString("phone"), "school", u.getString("school"), "content", q.param("content"),
                    "reply_to", to.getString("creator"), "reply_type", lz ? "lz" : "other", "created_at", now(), "updated_at", now()));
            return floorReply(db, x);
        });
        r.on("DELETE", "/social_circle/topics/replys/replys/{id}", q -> {
            JSONObject x = db.byId("circle_floor_replys", q.param("id"));
            if (x == null) return Resp.error("300007", "回复不存在");
            if (!String.valueOf(q.param("phone")).equals(x.getString("creator"))) return Resp.error("300002", "没有删除权限");
            db.delete("circle_floor_replys", y -> y == x);
            return Resp.ok(null);
        });
    }

    /** A circle topic as TopicsDetailsEntity, with its likers and first floors. */
    static JSONObject circleTopic(Store db, JSONObject t) {
        JSONObject o = new JSONObject(true);
        o.putAll(t);
        JSONObject u = UserRoutes.user(db, t.getString("creator"));
        o.put("sex", u == null ? 0 : u.getIntValue("sex"));
        o.put("icon", u == null ? "" : u.getString("icon"));
        if (o.get("school") == null) o.put("school", u == null ? "" : u.getString("school"));
        JSONArray likes = new JSONArray();
        for (JSONObject l : db.find("circle_topic_likes", x -> same(x.get("topic_id"), t.get("id")))) {
            JSONObject p = person(db, l.getString("phone"));
            likes.add(UserRoutes.row("creator", p.get("phone"), "icon", p.get("icon"), "school", p.get("school"), "sex", p.get("sex")));
        }
        o.put("likes", likes);
        o.put("likes_count", likes.size());
        o.put("replys_count", floors(db, String.valueOf(t.get("id"))).size());
        o.put("replys", new JSONArray());
        return o;
    }

    private static List<JSONObject> floors(Store db, String topicId) {
        List<JSONObject> rows = db.find("circle_floors", f -> same(f.get("topic_id"), topicId));
        rows.sort(Comparator.comparingLong(f -> f.getLongValue("id")));
        return rows;
    }

    /** A floor as ReplysEntity, with its replies (reply_replys) as Reply_ReplysEntity. */
    private static JSONObject floor(Store db, JSONObject f) {
        JSONObject p = person(db, f.getString("creator"));
        JSONArray rr = new JSONArray();
        List<JSONObject> inner = db.find("circle_floor_replys", x -> same(x.get("reply_id"), f.get("id")));
        inner.sort(Comparator.comparingLong(x -> x.getLongValue("id")));
        for (JSONObject x : inner) rr.add(floorReply(db, x));
        return UserRoutes.row("id", f.get("id"), "circle_id", f.get("circle_id"), "topic_id", f.get("topic_id"),
                "creator", f.getString("creator"), "sex", p.get("sex"), "icon", p.get("icon"), "school", p.get("school"),
                "content", f.getString("content"), "floor", f.getIntValue("floor"), "replys_count", rr.size(),
                "created_at", f.getString("created_at"), "updated_at", f.getString("updated_at"),
                "pics", f.get("pics") == null ? new JSONArray() : f.get("pics"), "reply_replys", rr);
    }

    private static JSONObject floorReply(Store db, JSONObject x) {
        JSONObject p = person(db, x.getString("creator"));
        JSONObject to = person(db, x.getString("reply_to"));
        return UserRoutes.row("id", x.get("id"), "circle_id", x.get("circle_id"), "topic_id", x.get("topic_id"),
                "reply_id", x.get("reply_id"), "reply_to_id", x.getLongValue("reply_to_id"), "creator", x.getString("creator"),
                "sex", p.get("sex"), "icon", p.get("icon"), "school", p.get("school"), "content", x.getString("content"),
                "reply_to", x.getString("reply_to"), "reply_to_sex", to.get("sex"), "reply_to_icon", to.get("icon"),
                "reply_to_school", to.get("school"), "reply_type", x.getString("reply_type") == null ? "lz" : x.getString("reply_type"),
                "created_at", x.getString("created_at"), "updated_at", x.getString("updated_at"), "pics", new JSONArray());
    }

    private static boolean same(Object a, Object b) {
        return String.valueOf(a).equals(String.valueOf(b));
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static JSONObject messages(Store db, String me, long since) {
        JSONArray forwards = new JSONArray();
        JSONArray replys = new JSONArray();
        JSONArray likes = new JSONArray();
        for (JSONObject f : db.find("topics", t -> t.getBooleanValue("forward") && !me.equals(t.getString("creator")) && after(t, since))) {
            JSONObject o = db.byId("topics", f.get("forward_id"));
            if (o != null && me.equals(o.getString("creator"))) forwards.add(UserRoutes.row("origin", topic(db, o), "forward", topic(db, f)));
        }
        for (JSONObject x : db.find("topic_replys", x -> !me.equals(x.getString("creator")) && after(x, since))) {
            JSONObject t = db.byId("topics", x.get("topic_id"));
            if (t != null && (me.equals(t.getString("creator")) || me.equals(x.getString("reply_to_phone")))) {
                replys.add(UserRoutes.row("topic", topic(db, t), "reply", reply(db, x)));
            }
        }
        for (JSONObject x : db.find("topic_likes", x -> !me.equals(x.getString("phone")) && after(x, since))) {
            JSONObject t = db.byId("topics", x.get("topic_id"));
            if (t != null && me.equals(t.getString("creator"))) {
                likes.add(UserRoutes.row("topic", topic(db, t), "like", person(db, x.getString("phone")),
                        "date", Long.parseLong(x.getString("created_at"))));
            }
        }
        return UserRoutes.row("forwards", forwards, "replys", replys, "likes", likes);
    }

    // ---- views, as the app reads them ----

    /** A post as PostsDetailsEntity: author, counts, pictures, tags, forwarders, likers and the original of a forward. */
    static JSONObject topic(Store db, JSONObject t) {
        JSONObject o = new JSONObject(true);
        String id = String.valueOf(t.get("id"));
        JSONObject u = UserRoutes.user(db, t.getString("creator"));
        o.put("id", t.get("id"));
        o.put("school_id", 0);
        o.put("creator", t.getString("creator"));
        o.put("sex", u == null ? 0 : u.getIntValue("sex"));
        o.put("icon", u == null ? "" : u.getString("icon"));
        o.put("nickname", u == null ? "" : u.getString("nickname"));
        o.put("school", t.getString("school"));
        o.put("content", t.getString("content"));
        List<JSONObject> likes = likes(db, id);
        List<JSONObject> forwards = db.find("topics", f -> id.equals(String.valueOf(f.get("forward_id"))));
        o.put("likes_count", likes.size());
        o.put("replys_count", replys(db, id).size());
        o.put("forwards_count", forwards.size());
        o.put("settop", t.getIntValue("settop"));
        o.put("reason", t.getString("reason") == null ? "" : t.getString("reason"));
        o.put("forward", t.getBooleanValue("forward"));
        o.put("forward_id", t.getLongValue("forward_id"));
        o.put("forward_content", t.getString("forward_content") == null ? "" : t.getString("forward_content"));
        o.put("created_at", t.getString("created_at"));
        o.put("updated_at", t.getString("updated_at"));
        o.put("pics", t.get("pics") == null ? new JSONArray() : t.get("pics"));
        o.put("tags", tags(t));
        o.put("isactivity", t.getBooleanValue("isactivity"));
        o.put("activity_id", t.getLongValue("activity_id"));
        JSONArray fw = new JSONArray();
        for (JSONObject f : forwards) {
            JSONObject p = person(db, f.getString("creator"));
            fw.add(UserRoutes.row("phone", p.get("phone"), "sex", p.get("sex"), "nickname", p.get("nickname")));
        }
        o.put("forwards", fw);
        JSONArray lk = new JSONArray();
        for (JSONObject l : likes) {
            JSONObject p = person(db, l.getString("phone"));
            lk.add(UserRoutes.row("creator", p.get("phone"), "icon", p.get("icon"), "school", p.get("school"), "sex", p.get("sex")));
        }
        o.put("likes", lk);
        o.put("replys", new JSONArray());
        JSONObject origin = t.getBooleanValue("forward") ? db.byId("topics", t.get("forward_id")) : t;
        if (origin == null) origin = t;
        JSONObject ou = UserRoutes.user(db, origin.getString("creator"));
        o.put("origin", UserRoutes.row("id", origin.get("id"), "school_id", 0, "creator", origin.getString("creator"),
                "sex", ou == null ? 0 : ou.getIntValue("sex"), "icon", ou == null ? "" : ou.getString("icon"),
                "school", origin.getString("school"), "content", origin.getString("content"),
                "nickname", ou == null ? "" : ou.getString("nickname"),
                "pics", origin.get("pics") == null ? new JSONArray() : origin.get("pics"), "tags", tags(origin)));
        return o;
    }

    /** A reply as PostsReplysEntity, with reply_to (id 0 when it answers the post). */
    static JSONObject reply(Store db, JSONObject x) {
        JSONObject p = person(db, x.getString("creator"));
        JSONObject o = UserRoutes.row("id", x.get("id"), "topic_id", x.get("topic_id"), "creator", x.getString("creator"),
                "sex", p.get("sex"), "icon", p.get("icon"), "school", x.getString("school"), "nickname", p.get("nickname"),
                "content", x.getString("content"), "pics", x.get("pics"),
                "created_at", x.getString("created_at"), "updated_at", x.getString("updated_at"));
        String to = x.getString("reply_to_phone");
        JSONObject tu = UserRoutes.blank(to) ? null : UserRoutes.user(db, to);
        o.put("reply_to", tu == null ? UserRoutes.row("id", 0, "phone", "", "nickname", "", "sex", 0)
                : UserRoutes.row("id", 1, "phone", to, "nickname", tu.getString("nickname"), "sex", tu.getIntValue("sex")));
        return o;
    }

    /** {phone, nickname, sex, icon, school} of a user. */
    static JSONObject person(Store db, String phone) {
        JSONObject u = UserRoutes.user(db, phone);
        return UserRoutes.row("phone", phone, "nickname", u == null ? "" : u.getString("nickname"),
                "sex", u == null ? 0 : u.getIntValue("sex"), "icon", u == null ? "" : u.getString("icon"),
                "school", u == null ? "" : u.getString("school"));
    }

    private static String nickname(Store db, String phone) {
        JSONObject u = UserRoutes.user(db, phone);
        return u == null ? "" : u.getString("nickname");
    }

    private static JSONObject page(Store db, Req q, List<JSONObject> rows) {
        return cursor(q, rows, PAGE, t -> topic(db, t));
    }

    /** The rows after ?cursor= (rows already read), at most {@code size}: {cursor, results}. */
    private static JSONObject cursor(Req q, List<JSONObject> rows, int size, java.util.function.Function<JSONObject, Object> row) {
        int from = q.intParam("cursor", 0);
        JSONArray results = new JSONArray();
        for (JSONObject x : rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + size))) results.add(row.apply(x));
        return UserRoutes.row("cursor", from + results.size(), "results", results);
    }

    private static JSONObject tops(Store db, String school) {
        JSONArray results = new JSONArray();
        for (JSONObject t : newest(db.find("topics", t -> school.equals(t.getString("school")) && t.getIntValue("settop") == 1), "updated_at")) {
            results.add(topic(db, t));
        }
        return UserRoutes.row("results", results);
    }

    private static List<JSONObject> newest(List<JSONObject> rows, String field) {
        rows.sort(Comparator.comparingLong((JSONObject t) -> Long.parseLong(t.getString(field))).thenComparingLong(t -> t.getLongValue("id")).reversed());
        return rows;
    }

    private static List<JSONObject> replys(Store db, String topicId) {
        List<JSONObject> rows = db.find("topic_replys", x -> topicId.equals(String.valueOf(x.get("topic_id"))));
        rows.sort(Comparator.comparingLong(x -> x.getLongValue("id")));
        return rows;
    }

    private static List<JSONObject> likes(Store db, String topicId) {
        return db.find("topic_likes", x -> topicId.equals(String.valueOf(x.get("topic_id"))));
    }

    private static List<String> tags(JSONObject t) {
        JSONArray a = t.getJSONArray("tags");
        return a == null ? new JSONArray().toJavaList(String.class) : a.toJavaList(String.class);
    }

    private static JSONObject store(Store db, String phone, String id) {
        return db.first("topic_stores", x -> phone.equals(x.getString("phone")) && String.valueOf(x.get("topic_id")).equals(id));
    }

    static boolean admin(Store db, String school, String phone) {
        return phone != null && db.first("school_admins", x -> phone.equals(x.getString("phone"))
                && (school == null || school.equals(x.getString("school")))) != null;
    }

    private static boolean forbidden(Store db, JSONObject u) {
        return db.first("forbids", x -> u.getString("phone").equals(x.getString("phone"))) != null;
    }

    /** When the user last cleared ("cleared") or saw ("seen") the school messages, 0 for never. */
    private static long mark(Store db, String phone, String kind) {
        JSONObject c = db.first("msg_marks", x -> phone.equals(x.getString("phone")) && kind.equals(x.getString("kind")));
        return c == null ? 0 : c.getLongValue("at");
    }

    private static void setMark(Store db, String phone, String kind) {
        db.delete("msg_marks", x -> phone.equals(x.getString("phone")) && kind.equals(x.getString("kind")));
        db.insert("msg_marks", UserRoutes.row("phone", phone, "kind", kind, "at", System.currentTimeMillis()));
    }

    private static boolean after(JSONObject row, long since) {
        return Long.parseLong(row.getString("created_at")) > since;
    }
}
