/*
 * Carries the array of circle ids for a member lookup request.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 查询圈子成员的请求 {circles: [圈子id]}
 */
public class CircleMemberEntity {

	/**
	 * The array is stored by reference; it stays null until set.
	 */
	private String[] circles;

	public String[] getCircles() {
		return circles;
	}

	public void setCircles(String[] circles) {
		this.circles = circles;
	}
}
