/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a device service that no registry serves:
 * a plain replacement that lets the app run. The position comes from a setting (system properties
 * location.province, location.city, location.district, location.addr, location.lat, location.lng);
 * without them it is one fixed campus place: 北京市 海淀区, 39.99 N 116.31 E.
 * The options a client is set up with; only the address flag counts (the fix comes from the setting).
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	boolean isNeedAddress;

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
