/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that no registry serves: a plain
 * replacement that lets the app run. The map view draws no map; status, marker and location calls are
 * accepted. POI search asks the backend stand-in's place data (system property "backend.url":
 * GET <backend.url>/place/v2/search?query=..&region=..&output=json, in Baidu's web API form).
 * The "my location" point shown on the map.
 */
package com.baidu.mapapi.map;

public class MyLocationData {

	MyLocationData() {
	}

	public static class Builder {

		public Builder latitude(double latitude) {
			return this;
		}

		public Builder longitude(double longitude) {
			return this;
		}

		public Builder direction(float direction) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData();
		}
	}
}
