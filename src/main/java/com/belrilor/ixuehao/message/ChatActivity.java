/*
 * Shows one conversation, keyed by a user id in single chats or a group id in group chats, with
 * its messages listed by ChatAdapter. Text with emoji, gallery or camera pictures, and
 * hold-to-record voice all go through sendMessage, which stamps the sender's profile, adds the
 * message to the EMConversation and refreshes the list. Three receivers keep the screen current:
 * new-message and ack broadcasts for this conversation are consumed at priority 5, and a
 * member-change broadcast reloads the group. onActivityResult handles the message context menu
 * (copy, delete, forward), @-member picking and picture results. The typed text is saved as a
 * draft under the conversation id plus "_draft" in onPause and restored in setUpView.
 */
package com.belrilor.ixuehao.message;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.me.dao.impl.GroupDaoImpl;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.message.adapter.ChatAdapter;
import com.belrilor.ixuehao.message.adapter.ExpressionAdapter;
import com.belrilor.ixuehao.message.adapter.ExpressionPagerAdapter;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.message.widget.ContextMenu;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.KeyBoardUtils;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.SPUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.PathUtil;
import com.ypy.eventbus.EventBus;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面：单聊（chatType 1，userId、nickname）或群聊（chatType 2，groupId）。
 * 发送文字/表情、图片、拍照、语音；群聊中输入@或长按头像提醒群成员；长按消息复制、删除、转发；
 * 离开时保存草稿；打开时清零未读。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the "chatType" extra, which falls back to single chat when it is missing.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	/**
	 * The context menu replies with its own result codes, so this request is handled in
	 * onActivityResult before the RESULT_OK check that the other requests go through.
	 */
	public static final int REQUEST_CODE_CONTEXT_MENU = 3;
	private static final int REQUEST_CODE_CAMERA = 18;
	private static final int REQUEST_CODE_LOCAL = 19;
	private static final int REQUEST_CODE_AITE = 20;
	private static final int REQUEST_CODE_FORWARD = 21;

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this instance, so a
	 * newer ChatActivity that replaced it isn't wiped.
	 */
	public static ChatActivity activityInstance = null;

	/** 正在播放的语音消息id */
	public String playMsgId;

	/** what==2：ChatAdapter 里长按了头像，obj 为 Bundle(name, phone)，提醒此人 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only group chats react. The "@" prefix is passed because, unlike the typed-@ path,
			// nothing has been typed before the name.
			if (msg.what == 2 && chatType == CHATTYPE_GROUP) {
				Bundle bundle = (Bundle) msg.obj;
				addAite(bundle.getString("name"), bundle.getString("phone"), "@");
			}
		}
	};

	/**
	 * The user id or group id of this conversation, also used as the prefix of the SPUtils keys
	 * for the draft, the top time and the group's @ flag.
	 */
	private String toChatUsername;
	private int chatType;
	private EMConversation conversation;
	private ChatAdapter adapter;
	/**
	 * Stays null until it is found locally or loaded from the server; selectAite does nothing
	 * while it is null.
	 */
	private EMGroup group;
	/**
	 * Created only for group chats, where it supplies the fallback title.
	 */
	private GroupDaoImpl groupDao;

	private ListView listView;
	private TextView titleTv;
	private View settingBtn;
	private EditText mEditTextContent;
	private View buttonSetModeKeyboard;
	private View buttonSetModeVoice;
	private View buttonSend;
	private View buttonPressToSpeak;
	private View btnMore;
	private View more;
	private View emojiContainer;
	private View btnContainer;
	private TextView recordingHint;

	/** 本条消息中@到的群成员id */
	private ArrayList<String> aiteList = new ArrayList<String>();
	/**
	 * -1 means no message is waiting. It carries the chosen message from the context-menu result
	 * over to the SelectPersonActivity result.
	 */
	private int forwardPosition = -1;
	/**
	 * The camera is told to write here, so the camera result is read from this file rather than
	 * from the returned intent.
	 */
	private File cameraFile;
	/**
	 * Non-null only while a recording is running. The touch listener uses that to tell whether
	 * recording ever started.
	 */
	private MediaRecorder recorder;
	private File voiceFile;
	/**
	 * Wall-clock start in milliseconds; stopRecording subtracts it to get the length in seconds.
	 */
	private long recordStart;

	/**
	 * For a group message the conversation id is the message's recipient (the group), and for a
	 * single chat it is the sender. A message for another conversation is left for lower-priority
	 * receivers.
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			if (message == null) {
				return;
			}
			String id = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
			// 别的会话的消息交给主界面处理
			if (!toChatUsername.equals(id)) {
				return;
			}
			// The user is looking at this chat, so unread is cleared and the top time is stamped
			// the same way as when sending.
			conversation.resetUnsetMsgCount();
			SPUtils.put(ChatActivity.this, toChatUsername + Config.TOP_TIME, System.currentTimeMillis());
			adapter.refresh();
			listView.setSelection(listView.getCount() - 1);
			// Ends this ordered broadcast so receivers registered below priority 5 don't also
			// handle a message already shown here.
			abortBroadcast();
		}
	};

	private BroadcastReceiver ackReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acks are matched on the "from" extra only, so in group chats they match only if that
			// extra equals the group id.
			if (!toChatUsername.equals(intent.getStringExtra("from"))) {
				return;
			}
			EMMessage msg = conversation.getMessage(intent.getStringExtra("msgid"));
			if (msg != null) {
				msg.isAcked = true;
			}
			adapter.refresh();
			abortBroadcast();
		}
	};

	/** 群成员或群名有变化 */
	private BroadcastReceiver memberReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only group chats reload. Single chats ignore this broadcast even though the receiver
			// is registered for both.
			if (chatType == CHATTYPE_GROUP) {
				loadGroup();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before setUpView, since setUpView writes to the views that initView
		// looks up.
		setContentView(R.layout.activity_chat);
		activityInstance = this;
		initView();
		setUpView();
	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.chat_name);
		settingBtn = findViewById(R.id.container_remove);
		listView = (ListView) findViewById(R.id.list);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		buttonSetModeKeyboard = findViewById(R.id.btn_set_mode_keyboard);
		buttonSetModeVoice = findViewById(R.id.btn_set_mode_voice);
		buttonSend = findViewById(R.id.btn_send);
		buttonPressToSpeak = findViewById(R.id.btn_press_to_speak);
		btnMore = findViewById(R.id.btn_more);
		more = findViewById(R.id.more);
		emojiContainer = findViewById(R.id.ll_face_container);
		btnContainer = findViewById(R.id.ll_btn_container);
		recordingHint = (TextView) findViewById(R.id.recording_hint);

		findViewById(R.id.chat_back).setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		buttonSetModeKeyboard.setOnClickListener(this);
		buttonSetModeVoice.setOnClickListener(this);
		buttonSend.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		findViewById(R.id.iv_emoticons).setOnClickListener(this);
		findViewById(R.id.btn_picture).setOnClickListener(this);
		findViewById(R.id.btn_take_picture).setOnClickListener(this);
		mEditTextContent.setOnClickListener(this);
		buttonPressToSpeak.setOnTouchListener(new PressToSpeakListener());

		// 表情：两页，每页20个加删除键
		List<View> views = new ArrayList<View>();
		// Each page holds 20 emoji plus the delete key, so 21 cells: ee_1 to ee_20 on the first
		// page and ee_21 to ee_40 on the second.
		views.add(getGridChildView(1, 20));
		views.add(getGridChildView(21, 40));
		((ViewPager) findViewById(R.id.vPager)).setAdapter(new ExpressionPagerAdapter(views));

		// 列表被触摸时收起键盘和更多面板
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				more.setVisibility(View.GONE);
				// Returning false leaves the touch unconsumed, so the list still scrolls and its
				// items still get clicks.
				return false;
			}
		});
	}

	private void setUpView() {
		// The title falls back in order: the nickname extra or the user id for single chats, and
		// for groups the locally known EMGroup, then the stored group row's name, then "群聊".
		// loadGroup later overwrites the group title with name(count).
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_SINGLE) {
			toChatUsername = getIntent().getStringExtra("userId");
			String nickname = getIntent().getStringExtra("nickname");
			titleTv.setText(TextUtils.isEmpty(nickname) ? toChatUsername : nickname);
		} else {
			toChatUsername = getIntent().getStringExtra("groupId");
			groupDao = new GroupDaoImpl(this);
			group = EMGroupManager.getInstance().getGroup(toChatUsername);
			if (group != null) {
				titleTv.setText(group.getGroupName());
			} else {
				List<GroupSqlEntity> lists = groupDao.find(new String[] { "id", "name", "groupid", "activityid", "groupimage",
						"grouptype" }, " groupid = ? ", new String[] { toChatUsername }, null, null, null, null);
				titleTv.setText(lists != null && lists.size() > 0 ? lists.get(0).getName() : "群聊");
			}
			// 打开群聊即清除"有人@我"
			SPUtils.put(this, toChatUsername, false);
			loadGroup();
		}
		// 公众号通知只能查看
		if ("ixuehao_offer".equals(toChatUsername) || "operation".equals(toChatUsername)) {
			// These two fixed ids get no input bar and no settings button, so they can only be
			// read.
			findViewById(R.id.bar_bottom).setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
		}

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.resetUnsetMsgCount();
		// Other screens that show unread counts are told to recount after the reset above.
		EventBus.getDefault().post(new Event.UpdateUnread());

		adapter = new ChatAdapter(this, toChatUsername, chatType, listView);
		listView.setAdapter(adapter);
		adapter.refresh();
		// Jumps to the newest message, which is the last row.
		listView.setSelection(listView.getCount() - 1);

		// 草稿
		String draft = (String) SPUtils.get(this, toChatUsername + "_draft", "");
		// The draft is restored before the TextWatcher is attached, so the watcher doesn't fire
		// for it. That is why the send and more buttons are switched here by hand, and why an @ in
		// the draft doesn't open the member picker.
		if (!TextUtils.isEmpty(draft)) {
			mEditTextContent.setText(SmileUtils.getSmiledText(this, draft), TextView.BufferType.SPANNABLE);
			mEditTextContent.setSelection(mEditTextContent.length());
			buttonSend.setVisibility(View.VISIBLE);
			btnMore.setVisibility(View.GONE);
		}
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				boolean empty = TextUtils.isEmpty(s);
				buttonSend.setVisibility(empty ? View.GONE : View.VISIBLE);
				btnMore.setVisibility(empty ? View.VISIBLE : View.GONE);
				// 群聊中输入@：选择要提醒的群成员
				if (chatType == CHATTYPE_GROUP && count == 1 && s.charAt(start) == '@') {
					selectAite();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Priority 5 on both filters lets these receivers run before lower-priority ones and abort
		// the broadcast for this conversation.
		IntentFilter msgFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		msgFilter.setPriority(5);
		registerReceiver(msgReceiver, msgFilter);
		IntentFilter ackFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
		ackFilter.setPriority(5);
		registerReceiver(ackReceiver, ackFilter);
		registerReceiver(memberReceiver, new IntentFilter("update_chat_mumber"));
		// Needed for onEventMainThread to receive GroupNameEvent; it is undone in onDestroy.
		EventBus.getDefault().register(this);
	}

	/** 从服务器取群信息：标题显示群名(人数)，并告诉群设置界面 */
	private void loadGroup() {
		// The server call runs off the main thread and only the UI updates go back through
		// runOnUiThread. On EaseMobException the title keeps its earlier value.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final EMGroup emGroup = EMGroupManager.getInstance().getGroupFromServer(toChatUsername);
					EMGroupManager.getInstance().createOrUpdateLocalGroup(emGroup);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							group = emGroup;
							// For example, a group named "Study" with 12 members shows as
							// "Study(12)".
							titleTv.setText(emGroup.getGroupName() + "(" + emGroup.getAffiliationsCount() + ")");
							EventBus.getDefault().post(new Event.GroupDetailsEvent(emGroup.getGroupName(), emGroup.getAffiliationsCount()));
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 群名被修改 */
	public void onEventMainThread(Event.GroupNameEvent event) {
		// If loadGroup hasn't finished, group may still be null, and the title then shows the new
		// name without a member count.
		if (toChatUsername.equals(event.getGroupId())) {
			titleTv.setText(group != null ? event.getName() + "(" + group.getAffiliationsCount() + ")" : event.getName());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.chat_back) {
			AppManager.getAppManager().finishActivity(this);
		} else if (id == R.id.container_remove) {
			// A group chat opens GroupSettingActivity with the group id, and a single chat opens
			// PersonalChatSetActivity with the user id and the currently shown title as the
			// nickname.
			Intent intent;
			if (chatType == CHATTYPE_GROUP) {
				intent = new Intent(this, GroupSettingActivity.class);
				intent.putExtra("groupId", toChatUsername);
			} else {
				intent = new Intent(this, PersonalChatSetActivity.class);
				intent.putExtra("otherPhone", toChatUsername);
				intent.putExtra("nickname", titleTv.getText().toString());
			}
			startActivity(intent);
		} else if (id == R.id.btn_send) {
			sendText(mEditTextContent.getText().toString());
		} else if (id == R.id.btn_set_mode_voice) {
			// Voice mode hides the text field and emoji button and shows the hold-to-talk button.
			// The send button is hidden because there is no text to send from this mode.
			hideKeyboard();
			more.setVisibility(View.GONE);
			mEditTextContent.setVisibility(View.GONE);
			findViewById(R.id.iv_emoticons).setVisibility(View.GONE);
			buttonSetModeVoice.setVisibility(View.GONE);
			buttonSetModeKeyboard.setVisibility(View.VISIBLE);
			buttonPressToSpeak.setVisibility(View.VISIBLE);
			buttonSend.setVisibility(View.GONE);
			btnMore.setVisibility(View.VISIBLE);
		} else if (id == R.id.btn_set_mode_keyboard) {
			mEditTextContent.setVisibility(View.VISIBLE);
			findViewById(R.id.iv_emoticons).setVisibility(View.VISIBLE);
			buttonSetModeKeyboard.setVisibility(View.GONE);
			buttonSetModeVoice.setVisibility(View.VISIBLE);
			buttonPressToSpeak.setVisibility(View.GONE);
			// Leaving voice mode restores send or more depending on whether text is already typed,
			// the same rule the TextWatcher applies.
			boolean empty = TextUtils.isEmpty(mEditTextContent.getText());
			buttonSend.setVisibility(empty ? View.GONE : View.VISIBLE);
			btnMore.setVisibility(empty ? View.VISIBLE : View.GONE);
			mEditTextContent.requestFocus();
		} else if (id == R.id.btn_more) {
			hideKeyboard();
			// The more panel is shared by the button grid and the emoji pager. Tapping more closes
			// it only when it is open showing buttons; if emoji were showing, it switches to
			// buttons instead of closing.
			boolean open = more.getVisibility() == View.VISIBLE && btnContainer.getVisibility() == View.VISIBLE;
			more.setVisibility(open ? View.GONE : View.VISIBLE);
			btnContainer.setVisibility(View.VISIBLE);
			emojiContainer.setVisibility(View.GONE);
		} else if (id == R.id.iv_emoticons) {
			hideKeyboard();
			boolean open = more.getVisibility() == View.VISIBLE && emojiContainer.getVisibility() == View.VISIBLE;
			more.setVisibility(open ? View.GONE : View.VISIBLE);
			emojiContainer.setVisibility(View.VISIBLE);
			btnContainer.setVisibility(View.GONE);
		} else if (id == R.id.et_sendmessage) {
			more.setVisibility(View.GONE);
		} else if (id == R.id.btn_picture) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_CODE_LOCAL);
		} else if (id == R.id.btn_take_picture) {
			// The name joins the current user and the current time in milliseconds, so each shot
			// gets its own file in the chat image directory.
			cameraFile = new File(PathUtil.getInstance().getImagePath(), EMChatManager.getInstance().getCurrentUser()
					+ System.currentTimeMillis() + ".jpg");
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
		}
	}

	private void hideKeyboard() {
		KeyBoardUtils.closeKeybord(mEditTextContent, this);
	}

	/** 表情网格：ee_from..ee_to 加删除键 */
	private View getGridChildView(int from, int to) {
		// Builds one emoji page whose item names match public static fields of SmileUtils, with
		// "delete_expression" appended as the last cell.
		View view = LayoutInflater.from(this).inflate(R.layout.expression_gridview, null);
		GridView gv = (GridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			list.add("ee_" + i);
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				if (!"delete_expression".equals(filename)) {
					try {
						// Reflection reads the SmileUtils field named like the cell, for example
						// ee_3, to get the text key to insert. A missing field is only logged.
						String key = (String) SmileUtils.class.getField(filename).get(null);
						// getSelectionStart is -1 when the field has no selection, and it is
						// clamped to 0 so the insert goes at the start.
						int start = Math.max(mEditTextContent.getSelectionStart(), 0);
						mEditTextContent.getText().insert(start, SmileUtils.getSmiledText(ChatActivity.this, key));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// 删除光标前的一个表情或一个字
					int selectionStart = mEditTextContent.getSelectionStart();
					// If the text before the cursor ends with a registered key that begins at the
					// last "[", the whole key is deleted as one emoji; otherwise only the one
					// character before the cursor goes. Nothing happens at position 0.
					if (selectionStart > 0) {
						String tempStr = mEditTextContent.getText().toString().substring(0, selectionStart);
						int i = tempStr.lastIndexOf("[");
						if (i != -1 && SmileUtils.containsKey(tempStr.substring(i, selectionStart))) {
							mEditTextContent.getEditableText().delete(i, selectionStart);
						} else {
							mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
						}
					}
				}
			}
		});
		return view;
	}

	/** 选择要@的群成员 */
	private void selectAite() {
		// The member list comes from the group object, so the picker can't open until the group is
		// known.
		if (group == null) {
			return;
		}
		ArrayList<String> members = new ArrayList<String>(group.getMembers());
		// The current user is removed so nobody can @ themselves.
		members.remove(EMChatManager.getInstance().getCurrentUser());
		Intent intent = new Intent(this, SelectAiteActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("selected_phone", members);
		bundle.putString("title", "选择提醒的人");
		bundle.putBoolean("limited", true);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_AITE);
	}

	/** 在光标处插入 prefix + name + 空格，记下被@的人 */
	private void addAite(String name, String phone, String prefix) {
		// The text is inserted at the cursor, clamped to 0 when there is no selection. The id is
		// added to aiteList only once, however many times the same person is mentioned.
		int start = Math.max(mEditTextContent.getSelectionStart(), 0);
		mEditTextContent.getText().insert(start, prefix + name + " ");
		if (!aiteList.contains(phone)) {
			aiteList.add(phone);
		}
		mEditTextContent.requestFocus();
	}

	private void sendText(String content) {
		// Empty text is ignored, so tapping send on an empty field does nothing.
		if (content.length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		// Mentioned ids go out comma-joined in "notification", for example "a,b", along with the
		// group id, and only on group messages.
		if (chatType == CHATTYPE_GROUP && !aiteList.isEmpty()) {
			message.setAttribute("notification", TextUtils.join(",", aiteList));
			message.setAttribute("group", toChatUsername);
		}
		// Cleared on every send, so mentions never carry over to the next message, including in
		// single chats.
		aiteList.clear();
		sendMessage(message);
		mEditTextContent.setText("");
	}

	private void sendPicture(String filePath) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		message.addBody(new ImageMessageBody(new File(filePath)));
		sendMessage(message);
		// Closes the more panel that the picture buttons were opened from.
		more.setVisibility(View.GONE);
	}

	/**
	 * length is in whole seconds, as returned by stopRecording.
	 */
	private void sendVoice(String filePath, int length) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
		message.addBody(new VoiceMessageBody(new File(filePath), length));
		sendMessage(message);
	}

	/** 加到会话里（状态 CREATE），由 ChatAdapter 显示时发出 */
	private void sendMessage(EMMessage message) {
		// The group chat type has to be set before the message is added, and the receipt is always
		// the conversation id.
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		setUserAttributes(message);
		message.setReceipt(toChatUsername);
		conversation.addMessage(message);
		// 将发送过的消息置顶
		SPUtils.put(this, toChatUsername + Config.TOP_TIME, System.currentTimeMillis());
		adapter.refresh();
		listView.setSelection(listView.getCount() - 1);
	}

	/** 发送者的资料随消息带给对方 */
	private void setUserAttributes(EMMessage message) {
		// Every outgoing message, including forwards, carries the sender's icon, nickname, phone
		// and school, with "activity" set to false.
		UserUtils user = UserUtils.getInstance(this);
		message.setAttribute("activity", false);
		message.setAttribute("usericon", user.getIcon());
		message.setAttribute("username", user.getNickName());
		message.setAttribute("userphone", user.getPhone());
		message.setAttribute("userschool", user.getSchool());
	}

	/** 把一条消息转发给一个用户 */
	private void forward(EMMessage source, String userId) {
		// Only text, and images that still have a local file, are rebuilt into a new message; any
		// other body returns without sending. No chat type is set, and the copy is sent straight
		// through EMChatManager with no callback instead of being added to this conversation.
		MessageBody body = source.getBody();
		EMMessage message = EMMessage.createSendMessage(source.getType());
		if (body instanceof TextMessageBody) {
			message.addBody(new TextMessageBody(((TextMessageBody) body).getMessage()));
		} else if (body instanceof ImageMessageBody && ((FileMessageBody) body).getLocalUrl() != null) {
			message.addBody(new ImageMessageBody(new File(((FileMessageBody) body).getLocalUrl())));
		} else {
			return;
		}
		setUserAttributes(message);
		message.setReceipt(userId);
		SPUtils.put(this, userId + Config.TOP_TIME, System.currentTimeMillis());
		EMChatManager.getInstance().sendMessage(message, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before the RESULT_OK test because the context menu answers with its own result
		// codes. The position is range-checked since the list may have changed while the menu was
		// open.
		if (requestCode == REQUEST_CODE_CONTEXT_MENU && data != null) {
			int position = data.getIntExtra("position", -1);
			if (position < 0 || position >= adapter.getCount()) {
				return;
			}
			EMMessage message = adapter.getItem(position);
			if (resultCode == ContextMenu.RESULT_CODE_COPY) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(((TextMessageBody) message.getBody()).getMessage());
			} else if (resultCode == ContextMenu.RESULT_CODE_DELETE) {
				conversation.removeMessage(message.getMsgId());
				adapter.refresh();
				// Keeps the list near the removed message, one row above it and never below 0.
				listView.setSelection(Math.max(position - 1, 0));
			} else if (resultCode == ContextMenu.RESULT_CODE_FORWARD) {
				// The message position is remembered because SelectPersonActivity returns only the
				// chosen phones. It is started with empty preselection lists.
				forwardPosition = position;
				Intent intent = new Intent(this, SelectPersonActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("selected_phone", new ArrayList<String>());
				bundle.putStringArrayList("selected_name", new ArrayList<String>());
				bundle.putString("title", "转发");
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_FORWARD);
			}
			return;
		}
		// Every request below only acts on a confirmed result; a cancel leaves everything
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE_CAMERA) {
			// The camera may return without writing the file, so existence is checked before
			// sending.
			if (cameraFile != null && cameraFile.exists()) {
				sendPicture(cameraFile.getAbsolutePath());
			}
		} else if (requestCode == REQUEST_CODE_LOCAL) {
			if (data != null && data.getData() != null) {
				// The gallery returns a content Uri, while the image body needs a File, so the
				// picture is copied into the chat image directory first. A null path means the
				// copy failed.
				String path = copyPicture(data.getData());
				if (path != null) {
					sendPicture(path);
				} else {
					showToast("找不到图片");
				}
			}
		} else if (requestCode == REQUEST_CODE_AITE) {
			ArrayList<String> names = data.getStringArrayListExtra("new_select");
			ArrayList<String> phones = data.getStringArrayListExtra("new_select_phone");
			// Names and phones are paired by index, and the loop stops at the shorter list.
			for (int i = 0; names != null && phones != null && i < names.size() && i < phones.size(); i++) {
				// 第一个名字接在已输入的@后面
				addAite(names.get(i), phones.get(i), i == 0 ? "" : "@");
			}
		} else if (requestCode == REQUEST_CODE_FORWARD) {
			ArrayList<String> phones = data.getStringArrayListExtra("new_select_phone");
			if (phones != null && forwardPosition >= 0 && forwardPosition < adapter.getCount()) {
				for (String phone : phones) {
					// Each chosen phone is turned into a chat user id with MD5Util.getmd5, and the
					// same message is sent separately to each one.
					forward(adapter.getItem(forwardPosition), MD5Util.getmd5(phone));
				}
				showToast("转发成功");
			}
		}
	}

	/** 把相册里选中的图片复制到聊天图片目录 */
	private String copyPicture(Uri uri) {
		// Returns the copy's absolute path, or null after any exception while opening, reading or
		// writing.
		File file = new File(PathUtil.getInstance().getImagePath(), EMChatManager.getInstance().getCurrentUser()
				+ System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Ignores null streams and only logs an IOException from close, so the finally block in
	 * copyPicture can run for both streams even after they are closed or failed to open.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 按住说话：松开发送，上滑取消 */
	private class PressToSpeakListener implements View.OnTouchListener {
		/**
		 * Touch Y is relative to the button, so a negative Y means the finger has moved above it,
		 * which is the cancel gesture.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				startRecording();
				return true;
			case MotionEvent.ACTION_MOVE:
				recordingHint.setText(event.getY() < 0 ? "松开手指，取消发送" : "手指上滑，取消发送");
				return true;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				// Captured before stopRecording, which sets recorder back to null, so the check
				// below can still tell whether recording had started.
				boolean recording = recorder != null;
				int length = stopRecording();
				// A recording that is cancelled or never started is deleted. Lengths are whole
				// seconds, so under one second (for example 900 ms gives 0) counts as too short.
				if (event.getY() < 0 || !recording) {
					voiceFile.delete();
				} else if (length < 1) {
					voiceFile.delete();
					showToast("录音时间太短");
				} else {
					sendVoice(voiceFile.getAbsolutePath(), length);
				}
				return true;
			// Any other action, such as a cancel, stops a running recording and throws the file
			// away.
			default:
				v.setPressed(false);
				if (recorder != null) {
					stopRecording();
					voiceFile.delete();
				}
				return false;
			}
		}
	}

	/**
	 * If setup or start fails, the recorder is released and left null so the touch handler sees no
	 * recording. recordStart is still set.
	 */
	private void startRecording() {
		voiceFile = new File(PathUtil.getInstance().getVoicePath(), EMChatManager.getInstance().getCurrentUser()
				+ System.currentTimeMillis() + ".amr");
		recordingHint.setText("手指上滑，取消发送");
		recordingHint.setVisibility(View.VISIBLE);
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voiceFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
		}
		recordStart = System.currentTimeMillis();
	}

	/** 停止录音，返回时长（秒） */
	private int stopRecording() {
		recordingHint.setVisibility(View.GONE);
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
		return (int) ((System.currentTimeMillis() - recordStart) / 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			conversation.resetUnsetMsgCount();
			adapter.refresh();
		}
	}

	@Override
	protected void onPause() {
		// The current text is always written, so an empty field overwrites the old draft and
		// nothing is restored next time.
		super.onPause();
		// 保存草稿
		SPUtils.put(this, toChatUsername + "_draft", mEditTextContent.getText().toString());
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open more panel and leaves the screen only on the next press.
		if (more.getVisibility() == View.VISIBLE) {
			more.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points here, since a newer ChatActivity may
		// have replaced it.
		if (activityInstance == this) {
			activityInstance = null;
		}
		// An IllegalArgumentException from unregistering a receiver that isn't registered is
		// ignored.
		try {
			unregisterReceiver(msgReceiver);
			unregisterReceiver(ackReceiver);
			unregisterReceiver(memberReceiver);
		} catch (IllegalArgumentException e) {
			// 未注册
		}
		// Pairs with the register in setUpView so events stop arriving after destruction.
		EventBus.getDefault().unregister(this);
	}
}
