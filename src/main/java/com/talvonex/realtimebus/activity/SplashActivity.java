/*
 * Decides where the app goes at launch by asking the server whether the client is in use, with a
 * timer as fallback. initData arms a delayed MSG_HTTP_REQUEST_TIMEOUT on mainHandler and then
 * sends the isClientOnUse request. If the timer fires first, handleMessage opens HomeActivity. If
 * a "0000" reply arrives first, it cancels the timer and routes "0" to DataRefuseActivity and an
 * empty value or "1" to HomeActivity.
 */
package com.talvonex.realtimebus.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.utils.HttpUtil;
import com.talvonex.realtimebus.utils.TextUtils;

import org.json.JSONObject;

/** 开屏界面  **/
public class SplashActivity extends AbsActivity implements Runnable {

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_HTTP_REQUEST_TIMEOUT:
			// Removing any queued copies keeps a second timeout from opening HomeActivity again.
			mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
			// 正常
			Intent intent = new Intent(SplashActivity.this,
					HomeActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
		// Returns true for every message, including ones this switch ignores.
		return true;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_splash);
	}

	@Override
	public void initData() {
		// The timer is the fallback path: if the request fails or returns another code, this
		// delayed message alone moves the app on.
		mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
		isClientOnUse();
	}
	
	public void isClientOnUse(){
    	RequestParams params = new RequestParams();
		HttpUtil.getInstance().get("isClientOnUse", params,
		new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers,JSONObject response) {
			try {
				// Only "0000" with its "data" cancels the timer; other codes leave the fallback in
				// charge. A missing "data" object throws inside the try, and the timer still fires.
				if(response.optString("returnCode").equals("0000")){
					String isClientOnUse=response.optJSONObject("data").optString("isClientOnUse");
					mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
					if(TextUtils.isEmpty(isClientOnUse)){
						Intent intent = new Intent(SplashActivity.this,
								HomeActivity.class);
						startActivity(intent);
					}else if("0".equals(isClientOnUse)){
						Intent intent = new Intent(SplashActivity.this,
								DataRefuseActivity.class);
						startActivity(intent);
					}else if("1".equals(isClientOnUse)){
						Intent intent = new Intent(SplashActivity.this,
								HomeActivity.class);
						startActivity(intent);
					}
					// A value other than empty, "0" or "1" starts no activity, yet the splash
					// still finishes.
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
	}

	@Override
	public void initView() {

	}

	@Override
	public void saveData() {
		
	}

	@Override
	public void updateView() {
		
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	@Override
	public void run() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void freeData() {
		
	}
	
}
