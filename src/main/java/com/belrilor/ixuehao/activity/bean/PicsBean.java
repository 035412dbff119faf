/*
 * Pairs a photo's int ID with its address in a serializable bean; PicsImageIdBean carries the same
 * kind of int ID alone.
 */
package com.belrilor.ixuehao.activity.bean;

import java.io.Serializable;

/**
 * 活动照片 {id, url}
 */
public class PicsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;// 照片ID
	private String url;// 图片地址

	public PicsBean() {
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
