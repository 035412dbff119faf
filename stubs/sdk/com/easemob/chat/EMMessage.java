// Stand-in for the chat SDK (com.easemob): a chat message (kind, parties, body, attributes, local state).
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.exceptions.EaseMobException;

import java.util.UUID;

/**
 * Holds one chat message. createSendMessage gives an outgoing one a random 32-hex-character id,
 * the current user as sender and the current time. toJson is the form sent through the chat
 * server. toLocalJson adds the direction, status, acked and listened flags and a file body's local
 * path. fromJson rebuilds a message from either form, keeping the SEND, CREATE and Chat defaults
 * where those keys are absent. A parcel carries the toLocalJson text, so the local state survives
 * the trip.
 */
public class EMMessage implements Parcelable {

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public Direct direct = Direct.SEND;
	public Status status = Status.CREATE;
	/** A sent message: the receiver has read it. A received one: the read receipt went out. */
	public boolean isAcked;
	/** Upload or download progress, 0-100. */
	public int progress;

	String msgId;
	String from;
	String to;
	long msgTime;
	Type type;
	ChatType chatType = ChatType.Chat;
	MessageBody body;
	boolean listened;
	JSONObject attributes = new JSONObject();

	EMMessage(Type type) {
		this.type = type;
	}

	/** A new outgoing message from the logged-in user, not sent yet (status CREATE). */
	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage(type);
		m.msgId = UUID.randomUUID().toString().replace("-", "");
		m.from = EMChatManager.getInstance().getCurrentUser();
		m.msgTime = System.currentTimeMillis();
		return m;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setAttribute(String name, boolean value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, int value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	private Object attribute(String name) throws EaseMobException {
		if (!attributes.containsKey(name)) throw new EaseMobException("attribute " + name + " not found");
		return attributes.get(name);
	}

	public String getStringAttribute(String name) throws EaseMobException {
		Object v = attribute(name);
		return v == null ? null : v.toString();
	}

	public int getIntAttribute(String name) throws EaseMobException {
		Object v = attribute(name);
		try {
			return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			throw new EaseMobException("attribute " + name + " is not a number");
		}
	}

	public boolean getBooleanAttribute(String name) throws EaseMobException {
		Object v = attribute(name);
		return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(String.valueOf(v));
	}

	public boolean getBooleanAttribute(String name, boolean def) {
		try {
			return getBooleanAttribute(name);
		} catch (EaseMobException e) {
			return def;
		}
	}

	/** The receiver: a user id, or the group id of a group message. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/** The conversation's id: the other user, or the group. */
	public String getUserName() {
		if (chatType == ChatType.GroupChat) return to;
		return direct == Direct.RECEIVE ? from : to;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Type getType() {
		return type;
	}

	public boolean isListened() {
		return listened;
	}

	/** The message as it travels through the chat server. */
	JSONObject toJson() {
		JSONObject o = new JSONObject();
		o.put("msgId", msgId);
		o.put("from", from);
		o.put("to", to);
		o.put("time", msgTime);
		o.put("type", type.name());
		o.put("chatType", chatType.name());
		o.put("body", body == null ? null : body.toJson());
		o.put("ext", attributes);
		return o;
	}

	/** With the local state, for the device's store and parcels. */
	JSONObject toLocalJson() {
		JSONObject o = toJson();
		if (body instanceof FileMessageBody) o.put("body", ((FileMessageBody) body).toLocalJson());
		o.put("direct", direct.name());
		o.put("status", status.name());
		o.put("acked", isAcked);
		o.put("listened", listened);
		return o;
	}

	static EMMessage fromJson(JSONObject o) {
		EMMessage m = new EMMessage(Type.valueOf(o.getString("type")));
		m.msgId = o.getString("msgId");
		m.from = o.getString("from");
		m.to = o.getString("to");
		m.msgTime = o.getLongValue("time");
		if (o.getString("chatType") != null) m.chatType = ChatType.valueOf(o.getString("chatType"));
		m.body = MessageBody.fromJson(m.type, o.getJSONObject("body"));
		if (o.getJSONObject("ext") != null) m.attributes = o.getJSONObject("ext");
		if (o.getString("direct") != null) m.direct = Direct.valueOf(o.getString("direct"));
		if (o.getString("status") != null) m.status = Status.valueOf(o.getString("status"));
		m.isAcked = o.getBooleanValue("acked");
		m.listened = o.getBooleanValue("listened");
		return m;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toLocalJson().toJSONString());
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel in) {
			return fromJson(JSON.parseObject(in.readString()));
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
