/*
 * Holds a post-reply request: post id, text, author, the phone of the user being answered, and
 * picture strings. Nothing is validated.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 回复帖子的请求体 {id, content, creator, reply_to_phone, pics}
 */
public class PostsDetailCommEntity {

	private int id;
	private String content;
	private String creator;
	/**
	 * Stays null when not set, for example when the reply answers the post itself and not another
	 * user.
	 */
	private String reply_to_phone;
	/**
	 * Stored by reference; the array is not copied.
	 */
	private String[] pics;

	public PostsDetailCommEntity() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getReply_to_phone() {
		return reply_to_phone;
	}

	public void setReply_to_phone(String reply_to_phone) {
		this.reply_to_phone = reply_to_phone;
	}

	public String[] getPics() {
		return pics;
	}

	public void setPics(String[] pics) {
		this.pics = pics;
	}
}
