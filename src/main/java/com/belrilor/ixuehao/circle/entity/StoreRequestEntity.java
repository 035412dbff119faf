/*
 * Two-field request body, a phone and an int id, built empty for a JSON mapper or filled through
 * the second constructor.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 收藏帖子的请求体 {phone, id}
 */
public class StoreRequestEntity {

	private String phone;
	/**
	 * Reads 0 when never set.
	 */
	private int id;

	public StoreRequestEntity() {
	}

	public StoreRequestEntity(String phone, int id) {
		this.phone = phone;
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
