/*
 * Holds a physical-goods claim: address, name and phone.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 领取实物的请求 {address, name, phone}
 */
public class PrizeGoodsEntity {

	private String address;
	private String name;
	private String phone;

	public PrizeGoodsEntity() {
	}

	/**
	 * Argument order is address, name, phone; all are strings, so swapping them still compiles.
	 */
	public PrizeGoodsEntity(String address, String name, String phone) {
		this.address = address;
		this.name = name;
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
