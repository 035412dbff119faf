/*
 * Carries one topic's details: ids, author fields, text, counts, string timestamps, and arrays of
 * pictures, likes and replies. It is Serializable, and CircleSearchDetailsFragment reads topics
 * from fragment arguments with getSerializable and casts them to this type. Every field is private
 * and reached through a getter and setter pair or set all at once by the full constructor. The
 * counts are stored apart from the arrays, and nothing here keeps likes_count equal to
 * likes.length or replys_count equal to replys.length.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 帖子详情信息
 */
public class TopicsDetailsEntity implements Serializable {
	/**
	 * Fixed serialization id; keep it unchanged while the field layout stays compatible, or
	 * serialized topics passed between screens fail to read back.
	 */
	private static final long serialVersionUID = -1884873284914670779L;
	private int id;
	/**
	 * When a topic is tapped in search results, this value is sent as the "circleID" extra and id
	 * as the "topicsID" extra.
	 */
	private int circle_id;
	private String creator;
	private int sex;
	private String icon;
	private String school;
	private String title;
	private String content;
	private int likes_count;
	private int replys_count;
	private String created_at;
	private String updated_at;
	/**
	 * The three arrays are held by reference, and serialization needs their element types to be
	 * serializable at runtime.
	 */
	private PicsEntity[] pics;
	private LikesEntity[] likes;
	private ReplysEntity[] replys;

	public TopicsDetailsEntity() {
	}

	/**
	 * Parameters follow the field declaration order exactly and are assigned with no validation,
	 * so nulls and negative counts are kept as given.
	 */
	public TopicsDetailsEntity(int id, int circle_id, String creator, int sex,
			String icon, String school, String title, String content,
			int likes_count, int replys_count, String created_at,
			String updated_at, PicsEntity[] pics, LikesEntity[] likes,
			ReplysEntity[] replys) {
		super();
		this.id = id;
		this.circle_id = circle_id;
		this.creator = creator;
		this.sex = sex;
		this.icon = icon;
		this.school = school;
		this.title = title;
		this.content = content;
		this.likes_count = likes_count;
		this.replys_count = replys_count;
		this.created_at = created_at;
		this.updated_at = updated_at;
		this.pics = pics;
		this.likes = likes;
		this.replys = replys;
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

	public int getLikes_count() {
		return likes_count;
	}

	public void setLikes_count(int likes_count) {
		this.likes_count = likes_count;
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

	public LikesEntity[] getLikes() {
		return likes;
	}

	public void setLikes(LikesEntity[] likes) {
		this.likes = likes;
	}

	public ReplysEntity[] getReplys() {
		return replys;
	}

	public void setReplys(ReplysEntity[] replys) {
		this.replys = replys;
	}

	@Override
	public String toString() {
		// Arrays.toString expands each array's elements and prints "null" for an unset array, so
		// this works before the arrays are filled.
		return "TopicsDetailsEntity [id=" + id + ", circle_id=" + circle_id
				+ ", creator=" + creator + ", sex=" + sex + ", icon=" + icon
				+ ", school=" + school + ", title=" + title + ", content="
				+ content + ", likes_count=" + likes_count + ", replys_count="
				+ replys_count + ", created_at=" + created_at + ", updated_at="
				+ updated_at + ", pics=" + Arrays.toString(pics) + ", likes="
				+ Arrays.toString(likes) + ", replys="
				+ Arrays.toString(replys) + "]";
	}

}
