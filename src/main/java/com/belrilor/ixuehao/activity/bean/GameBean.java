/*
 * Holds what sharing an HTML5 game needs, its address, title, share text and picture, in a
 * serializable bean whose four-argument constructor fills the fields in that order.
 */
package com.belrilor.ixuehao.activity.bean;

import java.io.Serializable;

/**
 * H5游戏（分享用）
 */
public class GameBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;// 游戏地址
	private String title;// 名称
	private String share;// 分享语
	private String pic;// 图片

	public GameBean() {
	}

	/**
	 * Four Strings in a row: swapping two compiles but stores each value in the wrong field.
	 */
	public GameBean(String url, String title, String share, String pic) {
		this.url = url;
		this.title = title;
		this.share = share;
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
