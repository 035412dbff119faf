// Stand-in for the chat SDK (com.easemob): a chat group as the chat server describes it.
package com.easemob.chat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	final JSONObject json;

	EMGroup(JSONObject json) {
		this.json = json;
	}

	public String getGroupId() {
		return json.getString("groupId");
	}

	public String getId() {
		return getGroupId();
	}

	public String getGroupName() {
		return json.getString("name");
	}

	public String getName() {
		return getGroupName();
	}

	public String getDescription() {
		return json.getString("desc");
	}

	/** The members, owner included. */
	public List<String> getMembers() {
		JSONArray a = json.getJSONArray("members");
		List<String> out = new ArrayList<String>();
		if (a != null) {
			for (int i = 0; i < a.size(); i++) out.add(a.getString(i));
		}
		return out;
	}

	public String getOwner() {
		return json.getString("owner");
	}

	public int getAffiliationsCount() {
		return getMembers().size();
	}

	public boolean isPublic() {
		return json.getBooleanValue("public");
	}

	/** The current user blocked this group's messages. */
	public boolean getMsgBlocked() {
		return json.getBooleanValue("msgBlocked");
	}
}
