/*
 * Holds one advertisement from the fee reply: its ID, image and click addresses, slot tag, title
 * and advertiser names, in a serializable bean with pass-through accessors.
 */
package com.belrilor.ixuehao.activity.bean;

import java.io.Serializable;

/**
 * 广告（POST /ad/fee 应答的 results）
 */
public class FeeResponseBean implements Serializable {
	/**
	 * Changing this fixed UID stops earlier serialized instances from being read back.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A long rather than an int, so IDs above 2147483647 fit.
	 */
	private long ad_id;// 广告ID
	private String url;// 图片地址
	private String click_url;// 点击地址
	private String ad_tag;// 广告位
	private String title;// 标题
	private String store_name;// 商家名
	private String company_name;// 公司名

	/**
	 * The only constructor: fields stay null or 0 until their setters run.
	 */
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
}
