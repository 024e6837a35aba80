/*
 * Shows the bus lines that pass one station and lets the user favourite that station or open a
 * line's detail screen. initData reads the intent extras, starts the line request by station name,
 * and sets isFav by scanning the saved favourites for this station id. initView binds the views,
 * wires every click to onClick or the list listener, and picks the star icon from isFav. The
 * response handler refills LineList in place, which the adapter shares, and builds lineNames,
 * which the favourite toggle later stores. That handler uses adapter and tvLineTip, so it relies
 * on initView having bound them before the reply arrives.
 */
package com.talvonex.realtimebus.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.adapter.LineListAdapter;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.manager.ShareManager;
import com.talvonex.realtimebus.model.Line;
import com.talvonex.realtimebus.model.StationCollect;
import com.talvonex.realtimebus.utils.HttpUtil;
import com.talvonex.realtimebus.utils.TipTool;
import com.talvonex.realtimebus.utils.yLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述:经过该站的线路列表
 */
public class StationLineActivity extends AbsActivity {

	private ImageView ivBack,ivFav;
	private TextView tvStationName, tvLineTip,tvMycollect,tvShare, tvTitle;
	private ListView listView;
	private LineListAdapter adapter;
	/**
	 * Handed to LineListAdapter in initView, so the response handler clears and refills this same
	 * instance rather than replacing it, letting notifyDataSetChanged show the new rows.
	 */
	private List<Line> LineList = new ArrayList<Line>();

	private String stationName,stationId = "", lon, lat, from = "";
	/**
	 * Comma-joined names of the lines from the last successful response; it stays empty until
	 * then, so favouriting before the reply stores an empty name.
	 */
	protected String lineNames="";
	private ShareManager mShareManager;
	private RelativeLayout rootLayout;
	/**
	 * True while this station id is in the saved favourite list; set in initData and flipped by
	 * the favourite toggle in onClick.
	 */
	private boolean isFav=false ;
	private StationCollect favStation;
	private View hLine;
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_stationline);
	}

	@Override
	public void initData() {
		// The station id is what favourites are matched on, while the line request itself only
		// sends the name.
		stationId = getIntent().getStringExtra("id");
		yLog.i("gwd", "stationId==="+stationId);
		stationName = getIntent().getStringExtra("name");
		lon = getIntent().getStringExtra("lon");
		lat = getIntent().getStringExtra("lat");
		if (getIntent().hasExtra("from")) {
			
			from = getIntent().getStringExtra("from");
		}
		if ("nearstation".equals(from)) {
			requestLineListByName();
		} else {
			requestLineListByName();
		}
        //判断是否被收藏
			List<StationCollect> stationList = RealtimeManager
					.getCollectSationList();
			if (stationList != null && stationList.size() > 0) {
				for (int i = 0; i < stationList.size(); i++) {
					StationCollect favStation = stationList.get(i);
					String id = favStation.getStationId();
					if (stationId.equals(id)) {
						isFav=true;
						break;
					}
				}
			}
		
		
	}


	@Override
	public void initView() {
		rootLayout = (RelativeLayout) findViewById(R.id.layout);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(stationName);
		ivFav = (ImageView) findViewById(R.id.ivFav);
		tvStationName = (TextView) findViewById(R.id.tvStationName);
		tvStationName.setText("站点名称: " + stationName);
		tvLineTip = (TextView) findViewById(R.id.tvLineTip);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		listView = (ListView) findViewById(R.id.listView);
		tvMycollect = (TextView) findViewById(R.id.tvMycollect);
		hLine = findViewById(R.id.hLine);
		tvShare = (TextView) findViewById(R.id.tvShare);
		adapter = new LineListAdapter(this, LineList, false);
		listView.setAdapter(adapter);
		// The collect text and its divider are shown only when the screen was opened with from set
		// to "nearstation"; otherwise only the star toggles the favourite.
		if (!"nearstation".equals(from)) {
			tvMycollect.setVisibility(View.GONE);
			hLine.setVisibility(View.GONE);
		}
		setLisener();
		// The star must match isFav from initData, since onClick decides between adding and
		// removing by that flag alone.
		if (isFav) {
			ivFav.setImageDrawable(getResources().getDrawable(R.drawable.fav_has));
		}else{
			ivFav.setImageDrawable(getResources().getDrawable(R.drawable.fav_no));
		}
			
	}

	private void setLisener() {
		ivBack.setOnClickListener(this);
		tvMycollect.setOnClickListener(this);
		tvShare.setOnClickListener(this);
		ivFav.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转到线路详情
				String lineId,OppseId,name,timeStatus,oppseTimeStautus;
				TextView tvTerminal = (TextView) view.findViewById(R.id.terminal);
				// The terminal view's tag holds a Boolean for each row; when it is false the
				// line's own id and timetable status go into the OppseId and oppseTimeStautus
				// extras, and the opposite ones become id and timeStatus. For example, a row with
				// id A and oppose id B sends id=B, OppseId=A when the tag is false.
				boolean isMainDirection = (Boolean) tvTerminal.getTag();
				if (isMainDirection) {
					lineId = LineList.get(position).getId();
					OppseId = LineList.get(position).getOppseId();
	                timeStatus = LineList.get(position).getBusTimeTableStatus();
	                oppseTimeStautus = LineList.get(position).getOpposeIdBusTimeTableStatus();
				}else {
					OppseId = LineList.get(position).getId();
					lineId = LineList.get(position).getOppseId();
	                oppseTimeStautus = LineList.get(position).getBusTimeTableStatus();
	                timeStatus = LineList.get(position).getOpposeIdBusTimeTableStatus();
				}
				yLog.i("gwd", "lineId==="+lineId);
				name = LineList.get(position).getName();
				Intent intent = new Intent(StationLineActivity.this,LineDetailForHListActivity.class);
				intent.putExtra("id", lineId);
				intent.putExtra("OppseId", OppseId);
				intent.putExtra("name", name);
				intent.putExtra("oppseTimeStautus", oppseTimeStautus);
				intent.putExtra("timeStatus", timeStatus);
				startActivity(intent);
				
				
			}
		});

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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		// Both the star and the collect text fall through to the same toggle.
		case R.id.ivFav://收藏站点
		case R.id.tvMycollect:
			
				//判断是否被收藏
				List<StationCollect> stationList = RealtimeManager.getCollectSationList();
				
			// Removing: only the first entry with this station id is dropped, and the list is
			// saved and the icon reset even when no entry matched; the break here leaves the
			// switch so the adding code below is skipped.
			if (isFav) {
				isFav = false;
				if (stationList != null && stationList.size() > 0) {
					for (int i = 0; i < stationList.size(); i++) {
						StationCollect favStation = stationList.get(i);
						String id = favStation.getStationId();
						if (stationId.equals(id)) {
							stationList.remove(i);
							break;
						}
					}
				} 
				RealtimeManager.SaveCollectSationList(stationList);
				TipTool.onCreateToastDialog(this, "取消收藏成功");
				ivFav.setImageDrawable(getResources().getDrawable(R.drawable.fav_no));
				break;
			
		}
			// Adding: reached only when isFav was false on entry.
			isFav=true;
				//没有被收藏的站点，则显示这个站点的信息到我的收藏
				StationCollect	favStation = new StationCollect();					
					favStation.setName(lineNames);
					favStation.setLocationName(stationName);
					// lon and lat come from the intent as strings and must parse as numbers, since
					// Double.parseDouble throws on null or non-numeric text.
					favStation.setLon(Double.parseDouble(lon));
					favStation.setLat(Double.parseDouble(lat));
					favStation.setStationId(stationId);
					stationList.add(favStation);
					RealtimeManager.SaveCollectSationList(stationList);
					TipTool.onCreateToastDialog(this, "收藏成功");
					ivFav.setImageDrawable(getResources().getDrawable(R.drawable.fav_has));
			break;
		default:
			break;
		}

	}
	
	/**
	 * Shows a progress dialog, then sends a GET to queryLinesByStationName with stationName; each
	 * of the three callbacks below closes that dialog.
	 */
	public void requestLineListByName() {
		TipTool.onCreateProgressDialog(this);
		RequestParams params = new RequestParams();
		params.put("stationName", stationName);
		HttpUtil.getInstance().get("queryLinesByStationName", params,
				new JsonHttpResponseHandler() {

					

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						yLog.i("gwd", "response==="+response);
						TipTool.onDestroyProgressDialog();
						try {
							// Only returnCode "0000" counts as success; any other code shows the
							// server's desc text, and a reply without desc throws JSONException,
							// which the catch below only prints.
							if (response.optString("returnCode").equals("0000")) {
								JSONArray jarray = response.optJSONObject("data").optJSONArray("lines");
								if (LineList != null) {
									LineList.clear();
								} else {
									LineList = new ArrayList<Line>();
								}
								for (int i = 0; i < jarray.length(); i++) {
									JSONObject jsonObj = jarray.optJSONObject(i);
									Line line = new Line();
									line.setId(jsonObj.optString("lineId"));
									String lineName = jsonObj.optString("lineName");
									line.setName(lineName);
									line.setOppseId(jsonObj.optString("opposeId"));
									line.setTerminal(jsonObj.optString("lineEndStationName"));
									line.setLineStartStationName(jsonObj.optString("lineStartStationName"));
									line.setDirectionType(jsonObj.optString("directionType"));
									line.setStartTime(jsonObj.optString("startTime"));
									line.setEndTime(jsonObj.optString("endTime"));
	                                line.setOpposeStartTime(jsonObj.optString("opposeStartTime"));
									line.setOpposeEndTime(jsonObj.optString("opposeEndTime"));
									line.setBusTimeTableStatus(jsonObj.optString("busTimeTableStatus"));
	                                line.setOpposeIdBusTimeTableStatus(jsonObj.optString("opposeIdBusTimeTableStatus"));
	              
									// 拼接线路名称
									if (i == 0) {
										lineNames = lineName;
									}else {
										lineNames = lineNames+","+lineName;
									}
									LineList.add(line);
								}
								// The tip text tells an empty result apart from a list, since the
								// list view alone would just be blank.
								if (LineList.size()>0) {
									tvLineTip.setText("经过该站点的线路列表:");
								}else{
									tvLineTip.setText("没有经过该站点的线路");
								}
								adapter.notifyDataSetChanged();

							} else {
								Toast.makeText(StationLineActivity.this,
										response.getString("desc"), Toast.LENGTH_LONG)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// A failed request closes the dialog and says so.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						TipTool.onDestroyProgressDialog();
						TipTool.onCreateToastDialog(StationLineActivity.this, "未获取路线信息,请检查网络后重试。");
					}

					// This overload runs when the failure body is plain text rather than JSON, and
					// it gives the same message.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						TipTool.onDestroyProgressDialog();
						TipTool.onCreateToastDialog(StationLineActivity.this, "未获取路线信息,请检查网络后重试。");
					}

				});

	}


}
