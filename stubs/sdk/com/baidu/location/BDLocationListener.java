/*
 * Stand-in for the Baidu location SDK (com.baidu.location), a device service that no registry serves:
 * a plain replacement that lets the app run. The position comes from a setting (system properties
 * location.province, location.city, location.district, location.addr, location.lat, location.lng);
 * without them it is one fixed campus place: 北京市 海淀区, 39.99 N 116.31 E.
 * Receives the fixes of a LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
