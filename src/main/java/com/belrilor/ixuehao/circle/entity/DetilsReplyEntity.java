/*
 * A Serializable wrapper around one array of Reply_ReplysEntity, held in results and stored by
 * reference.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;
import java.util.Arrays;

public class DetilsReplyEntity implements Serializable {
	/**
	 * A fixed version ID that keeps serialized forms compatible across builds of this class.
	 */
	private static final long serialVersionUID = -6666393077210364059L;
	private Reply_ReplysEntity[] results;

	public DetilsReplyEntity() {
		super();
	}

	public DetilsReplyEntity(Reply_ReplysEntity[] results) {
		super();
		this.results = results;
	}

	public Reply_ReplysEntity[] getResults() {
		return results;
	}

	public void setResults(Reply_ReplysEntity[] results) {
		this.results = results;
	}

	@Override
	public String toString() {
		// A null results array prints as "null".
		return "DetilsReplyEntity [results=" + Arrays.toString(results) + "]";
	}

}
