package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * Backend stand-in: the chat server (stand-in for the chat service the app's chat SDK talks to; its client is the
 * stand-in in stubs/sdk/com/easemob). Sessions (one per account: a login elsewhere makes the older one a conflict),
 * a queue of what waits for each user (messages, read receipts, group events) taken by the client's poll, attachments,
 * groups and blacklists. Tables: chat_session {user, token}, chat_queue {user, item}, chat_group {groupId, name, desc,
 * owner, members, public, allowInvites, maxUsers, blocked}, chat_black {user, list, both}.
 * The server's own messages (official account "ixuehao", "ixuehao_offer", "operation", commands) go through
 * POST /chat/push as any sender; rows of "user_msg" (POST /user/msg) are delivered from "ixuehao" at the next poll.
 * A user is the chat id of the app (MD5 of the phone); calls of a client carry ?user=..&token=.. of its login.
 */
final class ChatRoutes {

    private final Store db;

    private ChatRoutes(Store db) {
        this.db = db;
    }

    static void register(BackendServer s) {
        ChatRoutes c = new ChatRoutes(s.store);
        Router r = s.router;
        r.on("POST", "/chat/login", c::login);
        r.on("POST", "/chat/logout", q -> {
            synchronized (c.db) {
                if (c.me(q) != null) c.db.delete("chat_session", x -> x.getString("user").equals(q.param("user")));
            }
            return Resp.ok(null);
        });
        r.on("GET", "/chat/poll", c::poll);
        r.on("POST", "/chat/messages", c::send);
        r.on("POST", "/chat/push", c::push);
        r.on("POST", "/chat/ack", c::ack);
        r.on("POST", "/chat/files", c::upload);
        r.on("GET", "/chat/files/{key}", q -> {
            byte[] f = c.db.files.get("chat/files/" + q.param("key"));
            return f == null ? Resp.notFound(q.path) : new Resp(200, "application/octet-stream", f);
        });
        r.on("POST", "/chat/groups", c::createGroup);
        r.on("GET", "/chat/groups/{id}", c::getGroup);
        r.on("GET", "/chat/mygroups", c::myGroups);
        r.on("POST", "/chat/groups/{id}/{op}", c::groupOp);
        r.on("GET", "/chat/blacklist", c::blacklist);
        r.on("POST", "/chat/blacklist", c::blacklist);
    }

    // ---- sessions ----------------------------------------------------------------------------------------------------

    /** Any password opens the chat account (the app's own login checks it); the newest login holds the session. */
    private Object login(Req q) {
        String user = q.param("user");
        if (UserRoutes.blank(user)) return Resp.error("200000", "缺少用户");
        String token = UUID.randomUUID().toString();
        synchronized (db) {
            db.delete("chat_session", x -> x.getString("user").equals(user));
            db.insert("chat_session", UserRoutes.row("user", user, "token", token));
        }
        JSONObject o = Resp.ok(null);
        o.put("token", token);
        return o;
    }

    /** The caller's user when its token is the account's session (a session unknown here, e.g. after a restart, is taken). */
    private String me(Req q) {
        String user = q.param("user"), token = q.param("token");
        if (UserRoutes.blank(user) || UserRoutes.blank(token)) return null;
        synchronized (db) {
            JSONObject s = db.first("chat_session", x -> x.getString("user").equals(user));
            if (s == null) db.insert("chat_session", UserRoutes.row("user", user, "token", token));
            else if (!token.equals(s.getString("token"))) return null;
        }
        return user;
    }

    private static JSONObject notLoggedIn() {
        return Resp.error("401", "账号未登录或已在其他设备登录");
    }

    private Object poll(Req q) {
        String user = q.param("user"), token = q.param("token");
        JSONObject o = Resp.ok(null);
        synchronized (db) {
            JSONObject s = db.first("chat_session", x -> x.getString("user").equals(user));
            if (s != null && !s.getString("token").equals(token)) {
                o.put("conflict", true);
                return o;
            }
            if (me(q) == null) return notLoggedIn();
            userMsgs();
            JSONArray items = new JSONArray();
            for (JSONObject row : db.find("chat_queue", x -> x.getString("user").equals(user))) items.add(row.get("item"));
            db.delete("chat_queue", x -> x.getString("user").equals(user));
            o.put("items", items);
        }
        return o;
    }

    // ---- messages ----------------------------------------------------------------------------------------------------

    private void queue(String user, JSONObject item) {
        db.insert("chat_queue", UserRoutes.row("user", user, "item", item));
    }

    private List<String> black(String user, String list) {
        JSONObject b = db.first("chat_black", x -> x.getString("user").equals(user));
        return b == null ? new ArrayList<>() : b.getJSONArray(list).toJavaList(String.class);
    }

    /** Hands the message to its receiver, or to every member of its group but the sender; an error text if it can't. */
    private String deliver(JSONObject m) {
        String from = m.getString("from"), to = m.getString("to");
        if (UserRoutes.blank(from) || UserRoutes.blank(to)) return "消息缺少发送者或接收者";
        List<String> receivers = new ArrayList<>();
        if ("GroupChat".equals(m.getString("chatType"))) {
            JSONObject g = group(to);
            if (g == null) return "群组不存在";
            List<String> members = g.getJSONArray("members").toJavaList(String.class);
            if (!members.contains(from) && db.first("chat_session", x -> x.getString("user").equals(from)) != null) {
                return "您已不在群聊中";
            }
            List<String> blocked = g.getJSONArray("blocked").toJavaList(String.class);
            for (String u : members) if (!u.equals(from) && !blocked.contains(u)) receivers.add(u);
        } else {
            if (black(from, "both").contains(to)) return "对方在您的黑名单中";
            receivers.add(to);
        }
        for (String u : receivers) {
            if (!black(u, "list").contains(from)) queue(u, UserRoutes.row("kind", "message", "message", m));
        }
        return null;
    }

    private Object send(Req q) {
        synchronized (db) {
            String me = me(q);
            if (me == null) return notLoggedIn();
            JSONObject m = q.json();
            m.put("from", me);
            if (m.getLongValue("time") == 0) m.put("time", System.currentTimeMillis());
            String error = deliver(m);
            return error == null ? Resp.ok(m.getString("msgId")) : Resp.error("200000", error);
        }
    }

    /**
     * The server's own message as any sender: {from, to, chatType ("Chat"|"GroupChat"), type ("TXT"|"CMD"), text or
     * action, ext}; e.g. an offer from "ixuehao_offer", a card from "operation", a command, or a user's text.
     */
    private Object push(Req q) {
        JSONObject in = q.json();
        String type = in.getString("type") == null ? "TXT" : in.getString("type").toUpperCase();
        JSONObject body = "CMD".equals(type) ? UserRoutes.row("action", in.getString("action")) : UserRoutes.row("text", in.getString("text"));
        JSONObject m = message(in.getString("from"), in.getString("to"), type, body, in.getJSONObject("ext"));
        if (in.getString("chatType") != null) m.put("chatType", in.getString("chatType"));
        synchronized (db) {
            String error = deliver(m);
            return error == null ? Resp.ok(m.getString("msgId")) : Resp.error("200000", error);
        }
    }

    private static JSONObject message(String from, String to, String type, JSONObject body, JSONObject ext) {
        return UserRoutes.row("msgId", UUID.randomUUID().toString().replace("-", ""), "from", from, "to", to,
                "time", System.currentTimeMillis(), "type", type, "chatType", "Chat", "body", body,
                "ext", ext == null ? new JSONObject() : ext);
    }

    /** The messages of POST /user/msg {msg, users:[{phone}], ext}, sent by the official account. */
    private void userMsgs() {
        for (JSONObject row : db.find("user_msg", x -> true)) {
            JSONArray users = row.getJSONArray("users");
            for (int i = 0; users != null && i < users.size(); i++) {
                String to = users.getJSONObject(i).getString("phone");
                deliver(message("ixuehao", to, "TXT", UserRoutes.row("text", row.getString("msg")), row.getJSONObject("ext")));
            }
        }
        db.delete("user_msg", x -> true);
    }

    /** A read receipt {to: the sender, msgId}. */
    private Object ack(Req q) {
        synchronized (db) {
            String me = me(q);
            if (me == null) return notLoggedIn();
            queue(q.param("to"), UserRoutes.row("kind", "ack", "from", me, "msgId", q.param("msgId")));
        }
        return Resp.ok(null);
    }

    /** An attachment (raw bytes, ?name=): its url, and for a picture the url of a thumbnail (at most 200 px). */
    private Object upload(Req q) throws IOException {
        String name = q.param("name") == null ? "" : q.param("name");
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : "";
        String key = UUID.randomUUID().toString().replace("-", "");
        db.files.put("chat/files/" + key + ext, q.body);
        byte[] thumb = q.body;
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(q.body));
        if (img != null) {
            double f = Math.min(1.0, 200.0 / Math.max(img.getWidth(), img.getHeight()));
            int w = Math.max(1, (int) (img.getWidth() * f)), h = Math.max(1, (int) (img.getHeight() * f));
            BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = small.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, ".png".equals(ext) ? "png" : "jpg", out);
            thumb = out.toByteArray();
        }
        db.files.put("chat/files/" + key + "_th" + ext, thumb);
        JSONObject o = Resp.ok(null);
        o.put("url", "/chat/files/" + key + ext);
        o.put("thumb", "/chat/files/" + key + "_th" + ext);
        return o;
    }

    // ---- groups ------------------------------------------------------------------------------------------------------

    private JSONObject group(String id) {
        return db.first("chat_group", x -> x.getString("groupId").equals(id));
    }

    /** The group as its member sees it (msgBlocked: that member blocked its messages). */
    private static JSONObject view(JSONObject g, String me) {
        JSONObject v = g.clone();
        v.remove("blocked");
        v.put("msgBlocked", g.getJSONArray("blocked").contains(me));
        return v;
    }

    private Object createGroup(Req q) {
        synchronized (db) {
            String me = me(q);
            if (me == null) return notLoggedIn();
            JSONObject in = q.json();
            JSONArray members = new JSONArray();
            members.add(me);
            JSONArray given = in.getJSONArray("members");
            for (int i = 0; given != null && i < given.size(); i++) {
                if (!members.contains(given.getString(i))) members.add(given.getString(i));
            }
            int max = in.getIntValue("maxUsers") > 0 ? in.getIntValue("maxUsers") : 200;
            if (members.size() > max) return Resp.error("200000", "群成员超过上限");
            JSONObject g = db.insert("chat_group", UserRoutes.row("groupId", String.valueOf(140000000000L + db.nextId()),
                    "name", in.getString("name"), "desc", in.getString("desc") == null ? "" : in.getString("desc"),
                    "owner", me, "members", members, "public", in.getBooleanValue("public"),
                    "allowInvites", in.getBooleanValue("allowInvites"), "maxUsers", max, "blocked", new JSONArray()));
            return Resp.ok(view(g, me));
        }
    }

    private Object getGroup(Req q) {
        synchronized (db) {
            String me = me(q);
            if (me == null) return notLoggedIn();
            JSONObject g = group(q.param("id"));
            return g == null ? Resp.error("404", "群组不存在") : Resp.ok(view(g, me));
        }
    }

    private Object myGroups(Req q) {
        synchronized (db) {
            String me = me(q);
            if (me == null) return notLoggedIn();
            JSONArray out = new JSONArray();
            for (JSONObject g : db.find("chat_group", x -> x.getJSONArray("members").contains(me))) out.add(view(g, me));
            return Resp.ok(out);
        }
    }

    /** join, add, invite, remove, name, exit, destroy, block, unblock; members of the body: {members:[...]}. */
    private Object groupOp(Req q) {
        synchronized (db) {
            String me = me(q);
            if (me == null) return notLoggedIn();
            JSONObject g = group(q.param("id"));
            if (g == null) return Resp.error("404", "群组不存在");
            String op = q.param("op");
            JSONArray members = g.getJSONArray("members");
            JSONArray given = q.json().getJSONArray("members") == null ? new JSONArray() : q.json().getJSONArray("members");
            boolean owner = me.equals(g.getString("owner"));
            boolean member = members.contains(me);
            if (!member && !op.equals("join")) return Resp.error("200000", "您已不在群聊中");
            switch (op) {
                case "join":
                    if (!g.getBooleanValue("public")) return Resp.error("200000", "私有群不能申请加入");
                    if (!member) members.add(me);
                    break;
                case "add":
                case "invite":
                    if (!owner && (g.getBooleanValue("public") || !g.getBooleanValue("allowInvites"))) {
                        return Resp.error("200000", "您不是群主");
                    }
                    for (int i = 0; i < given.size(); i++) if (!members.contains(given.getString(i))) members.add(given.getString(i));
                    if (members.size() > g.getIntValue("maxUsers")) {
                        members.subList(g.getIntValue("maxUsers"), members.size()).clear();
                        return Resp.error("200000", "群成员超过上限");
                    }
                    break;
                case "remove":
                    if (!owner) return Resp.error("200000", "您不是群主");
                    for (int i = 0; i < given.size(); i++) {
                        String u = given.getString(i);
                        if (!u.equals(me) && members.remove(u)) {
                            queue(u, UserRoutes.row("kind", "group", "event", "removed", "groupId", g.getString("groupId"), "name", g.getString("name")));
                        }
                    }
                    break;
                case "name":
                    if (!owner) return Resp.error("200000", "只有群主才能更改名称");
                    g.put("name", q.json().getString("name"));
                    break;
                case "exit":
                    if (owner) return Resp.error("200000", "群主不能退出群，只能解散");
                    members.remove(me);
                    break;
                case "destroy":
                    if (!owner) return Resp.error("200000", "您不是群主");
                    for (int i = 0; i < members.size(); i++) {
                        if (!members.getString(i).equals(me)) {
                            queue(members.getString(i), UserRoutes.row("kind", "group", "event", "destroyed", "groupId", g.getString("groupId"), "name", g.getString("name")));
                        }
                    }
                    db.delete("chat_group", x -> x == g);
                    break;
                case "block":
                    if (owner) return Resp.error("200000", "群主不允许屏蔽群消息");
                    if (!g.getJSONArray("blocked").contains(me)) g.getJSONArray("blocked").add(me);
                    break;
                case "unblock":
                    g.getJSONArray("blocked").remove(me);
                    break;
                default:
                    return Resp.notFound(q.path);
            }
            return Resp.ok(view(g, me));
        }
    }

    // ---- blacklist ---------------------------------------------------------------------------------------------------

    /** GET: the caller's blacklist; POST {target, add, both}: changes it (both: no messages to them either). */
    private Object blacklist(Req q) {
        synchronized (db) {
            String me = me(q);
            if (me == null) return notLoggedIn();
            JSONObject b = db.first("chat_black", x -> x.getString("user").equals(me));
            if (b == null) b = db.insert("chat_black", UserRoutes.row("user", me, "list", new JSONArray(), "both", new JSONArray()));
            if (q.method.equals("POST")) {
                String target = q.param("target");
                JSONArray list = b.getJSONArray("list"), both = b.getJSONArray("both");
                list.remove(target);
                both.remove(target);
                if ("true".equals(q.param("add"))) {
                    list.add(target);
                    if ("true".equals(q.param("both"))) both.add(target);
                }
            }
            return Resp.ok(b.getJSONArray("list"));
        }
    }
}
