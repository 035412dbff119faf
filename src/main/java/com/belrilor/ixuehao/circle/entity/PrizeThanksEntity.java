/*
 * Holds the phone number sent for a thanks-for-playing result.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 谢谢参与的请求 {phone}
 */
public class PrizeThanksEntity {

	private String phone;

	public PrizeThanksEntity() {
	}

	public PrizeThanksEntity(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
