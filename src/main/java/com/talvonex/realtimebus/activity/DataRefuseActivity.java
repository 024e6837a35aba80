/*
 * Shows the activity_datarefuse layout and leaves every other AbsActivity hook empty, handling no
 * clicks or messages.
 */
package com.talvonex.realtimebus.activity;

import android.os.Message;
import android.view.View;

import com.talvonex.realtimebus.R;

public class DataRefuseActivity extends AbsActivity{
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_datarefuse);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		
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

	/**
	 * Like handleMessage, this reports every asynchronous message as unhandled.
	 */
	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}
}
