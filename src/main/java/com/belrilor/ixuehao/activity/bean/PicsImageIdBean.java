/*
 * Holds only a photo ID; an unset bean reports 0.
 */
package com.belrilor.ixuehao.activity.bean;

/**
 * 要删除的活动照片 {id}
 */
public class PicsImageIdBean {
	private int id;// 照片ID

	public PicsImageIdBean() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
