/*
 * Holds one new-reply message: the reply id, the topic and circle it belongs to, a long timestamp,
 * the replier's details and the reply text. NewReplyReplyEntity extends it, so any field added
 * here also shows up in floor-reply messages.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;

/**
 * 小组消息：话题的新回复
 */
public class NewTopicReplyEntity implements Serializable {

	/**
	 * A fixed version id; subclasses declare their own.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The reply's own id, separate from topic_id and circle_id below.
	 */
	private int id;
	private int topic_id;
	private int circle_id;
	/**
	 * A long, so timestamps too large for an int still fit.
	 */
	private long updated_at;
	private String creator;
	private String icon;
	private int sex;
	private String school;
	private String content;
	/**
	 * The topic and circle names come with the message, so it can be shown without further
	 * lookups.
	 */
	private String topic_name;
	private String circle_name;

	public NewTopicReplyEntity() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(int topic_id) {
		this.topic_id = topic_id;
	}

	public int getCircle_id() {
		return circle_id;
	}

	public void setCircle_id(int circle_id) {
		this.circle_id = circle_id;
	}

	public long getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(long updated_at) {
		this.updated_at = updated_at;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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
