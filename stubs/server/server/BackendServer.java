package server;

import com.sun.net.httpserver.Headers;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server (and its image hosts and the place web API), which can't be had here: plain
 * Java, a small HTTP/1.1 server on a JDK socket (the JDK's own HTTP server refuses the app's "//user" paths), with an
 * in-memory {@link Store}, seeded from stubs/server/seed.json with what no screen can create (and the plain pictures
 * and pages it names, stubs/server/files, served under this server's own address). Every fixed address of
 * the app reaches it through the setting {@code backend.url} (activity.contants.AppContacts.url). Routes live in the
 * *Routes classes, one per area, registered below.
 * Start by hand: {@code java -cp target/test-classes:<deps> server.BackendServer [port]} (see README).
 */
public final class BackendServer {

    public final Store store;
    public final Router router = new Router();
    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });

    private BackendServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        store = Store.seeded(url());
        register();
    }

    /** Each area's routes; a new area adds one line here. */
    private void register() {
        UserRoutes.register(this);
        CommonRoutes.register(this);
        ChatRoutes.register(this);
        JobRoutes.register(this);
        EventRoutes.register(this);
        CircleRoutes.register(this);
        PostRoutes.register(this);
    }

    private static BackendServer shared;

    /**
     * The one server of this JVM (tests and the start), started on a free port on first use; sets the setting
     * backend.url to it, so the app's fixed addresses lead here.
     */
    public static synchronized BackendServer shared() {
        if (shared == null) {
            try {
                shared = start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("backend.url", shared.url());
        }
        return shared;
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.pool.execute(s::accept);
        return s;
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The value of the setting backend.url that points the app here. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    private void accept() {
        try {
            while (true) {
                Socket c = socket.accept();
                pool.execute(() -> connection(c));
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    /** Requests of one connection, kept alive unless the client closes it. */
    private void connection(Socket c) {
        try (Socket s = c) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            for (String line; (line = readLine(in)) != null; ) {
                if (line.isEmpty()) continue;
                String[] rl = line.split(" ");
                Headers headers = new Headers();
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    int i = h.indexOf(':');
                    if (i > 0) headers.add(h.substring(0, i).trim(), h.substring(i + 1).trim());
                }
                byte[] body = readBody(in, headers);
                Resp resp = serve(rl[0], rl.length > 1 ? rl[1] : "/", headers, body);
                String conn = headers.getFirst("Connection");
                boolean close = "close".equalsIgnoreCase(conn)
                        || (rl.length < 3 || rl[2].equals("HTTP/1.0")) && !"keep-alive".equalsIgnoreCase(conn);
                out.write(("HTTP/1.1 " + resp.status + (resp.status == 200 ? " OK" : " Error") + "\r\nContent-Type: "
                        + resp.contentType + "\r\nContent-Length: " + resp.body.length + (close ? "\r\nConnection: close" : "")
                        + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(resp.body);
                out.flush();
                if (close) return;
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private Resp serve(String method, String target, Headers headers, byte[] body) {
        try {
            int q = target.indexOf('?');
            Req req = new Req(method, q < 0 ? target : target.substring(0, q), q < 0 ? null : target.substring(q + 1),
                    headers, body);
            return router.dispatch(req);
        } catch (Throwable t) {
            t.printStackTrace();
            return new Resp(500, "application/json; charset=utf-8",
                    ("{\"success\":false,\"errno\":\"500\",\"msg\":\"" + t.toString().replace("\"", "'") + "\"}")
                            .getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One line without its CRLF (UTF-8, so raw non-ASCII paths pass), or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        return c == -1 && b.size() == 0 ? null : new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The body of Content-Length bytes (the app's clients send no other kind). */
    private static byte[] readBody(InputStream in, Headers h) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (h.getFirst("Content-Length") != null) {
            copy(in, out, Long.parseLong(h.getFirst("Content-Length").trim()));
        }
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[8192];
        for (int r; n > 0 && (r = in.read(buf, 0, (int) Math.min(buf.length, n))) > 0; n -= r) {
            out.write(buf, 0, r);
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
