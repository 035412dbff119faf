/*
 * Describes one image by url, circleID, topicsID and isJump as a Serializable value object, used
 * as an element of UploadBean's images array.
 */
package com.belrilor.ixuehao.activity.bean;

import java.io.Serializable;

public class UploadImageBean implements Serializable{
	
	private static final long serialVersionUID = -4764795943292451608L;
	private String url;//图片的url*
	/**
	 * circleID and topicsID are primitive ints, so they can never be null, and an unset ID reads
	 * as 0.
	 */
	private int circleID;//圈子ID（不为空为圈子图片）*
	private int topicsID;//课程ID（不为空为课程图片）*
	private boolean isJump;//是否可以跳转（true false）*

	public UploadImageBean() {
	}

	public UploadImageBean(String url, int circleID, int topicsID, boolean isJump) {
		super();
		this.url = url;
		this.circleID = circleID;
		this.topicsID = topicsID;
		this.isJump = isJump;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCircleID() {
		return circleID;
	}

	public void setCircleID(int circleID) {
		this.circleID = circleID;
	}

	public int getTopicsID() {
		return topicsID;
	}

	public void setTopicsID(int topicsID) {
		this.topicsID = topicsID;
	}

	/**
	 * The boolean accessors are named isJump and setJump, so the is prefix of the field appears
	 * only in the getter.
	 */
	public boolean isJump() {
		return isJump;
	}

	public void setJump(boolean isJump) {
		this.isJump = isJump;
	}

	@Override
	public String toString() {
		return "ImageBean [url=" + url + ", circleID=" + circleID
				+ ", topicsID=" + topicsID + ", isJump=" + isJump + "]";
	}


}
