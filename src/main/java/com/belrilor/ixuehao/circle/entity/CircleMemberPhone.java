/*
 * Holds one circle member's phone number, read and written as a plain string.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 圈子成员的手机号 {phone}
 */
public class CircleMemberPhone {

	private String phone;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
