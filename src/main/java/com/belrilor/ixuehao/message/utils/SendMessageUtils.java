/*
 * Builds a chat SDK text message from a SendMessageEntity, adds it to the local conversation,
 * sends it, then stores a timestamp that sorts the conversation to the top. Every message gets the
 * activity flag, plus usericon and username when they are non-null. Activity messages also get
 * extra attributes chosen by invitetype. The steps are ordered: the message must be added to the
 * conversation before the timestamp step, because that step reads the conversation's last message.
 * An EaseMobException from the SDK reaches the caller.
 */
package com.belrilor.ixuehao.message.utils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.base.BaseApplication;
import com.belrilor.ixuehao.message.entity.SendMessageEntity;
import com.belrilor.ixuehao.utils.SPUtils;

public class SendMessageUtils {
	/**
	 * 发送消息
	 * 
	 * @param sendMessageEntity
	 */
	public static void sendMessage(SendMessageEntity sendMessageEntity)
			throws EaseMobException {

		// The conversation is keyed by the receiver id and fetched first so the message can be
		// stored locally.
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(sendMessageEntity.getReceuser());

		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// Only the group flag changes the chat type. Otherwise the SDK default is used.
		if(sendMessageEntity.isGroup()){
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		TextMessageBody txtBody = new TextMessageBody(
				sendMessageEntity.getMessageBoby());
		// 设置消息body
		message.addBody(txtBody);
		// 是否是活动
		message.setAttribute("activity", sendMessageEntity.isActivity());
		if (sendMessageEntity.getUsericon() != null) {
			// 设置用户头像
			message.setAttribute("usericon", sendMessageEntity.getUsericon());
		}
		if (sendMessageEntity.getUsername() != null) {
			// 设置用户昵称
			message.setAttribute("username", sendMessageEntity.getUsername());
		}
		// Non-activity messages carry only activity, usericon and username.
		if (sendMessageEntity.isActivity()) {

			// invitetype selects the extra fields. For example, type 10 adds poster, url, title,
			// pic, share and id. Values not listed, such as 4, 6 or 11, add nothing extra, not
			// even invitetype itself.
			if (sendMessageEntity.getInvitetype() == 1
					|| sendMessageEntity.getInvitetype() == 2) {
				// 活动详情和活动参与成员发送消息
				message.setAttribute("poster",
						sendMessageEntity.getPoster());
				message.setAttribute("activityid",sendMessageEntity.getActivityid());
				message.setAttribute("invitetype", sendMessageEntity.getInvitetype());
			} else if (sendMessageEntity.getInvitetype() == 3) {
				// 话题发送消息
				message.setAttribute("topicsID", sendMessageEntity.getTopicsID());
				message.setAttribute("circleID", sendMessageEntity.getCircleID());
				message.setAttribute("invitetype", sendMessageEntity.getInvitetype());
				message.setAttribute("zoneTitle", sendMessageEntity.getZoneTitle());
				message.setAttribute("topicsicon", sendMessageEntity.getTopicsicon());
			}  else if (sendMessageEntity.getInvitetype() == 5) {
				// 个人详情
				message.setAttribute("invitetype", sendMessageEntity.getInvitetype());
				message.setAttribute("userschool", sendMessageEntity.getUserschool());
				message.setAttribute("userphone", sendMessageEntity.getUserphone());
			} else if (sendMessageEntity.getInvitetype() == 7) {
				// 加群信息
				message.setAttribute("invitetype", sendMessageEntity.getInvitetype());
				// groupname is set only when the title is non-null. Type 12 passes title without
				// this check.
				if(sendMessageEntity.getTitle()!=null){
					message.setAttribute("groupname", sendMessageEntity.getTitle());
				}
			} else if (sendMessageEntity.getInvitetype() == 8) {
				// 帖子评论信息
				message.setAttribute("invitetype", sendMessageEntity.getInvitetype());
				message.setAttribute("postsid", sendMessageEntity.getPostsid());
				message.setAttribute("postsicon", sendMessageEntity.getPostsicon());
			}else if (sendMessageEntity.getInvitetype() == 9) {
				// 评论帖子
				message.setAttribute("invitetype", sendMessageEntity.getInvitetype());
				message.setAttribute("postsicon", sendMessageEntity.getPostsicon());
			}else if (sendMessageEntity.getInvitetype() == 10) {
				// 广告
				message.setAttribute("invitetype",sendMessageEntity.getInvitetype());
				message.setAttribute("poster",sendMessageEntity.getPoster());
				message.setAttribute("url",sendMessageEntity.getUrl());
				message.setAttribute("title",sendMessageEntity.getTitle());
				message.setAttribute("pic",sendMessageEntity.getPic());
				message.setAttribute("share",sendMessageEntity.getShare());
				message.setAttribute("id",sendMessageEntity.getId());
			}else if (sendMessageEntity.getInvitetype() == 12) {
				// 新公告
				message.setAttribute("invitetype", sendMessageEntity.getInvitetype());
				message.setAttribute("title", sendMessageEntity.getTitle());
			}
		}

		// Sets the receiver id on the message.
		message.setReceipt(sendMessageEntity.getReceuser());

		// Adding the message before sending makes it the conversation's last message, which the
		// single-chat branch below relies on.
		conversation.addMessage(message);

		EMChatManager.getInstance().sendMessage(message);
		//将发送过的消息置顶
		if (conversation.isGroup()) {
			// For groups, the key is the conversation name plus Config.TOP_TIME, for example
			// groupId + TOP_TIME mapped to the current milliseconds.
			SPUtils.put(BaseApplication.getInstance(), conversation
					.getUserName()
					+ Config.TOP_TIME, System.currentTimeMillis());
		} else {
			// For single chats, the key comes from the user name on the last message, which is the
			// message just added.
			SPUtils.put(BaseApplication.getInstance(), conversation
					.getLastMessage().getUserName()
					+ Config.TOP_TIME, System.currentTimeMillis());
		}
	}
}
