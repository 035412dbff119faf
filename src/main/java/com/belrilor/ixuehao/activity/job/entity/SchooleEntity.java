/*
 * City and coordinates of a school; unlike the job entities it stores latitude and longtitude as
 * doubles, which read 0.0 until set.
 */
package com.belrilor.ixuehao.activity.job.entity;

import java.io.Serializable;

/**
 * 学校所在城市与坐标
 */
public class SchooleEntity {

	private String city;
	private double latitude;
	private double longtitude;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(double longtitude) {
		this.longtitude = longtitude;
	}

}
