/*
 * Loads the page whose address comes in the linkUrl intent extra into a WebView, with a back image
 * that closes the screen and a refresh text that reloads the current page. initView loads url, so
 * initData must have read it first.
 */
package com.talvonex.realtimebus.activity;

import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonex.realtimebus.R;

public class WebviewActivity extends AbsActivity {

	private ImageView imgBack;

	private WebView webview;// Web显示控件

	private String url;// 网址链接
	private TextView textRefresh;

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_webview);
	}

	@Override
	public void initData() {
		url = getIntent().getStringExtra("linkUrl");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.textRefresh:
			webview.reload();
			break;
		}
	}

	@Override
	public void initView() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(this);
		textRefresh = (TextView) findViewById(R.id.textRefresh);
		textRefresh.setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient makes link clicks load inside this WebView instead of being handed
		// to another app.
		webview.setWebViewClient(new WebViewClient());
		WebSettings setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setAllowFileAccess(true);
		setting.setBuiltInZoomControls(true);
		setting.setSupportZoom(true);
		setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		// Wide viewport with overview mode scales the page so its full width fits the screen on
		// first load.
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);

		webview.loadUrl(url);

	}

	// 设置回退
	// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first steps back through the WebView's own history; only when there is none
		// left does the default handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) { // 表示按返回键
			webview.goBack(); // 后退
			return true; // 已处理
		}
		return super.onKeyDown(keyCode, event);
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
	public void freeData() {
		// Releases the WebView, so nothing may call it after freeData.
		webview.destroy();
	}

}
