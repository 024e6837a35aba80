// Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap, listed in its overlays.
package com.baidu.mapapi.map;

public class Overlay {
	BaiduMap map;

	public void remove() {
		map.overlays.remove(this);
	}
}
