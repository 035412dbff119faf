/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a device service that no registry serves:
 * a plain replacement that lets the app run. The position comes from a setting (system properties
 * location.province, location.city, location.district, location.addr, location.lat, location.lng);
 * without them it is one fixed campus place: 北京市 海淀区, 39.99 N 116.31 E.
 * The options a client is set up with (kept; the fix comes from the setting either way).
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	boolean isNeedAddress;
	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	int scanSpan;

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
