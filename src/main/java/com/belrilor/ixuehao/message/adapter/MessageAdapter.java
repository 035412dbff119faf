package com.belrilor.ixuehao.message.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.cmd.HttpRequestManager;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.circle.utils.SchoolUtils;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.me.dao.impl.GroupDaoImpl;
import com.belrilor.ixuehao.me.dao.impl.UserDaoImpl;
import com.belrilor.ixuehao.me.entity.UsersResponseEntity;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.me.model.UserSqlEntity;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.IxuehaoActivity;
import com.belrilor.ixuehao.message.MessageActivity;
import com.belrilor.ixuehao.message.db.InviteMessgeDao;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.message.widget.ActionSheet;
import com.belrilor.ixuehao.other.OfferBean;
import com.belrilor.ixuehao.utils.ACache;
import com.belrilor.ixuehao.utils.GroupFaceUtil;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.SPUtils;
import com.belrilor.ixuehao.utils.TopListUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.FastImageActionSheet;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;
import com.belrilor.ixuehao.widget.imagechooser.log.L;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Conversation list adapter. A row is a group, one of the fixed accounts "ixuehao",
 * "ixuehao_offer" or "operation", or a friend, and each kind fills the row differently.
 */
public class MessageAdapter extends BaseAdapter implements
		ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {
	private Activity context;
	private List<EMConversation> list;
	/**
	 * User id to local user row, filled by loadConversationsWithRecentChat. getView fetches users
	 * that are missing from it.
	 */
	private HashMap<String, UserSqlEntity> hashMap;
	/**
	 * Group ids that had no local group row. getView only checks it for null before fetching such
	 * groups.
	 */
	private HashMap<String, String> groupMap;
	private GroupDaoImpl groupDao;
	private UserDaoImpl userDao;
	/**
	 * Index of the most recently long-pressed row, read by both delete paths.
	 */
	private int positions;
	/**
	 * Shared by every row so that only one group composite is built at a time.
	 */
	private Object lock;
	private MessageActivity instance;

	private ImageSize mGroupIconSize;

	public MessageAdapter(Activity context, int textViewResourceId,
			List<EMConversation> list, HashMap<String, UserSqlEntity> hashMap,
			HashMap<String, String> groupMap, GroupDaoImpl groupDao,
			UserDaoImpl userDao, MessageActivity instance) {
		this.context = context;
		this.list = list;
		this.hashMap = hashMap;
		this.groupMap = groupMap;
		this.groupDao = groupDao;
		this.userDao = userDao;
		lock = new Object();
		this.instance = instance;
		// Target size of each member tile loaded for a group composite.
		mGroupIconSize = new ImageSize(50, 50);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_message_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final EMConversation conversation = (EMConversation) getItem(position);
		boolean isGroup = (conversation.getIsGroup());
		if (conversation.getUnreadMsgCount() > 0) {
			// 显示与此用户的消息未读数
			holder.unread_msg_number.setText(String.valueOf(conversation
					.getUnreadMsgCount()));
			holder.unread_msg_number.setVisibility(View.VISIBLE);
		} else {
			holder.unread_msg_number.setVisibility(View.INVISIBLE);
		}
		// Pinned rows get a tinted background and the pin icon. Other rows are reset explicitly
		// because row views are recycled.
		if (TopListUtils.getInstance(context).contain(
				conversation.getUserName())) {
			holder.contentLayout.setBackgroundColor(Color.parseColor("#F5F2F0"));
			holder.chatTop.setVisibility(View.VISIBLE);
		} else {
			holder.contentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			holder.chatTop.setVisibility(View.GONE);
		}

		if (isGroup) {
			holder.message_head.setTag(conversation.getUserName());
			// 群组消息
			if (conversation.getMsgCount() != 0) {
				// For a group conversation the last message's recipient is the group id used for
				// the local lookup.
				List<GroupSqlEntity> groupList = groupDao
						.find(new String[] { "id", "name", "groupid",
								"activityid", "groupimage", "grouptype" },
								" groupid = ? ", new String[] { conversation
										.getLastMessage().getTo() }, null,
								null, null, null);
				if (groupList != null && groupList.size() > 0) {
					holder.message_item_nickname.setText(groupList.get(0)
							.getName());
					// The group is refreshed from the server off the UI thread. The local copy is
					// updated before the avatar is drawn on the UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								final EMGroup group = EMGroupManager
										.getInstance().getGroupFromServer(
												conversation.getUserName());
								EMGroupManager.getInstance()
										.createOrUpdateLocalGroup(group);
								context.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										setGroupPhoto(holder,
												groupList.get(0).grouptype,
												group.getMembers(),
												group.getId());
									}
								});
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else if (groupMap != null) {

					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								final EMGroup group = EMGroupManager
										.getInstance().getGroupFromServer(
												conversation.getUserName());
								EMGroupManager.getInstance()
										.createOrUpdateLocalGroup(group);
								context.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (group != null) {
											holder.message_item_nickname
													.setText(group
															.getGroupName());

											String description = group
													.getDescription();
											// A null, empty or "0000" description gives a local
											// group row with an empty type. The raw description is
											// stored as its activity id.
											if (description == null
													|| "".equals(description)
													|| "0000"
															.equals(description)) {
												setGroupPhoto(holder, "",
														group.getMembers(),
														group.getId());
												GroupSqlEntity addGroup = new GroupSqlEntity();
												addGroup.setGroupid(group
														.getGroupId());
												addGroup.setActivityid(group
														.getDescription());
												addGroup.setGrouptype("");
												addGroup.setName(group
														.getGroupName());
												addGroup.setGroupimage("");
												groupDao.insert(addGroup);
											} else {
												// A description of the form "type|activityid" is
												// split at the first bar. "a|b|c" gives type "a" and
												// activityid "b|c".
												if (description.contains("|")) {
													GroupSqlEntity addGroup = new GroupSqlEntity();
													String type = description
															.substring(
																	0,
																	description
																			.indexOf("|"));
													addGroup.setGrouptype(type);
													String activityid = description
															.substring(
																	description
																			.indexOf("|") + 1,
																	description
																			.length());
													addGroup.setActivityid(activityid);
													addGroup.setGroupid(group
															.getGroupId());
													addGroup.setName(group
															.getGroupName());
													addGroup.setGroupimage("");
													groupDao.insert(addGroup);
													setGroupPhoto(holder, type,
															group.getMembers(),
															group.getId());
												} else {
													// A description with no bar is taken as an activity
													// id. The activity's "type" is fetched, and
													// GroupTask stores it and draws the avatar.
													String url = AppContacts.url("http://203.0.113.10:8888/")
															+ "activity/"
															+ group.getDescription();
													new GroupTask(group, holder)
															.execute(url);
												}
											}
										}

									}
								});
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}

				if (conversation != null && conversation.getLastMessage() != null && holder.message_message != null) {
					getSetsql1(conversation.getLastMessage().getFrom(),
							holder.message_message, conversation);
				}

				// A stored TOP_TIME of 0 means the conversation was never pinned or unpinned, so
				// the last message's time is shown. Otherwise the time of the latest pin action is
				// shown instead.
				if (((Long) SPUtils.get(
						context,
						conversation.getUserName() + Config.TOP_TIME,
						Long.valueOf("0"))).longValue() == 0) {
					holder.message_item_time.setText(DateUtils
							.getTimestampString(new Date(conversation
									.getLastMessage().getMsgTime())));
				} else {
					holder.message_item_time.setText(DateUtils
							.getTimestampString(new Date(((Long) SPUtils.get(
									context,
									conversation.getUserName() + Config.TOP_TIME,
									Long.valueOf("0"))).longValue())));

				}

			}

			// Opening the group clears the flag stored under the group id. getSetsql1 reads that
			// flag to show the "[有人@我]" marker.
			holder.message_linear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 进入群聊
					Intent intent = new Intent();
					intent.setClass(context, ChatActivity.class);
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					intent.putExtra("groupId", conversation.getLastMessage()
							.getTo());
					context.startActivity(intent);
					SPUtils.put(context, conversation.getLastMessage().getTo(),
							false);
				}
			});
		}

		if (!isGroup) {
			// The head view is tagged with the user name, which setGroupPhoto's tag checks compare
			// against.
			holder.message_head.setTag(conversation.getUserName());
			// 点对点消息（包括公众号）
			if (conversation.getUserName().equals("ixuehao")) {// 爱学号
				holder.message_item_nickname.setText("爱学号官方");
				ImageLoader.getInstance().displayImage(
						"drawable://2130837798",
						holder.message_head);
				
				if (conversation.getMsgCount() != 0) {
					EMMessage lastMessage = conversation.getLastMessage();
					// A non-empty draft saved under the user name plus "_draft" takes precedence
					// over the last message.
					if (!SPUtils.get(
							context,
							lastMessage.getUserName() + "_draft",
							(Object) ("")).toString().isEmpty()) {
						String content = "[草稿] "
								+ SPUtils
										.get(context,
												lastMessage.getUserName()
														+ "_draft",
												(Object) (""))
										.toString();
						SpannableStringBuilder builder = new SpannableStringBuilder(
								content);
						int begin = 0;
						int end = 4;
						ForegroundColorSpan redSpan = new ForegroundColorSpan(
								context.getResources().getColor(
										R.color.red));
						builder.setSpan(redSpan, begin, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						holder.message_message
						.setText(
								SmileUtils
										.getSmiledText(
												context,
												builder),
								BufferType.SPANNABLE);
					}else{
						// This compares against the string getMessageDigest returns for voice, so
						// the two must stay in sync. Voice is red only when unheard and not sent
						// by the current user, and grey otherwise.
						if (getMessageDigest(lastMessage, (context)).equals("[语音]")) {
							SpannableStringBuilder builder = new SpannableStringBuilder(
									"[语音]");
							ForegroundColorSpan span = (!lastMessage.isListened() && !lastMessage
									.getFrom().equals(
											MD5Util.getmd5(UserUtils
													.getInstance(context).getPhone()))) ? new ForegroundColorSpan(
									context.getResources().getColor( R.color.red))
									: new ForegroundColorSpan(context.getResources()
											.getColor( R.color.grey));
							builder.setSpan(span, 0, ("[语音]")
									.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							holder.message_message.setText(builder);
						} else {
							holder.message_message
									.setText(
											SmileUtils
													.getSmiledText(
															context,
															getMessageDigest(
																	lastMessage,
																	(context))),
											BufferType.SPANNABLE);

						}
					}
					if (((Long) SPUtils.get(
							context,
							conversation.getUserName() + Config.TOP_TIME,
							Long.valueOf("0"))).longValue() == 0) {
						holder.message_item_time.setText(DateUtils
								.getTimestampString(new Date(conversation
										.getLastMessage().getMsgTime())));
					} else {
						holder.message_item_time.setText(DateUtils
								.getTimestampString(new Date(((Long) SPUtils.get(
										context,
										conversation.getUserName() + Config.TOP_TIME,
										Long.valueOf("0"))).longValue())));

					}
				}
				holder.message_linear.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								IxuehaoActivity.class);
						context.startActivity(intent);
					}
				});
			} else if (conversation.getUserName().equals("ixuehao_offer")) {// 招职通知
				holder.message_item_nickname.setText("招聘录取通知");
				com.belrilor.ixuehao.utils.ImageLoader.load(holder.message_head, AppContacts.url("http://img.example/120.png"));
				if (conversation.getMsgCount() != 0) {
					TextMessageBody body = (TextMessageBody) conversation
							.getLastMessage().getBody();
					// This account's last message must be a text body holding OfferBean JSON. A
					// type equal to Config.PART picks the hired wording.
					OfferBean bean = JSONObject.parseObject(body.getMessage(),
							OfferBean.class);
					if (bean.getType().equals(Config.PART)) {
						holder.message_message.setText("恭喜您已被我公司录取");
					} else {
						holder.message_message.setText("恭喜您已通过我公司初步筛选");
					}
					if (((Long) SPUtils.get(
							context,
							conversation.getUserName() + Config.TOP_TIME,
							Long.valueOf("0"))).longValue() == 0) {
						holder.message_item_time.setText(DateUtils
								.getTimestampString(new Date(conversation
										.getLastMessage().getMsgTime())));
					} else {
						holder.message_item_time.setText(DateUtils
								.getTimestampString(new Date(((Long) SPUtils.get(
										context,
										conversation.getUserName() + Config.TOP_TIME,
										Long.valueOf("0"))).longValue())));

					}
				}
				holder.message_linear.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
						intent.putExtra("icon", AppContacts.url("http://img.example/120.png"));
						intent.putExtra("nickname", "招聘录取通知");
						intent.putExtra("userId", "ixuehao_offer");
						intent.setClass(context, ChatActivity.class);
						context.startActivity(intent);
					}
				});
			} else if (conversation.getUserName().equals("operation")) {// 今日校点
				holder.message_item_nickname.setText("今日校点");
				holder.message_head
						.setImageResource(R.drawable.today_news_head);
				if (conversation.getMsgCount() != 0) {
					EMMessage lastMessage = conversation.getLastMessage();
					if (((Long) SPUtils.get(
							context,
							conversation.getUserName() + Config.TOP_TIME,
							Long.valueOf("0"))).longValue() == 0) {
						holder.message_item_time.setText(DateUtils
								.getTimestampString(new Date(conversation
										.getLastMessage().getMsgTime())));
					} else {
						holder.message_item_time.setText(DateUtils
								.getTimestampString(new Date(((Long) SPUtils.get(
										context,
										conversation.getUserName() + Config.TOP_TIME,
										Long.valueOf("0"))).longValue())));

					}
					holder.message_message.setText(
							SmileUtils.getSmiledText(context,
									getMessageDigest(lastMessage, (context))),
							BufferType.SPANNABLE);
				}
				holder.message_linear.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
						intent.putExtra("icon", AppContacts.url("http://img.example/120.png"));
						intent.putExtra("nickname", "今日校点");
						intent.putExtra("userId", "operation");
						intent.setClass(context, ChatActivity.class);
						context.startActivity(intent);
					}
				});
			} else {// 普通朋友
				L.i(conversation.getUserName() + " ==adapter==" + hashMap.get(conversation.getUserName() + " ==" + hashMap));
				// A conversation whose name equals the current user's own id gets no nickname,
				// preview, time or click handler in this branch.
				if (!conversation.getUserName().equals(
						MD5Util.getmd5(UserUtils.getInstance(context)
								.getPhone()))) {
					// Friends already in hashMap are drawn at once. Otherwise a placeholder is
					// shown and UserTask fills the nickname and head into this holder.
					if (hashMap.get(conversation.getUserName()) != null) {
						holder.message_item_nickname.setText(hashMap.get(
								conversation.getUserName()).getNickname());
						holder.message_head
								.setImageResource(R.drawable.default_head);
						ImageLoader.getInstance().displayImage(
								hashMap.get(conversation.getUserName())
										.getUserimage(), holder.message_head,
								Config.gvOptions);
					} else {
						holder.message_item_nickname.setText("昵称获取中");
						String userUrl = AppContacts.url("http://203.0.113.10:8888/") + "user/"
								+ conversation.getUserName();
						new UserTask(conversation.getUserName(), null,
								conversation, holder, false, false)
								.execute(userUrl);
					}
					if (conversation.getMsgCount() != 0) {
						EMMessage lastMessage = conversation.getLastMessage();
						if (!SPUtils.get(context, lastMessage.getUserName()
								+ "_draft", (Object) (""))
								.toString().isEmpty()) {
							String content = "[草稿] "
									+ SPUtils
											.get(context, lastMessage
													.getUserName()
													+ "_draft",
													(Object) (""))
											.toString();
							SpannableStringBuilder builder = new SpannableStringBuilder(
									content);
							int begin = 0;
							int end = 4;
							ForegroundColorSpan redSpan = new ForegroundColorSpan(
									context.getResources()
											.getColor(R.color.red));
							builder.setSpan(redSpan, begin, end,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							holder.message_message.setText(SmileUtils
									.getSmiledText(context, builder),
									BufferType.SPANNABLE);
						} else {
							if (getMessageDigest(lastMessage, (context))
									.equals("[语音]")) {
								SpannableStringBuilder builder = new SpannableStringBuilder(
										"[语音]");
								ForegroundColorSpan span = (!lastMessage
										.isListened() && !lastMessage.getFrom()
										.equals(MD5Util.getmd5(UserUtils
												.getInstance(context)
												.getPhone()))) ? new ForegroundColorSpan(
										context.getResources().getColor(
												R.color.red))
										: new ForegroundColorSpan(context
												.getResources().getColor(
														R.color.grey));
								builder.setSpan(span, 0, ("[语音]")
										.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								holder.message_message.setText(builder);
							} else {
								holder.message_message
										.setText(
												SmileUtils
														.getSmiledText(
																context,
																getMessageDigest(
																		lastMessage,
																		(context))),
												BufferType.SPANNABLE);
							}
						}

						if (((Long) SPUtils.get(
								context,
								conversation.getUserName() + Config.TOP_TIME,
								Long.valueOf("0"))).longValue() == 0) {
							holder.message_item_time.setText(DateUtils
									.getTimestampString(new Date(conversation
											.getLastMessage().getMsgTime())));
						} else {
							holder.message_item_time.setText(DateUtils
									.getTimestampString(new Date(((Long) SPUtils
											.get(context, conversation
													.getUserName()
													+ Config.TOP_TIME,
													Long.valueOf("0")))
											.longValue())));

						}
					}
					holder.message_linear
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The chat is opened from hashMap first, then the local user
									// table. Only when both miss does UserTask fetch the user and
									// open the chat itself.
									if (hashMap
											.get(conversation.getUserName()) != null) {
										Intent intent = new Intent();
										intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
										intent.putExtra(
												"icon",
												hashMap.get(conversation
														.getUserName())
														.getUserimage());
										intent.putExtra(
												"nickname",
												hashMap.get(conversation
														.getUserName())
														.getNickname());
										intent.putExtra(
												"userId",
												hashMap.get(conversation
														.getUserName())
														.getUsermd());
										intent.setClass(context,
												ChatActivity.class);
										context.startActivity(intent);
									} else {
										final List<UserSqlEntity> lists = userDao
												.find(new String[] { "id",
														"nickname", "userimage",
														"usermd" },
														" usermd = ? ",
														new String[] { conversation
																.getUserName() },
														null, null, null, null);

										if (lists != null && lists.size() > 0) {
											Intent intent = new Intent();
											intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
											intent.putExtra("icon", lists
													.get(0).getUserimage());
											intent.putExtra("nickname", lists
													.get(0).getNickname());
											intent.putExtra("userId", lists
													.get(0).getUsermd());
											intent.setClass(context,
													ChatActivity.class);
											context.startActivity(intent);
										} else {
											String userUrl = AppContacts.url("http://203.0.113.10:8888/")
													+ "user/"
													+ conversation
															.getUserName();
											new UserTask(
													conversation.getUserName(),
													null, conversation, null,
													false, true)
													.execute(userUrl);
										}
									}
								}
							});
				}
			}
		}
		holder.message_linear.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Records which row was long-pressed, because the delete handlers read positions
				// rather than the captured position.
				positions = position;
				boolean isTop = TopListUtils.getInstance(context).getTopList()
						.contains(list.get(positions).getUserName());
				String s = isTop ? "取消置顶" : "置顶聊天";
				List<String> itemList = new ArrayList<String>();
				itemList.add(s);
				itemList.add("删除");
				itemList.add("取消");

				FastImageActionSheet.showSheet(context,
						new FastImageActionSheet.OnImageclickSelected() {
							@Override
							public void onimageClick(int whichButton) {
								if (0 == whichButton) {
									if (isTop) {
										TopListUtils.getInstance(context)
												.delete(conversation
														.getUserName());
										// Unpinning also records the current time, so afterwards
										// this row shows and sorts by the unpin time rather than
										// its last message.
										SPUtils.put(
												context,
												conversation.getUserName()
														+ Config.TOP_TIME,
												System.currentTimeMillis());
										instance.refresh();
									} else {
										// Pinning moves the conversation to the front of the
										// backing list and records the pin time before the
										// activity refreshes.
										EMConversation emConversation = list
												.get(position);
										list.remove(position);
										list.add(0, emConversation);
										TopListUtils.getInstance(context)
												.insert(emConversation
														.getUserName());
										SPUtils.put(
												context,
												emConversation.getUserName()
														+ Config.TOP_TIME,
												System.currentTimeMillis());
										instance.refresh();
									}
								} else if (1 == whichButton) {
									// Deletes in this order: invite records, the SDK conversation,
									// the unread count, the list entry, then any pin. UpdateUnread
									// is posted last so other unread badges are recomputed after
									// the removal.
									EMConversation tobeDeleteCons = (EMConversation) getItem(positions);
									InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(
											context);
									inviteMessgeDao.deleteMessage(tobeDeleteCons
											.getUserName());
									EMChatManager.getInstance()
											.deleteConversation(
													tobeDeleteCons
															.getUserName(),
													tobeDeleteCons.isGroup());
									list.get(positions)
											.resetUnsetMsgCount();
									list.remove(positions);

									if (TopListUtils.getInstance(context)
											.contain(tobeDeleteCons.getUserName())) {
										TopListUtils.getInstance(context)
												.delete(tobeDeleteCons
														.getUserName());
									}
									instance.refresh();
									EventBus.getDefault().post(
											new Event.UpdateUnread());
								}
							}
						}, null, itemList);

				// Returning true consumes the long press.
				return true;
			}
		});

		// This runs after every branch above, so a last message whose invitetype is 1, 2 or 8
		// replaces any preview set earlier, draft and @ marker included. Each label such as
		// "[活动邀请]" is six characters, which is why the red span is 0 to 6. If the attribute lookup
		// throws, the preview set earlier stays.
		try {
			if (conversation.getLastMessage().getIntAttribute("invitetype") == 2) {
				String content = "[活动邀请]"
						+ getMessageDigest(conversation.getLastMessage(),
								(context));
				SpannableStringBuilder builder = new SpannableStringBuilder(
						content);
				ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
				builder.setSpan(span, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.message_message.setText(builder,
						android.widget.TextView.BufferType.SPANNABLE);

			} else if (conversation.getLastMessage().getIntAttribute(
					"invitetype") == 1) {
				String content = "[活动分享]"
						+ getMessageDigest(conversation.getLastMessage(),
								(context));
				SpannableStringBuilder builder = new SpannableStringBuilder(
						content);
				ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
				builder.setSpan(span, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.message_message.setText(builder,
						android.widget.TextView.BufferType.SPANNABLE);
			} else if (conversation.getLastMessage().getIntAttribute(
					"invitetype") == 8) {
				String content = "[帖子分享]"
						+ getMessageDigest(conversation.getLastMessage(),
								(context));
				SpannableStringBuilder builder = new SpannableStringBuilder(
						content);
				ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
				builder.setSpan(span, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.message_message.setText(builder,
						android.widget.TextView.BufferType.SPANNABLE);
			}
		} catch (EaseMobException e1) {
			e1.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Draws a group's avatar from up to four member icons, taking members in reverse order so the
	 * last-listed members come first. getView tags the head view with the conversation id, and a
	 * bitmap is only applied while the tag still matches the group id, because a recycled row may
	 * by then show another conversation.
	 */
	private void setGroupPhoto(final ViewHolder holder, String grouptype,
			List<String> list, final String groupId) {
		List<String> receive = new ArrayList<String>();
		for (int i = list.size() - 1; i >= 0; i--) {
			receive.add(list.get(i));
		}
		if (!groupId.equals(holder.message_head.getTag()))
			return;
		holder.message_head
				.setImageResource(R.drawable.chat_group_head);
		// A cached composite icon is reused when its member-count key is missing, when the group
		// has more than four members, or when the member count equals the cached count. A cached
		// count of 3 with 4 members rebuilds the icon; 6 members reuses it, since at most four
		// tiles are ever drawn.
		if (ACache.get(context).getAsString(groupId + Config.GROUP_ICON) != null
				&& (ACache.get(context).getAsString(
						groupId + Config.GROUP_ICON_SIZE) == null
						|| receive.size() > 4 || receive.size() == Integer
						.parseInt(ACache.get(context).getAsString(
								groupId + Config.GROUP_ICON_SIZE)))) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (holder.message_head.getTag().equals(groupId))
						holder.message_head.setImageBitmap(ACache.get(context)
								.getAsBitmap(groupId + Config.GROUP_ICON));
				}
			});

			return;
		}

		// A null type always shows the default group head. An empty string still goes on to build
		// a composite.
		if (grouptype != null) {
			List<Bitmap> bitmaps = new ArrayList<Bitmap>();
			int len = Math.min(4, receive.size());
			List<String> phones = new ArrayList<String>();
			final List<String> icons = new ArrayList<String>();
			for (int i = 0; i < len; i++) {
				// Members whose icon URL is cached under their id plus Config.ICON go straight to
				// the icon list. The rest are collected for one server lookup.
				if (ACache.get(context).getAsString(
						receive.get(i) + Config.ICON) == null)
					phones.add(receive.get(i));
				else
					icons.add(ACache.get(context).getAsString(
							receive.get(i) + Config.ICON));
			}
			try {
				// Every icon URL is already known, so the tiles load and the composite is built on
				// a worker thread, and the result is applied on the UI thread. The lock serializes
				// composite building across rows.
				if (phones.size() == 0) {
					Thread iconLoader = new Thread(new Runnable() {
						@Override
						public void run() {
							synchronized (lock) {
								for (String urlString : icons) {
									Bitmap bitmap = ImageLoader.getInstance()
											.loadImageSync(urlString, mGroupIconSize,
													Config.headOptions);
									if (bitmap != null)
										bitmaps.add(bitmap);
								}
								final Bitmap bitmap = GroupFaceUtil.createGroupFace(2,
										context,
										bitmaps.toArray(new Bitmap[bitmaps.size()]));
								final int size = bitmaps.size();
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (bitmap != null
												&& holder.message_head.getTag().equals(groupId)) {
											holder.message_head.setImageBitmap(bitmap);
											uploadGroupIcon(groupId + Config.GROUP_ICON,
													groupId + Config.GROUP_ICON_SIZE, bitmap,
													size);
										}
									}
								});
							}
						}
					});
					iconLoader.start();
					return;
				}
				// Icons returned by the server are cached per member for one day and appended to
				// the already known URLs. The composite is then built the same way as the
				// all-cached path.
				HttpRequestManager.getUser(context, phones,
						new JsonHttpResponseHandler("UTF-8") {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers,
									org.json.JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								if (SchoolUtils.isSuccess(statusCode, response))
									try {
										List<UsersResponseEntity> temp = JSONArray
												.parseArray(
														response.getJSONArray(
																"results")
																.toString(),
														UsersResponseEntity.class);
										for (UsersResponseEntity usersResponseEntity : temp) {
											icons.add(usersResponseEntity
													.getInfo().getIcon());
											ACache.get(context).put(
													usersResponseEntity
															.getPhone()
															+ Config.ICON,
													usersResponseEntity
															.getInfo()
															.getIcon(),
													Config.ONEDAY);
										}
										synchronized (lock){
											Thread iconLoader = new Thread(new Runnable() {
												@Override
												public void run() {
													for (String urlString : icons) {
														Bitmap bitmap = ImageLoader.getInstance()
																.loadImageSync(urlString, mGroupIconSize,
																		Config.headOptions);
														if (bitmap != null)
															bitmaps.add(bitmap);
													}
												}
											});
											iconLoader.start();
											iconLoader.join();
											Bitmap bitmap = GroupFaceUtil.createGroupFace(2,
													context,
													bitmaps.toArray(new Bitmap[bitmaps.size()]));
											if (bitmap != null
													&& holder.message_head.getTag().equals(groupId)) {
												holder.message_head.setImageBitmap(bitmap);
												uploadGroupIcon(groupId + Config.GROUP_ICON,
														groupId + Config.GROUP_ICON_SIZE, bitmap,
														bitmaps.size());
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				holder.message_head.setImageResource(R.drawable.chat_group_head);
			}
		} else {
			holder.message_head.setImageResource(R.drawable.chat_group_head);

		}

	}

	/**
	 * 根据消息内容和消息类型获取消息内容提示
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		switch (message.getType()) {
		case VOICE: // 语音消息
			digest = "[语音]";
			break;
		case IMAGE: // 图片消息
			ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
			digest = "[图片]";
			break;
		case TXT: // 文本消息
			if (!message.getBooleanAttribute("is_voice_call", false)) {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			} else {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = "[语音通话]";
			}
			break;
		default:
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}

	/**
	 * Builds a group row's preview from the last message's sender. When the sender has no local
	 * user row, UserTask fetches it and fills the view later.
	 */
	public void getSetsql1( String md5,
			final TextView textview, EMConversation conversation) {
		// The color is reset first because this TextView may belong to a recycled row.
		textview.setTextColor(context.getResources().getColor(
				R.color.common_small_text));
		List<UserSqlEntity> lists = userDao.find(
				new String[] { "id", "nickname", "userimage", "usermd" },
				" usermd = ? ", new String[] { md5 }, null, null, null, null);
		if (lists != null && lists.size() > 0) {
			try {
				// Priority is the @ flag (keyed by group id), then a saved draft (keyed by
				// conversation name), then plain text. For invitetype 7 the sender's nickname is
				// never prefixed.
				if (conversation.getLastMessage().getIntAttribute("invitetype") == 7) {
					if ((Boolean) (SPUtils.get(context, conversation
							.getLastMessage().getTo(), (Object) (false)))) {
						String content = "[有人@我] "
								+ getMessageDigest(
										conversation.getLastMessage(),
										(context));
						SpannableStringBuilder builder = new SpannableStringBuilder(
								content);
						ForegroundColorSpan span = new ForegroundColorSpan(
								context.getResources().getColor(R.color.red));
						// "[有人@我]" is six characters, so the span covers the label and leaves the
						// space uncolored.
						builder.setSpan(span, 0, 6,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						textview.setText(
								SmileUtils.getSmiledText(context, builder),
								BufferType.SPANNABLE);
					} else if (!SPUtils
							.get(context,
									conversation.getUserName() + "_draft",
									(Object) ("")).toString()
							.isEmpty()) {
						String content1 = "[草稿] "
								+ SPUtils
										.get(context,
												conversation.getUserName()
														+ "_draft",
												(Object) (""))
										.toString();
						SpannableStringBuilder builder = new SpannableStringBuilder(
								content1);
						int begin = 0;
						int end = 4;
						ForegroundColorSpan redSpan = new ForegroundColorSpan(
								context.getResources().getColor(R.color.red));
						// "[草稿]" is four characters, so the span 0 to 4 colors the label but not
						// the space after it.
						builder.setSpan(redSpan, begin, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						textview.setText(
								SmileUtils.getSmiledText(context, builder),
								BufferType.SPANNABLE);
					} else {
						String content = getMessageDigest(
								conversation.getLastMessage(), (context));
						textview.setText(
								SmileUtils.getSmiledText(context, content),
								BufferType.SPANNABLE);
					}
				} else {
					// Same priority as above. Messages sent by the current user (the md5 of the
					// own phone) get no "nickname:" prefix; others do.
					if ((Boolean) (SPUtils.get(context, conversation
							.getLastMessage().getTo(), (Object) (false)))) {
						String content = "[有人@我] " + lists.get(0).getNickname()
								+ ":"
								+ getMessageDigest(
										conversation.getLastMessage(),
										(context));
						SpannableStringBuilder builder = new SpannableStringBuilder(
								content);
						ForegroundColorSpan span = new ForegroundColorSpan(
								context.getResources().getColor(R.color.red));
						builder.setSpan(span, 0, 6,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						textview.setText(
								SmileUtils.getSmiledText(context, builder),
								BufferType.SPANNABLE);
					} else if (!SPUtils
							.get(context,
									conversation.getUserName() + "_draft",
									(Object) ("")).toString()
							.isEmpty()) {
						String content1 = "[草稿] "
								+ SPUtils
										.get(context,
												conversation.getUserName()
														+ "_draft",
												(Object) (""))
										.toString();
						SpannableStringBuilder builder = new SpannableStringBuilder(
								content1);
						int begin = 0;
						int end = 4;
						ForegroundColorSpan redSpan = new ForegroundColorSpan(
								context.getResources().getColor(R.color.red));
						builder.setSpan(redSpan, begin, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						textview.setText(
								SmileUtils.getSmiledText(context, builder),
								BufferType.SPANNABLE);
					} else if (conversation
							.getLastMessage()
							.getFrom()
							.equals(MD5Util.getmd5(UserUtils.getInstance(
									context).getPhone()))) {
						String content = getMessageDigest(
								conversation.getLastMessage(), (context));
						textview.setText(
								SmileUtils.getSmiledText(context, content),
								BufferType.SPANNABLE);
					} else {
						String content = lists.get(0).getNickname()
								+ ":"
								+ getMessageDigest(
										conversation.getLastMessage(),
										(context));
						textview.setText(
								SmileUtils.getSmiledText(context, content),
								BufferType.SPANNABLE);
					}
				}
			} catch (EaseMobException e1) {
				// When the invitetype lookup throws, the preview follows the same rules as a
				// message without type 7.
				e1.printStackTrace();
				if ((Boolean) (SPUtils.get(context, conversation
						.getLastMessage().getTo(), (Object) (false)))) {
					String content = "[有人@我] " + lists.get(0).getNickname() + ":"
							+ getMessageDigest(conversation.getLastMessage(),
									(context));
					SpannableStringBuilder builder = new SpannableStringBuilder(
							content);
					ForegroundColorSpan span = new ForegroundColorSpan(
							context.getResources().getColor(R.color.red));
					builder.setSpan(span, 0, 6,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textview.setText(
							SmileUtils.getSmiledText(context, builder),
							BufferType.SPANNABLE);
				} else if (!SPUtils
						.get(context,
								conversation.getUserName() + "_draft",
								(Object) ("")).toString().isEmpty()) {
					String content1 = "[草稿] "
							+ SPUtils
									.get(context,
											conversation.getUserName()
													+ "_draft",
											(Object) ("")).toString();
					SpannableStringBuilder builder = new SpannableStringBuilder(
							content1);
					int begin = 0;
					int end = 4;
					ForegroundColorSpan redSpan = new ForegroundColorSpan(
							context.getResources().getColor(R.color.red));
					builder.setSpan(redSpan, begin, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textview.setText(
							SmileUtils.getSmiledText(context, builder),
							BufferType.SPANNABLE);
				} else if (conversation
						.getLastMessage()
						.getFrom()
						.equals(MD5Util.getmd5(UserUtils.getInstance(context)
								.getPhone()))) {
					String content = getMessageDigest(
							conversation.getLastMessage(), (context));
					textview.setText(
							SmileUtils.getSmiledText(context, content),
							BufferType.SPANNABLE);
				} else {
					String content = lists.get(0).getNickname()
							+ ":"
							+ getMessageDigest(conversation.getLastMessage(),
									(context));
					textview.setText(
							SmileUtils.getSmiledText(context, content),
							BufferType.SPANNABLE);
				}
			}

		} else {
			String userUrl = AppContacts.url("http://203.0.113.10:8888/") + "user/"
					+ conversation.getLastMessage().getFrom();
			new UserTask(conversation.getLastMessage().getFrom(), textview,
					conversation, null, true, false).execute(userUrl);
		}
	}

	class ViewHolder {
		SelectableRoundedImageView message_head;
		TextView message_item_nickname;
		TextView message_item_time;
		TextView message_message;
		TextView unread_msg_number;
		LinearLayout message_linear;
		RelativeLayout contentLayout;
		ImageView chatTop;

		public ViewHolder(View view) {
			message_head = (SelectableRoundedImageView) view
					.findViewById(R.id.message_head);
			// FIT_XY is set once when the holder is created and kept across reuse.
			message_head.setScaleType(ImageView.ScaleType.FIT_XY);
			message_item_nickname = (TextView) view
					.findViewById(R.id.message_item_nickname);
			message_item_time = (TextView) view
					.findViewById(R.id.message_item_time);
			message_message = (TextView) view
					.findViewById(R.id.message_message);
			unread_msg_number = (TextView) view
					.findViewById(R.id.unread_msg_number);
			message_linear = (LinearLayout) view
					.findViewById(R.id.message_linear);
			contentLayout = (RelativeLayout) view
					.findViewById(R.id.message_content);
			chatTop = (ImageView) view.findViewById(R.id.activity_chat_top);
		}
	}

	/**
	 * Fetches a user by id and stores nickname and icon locally. Then it does exactly one of three
	 * things: opens the chat (isIntent), fills a group preview TextView (isGroup), or fills a
	 * friend row's holder.
	 */
	class UserTask extends AsyncTask<String, Void, String> {
		String md5;
		TextView textview;
		EMConversation conversation;
		Boolean isGroup;
		ViewHolder holder;
		Boolean isIntent;

		public UserTask(String md5, TextView textview,
				EMConversation conversation, ViewHolder holder,
				Boolean isGroup, Boolean isIntent) {
			this.md5 = md5;
			this.textview = textview;
			this.conversation = conversation;
			this.isGroup = isGroup;
			this.holder = holder;
			this.isIntent = isIntent;
		}

		/**
		 * Returns the body only for HTTP 200. Any other status or an I/O error returns null, and
		 * onPostExecute then does nothing.
		 */
		@Override
		protected String doInBackground(String... params) {
			// 新建一个HttpClient
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			get.addHeader("Content-Type", "application/json");
			try {
				HttpResponse response;
				response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(
							response.getEntity(), "utf-8");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String string) {
			super.onPostExecute(string);
			if (string == null) {
			} else {
				try {
					org.json.JSONObject jsonObject = new org.json.JSONObject(string);
					UserSqlEntity user = new UserSqlEntity();
					user.setUsermd(md5);
					// A reply missing "nickname" or "icon" makes getString throw, so nothing is
					// stored or shown.
					try {
						user.setNickname(jsonObject.getString("nickname"));
						user.setUserimage(jsonObject.getString("icon"));
						userDao.insert(user);
						if (isIntent) {
							Intent intent = new Intent();
							intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
							intent.putExtra("icon", user.getUserimage());
							intent.putExtra("nickname", user.getNickname());
							intent.putExtra("userId", user.getUsermd());
							intent.setClass(context, ChatActivity.class);
							context.startActivity(intent);
						} else if (isGroup) {
							try {
								// For invitetype 7 the group preview omits the sender's nickname,
								// matching getSetsql1.
								if (conversation.getLastMessage()
										.getIntAttribute("invitetype") == 7) {
									textview.setText(SmileUtils.getSmiledText(
											context, getMessageDigest(
													conversation.getLastMessage(),
													(context))),
											BufferType.SPANNABLE);
								} else {
									textview.setText(SmileUtils.getSmiledText(
											context, user.getNickname() + ":"
													+ getMessageDigest(
															conversation.getLastMessage(),
															(context))),
											BufferType.SPANNABLE);
								}
							} catch (EaseMobException e) {
								e.printStackTrace();
								textview.setText(SmileUtils.getSmiledText(
										context, user.getNickname() + ":"
												+ getMessageDigest(
														conversation.getLastMessage(),
														(context))),
										BufferType.SPANNABLE);
							}

						} else if (md5.equals(holder.message_head.getTag())) {
							holder.message_item_nickname.setText(user
									.getNickname());

							holder.message_head
									.setImageResource(R.drawable.default_head);
							ImageLoader.getInstance().displayImage(user.getUserimage(),
									holder.message_head, Config.gvOptions);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	/**
	 * Button 0 of the older action sheet deletes the row recorded in positions by the last long
	 * press.
	 */
	@Override
	public void onClick(int whichButton) {
		if (0 == whichButton) {
			EMConversation tobeDeleteCons = (EMConversation) getItem(positions);
			EMChatManager.getInstance().deleteConversation(
					tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
			InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(context);
			inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
			// 删除此会话
			list.remove(positions);
			notifyDataSetChanged();
		}
	}

	/**
	 * 根据最后一条消息的时间排序
	 */
	private void sortConversationByLastChatTime(
			List<EMConversation> conversationList) {
		// Orders newest first. The key is the stored TOP_TIME when non-zero, otherwise the last
		// message's time.
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1,
					final EMConversation con2) {

				long l = 0;
				if (((Long) SPUtils.get(context, con1.getUserName()
						+ Config.TOP_TIME, Long.valueOf("0"))).longValue() == 0) {
					l = con1.getLastMessage().getMsgTime();
				} else {
					l = (Long) SPUtils.get(context, con1.getUserName()
							+ Config.TOP_TIME, (long) 0);
				}

				long r = 0;
				if (((Long) SPUtils.get(context, con2.getUserName()
						+ Config.TOP_TIME, Long.valueOf("0"))).longValue() == 0) {
					r = con2.getLastMessage().getMsgTime();
				} else {
					r = (Long) SPUtils.get(context, con2.getUserName()
							+ Config.TOP_TIME, (long) 0);
				}
				SPUtils.put(context, con1.getLastMessage().getMsgTime()
						+ Config.TOP_TIME, System.currentTimeMillis());
				SPUtils.put(context, con2.getLastMessage().getMsgTime()
						+ Config.TOP_TIME, System.currentTimeMillis());
				if (r == l)
					return 0;
				else if (r > l)
					return 1;
				else
					return -1;

			}

		});
	}

	/**
	 * 获取所有会话
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		// 过滤掉messages size为0的conversation
		List<EMConversation> conversationList = new ArrayList<EMConversation>();
		// Conversations with no messages are dropped, because later steps read each one's last
		// message.
		for (EMConversation conversation : conversations.values()) {
			if (conversation.getAllMessages().size() != 0)
				conversationList.add(conversation);
		}
		// 排序
		sortConversationByLastChatTime(conversationList);
		if (conversationList != null) {
			for (int i = 0; i < conversationList.size(); i++) {
				if (!conversationList.get(i).isGroup()) {
					final List<UserSqlEntity> lists = userDao
							.find(new String[] { "id", "nickname", "userimage",
									"usermd" }, " usermd = ? ",
									new String[] { conversationList.get(i)
											.getUserName() }, null, null, null,
									null);
					// Single chats with a local user row are cached in hashMap by user name for
					// getView.
					if (lists != null && lists.size() > 0) {
						hashMap.put(conversationList.get(i).getUserName(),
								lists.get(0));
					}
				} else {

					final List<GroupSqlEntity> groupList = groupDao
							.find(new String[] { "id", "name", "groupid",
									"activityid", "groupimage", "grouptype" },
									" groupid = ? ",
									new String[] { conversationList.get(i)
											.getUserName() }, null, null, null,
									null);
					// Groups with no local row are recorded in groupMap, with the group id as both
					// key and value.
					if (groupList == null || groupList.size() <= 0) {
						groupMap.put(conversationList.get(i).getUserName(),
								conversationList.get(i).getUserName());
					}
				}
			}
		}
		
		List<String> topList = TopListUtils.getInstance(context).getTopList();
		List<EMConversation> tempTopList = new ArrayList<EMConversation>();
		for(int i = 0; i < topList.size(); i++){
			// Pinned conversations are pulled out in top-list order. The break ensures remove(j)
			// never skips the next element.
			for(int j = 0; j < conversationList.size(); j++){
				if(topList.get(i).equals(conversationList.get(j).getUserName())){
					tempTopList.add(conversationList.get(j));
					conversationList.remove(j);
					break;
				}
			}
		}
		// Collections.sort is stable, so conversations with equal TOP_TIME, such as all those
		// still at 0, keep their last-message order. Keys 0, 0 and 500 put the 500 one first.
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation lhs, final EMConversation rhs) {

				long l = (Long) SPUtils.get(context,
						lhs.getUserName() + Config.TOP_TIME, (long) 0);
				long r = (Long) SPUtils.get(context,
						rhs.getUserName() + Config.TOP_TIME, (long) 0);
				return l == r ? 0 : -(l > r ? 1 : -1);
			}
		});
		Collections.sort(tempTopList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation lhs, final EMConversation rhs) {

				long l = (Long) SPUtils.get(context,
						lhs.getUserName() + Config.TOP_TIME, (long) 0);
				long r = (Long) SPUtils.get(context,
						rhs.getUserName() + Config.TOP_TIME, (long) 0);
				return l == r ? 0 : -(l > r ? 1 : -1);
			}
		});
		// Pinned conversations always come before all others.
		conversationList.addAll(0, tempTopList);
		return conversationList;
	}

	/**
	 * The bitmap is cached with no expiry, but its member count expires after one day. Once the
	 * count is gone, the reuse check in setGroupPhoto accepts the cached bitmap whatever the
	 * current member count.
	 */
	protected void uploadGroupIcon(String key, String keySize, Bitmap bitmap,
			int size) {
		if (bitmap != null) {
			ACache.get(context).put(key, bitmap);
			ACache.get(context).put(keySize, size + "", Config.ONEDAY);
		}
	}

	/**
	 * Fetches the activity named by a group's description. Its "type" draws the avatar and is
	 * saved on the local group row, which is updated if present and inserted otherwise.
	 */
	class GroupTask extends AsyncTask<String, Void, String> {
		EMGroup group;
		ViewHolder holder;

		public GroupTask(EMGroup group, ViewHolder holder) {
			this.group = group;
			this.holder = holder;
		}

		@Override
		protected String doInBackground(String... params) {
			// 新建一个HttpClient
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			get.addHeader("Content-Type", "application/json");
			try {
				HttpResponse response;
				response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(
							response.getEntity(), "utf-8");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String string) {
			super.onPostExecute(string);
			if (string == null) {
				return;
			}

			org.json.JSONObject jsonObject;
			try {
				jsonObject = new org.json.JSONObject(string);
				final List<GroupSqlEntity> lists = groupDao
						.find(new String[] { "id", "name", "groupid",
								"activityid", "groupimage", "grouptype" },
								" groupid = ? ",
								new String[] { group.getGroupId() }, null,
								null, null, null);
				if (lists != null && lists.size() > 0) {
					try {
						String type = "";
						if (jsonObject.getString("type") != null) {
							type = jsonObject.getString("type");
						}
						setGroupPhoto(holder, type, group.getMembers(),
								group.getId());
						GroupSqlEntity temp = lists.get(0);
						temp.setName(group.getGroupName());
						temp.setGrouptype(type);
						groupDao.update(temp);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					String type = "";
					if (jsonObject.getString("type") != null) {
						type = jsonObject.getString("type");
					}
					setGroupPhoto(holder, type, group.getMembers(),
							group.getId());
					GroupSqlEntity addGroup = new GroupSqlEntity();
					addGroup.setGroupid(group.getGroupId());
					addGroup.setActivityid(group.getDescription());
					addGroup.setGrouptype(type);
					addGroup.setName(group.getGroupName());
					addGroup.setGroupimage("");
					groupDao.insert(addGroup);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
}
