/*
 * Serializable pairing of a phone number with the site-search user record found for it; both
 * fields are set by the constructor or setters, and toString embeds the record's own toString.
 */
package com.belrilor.ixuehao.me.entity;

import com.belrilor.ixuehao.circle.entity.SiteSearchUsersEntity;

import java.io.Serializable;

/**
 * UsersResponseEnetity 用户手机号返回的用户列表
 */
public class UsersResponseEntity implements Serializable {

	public UsersResponseEntity() {
		super();
	}

	/**
	 * Stores both arguments unchanged, with no check for null.
	 */
	public UsersResponseEntity(String phone, SiteSearchUsersEntity info) {
		super();
		this.phone = phone;
		this.info = info;
	}

	private static final long serialVersionUID = 144664830891174977L;
	/** 用户手机号 */
	private String phone;
	/** 用户信息 */
	private SiteSearchUsersEntity info;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public SiteSearchUsersEntity getInfo() {
		return info;
	}

	public void setInfo(SiteSearchUsersEntity info) {
		this.info = info;
	}

	@Override
	public String toString() {
		return "UsersResponseEntity [phone=" + phone + ", info=" + info + "]";
	}
}
