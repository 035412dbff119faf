/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that no registry serves: a plain
 * replacement that lets the app run. The map view draws no map; status, marker and location calls are
 * accepted. POI search asks the backend stand-in's place data (system property "backend.url":
 * GET <backend.url>/place/v2/search?query=..&region=..&output=json, in Baidu's web API form).
 * A geographic point.
 */
package com.baidu.mapapi.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
