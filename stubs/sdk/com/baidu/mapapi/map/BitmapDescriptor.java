// Stand-in for the Baidu map SDK's BitmapDescriptor (a renderer, not rebuilt): names the image, a
// drawable resource or a view, without drawing it.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	private final int resourceId;
	private final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	public int getResourceId() {
		return resourceId;
	}

	public View getView() {
		return view;
	}

	public void recycle() {
	}
}
