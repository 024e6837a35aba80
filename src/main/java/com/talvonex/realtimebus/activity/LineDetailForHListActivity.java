/*
 * Shows one bus line as a one-row, horizontally scrolling grid of stops, marks live bus positions
 * on it, and tells the user how many stops and minutes away the nearest approaching bus is. Line
 * details (stops, trace, times, fare) come from a cached entry or the getLineDetail request, and
 * bus positions come from queryBusTrackOfLine. Each response sets its own load flag, and whichever
 * finishes second posts FINISH_LOAD_LINE, so showDistanceNotice runs on the UI thread with both
 * data sets in place. After the first full load, a 3-second timer repeats the location lookup and
 * bus query. The user can also switch to the opposite direction, favorite the line, tap a stop to
 * toggle an alighting reminder, or toggle a boarding reminder driven by a timer stored in
 * RealtimeManager.
 */
package com.talvonex.realtimebus.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.RealTimeBusApplication;
import com.talvonex.realtimebus.adapter.LineDetailListAdapter;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.CarData;
import com.talvonex.realtimebus.model.CarPos;
import com.talvonex.realtimebus.model.CarStatus;
import com.talvonex.realtimebus.model.GetOffData;
import com.talvonex.realtimebus.model.Line;
import com.talvonex.realtimebus.model.LineDetail;
import com.talvonex.realtimebus.model.MyTimer;
import com.talvonex.realtimebus.model.Station;
import com.talvonex.realtimebus.utils.DistanceUtils;
import com.talvonex.realtimebus.utils.HttpUtil;
import com.talvonex.realtimebus.utils.NetworkUtil;
import com.talvonex.realtimebus.utils.TextUtils;
import com.talvonex.realtimebus.utils.TipTool;
import com.talvonex.realtimebus.utils.yLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Description:路线详情页＿列表模式 Project: RealTimeBusProject
 * 
 */

@SuppressWarnings("deprecation")
public class LineDetailForHListActivity extends AbsActivity implements ViewPager.OnPageChangeListener{
	private HorizontalScrollView hScrollStationList;
	private ImageView imgAnchorone;
	private ImageView imgAnchortwo;
	private ImageView imgMap;
	private TextView tvStationName;
	private TextView tvNumber;
	private ImageView ivBack;
	private GridView hListview;
	private TextView tvMycollect;
	private TextView tvNotify;
	private TextView tvTitle;
	private TextView tvFirstTime;
	private TextView tvLastTime;
	private TextView tvPrice;
	private TextView tvChange;
	private ImageView imgRefresh;
	private TextView tvSStation;
	private TextView tvEStation;
	private TextView textTime;
	private TextView textStation;
	private TextView textMoreCar;
	private View stationReralLayout;
	private View noStationReralLayout;
	/**
	 * The id of the direction now on screen; it holds either Id or OppseId, and every request and
	 * reminder lookup is keyed by it.
	 */
	private String lineId = "";
	private String lineName;
	private List<Station> stationList = new ArrayList<Station>();// 该条路线的站点及站点信息列表
	/**
	 * Result of DistanceUtils.getCurrentLocation for the user's position; -1 when no stop was
	 * found. showDistanceNotice compares it with the 1-based stop numbers in carDistanceList.
	 */
	private int currentStation = -1;
	/**
	 * Rebuilt from each successful queryBusTrackOfLine response; it holds one entry per bus in the
	 * response's position array.
	 */
	private List<CarStatus> carList = new ArrayList<CarStatus>();
	private List<CarPos> carPosList = new ArrayList<CarPos>();
	private List<Integer> carDistanceList = new ArrayList<Integer>();// 具体显示的可用于算法 算到站距离
	private List<Integer> carDistanceToStationList = new ArrayList<Integer>();// 算到站距离
	protected String destStationName = "";
	protected boolean hasLoadLineDetail = false;
	protected boolean hasLoadCarPos = false;
	/**
	 * True while the Id direction is shown and false while OppseId is shown; tvChange flips it,
	 * and the favorite button uses it to decide which id is stored as primary.
	 */
	private boolean isChange = true;
	private boolean isFav = false;
	protected int destStation = -1;// 设置的下车站点
	protected boolean isGetOffToMind = false;
	private LineDetailListAdapter adapter;
	/**
	 * Route trace points from the line detail; DistanceUtils uses them together with stationList
	 * to locate the user.
	 */
	public List<Station> traceList = new ArrayList<Station>();
	private TextView textNoStationNotice;
	/**
	 * When true, the next location lookup scrolls the stop strip to the user's stop and then
	 * clears the flag, so the automatic 3-second refresh does not keep pulling the view back.
	 */
	protected boolean isRefreshLocationToMid = false;
	/**
	 * Receives work posted from background Timer threads and from the load callbacks, and runs the
	 * UI updates on the main thread.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent only once both hasLoadLineDetail and hasLoadCarPos are true. Both flags are
			// cleared afterwards, so the next render again waits for both loads.
			case RealtimeManager.FINISH_LOAD_LINE:
				TipTool.onDestroyProgressDialog();
				// Clearing isFirst is what allows the 3-second TimerTask scheduled in updateView
				// to start sending START_REFRESH.
				isFirst = false;
				showDistanceNotice();
				adapter.setDestStation(destStation);
				adapter.SetIsGetOffToMind(isGetOffToMind);
				adapter.notifyDataSetChanged();
				hasLoadLineDetail = false;
				hasLoadCarPos = false;
				break;
			// 上车提醒: the nearest approaching bus is within the stops set in ArrivalRemindingActivity.
			case RealtimeManager.START_NOTIFY:
				// Index 0 is the nearest bus after the sort in showDistanceNotice. With the
				// default threshold of 6, a bus 4 stops away opens the reminder screen and one 7
				// stops away does not.
				if (carDistanceToStationList.size() > 0 && carDistanceToStationList.get(0)
						<= preferences.getInt(RealtimeManager.KEY_IS_ARRIVAL_SETTING, 6)) {
					Intent intent = new Intent(LineDetailForHListActivity.this, ReceivePushMessageActivity.class);
					intent.putExtra("Message", lineName + "即将到站,请准备上车");
					intent.putExtra("type", "isRunningNotify");
					startActivity(intent);
				}
				break;
			// Marks both loads as done without rendering anything.
			case 7:
				hasLoadLineDetail = true;
				hasLoadCarPos = true;
				break;
			case RealtimeManager.START_REFRESH:
				// The line detail is already loaded, so only fresh bus positions are needed; the
				// bus query's success handler sets hasLoadCarPos and posts FINISH_LOAD_LINE.
				hasLoadLineDetail = true;
				hasLoadCarPos = false;
				queryStationIdByUserLocation();
				queryBusTrackOfLine();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Matches every bus against every stop to build carPosList and carDistanceList, turns those
	 * into stop counts to the user's stop, and fills the arrival banner or the no-bus notice. It
	 * also publishes the result as a CarData on the application.
	 */
	public void showDistanceNotice() {
		carPosList.clear();
		carDistanceList.clear();
		if (stationList != null && stationList.size() > 0) {
			for (int i = 0; i < stationList.size(); i++) {
				Station station = stationList.get(i);
				String stationId = station.getId();
				String stationName = station.getName();
				if (carList != null && carList.size() > 0) {
					for (int position = 0; position < carList.size(); position++) {
						CarStatus bus = carList.get(position);
						String onstop = bus.getIsOnStop();
						String status = bus.getStatus();
						// 运营状态，0正常运营；1即将开始运营；2运营结束；3车辆故障
						//车辆运行状态(0正常运营;1即将开始运营;2运营结束;3车辆故障-发车前)
						
						//不在站点的情况
						if ("0".equals(onstop)) {
							// A bus between stops is matched by the stop it last left. Buses whose
							// locationType was neither 2 nor 3 have an empty onstop value and fail
							// both branches, so they are ignored.
							String prevId = bus.getPrevStationID();
							if ((prevId != null) && stationId.equals(prevId)) {

								// The 1-based number of the stop the bus left; for example, a bus
								// that left the stop at index 2 is recorded as 3.
								carDistanceList.add(i + 1);
								if (i > 0) {
									Station prevStation = stationList
											.get(i - 1);
									stationName = prevStation.getName();
								}

								CarPos cp = new CarPos();
								// For a moving bus the position is one before the stop it left,
								// and the stop itself goes into busPrevPos; busPos -1 marks that
								// it is not at a stop.
								cp.setPos(i - 1);
								cp.setBusPos(-1);
								cp.setBusPrevPos(i);
								cp.setStatus(status);
								cp.setOnStop(false);
								cp.setCarInStationName(stationName);
								carPosList.add(cp);
							}
						}
						//在站点的情况
						else if ("1".equals(onstop)) {
							// A bus standing at a stop is matched by that stop's id, and its
							// position is the stop's own index.
							String currentId = bus.getCurrentStationID();
							if ((currentId != null) && stationId.equals(currentId)) {
								carDistanceList.add(i + 1);
								CarPos cp = new CarPos();
								cp.setPos(i);
								cp.setBusPos(i);
								cp.setBusPrevPos(-1);
								cp.setStatus(status);
								cp.setOnStop(true);
								cp.setCarInStationName(stationName);
								carPosList.add(cp);
							}
						}
					}
				}
			}
			// A bus counts only if its stop number is not greater than currentStation. For
			// example, with currentStation 5, buses at numbers 3 and 7 give a single entry, 5 - 3
			// = 2.
			carDistanceToStationList.clear();
			int stopsAway = 0;
			if (carDistanceList != null && carDistanceList.size() > 0) {
				for (int j = 0; j < carDistanceList.size(); j++) {
					int k = carDistanceList.get(j);

					// 计算距离
					if (k <= currentStation) {
						stopsAway = currentStation - k;
						carDistanceToStationList.add(stopsAway);
					}
				}

				if (carDistanceToStationList != null
						&& carDistanceToStationList.size() > 0) {
					if (!TextUtils.isEmpty(averageTime)) {
						// averageTime arrives in milliseconds, so dividing by 1000 and 60 gives
						// minutes per stop; "120000" gives 2.0. If averageTime is empty, the
						// previous or default value of 1 is kept.
						mTime = Double.parseDouble(averageTime) / 1000 / 60;
					}

					// Ascending order puts the nearest bus first; START_NOTIFY and the banner
					// below both read index 0.
					Collections.sort(carDistanceToStationList);

					CarData carData = new CarData();
					carData.setCarDistanceToStationList(carDistanceToStationList);
					carData.setCarPosList(carPosList);
					carData.setAverageTime(mTime);
					carData.setStartTime(startTime);
					carData.setEndTime(endTime);
					carData.setPrice(price);
					carData.setStartStation(startStation);
					carData.setEndStation(endStation);
					carData.setCurrentStation(currentStation);
					application.carData = carData;

					int distanceNum = carDistanceToStationList.get(0);
					// 计算时间,并计算显示
					noStationReralLayout.setVisibility(View.GONE);
					stationReralLayout.setVisibility(View.VISIBLE);

					// The int sum is computed before the string concatenation. With 2 stops at 2.0
					// minutes per stop this gives (int)4.0 + 1 = "5", so even a bus 0 stops away
					// shows 1 minute.
					String time = (int) (distanceNum * mTime) + 1 + "";
					textTime.setText(time);
					// Zero stops away shows the arriving text in a smaller font in place of the
					// number.
					if (distanceNum == 0) {
						textStation.setText("即将到");
						textStation.setTextSize(16);
					} else {
						textStation.setTextSize(30);
						textStation.setText(distanceNum + "");
					}
				} else {
					noStationReralLayout.setVisibility(View.VISIBLE);
					stationReralLayout.setVisibility(View.GONE);
					textNoStationNotice.setText("没有即将到站的车辆");
				}
			} else {
				noStationReralLayout.setVisibility(View.VISIBLE);
				stationReralLayout.setVisibility(View.GONE);
				textNoStationNotice.setText("暂无车辆信息");
			}
		} else {
			noStationReralLayout.setVisibility(View.VISIBLE);
			stationReralLayout.setVisibility(View.GONE);
			textNoStationNotice.setText("暂无车辆信息");
		}

		// Service status from the intent for the direction on screen overrides the notice text.
		// This changes only textNoStationNotice, not which layout is visible.
		if (!"0".equals(currentTimeStatus)) {
			if ("1".equals(currentTimeStatus)) {
				textNoStationNotice.setText("等待发车");
			}
			else if ("2".equals(currentTimeStatus)) {
				textNoStationNotice.setText("末班已过");
			}
		}
	}


	protected boolean isFirst = true;
	/**
	 * Static, so these flags are shared by every instance of this screen, like the boarding timer
	 * in RealtimeManager that they track.
	 */
	private static boolean isNotify = true;
	private static boolean isRunningNotify = false;
	private Timer timer;

	private String Id;
	private String OppseId;

	/**
	 * Minutes per stop used in the arrival estimate; the default of 1 applies until a response
	 * carries averageTime.
	 */
	private double mTime = 1;
	private String price = "";
	private String startStation;
	private String endStation;
	protected String startTime;
	protected String endTime;
	/**
	 * The last stop index sent to the adapter; queryStationIdByUserLocation compares it with the
	 * new result to skip redraws when the stop has not changed.
	 */
	private int lastLocatedStation = -1;
	private String timeStatus = "";
	private String oppseTimeStautus = "";
	/**
	 * Status of the direction on screen, copied from timeStatus or oppseTimeStautus when the
	 * direction changes.
	 */
	private String currentTimeStatus = "";
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_linedetail_listmode);
	}

	@Override
	public void initData() {
		// Set so that the first location lookup scrolls the strip to the user's stop.
		isRefreshLocationToMid = true;
		getIntentData();
		// If no successful response removes this message first, the timeout case in handleMessage
		// dismisses the progress dialog.
		mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
		TipTool.onCreateProgressDialog(this);
		queryBusTrackOfLine();
		initIsFav();
		// Created here but scheduled only in updateView and cancelled in freeData.
		timer = new Timer();
		application.InitLocation();
		
		LatLng iTemp = RealtimeManager.GPSConvertBaidu(39.121533, 117.752467);
		
		yLog.i("gwd", "iTemp.latitude=="+iTemp.latitude);
		yLog.i("gwd", "iTemp.longitude=="+iTemp.longitude);
		
		
	}
	

	/**
	 * Restores the alighting reminder for the current lineId from the saved list, taking the first
	 * matching entry; with no match it resets to -1 and off.
	 */
	public void setGetOff() {
		destStation = -1;
		isGetOffToMind = false;
		List<GetOffData> GetOffDataLists = RealtimeManager.getGetOffDataList();
		if (GetOffDataLists != null && GetOffDataLists.size() > 0) {
			for (int i = 0; i < GetOffDataLists.size(); i++) {
				GetOffData getOffData = GetOffDataLists.get(i);
				String lineid = getOffData.getLineId();
				if (lineid.equals(lineId)) {
					destStation = getOffData.getDestStation();// 下车站点
					isGetOffToMind = true;
					return;
				}
			}
		}
	}

	/**
	 * Id and OppseId are the two directions of one line. The screen starts on Id, so timeStatus
	 * becomes the active status.
	 */
	public void getIntentData() {

		Id = getIntent().getStringExtra("id");
		OppseId = getIntent().getStringExtra("OppseId");
		lineId = Id;
		lineName = getIntent().getStringExtra("name");
		timeStatus = getIntent().getStringExtra("timeStatus");
		oppseTimeStautus = getIntent().getStringExtra("oppseTimeStautus");
		currentTimeStatus = timeStatus;
	}

	/**
	 * Compares only against lineId, which is Id at this point; unfavoriting, by contrast, matches
	 * either direction.
	 */
	public void initIsFav() {
		List<Line> lineList = RealtimeManager.getCollectLineList();
		if (lineList != null && lineList.size() > 0) {
			for (int i = 0; i < lineList.size(); i++) {
				Line line = lineList.get(i);
				String id = line.getId();
				if (lineId.equals(id)) {
					isFav = true;
					return;
				}
			}
		}
	}
	
	/**
	 * Locates the user's stop from the stops, trace and the application's latest coordinates, and
	 * pushes a changed stop to the adapter. When a scroll is pending, it centres the strip on that
	 * stop.
	 */
	private void queryStationIdByUserLocation()
	{
		currentStation = DistanceUtils.getCurrentLocation(stationList, traceList, RealTimeBusApplication.lattitude, RealTimeBusApplication.longtitude);

		// The adapter is redrawn only when the user moves to another stop. -1 means no stop could
		// be found and never reaches the adapter.
		if (currentStation != lastLocatedStation && currentStation != -1)
		{
			adapter.setCurrentStation(currentStation);
			adapter.notifyDataSetChanged();
		}
		lastLocatedStation = currentStation;
		
		// The scroll runs 50 ms later via mHandler so the grid has laid out its children first. It
		// targets the child before the user's stop and shifts it 100 px right, leaving earlier
		// stops in view.
		if (currentStation > 1 && isRefreshLocationToMid)
		{
			isRefreshLocationToMid = false;
			mHandler.postDelayed(new Runnable(){  
	            @Override  
	            public void run() {  
	        		
	        		hScrollStationList.scrollTo(hListview.getChildAt(currentStation-1).getLeft()-100, 0);

	            }  
	        }, 50);
		}
	}
	
	/**
	 * 查询车辆位置
	 */
	private void queryBusTrackOfLine()
	{
		// Asks for all buses on the current lineId; stationID "-1" is sent in place of a specific
		// stop.
		RequestParams params = new RequestParams();
		params.put("lineID", lineId);
		params.put("stationID", "-1");
		HttpUtil.getInstance().get("queryBusTrackOfLine", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						yLog.i("gwd", "queryBusTrackOfLine---------response===" + response);
						try {
							// On "0000" and on an error code alike, the pending timeout message is
							// removed; only "0000" replaces carList.
							if (response.optString("returnCode").equals("0000")) {
								mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);

								JSONObject json = response.optJSONObject("data");
								JSONArray jarray = json.optJSONArray("position");
								averageTime = json.optString("averageTime");
								carList.clear();
								if (jarray != null) {
									for (int i = 0; i < jarray.length(); i++) {
										JSONObject jsonObj = jarray
												.optJSONObject(i);
										CarStatus carStatus = new CarStatus();
										String isOnStop = "";
										//在站位置（0-始加站；1-经停站；2-在站；3-离站）
										String locationType = jsonObj.optString("locationType");
										//当前站点ID或上一站点ID
										String previousStop= jsonObj.optString("previousStop");
										// locationType 2 (at a stop) maps to isOnStop "1", with
										// previousStop as the current stop; 3 (left a stop) maps
										// to "0", with previousStop as the previous stop. Other
										// types keep an empty isOnStop.
										if ("2".equals(locationType))
										{
											isOnStop = "1";
											carStatus.setCurrentStationID(previousStop);
										}
										else if ("3".equals(locationType))
										{
											isOnStop = "0";
											carStatus.setPrevStationID(previousStop);
										}
										String busID = jsonObj.optString("busId");
										String lat = jsonObj.optString("lat");
										String lon = jsonObj.optString("lon");
										String status = jsonObj.optString("status");
										
										carStatus.setStatus(status);
										carStatus.setBusID(busID);
										carStatus.setIsOnStop(isOnStop);
										carStatus.setLon(lon);
										carStatus.setLat(lat);
										carList.add(carStatus);
									}
								}
								// Whichever of this callback and initDetailValue finishes second
								// sees both flags true and posts FINISH_LOAD_LINE.
								hasLoadCarPos = true;

								if (hasLoadLineDetail && hasLoadCarPos) {
									Message msg = new Message();
									msg.what = RealtimeManager.FINISH_LOAD_LINE;
									mHandler.sendMessage(msg);
								}

							} else {
								// Shows the server's desc text. A missing desc throws
								// JSONException, which is only printed.
								Toast.makeText(LineDetailForHListActivity.this,
										response.getString("desc"),
										Toast.LENGTH_LONG).show();
								mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		imgMap = (ImageView) findViewById(R.id.imgMap);
		tvNotify = (TextView) findViewById(R.id.tvNotify);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(lineName);
		tvChange = (TextView) findViewById(R.id.tvChange);
		tvMycollect = (TextView) findViewById(R.id.tvMycollect);
		
		imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
		tvSStation = (TextView) findViewById(R.id.tvSStation);
		tvEStation = (TextView) findViewById(R.id.tvEStation);
		tvFirstTime = (TextView) findViewById(R.id.tvFirstTime);
		tvLastTime = (TextView) findViewById(R.id.tvLastTime);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		textTime = (TextView) findViewById(R.id.textTime);
		textStation = (TextView) findViewById(R.id.textStation);
		textMoreCar = (TextView) findViewById(R.id.textMoreCar);
		stationReralLayout = findViewById(R.id.stationReralLayout);
		noStationReralLayout = findViewById(R.id.noStationReralLayout);
		textNoStationNotice = (TextView) findViewById(R.id.textNoStationNotice);
		hScrollStationList = (HorizontalScrollView) findViewById(R.id.hScrollStationList);
		hListview = (GridView) findViewById(R.id.horizon_listview);
		// The adapter receives the same stationList and carPosList objects that the load methods
		// clear and refill in place, so notifyDataSetChanged is enough to redraw.
		adapter = new LineDetailListAdapter(this, stationList,carPosList,currentStation,isGetOffToMind,destStation);
		hListview.setAdapter(adapter);
		setListener(); 
		if (isFav) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.fav_has);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tvMycollect.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = getResources().getDrawable(
					R.drawable.fav_no);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tvMycollect.setCompoundDrawables(drawable, null, null, null);
		}
		// Placeholder text shown until showDistanceNotice replaces it.
		if (NetworkUtil.isNetworkConnected(this))
		{
			textNoStationNotice.setText("获取车辆信息中...");
		}
		else
		{
			textNoStationNotice.setText("网络链接失败");
		}
		// Called after the views are bound, because initDetailValue writes into the header text
		// views and the adapter.
		requestLineDetailList();
	}

	/**
	 * The buttons are dispatched in onClick; a stop tap is handled inline below.
	 */
	private void setListener() {
		ivBack.setOnClickListener(this);
		imgMap.setOnClickListener(this);
		tvChange.setOnClickListener(this);
		tvMycollect.setOnClickListener(this);
		imgRefresh.setOnClickListener(this);
		tvNotify.setOnClickListener(this);
		textMoreCar.setOnClickListener(this);

		hListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position is 0-based and destStation is 1-based. Tapping the stop
				// already chosen toggles the reminder, and tapping another stop always turns it
				// on; with destStation 4, tapping position 3 toggles.
				int number = position + 1;// 点击的哪一站，以非0为止

				if(destStation==number){
					isGetOffToMind=!isGetOffToMind;
				}else{
					isGetOffToMind=true;
				}
				
				destStation = number;
				// Converted back to a 0-based index to read the stop name.
				destStationName = stationList.get(destStation - 1).getName();
				adapter.setDestStation(destStation);
				adapter.SetIsGetOffToMind(isGetOffToMind);
				adapter.notifyDataSetChanged();
				if (isGetOffToMind) {

					TipTool.onCreateToastDialog(
							LineDetailForHListActivity.this, "开启下车提醒");

					// The application keeps the alighting timer for this line, stop and stop list.
					application.getOffTimer(lineId, destStation, lineName,
							destStationName,stationList);
				} else {
					TipTool.onCreateToastDialog(
							LineDetailForHListActivity.this, "关闭下车提醒");
					// Turning the reminder off cancels and removes only the first saved entry for
					// this lineId and persists the shortened list. The loop returns right after
					// the removal, so iteration never continues over the changed list.
					List<GetOffData> GetOffDataLists = RealtimeManager
							.getGetOffDataList();
					if (GetOffDataLists != null && GetOffDataLists.size() > 0) {
						for (int i = 0; i < GetOffDataLists.size(); i++) {
							GetOffData getOffData = GetOffDataLists.get(i);
							String lineid = getOffData.getLineId();
							if (lineid.equals(lineId)) {
								MyTimer timer = getOffData.getTimer();
								timer.setCancel(true);
								timer.cancel();
								GetOffDataLists.remove(getOffData);
								RealtimeManager.SaveGetOffList(GetOffDataLists);
								return;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Milliseconds per stop as returned by queryBusTrackOfLine; showDistanceNotice converts it to
	 * minutes.
	 */
	protected String averageTime;
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Request timeout: the progress dialog is dismissed whether or not a response is still
		// pending.
		case MSG_HTTP_REQUEST_TIMEOUT:
			mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
			TipTool.onDestroyProgressDialog();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	@Override
	public void saveData() {
	}

	/**
	 * Leaving the screen cancels the shared boarding timer, with a toast, and stops this screen's
	 * refresh timer.
	 */
	@Override
	public void freeData() {
		if (RealtimeManager.Ptimer != null) {
			RealtimeManager.Ptimer.cancel();
			RealtimeManager.Ptimer = null;
			isRunningNotify = false;
			TipTool.onCreateToastDialog(this, "已取消上车提醒");
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void updateView() {
		// With no boarding timer running, for example after another instance cancelled it, the
		// static flags and the alarm icon are reset to off.
		if (RealtimeManager.Ptimer == null) {
			isNotify = true;
			isRunningNotify = false;
			Drawable drawable = getResources().getDrawable(R.drawable.alarm_off);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tvNotify.setCompoundDrawables(drawable, null, null, null);
		}
		setGetOff();
		if (timer != null) {
			// Fires immediately and then every 3 seconds on a background thread. It sends a
			// refresh only after the first FINISH_LOAD_LINE has cleared isFirst, so it never
			// overlaps the initial load.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (!isFirst) {
						Message msg = new Message();
						msg.what = RealtimeManager.START_REFRESH;
						mHandler.sendMessage(msg);
					}
				}
			}, 0, 3000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.imgMap:
			Intent toMap = new Intent(this, LineDetailForMapActivity.class);
			toMap.putExtra("title", lineName);
			toMap.putExtra("lineId", lineId);
			startActivity(toMap);
			break;
		case R.id.tvMycollect:
			// Unfavoriting removes the first saved line whose id matches either direction.
			// Favoriting stores the direction on screen as the primary id, together with the
			// displayed terminal stops and times.
			List<Line> lineList = RealtimeManager.getCollectLineList();
			if (isFav) {
				isFav = false;
				if (lineList != null && lineList.size() > 0) {
					for (int i = 0; i < lineList.size(); i++) {
						Line line = lineList.get(i);
						String id = line.getId();
						if (Id.equals(id) || OppseId.equals(id)) {
							lineList.remove(i);
							break;
						}
					}
				}
				RealtimeManager.SaveCollectLineList(lineList);
				TipTool.onCreateToastDialog(this, "取消收藏成功");
				Drawable drawable = getResources().getDrawable(
						R.drawable.fav_no);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tvMycollect.setCompoundDrawables(drawable, null, null, null);
			} else {
				isFav = true;
				Line collectLine = new Line();
				collectLine.setName(lineName);
				if (isChange) {
					collectLine.setId(Id);
					collectLine.setOppseId(OppseId);
				} else {
					collectLine.setId(OppseId);
					collectLine.setOppseId(Id);
				}
				collectLine.setTerminal(tvEStation.getText().toString());
				collectLine.setLineStartStationName(tvSStation.getText().toString());
				collectLine.setStartTime(startTime);
				collectLine.setEndTime(endTime);
				lineList.add(collectLine);
				RealtimeManager.SaveCollectLineList(lineList);
				TipTool.onCreateToastDialog(this, "收藏成功");
				Drawable drawable = getResources().getDrawable(R.drawable.fav_has);
				drawable.setBounds(0, 0, 
						drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tvMycollect.setCompoundDrawables(drawable, null, null, null);
				
				RealtimeManager.getCollectLineList();
				
			}
			break;
		case R.id.imgRefresh:
			// A manual refresh treats the line detail as loaded, re-locates the user, re-centres
			// the strip and reloads only bus positions, behind a progress dialog and timeout.
			isRefreshLocationToMid = true;
			hasLoadCarPos = false;
			hasLoadLineDetail = true;
			mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
			TipTool.onCreateProgressDialog(this);
			queryStationIdByUserLocation();
			queryBusTrackOfLine();
			break;
		case R.id.tvChange:
			// Resetting lastLocatedStation makes the next location lookup push the current stop to
			// the adapter even if its index is unchanged. Both load flags are cleared because the
			// whole line reloads.
			lastLocatedStation = -1;
			isRefreshLocationToMid = true;
			isFirst = true;
			hasLoadCarPos = false;
			hasLoadLineDetail = false;
			mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
			TipTool.onCreateProgressDialog(this);
			// Switches lineId and the active service status to the other direction and swaps the
			// icon. The reminder state, the line detail and the bus positions are then reloaded
			// for the new lineId.
			if (isChange) {
				lineId = OppseId;
				currentTimeStatus = oppseTimeStautus;
				isChange = false;
				Drawable drawable = getResources().getDrawable(
						R.drawable.icon_line_rechange);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tvChange.setCompoundDrawables(drawable, null, null, null);
			} else {
				lineId = Id;
				currentTimeStatus =timeStatus;
				isChange = true;
				Drawable drawable = getResources().getDrawable(
						R.drawable.icon_line_change);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tvChange.setCompoundDrawables(drawable, null, null, null);
			}
			setGetOff();
			requestLineDetailList();
			queryBusTrackOfLine();
			break;
		case R.id.tvNotify:	
			// Any alighting reminder is cleared first, so only the boarding reminder remains.
			destStation = -1;
			isGetOffToMind=false;
			if(RealtimeManager.PGetOfftimer!=null){
				RealtimeManager.PGetOfftimer.cancel();
				RealtimeManager.PGetOfftimer=null;
			}
			adapter.notifyDataSetChanged();
			// The icon is chosen before isNotify flips, so turning the reminder on shows alarm_on.
			Drawable drawable = getResources().getDrawable(isNotify ? R.drawable.alarm_on : R.drawable.alarm_off);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			tvNotify.setCompoundDrawables(drawable, null, null, null);
			if (isNotify) {
				TipTool.onCreateToastDialog(this, "开启上车提醒");
				isRunningNotify = true;
				isNotify = false;
				// The first check comes after 10 seconds and then every 20 seconds. Each tick
				// posts START_NOTIFY, which compares the nearest bus's distance with the saved
				// threshold.
				RealtimeManager.Ptimer = new Timer();
				RealtimeManager.Ptimer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = RealtimeManager.START_NOTIFY;
						mHandler.sendMessage(msg);
					}
				}, 10000, 20000);
			} else {
				TipTool.onCreateToastDialog(this, "关闭上车提醒");
				if (RealtimeManager.Ptimer != null) {
					RealtimeManager.Ptimer.cancel();
					RealtimeManager.Ptimer = null;
				}
				isRunningNotify = false;
				isNotify = true;
			}
			break;
		case R.id.textMoreCar:
			// Opens the bus list only when at least one bus is approaching the user's stop.
			if (carDistanceToStationList != null && carDistanceToStationList.size() > 0) {
				Intent intent = new Intent(this, BusNoticeListActivity.class);
				intent.putExtra("title", lineName);
				intent.putExtra("lineId", lineId);
				startActivity(intent);
			}
			break;
		}

	}



	/**
	 * Uses the cached response for this lineId when one exists and is not empty: the screen is
	 * filled from it at once and application.requestLineDetailList is called with the lineId. With
	 * no cache entry or an empty result, it falls back to getLineDetail.
	 */
	public void requestLineDetailList() {
		List<LineDetail> lineDetailLists = RealtimeManager
				.getLineDetailDataList();
		String result = "";
		boolean hasSave = false;
		if (lineDetailLists != null && lineDetailLists.size() > 0) {
			for (int i = 0; i < lineDetailLists.size(); i++) {
				LineDetail data = lineDetailLists.get(i);
				String id = data.getLineid();
				if (id.equals(lineId)) {
					result = data.getResult();
					hasSave = true;
					break;
				}
			}
		}
		try {
			if (hasSave) {//如果有保存
				if (TextUtils.isEmpty(result)){
					getLineDetail();
				}
				else{
					initDetailValue(new JSONObject(result));
					application.requestLineDetailList(lineId);
				}
			} else {
				getLineDetail();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void getLineDetail() {
		RequestParams params = new RequestParams();
		params.put("id", lineId);
		HttpUtil.getInstance().get("getLineDetail", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// The response is saved under lineId whatever its returnCode.
						initDetailValue(response);
						application.saveLineDetail(lineId, response);
					}
				});
	}
	
	/**
	 * Fills the header, stop list, grid and trace from a line detail response, and marks the line
	 * detail as loaded. On an error code it shows desc and dismisses the progress dialog.
	 */
	public void initDetailValue(JSONObject response) {
		try {
			if (response.optString("returnCode").equals("0000")) {
				
				JSONObject json = response.optJSONObject("data");
				startStation = json.optString("startStation");
				endStation = json.optString("endStation");
				startTime = json.optString("startTime");
				endTime = json.optString("endTime");
				price = json.optString("price");
				JSONArray jarray = json.optJSONArray("stations");
				
				tvSStation.setText(startStation);
				tvEStation.setText(endStation);
				
				if (TextUtils.isEmpty(startTime)) {
					tvFirstTime.setText("未知");
				}
				else {
					tvFirstTime.setText(startTime);
				}
				
				if (TextUtils.isEmpty(endTime))
				{
					tvLastTime.setText("未知");
				}
				else
				{
					tvLastTime.setText(endTime);
				}
				if (TextUtils.isEmpty(price))
				{
					tvPrice.setText("票价:未知");
				}
				else
				{
					// A fare of "0" is shown as free and an empty fare as unknown.
					if ("0".equals(price))
					{
						tvPrice.setText("票价:免费");
					}
					else
					{
						tvPrice.setText("票价:"+price);
					}
				}
				
				// Cleared and refilled in place, so the adapter keeps pointing at the same list.
				stationList.clear();
				if (jarray != null) {
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jsonObj = jarray.optJSONObject(i);
						Station station = new Station();
						station.setId(jsonObj.optString("id"));
						station.setName(jsonObj.optString("name"));
						station.setLat(jsonObj.optString("lat"));
						station.setLon(jsonObj.optString("lon"));
						stationList.add(station);
					}
				}
				adapter.notifyDataSetChanged();
				// Must follow the refill, since the grid width and column count come from the new
				// stop count.
				initGridViewValue();

				// If bus positions already arrived, this completes the pair and triggers the
				// FINISH_LOAD_LINE render.
				hasLoadLineDetail = true;
				if (hasLoadLineDetail && hasLoadCarPos) {
					Message msg = new Message();
					msg.what = RealtimeManager.FINISH_LOAD_LINE;
					mHandler.sendMessage(msg);
				}
				if (application != null) {
					application.stationList.clear();
					application.stationList.addAll(stationList);
				}
				//数据预处理 计算到站时间的
				JSONArray trace = json.optJSONArray("trace");
				traceList.clear();
				if (trace != null && trace.length() > 0)
				{
					for (int i = 0; i < trace.length(); i++) {
						JSONObject jsonObj = trace.optJSONObject(i);
						Station station = new Station();
						station.setId(jsonObj.optString("id"));//站点id
						station.setName(jsonObj.optString("name"));
						station.setType(jsonObj.optString("type"));//LINE 路线 STOP 站点
						station.setLat(jsonObj.optString("lat"));
						station.setLon(jsonObj.optString("lon"));
						traceList.add(station);
					}
				}

				queryStationIdByUserLocation();
				if (application != null) {
					application.traceList.clear();
					application.traceList.addAll(traceList);
				}

			} else {
				Toast.makeText(LineDetailForHListActivity.this,
						response.getString("desc"), Toast.LENGTH_LONG).show();
				TipTool.onDestroyProgressDialog();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lays the grid out as one row: each stop gets a 50 dp column, and the grid is as wide as all
	 * columns together, so the HorizontalScrollView does the scrolling. At density 2.0 with 20
	 * stops, a column is 100 px and the grid is 2000 px.
	 */
	public void initGridViewValue(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		
		int allWidth = (int) (50 * density * stationList.size());
		int itemWidth = (int) (50 * density);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.FILL_PARENT);
		hListview.setLayoutParams(params);
		hListview.setColumnWidth(itemWidth);
		hListview.setHorizontalSpacing(0);
		hListview.setNumColumns(stationList.size());
	}

	/**
	 * position is a 0-based grid index, hence destStation - 1. The destination styling applies
	 * only while the alighting reminder is on.
	 */
	public void initDestStationView(int position) {
		if (destStation - 1 == position && isGetOffToMind) {// 是下车站点
			imgAnchorone.setImageDrawable(getResources().getDrawable(
					R.drawable.station_dest));
			imgAnchorone.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imgAnchorone.setMinimumHeight(RealtimeManager.dip2px(this, 20));
			imgAnchorone.setMinimumWidth(RealtimeManager.dip2px(this, 20));

			tvStationName.setTextColor(getResources().getColor(
					R.color.station_status_dest));
			tvNumber.setTextColor(getResources().getColor(
					R.color.station_status_dest));
		}
	}

	/**
	 * The ViewPager callbacks have empty bodies.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}
}
