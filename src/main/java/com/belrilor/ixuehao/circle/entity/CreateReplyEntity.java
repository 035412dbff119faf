/*
 * Holds a reply request: target id, author and text, with no checks on any of them.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 话题回复、楼中回复的请求体 {id, creator, content}
 */
public class CreateReplyEntity {

	/**
	 * The id of the item being replied to; it stays 0 until set.
	 */
	private int id;
	private String creator;
	private String content;

	public CreateReplyEntity() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
