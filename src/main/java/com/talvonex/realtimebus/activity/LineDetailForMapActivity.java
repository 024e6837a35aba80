/*
 * Shows one bus line on a Baidu map: station markers and a blue route polyline drawn once the map
 * has loaded, plus bus markers redrawn every three seconds from the queryBusTrackOfLine request.
 * initData reads the line id and title from the intent extras, issues the first bus query and
 * starts a Timer whose ticks post START_REFRESH to mHandler, so each repeat query runs on the main
 * thread. Station and route coordinates come from application.stationList and traceList, while bus
 * positions pass through CarList into initBusLocation. Marker zIndex doubles as an index: values
 * below the station count mark station markers, which get a name popup when tapped. A
 * LocationClient feeds the user's position to the map's location layer and centres the map on the
 * first fix.
 */
package com.talvonex.realtimebus.activity;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.RealTimeBusApplication;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.manager.ShareManager;
import com.talvonex.realtimebus.model.CarStatus;
import com.talvonex.realtimebus.model.Station;
import com.talvonex.realtimebus.utils.HttpUtil;
import com.talvonex.realtimebus.utils.yLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线路详情地图模式
 * 
 */
@SuppressLint("NewApi")
public class LineDetailForMapActivity extends AbsActivity {

	/**
	 * Screen position for the map scale control, computed in initData and applied in onMapLoaded:
	 * x is 55dp from the left and y is 110dp above the bottom edge.
	 */
	private int pointX;
	private int pointY;
	/**
	 * Drives the periodic bus refresh; freeData cancels it and sets it to null.
	 */
	private Timer timer;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ImageView imgBack;
	private TextView tvTitle;
	private Button btnLocation;
	private Button btnShare;
	protected MyLocationConfiguration.LocationMode mCurrentMode;
	/**
	 * 定位SDK的核心类
	 */
	private LocationClient mLocClient;
	/**
	 * 定位监听
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * The location button sets this back to true, so the next fix centres the map on the user
	 * again.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	protected BitmapDescriptor mCurrentMarker = null;
	// 弹出布局显示信息
	protected InfoWindow mInfoWindow;
	/**
	 * Stations take zIndex values 0 to count-1 and buses continue upward, so with 12 stations the
	 * buses get 12, 13, and so on; onMarkerClick relies on this split to tell the two kinds apart.
	 */
	private int number;// 车辆标注的 zIndex，从站点个数开始递增
	// 站点标注点
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_line_station);
	/**
	 * Bus icons chosen from CarStatus status in initBusLocation: bdBus for "0" and any unknown
	 * value, bdBusb for "1", bdBusd for "2" and bdBusa for "3".
	 */
	BitmapDescriptor bdBus = BitmapDescriptorFactory.fromResource(R.drawable.busc);
	BitmapDescriptor bdBusa = BitmapDescriptorFactory.fromResource(R.drawable.busa);
	BitmapDescriptor bdBusb = BitmapDescriptorFactory.fromResource(R.drawable.busb);
	BitmapDescriptor bdBusd = BitmapDescriptorFactory.fromResource(R.drawable.busd);
	/**
	 * Rebuilt by every successful bus query and read by initBusLocation.
	 */
	public List<CarStatus> CarList = new ArrayList<CarStatus>();
	/**
	 * Bus markers currently on the map, kept so each refresh can remove them before drawing new
	 * ones; station markers are never stored here.
	 */
	public List<Marker> markerList = new ArrayList<Marker>();
	protected ShareManager mShareManager;
	
	/**
	 * Created with the activity, so it handles messages on the main thread; timer ticks come from
	 * the Timer's own thread and reach the query and the map updates only through this handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case RealtimeManager.START_REFRESH:
					queryBusTrackOfLine();
					break;

				default:
					break;
			}
		}
	};
	/**
	 * Both default to empty, so a missing "lineId" extra sends an empty lineID and a missing
	 * "title" leaves the header text unchanged.
	 */
	private String title = "";// 子线路title
	private String lineId = "";
	// 首次定时回调时跳过刷新
	protected boolean isFirst = true;

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Only the back image routes here; the location, share and map listeners are set separately in
	 * setListener.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imgBack:
			finish();
			break;
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_linedetail_mapmode);
	}

	@Override
	public void initData() {
		// 定位初始化
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels; // 屏幕高度（像素）
		// As an example, if dip2px(this, 110) returns 330 on a screen 1920 pixels high, pointY is
		// 1590.
		pointX = RealtimeManager.dip2px(this, 55);
		pointY = height - RealtimeManager.dip2px(this, 110);
		
		if(getIntent().hasExtra("title")){
			title = getIntent().getStringExtra("title");
		}
		if(getIntent().hasExtra("lineId")){
			lineId = getIntent().getStringExtra("lineId");
		}
	
		// The first query runs at once; the timer's first tick, at delay 0, is swallowed by
		// isFirst, so the second request follows about three seconds later rather than straight
		// after this one.
		queryBusTrackOfLine();

		timer = new Timer();
		// Runs every 3000 ms on the Timer's background thread, so the task only posts a message
		// and does no network or map work itself.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!isFirst) {
					Message msg = new Message();
					msg.what = RealtimeManager.START_REFRESH;
					mHandler.sendMessage(msg);
				} else {
					isFirst = false;
				}
			}
		}, 0, 3000);
	}

	/**
	 * Converts each trace point with GPSConvertBaidu and draws all of them as one 6-pixel opaque
	 * blue polyline. A null or empty traceList draws nothing, and a missing or non-numeric lat or
	 * lon makes Double.parseDouble throw.
	 */
	private void initTraceList() {
		List<LatLng> points = new ArrayList<LatLng>();
		if (application.traceList != null && application.traceList.size() > 0) {
			for (int i = 0; i < application.traceList.size(); i++) {
				Station station = application.traceList.get(i);
				LatLng llTemp = RealtimeManager.GPSConvertBaidu(Double.parseDouble(station.getLat()), Double.parseDouble(station.getLon()));
				points.add(llTemp);
			}
			OverlayOptions ooPolyline = new PolylineOptions().width(6).color(0xFF0000FF).points(points);
			mBaiduMap.addOverlay(ooPolyline);
		}
	}

	/**
	 * Station i gets zIndex i, which onMarkerClick later reads back as the index into stationList.
	 */
	private void initStationList() {
		if (application.stationList != null && application.stationList.size() > 0) {
			for (int i = 0; i < application.stationList.size(); i++) {
				Station station = application.stationList.get(i);
				LatLng llTemp = RealtimeManager.GPSConvertBaidu(Double.parseDouble(station.getLat()), Double.parseDouble(station.getLon()));
				OverlayOptions ooA = new MarkerOptions().position(llTemp).icon(bd).zIndex(i).draggable(true);
				mBaiduMap.addOverlay(ooA);
			}
		}
	}

	/**
	 * Does nothing until the map exists. Otherwise it removes every bus marker from the previous
	 * refresh, then adds one marker per CarList entry, with zIndex counting up from the station
	 * count so buses never fall in the station range.
	 */
	public void initBusLocation() {
		if (mBaiduMap != null) {
			number = application.stationList.size();
			for (int i = 0; i < markerList.size(); i++) {
				Marker marker = markerList.get(i);
				marker.remove();
			}
			markerList.clear();
			
			if (CarList != null && CarList.size() > 0) {
				for (int i = 0; i < CarList.size(); i++) {
					CarStatus carStatus = CarList.get(i);
					LatLng llTempStation = RealtimeManager.GPSConvertBaidu(Double.parseDouble(carStatus.getLat()), Double.parseDouble(carStatus.getLon()));
					String status = carStatus.getStatus();
					OverlayOptions ooA = null;
					if("0".equals(status)){// 0 - 没上报信息 ，1 - 靠站，2 - 离站 ，3 - 进站
						ooA = new MarkerOptions().position(llTempStation).icon(bdBus).zIndex(number).draggable(true);
					}else if("1".equals(status)){
						ooA = new MarkerOptions().position(llTempStation).icon(bdBusb).zIndex(number).draggable(true);
					}else if("2".equals(status)){
						ooA = new MarkerOptions().position(llTempStation).icon(bdBusd).zIndex(number).draggable(true);
					}else if("3".equals(status)){
						ooA = new MarkerOptions().position(llTempStation).icon(bdBusa).zIndex(number).draggable(true);
					}else{// 其他状态按没上报信息显示
						ooA = new MarkerOptions().position(llTempStation).icon(bdBus).zIndex(number).draggable(true);
					}
					//初始化车辆位置
					Marker marker = (Marker) (mBaiduMap.addOverlay(ooA));
					//保存车辆的位置
					markerList.add(marker);
					// Gives each bus a distinct zIndex above every station.
					number++;
				}
			}
		}
	}

	@Override
	public void initView() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The title shows only if initData filled it in before this runs.
		if(!TextUtils.isEmpty(title)){
			tvTitle.setText(title);
		}
		
		btnLocation = (Button) findViewById(R.id.btnLocation);
		btnShare = (Button) findViewById(R.id.btnShare);
		// initMap must run before setListener and the listeners below, because they all use
		// mBaiduMap.
		initMap();
		setListener();

		// Tapping empty map closes any open station popup.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				mBaiduMap.hideInfoWindow();
			}
		});
		// Stations, route and the camera fit wait until the map has loaded, and the scale control
		// can only be placed then.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				Point point = new Point();
				point.set(pointX, pointY);
				mMapView.setScaleControlPosition(point);
				initStationList();
				getSubLineTrace();
			}
		});
	}

	@Override
	public void saveData() {
		// Hides and pauses the map and stops location updates while the screen is in the
		// background.
		mMapView.setVisibility(View.INVISIBLE);
		mMapView.onPause();
		// Locating stops while the screen is away; updateView starts it again.
		mLocClient.stop();
	}

	@Override
	public void freeData() {
		// After mBaiduMap is set to null, onReceiveLocation ignores late fixes and initBusLocation
		// skips any bus response that is still in flight; cancelling the timer stops further
		// refresh messages.
		if (mLocClient != null)
			mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		mBaiduMap = null;
		bd.recycle();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void updateView() {
		// Starts locating again only if the client is not already running, because the location
		// button may have started it.
		mMapView.setVisibility(View.VISIBLE);
		mMapView.onResume();
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	// 定位初始化start
	private void initMap() {
		// Gets the BaiduMap from the layout's MapView, turns on the my-location layer and starts
		// the location client.
		mMapView = (MapView) findViewById(R.id.bmapView);
		if (mMapView != null) {
			/** 通过MapView获取BaiduMap对象*/
			mBaiduMap = mMapView.getMap();
			/** 开启定位*/
			mBaiduMap.setMyLocationEnabled(true);
			initLocation();
		}
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		// Requests a fix every second with GPS enabled, in RealtimeManager.BDCOORTYPE coordinates,
		// and delivers each result to myListener.
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener); 
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType(RealtimeManager.BDCOORTYPE);// 设置坐标类型
		option.setScanSpan(1000);// 每1s请求一次定位
		mLocClient.setLocOption(option);
		mLocClient.start();// 开始定位
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Each fix updates the location layer with its accuracy radius and a fixed direction
			// of 100. Only the first fix after isFirstLoc is set stores the position in
			// RealTimeBusApplication and pans the map there.
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				//保存当前位置
				RealTimeBusApplication.lattitude = location.getLatitude();
				RealTimeBusApplication.longtitude = location.getLongitude();
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private void setListener() {
		// The location button re-arms isFirstLoc so the next fix recentres the map, and starts the
		// client in case saveData stopped it.
		View.OnClickListener btnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 开启定位; the next fix moves the map to the user
				isFirstLoc = true;
				mLocClient.start();
			}
		};
		imgBack.setOnClickListener(this);
		btnLocation.setOnClickListener(btnClickListener);

		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				mBaiduMap.hideInfoWindow();
			}
		});
		// A zIndex below the station count marks a station marker, which gets a popup button
		// showing that station's name. Bus markers and stations with empty names show nothing, and
		// the tap is still consumed because the method returns true.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			/**
			 * 地图 Marker 覆盖物点击事件监听函数
			 * @param marker 被点击的 marker
			 */
			@Override
			public boolean onMarkerClick(Marker marker) {
				Button button = new Button(getApplicationContext());
				button.setBackgroundResource(R.drawable.popup);
				button.setMaxEms(17);
				button.setTextSize(14);
				LatLng ll = marker.getPosition();
				
				int position = marker.getZIndex();
				if (position < application.stationList.size()) {
					Log.i("gwd", "position===" + position);
					
					Point p = mBaiduMap.getProjection().toScreenLocation(ll);
					LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
					
					String name = application.stationList.get(position).getName();
					Log.i("gwd", "name===" + name);
					if (!TextUtils.isEmpty(name)) {
						button.setText(name);
						button.setTextColor(getResources().getColor(R.color.black));
						InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
							@Override
							public void onInfoWindowClick() {
								mBaiduMap.hideInfoWindow();
							}
						};
						
						// A y offset of 0 anchors the window at llInfo, and tapping the window
						// closes it.
						mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), llInfo, 0, listener);
						mBaiduMap.showInfoWindow(mInfoWindow);
					} 
					
				}
				
				
				return true;
			}
		});
	}
	
	/**
	 * Draws the route first, then builds bounds over every trace point and animates the camera to
	 * fit them into an area 1.25 times the screen size; for example, a 1080×1920 screen passes
	 * 1350 by 2400.
	 */
	public void getSubLineTrace(){
		initTraceList();
		if(application.traceList != null && application.traceList.size() > 0){
			LatLngBounds.Builder bound = new LatLngBounds.Builder();
			for (int i = 0; i < application.traceList.size(); i++) {
				Station tmepStation = application.traceList.get(i);
				LatLng lTemp = RealtimeManager.GPSConvertBaidu(Double.parseDouble(tmepStation.getLat()), Double.parseDouble(tmepStation.getLon()));
				bound = bound.include(lTemp);
			}
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels; 
			int height = metric.heightPixels; 
			MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngBounds(bound.build(), (int) (width * 1.25), (int) (height * 1.25));
			mBaiduMap.animateMapStatus(msu);
		}
	}
	
	private void queryBusTrackOfLine() {
		RequestParams params = new RequestParams();
		params.put("lineID", lineId);
		Log.i("gwd", "queryBusTrackOfLine----lineId===" + lineId);
		// 小于或等于 0（例如：-1） :表示获取所有公交车
		// 大于 0 ：表示获取到达或者经过该站点的公交车
		params.put("stationID", "-1");
		HttpUtil.getInstance().get("queryBusTrackOfLine", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				yLog.i("gwd", "queryBusTrackOfLine---------response===" + response);
				try {
					if (response.optString("returnCode").equals("0000")) {
						JSONObject jObject = response.optJSONObject("data");
						JSONArray jarray = jObject.optJSONArray("position");
						// Cleared before parsing, so a reply with no position array removes all
						// bus markers when initBusLocation runs.
						CarList.clear();
						if (jarray != null) {
						for (int i = 0; i < jarray.length(); i++) {
								JSONObject jsonObj = jarray.optJSONObject(i);
								CarStatus carStatus = new CarStatus();
									String isOnStop = "";
									String locationType = jsonObj.optString("locationType");//0-无信号，1-单点，2-离站，3-进站
									String previousStop = jsonObj.optString("previousStop");
									// For locationType "2", previousStop is stored as the current
									// station with isOnStop "1"; for "3", it is stored as the
									// previous station with isOnStop "0". Any other type leaves
									// both station ids unset and isOnStop empty.
									if("2".equals(locationType)){
										isOnStop = "1";
									carStatus.setCurrentStationID(previousStop);
								}else if("3".equals(locationType)){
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
	
								CarList.add(carStatus);
							}		
						}
						initBusLocation();
					} else {
						Toast.makeText(LineDetailForMapActivity.this, response.getString("desc"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
