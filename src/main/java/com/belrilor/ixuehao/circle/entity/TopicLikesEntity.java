/*
 * Serializable bean for a new-likes notice: when it was created, how many likes arrived, and the
 * names of the topic and its circle.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;

/**
 * 小组消息：话题的新赞
 */
public class TopicLikesEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as a number here, while TopicsEntity keeps created_at as a String, so the two cannot
	 * be formatted the same way.
	 */
	private long created_at;
	private int likes;
	private String topic_name;
	private String circle_name;

	public TopicLikesEntity() {
	}

	public long getCreated_at() {
		return created_at;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public String getTopic_name() {
		return topic_name;
	}

	public void setTopic_name(String topic_name) {
		this.topic_name = topic_name;
	}

	public String getCircle_name() {
		return circle_name;
	}

	public void setCircle_name(String circle_name) {
		this.circle_name = circle_name;
	}
}
