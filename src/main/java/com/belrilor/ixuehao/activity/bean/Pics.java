/*
 * Holds one photo address only; unlike PicsBean it has no ID and is not Serializable.
 */
package com.belrilor.ixuehao.activity.bean;

/**
 * 上传的一张活动照片 {url}
 */
public class Pics {
	private String url;// 图片地址

	public Pics() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
