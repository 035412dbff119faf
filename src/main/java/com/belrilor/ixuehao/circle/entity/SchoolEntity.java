/*
 * Plain bean for a school with its coordinates; distance is only stored here, so the code that
 * knows the current position must call setDistance.
 */
package com.belrilor.ixuehao.circle.entity;

/**
 * 学校及其坐标；distance 是到当前定位的距离（米），本地计算
 */
public class SchoolEntity {

	private String name;
	private double latitude;
	/**
	 * Spelled longtitude, and the getter and setter follow that spelling, which any name-based
	 * JSON mapping must match.
	 */
	private double longtitude;
	private double distance;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
