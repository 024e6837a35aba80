/*
 * An immutable point: both values are fixed in the constructor and only read afterwards.
 */
package com.talvonex.realtimebus.model;

/**
 * A point in degrees, latitude first.
 */
public class SesysLatLng {

	private double lat;
	private double lon;

	public SesysLatLng(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

}
