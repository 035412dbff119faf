/*
 * Holds a like request made of a post id and the liker.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 点赞帖子的请求体 {id, creator}
 */
public class LikesRequestEntity {

	private int id;
	private String creator;

	public LikesRequestEntity() {
	}

	/**
	 * Sets both fields at once; the empty constructor above leaves the id at 0 and the creator
	 * null.
	 */
	public LikesRequestEntity(int id, String creator) {
		this.id = id;
		this.creator = creator;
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
}
