/*
 * Process-wide wrapper around one AsyncHttpClient that turns relative paths into full URLs. Bus
 * data requests go to the data server, and queryLatestAppInfo goes to the update server. Both base
 * URLs read the realtimebus.server system property, fall back to a built-in host, and append their
 * own port and path. init must run before addCookie, because init creates the persistent cookie
 * store that the client then sends.
 */
package com.talvonex.realtimebus.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.cookie.Cookie;

public class HttpUtil {
	//公交数据地址
	public static final String BASE_URL = System.getProperty("realtimebus.server", "http://203.0.113.10") + ":6007/realtimebus/";
	//更新公交版本地址
	public static final String UPDATE_URL = System.getProperty("realtimebus.server", "http://203.0.113.10") + ":6010/";

	public static final String ALBUM_URL = "";
	public static final String MUSIC_URL = "";

	private static HttpUtil httpUtil;
	private AsyncHttpClient client;
	private PersistentCookieStore cookieStore;

	private HttpUtil() {
		client = new AsyncHttpClient();
	}

	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static HttpUtil getInstance() {
		if (httpUtil == null) {
			httpUtil = new HttpUtil();
		}
		return httpUtil;
	}

	public void init(Context ctx) {
		cookieStore = new PersistentCookieStore(ctx);
		client.setCookieStore(cookieStore);
	}

	private String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}

	public void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// Only the exact path "queryLatestAppInfo" goes to UPDATE_URL; any other path, such as
		// "lines", becomes BASE_URL + "lines".
		if("queryLatestAppInfo".equals(url)){
			client.get(UPDATE_URL + url, params, responseHandler);
		}else{
			client.get(getAbsoluteUrl(url), params, responseHandler);
		}
	}

	public void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// POST requests always use BASE_URL, with no update-server exception.
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	public void addCookie(Cookie cookie) {
		cookieStore.addCookie(cookie);
	}

}
