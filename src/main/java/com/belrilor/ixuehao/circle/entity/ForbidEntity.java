/*
 * Holds one user in a mute request, keyed by phone, with an int status flag. It is Serializable
 * with a fixed version id.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;

/**
 * 禁言请求中的一个用户：status 1 禁言，0 解禁
 */
public class ForbidEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String phone;
	/**
	 * 1 mutes and 0 unmutes. Other values are stored as given, with no check.
	 */
	private int status;

	public ForbidEntity() {
	}

	/**
	 * A convenience constructor that sets both fields; the empty one is for mappers that fill
	 * fields afterwards.
	 */
	public ForbidEntity(String phone, int status) {
		this.phone = phone;
		this.status = status;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
