/*
 * Describes a schedule slot, its ID, start and end dates, fee and description, as a serializable
 * bean nested in the activity beans.
 */
package com.belrilor.ixuehao.activity.bean;

import java.io.Serializable;

/**
 * 活动档期
 */
public class ScheduleBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;// 档期ID
	private String date_start;// 开始日期 yyyyMMdd
	/**
	 * date_start and date bound the slot; both are yyyyMMdd strings, so string comparison orders
	 * them by day.
	 */
	private String date;// 结束日期 yyyyMMdd
	private int fee;// 费用
	private String description;// 描述

	public ScheduleBean() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate_start() {
		return date_start;
	}

	public void setDate_start(String date_start) {
		this.date_start = date_start;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getFee() {
		return fee;
	}

	public void setFee(int fee) {
		this.fee = fee;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
