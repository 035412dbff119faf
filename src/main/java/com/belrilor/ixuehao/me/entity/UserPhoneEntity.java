/*
 * Serializable wrapper for one phone string, created empty or with the phone, whose toString
 * prints it as UserPhoneEntity [phone=...].
 */
package com.belrilor.ixuehao.me.entity;

import java.io.Serializable;

/**
 * 请求体中的一个手机号 {"phone": ...}（批量查询用户 /user/multi、消息接收人）
 */
public class UserPhoneEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String phone;

	public UserPhoneEntity() {
		super();
	}

	public UserPhoneEntity(String phone) {
		super();
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String toString() {
		return "UserPhoneEntity [phone=" + phone + "]";
	}
}
