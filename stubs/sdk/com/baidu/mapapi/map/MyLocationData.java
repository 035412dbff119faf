/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer that no registry serves: a plain
 * replacement that lets the app run. The map view draws no map; status, marker and location calls are
 * accepted. POI search asks the backend stand-in's place data (system property "backend.url":
 * GET <backend.url>/place/v2/search?query=..&region=..&output=json, in Baidu's web API form).
 * The "my location" point shown on the map.
 */
package com.baidu.mapapi.map;

public class MyLocationData {

	public final double latitude;
	public final double longitude;
	public final float direction;

	MyLocationData(double latitude, double longitude, float direction) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.direction = direction;
	}

	public static class Builder {
		private double latitude;
		private double longitude;
		private float direction;

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public Builder direction(float direction) {
			this.direction = direction;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(latitude, longitude, direction);
		}
	}
}
