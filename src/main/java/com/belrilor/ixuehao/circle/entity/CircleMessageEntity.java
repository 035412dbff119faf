/*
 * Groups four arrays into one Serializable object: new topics, topic replies, replies to replies,
 * and topic likes. Each constructor or setter stores the array reference it is given, without
 * copying.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 用来获取消息 创建动态 回复动态 赞动态时返回的数据
 * 
 */
public class CircleMessageEntity implements Serializable {
	/**
	 * A fixed serialVersionUID. Changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -4623398386553608590L;
	private NewTopicEntity[] new_topics;
	private NewTopicReplyEntity[] topic_replys;
	private NewReplyReplyEntity[] reply_replys;
	private TopicLikesEntity[] topic_likes;

	/**
	 * Leaves all four arrays null.
	 */
	public CircleMessageEntity() {
		super();
	}

	public CircleMessageEntity(NewTopicEntity[] new_topics, NewTopicReplyEntity[] topic_replys,
			NewReplyReplyEntity[] reply_replys, TopicLikesEntity[] topic_likes) {
		super();
		this.new_topics = new_topics;
		this.topic_replys = topic_replys;
		this.reply_replys = reply_replys;
		this.topic_likes = topic_likes;
	}

	public NewTopicEntity[] getNew_topics() {
		return new_topics;
	}

	public void setNew_topics(NewTopicEntity[] new_topics) {
		this.new_topics = new_topics;
	}

	public NewTopicReplyEntity[] getTopic_replys() {
		return topic_replys;
	}

	public void setTopic_replys(NewTopicReplyEntity[] topic_replys) {
		this.topic_replys = topic_replys;
	}

	public NewReplyReplyEntity[] getReply_replys() {
		return reply_replys;
	}

	public void setReply_replys(NewReplyReplyEntity[] reply_replys) {
		this.reply_replys = reply_replys;
	}

	public TopicLikesEntity[] getTopic_likes() {
		return topic_likes;
	}

	public void setTopic_likes(TopicLikesEntity[] topic_likes) {
		this.topic_likes = topic_likes;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for a null array and calls each element's toString
		// otherwise.
		return "CircleMessageEntity [new_topics=" + Arrays.toString(new_topics) + ", topic_replys="
				+ Arrays.toString(topic_replys) + ", reply_replys=" + Arrays.toString(reply_replys) + ", topic_likes="
				+ Arrays.toString(topic_likes) + "]";
	}

}
