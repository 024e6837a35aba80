// Stand-in for the Baidu map SDK's MyLocationConfiguration: only its location mode is named by the app.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	/**
	 * Only NORMAL is defined here; the Baidu SDK also has FOLLOWING and COMPASS.
	 */
	public enum LocationMode {
		NORMAL
	}
}
