package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server (and its image hosts and the place web API), which can't be had here: plain
 * Java on the JDK's HTTP server with an in-memory {@link Store}, seeded from stubs/server/seed.json with what no screen
 * can create. Every fixed address of the app reaches it through the setting {@code backend.url}
 * (activity.contants.AppContacts.url). Routes live in the *Routes classes, one per area, registered below.
 * Start by hand: {@code java -cp target/test-classes:<deps> server.BackendServer [port]} (see README).
 */
public final class BackendServer {

    public final Store store;
    public final Router router = new Router();
    private final HttpServer http;

    private BackendServer(int port) throws IOException {
        store = Store.seeded();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        register();
    }

    /** Each area's routes; a new area adds one line here. */
    private void register() {
        UserRoutes.register(this);
        CommonRoutes.register(this);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value of the setting backend.url that points the app here. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            java.net.URI uri = ex.getRequestURI();
            // "//user/login" parses as authority "user" + path "/login": put the first segment back
            String path = uri.getRawAuthority() != null && uri.getScheme() == null
                    ? "//" + uri.getRawAuthority() + (uri.getRawPath() == null ? "" : uri.getRawPath()) : uri.getRawPath();
            Req req = new Req(ex.getRequestMethod(), path, uri.getRawQuery(), ex.getRequestHeaders(), body);
            Resp resp = router.dispatch(req);
            ex.getResponseHeaders().set("Content-Type", resp.contentType);
            ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(resp.body);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            byte[] b = ("{\"success\":false,\"errno\":\"500\",\"msg\":\"" + t + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        } finally {
            ex.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8888);
        System.out.println("backend stand-in on " + s.url() + "  (run the app with -Dbackend.url=" + s.url() + ")");
        Thread.currentThread().join();
    }
}
