/*
 * Holds the outcome of a mute request for one phone number. It is Serializable with a fixed
 * version id.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;

/**
 * 禁言请求中一个用户的结果 {phone, result}
 */
public class ForbigStatusEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String phone;
	/**
	 * A primitive boolean, so a missing value reads as false.
	 */
	private boolean result;

	public ForbigStatusEntity() {
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}
}
