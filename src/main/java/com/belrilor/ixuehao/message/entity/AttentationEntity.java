/*
 * Holds the two phone strings of a follow request, set once in the constructor and read only
 * through getters.
 */
package com.belrilor.ixuehao.message.entity;

/**
 * 关注请求的内容：from_phone 关注 to_phone（POST /user/follow 的 JSON）。
 */
public class AttentationEntity {

	private String from_phone;
	private String to_phone;

	public AttentationEntity(String from_phone, String to_phone) {
		this.from_phone = from_phone;
		this.to_phone = to_phone;
	}

	public String getFrom_phone() {
		return from_phone;
	}

	public String getTo_phone() {
		return to_phone;
	}
}
