// Stand-in for the Baidu map SDK's MapView (a renderer, not rebuilt): an empty view holding one
// BaiduMap; its first onResume makes the map report itself loaded.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		map.onShown();
	}

	/**
	 * Does nothing here, while the Baidu SDK pauses map rendering.
	 */
	public void onPause() {
	}

	public void onDestroy() {
		map.destroyed = true;
	}

	public void setScaleControlPosition(Point point) {
	}
}
