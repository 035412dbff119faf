package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Backend stand-in: the jobs area. Table "jobs" holds the posted jobs {id, kind "part"|"full", company_id, title, type,
 * check, industry, work_type, sex, num, date, created_at (yyyyMMddHHmm part, yyyyMMdd full), city, salary, salary_end, salary_unit,
 * has_lunch, description, request, address, latitude, longtitude, contact, contact_way}, "companies" the companies
 * that post them, "job_configs" the filter options per kind (all seeded from seed-jobs.json: companies post jobs, no
 * screen of the app does). "enrollments" {job_id, phone, kind, status, the applicant's fields, offer} are the
 * applications (status part_enrolled/part_passed/part_unpassed/part_evaluated, full_*; a company sets passed and the
 * offer), "evaluations" {job_id, company_id, phone, evaluation, eval_position, eval_contact, eval_hr} the ratings of
 * companies, "resumes" the resume per phone. Also the city list and a school's city and coordinates.
 */
final class JobRoutes {

    private static final int MINE_PAGE = 10;

    static void register(BackendServer s) {
        Store db = s.store;
        Router r = s.router;

        // 筛选项: {types, checks, distances} (part) / {industrys, types, salarys, dates} (full)
        r.on("GET", "/job/{kind}/client/config/v1", q -> {
            JSONObject c = db.first("job_configs", x -> q.param("kind").equals(x.getString("kind")));
            if (c == null) return Resp.error("300404", "没有配置");
            JSONObject o = Resp.ok(null);
            for (String k : c.keySet()) if (!k.equals("id") && !k.equals("kind")) o.put(k, c.get(k));
            return o;
        });

        // 搜索: {results:[{job, company}]}
        r.on("GET", "/job/{kind}/search", q -> {
            String kind = q.param("kind");
            List<JSONObject> rows = db.find("jobs", j -> kind.equals(j.getString("kind")) && matches(db, j, q));
            rows.sort(Comparator.comparing((JSONObject j) -> !company(db, j).getBooleanValue("settop"))
                    .thenComparing(j -> j.getString("created_at"), Comparator.reverseOrder()));
            JSONArray out = new JSONArray();
            for (JSONObject j : Store.page(rows, q.intParam("page_num", 1), q.intParam("page_size", 10))) {
                out.add(UserRoutes.row("job", job(j, q), "company", companyView(db, company(db, j))));
            }
            JSONObject o = Resp.ok(null);
            o.put("results", out);
            return o;
        });

        // 报名/投简历: the applicant's fields are kept with the application
        r.on("POST", "/job/{kind}/enroll", q -> {
            String kind = q.param("kind");
            JSONObject body = q.json();
            String phone = body.getString("phone");
            JSONObject j = db.byId("jobs", body.get("id"));
            if (j == null || !kind.equals(j.getString("kind"))) return Resp.error("300404", "职位不存在");
            if (UserRoutes.user(db, phone) == null) return Resp.error("200017", "用户不存在");
            synchronized (db) {
                if (enrollment(db, phone, j.getLongValue("id")) != null) return Resp.error("300001", "已经报名");
                JSONObject e = new JSONObject(true);
                e.putAll(body);
                e.remove("id");
                e.put("job_id", j.getLongValue("id"));
                e.put("kind", kind);
                e.put("status", kind + "_enrolled");
                e.put("created_at", now());
                db.insert("enrollments", e);
            }
            return Resp.ok(null);
        });
        // 是否已报名: {phone, jobs:[{id}]} -> {results:[{id, is}]}
        r.on("POST", "/job/{kind}/enroll/wether", q -> {
            String phone = q.json().getString("phone");
            JSONArray jobs = q.json().getJSONArray("jobs");
            JSONArray out = new JSONArray();
            for (int i = 0; jobs != null && i < jobs.size(); i++) {
                long id = jobs.getJSONObject(i).getLongValue("id");
                out.add(UserRoutes.row("id", id, "is", enrollment(db, phone, id) != null));
            }
            JSONObject o = Resp.ok(null);
            o.put("results", out);
            return o;
        });

        // 简历: kept per phone (fields left out keep their old value)
        r.on("POST", "/job/full/resume", q -> {
            String phone = q.json().getString("phone");
            if (UserRoutes.blank(phone)) return Resp.error("200000", "缺少手机号");
            synchronized (db) {
                JSONObject old = db.first("resumes", x -> phone.equals(x.getString("phone")));
                if (old == null) old = db.insert("resumes", UserRoutes.row("phone", phone));
                old.putAll(q.json());
            }
            return Resp.ok(null);
        });

        // 企业评价: {count, results:[{id, evaluation, eval_*, created_at, updated_at, version, user}]}; the screen shows
        // the review's time from user.updated_at, in milliseconds
        r.on("GET", "/job/evaluation/company/all", q -> {
            JSONObject c = db.first("companies", x -> x.getString("name").equals(q.param("name")));
            List<JSONObject> all = c == null ? new ArrayList<>()
                    : db.find("evaluations", e -> e.getLongValue("company_id") == c.getLongValue("id"));
            all.sort(Comparator.comparing((JSONObject e) -> e.getString("created_at")).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject e : Store.page(all, q.intParam("page_num", 1), 10)) {
                JSONObject v = new JSONObject(true);
                for (String f : new String[]{"id", "evaluation", "eval_position", "eval_contact", "eval_hr", "created_at", "updated_at"}) {
                    v.put(f, e.get(f));
                }
                v.put("version", e.get("created_at"));
                JSONObject u = UserRoutes.user(db, e.getString("phone"));
                v.put("user", u != null ? UserRoutes.view(db, u)
                        : UserRoutes.row("phone", e.get("phone"), "nickname", e.get("nickname"), "icon", ""));
                v.getJSONObject("user").put("updated_at", String.valueOf(new SimpleDateFormat("yyyyMMddHHmm").parse(e.getString("updated_at")).getTime()));
                out.add(v);
            }
            JSONObject o = Resp.ok(null);
            o.put("count", all.size());
            o.put("results", out);
            return o;
        });
        // 评价企业: only an admitted part-time applicant, once; the application becomes part_evaluated
        r.on("POST", "/job/evaluation", q -> {
            JSONObject b = q.json();
            JSONObject e = enrollment(db, b.getString("phone"), b.getLongValue("id"));
            if (e == null || !"part_passed".equals(e.getString("status"))) return Resp.error("300002", "录取后才能评价");
            for (String f : new String[]{"eval_position", "eval_contact", "eval_hr"}) {
                int v = b.getIntValue(f);
                if (v < 1 || v > 5) return Resp.error("300003", "评分须为1到5");
            }
            JSONObject j = db.byId("jobs", e.get("job_id"));
            String t = now();
            db.insert("evaluations", UserRoutes.row("job_id", j.get("id"), "company_id", j.get("company_id"),
                    "phone", b.get("phone"), "evaluation", b.get("evaluation"), "eval_position", b.getIntValue("eval_position"),
                    "eval_contact", b.getIntValue("eval_contact"), "eval_hr", b.getIntValue("eval_hr"),
                    "created_at", t, "updated_at", t));
            e.put("status", "part_evaluated");
            return Resp.ok(null);
        });

        // 我的工作: {results:[{id (the job's), type, status, title, company, salary, has_lunch}]}, newest first
        r.on("GET", "/job/mine/{phone}", q -> {
            List<JSONObject> mine = db.find("enrollments", e -> q.param("phone").equals(e.getString("phone")));
            mine.sort(Comparator.comparing((JSONObject e) -> e.getLongValue("id")).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject e : Store.page(mine, q.intParam("page_num", 1), MINE_PAGE)) {
                JSONObject j = db.byId("jobs", e.get("job_id"));
                out.add(UserRoutes.row("id", j.get("id"), "type", e.get("kind"), "status", e.get("status"),
                        "title", j.get("title"), "company", company(db, j).get("name"), "salary", j.get("salary"),
                        "has_lunch", j.getBooleanValue("has_lunch")));
            }
            JSONObject o = Resp.ok(null);
            o.put("results", out);
            return o;
        });
        // 工作详情 of one of my jobs: {job, company}
        r.on("GET", "/job/mine/{phone}/{id}", q -> {
            JSONObject j = db.byId("jobs", q.param("id"));
            if (j == null) return Resp.error("300404", "职位不存在");
            JSONObject o = Resp.ok(null);
            o.put("job", job(j, q));
            o.put("company", companyView(db, company(db, j)));
            return o;
        });
        // 删除记录: only a decided application (refused or evaluated)
        r.on("DELETE", "/job/mine/{phone}/{id}", q -> {
            JSONObject e = enrollment(db, q.param("phone"), Long.parseLong(q.param("id")));
            if (e == null) return Resp.error("300404", "没有该记录");
            if (e.getString("status").endsWith("_enrolled") || e.getString("status").endsWith("_passed")) {
                return Resp.error("300004", "该记录不能删除");
            }
            db.delete("enrollments", x -> x == e);
            return Resp.ok(null);
        });
        // 取消报名 (from my jobs: /cancel, from the list: /cancel/part): only while not yet decided
        Router.Handler cancel = q -> {
            JSONObject e = enrollment(db, q.param("phone"), Long.parseLong(q.param("id")));
            if (e == null) return Resp.error("300404", "没有该报名");
            if (!e.getString("status").endsWith("_enrolled")) return Resp.error("300005", "已处理的报名不能取消");
            db.delete("enrollments", x -> x == e);
            return Resp.ok(null);
        };
        r.on("DELETE", "/job/mine/{phone}/{id}/cancel", cancel);
        r.on("DELETE", "/job/mine/{phone}/{id}/cancel/part", cancel);

        // 录取通知: the offer a company gave with the admission {name, job_date, contact, contact_phone}
        r.on("GET", "/job/offer/{phone}/{id}", q -> {
            JSONObject e = enrollment(db, q.param("phone"), Long.parseLong(q.param("id")));
            if (e == null || !e.getString("status").endsWith("_passed") && !e.getString("status").equals("part_evaluated")) {
                return Resp.error("300006", "没有录取通知");
            }
            JSONObject j = db.byId("jobs", e.get("job_id"));
            JSONObject offer = e.getJSONObject("offer") == null ? new JSONObject() : e.getJSONObject("offer");
            JSONObject o = Resp.ok(null);
            o.put("type", e.get("kind"));
            o.put("name", e.get("name"));
            o.put("title", j.get("title"));
            o.put("salary", j.get("salary"));
            o.put("has_lunch", j.getBooleanValue("has_lunch"));
            o.put("company", company(db, j).get("name"));
            o.put("job_date", offer.get("job_date"));
            o.put("contact", offer.containsKey("contact") ? offer.get("contact") : j.get("contact"));
            o.put("contact_phone", offer.containsKey("contact_phone") ? offer.get("contact_phone") : j.get("contact_way"));
            return o;
        });

        // 所有城市 (seed cities): {results:[name]}
        r.on("GET", "/school/{school}/citys_all", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : db.table("cities")) out.add(c.getString("name"));
            JSONObject o = Resp.ok(null);
            o.put("results", out);
            return o;
        });
        // 学校信息: {name, city (without 市, as the app names located cities), latitude, longtitude}
        r.on("GET", "/school/{school}/v1", q -> {
            JSONObject sc = db.first("schools", x -> x.getString("name").equals(q.param("school")));
            if (sc == null) return Resp.error("200404", "学校不存在");
            JSONObject o = Resp.ok(null);
            for (String f : new String[]{"name", "city", "latitude", "longtitude"}) o.put(f, f.equals("city") ? shortCity(sc.getString(f)) : sc.get(f));
            return o;
        });
    }

    /** The job's filters: city, key, and per kind type/check/distance/date or type/industry/salary/date. */
    private static boolean matches(Store db, JSONObject j, Req q) {
        String city = text(q, "city");
        if (!city.isEmpty() && !city.equals("全国") && !shortCity(j.getString("city")).equals(shortCity(city))) return false;
        String key = text(q, "key");
        if (!key.isEmpty() && !(j.getString("title") + " " + j.getString("description") + " "
                + company(db, j).getString("name")).contains(key)) return false;
        if (!eq(q.param("type"), j.getString("type")) || !eq(q.param("check"), j.getString("check"))) return false;
        if (!eq(q.param("industry"), company(db, j).getString("type"))) return false;
        String distance = trim(q.param("distance"));
        if (!distance.isEmpty()) {
            Double d = distance(j, q);
            if (d == null || d > Double.parseDouble(distance)) return false;
        }
        String salary = trim(q.param("salary"));
        if (!salary.isEmpty()) {
            String[] range = salary.split("-");
            double low = num(range[0]), high = range.length > 1 ? num(range[1]) : Double.MAX_VALUE;
            double end = Math.max(num(j.getString("salary")), num(j.getString("salary_end")));
            if (end < low || num(j.getString("salary")) > high) return false;
        }
        String days = trim(q.param("date"));
        if (!days.isEmpty()) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(days));
            String created = j.getString("created_at");
            if (created.substring(0, 8).compareTo(new SimpleDateFormat("yyyyMMdd").format(c.getTime())) < 0) return false;
        }
        return true;
    }

    /** The job as the app reads it, with its distance in metres from the asker's place ("" when unknown). */
    private static JSONObject job(JSONObject j, Req q) {
        JSONObject v = new JSONObject(true);
        v.putAll(j);
        v.remove("company_id");
        v.remove("kind");
        Double d = distance(j, q);
        v.put("distance", d == null ? "" : String.valueOf(Math.round(d)));
        return v;
    }

    private static JSONObject company(Store db, JSONObject j) {
        JSONObject c = db.byId("companies", j.get("company_id"));
        return c == null ? new JSONObject() : c;
    }

    /** The company with its ratings added up from the evaluations (eval_count and the sums of each rating). */
    private static JSONObject companyView(Store db, JSONObject c) {
        JSONObject v = new JSONObject(true);
        v.putAll(c);
        List<JSONObject> evals = db.find("evaluations", e -> e.getLongValue("company_id") == c.getLongValue("id"));
        v.put("eval_count", evals.size());
        for (String f : new String[]{"eval_position", "eval_contact", "eval_hr"}) {
            double sum = 0;
            for (JSONObject e : evals) sum += e.getDoubleValue(f);
            v.put(f, sum);
        }
        return v;
    }

    static JSONObject enrollment(Store db, String phone, long jobId) {
        return phone == null ? null
                : db.first("enrollments", e -> phone.equals(e.getString("phone")) && e.getLongValue("job_id") == jobId);
    }

    /** Metres between the asker's latitude/longtitude and the job's site, or null when either is unknown. */
    private static Double distance(JSONObject j, Req q) {
        double lat1 = num(q.param("latitude")), lng1 = num(q.param("longtitude"));
        double lat2 = num(j.getString("latitude")), lng2 = num(j.getString("longtitude"));
        if (lat1 == 0 && lng1 == 0 || lat2 == 0 && lng2 == 0) return null;
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    private static boolean eq(String wanted, String value) {
        return trim(wanted).isEmpty() || trim(wanted).equals(value);
    }

    private static double num(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A query value as typed: the client's form encoding sends a space as "+". */
    private static String text(Req q, String name) {
        return trim(q.param(name) == null ? null : q.param(name).replace('+', ' '));
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String shortCity(String s) {
        return s == null ? "" : s.trim().replaceAll("市$", "");
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
    }
}
