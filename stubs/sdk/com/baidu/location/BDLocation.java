/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a device service that no registry serves:
 * a plain replacement that lets the app run. The position comes from a setting (system properties
 * location.province, location.city, location.district, location.addr, location.lat, location.lng);
 * without them it is one fixed campus place: 北京市 海淀区, 39.99 N 116.31 E.
 * One position fix.
 */
package com.baidu.location;

public class BDLocation {

	/** How a fix was made: by GPS, by the network, or from the offline cache (any other type is a failure). */
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeOffLineLocation = 66;

	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;
	private final String addrStr;

	public BDLocation(double latitude, double longitude, String province, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	/** The setting's fix counts as a network fix. */
	public int getLocType() {
		return TypeNetWorkLocation;
	}

	/** How a network fix was made ("wf" = Wi-Fi); the setting's fix counts as one. */
	public String getNetworkLocationType() {
		return "wf";
	}
}
