/*
 * Holds one report filed against a post as a plain bean: who reported it, the reason, two
 * timestamp strings, whether it has been handled, and the reported post's details. Every field has
 * a matching getter and setter, and nothing is derived or checked. Its values come only from
 * whoever fills it, such as a JSON mapper using the no-argument constructor.
 */
package com.belrilor.ixuehao.circle.entity;

import com.belrilor.ixuehao.me.entity.SearchFriendEntity;

/**
 * 被举报的帖子：举报人 friend、原因、是否已处理、帖子 posts
 */
public class ReportContentEntity {

	private int id;
	/**
	 * Kept beside the full posts object; nothing here checks that this id matches posts.
	 */
	private int topic_id;
	private SearchFriendEntity friend;
	private String reason;
	private String created_at;
	private String updated_at;
	/**
	 * False until set, so a freshly built report reads as unprocessed.
	 */
	private boolean processed;
	private PostsDetailsEntity posts;

	public ReportContentEntity() {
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

	public SearchFriendEntity getFriend() {
		return friend;
	}

	public void setFriend(SearchFriendEntity friend) {
		this.friend = friend;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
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

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public PostsDetailsEntity getPosts() {
		return posts;
	}

	public void setPosts(PostsDetailsEntity posts) {
		this.posts = posts;
	}
}
