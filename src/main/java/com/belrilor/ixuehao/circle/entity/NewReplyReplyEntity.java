/*
 * Extends the topic-reply message with two more fields: the id of the floor's root reply and the
 * text being answered. Every inherited field and accessor works unchanged.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 小组消息：楼中的新回复（话题新回复的字段，加上所在楼的根回复和被回复的内容）
 */
public class NewReplyReplyEntity extends NewTopicReplyEntity {

	/**
	 * This subclass declares its own version id next to the one inherited from
	 * NewTopicReplyEntity.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An int that reads 0 when the source omits it.
	 */
	private int reply_id;
	private String content_to;

	public int getReply_id() {
		return reply_id;
	}

	public void setReply_id(int reply_id) {
		this.reply_id = reply_id;
	}

	public String getContent_to() {
		return content_to;
	}

	public void setContent_to(String content_to) {
		this.content_to = content_to;
	}
}
