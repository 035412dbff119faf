// Stand-in for the chat SDK (com.easemob): the device's store of conversations, messages and joined groups, per user
// (SQLite under the app's context).
package com.easemob.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

final class ChatDb extends SQLiteOpenHelper {

	ChatDb(Context context) {
		super(context, "easemob_chat.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE msg (owner TEXT, conv TEXT, msgid TEXT, data TEXT, PRIMARY KEY (owner, msgid))");
		db.execSQL("CREATE TABLE conv (owner TEXT, id TEXT, grp INTEGER, unread INTEGER, PRIMARY KEY (owner, id))");
		db.execSQL("CREATE TABLE grp (owner TEXT, id TEXT, data TEXT, PRIMARY KEY (owner, id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	void saveConversation(String owner, EMConversation c) {
		ContentValues v = new ContentValues();
		v.put("owner", owner);
		v.put("id", c.getUserName());
		v.put("grp", c.isGroup() ? 1 : 0);
		v.put("unread", c.getUnreadMsgCount());
		getWritableDatabase().insertWithOnConflict("conv", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	void saveMessage(String owner, EMConversation c, EMMessage m) {
		ContentValues v = new ContentValues();
		v.put("owner", owner);
		v.put("conv", c.getUserName());
		v.put("msgid", m.msgId);
		v.put("data", m.toLocalJson().toJSONString());
		SQLiteDatabase db = getWritableDatabase();
		// an update keeps the row's place (the order of the conversation)
		if (db.update("msg", v, "owner = ? AND msgid = ?", new String[] { owner, m.msgId }) == 0) db.insert("msg", null, v);
	}

	void deleteMessage(String owner, String msgId) {
		getWritableDatabase().delete("msg", "owner = ? AND msgid = ?", new String[] { owner, msgId });
	}

	void clearConversation(String owner, String id, boolean delete) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("msg", "owner = ? AND conv = ?", new String[] { owner, id });
		if (delete) db.delete("conv", "owner = ? AND id = ?", new String[] { owner, id });
	}

	Hashtable<String, EMConversation> loadConversations(String owner) {
		Hashtable<String, EMConversation> all = new Hashtable<String, EMConversation>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query("conv", new String[] { "id", "grp", "unread" }, "owner = ?", new String[] { owner }, null, null, null);
		while (c.moveToNext()) {
			EMConversation conv = new EMConversation(c.getString(0), c.getInt(1) == 1);
			conv.unread = c.getInt(2);
			all.put(conv.getUserName(), conv);
		}
		c.close();
		c = db.query("msg", new String[] { "conv", "data" }, "owner = ?", new String[] { owner }, null, null, "rowid");
		while (c.moveToNext()) {
			EMConversation conv = all.get(c.getString(0));
			if (conv != null) conv.load(EMMessage.fromJson(JSON.parseObject(c.getString(1))));
		}
		c.close();
		return all;
	}

	void saveGroup(String owner, EMGroup g) {
		ContentValues v = new ContentValues();
		v.put("owner", owner);
		v.put("id", g.getGroupId());
		v.put("data", g.json.toJSONString());
		getWritableDatabase().insertWithOnConflict("grp", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	void deleteGroup(String owner, String id) {
		getWritableDatabase().delete("grp", "owner = ? AND id = ?", new String[] { owner, id });
	}

	List<EMGroup> loadGroups(String owner) {
		List<EMGroup> out = new ArrayList<EMGroup>();
		Cursor c = getReadableDatabase().query("grp", new String[] { "data" }, "owner = ?", new String[] { owner }, null, null, "rowid");
		while (c.moveToNext()) {
			out.add(new EMGroup(JSON.parseObject(c.getString(0))));
		}
		c.close();
		return out;
	}
}
