/*
 * Holds one relation-lookup item made of an id and a phone number, with plain accessors.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 查询与小组关系的一项 {id: 小组id, phone}
 */
public class GetCircleNexceEntity {

	/**
	 * Defaults to 0 when the source has no id.
	 */
	private int id;
	private String phone;

	public GetCircleNexceEntity() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
