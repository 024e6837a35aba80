// Stand-in for the Baidu location SDK's LocationClient (a device): start() and requestLocation()
// post one GPS fix to the registered listeners on the main looper. The fix is the bd09ll point set
// with setLocation(lat, lon), else the one in the system properties realtimebus.lat and
// realtimebus.lon; with neither, no fix comes.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static Double fixLat, fixLon;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public static void setLocation(double lat, double lon) {
		fixLat = lat;
		fixLon = lon;
	}

	/** Forgets the point of setLocation; the system properties apply again. */
	public static void clearLocation() {
		fixLat = null;
		fixLon = null;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The option is ignored in this stub, while the SDK client takes its scan span, coordinate
	 * type and GPS use from it.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		String lat = System.getProperty("realtimebus.lat");
		String lon = System.getProperty("realtimebus.lon");
		if (!started || (fixLat == null && (lat == null || lon == null))) {
			return;
		}
		final BDLocation location = fixLat != null
				? new BDLocation(BDLocation.TypeGpsLocation, fixLat, fixLon, 10f)
				: new BDLocation(BDLocation.TypeGpsLocation, Double.parseDouble(lat), Double.parseDouble(lon), 10f);
		handler.post(() -> {
			if (started) {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
