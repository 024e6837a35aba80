// Stand-in for the Baidu map SDK's InfoWindow: a popup view at a point, with an optional click listener.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final View view;
	private final LatLng position;
	private final OnInfoWindowClickListener listener;

	/**
	 * The yOffset is dropped here, while the SDK shifts the window by it.
	 */
	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.listener = null;
	}

	public InfoWindow(BitmapDescriptor descriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.view = descriptor.getView();
		this.position = position;
		this.listener = listener;
	}

	public View getView() {
		return view;
	}

	public LatLng getPosition() {
		return position;
	}

	public OnInfoWindowClickListener getListener() {
		return listener;
	}
}
