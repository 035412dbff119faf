// Stand-in for the chat SDK (com.easemob): chat groups, kept by the chat server (backend stand-in, /chat/groups); the
// joined ones are also kept on the device.
package com.easemob.chat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
	private static final EMGroupManager INSTANCE = new EMGroupManager();
	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private final List<GroupChangeListener> listeners = new CopyOnWriteArrayList<GroupChangeListener>();
	private ChatDb db;
	private String user;

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	/** A new run of the client: no groups, no listeners. */
	synchronized void reset() {
		listeners.clear();
		logout();
	}

	synchronized void logout() {
		groups.clear();
		user = null;
	}

	synchronized void load(ChatDb db, String user) {
		this.db = db;
		this.user = user;
		groups.clear();
		for (EMGroup g : db.loadGroups(user)) groups.put(g.getGroupId(), g);
	}

	public void addGroupChangeListener(GroupChangeListener listener) {
		if (listener != null && !listeners.contains(listener)) listeners.add(listener);
	}

	public EMGroup createPrivateGroup(String name, String desc, String[] members, boolean allowInvites, int maxUsers)
			throws EaseMobException {
		return create(name, desc, members, false, allowInvites, maxUsers);
	}

	public EMGroup createPublicGroup(String name, String desc, String[] members, boolean needApproval, int maxUsers)
			throws EaseMobException {
		return create(name, desc, members, true, false, maxUsers);
	}

	private EMGroup create(String name, String desc, String[] members, boolean open, boolean allowInvites, int maxUsers)
			throws EaseMobException {
		JSONObject body = new JSONObject();
		body.put("name", name);
		body.put("desc", desc);
		body.put("members", members == null ? new JSONArray() : new JSONArray(new ArrayList<Object>(Arrays.asList(members))));
		body.put("public", open);
		body.put("allowInvites", allowInvites);
		body.put("maxUsers", maxUsers);
		EMGroup g = new EMGroup(ChatHttp.post("/chat/groups?" + EMChatManager.getInstance().auth(), body).getJSONObject("data"));
		createOrUpdateLocalGroup(g);
		return g;
	}

	/** The group as the server has it now; throws when there is no such group. */
	public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		return new EMGroup(ChatHttp.get("/chat/groups/" + ChatHttp.enc(groupId) + "?" + EMChatManager.getInstance().auth())
				.getJSONObject("data"));
	}

	/** The groups the user is in, from the server; they replace the ones kept on the device. */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		EMChatManager cm = EMChatManager.getInstance();
		JSONArray a = ChatHttp.get("/chat/mygroups?" + cm.auth()).getJSONArray("data");
		List<EMGroup> out = new ArrayList<EMGroup>();
		synchronized (this) {
			for (EMGroup g : new ArrayList<EMGroup>(groups.values())) deleteLocalGroup(g.getGroupId());
			for (int i = 0; i < a.size(); i++) {
				EMGroup g = new EMGroup(a.getJSONObject(i));
				out.add(g);
				createOrUpdateLocalGroup(g);
			}
		}
		return out;
	}

	/** The joined groups kept on the device. */
	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(groups.values());
	}

	/** Reads the joined groups from the device's store again. */
	public synchronized void loadAllGroups() {
		if (db != null && user != null) load(db, user);
	}

	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	public synchronized void createOrUpdateLocalGroup(EMGroup group) {
		if (group == null || user == null) return;
		groups.put(group.getGroupId(), group);
		db.saveGroup(user, group);
	}

	public synchronized void deleteLocalGroup(String groupId) {
		groups.remove(groupId);
		if (user != null) db.deleteGroup(user, groupId);
	}

	private EMGroup op(String groupId, String op, JSONObject body) throws EaseMobException {
		EMGroup g = new EMGroup(ChatHttp.post("/chat/groups/" + ChatHttp.enc(groupId) + "/" + op + "?"
				+ EMChatManager.getInstance().auth(), body).getJSONObject("data"));
		if (g.getMembers().contains(EMChatManager.getInstance().getCurrentUser())) createOrUpdateLocalGroup(g);
		return g;
	}

	private static JSONObject members(String[] members) {
		JSONObject body = new JSONObject();
		body.put("members", new JSONArray(new ArrayList<Object>(Arrays.asList(members))));
		return body;
	}

	public void joinGroup(String groupId) throws EaseMobException {
		op(groupId, "join", null);
	}

	/** Adds members (members already in are left as they are); in a public group only the owner may. */
	public void addUsersToGroup(String groupId, String[] newMembers) throws EaseMobException {
		op(groupId, "add", members(newMembers));
	}

	/** A member adds others to a private group that allows invitations. */
	public void inviteUser(String groupId, String[] beInvited, String reason) throws EaseMobException {
		op(groupId, "invite", members(beInvited));
	}

	public void removeUserFromGroup(String groupId, String username) throws EaseMobException {
		op(groupId, "remove", members(new String[] { username }));
	}

	public void changeGroupName(String groupId, String changedGroupName) throws EaseMobException {
		JSONObject body = new JSONObject();
		body.put("name", changedGroupName);
		op(groupId, "name", body);
	}

	/** A member leaves the group: it is gone here, with its conversation (the app tells the user so). */
	public void exitFromGroup(String groupId) throws EaseMobException {
		op(groupId, "exit", null);
		deleteLocalGroup(groupId);
		EMChatManager.getInstance().deleteConversation(groupId, true);
	}

	/** The owner dismisses the group: it is gone for all members, with its conversation here. */
	public void exitAndDeleteGroup(String groupId) throws EaseMobException {
		op(groupId, "destroy", null);
		deleteLocalGroup(groupId);
		EMChatManager.getInstance().deleteConversation(groupId, true);
	}

	public void blockGroupMessage(String groupId) throws EaseMobException {
		op(groupId, "block", null);
	}

	public void unblockGroupMessage(String groupId) throws EaseMobException {
		op(groupId, "unblock", null);
	}

	/** A group event from the server (on the main looper). */
	void changed(String event, String groupId, String name) {
		deleteLocalGroup(groupId);
		for (GroupChangeListener l : listeners) {
			if ("removed".equals(event)) l.onUserRemoved(groupId, name);
			else if ("destroyed".equals(event)) l.onGroupDestroy(groupId, name);
		}
	}
}
