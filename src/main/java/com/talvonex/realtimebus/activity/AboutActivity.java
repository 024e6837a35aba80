/*
 * Shows the about page: initView looks up the back button and the version label, fills the label
 * from ySysInfoUtils.getVersionName and registers this activity as the button's listener, so
 * onClick can close the page. The other AbsActivity hooks have nothing to do here.
 */
package com.talvonex.realtimebus.activity;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.utils.ySysInfoUtils;

/**
 * 关于: shows the app's version name.
 */
public class AboutActivity extends AbsActivity {

	private ImageView imgBack;
	private TextView tvVersionName;

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_about);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		tvVersionName = (TextView) findViewById(R.id.versionname);
		// Must come after the lookup above; onClick reacts only to R.id.imgBack.
		imgBack.setOnClickListener(this);
		tvVersionName.setText(ySysInfoUtils.getVersionName(this));
	}

	@Override
	public void saveData() {

	}

	@Override
	public void freeData() {

	}

	@Override
	public void updateView() {

	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

}
