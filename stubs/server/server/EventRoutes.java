package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Backend stand-in: campus events. Table "activities" holds the events as the app's ActivityDetailsBean reads them
 * (participants and ambassadors are arrays of {phone, isAmbassador}); "schedules" (seed-events.json) the periods
 * {id, date_start, date (end), fee, description}, whose dates are month-days ("MMdd") of any year. Status and rank are
 * worked out on each read: status 0 before the start, 1 during, 2 after (date + time_start/time_end); rank is the
 * place by interest (participants + ambassadors) among the events of the same period.
 * Order matters (first match wins): fixed paths such as /activity/schedule come before /activity/{id}.
 */
final class EventRoutes {

    static final int PAGE = 10;

    static void register(BackendServer s) {
        Store db = s.store;
        Router r = s.router;

        // 活动列表: filters school, schedule_id, starter, participant; sortType releaseTime | interestPeople | (智能)
        r.on("GET", "/search_fast/v3", q -> {
            String school = q.param("school");
            String schedule = q.param("schedule_id");
            String starter = q.param("starter");
            String participant = q.param("participant");
            List<JSONObject> found = events(db, a -> (blank(school) || school.trim().equals(a.getString("school")))
                    && (blank(schedule) || schedule.trim().equals(a.getString("schedule_id")))
                    && (blank(starter) || starter.trim().equals(a.getString("starter")))
                    && (blank(participant) || member(a, participant.trim()) >= 0));
            String sort = q.param("sortType");
            Comparator<JSONObject> newest = Comparator.comparingLong(a -> -a.getLongValue("id"));
            if ("interestPeople".equals(sort)) found.sort(Comparator.comparingInt(EventRoutes::interest).reversed().thenComparing(newest));
            else if ("releaseTime".equals(sort)) found.sort(newest);
            else found.sort(Comparator.comparingInt((JSONObject a) -> a.getIntValue("status")).thenComparing(newest));
            return results(Store.page(found, q.intParam("page_num", 1), PAGE));
        });

        // 活动搜索: status, date range (yyyyMMdd, by the event's date), key in name or content, type; starter, participant
        r.on("GET", "/search_fast", q -> {
            String status = q.param("status");
            String from = q.param("date_begin");
            String to = q.param("date_end");
            String key = q.param("key");
            String type = q.param("type");
            String starter = q.param("starter");
            String participant = q.param("participant");
            List<JSONObject> found = events(db, a -> (blank(status) || status.trim().equals(a.getString("status")))
                    && (blank(starter) || starter.trim().equals(a.getString("starter")))
                    && (blank(participant) || member(a, participant.trim()) >= 0)
                    && (blank(from) || a.getString("date").compareTo(from.trim()) >= 0)
                    && (blank(to) || a.getString("date").compareTo(to.trim()) <= 0)
                    && (blank(key) || a.getString("name").contains(key.trim()) || a.getString("content").contains(key.trim()))
                    && (blank(type) || type.trim().equals(a.getString("type"))));
            found.sort(Comparator.comparing((JSONObject a) -> a.getString("date")).thenComparingLong(a -> a.getLongValue("id")));
            return results(Store.page(found, q.intParam("page_num", 1), PAGE));
        });

        // 档期: the periods that end on or after the date (yyyyMMdd), in the date's year
        r.on("GET", "/activity/schedule", q -> {
            String date = q.param("date");
            if (blank(date) || date.trim().length() != 8) return Resp.error("100002", "日期为空");
            String year = date.trim().substring(0, 4);
            JSONArray out = new JSONArray();
            for (JSONObject sc : db.table("schedules")) {
                JSONObject v = schedule(sc, year);
                if (v.getString("date").compareTo(date.trim()) >= 0) out.add(v);
            }
            out.sort(Comparator.comparing(o -> ((JSONObject) o).getString("date_start")));
            JSONObject o = Resp.ok(null);
            o.put("results", out);
            return o;
        });

        // 发布活动: ReleaseActivityBean (phone = the starter) -> the new event
        r.on("POST", "/activity", q -> {
            JSONObject b = q.json();
            for (String f : new String[]{"phone", "name", "date", "time_start", "time_end", "address", "school", "content", "poster"}) {
                if (blank(b.getString(f))) return Resp.error("100002", "字段为空: " + f);
            }
            if (!b.getString("date").matches("\\d{8}") || !b.getString("time_start").matches("\\d{4}")
                    || !b.getString("time_end").matches("\\d{4}")) return Resp.error("200016", "活动日期格式不符合要求");
            if ((b.getString("date") + b.getString("time_start")).compareTo(new SimpleDateFormat("yyyyMMddHHmm").format(new Date())) < 0) {
                return Resp.error("200005", "活动时间小于当前时间");
            }
            try {
                Double.parseDouble(b.getString("latitude"));
                Double.parseDouble(b.getString("longtitude"));
            } catch (RuntimeException e) {
                return Resp.error("200021", "经纬度错误");
            }
            if (UserRoutes.user(db, b.getString("phone")) == null) return Resp.error("200017", "用户不存在");
            if (db.byId("schedules", b.get("schedule_id")) == null) return Resp.error("200004", "档期不存在");
            JSONObject a = new JSONObject(true);
            a.putAll(b);
            a.remove("phone");
            a.put("starter", b.getString("phone"));
            a.put("chat_id", "");
            a.put("support", 0);
            a.put("invite_code", String.format("%04d", new java.util.Random().nextInt(10000)));
            a.put("special_invite_code", String.format("%06d", new java.util.Random().nextInt(1000000)));
            for (String f : new String[]{"participants", "ambassadors", "pics"}) a.put(f, new JSONArray());
            return view(db, db.insert("activities", a));
        });

        // 邀请码: the event whose invite code (to join) or special invite code (to become an ambassador) it is
        r.on("GET", "/activity/invite/{code}", q -> {
            String code = q.param("code");
            JSONObject a = db.first("activities", x -> code.equals(x.getString("invite_code")) || code.equals(x.getString("special_invite_code")));
            return a == null ? Resp.error("200007", "邀请码不正确") : view(db, a);
        });

        // 活动详情
        r.on("GET", "/activity/{id}", q -> {
            JSONObject a = db.byId("activities", q.param("id"));
            return a == null ? Resp.error("200007", "活动不存在") : view(db, a);
        });

        // 变更活动: the whole event (starter) or ChangeActivityBean (phone); the given fields replace the stored ones
        r.on("PUT", "/activity/{id}", q -> {
            JSONObject b = q.json();
            String by = blank(b.getString("phone")) ? b.getString("starter") : b.getString("phone");
            synchronized (db) {
                JSONObject a = db.byId("activities", q.param("id"));
                if (a == null) return Resp.error("200007", "活动不存在");
                if (!a.getString("starter").equals(by)) return Resp.error("200008", "非发起人不能变更活动");
                for (String f : new String[]{"name", "date", "time_start", "time_end", "address", "province", "city", "school",
                        "type", "need_fee", "schedule_id", "content", "poster", "budget", "latitude", "longtitude", "chat_id"}) {
                    if (b.containsKey(f)) a.put(f, b.get(f));
                }
                return view(db, a);
            }
        });

        // 解散活动: ?phone= the starter
        r.on("DELETE", "/activity/{id}", q -> {
            synchronized (db) {
                JSONObject a = db.byId("activities", q.param("id"));
                if (a == null) return Resp.error("200007", "活动不存在");
                if (!a.getString("starter").equals(q.param("phone"))) return Resp.error("200008", "非发起人不能解散活动");
                db.delete("activities", x -> x == a);
                return Resp.ok(null);
            }
        });

        // 排名: the events of a period by interest, participants_count = participants.length
        r.on("GET", "/activity/{schedule_id}/top", q -> {
            String sc = q.param("schedule_id");
            List<JSONObject> found = events(db, a -> sc.equals(a.getString("schedule_id")));
            found.sort(Comparator.comparingInt(EventRoutes::interest).reversed().thenComparingLong(a -> a.getLongValue("id")));
            return results(Store.page(found, q.intParam("page_num", 1), PAGE));
        });

        // 活动的讨论帖 (the post created with the event's activity_id): the post, or {id:0} when there is none
        r.on("GET", "/school/{school}/topics/activity/{id}", q -> {
            JSONObject t = db.first("topics", x -> q.param("id").equals(String.valueOf(x.get("activity_id"))));
            return t == null ? UserRoutes.row("id", 0, "replys_count", 0) : PostRoutes.topic(db, t);
        });

        // 感兴趣 (报名): {phone, isAmbassador 0|1} -> the event
        r.on("POST", "/activity/{id}/participants", q -> {
            String phone = q.param("phone");
            if (blank(phone)) return Resp.error("100002", "字段为空");
            synchronized (db) {
                JSONObject a = db.byId("activities", q.param("id"));
                if (a == null) return Resp.error("200007", "活动不存在");
                JSONObject u = UserRoutes.user(db, phone);
                if (u == null) return Resp.error("200013", "用户不存在，报名失败！");
                JSONObject v = view(db, a);
                if (v.getIntValue("status") != 0) return Resp.error("200009", "活动进行中或已结束");
                if (phone.equals(a.getString("starter")) || member(a, phone) >= 0) return Resp.error("200012", "已参加此活动");
                for (JSONObject b : events(db, b -> b != a && b.getString("date").equals(a.getString("date")) && member(b, phone) >= 0)) {
                    if (!b.getString("city").equals(a.getString("city"))) return Resp.error("200014", "同一天不能参加不同城市的活动");
                    if (b.getString("time_start").compareTo(a.getString("time_end")) < 0
                            && a.getString("time_start").compareTo(b.getString("time_end")) < 0) {
                        return Resp.error("200023", "与之前报名的活动时间段重叠");
                    }
                }
                int amb = q.intParam("isAmbassador", 0) == 1 ? 1 : 0;
                a.getJSONArray(amb == 1 ? "ambassadors" : "participants").add(UserRoutes.row("phone", phone, "isAmbassador", amb));
                return view(db, a);
            }
        });

        // 活动照片 (the starter, after the event): add {pics:[{url}]} -> the event with pics [{id, url}]; remove {pics:[{id}]}
        r.on("POST", "/activity/{id}/pics", q -> pics(db, q, true));
        r.on("PUT", "/activity/{id}/pics", q -> pics(db, q, false));

        // 取消感兴趣 / 发起人移除某人: {phone} -> the event
        r.on("PUT", "/activity/{id}/participants", q -> {
            String phone = q.param("phone");
            if (blank(phone)) return Resp.error("100002", "字段为空");
            synchronized (db) {
                JSONObject a = db.byId("activities", q.param("id"));
                if (a == null) return Resp.error("200007", "活动不存在");
                if (view(db, a).getIntValue("status") == 2) return Resp.error("200009", "活动已结束");
                if (member(a, phone) < 0) return Resp.error("200015", "未参加此活动");
                for (String f : new String[]{"participants", "ambassadors"}) {
                    a.getJSONArray(f).removeIf(p -> phone.equals(((JSONObject) p).getString("phone")));
                }
                return view(db, a);
            }
        });
    }

    private static Object pics(Store db, Req q, boolean add) {
        JSONArray given = q.json().getJSONArray("pics");
        if (blank(q.param("phone")) || given == null || given.isEmpty()) return Resp.error("100002", "字段为空");
        synchronized (db) {
            JSONObject a = db.byId("activities", q.param("id"));
            if (a == null) return Resp.error("200007", "活动不存在");
            if (!q.param("phone").equals(a.getString("starter"))) return Resp.error("200008", "非发起人不能变更活动");
            if (status(view(db, a)) != 2) return Resp.error("200010", "活动尚未结束");
            if (a.getJSONArray("pics") == null) a.put("pics", new JSONArray());
            JSONArray pics = a.getJSONArray("pics");
            for (int i = 0; i < given.size(); i++) {
                String id = given.getJSONObject(i).getString("id");
                if (add) pics.add(UserRoutes.row("id", db.nextId(), "url", given.getJSONObject(i).getString("url")));
                else if (!pics.removeIf(p -> String.valueOf(((JSONObject) p).get("id")).equals(id))) return Resp.error("200011", "照片不存在");
            }
            return add ? view(db, a) : Resp.ok(null);
        }
    }

    /** The events matching, as the app reads them (status and rank worked out). */
    static List<JSONObject> events(Store db, Predicate<JSONObject> where) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : db.find("activities", x -> true)) {
            JSONObject v = view(db, a);
            if (where.test(v)) out.add(v);
        }
        return out;
    }

    /** A copy of the stored event with status, rank, participants_count and its schedule object. */
    static JSONObject view(Store db, JSONObject a) {
        JSONObject v = new JSONObject(true);
        v.putAll(a);
        for (String f : new String[]{"participants", "ambassadors", "pics"}) {
            if (a.getJSONArray(f) == null) a.put(f, new JSONArray());
            v.put(f, new JSONArray(new ArrayList<>(a.getJSONArray(f))));
        }
        for (String f : new String[]{"name", "school", "starter", "date", "time_start", "time_end", "city", "content", "type", "address"}) {
            if (v.getString(f) == null) v.put(f, "");
        }
        v.put("status", status(v));
        v.put("participants_count", v.getJSONArray("participants").size());
        JSONObject sc = db.byId("schedules", a.get("schedule_id"));
        String year = v.getString("date").length() >= 4 ? v.getString("date").substring(0, 4) : "";
        v.put("schedule", sc == null ? UserRoutes.row("id", a.getIntValue("schedule_id"), "date_start", "", "date", "", "fee", 0,
                "description", "") : schedule(sc, year));
        int rank = 0;
        if (sc != null) {
            rank = 1;
            for (JSONObject b : db.find("activities", b -> sc.get("id").toString().equals(String.valueOf(b.get("schedule_id"))))) {
                if (b != a && (interest(b) > interest(a) || interest(b) == interest(a) && b.getLongValue("id") < a.getLongValue("id"))) rank++;
            }
        }
        v.put("rank", rank);
        return v;
    }

    /** A period with its month-days in the given year. */
    private static JSONObject schedule(JSONObject sc, String year) {
        JSONObject v = new JSONObject(true);
        v.putAll(sc);
        v.put("date_start", year + sc.getString("date_start"));
        v.put("date", year + sc.getString("date"));
        return v;
    }

    /** 0 before the start, 1 during, 2 after (local time of this machine). */
    static int status(JSONObject a) {
        String now = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        String start = a.getString("date") + a.getString("time_start");
        String end = a.getString("date") + a.getString("time_end");
        return now.compareTo(start) < 0 ? 0 : now.compareTo(end) <= 0 ? 1 : 2;
    }

    /** Index of phone among participants then ambassadors, or -1. */
    static int member(JSONObject a, String phone) {
        int i = 0;
        for (String f : new String[]{"participants", "ambassadors"}) {
            JSONArray ps = a.getJSONArray(f);
            for (int k = 0; ps != null && k < ps.size(); k++, i++) {
                if (phone.equals(ps.getJSONObject(k).getString("phone"))) return i;
            }
        }
        return -1;
    }

    static int interest(JSONObject a) {
        return size(a.getJSONArray("participants")) + size(a.getJSONArray("ambassadors"));
    }

    private static int size(JSONArray x) {
        return x == null ? 0 : x.size();
    }

    private static JSONObject results(List<JSONObject> rows) {
        JSONObject o = Resp.ok(null);
        o.put("results", new JSONArray(new ArrayList<Object>(rows)));
        return o;
    }

    private static boolean blank(String s) {
        return UserRoutes.blank(s);
    }
}
