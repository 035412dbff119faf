/*
 * Wraps an array of ReplysEntity, kept under results, in a Serializable carrier. The array is
 * stored and returned by reference without copying. Serialization succeeds only if its elements
 * are serializable, and toString prints "null" when the array is unset.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 帖子详情回复信息
 */
public class TopicReplyEntity implements Serializable {
	private static final long serialVersionUID = 8569629286902285622L;
	private ReplysEntity[] results;

	public TopicReplyEntity() {
	}

	public TopicReplyEntity(ReplysEntity[] results) {
		this.results = results;
	}

	public ReplysEntity[] getResults() {
		return results;
	}

	public void setResults(ReplysEntity[] results) {
		this.results = results;
	}

	@Override
	public String toString() {
		return "TopicReplyEntity [results=" + Arrays.toString(results) + "]";
	}

}
