/*
 * Collects the fields of a new post before sending. The text, author and school are single
 * strings, and pictures and tags are string arrays. Nothing is checked, so any field left unset
 * stays null.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 发帖的请求体 {content, creator, school, pics, tags}
 */
public class CreatePostsEntity {

	private String content;
	private String creator;
	private String school;
	/**
	 * Stored by reference, not copied; later changes to the caller's array show here.
	 */
	private String[] pics;
	private String[] tags;

	/**
	 * An empty constructor lets a mapper create the object and then fill it through the setters.
	 */
	public CreatePostsEntity() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String[] getPics() {
		return pics;
	}

	public void setPics(String[] pics) {
		this.pics = pics;
	}

	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}
}
