// Stand-in for the Baidu map SDK's BaiduMap (a renderer, not rebuilt): it records the overlays,
// the info window and the click and status listeners in public fields, so a test can read them
// and fire clicks through the registered listeners. A status change calls the status listener
// at once; the loaded callback runs once on the main looper after the MapView is first resumed.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public final List<Overlay> overlays = new ArrayList<Overlay>();
	public InfoWindow infoWindow;
	public OnMarkerClickListener onMarkerClickListener;
	public OnMapClickListener onMapClickListener;
	public OnMapStatusChangeListener onMapStatusChangeListener;
	public OnMapLoadedCallback onMapLoadedCallback;

	private final MapView view;
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	private boolean loadPosted;
	boolean destroyed;

	BaiduMap(MapView view) {
		this.view = view;
	}

	void onShown() {
		if (loadPosted) {
			return;
		}
		loadPosted = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!destroyed && onMapLoadedCallback != null) {
				onMapLoadedCallback.onMapLoaded();
			}
		});
	}

	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		return markers;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus old = status;
		status = update.apply(status);
		if (onMapStatusChangeListener != null) {
			onMapStatusChangeListener.onMapStatusChangeStart(old);
			onMapStatusChangeListener.onMapStatusChange(status);
			onMapStatusChangeListener.onMapStatusChangeFinish(status);
		}
	}

	/**
	 * Applies the change at once through setMapStatus, with no animation, unlike the SDK, which
	 * animates over time.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Projection getProjection() {
		return new Projection(status, view.getWidth(), view.getHeight());
	}

	/**
	 * No my-location layer is drawn in this stub, unlike the SDK, which shows the device's
	 * location on the map.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		onMapStatusChangeListener = listener;
	}

	/**
	 * The drag listener is dropped in this stub, so no drag events ever reach the app, unlike the
	 * SDK.
	 */
	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		onMapLoadedCallback = callback;
	}
}
