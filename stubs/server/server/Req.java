package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request to the backend stand-in: path (with "//" collapsed, segments decoded), query, form or JSON body. */
public final class Req {
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Headers headers;
    public final byte[] body;
    /** Path variables of the matched route ({name} segments). */
    public final Map<String, String> vars = new LinkedHashMap<>();
    private JSONObject json;
    private Map<String, String> form;

    Req(String method, String rawPath, String rawQuery, Headers headers, byte[] body) {
        this.method = method;
        this.path = decode(rawPath.replaceAll("/{2,}", "/"));
        this.query = parse(rawQuery);
        this.headers = headers;
        this.body = body;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The JSON body (empty object when there is none or it isn't JSON). */
    public JSONObject json() {
        if (json == null) {
            String t = text().trim();
            json = t.startsWith("{") ? JSON.parseObject(t) : new JSONObject();
        }
        return json;
    }

    /** Form fields of an application/x-www-form-urlencoded body. */
    public Map<String, String> form() {
        if (form == null) {
            String ct = headers.getFirst("Content-Type");
            form = ct != null && ct.startsWith("application/x-www-form-urlencoded") ? parse(text()) : new LinkedHashMap<>();
        }
        return form;
    }

    /** A value by name: path variable, then query, form field, JSON body field. */
    public String param(String name) {
        if (vars.containsKey(name)) return vars.get(name);
        if (query.containsKey(name)) return query.get(name);
        if (form().containsKey(name)) return form().get(name);
        Object v = json().get(name);
        return v == null ? null : v.toString();
    }

    public int intParam(String name, int def) {
        String v = param(name);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    static Map<String, String> parse(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null) return m;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8").replace("%2B", "+");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
