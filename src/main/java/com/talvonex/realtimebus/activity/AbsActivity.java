/*
 * Base activity that wires up shared helpers and drives subclasses through a fixed order of hooks.
 * onCreate hides the title bar, loads the default SharedPreferences and the application object,
 * and creates two handlers: mainHandler passes messages to this activity's handleMessage, and
 * workHandler runs on the application's work looper and passes them to handleAsynMsg. It then
 * calls setContentView, initData and initView in that order. Later lifecycle callbacks call
 * updateView before resuming, saveData on pause and freeData on destroy, and report resume and
 * pause to MobclickAgent analytics.
 */
package com.talvonex.realtimebus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvonex.realtimebus.RealTimeBusApplication;
import com.talvonex.realtimebus.utils.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public abstract class AbsActivity extends Activity implements Handler.Callback, View.OnClickListener {
	protected static final int HTTP_REQUEST_TIMEOUT_DURATION = 6000;
	protected static final int HTTP_REQUEST_TIMEOUT_DURATION_HASNEXT = 1000;
	protected static final int MSG_HTTP_REQUEST_TIMEOUT = 0;
	public String currentPageName = null;
	protected SharedPreferences preferences;
	protected RealTimeBusApplication application;
	protected Handler mainHandler;
	protected Handler workHandler;
	private ImageLoader imageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before any content is set, which is why this comes
		// before the setContentView hook below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		application = (RealTimeBusApplication) getApplication();
		imageLoader = ImageLoader.getInstance();
		mainHandler = new Handler(this);
		Looper looper = application.getWorkLooper();
		// Messages on the work looper are handled by the subclass
		workHandler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				return handleAsynMsg(msg);
			}
			
		});
		setContentView();
		// All three connection branches call initData the same way, so initData runs exactly once
		// whatever the network state.
		if (!NetworkUtil.isNetworkConnected(this)) {// 没连接网络
			initData();
		} else if (NetworkUtil.isWifiConnected(this)) {// 通过wifi连接网络
			initData();

		} else {// 连接数据流量
			initData();
		}
		// initView runs after initData, so subclasses can use values loaded in initData when they
		// fill in their views.
		initView();

		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		updateView();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		saveData();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		freeData();
		super.onDestroy();
	}
	/**
	 * Keeps only the last dot-separated segment of getLocalClassName, for example
	 * "ui.MainActivity" becomes "MainActivity"; a name without dots is returned unchanged.
	 */
	public String getLocalClassNameBySelf() {
		String lClssName = getLocalClassName();
		if (lClssName.contains(".")) {
			String[] lClassArray = lClssName.replace(".", "@@").split("@@");
			lClssName = lClassArray[lClassArray.length - 1];
		}
		return lClssName;
	}
	public abstract void setContentView();

	public abstract void initData();

	public abstract void initView();

	public abstract void updateView();

	public abstract void saveData();

	public abstract void freeData();
	
	public abstract boolean handleAsynMsg(Message msg);
	/**
	 * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
	 * pixel; for example 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
