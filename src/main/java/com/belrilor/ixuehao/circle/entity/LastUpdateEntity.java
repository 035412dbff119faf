/*
 * Holds the time the circle messages were last viewed.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 最后一次查看圈子消息的时间 {update_time: 毫秒}
 */
public class LastUpdateEntity {

	/**
	 * Kept as a string even though it holds milliseconds, so callers must parse it before doing
	 * any arithmetic.
	 */
	private String update_time;

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
}
