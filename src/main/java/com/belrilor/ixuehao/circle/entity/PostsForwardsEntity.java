/*
 * Describes one user shown in a post's forwarder, liker or admin list, with phone, nickname, sex,
 * icon, school, birthday and a hashed phone. It is Serializable with a fixed version id. All
 * accessors are plain getters and setters.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;

/**
 * 帖子的转发人、点赞人和管理员（phone, nickname, sex, icon, school, birthday, md5_phone）
 */
public class PostsForwardsEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String phone;
	private String nickname;
	/**
	 * An int code that defaults to 0 when absent.
	 */
	private int sex;
	private String icon;
	private String school;
	/**
	 * Kept as a string; this class does no date parsing.
	 */
	private String birthday;
	/**
	 * Stored as received; this class computes no hash itself.
	 */
	private String md5_phone;

	public PostsForwardsEntity() {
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

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getMd5_phone() {
		return md5_phone;
	}

	public void setMd5_phone(String md5_phone) {
		this.md5_phone = md5_phone;
	}
}
