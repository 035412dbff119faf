/*
 * Company record from a job search result, Serializable so a whole record can travel as an Intent
 * or Bundle extra. Every text field, the coordinates included, is a String, so callers parse
 * latitude and longtitude themselves.
 */
package com.belrilor.ixuehao.activity.job.entity;

import java.io.Serializable;

/**
 * 招聘公司（搜索结果中的 company），含评价统计
 */
public class CompanyEntity implements Serializable {

	/**
	 * Fixed at 1L, so serialized copies still read back after compatible changes such as added
	 * fields; changing a field's type still makes them fail.
	 */
	private static final long serialVersionUID = 1L;

	/** 评价数与各项评价的总分 */
	public int eval_count;
	public double eval_position;
	public double eval_contact;
	public double eval_hr;

	private String name;
	private String type;
	private String company_size;
	private String property;
	private String description;
	private String address;
	private String latitude;
	private String longtitude;
	/**
	 * verified and settop read false until they are set.
	 */
	private boolean verified;
	private boolean settop;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCompany_size() {
		return company_size;
	}

	public void setCompany_size(String company_size) {
		this.company_size = company_size;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(String longtitude) {
		this.longtitude = longtitude;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public boolean isSettop() {
		return settop;
	}

	public void setSettop(boolean settop) {
		this.settop = settop;
	}

}
