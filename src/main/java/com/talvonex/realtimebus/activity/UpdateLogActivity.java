/*
 * Shows a fixed update-log screen from the activity_updatelog layout; initView wires the back
 * image to onClick, which finishes the activity, and the remaining lifecycle hooks do nothing.
 */
package com.talvonex.realtimebus.activity;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.talvonex.realtimebus.R;

public class UpdateLogActivity extends AbsActivity {

	private ImageView imgBack;

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Only the back image is registered, so any other id falls through without effect.
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		}

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_updatelog);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(this);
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
