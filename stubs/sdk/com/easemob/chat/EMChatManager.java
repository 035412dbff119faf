// Stand-in for the chat SDK (com.easemob), which no registry serves: the chat client. It logs in to the chat routes of
// the backend stand-in (stubs/server/server/ChatRoutes.java, address: setting backend.url), keeps the session across
// restarts, stores conversations on the device (ChatDb), sends messages through the server and polls it on a daemon
// thread for new messages, read receipts, group events and a login elsewhere (conflict). What arrives is handed to the
// app on the main looper as it expects: ordered broadcasts, listeners and the new-message notification.
package com.easemob.chat;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.cloud.HttpFileManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();
	private static final int NOTIFY_ID = 0x3e3;
	private static final String CHANNEL = "chat";
	/** Pause between two polls of the chat server. */
	private static final long POLL_MS = 1000;

	Context context;
	private Handler main;
	private ChatDb db;
	SharedPreferences prefs;
	private volatile String user;
	private volatile String token;
	private volatile boolean connected;
	private volatile int generation;
	private Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private EMChatOptions options = new EMChatOptions();
	private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private boolean appInited;
	private final List<Intent> pending = new ArrayList<Intent>();
	private final List<Intent> outbox = new ArrayList<Intent>();
	private boolean sending;
	/** Counts EMChat.init calls (a broadcast of an earlier run sends no more). */
	private int runs;
	private int resumedActivities;
	private int notifyCount;
	private final Set<String> notifyFrom = new HashSet<String>();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** EMChat.init: a fresh client on this app, with the last session restored (no new login). */
	synchronized void init(Context ctx) {
		generation++;
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		main = new Handler(Looper.getMainLooper());
		db = new ChatDb(context);
		prefs = context.getSharedPreferences("easemob_chat", Context.MODE_PRIVATE);
		PathUtil.getInstance().init(context);
		EMChatConfig.getInstance().APPKEY = context.getPackageName();
		List<String> muteUsers = list(prefs.getString("mute_users", null)), muteGroups = list(prefs.getString("mute_groups", null));
		options = new EMChatOptions();
		options.setUsersOfNotificationDisabled(muteUsers);
		options.setReceiveNotNoifyGroup(muteGroups);
		connectionListeners.clear();
		EMGroupManager.getInstance().reset();
		EMContactManager.getInstance().reset();
		appInited = false;
		pending.clear();
		outbox.clear();
		sending = false;
		runs++;
		resumedActivities = 0;
		notifyCount = 0;
		notifyFrom.clear();
		if (context instanceof Application) {
			((Application) context).registerActivityLifecycleCallbacks(new Front());
		}
		user = prefs.getString("user", null);
		token = prefs.getString("token", null);
		conversations = new Hashtable<String, EMConversation>();
		connected = false;
		if (user != null) openSession();
	}

	void setAppInited() {
		List<Intent> held;
		synchronized (this) {
			appInited = true;
			held = new ArrayList<Intent>(pending);
			pending.clear();
		}
		for (Intent i : held) broadcast(i);
	}

	private static List<String> list(String json) {
		List<String> out = new ArrayList<String>();
		if (json != null) out.addAll(JSON.parseArray(json, String.class));
		return out;
	}

	private void openSession() {
		conversations = db.loadConversations(user);
		EMGroupManager.getInstance().load(db, user);
		EMContactManager.getInstance().load(prefs, user);
		connected = true;
		startPoll();
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void setChatOptions(EMChatOptions options) {
		this.options = options;
		saveOptions();
	}

	/** Keeps the per-user and per-group notification switches across restarts. */
	void saveOptions() {
		if (prefs == null) return;
		prefs.edit().putString("mute_users", JSON.toJSONString(options.getUsersOfNotificationDisabled()))
				.putString("mute_groups", JSON.toJSONString(options.getReceiveNoNotifyGroup())).apply();
	}

	public void addConnectionListener(ConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) connectionListeners.add(listener);
	}

	/** Logs in to the chat server; the session stays until logout (or a login of the account elsewhere). */
	public void login(final String userName, final String password, final EMCallBack callback) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject body = new JSONObject();
					body.put("user", userName);
					body.put("password", password);
					JSONObject o = ChatHttp.post("/chat/login", body);
					synchronized (EMChatManager.this) {
						generation++;
						user = userName;
						token = o.getString("token");
						prefs.edit().putString("user", user).putString("token", token).commit();
					}
					try {
						EMContactManager.getInstance().sync(prefs, user);
					} catch (EaseMobException e) {
						// the local list stays
					}
					openSession();
					for (final ConnectionListener l : connectionListeners) {
						main.post(new Runnable() {
							@Override
							public void run() {
								l.onConnected();
							}
						});
					}
					if (callback != null) callback.onSuccess();
				} catch (EaseMobException e) {
					pause(1000); // callers try again at once
					if (callback != null) callback.onError(-1, e.getMessage());
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) background(r);
		else r.run();
	}

	public void logout() {
		final String u = user, t = token;
		synchronized (this) {
			generation++;
			user = null;
			token = null;
			connected = false;
			conversations = new Hashtable<String, EMConversation>();
			if (prefs != null) prefs.edit().remove("user").remove("token").commit();
		}
		EMGroupManager.getInstance().logout();
		EMContactManager.getInstance().reset();
		cancelNotification();
		if (u != null) {
			background(new Runnable() {
				@Override
				public void run() {
					try {
						ChatHttp.post("/chat/logout?user=" + ChatHttp.enc(u) + "&token=" + ChatHttp.enc(t), null);
					} catch (EaseMobException e) {
						// the server ends the session at the next login anyway
					}
				}
			});
		}
	}

	public boolean isConnected() {
		return connected && user != null;
	}

	public String getCurrentUser() {
		return user;
	}

	public String getAccessToken() {
		return token;
	}

	/** user=..&token=.. of the session, for the server's chat routes. */
	String auth() throws EaseMobException {
		String u = user, t = token;
		if (u == null) throw new EaseMobException("not logged in to chat");
		return "user=" + ChatHttp.enc(u) + "&token=" + ChatHttp.enc(t);
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversations);
	}

	/** The conversation with a user or in a group (made when there is none yet). */
	public EMConversation getConversation(String id) {
		return conversation(id, EMGroupManager.getInstance().getGroup(id) != null);
	}

	private synchronized EMConversation conversation(String id, boolean group) {
		EMConversation c = conversations.get(id);
		if (c == null || (group && !c.isGroup() && c.getMsgCount() == 0)) {
			c = new EMConversation(id, group);
			conversations.put(id, c);
		}
		return c;
	}

	private EMConversation conversationOf(EMMessage m) {
		return conversation(m.getUserName(), m.chatType == EMMessage.ChatType.GroupChat);
	}

	public boolean deleteConversation(String id, boolean isGroup) {
		conversations.remove(id);
		if (user != null) db.clearConversation(user, id, true);
		return true;
	}

	public boolean clearConversation(String id) {
		EMConversation c = conversations.get(id);
		if (c != null) c.clear();
		if (user != null) db.clearConversation(user, id, false);
		if (c != null) saveConversation(c);
		return true;
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation c : getAllConversations().values()) {
			EMMessage m = c.getMessage(msgId);
			if (m != null) return m;
		}
		return null;
	}

	void saveConversation(EMConversation c) {
		String u = user;
		if (u != null && conversations.get(c.getUserName()) == c) db.saveConversation(u, c);
	}

	void saveMessage(EMConversation c, EMMessage m) {
		String u = user;
		if (u == null || conversations.get(c.getUserName()) != c) return;
		db.saveConversation(u, c);
		db.saveMessage(u, c, m);
	}

	private void saveMessage(EMMessage m) {
		EMConversation c = conversations.get(m.getUserName());
		if (c != null && c.getMessage(m.msgId) == m) saveMessage(c, m);
	}

	void deleteMessage(String msgId) {
		if (user != null) db.deleteMessage(user, msgId);
	}

	/** Sends at once on this thread; throws when the server refuses it or can't be reached. */
	public void sendMessage(EMMessage message) throws EaseMobException {
		send(message, null);
	}

	/** Sends on a background thread: status INPROGRESS, then SUCCESS or FAIL, and the callback. */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		background(new Runnable() {
			@Override
			public void run() {
				try {
					send(message, callback);
				} catch (EaseMobException e) {
					// told through the callback
				}
			}
		});
	}

	private void send(final EMMessage m, final EMCallBack cb) throws EaseMobException {
		if (m.from == null) m.from = user;
		m.direct = EMMessage.Direct.SEND;
		if (m.to != null) conversationOf(m).addMessage(m);
		m.status = EMMessage.Status.INPROGRESS;
		m.progress = 0;
		try {
			String auth = auth();
			if (m.to == null) throw new EaseMobException("no receiver");
			if (m.body instanceof FileMessageBody && ((FileMessageBody) m.body).remoteUrl == null) {
				FileMessageBody fb = (FileMessageBody) m.body;
				JSONObject up = ChatHttp.upload(new File(fb.localUrl), new ChatHttp.Progress() {
					@Override
					public void onProgress(int percent) {
						m.progress = percent;
						if (cb != null) cb.onProgress(percent, null);
					}
				});
				fb.remoteUrl = ChatHttp.base() + up.getString("url");
				if (fb instanceof ImageMessageBody) ((ImageMessageBody) fb).thumbnailUrl = ChatHttp.base() + up.getString("thumb");
			}
			JSONObject o = ChatHttp.post("/chat/messages?" + auth, m.toJson());
			m.progress = 100;
			m.status = EMMessage.Status.SUCCESS;
			saveMessage(m);
			if (cb != null) cb.onSuccess();
		} catch (EaseMobException e) {
			m.status = EMMessage.Status.FAIL;
			saveMessage(m);
			if (cb != null) cb.onError(-1, e.getMessage());
			throw e;
		}
	}

	/** Tells the sender of a received message that it was read. */
	public void ackMessageRead(final String from, final String msgId) throws EaseMobException {
		final String auth = auth();
		EMConversation c = conversations.get(from);
		EMMessage m = c == null ? null : c.getMessage(msgId);
		if (m != null) {
			m.isAcked = true;
			saveMessage(m);
		}
		background(new Runnable() {
			@Override
			public void run() {
				JSONObject body = new JSONObject();
				body.put("to", from);
				body.put("msgId", msgId);
				try {
					ChatHttp.post("/chat/ack?" + auth, body);
				} catch (EaseMobException e) {
					// a receipt is not sent again
				}
			}
		});
	}

	/** Downloads the attachment of a received message in the background; its body's download callback is told. */
	public void asyncFetchMessage(final EMMessage message) {
		background(new Runnable() {
			@Override
			public void run() {
				message.status = EMMessage.Status.INPROGRESS;
				boolean ok = fetch(message, true);
				message.status = ok ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
				saveMessage(message);
				EMCallBack cb = message.body instanceof FileMessageBody ? ((FileMessageBody) message.body).downloadCallback : null;
				if (cb != null) {
					if (ok) cb.onSuccess();
					else cb.onError(-1, "download failed");
				}
			}
		});
	}

	/** A voice message was played. */
	public void setMessageListened(EMMessage message) {
		message.listened = true;
		saveMessage(message);
	}

	public int getUnreadMsgsCount() {
		int n = 0;
		for (EMConversation c : getAllConversations().values()) n += c.getUnreadMsgCount();
		return n;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + context.getPackageName();
	}

	public String getAckMessageBroadcastAction() {
		return "easemob.ackmsg." + context.getPackageName();
	}

	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg." + context.getPackageName();
	}

	/** The app is in front: the messages it shows need no notification any more. */
	public void activityResumed() {
		cancelNotification();
	}

	// ---- receiving -------------------------------------------------------------------------------------------------

	private void startPoll() {
		final int gen = generation;
		final String u = user, t = token;
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				while (gen == generation) {
					try {
						JSONObject o = ChatHttp.get("/chat/poll?user=" + ChatHttp.enc(u) + "&token=" + ChatHttp.enc(t));
						if (o.getBooleanValue("conflict")) {
							onMain(gen, new Runnable() {
								@Override
								public void run() {
									conflict();
								}
							});
							return;
						}
						JSONArray items = o.getJSONArray("items");
						for (int i = 0; items != null && i < items.size(); i++) {
							final JSONObject item = items.getJSONObject(i);
							final EMMessage m = item.containsKey("message") ? received(item.getJSONObject("message")) : null;
							onMain(gen, new Runnable() {
								@Override
								public void run() {
									deliver(item, m);
								}
							});
						}
					} catch (EaseMobException e) {
						// the server is away: try again
					}
					pause(POLL_MS);
				}
			}
		}, "chat-poll");
		th.setDaemon(true);
		th.start();
	}

	private void onMain(final int gen, final Runnable r) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (gen == generation) r.run();
			}
		});
	}

	/** A message from the server, with its attachment fetched (thumbnail of an image, voice) on the poll thread. */
	private EMMessage received(JSONObject json) {
		EMMessage m = EMMessage.fromJson(json);
		m.direct = EMMessage.Direct.RECEIVE;
		m.status = fetch(m, false) ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
		return m;
	}

	/** Downloads what a received message needs on the device; full: the whole image or file too. */
	private boolean fetch(final EMMessage m, boolean full) {
		if (!(m.body instanceof FileMessageBody)) return true;
		final FileMessageBody b = (FileMessageBody) m.body;
		if (b.remoteUrl == null) return false;
		PathUtil p = PathUtil.getInstance();
		File dir = m.type == EMMessage.Type.IMAGE ? p.getImagePath() : m.type == EMMessage.Type.VOICE ? p.getVoicePath() : p.getFilePath();
		if (b.localUrl == null) b.localUrl = new File(dir, last(b.remoteUrl)).getAbsolutePath();
		HttpFileManager files = new HttpFileManager(context, EMChatConfig.getInstance().getStorageUrl());
		boolean ok = true;
		if (m.type == EMMessage.Type.IMAGE && ((ImageMessageBody) b).thumbnailUrl != null) {
			String thumb = ((ImageMessageBody) b).thumbnailUrl;
			ok = files.download(thumb, new File(dir, "th" + last(thumb)).getAbsolutePath(), null);
		}
		if (ok && (full || m.type == EMMessage.Type.VOICE)) {
			ok = files.download(b.remoteUrl, b.localUrl, new HttpFileManager.Progress() {
				@Override
				public void onProgress(int percent) {
					m.progress = percent;
					if (b.downloadCallback != null) b.downloadCallback.onProgress(percent, null);
				}
			});
		}
		return ok;
	}

	private static String last(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	private void deliver(JSONObject item, EMMessage m) {
		String kind = item.getString("kind");
		if ("ack".equals(kind)) {
			String from = item.getString("from"), msgId = item.getString("msgId");
			EMConversation c = conversations.get(from);
			EMMessage sent = c == null ? null : c.getMessage(msgId);
			if (sent != null) {
				sent.isAcked = true;
				saveMessage(sent);
			}
			Intent i = new Intent(getAckMessageBroadcastAction());
			i.putExtra("msgid", msgId);
			i.putExtra("from", from);
			broadcast(i);
		} else if ("group".equals(kind)) {
			EMGroupManager.getInstance().changed(item.getString("event"), item.getString("groupId"), item.getString("name"));
		} else if (m != null) {
			if (EMContactManager.getInstance().isBlack(m.from)) return;
			if (m.type == EMMessage.Type.CMD) {
				Intent i = new Intent(getCmdMessageBroadcastAction());
				i.putExtra("msgid", m.msgId);
				i.putExtra("from", m.from);
				i.putExtra("message", m);
				broadcast(i);
				return;
			}
			EMConversation c = conversationOf(m);
			if (c.getMessage(m.msgId) != null) return;
			synchronized (c) {
				c.unread++;
			}
			c.addMessage(m);
			Intent i = new Intent(getNewMessageBroadcastAction());
			i.putExtra("msgid", m.msgId);
			i.putExtra("from", m.from);
			i.putExtra("type", m.type.ordinal());
			broadcast(i);
			notifyMessage(m);
		}
	}

	/**
	 * Sent ordered (the app's receivers abort them), and held until the app says it is ready. The next one goes out
	 * after the looper ran this one's receivers, as Android delivers ordered broadcasts one at a time.
	 */
	private void broadcast(Intent i) {
		synchronized (this) {
			if (!appInited) {
				pending.add(i);
				return;
			}
			outbox.add(i);
			if (sending) return;
			sending = true;
		}
		next();
	}

	private void next() {
		Intent i;
		synchronized (this) {
			if (outbox.isEmpty()) {
				sending = false;
				return;
			}
			i = outbox.remove(0);
		}
		context.sendOrderedBroadcast(i, null);
		final int run = runs;
		main.post(new Runnable() {
			@Override
			public void run() {
				main.post(new Runnable() {
					@Override
					public void run() {
						if (run == runs) next();
					}
				});
			}
		});
	}

	private void conflict() {
		connected = false;
		generation++;
		for (ConnectionListener l : connectionListeners) {
			l.onDisConnected("conflict: the account logged in on another device");
		}
	}

	// ---- notification --------------------------------------------------------------------------------------------

	/** Raised when no activity of the app is in front, unless the app turned it off for all, the sender or the group. */
	private void notifyMessage(EMMessage m) {
		EMChatOptions o = options;
		if (resumedActivities > 0 || !o.notificationEnable) return;
		if (m.chatType == EMMessage.ChatType.GroupChat ? o.getReceiveNoNotifyGroup().contains(m.to)
				: o.getUsersOfNotificationDisabled().contains(m.from)) return;
		notifyCount++;
		notifyFrom.add(m.from);
		OnMessageNotifyListener l = o.notifyListener;
		String app = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
		String title = l != null ? l.onSetNotificationTitle(m) : app;
		String ticker = l != null ? l.onNewMessageNotify(m) : app;
		String text = l != null ? l.onLatestMessageNotify(m, notifyFrom.size(), notifyCount) : ticker;
		int icon = l != null ? l.onSetSmallIcon(m) : 0;
		if (icon == 0) icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, app, NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(context, CHANNEL);
		} else {
			b = new Notification.Builder(context);
		}
		b.setSmallIcon(icon).setContentTitle(title).setContentText(text).setTicker(ticker).setWhen(m.msgTime).setAutoCancel(true)
				.setDefaults((o.noticeBySound ? Notification.DEFAULT_SOUND : 0) | (o.noticedByVibrate ? Notification.DEFAULT_VIBRATE : 0));
		Intent tap = o.clickListener != null ? o.clickListener.onNotificationClick(m)
				: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (tap != null && tap.getComponent() != null) {
			tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			b.setContentIntent(PendingIntent.getActivity(context, 0, tap,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(NOTIFY_ID, b.build());
	}

	private void cancelNotification() {
		notifyCount = 0;
		notifyFrom.clear();
		if (context != null) ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
	}

	/** Counts the app's resumed activities: none means the app is in the background. */
	private final class Front implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityResumed(Activity activity) {
			resumedActivities++;
		}

		@Override
		public void onActivityPaused(Activity activity) {
			resumedActivities = Math.max(0, resumedActivities - 1);
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

	static void background(Runnable r) {
		Thread t = new Thread(r, "chat");
		t.setDaemon(true);
		t.start();
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
