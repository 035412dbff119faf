package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The account rules the start and profile jobs rest on, through the backend stand-in's HTTP interface. */
public class UserRoutesTest {

    private static BackendServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = BackendServer.start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void loginNeedsTheRegisteredPasswordAndResetNeedsTheSmsCode() throws Exception {
        String pw = UserRoutes.md5("secret");
        assertTrue(call("POST", "/user", "{\"phone\":\"13900000001\",\"password\":\"" + pw + "\"}").getBooleanValue("success"));
        assertEquals("200001", call("POST", "/user", "{\"phone\":\"13900000001\",\"password\":\"x\"}").getString("errno"));

        JSONObject bad = call("POST", "//user/login", "{\"phone\":\"13900000001\",\"password\":\"" + UserRoutes.md5("wrong") + "\"}");
        assertFalse(bad.getBooleanValue("success"));
        assertEquals("200002", bad.getString("errno"));
        JSONObject ok = call("POST", "//user/login", "{\"phone\":\"13900000001\",\"password\":\"" + pw + "\"}");
        assertEquals("13900000001", ok.getJSONObject("me").getString("phone"));

        String np = UserRoutes.md5("new");
        assertFalse(call("POST", "//user/13900000001/passwd", "{\"code\":\"1\",\"password\":\"" + np + "\"}").getBooleanValue("success"));
        String hash = call("GET", "//common/msg/code?&phone=13900000001", null).getString("code");
        String code = server.store.first("codes", c -> c.getString("phone").equals("13900000001")).getString("code");
        assertEquals(UserRoutes.md5(code + "ixuehao"), hash);
        assertTrue(call("POST", "//user/13900000001/passwd", "{\"code\":\"" + code + "\",\"password\":\"" + np + "\"}").getBooleanValue("success"));
        assertFalse(call("POST", "//user/login", "{\"phone\":\"13900000001\",\"password\":\"" + pw + "\"}").getBooleanValue("success"));
        assertTrue(call("POST", "//user/login", "{\"phone\":\"13900000001\",\"password\":\"" + np + "\"}").containsKey("token"));
    }

    @Test
    public void followListsAndRelationFollowFollowAndUnfollow() throws Exception {
        call("POST", "/user", "{\"phone\":\"13900000011\",\"password\":\"p\"}");
        call("POST", "/user", "{\"phone\":\"13900000012\",\"password\":\"p\"}");
        call("POST", "//user/follow", "{\"from_phone\":\"13900000011\",\"to_phone\":\"13900000012\"}");
        assertEquals(1, call("GET", "/user/13900000011/13900000012", null).getIntValue("relation"));
        assertEquals("13900000012", call("GET", "//user/13900000011/follows?&cursor=0&page_size=10", null)
                .getJSONArray("results").getJSONObject(0).getString("phone"));
        assertEquals("13900000011", call("GET", "//user/13900000012/fans?&cursor=0&page_size=10", null)
                .getJSONArray("results").getJSONObject(0).getString("phone"));
        JSONObject back = call("POST", "//user/follow", "{\"from_phone\":\"13900000012\",\"to_phone\":\"13900000011\"}");
        assertTrue(back.getJSONArray("interest_people").getJSONObject(0).getBooleanValue("eachother"));
        assertEquals(3, call("GET", "/user/13900000011/13900000012", null).getIntValue("relation"));

        assertTrue(call("DELETE", "//user/13900000011/follows?&follow_phone=13900000012", null).getBooleanValue("success"));
        assertEquals(2, call("GET", "/user/13900000011/13900000012", null).getIntValue("relation"));
        assertEquals(0, call("GET", "//user/13900000011/follows?&cursor=0&page_size=10", null).getJSONArray("results").size());
        assertEquals(0, call("GET", "/user/13900000012", null).getIntValue("fans_count"));
    }

    private static JSONObject call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "Application/Json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        return JSON.parseObject(new String(BackendServer.readAll(c.getInputStream()), StandardCharsets.UTF_8));
    }
}
