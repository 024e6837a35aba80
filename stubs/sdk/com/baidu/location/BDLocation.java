// Stand-in for the Baidu location SDK's BDLocation: one fix in bd09ll.
package com.baidu.location;

/**
 * Keeps only four getters and a package-private constructor, unlike the SDK's public one.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;

	BDLocation(int locType, double latitude, double longitude, float radius) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}
