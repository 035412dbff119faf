package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.List;

/**
 * Backend stand-in: common objects (ads, version info, objects the app stores and reads back), ad fee accounting,
 * game statistics, the seed lookups of provinces and schools, Baidu's place suggestion and search (from the seed
 * places), and the Qiniu stand-in's uploads with the serving of stored files under the image host URLs.
 */
final class CommonRoutes {

    static void register(BackendServer s) {
        Store db = s.store;
        Router r = s.router;

        // 通用对象: table "common_objects" rows {key, value}
        r.on("GET", "/common/object/{key}", q -> {
            JSONObject o = db.first("common_objects", c -> q.param("key").equals(c.getString("key")));
            // nothing stored: not found (404), as CircleHome reads any 200 as a stored {update_time}
            return o == null ? new Resp(404, "application/json; charset=utf-8",
                    Resp.json(Resp.error("200404", "对象不存在")).body) : o.getJSONObject("value");
        });
        r.on("POST", "/common/object/{key}", q -> putObject(db, q));
        r.on("PUT", "/common/object/{key}", q -> putObject(db, q));

        // 广告计费: {consume:[{id, face (cost), clicks, displays}]} is added to the ads; the ads with budget left are served
        Router.Handler fee = q -> {
            JSONArray consume = q.json().getJSONArray("consume");
            synchronized (db) {
                for (int i = 0; consume != null && i < consume.size(); i++) {
                    JSONObject c = consume.getJSONObject(i);
                    JSONObject ad = db.first("ads", a -> a.getLongValue("ad_id") == c.getLongValue("id"));
                    if (ad == null) continue;
                    ad.put("spent", ad.getIntValue("spent") + c.getIntValue("face"));
                    ad.put("clicks", ad.getIntValue("clicks") + c.getIntValue("clicks"));
                    ad.put("displays", ad.getIntValue("displays") + c.getIntValue("displays"));
                }
                JSONArray out = new JSONArray();
                for (JSONObject ad : db.find("ads", a -> a.getIntValue("spent") < a.getIntValue("budget"))) {
                    JSONObject b = new JSONObject(true);
                    for (String f : new String[]{"ad_id", "ad_tag", "title", "store_name", "company_name", "url", "click_url", "chat_id"}) {
                        b.put(f, ad.get(f));
                    }
                    out.add(b);
                }
                JSONObject o = Resp.ok(null);
                o.put("results", out);
                return o;
            }
        };
        r.on("POST", "/ad/fee", fee);
        r.on("POST", "/ad/newfee", fee);

        // 游戏统计: {data:[{id, times, duration}]} added up per game in "game_stats"
        r.on("POST", "/statistics/game/played", q -> {
            JSONArray data = q.json().getJSONArray("data");
            if (data == null) return Resp.error("200000", "没有统计数据");
            synchronized (db) {
                for (int i = 0; i < data.size(); i++) {
                    JSONObject d = data.getJSONObject(i);
                    String id = d.getString("id");
                    JSONObject g = db.first("game_stats", x -> x.getString("game").equals(id));
                    if (g == null) g = db.insert("game_stats", UserRoutes.row("game", id, "times", 0L, "duration", 0L));
                    g.put("times", g.getLongValue("times") + d.getLongValue("times"));
                    g.put("duration", g.getLongValue("duration") + d.getLongValue("duration"));
                }
            }
            return Resp.ok(null);
        });

        // 省份与学校 (seed): the provinces; a province's schools {name, province, city, latitude, longtitude, icon} (province
        // sent with or without 省/市, as SchoolActivity drops the last character); all school names
        r.on("GET", "/school/{school}/provinces", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : db.table("provinces")) out.add(p.getString("name"));
            return results(out);
        });
        r.on("GET", "/school/{school}/schools", q -> results(new JSONArray(new java.util.ArrayList<Object>(schools(db, q.param("province"))))));
        r.on("GET", "/schools/names", q -> {
            JSONArray names = new JSONArray();
            for (JSONObject sc : db.table("schools")) names.add(sc.getString("name"));
            JSONObject o = Resp.ok(null);
            o.put("names", names);
            return o;
        });

        // 百度地点输入提示: {status:0, message:"ok", result:[{name, city, district, uid, location}]}
        r.on("GET", "/place/v2/suggestion", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : places(db, q)) {
                out.add(UserRoutes.row("name", p.get("name"), "city", p.get("city"), "district", p.get("district"),
                        "uid", p.get("uid"), "location", location(p)));
            }
            return UserRoutes.row("status", 0, "message", "ok", "result", out);
        });
        // 百度地点检索: {status:0, message:"ok", results:[{name, address, city, uid, location:{lat, lng}}]}
        r.on("GET", "/place/v2/search", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : places(db, q)) {
                out.add(UserRoutes.row("name", p.get("name"), "address", p.get("address"), "city", p.get("city"),
                        "uid", p.get("uid"), "location", location(p)));
            }
            return UserRoutes.row("status", 0, "message", "ok", "total", out.size(), "results", out);
        });

        // 七牛上传 (the Qiniu stand-in): raw bytes under ?key= -> {key, hash}
        r.on("POST", "/qiniu/upload", q -> {
            String key = q.param("key");
            if (UserRoutes.blank(key)) return Resp.error("200000", "缺少key");
            key = key.replaceAll("^/+", "");
            db.files.put(key, q.body);
            return UserRoutes.row("key", key, "hash", UserRoutes.md5(q.body));
        });
        // 其余的GET: a stored file under its key (the image hosts' paths)
        r.fallback(q -> {
            byte[] f = q.method.equals("GET") ? db.files.get(q.path.replaceAll("^/+", "")) : null;
            return f == null ? Resp.notFound(q.path) : new Resp(200, contentType(q.path, f), f);
        });
    }

    private static Object putObject(Store db, Req q) {
        String key = q.param("key");
        JSONObject value = q.json();
        synchronized (db) {
            db.delete("common_objects", c -> key.equals(c.getString("key")));
            db.insert("common_objects", UserRoutes.row("key", key, "value", value));
        }
        return Resp.ok(null);
    }

    private static JSONObject results(JSONArray a) {
        JSONObject o = Resp.ok(null);
        o.put("results", a);
        return o;
    }

    /** Schools of a province, matched with or without the suffix 省/市 (the app drops the last character). */
    private static List<JSONObject> schools(Store db, String province) {
        String p = province == null ? "" : shortName(province);
        return db.find("schools", sc -> p.isEmpty() || shortName(sc.getString("province")).equals(p));
    }

    /** Seed places whose name or address holds the query, in the region (a city name, with or without 市, or its code). */
    private static List<JSONObject> places(Store db, Req q) {
        String query = q.param("query") == null ? "" : q.param("query").trim();
        String region = q.param("region") == null ? "" : q.param("region").trim();
        JSONObject code = db.first("cities", c -> region.equals(c.getString("code")));
        String city = shortName(code != null ? code.getString("name") : region);
        return db.find("places", p -> (city.isEmpty() || shortName(p.getString("city")).equals(city))
                && (p.getString("name").contains(query) || p.getString("address").contains(query)));
    }

    private static JSONObject location(JSONObject p) {
        return UserRoutes.row("lat", p.get("lat"), "lng", p.get("lng"));
    }

    private static String shortName(String s) {
        return s == null ? "" : s.replaceAll("(省|市)$", "");
    }

    /** By the key's extension, else by the first bytes. */
    static String contentType(String path, byte[] b) {
        String p = path.toLowerCase();
        if (p.endsWith(".png") || b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P') return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg") || b.length > 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) return "image/jpeg";
        if (p.endsWith(".gif") || b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        if (p.endsWith(".amr")) return "audio/amr";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".html")) return "text/html; charset=utf-8";
        if (p.endsWith(".json")) return "application/json; charset=utf-8";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }
}
