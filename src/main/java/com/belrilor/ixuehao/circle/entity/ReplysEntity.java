/*
 * Holds one floor of replies on a topic: ids, author details, text, floor number, a reply count,
 * timestamps, picture entries and the nested replies in that floor. It is Serializable with a
 * fixed version id. Arrays are stored by reference and stay null until set.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;

/**
 * 话题的一层回复（楼层），reply_replys 是楼中的回复
 */
public class ReplysEntity implements Serializable {

	/**
	 * Fixed, so serialized floors stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int circle_id;
	private int topic_id;
	private String creator;
	private int sex;
	private String icon;
	private String school;
	private String content;
	/**
	 * The floor number as received; this class does no numbering of its own.
	 */
	private int floor;
	/**
	 * Stored on its own and not derived from reply_replys, so it can differ from that array's
	 * length, for example when only some nested replies are sent.
	 */
	private int replys_count;
	/**
	 * Both timestamps are strings, unlike the long updated_at in the message entities.
	 */
	private String created_at;
	private String updated_at;
	/**
	 * Entries hold an id and a url, unlike the plain string list in PostsReplysEntity.
	 */
	private PicsEntity[] pics;
	/**
	 * Null when the floor has no nested replies sent, so callers must check before reading its
	 * length.
	 */
	private Reply_ReplysEntity[] reply_replys;

	public ReplysEntity() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCircle_id() {
		return circle_id;
	}

	public void setCircle_id(int circle_id) {
		this.circle_id = circle_id;
	}

	public int getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(int topic_id) {
		this.topic_id = topic_id;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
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

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getReplys_count() {
		return replys_count;
	}

	public void setReplys_count(int replys_count) {
		this.replys_count = replys_count;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public PicsEntity[] getPics() {
		return pics;
	}

	public void setPics(PicsEntity[] pics) {
		this.pics = pics;
	}

	public Reply_ReplysEntity[] getReply_replys() {
		return reply_replys;
	}

	public void setReply_replys(Reply_ReplysEntity[] reply_replys) {
		this.reply_replys = reply_replys;
	}
}
