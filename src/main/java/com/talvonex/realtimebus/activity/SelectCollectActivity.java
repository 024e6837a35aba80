/*
 * Lets the user pick a trip's start or end point from saved places and stores the choice in shared
 * application fields. The intent extra "from" picks the target: "start" writes
 * application.startSation, "end" writes application.endStation, and any other or missing value
 * writes neither, though the screen still closes. Three fixed rows show the home, company and
 * school entries read from StationStore. Each row is hidden when its name is empty or equals the
 * placeholder literal. Below them a list mirrors RealtimeManager.getCollectSationList() and is
 * refilled on every updateView.
 */
package com.talvonex.realtimebus.activity;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.adapter.collectNoEditListAdapter;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.StationCollect;
import com.talvonex.realtimebus.utils.StationStore;
import com.talvonex.realtimebus.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class SelectCollectActivity extends AbsActivity{

	private MyListView collectStationList;
	private collectNoEditListAdapter collectStationListAdapter;

	/**
	 * Backing list handed to the adapter in initView; updateView clears and refills this same
	 * instance rather than replacing it, so the adapter keeps seeing current data.
	 */
	private List<StationCollect> collectStations = new ArrayList<StationCollect>();
	private RelativeLayout schoolLayout;
	private RelativeLayout comLayout;
	private RelativeLayout homeLayout;
	private TextView tvType;
	private ImageView imgBack;
	private TextView tvHTitle;
	private TextView tvCTitle;
	/**
	 * Value of the "from" extra, or null when the intent lacks it; null matches neither "start"
	 * nor "end", so taps then only finish the screen.
	 */
	private String from;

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
		case R.id.homeLayout:
			// The fetched object is assigned directly, whereas list taps build a new
			// StationCollect; the company and school cases below follow the same pattern with
			// their own keys.
			StationCollect hStation=StationStore.fetch(SelectCollectActivity.this,RealtimeManager.KEY_IS_HOME);
			if("start".equals(from)){
				application.startSation = hStation;
			}else if("end".equals(from)){
				application.endStation = hStation;
			}
			finish();
			break;
		case R.id.comLayout:
			StationCollect cStation=StationStore.fetch(SelectCollectActivity.this,RealtimeManager.KEY_IS_COMPANY);
			if("start".equals(from)){
				application.startSation = cStation;
			}else if("end".equals(from)){
				application.endStation = cStation;
			}
			finish();
			break;
		case R.id.schoolLayout:
			StationCollect sStation=StationStore.fetch(SelectCollectActivity.this,RealtimeManager.KEY_IS_SCHOOL);
			if("start".equals(from)){
				application.startSation = sStation;
			}else if("end".equals(from)){
				application.endStation = sStation;
			}
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_select_collect);
	}

	@Override
	public void initData() {
		// Without this extra, from stays null and every selection closes the screen without
		// setting a station.
		if (getIntent().hasExtra("from")) {
			from = getIntent().getStringExtra("from");
		}
	}

	@Override
	public void initView() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		schoolLayout = (RelativeLayout) findViewById(R.id.schoolLayout);
		comLayout = (RelativeLayout) findViewById(R.id.comLayout);
		homeLayout = (RelativeLayout) findViewById(R.id.homeLayout);
		tvType=(TextView) findViewById(R.id.tvType);
		collectStationList = (MyListView) findViewById(R.id.collect_station_list);
		collectStationListAdapter = new collectNoEditListAdapter(
				SelectCollectActivity.this, collectStations,application);
		collectStationList.setAdapter(collectStationListAdapter);
		collectStationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Only longitude, latitude and name are copied into a fresh StationCollect, so any
				// other fields of the collected entry do not reach the application.
				double lon=collectStations.get(position).getLon();
				double lat=collectStations.get(position).getLat();
				String locationName=collectStations.get(position).getLocationName();
				StationCollect station=new StationCollect();
				station.setLon(lon);
				station.setLocationName(locationName);
				station.setLat(lat);
				if ("start".equals(from)) {
					application.startSation = station;
				} else if ("end".equals(from)) {
					application.endStation = station;
				}
				finish();
			}
		});
		imgBack.setOnClickListener(this);
		schoolLayout.setOnClickListener(this);
		comLayout.setOnClickListener(this);
		homeLayout.setOnClickListener(this);
		tvHTitle=(TextView) findViewById(R.id.tvHTitle);
		tvCTitle=(TextView) findViewById(R.id.tvCTitle);
	}

	@Override
	public void saveData() {

	}

	@Override
	public void freeData() {

	}

	@Override
	public void updateView() {
		// Each fixed row is looked up by its RealtimeManager key; the row shows the stored name,
		// or becomes GONE when the name is empty or equals the placeholder literal. Nothing here
		// sets a row back to VISIBLE, so a hidden row stays hidden for the life of this view.
		StationCollect hStation=StationStore.fetch(SelectCollectActivity.this,RealtimeManager.KEY_IS_HOME);
		String homeValue=hStation.getLocationName();
		StationCollect cStation=StationStore.fetch(SelectCollectActivity.this,RealtimeManager.KEY_IS_COMPANY);
		String companyValue=cStation.getLocationName();
		StationCollect sStation=StationStore.fetch(SelectCollectActivity.this,RealtimeManager.KEY_IS_SCHOOL);
		String schoolValue=sStation.getLocationName();
		if(!TextUtils.isEmpty(homeValue) && !"未设置".equals(homeValue)){
			tvHTitle.setText(homeValue);
		}else{
			homeLayout.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(companyValue) && !"未设置".equals(companyValue)){
			tvCTitle.setText(companyValue);
		}else{
			comLayout.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(schoolValue) && !"未设置".equals(schoolValue)){
			// The school name is shown through tvType, while home and company use their own title
			// fields.
			tvType.setText(schoolValue);
		}else{
			schoolLayout.setVisibility(View.GONE);
		}
		
		Log.i("gwd", "collectStations.size()==="+collectStations.size());
		Log.i("gwd", "RealtimeManager.getCollectSationList().size()==="+RealtimeManager.getCollectSationList().size());
		// Clear, then addAll on the same list, then notifyDataSetChanged: this lets the adapter
		// created in initView show the latest collected stations.
		collectStations.clear();
		collectStations.addAll(RealtimeManager.getCollectSationList());
		collectStationListAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean handleAsynMsg(Message message) {
		return false;
	}
}
