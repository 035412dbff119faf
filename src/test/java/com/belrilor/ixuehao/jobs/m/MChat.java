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

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
