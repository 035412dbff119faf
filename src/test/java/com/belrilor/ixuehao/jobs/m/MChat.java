package com.belrilor.ixuehao.jobs.m;

import android.app.TabActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.message.MessageActivity;
import com.belrilor.ixuehao.utils.MD5Util;

/** Helpers of the M jobs' tests: another user writes through the chat server; the message tab and its rows. */
final class MChat {

    private MChat() {
    }

    /** A text message from {@code fromPhone} (sent through the server as that user) to {@code to} (a phone or a group id). */
    static void push(String fromPhone, String to, boolean group, String text, JSONObject ext) {
        if (ext == null) ext = new JSONObject();
        ext.putIfAbsent("activity", false);
        ext.putIfAbsent("usericon", "");
        if (fromPhone.matches("\\d{11}")) {
            ext.putIfAbsent("username", "U" + fromPhone.substring(7));
            ext.putIfAbsent("userphone", fromPhone);
        }
        JSONObject m = new JSONObject();
        m.put("from", fromPhone.matches("\\d{11}") ? MD5Util.getmd5(fromPhone) : fromPhone);
        m.put("to", group ? to : MD5Util.getmd5(to));
        if (group) m.put("chatType", "GroupChat");
        m.put("text", text);
        m.put("ext", ext);
        AppHost.http("POST", "/chat/push", m.toJSONString());
    }

    /** Opens the message tab of the main screen; its activity. */
    static MessageActivity messageTab(AppHost host) {
        host.click(R.id.rb_tab5);
        return (MessageActivity) ((TabActivity) host.top()).getCurrentActivity();
    }

    /** The shown row of the conversation list whose name is {@code name} (null if none). */
    static View row(MessageActivity tab, String name) {
        ListView list = tab.findViewById(R.id.message_listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = list.getChildAt(i).findViewById(R.id.message_item_nickname);
            if (n != null && name.contentEquals(n.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The user taps the row of a shown list (any AdapterView) that shows {@code text}. */
    static void tapRow(AppHost host, String text) {
        View v = AppHost.findShownByText(host.top().getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no row " + text + " in " + host.texts());
        while (!(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        host.settle();
    }

    /** {@code follower} follows {@code followed} (as the follow button does). */
    static void follow(String follower, String followed) {
        AppHost.http("POST", "/user/follow", "{\"from_phone\":\"" + follower + "\",\"to_phone\":\"" + followed + "\"}");
    }

    /** The user leaves the app with the home key: the foreground activity is paused (the device's part). */
    static void home(AppHost host) throws Exception {
        java.lang.reflect.Field f = AppHost.class.getDeclaredField("stack");
        f.setAccessible(true);
        java.util.List<?> stack = (java.util.List<?>) f.get(host);
        Object top = stack.get(stack.size() - 1);
        java.lang.reflect.Field c = top.getClass().getDeclaredField("controller");
        c.setAccessible(true);
        ((org.robolectric.android.controller.ActivityController<?>) c.get(top)).pause();
        host.settle();
    }

    /** A group that {@code owner}'s app made earlier (through the chat client); its id. */
    static String group(String name, String... memberPhones) throws Exception {
        String[] ids = new String[memberPhones.length];
        for (int i = 0; i < ids.length; i++) ids[i] = MD5Util.getmd5(memberPhones[i]);
        return com.easemob.chat.EMGroupManager.getInstance().createPrivateGroup(name, "", ids, true, 200).getGroupId();
    }

    /** The chat server's record of a group (null once destroyed). */
    static JSONObject serverGroup(String id) {
        return AppHost.server().store.first("chat_group", r -> id.equals(r.getString("groupId")));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
