/*
 * Screen that only inflates activity_checkstartpoint and looks up its back image. Every other
 * AbsActivity hook is left empty, and handleMessage and handleAsynMsg return false for every
 * message.
 */
package com.talvonex.realtimebus.activity;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.talvonex.realtimebus.R;

public class CheckStartPointActivity extends AbsActivity {

	private ImageView imgBack;

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {  

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_checkstartpoint);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initView() {
		imgBack = (ImageView) findViewById(R.id.imgBack);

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
