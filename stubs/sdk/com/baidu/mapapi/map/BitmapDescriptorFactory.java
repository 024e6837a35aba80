// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: makes BitmapDescriptors.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		// The resource id is ignored and no image is loaded.
		return new BitmapDescriptor(null);
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(view);
	}
}
