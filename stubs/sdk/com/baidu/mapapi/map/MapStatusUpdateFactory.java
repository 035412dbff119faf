/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that no registry serves: a plain
 * replacement that lets the app run. The map view draws no map; status, marker and location calls are
 * accepted. POI search asks the backend stand-in's place data (system property "backend.url":
 * GET <backend.url>/place/v2/search?query=..&region=..&output=json, in Baidu's web API form).
 * Makes map state changes.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate();
	}

	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate();
	}
}
