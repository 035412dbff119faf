/*
 * Serializable topic row for a circle's topic list, carrying author data, title, content,
 * counters, flags and pictures. ThemeDetailActivity.share builds one from the loaded topic detail
 * and puts it in a Bundle for the share screen. Being Serializable is what lets that Bundle carry
 * it. All fields are plain accessors with no derived values.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;

/**
 * 小组话题列表中的一个话题；likes 取自 likes_count
 */
public class TopicsEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int circle_id;
	private String creator;
	private int sex;
	private String icon;
	private String school;
	private String title;
	private String content;
	/**
	 * A count, not a list of likers: ThemeDetailActivity.share fills it from the detail's
	 * likes_count.
	 */
	private int likes;
	private int replys_count;
	/**
	 * share() never sets this, so a shared copy always has 0 here.
	 */
	private int digest;
	/**
	 * Like digest, left at 0 by share().
	 */
	private int settop;
	/**
	 * Copied unchanged from the detail's created_at in share(); the detail screen tries to read
	 * that value as epoch milliseconds.
	 */
	private String created_at;
	private String updated_at;
	/**
	 * May be null; setPics keeps the array reference it is given, so a copy made in share() shares
	 * the detail's array.
	 */
	private PicsEntity[] pics;

	public TopicsEntity() {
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getReplys_count() {
		return replys_count;
	}

	public void setReplys_count(int replys_count) {
		this.replys_count = replys_count;
	}

	public int getDigest() {
		return digest;
	}

	public void setDigest(int digest) {
		this.digest = digest;
	}

	public int getSettop() {
		return settop;
	}

	public void setSettop(int settop) {
		this.settop = settop;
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
}
