/*
 * Registers HTTP handlers on the server's router for circles, their members and topics, circle
 * messages, school info and tags, and the prize draw, all reading and writing rows in the server's
 * shared Store. Most handlers that check and then write lock the store while they do so, so the
 * check and the write happen together. Shared helpers turn stored rows into response objects and
 * page them. Some lists page by a row-offset cursor, others by page number or page index. Errors
 * come back through Resp.error with a code and a message.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Backend stand-in routes of the circles and schools area: circles (create, read, search, by type, disband), their
 * members (join, quit, relation, lists), my circles, the topics of a circle (publish, list, pin, digest, delete), my
 * circle messages; a school's info, logo, tags, hot schools and users, schoolmates' posts, muted users, random users
 * to meet, and the prize draw. Rows: "circles" {id, name, icon, type, creator, school, description, created_at},
 * "circle_members" {circle_id, phone} (the creator is no member row), "circle_topics" {id, circle_id, creator, title,
 * content, pics:[{id,url}], digest, settop, likes_count, created_at, updated_at} (floors "circle_floors" {topic_id,
 * creator, ...} and their replies "circle_floor_replys" are the posts area's), "circle_msg_marks" {phone, at},
 * "school_tags" {school, tags}, "prize_gifts" / "prize_info" (seed), "prize_draws" {phone, gift, kind, claim}.
 * Times are epoch-ms strings. Circle errors: 300001 no circle, 300002 no right, 300003 already member, 300004 not a
 * member, 300005 no topic, 300006 name taken.
 */
final class CircleRoutes {

    private CircleRoutes() {
    }

    private static final Random RANDOM = new Random();

    static void register(BackendServer s) {
        Store db = s.store;
        Router r = s.router;

        // 创建圈子: {name, type, description, icon, creator, school} -> {id}
        r.on("POST", "/social_circle", q -> {
            String name = q.param("name");
            String creator = q.param("creator");
            if (UserRoutes.blank(name)) return Resp.error("300000", "请输入圈子名称");
            if (UserRoutes.user(db, creator) == null) return Resp.error("200017", "用户不存在");
            synchronized (db) {
                if (db.first("circles", c -> name.trim().equals(c.getString("name"))) != null) {
                    return Resp.error("300006", "圈子名称已存在");
                }
                JSONObject c = db.insert("circles", UserRoutes.row("name", name.trim(), "icon", str(q.param("icon")),
                        "type", str(q.param("type")), "creator", creator, "school", str(q.param("school")),
                        "description", str(q.param("description")), "created_at", now()));
                return UserRoutes.row("id", c.get("id"));
            }
        });

        // 圈子搜索: key (name or description), type, or neither (recommended: most members first); 10 a page
        r.on("GET", "/social_circle/search", q -> {
            String key = q.param("key");
            String type = q.param("type");
            List<JSONObject> found = db.find("circles", c -> (key == null || c.getString("name").contains(key)
                    || c.getString("description").contains(key)) && (type == null || type.equals(c.getString("type"))));
            found.sort(Comparator.comparingInt((JSONObject c) -> -members(db, c).size()));
            return UserRoutes.row("results", circles(db, Store.page(found, q.intParam("page_num", 1), 10)));
        });
        // 某类的全部圈子: cursor = rows already read
        r.on("GET", "/social_circle/all", q -> offsetPage(q, circles(db,
                db.find("circles", c -> String.valueOf(q.param("type")).equals(c.getString("type"))))));

        // 圈子与人的关系: {for_relation:[{id, phone}]} -> {results:[{relation: 0 none, 1 owner, 2 member, 3 no circle}]}
        r.on("POST", "/social_circle/member/relation", q -> {
            JSONArray asked = q.json().getJSONArray("for_relation");
            JSONArray out = new JSONArray();
            for (int i = 0; asked != null && i < asked.size(); i++) {
                JSONObject a = asked.getJSONObject(i);
                out.add(UserRoutes.row("id", a.get("id"), "relation", relation(db, db.byId("circles", a.get("id")), a.getString("phone"))));
            }
            return UserRoutes.row("results", out);
        });
        // 加入圈子: {id, phone}
        r.on("POST", "/social_circle/member", q -> {
            String phone = q.param("phone");
            synchronized (db) {
                JSONObject c = db.byId("circles", q.param("id"));
                if (c == null) return Resp.error("300001", "圈子不存在");
                if (UserRoutes.user(db, phone) == null) return Resp.error("200017", "用户不存在");
                if (relation(db, c, phone) != 0) return Resp.error("300003", "已经加入该圈子");
                db.insert("circle_members", UserRoutes.row("circle_id", c.getLongValue("id"), "phone", phone, "at", now()));
                return Resp.ok(null);
            }
        });
        // 圈子成员: {circles:["id"]} -> {"id":[phone, ...]} (the creator is not listed)
        r.on("POST", "/social_circle/member/list", q -> {
            JSONObject out = new JSONObject(true);
            JSONArray ids = q.json().getJSONArray("circles");
            for (int i = 0; ids != null && i < ids.size(); i++) {
                JSONObject c = db.byId("circles", ids.getString(i));
                JSONArray phones = new JSONArray();
                if (c != null) for (JSONObject m : members(db, c)) phones.add(m.getString("phone"));
                out.put(ids.getString(i), phones);
            }
            return out;
        });

        // 话题搜索: title or content holds key; 10 a page
        r.on("GET", "/social_circle/topics/search", q -> {
            String key = str(q.param("key"));
            List<JSONObject> found = newest(db.find("circle_topics",
                    t -> t.getString("title").contains(key) || t.getString("content").contains(key)));
            JSONArray out = new JSONArray();
            for (JSONObject t : Store.page(found, q.intParam("page_num", 1), 10)) {
                JSONObject v = topic(db, t);
                v.put("likes", new JSONArray());
                v.put("replys", new JSONArray());
                out.add(v);
            }
            return UserRoutes.row("results", out);
        });
        // 话题管理 (the circle's owner): pin, digest and their undoing; delete (owner or the topic's author)
        r.on("POST", "/social_circle/topics/{tid}/settop", q -> manage(db, q, "settop", 1));
        r.on("DELETE", "/social_circle/topics/{tid}/settop", q -> manage(db, q, "settop", 0));
        r.on("POST", "/social_circle/topics/{tid}/digest", q -> manage(db, q, "digest", 1));
        r.on("DELETE", "/social_circle/topics/{tid}/digest", q -> manage(db, q, "digest", 0));
        r.on("DELETE", "/social_circle/topics/{tid}", q -> manage(db, q, null, 0));

        // 我的圈子: own | join, cursor = rows already read
        r.on("GET", "/social_circle/mine/{phone}/own", q -> offsetPage(q, circles(db,
                db.find("circles", c -> q.param("phone").equals(c.getString("creator"))))));
        r.on("GET", "/social_circle/mine/{phone}/join", q -> {
            List<JSONObject> joined = new ArrayList<>();
            for (JSONObject m : db.find("circle_members", m -> q.param("phone").equals(m.getString("phone")))) {
                JSONObject c = db.byId("circles", m.get("circle_id"));
                if (c != null) joined.add(c);
            }
            return offsetPage(q, circles(db, joined));
        });
        // 我在圈子里发的话题: cursor = page index from 0
        r.on("GET", "/social_circle/mine/{phone}/topics", q -> {
            int size = Math.max(1, q.intParam("page_size", 10));
            List<JSONObject> mine = newest(db.find("circle_topics", t -> q.param("phone").equals(t.getString("creator"))));
            return UserRoutes.row("cursor", q.intParam("cursor", 0) + 1,
                    "results", topics(db, Store.page(mine, q.intParam("cursor", 0) + 1, size)));
        });
        // 圈子消息: new topics in my circles, floors on my topics, replies to my floors, likes of my topics; newest
        // first, since I last cleared them; cursor = rows already read, -1 when none are left
        r.on("GET", "/social_circle/mine/{phone}/msg", q -> messages(db, q));
        r.on("DELETE", "/social_circle/mine/{phone}/msg", q -> {
            synchronized (db) {
                db.delete("circle_msg_marks", m -> q.param("phone").equals(m.getString("phone")));
                db.insert("circle_msg_marks", UserRoutes.row("phone", q.param("phone"), "at", System.currentTimeMillis()));
            }
            return Resp.ok(null);
        });

        // 圈子详情
        r.on("GET", "/social_circle/{id}", q -> {
            JSONObject c = db.byId("circles", q.param("id"));
            return c == null ? Resp.error("300001", "圈子不存在") : circle(db, c);
        });
        // 解散圈子 (its creator)
        r.on("DELETE", "/social_circle/{id}", q -> {
            synchronized (db) {
                JSONObject c = db.byId("circles", q.param("id"));
                if (c == null) return Resp.error("300001", "圈子不存在");
                if (!c.getString("creator").equals(q.param("phone"))) return Resp.error("300002", "没有权限");
                long id = c.getLongValue("id");
                db.delete("circles", x -> x == c);
                db.delete("circle_members", m -> m.getLongValue("circle_id") == id);
                db.delete("circle_topics", t -> t.getLongValue("circle_id") == id);
                return Resp.ok(null);
            }
        });
        // 退出圈子
        r.on("DELETE", "/social_circle/{id}/member/{phone}", q -> {
            JSONObject c = db.byId("circles", q.param("id"));
            if (c == null) return Resp.error("300001", "圈子不存在");
            long id = c.getLongValue("id");
            int n = db.delete("circle_members", m -> m.getLongValue("circle_id") == id && q.param("phone").equals(m.getString("phone")));
            return n == 0 ? Resp.error("300004", "不是圈子成员") : Resp.ok(null);
        });
        // 圈子的置顶话题
        r.on("GET", "/social_circle/{id}/topics/settop", q -> UserRoutes.row("results", topics(db,
                newest(db.find("circle_topics", t -> q.param("id").equals(t.getString("circle_id")) && t.getIntValue("settop") == 1)))));
        // 圈子的话题: order new (newest), school (by authors of the asker's school), hot (most floors and likes)
        r.on("GET", "/social_circle/{id}/topics", q -> {
            List<JSONObject> ts = newest(db.find("circle_topics", t -> q.param("id").equals(t.getString("circle_id"))));
            if ("school".equals(q.param("order"))) {
                JSONObject me = UserRoutes.user(db, q.param("phone"));
                String school = me == null ? "" : me.getString("school");
                ts.removeIf(t -> !school.equals(t.getString("school")));
            } else if ("hot".equals(q.param("order"))) {
                ts.sort(Comparator.comparingInt((JSONObject t) -> -(floors(db, t) + t.getIntValue("likes_count"))));
            }
            return offsetPage(q, topics(db, ts));
        });
        // 发布话题: {creator, title, content, pics:[url]} (members and the owner)
        r.on("POST", "/social_circle/{id}/topics", q -> {
            String creator = q.param("creator");
            synchronized (db) {
                JSONObject c = db.byId("circles", q.param("id"));
                if (c == null) return Resp.error("300001", "圈子不存在");
                int rel = relation(db, c, creator);
                if (rel != 1 && rel != 2) return Resp.error("300004", "请先加入圈子");
                if (UserRoutes.blank(q.param("title"))) return Resp.error("100002", "标题不能为空");
                JSONArray pics = new JSONArray();
                JSONArray urls = q.json().getJSONArray("pics");
                for (int i = 0; urls != null && i < urls.size(); i++) {
                    pics.add(UserRoutes.row("id", db.nextId(), "url", urls.getString(i)));
                }
                JSONObject u = UserRoutes.user(db, creator);
                JSONObject t = db.insert("circle_topics", UserRoutes.row("circle_id", c.getLongValue("id"), "creator", creator,
                        "school", u.getString("school"), "title", q.param("title").trim(), "content", str(q.param("content")),
                        "pics", pics, "digest", 0, "settop", 0, "likes_count", 0, "created_at", now(), "updated_at", now()));
                return UserRoutes.row("id", t.get("id"));
            }
        });

        // ---- schools ----

        // 学校信息 {name, icon}
        r.on("GET", "/school/{school}", q -> school(db, q.param("school")));
        // 管理员换校徽: {phone, school, icon}
        r.on("PUT", "/school/{school}/admin/icon", q -> {
            if (!admin(db, q.param("school"), q.param("phone"))) return Resp.error("400007", "没有管理权限");
            JSONObject sc = db.first("schools", x -> q.param("school").equals(x.getString("name")));
            if (sc == null) sc = db.insert("schools", UserRoutes.row("name", q.param("school"), "icon", ""));
            sc.put("icon", str(q.param("icon")));
            return Resp.ok(null);
        });
        // 学校标签: the school's own list, else the default one; admins replace the whole list
        r.on("GET", "/school/{school}/tags/default", q -> UserRoutes.row("results", tags(db, q.param("school"))));
        r.on("GET", "/school/{school}/tags", q -> UserRoutes.row("results", tags(db, q.param("school"))));
        r.on("PUT", "/school/{school}/tags", q -> {
            if (!admin(db, q.param("school"), q.param("phone"))) return Resp.error("400007", "没有管理权限");
            JSONArray given = q.json().getJSONArray("tags");
            synchronized (db) {
                db.delete("school_tags", t -> q.param("school").equals(t.getString("school")));
                db.insert("school_tags", UserRoutes.row("school", q.param("school"), "tags", given == null ? new JSONArray() : given));
            }
            return Resp.ok(null);
        });
        // 标签搜索: the school's tags and the tags of posts that hold the text
        r.on("GET", "/school/{school}/tags/search", q -> {
            String key = str(q.param("tag"));
            List<String> out = new ArrayList<>();
            for (Object t : tags(db, q.param("school"))) if (String.valueOf(t).contains(key)) out.add(String.valueOf(t));
            for (JSONObject t : db.table("topics")) {
                JSONArray ts = t.getJSONArray("tags");
                for (int i = 0; ts != null && i < ts.size(); i++) {
                    if (ts.getString(i).contains(key) && !out.contains(ts.getString(i))) out.add(ts.getString(i));
                }
            }
            return UserRoutes.row("results", new JSONArray(new ArrayList<Object>(
                    Store.page(out, q.intParam("page_num", 1), q.intParam("page_size", 10)))));
        });
        // 热门学校: the other schools, most posts first
        r.on("GET", "/school/{school}/hotschools", q -> {
            List<JSONObject> schools = db.find("schools", x -> !q.param("school").equals(x.getString("name")));
            schools.sort(Comparator.comparingInt((JSONObject x) -> -db.find("topics", t -> x.getString("name").equals(t.getString("school"))).size()));
            JSONArray out = new JSONArray();
            for (JSONObject x : schools) out.add(school(db, x.getString("name")));
            return UserRoutes.row("results", out);
        });
        // 热门用户: the others of the school, most fans first; cursor = rows already read
        r.on("GET", "/school/{school}/users/hot", q -> {
            List<JSONObject> users = db.find("users", u -> q.param("school").equals(u.getString("school"))
                    && !u.getString("phone").equals(q.param("phone")));
            List<JSONObject> views = new ArrayList<>();
            for (JSONObject u : users) views.add(UserRoutes.view(db, u));
            views.sort(Comparator.comparingInt((JSONObject v) -> -v.getIntValue("fans_count")));
            return offsetPage(q, new JSONArray(new ArrayList<Object>(views)));
        });
        // 同学圈: posts of the people I follow and mine; cursor = rows already read
        r.on("GET", "/school/{school}/topics/{phone}/friends", q -> {
            JSONObject me = UserRoutes.user(db, q.param("phone"));
            List<JSONObject> ts = newest(db.find("topics", t -> me != null && (me.getString("phone").equals(t.getString("creator"))
                    || UserRoutes.follows(db, me, orNobody(UserRoutes.user(db, t.getString("creator")))))));
            JSONArray out = new JSONArray();
            for (JSONObject t : ts) out.add(PostRoutes.topic(db, t));
            return offsetPage(q, out);
        });
        // 本校被禁言的用户
        r.on("GET", "/school/{school}/forbid", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject f : db.find("forbids", x -> q.param("school").equals(x.getString("school")))) {
                JSONObject u = UserRoutes.user(db, f.getString("phone"));
                if (u != null) out.add(UserRoutes.view(db, u));
            }
            return offsetPage(q, out);
        });
        // 偶遇: one random other user
        r.on("GET", "/school/{school}/users/{phone}/random", q -> {
            List<JSONObject> others = db.find("users", u -> !u.getString("phone").equals(q.param("phone")));
            if (others.isEmpty()) return Resp.error("200018", "没有更多用户");
            return UserRoutes.view(db, others.get(RANDOM.nextInt(others.size())));
        });

        // 抽奖: one draw per post not yet drawn for; 9 users (the others, repeated when fewer) and the seed's gifts
        Router.Handler draw = q -> {
            String phone = q.param("phone");
            synchronized (db) {
                int posts = db.find("topics", t -> phone.equals(t.getString("creator"))).size();
                int draws = db.find("prize_draws", d -> phone.equals(d.getString("phone"))).size();
                if (posts <= draws) return Resp.error("500001", "发帖后才能抽奖哦");
                List<JSONObject> gifts = db.table("prize_gifts");
                JSONObject gift = gifts.get(RANDOM.nextInt(gifts.size()));
                db.insert("prize_draws", UserRoutes.row("phone", phone, "gift", gift.get("id"), "kind", gift.get("type_code")));
                JSONObject info = db.first("prize_info", x -> true);
                return UserRoutes.row("info", info, "gifts", new JSONArray(new ArrayList<Object>(gifts)),
                        "users", nine(db, phone), "gift", gift.get("id"));
            }
        };
        r.on("GET", "/school/{school}/rewards/v2/{phone}", draw);
        r.on("GET", "/school/{school}/rewards/{phone}", draw);
        r.on("GET", "/school/{school}/phone/random/users", q -> UserRoutes.row("results", nine(db, q.param("phone"))));
        // 领奖: the claim of my last draw, of the kind drawn
        r.on("POST", "/school/{school}/rewards/{phone}/{kind}", q -> {
            synchronized (db) {
                List<JSONObject> mine = db.find("prize_draws", d -> q.param("phone").equals(d.getString("phone")));
                JSONObject last = mine.isEmpty() ? null : mine.get(mine.size() - 1);
                if (last == null || !q.param("kind").equals(last.getString("kind"))) return Resp.error("500002", "没有可领取的奖品");
                if (last.get("claim") != null) return Resp.error("500003", "奖品已领取");
                last.put("claim", q.json());
                return Resp.ok(null);
            }
        });
    }

    // ---- helpers ----

    /** 0 none, 1 owner, 2 member, 3 no such circle. */
    static int relation(Store db, JSONObject c, String phone) {
        if (c == null) return 3;
        if (c.getString("creator").equals(phone)) return 1;
        long id = c.getLongValue("id");
        return db.first("circle_members", m -> m.getLongValue("circle_id") == id && m.getString("phone").equals(phone)) != null ? 2 : 0;
    }

    private static List<JSONObject> members(Store db, JSONObject c) {
        long id = c.getLongValue("id");
        return db.find("circle_members", m -> m.getLongValue("circle_id") == id);
    }

    /** A circle as CircleDetailsEntity. */
    private static JSONObject circle(Store db, JSONObject c) {
        JSONObject u = UserRoutes.user(db, c.getString("creator"));
        String id = c.getString("id");
        return UserRoutes.row("id", c.get("id"), "name", c.get("name"), "icon", c.get("icon"), "type", c.get("type"),
                "creator", c.get("creator"), "school", c.get("school"), "creator_icon", u == null ? "" : u.getString("icon"),
                "description", c.get("description"), "member_count", members(db, c).size(),
                "topic_count", db.find("circle_topics", t -> id.equals(t.getString("circle_id"))).size());
    }

    private static JSONArray circles(Store db, List<JSONObject> cs) {
        JSONArray a = new JSONArray();
        for (JSONObject c : cs) a.add(circle(db, c));
        return a;
    }

    private static int floors(Store db, JSONObject t) {
        String id = t.getString("id");
        return db.find("circle_floors", f -> id.equals(f.getString("topic_id"))).size();
    }

    /** A circle topic as TopicsEntity (likes_count, replys_count = floors, pics [{id,url}]). */
    static JSONObject topic(Store db, JSONObject t) {
        JSONObject u = UserRoutes.user(db, t.getString("creator"));
        return UserRoutes.row("id", t.get("id"), "circle_id", t.get("circle_id"), "creator", t.get("creator"),
                "sex", u == null ? 0 : u.getIntValue("sex"), "icon", u == null ? "" : u.getString("icon"),
                "nickname", u == null ? "" : u.getString("nickname"), "school", t.get("school"), "title", t.get("title"),
                "content", t.get("content"), "likes_count", t.getIntValue("likes_count"), "replys_count", floors(db, t),
                "digest", t.getIntValue("digest"), "settop", t.getIntValue("settop"), "pics", t.get("pics"),
                "created_at", t.get("created_at"), "updated_at", t.get("updated_at"));
    }

    private static JSONArray topics(Store db, List<JSONObject> ts) {
        JSONArray a = new JSONArray();
        for (JSONObject t : ts) a.add(topic(db, t));
        return a;
    }

    private static Object manage(Store db, Req q, String field, int value) {
        synchronized (db) {
            JSONObject t = db.byId("circle_topics", q.param("tid"));
            if (t == null) return Resp.error("300005", "话题不存在");
            JSONObject c = db.byId("circles", t.get("circle_id"));
            String phone = q.param("phone");
            boolean owner = c != null && c.getString("creator").equals(phone);
            if (!owner && !(field == null && t.getString("creator").equals(phone))) return Resp.error("300002", "没有权限");
            if (field == null) db.delete("circle_topics", x -> x == t);
            else t.put(field, value);
            return Resp.ok(null);
        }
    }

    private static Object messages(Store db, Req q) {
        String phone = q.param("phone");
        JSONObject mark = db.first("circle_msg_marks", m -> phone.equals(m.getString("phone")));
        long since = mark == null ? 0 : mark.getLongValue("at");
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject t : db.table("circle_topics")) {
            JSONObject c = db.byId("circles", t.get("circle_id"));
            int rel = relation(db, c, phone);
            if (!phone.equals(t.getString("creator")) && (rel == 1 || rel == 2)) {
                JSONObject e = who(db, t.getString("creator"));
                e.put("kind", "new_topics");
                e.putAll(UserRoutes.row("topic_id", t.get("id"), "circle_id", t.get("circle_id"), "title", t.get("title"),
                        "circle_name", c.get("name"), "updated_at", t.getLongValue("created_at")));
                events.add(e);
            }
        }
        for (JSONObject f : db.table("circle_floors")) {
            JSONObject t = db.byId("circle_topics", f.get("topic_id"));
            if (t == null || !phone.equals(t.getString("creator")) || phone.equals(f.getString("creator"))) continue;
            JSONObject e = who(db, f.getString("creator"));
            e.put("kind", "topic_replys");
            e.putAll(UserRoutes.row("id", f.get("id"), "topic_id", t.get("id"), "circle_id", t.get("circle_id"),
                    "content", f.get("content"), "topic_name", t.get("title"), "circle_name", circleName(db, t),
                    "updated_at", f.getLongValue("created_at")));
            events.add(e);
        }
        for (JSONObject x : db.table("circle_floor_replys")) {
            JSONObject f = db.byId("circle_floors", x.get("reply_id"));
            JSONObject t = f == null ? null : db.byId("circle_topics", f.get("topic_id"));
            if (t == null || !phone.equals(f.getString("creator")) || phone.equals(x.getString("creator"))) continue;
            JSONObject e = who(db, x.getString("creator"));
            e.put("kind", "reply_replys");
            e.putAll(UserRoutes.row("id", x.get("id"), "reply_id", f.get("id"), "topic_id", t.get("id"), "circle_id", t.get("circle_id"),
                    "content", x.get("content"), "content_to", f.get("content"), "topic_name", t.get("title"),
                    "circle_name", circleName(db, t), "updated_at", x.getLongValue("created_at")));
            events.add(e);
        }
        events.removeIf(e -> e.getLongValue("updated_at") <= since);
        events.sort(Comparator.comparingLong((JSONObject e) -> -e.getLongValue("updated_at")));
        int from = Math.max(0, q.intParam("cursor", 0));
        List<JSONObject> page = from >= events.size() ? Collections.emptyList()
                : events.subList(from, Math.min(events.size(), from + Math.max(1, q.intParam("page_size", 20))));
        JSONObject o = UserRoutes.row("cursor", page.isEmpty() ? -1 : from + page.size());
        for (String k : new String[]{"new_topics", "topic_replys", "reply_replys", "topic_likes"}) o.put(k, new JSONArray());
        for (JSONObject e : page) o.getJSONArray((String) e.remove("kind")).add(e);
        return o;
    }

    private static JSONObject who(Store db, String phone) {
        JSONObject u = UserRoutes.user(db, phone);
        return UserRoutes.row("creator", phone, "icon", u == null ? "" : u.getString("icon"),
                "sex", u == null ? 0 : u.getIntValue("sex"), "school", u == null ? "" : u.getString("school"));
    }

    private static String circleName(Store db, JSONObject t) {
        JSONObject c = db.byId("circles", t.get("circle_id"));
        return c == null ? "" : c.getString("name");
    }

    private static JSONObject school(Store db, String name) {
        JSONObject sc = db.first("schools", x -> name.equals(x.getString("name")));
        return UserRoutes.row("name", name, "icon", sc == null ? "" : str(sc.getString("icon")));
    }

    private static boolean admin(Store db, String school, String phone) {
        return db.first("school_admins", a -> school.equals(a.getString("school")) && a.getString("phone").equals(phone)) != null;
    }

    private static JSONArray tags(Store db, String school) {
        JSONObject t = db.first("school_tags", x -> school.equals(x.getString("school")));
        if (t == null) t = db.first("school_tags", x -> "default".equals(x.getString("school")));
        return t == null ? new JSONArray() : t.getJSONArray("tags");
    }

    /** Nine users other than phone as PrizeUserEntity (repeated when fewer are registered). */
    private static JSONArray nine(Store db, String phone) {
        List<JSONObject> others = db.find("users", u -> !u.getString("phone").equals(phone));
        Collections.shuffle(others, RANDOM);
        JSONArray out = new JSONArray();
        for (int i = 0; !others.isEmpty() && i < 9; i++) {
            JSONObject u = others.get(i % others.size());
            out.add(UserRoutes.row("phone", u.get("phone"), "icon", u.get("icon"), "nickname", u.get("nickname"),
                    "school", u.get("school"), "sex", u.getIntValue("sex")));
        }
        return out;
    }

    private static JSONObject orNobody(JSONObject u) {
        return u == null ? UserRoutes.row("phone", "") : u;
    }

    private static List<JSONObject> newest(List<JSONObject> rows) {
        rows.sort(Comparator.comparingLong((JSONObject t) -> -t.getLongValue("created_at")));
        return rows;
    }

    /** {cursor: next offset, results: page_size rows (10) from the offset cursor}. */
    private static JSONObject offsetPage(Req q, JSONArray all) {
        int from = Math.max(0, q.intParam("cursor", 0));
        int size = Math.max(1, q.intParam("page_size", 10));
        JSONArray out = new JSONArray();
        for (int i = from; i < all.size() && i < from + size; i++) out.add(all.get(i));
        return UserRoutes.row("cursor", from + out.size(), "results", out);
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }
}
