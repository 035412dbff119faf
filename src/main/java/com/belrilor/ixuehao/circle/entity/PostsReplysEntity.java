/*
 * Holds one reply on a post, together with who it answers. The answered reply arrives as a nested
 * ReplyTo object. The four replyto* fields hold the same facts as separate values. Nothing keeps
 * the two forms in step: setting reply_to does not fill the replyto* fields, and the reverse is
 * also true, so code that reads one form has to fill it itself. The nested class is also
 * Serializable, so a whole reply, including its target, is written by Java serialization.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子的一条回复；reply_to 是被回复的回复（JSON 对象），
 * replytoPhone/replytoSex/replytoid/replytoname 是旧详情页拆开存放的同一信息
 */
public class PostsReplysEntity implements Serializable {

	/**
	 * A fixed version id; ReplyTo carries its own.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int topic_id;
	private String creator;
	private int sex;
	private String icon;
	private String school;
	private String nickname;
	private String content;
	/**
	 * Pictures here are plain strings in a List, unlike the PicsEntity array in ReplysEntity.
	 */
	private List<String> pics;
	/**
	 * Both timestamps are kept as strings and are not parsed here.
	 */
	private String created_at;
	private String updated_at;
	/**
	 * Null when the source has no reply_to object; reading its fields then requires a null check.
	 */
	private ReplyTo reply_to;
	/**
	 * These four mirror reply_to's phone, sex, id and nickname, and start as null or 0 until set
	 * on their own.
	 */
	private String replytoPhone;
	private int replytoSex;
	private int replytoid;
	private String replytoname;

	public PostsReplysEntity() {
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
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

	public ReplyTo getReply_to() {
		return reply_to;
	}

	public void setReply_to(ReplyTo reply_to) {
		this.reply_to = reply_to;
	}

	public String getReplytoPhone() {
		return replytoPhone;
	}

	public void setReplytoPhone(String replytoPhone) {
		this.replytoPhone = replytoPhone;
	}

	public int getReplytoSex() {
		return replytoSex;
	}

	public void setReplytoSex(int replytoSex) {
		this.replytoSex = replytoSex;
	}

	public int getReplytoid() {
		return replytoid;
	}

	public void setReplytoid(int replytoid) {
		this.replytoid = replytoid;
	}

	public String getReplytoname() {
		return replytoname;
	}

	public void setReplytoname(String replytoname) {
		this.replytoname = replytoname;
	}

	/**
	 * 被回复的那条回复 {id, phone, nickname, sex}；id 为 0 表示直接回复帖子
	 */
	public static class ReplyTo implements Serializable {

		/**
		 * Needed separately because a nested class does not inherit the outer class's version id.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * 0 means the reply answers the post itself; any other value is the id of the answered
		 * reply.
		 */
		private int id;
		private String phone;
		private String nickname;
		private int sex;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public int getSex() {
			return sex;
		}

		public void setSex(int sex) {
			this.sex = sex;
		}
	}

}
