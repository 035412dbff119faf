package server;

import java.util.ArrayList;
import java.util.List;

/** The backend stand-in's router: "METHOD /a/{var}/b" patterns ("*" for any method) to handlers; first match wins. */
public final class Router {

    public interface Handler {
        /** A Resp, or any object to send as JSON (String sent as is). */
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = split(pattern);
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private Handler fallback;

    public Router on(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, h));
        return this;
    }

    /** The handler for requests that no route matches (e.g. stored files under the image host paths). */
    public Router fallback(Handler h) {
        fallback = h;
        return this;
    }

    Resp dispatch(Req req) throws Exception {
        String[] p = split(req.path);
        for (Route r : routes) {
            if (!r.method.equals("*") && !r.method.equalsIgnoreCase(req.method)) continue;
            if (r.parts.length != p.length && !(r.parts.length > 0 && r.parts[r.parts.length - 1].equals("**")
                    && p.length >= r.parts.length - 1)) continue;
            req.vars.clear();
            boolean ok = true;
            for (int i = 0; i < r.parts.length && ok; i++) {
                String rp = r.parts[i];
                if (rp.equals("**")) {
                    req.vars.put("**", String.join("/", java.util.Arrays.copyOfRange(p, i, p.length)));
                    break;
                }
                if (rp.startsWith("{") && rp.endsWith("}")) req.vars.put(rp.substring(1, rp.length() - 1), p[i]);
                else ok = rp.equals(p[i]);
            }
            if (!ok) continue;
            Object o = r.handler.handle(req);
            return o instanceof Resp ? (Resp) o : Resp.json(o);
        }
        req.vars.clear();
        Object o = fallback == null ? Resp.notFound(req.path) : fallback.handle(req);
        if (o instanceof Resp && ((Resp) o).status == 404) System.out.println("[backend] no route: " + req.method + " " + req.path);
        return o instanceof Resp ? (Resp) o : Resp.json(o);
    }

    static String[] split(String path) {
        String s = path.replaceAll("/{2,}", "/");
        if (s.startsWith("/")) s = s.substring(1);
        if (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s.isEmpty() ? new String[0] : s.split("/");
    }
}
