// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: a box centres the map on it, the zoom stays.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng, null);
	}

	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		return new MapStatusUpdate(bounds.getCenter(), null);
	}

	/**
	 * Width and height are ignored here; the Baidu SDK fits the box into an area of that many
	 * pixels.
	 */
	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
		return new MapStatusUpdate(bounds.getCenter(), null);
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, zoom);
	}
}
