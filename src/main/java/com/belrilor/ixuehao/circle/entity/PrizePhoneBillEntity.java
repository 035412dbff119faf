/*
 * Holds a phone-bill claim as the single phone number to top up.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 领取话费的请求 {phone}
 */
public class PrizePhoneBillEntity {

	private String phone;

	public PrizePhoneBillEntity() {
	}

	public PrizePhoneBillEntity(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
