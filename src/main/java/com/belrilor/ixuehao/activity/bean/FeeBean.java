/*
 * Holds one record of id, face, clicks and displays as a Serializable value object, filled by the
 * four-argument constructor or by setters.
 */
package com.belrilor.ixuehao.activity.bean;

import java.io.Serializable;

public class FeeBean implements Serializable {
	private static final long serialVersionUID = -6012746640897780464L;
	private long id;// int64 广告的ID
	/**
	 * face, clicks and displays are 32-bit ints, so no value above 2147483647 fits, while id is a
	 * 64-bit long.
	 */
	private int face;// int32 广告花费
	private int clicks;// int32 点击次数 单位 次
	private int displays;// int32 展示次数 单位 次

	/**
	 * The no-argument constructor leaves every number at 0.
	 */
	public FeeBean() {
	}

	public FeeBean(long id, int face, int clicks, int displays) {
		super();
		this.id = id;
		this.face = face;
		this.clicks = clicks;
		this.displays = displays;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getFace() {
		return face;
	}

	public void setFace(int face) {
		this.face = face;
	}

	public int getClicks() {
		return clicks;
	}

	public void setClicks(int clicks) {
		this.clicks = clicks;
	}

	public int getDisplays() {
		return displays;
	}

	public void setDisplays(int displays) {
		this.displays = displays;
	}

	@Override
	public String toString() {
		return "FeeBean [id=" + id + ", face=" + face + ", clicks=" + clicks
				+ ", displays=" + displays + "]";
	}

	
}
