/*
 * Describes one prize: its id, its kind as a type_code string, two picture urls and three text
 * fields. It is Serializable with a fixed version id. Callers branch on type_code to decide which
 * claim request to build.
 */
package com.belrilor.ixuehao.circle.entity;

import java.io.Serializable;

/**
 * 奖品 {id, type_code (cash, phone_bill, goods, virtual, thanks), pic_small, pic_big, notify, memo, to_user}
 */
public class PrizeGiftsEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * A long, not an int, so ids beyond the int range fit.
	 */
	private long id;
	/**
	 * Plain string comparison against the listed codes; the class neither checks nor limits the
	 * value.
	 */
	private String type_code;
	private String pic_small;
	private String pic_big;
	private String notify;
	private String memo;
	/**
	 * Stays null when the source does not send it.
	 */
	private String to_user;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getType_code() {
		return type_code;
	}

	public void setType_code(String type_code) {
		this.type_code = type_code;
	}

	public String getPic_small() {
		return pic_small;
	}

	public void setPic_small(String pic_small) {
		this.pic_small = pic_small;
	}

	public String getPic_big() {
		return pic_big;
	}

	public void setPic_big(String pic_big) {
		this.pic_big = pic_big;
	}

	public String getNotify() {
		return notify;
	}

	public void setNotify(String notify) {
		this.notify = notify;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getTo_user() {
		return to_user;
	}

	public void setTo_user(String to_user) {
		this.to_user = to_user;
	}
}
