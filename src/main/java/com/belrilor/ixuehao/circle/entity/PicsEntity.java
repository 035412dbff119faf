/*
 * Holds one picture of a topic or reply as an id and a url. It is Serializable with a fixed
 * version id.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;

/**
 * 话题或回复的图片
 */
public class PicsEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0; url stays null until set.
	 */
	private int id;
	private String url;

	public PicsEntity() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
