// Stand-in for the Baidu map SDK's BitmapDescriptor (a renderer, not rebuilt): keeps the view it
// is made from, without drawing it.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	private final View view;

	BitmapDescriptor(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}

	/**
	 * Frees nothing in this stub, unlike the SDK, which releases the bitmap.
	 */
	public void recycle() {
	}
}
