/*
 * Wraps the leaving user's phone number as the one field of the request body.
 */
package com.belrilor.ixuehao.activity.bean;

/**
 * 退出活动的请求体 {phone}
 */
public class ExitActivityBean {
	private String phone;// 手机号

	public ExitActivityBean() {
	}

	public ExitActivityBean(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
