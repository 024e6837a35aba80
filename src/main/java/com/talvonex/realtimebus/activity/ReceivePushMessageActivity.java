/*
 * Shows a pushed reminder dialog built from the Message, type and lineId extras. The first button
 * stops the reminder that raised it. For type isRunningGetOffNotify it cancels the timer of the
 * matching saved get-off entry and saves the shortened list; for any other type it cancels the
 * shared RealtimeManager.Ptimer. Both buttons close the screen.
 */
package com.talvonex.realtimebus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.GetOffData;
import com.talvonex.realtimebus.model.MyTimer;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@SuppressLint("NewApi")
public class ReceivePushMessageActivity extends Activity {

	private String type;
	/**
	 * Defaults to empty so the lineId comparison has a value when the extra is absent.
	 */
	private String lineId="";
	private TextView tvTitle;
	private TextView tvMessage;
	private TextView receive_push_btn_one;
	private Button receive_push_btn_two;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_push);

		

		// Views must exist before processExtraData, which writes to tvMessage and attaches the
		// button listeners.
		initView();

		processExtraData();
	}

	private void processExtraData() {
		
		String message = null;
		if (getIntent().hasExtra("Message")) {
			message = getIntent().getStringExtra("Message");
		}
		if (getIntent().hasExtra("type")) {
			type = getIntent().getStringExtra("type");
		}
		if (getIntent().hasExtra("lineId")) {
			lineId = getIntent().getStringExtra("lineId");
		}

		tvMessage.setText(message);

		receive_push_btn_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A null type, from a missing extra, falls to the else branch.
				if ("isRunningGetOffNotify".equals(type)) {// 下车提醒：取消该线路的定时器
					List<GetOffData>  GetOffDataLists = RealtimeManager.getGetOffDataList();
				if (GetOffDataLists!=null&&GetOffDataLists.size()>0) {
					for (int i = 0; i < GetOffDataLists.size(); i++) {
					 GetOffData  getOffData=GetOffDataLists.get(i);
					 if (getOffData.getLineId().equals(lineId)) {
						 MyTimer timer=getOffData.getTimer();
						 // The timer is flagged with setCancel(true) and then cancelled, and the
						 // entry is removed and the list saved, so the stored reminders no longer
						 // include this line.
						 timer.setCancel(true);
					     timer.cancel();
						 
						 GetOffDataLists.remove(getOffData);
						 RealtimeManager.SaveGetOffList(GetOffDataLists);
						// Stops after the first match; continuing the index loop after a removal
						// would skip the element that shifted into this slot.
						break;
						}
					}
				}
					
					
				}else {//首页 临近关闭定时器
          			if (RealtimeManager.Ptimer != null) {
          				// Nulled after cancelling so a later null check on Ptimer finds no timer.
          				RealtimeManager.Ptimer.cancel();
          				RealtimeManager.Ptimer=null;
					}
					
				}
				finish();
			}

		});

		receive_push_btn_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initView() {

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		receive_push_btn_one = (TextView) findViewById(R.id.receive_push_btn_one);
		receive_push_btn_two = (Button) findViewById(R.id.receive_push_btn_two);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking expects onResume and onPause to be paired per activity.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
