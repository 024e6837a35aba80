// Stand-in for the Baidu search SDK's GeoCoder (Baidu's server is not rebuilt): a reverse lookup
// answers on the main thread with NO_ERROR and an address made of the location's coordinates.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(String.format(Locale.US, "%.5f,%.5f",
				option.location.latitude, option.location.longitude), option.location);
		handler.post(() -> {
			if (listener != null) {
				listener.onGetReverseGeoCodeResult(result);
			}
		});
		// Always true here; the Baidu SDK returns false when the lookup could not be sent.
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
