package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import java.nio.charset.StandardCharsets;

/** A reply of the backend stand-in. Errors are HTTP 200 with success:false and a string errno, as the app reads them. */
public final class Resp {
    public final int status;
    public final String contentType;
    public final byte[] body;

    public Resp(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Resp json(Object o) {
        String s = o instanceof String ? (String) o : JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
        return new Resp(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    /** {success:true, data:...} (data left out when null). */
    public static JSONObject ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("success", true);
        if (data != null) o.put("data", data);
        return o;
    }

    /** {success:false, errno:"...", msg:"..."}. */
    public static JSONObject error(String errno, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("success", false);
        o.put("errno", errno);
        o.put("msg", msg);
        return o;
    }

    public static Resp notFound(String path) {
        return new Resp(404, "application/json; charset=utf-8",
                JSON.toJSONString(error("404", "no route " + path)).getBytes(StandardCharsets.UTF_8));
    }
}
