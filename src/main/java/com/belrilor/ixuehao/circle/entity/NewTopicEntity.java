/*
 * Holds one new-topic message: ids of the topic and its circle, a timestamp, poster details and
 * display names. It is Serializable with a fixed version id. There is no logic beyond plain
 * getters and setters.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;

/**
 * 小组消息：新话题
 */
public class NewTopicEntity implements Serializable {

	/**
	 * Keeps the serialized form stable while the fields stay unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A long, unlike the string timestamps in the reply entities, so values past the int range
	 * fit.
	 */
	private long updated_at;
	/**
	 * Both ids are ints and read as 0 if not supplied.
	 */
	private int topic_id;
	private int circle_id;
	private String icon;
	private int sex;
	private String school;
	private String title;
	/**
	 * The circle's name is carried here so a message can be shown without looking the circle up.
	 */
	private String circle_name;
	private String creator;

	public NewTopicEntity() {
	}

	public long getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(long updated_at) {
		this.updated_at = updated_at;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCircle_name() {
		return circle_name;
	}

	public void setCircle_name(String circle_name) {
		this.circle_name = circle_name;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}
}
