/*
 * Shows a bus line on a Baidu map, with station markers, the travelled trace and the user's own
 * position. initView locates the map and sets up the location client and listeners. When the map
 * reports it has loaded, it places the scale control and draws the stations and trace from the
 * shared application object. Marker zIndex is the link between a drawn marker and its entry in
 * application.stationList, and the marker click listener relies on it. Location fixes arrive only
 * after the location button starts the client. The first fix pans the map and stores the
 * coordinates in static application fields.
 */
package com.talvonex.realtimebus.activity;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.RealTimeBusApplication;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.manager.ShareManager;
import com.talvonex.realtimebus.model.Station;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BusDetailForMapActivity extends AbsActivity {

	private ImageView imgBack;
	private TextView tvTitle;
	private Button btnLocation;
	private Button btnShare;

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Only the first location fix pans the map and records the coordinates; later fixes just move
	 * the location dot.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	/**
	 * Pixel position of the map's scale control. It is computed in initData and applied only once
	 * the map has loaded.
	 */
	private int pointX, pointY;
	// ----------location
	protected MyLocationConfiguration.LocationMode mCurrentMode;
	protected BitmapDescriptor mCurrentMarker = null;
	protected InfoWindow mInfoWindow;

	protected ShareManager mShareManager;

	/**
	 * Icon for every station marker; bds marks the first trace point and bde the last one.
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_line_station);
	BitmapDescriptor bds = BitmapDescriptorFactory.fromResource(R.drawable.icon_track_navi_end);
	BitmapDescriptor bde = BitmapDescriptorFactory.fromResource(R.drawable.icon_track_navi_start);

	List<Station> traceLists = new ArrayList<Station>();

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

		default:
			break;
		}

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_linedetail_mapmode);
	}

	@Override
	public void initData() {
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels; // 屏幕高度（像素）

		// The control sits 55 dp in from the left and 110 dp above the bottom of the screen, e.g.
		// if dip2px gives 220 for 110 on a 1920 px tall screen, pointY is 1700.
		pointX = RealtimeManager.dip2px(this, 55);// 55
		pointY = height - RealtimeManager.dip2px(this, 110);
	}

	private void initStationList(List<Station> traceList) {

		// Each station gets a marker whose zIndex equals its list index, so a tapped marker can be
		// mapped back to its station name.
		if (application.stationList != null && application.stationList.size() > 0) {
			for (int i = 0; i < application.stationList.size(); i++) {

				Station station = application.stationList.get(i);
				// 此处做坐标转换
				LatLng llTemp = RealtimeManager.GPSConvertBaidu(Double.parseDouble(station.getLat()),
						Double.parseDouble(station.getLon()));

				OverlayOptions ooA = new MarkerOptions().position(llTemp).icon(bd).zIndex(i).draggable(true);
				mBaiduMap.addOverlay(ooA);
			}
		}

		// Converted trace points, in trace order, which become the polyline's vertices.
		List<LatLng> points = new ArrayList<LatLng>();
		if (traceList != null && traceList.size() > 0) {

			for (int i = 0; i < traceList.size(); i++) {
				Station station = traceList.get(i);
				LatLng llTemp = RealtimeManager.GPSConvertBaidu(Double.parseDouble(station.getLat()),
						Double.parseDouble(station.getLon()));
				points.add(llTemp);

				// The first trace point gets the end icon and the last point gets the start icon.
				// A one-point trace gets both markers at the same spot. Their zIndex is the index of
				// the first and the last station, whose names they show when tapped.
				if (i == 0) {// 添加终点的标记
					OverlayOptions ooA = new MarkerOptions().position(llTemp).icon(bds).zIndex(i).draggable(true);
					mBaiduMap.addOverlay(ooA);
				}
				if (i == traceList.size() - 1) {// 添加起点的标记
					OverlayOptions ooA = new MarkerOptions().position(llTemp).icon(bde).zIndex(application.stationList.size() - 1).draggable(true);
					mBaiduMap.addOverlay(ooA);
				}
			}

			// 6 px wide opaque dark-blue line through every trace point.
			OverlayOptions ooPolyline = new PolylineOptions().width(6).color(0xff00008b).points(points);

			mBaiduMap.addOverlay(ooPolyline);// 添加线段

			if (traceList != null && traceList.size() > 0) {
				// Collects every trace point, converted again, into bounds that the camera then
				// fits.
				LatLngBounds.Builder bound = new LatLngBounds.Builder();
				for (int i = 0; i < traceList.size(); i++) {
					Station tmepStation = traceList.get(i);
					LatLng lTemp = RealtimeManager.GPSConvertBaidu(Double.parseDouble(tmepStation.getLat()),
							Double.parseDouble(tmepStation.getLon()));
					bound = bound.include(lTemp);
				}

				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				int width = metric.widthPixels;
				int height = metric.heightPixels;

				// Fits the bounds to the full screen width and 200 px less than the screen height.
				MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngBounds(bound.build(), width, height - 200);
				mBaiduMap.animateMapStatus(msu);
			}
		}

		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
			public void onMarkerDrag(Marker marker) {
				// 拖拽中

			}

			public void onMarkerDragEnd(Marker marker) {
				// 拖拽结束

			}

			public void onMarkerDragStart(Marker marker) {
				// 开始拖拽

			}
		});

	}

	@Override
	public void initView() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.detail));

		btnLocation = (Button) findViewById(R.id.btnLocation);
		btnShare = (Button) findViewById(R.id.btnShare);

		// setListener dereferences mBaiduMap, so initMap must run before it.
		initMap();
		setListener();

		// Overlays and the scale control are applied only after the map reports that it has
		// loaded.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				Point point = new Point();
				point.set(pointX, pointY);
				mMapView.setScaleControlPosition(point);

				initStationList(application.traceList);

			}
		});
	}

	@Override
	public void saveData() {
		// Paired with updateView, which makes the map visible again and resumes it.
		mMapView.setVisibility(View.INVISIBLE);
		mMapView.onPause();
	}

	@Override
	public void freeData() {
		if (mLocClient != null) {// 关闭定位
			mLocClient.stop();
		}
		mBaiduMap.setMyLocationEnabled(false);// 停止定位图层
		mMapView.onDestroy();
		// With the view nulled, location fixes that arrive late are dropped by the null check in
		// onReceiveLocation.
		mMapView = null;

		bd.recycle();
	}

	@Override
	public void updateView() {
		mMapView.setVisibility(View.VISIBLE);
		mMapView.onResume();

	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		if (mMapView != null) {
			mBaiduMap = mMapView.getMap();
			// This turns on the location layer, but no fixes arrive until btnLocation starts the
			// client.
			mBaiduMap.setMyLocationEnabled(true);
			// 定位初始化
			initLocation();
		}
	}

	private void initLocation() {
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType(RealtimeManager.BDCOORTYPE); // 设置坐标类型
		// Requests a new fix every 1000 ms once the client is started.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
	}

	private void setListener() {
		View.OnClickListener btnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// The client is started only on this tap; each later tap calls start again.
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
			public void onMapClick(LatLng point) {
				mBaiduMap.hideInfoWindow();
			}

			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(final Marker marker) {
				// The info window's content is this Button, rendered to a bitmap through fromView.
				Button button = new Button(getApplicationContext());
				button.setBackgroundResource(R.drawable.popup);
				button.setMaxEms(17);
				button.setTextSize(14);

				InfoWindow.OnInfoWindowClickListener listener = null;
				LatLng ll = marker.getPosition();

				// The zIndex is used as an index into application.stationList; see the markers
				// added in initStationList, where the route-end markers get the first and last one.
				int position = marker.getZIndex();
				// For example, with 10 stations a marker with zIndex 10 or more has no station;
				// the click is consumed and no window is shown.
				if (position >= application.stationList.size()) {
					return true;
				}

				button.setText(application.stationList.get(position).getName());
				button.setTextColor(getResources().getColor(R.color.black));
				listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();
					}
				};
				// A y offset of 0 anchors the window at the marker's position. Tapping the window
				// hides it.
				mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, 0, listener);
				mBaiduMap.showInfoWindow(mInfoWindow);

				// Returning true marks the click as handled by this listener.
				return true;
			}
		});
	}

	/***
	 * 百度地图定位监听器
	 * 
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}

			// Accuracy and position come from the fix. The direction is fixed at 100 degrees
			// rather than read from the location.
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
			// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// 首次定位
			if (isFirstLoc) {
				// Cleared first so that only this fix pans the map and writes the static
				// coordinates.
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());

				RealTimeBusApplication.lattitude = location.getLatitude();
				RealTimeBusApplication.longtitude = location.getLongitude();

				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);

			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

}
