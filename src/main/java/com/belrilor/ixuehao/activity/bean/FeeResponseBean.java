package com.belrilor.ixuehao.activity.bean;

import java.io.Serializable;

/**
 * 广告（POST /ad/fee 应答的 results）
 */
public class FeeResponseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private long ad_id;// 广告ID
	private String url;// 图片地址
	private String click_url;// 点击地址
	private String ad_tag;// 广告位

	public FeeResponseBean() {
	}

	public long getAd_id() {
		return ad_id;
	}

	public void setAd_id(long ad_id) {
		this.ad_id = ad_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getClick_url() {
		return click_url;
	}

	public void setClick_url(String click_url) {
		this.click_url = click_url;
	}

	public String getAd_tag() {
		return ad_tag;
	}

	public void setAd_tag(String ad_tag) {
		this.ad_tag = ad_tag;
	}
}
