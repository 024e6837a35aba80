/*
 * Lets the user pick a point on a Baidu map. A LocationClient reports the device position every
 * second, and the first fix after each start zooms the map to level 17 and centres it there. Each
 * map tap shows a placeholder bubble at the tapped point and asks the GeoCoder for that point's
 * address; the reverse-geocode result replaces the bubble with the address and records the point.
 * The "type" extra decides where the point goes: 0, 1 and 2 store it through StationStore under
 * the home, company and school keys. Otherwise a "name" extra updates the matching collected
 * stations, and without a name the point becomes the application's start or end station according
 * to "from". Tapping a bubble closes the screen; saveData and updateView pause and resume the map,
 * and freeData releases the location client, map, icon and geocoder.
 */
package com.talvonex.realtimebus.activity;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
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
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.RealTimeBusApplication;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.StationCollect;
import com.talvonex.realtimebus.utils.StationStore;

import java.util.List;

@SuppressLint("NewApi")
public class CheckPointFromMapActivity extends AbsActivity{
	private LocationClient mLocClient;
	/**
	 * Receives fixes from mLocClient once initLocation registers it.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
	protected BitmapDescriptor mCurrentMarker = null;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private GeoCoder mSearch;
	/**
	 * True until the first fix after a start has centred the map; the location button sets it back
	 * so the next fix recentres.
	 */
	boolean isFirstLoc = true;
	private Button btnLocation;
	/**
	 * Address text for the bubble; each successful reverse-geocode result overwrites it.
	 */
	protected String address = "正在查询中";
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	protected InfoWindow mInfoWindow;
	private View imgBack;
	/**
	 * Set to -1 when the caller passes no "type" extra, which falls through to the name or
	 * start/end branch.
	 */
	private int type;
	private String name;
	private String from;
	private int pointY; 
	private int pointX;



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
		setContentView(R.layout.activity_checkpoint_formap);
	}

	@Override
	public void initData() {
		if (getIntent().hasExtra("from")) {
			from = getIntent().getStringExtra("from");
		}
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		type = getIntent().getIntExtra("type", -1);
		if (getIntent().hasExtra("name")) {
			name = getIntent().getStringExtra("name");
		}
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);  
		int height = metric.heightPixels;   

		// Position of the map's scale control: 55 dp from the left edge and 110 dp above the
		// bottom of the screen. For example, on a 1920-pixel-tall display where dip2px(110) gives
		// 330, pointY is 1590. The position is applied once the map reports it has loaded.
		pointX =  RealtimeManager.dip2px(this, 55);
		pointY = height -  RealtimeManager.dip2px(this, 110);
	}

	@Override
	public void initView() {
		btnLocation = (Button) findViewById(R.id.btnLocation);
		imgBack = findViewById(R.id.imgBack); 
		initMap();
		setListener();
	}


	private void setListener() {
		imgBack.setOnClickListener(this);
		// mSearch is created here and destroyed in freeData, so freeData depends on setListener
		// having run.
		mSearch = GeoCoder.newInstance();  
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// This class never requests forward geocoding, so only the reverse branch below
				// does any work.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {

				} else { 
				}
			}

			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(CheckPointFromMapActivity.this, "抱歉，未能找到结果",Toast.LENGTH_LONG).show();

				} else {
					 
					// Hides the placeholder bubble from onMapClick before showing the one with the
					// address. After several quick taps, each result replaces whatever bubble is
					// up, so the last result to arrive is the one shown.
					mBaiduMap.hideInfoWindow();
					address = result.getAddress();
					final Button button =initPopView();
					button.setText(address);
					
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							
							mBaiduMap.hideInfoWindow();
							finish();
						}
					};
					
					
					
					mInfoWindow = new InfoWindow(
							BitmapDescriptorFactory.fromView(button),
							result.getLocation(), 0, listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
					// Each of these types builds a StationCollect with only its coordinates and
					// address set and stores it. The screen stays open until the bubble is tapped.
					if (type == 0) {
                		StationCollect station = new StationCollect();
                		station.setLon(result.getLocation().longitude);
                		station.setLat(result.getLocation().latitude);
                		station.setLocationName(address);
                		StationStore.store(CheckPointFromMapActivity.this, station, RealtimeManager.KEY_IS_HOME);
                	} else if (type == 1) {
                		StationCollect station = new StationCollect();
                		station.setLon(result.getLocation().longitude);
                		station.setLat(result.getLocation().latitude);
                		station.setLocationName(address);
                		StationStore.store(CheckPointFromMapActivity.this, station, RealtimeManager.KEY_IS_COMPANY);
                	} else if (type == 2) {
                		StationCollect station = new StationCollect();
                		station.setLon(result.getLocation().longitude);
                		station.setLat(result.getLocation().latitude);
                		station.setLocationName(address);
                		StationStore.store(CheckPointFromMapActivity.this, station, RealtimeManager.KEY_IS_SCHOOL);
                	} else {
                		// Every collected station whose name equals the "name" extra gets the new
                		// address and coordinates, then the whole list is saved; if none match,
                		// the list is saved unchanged. The return skips the start/end assignment
                		// below.
                		if (!TextUtils.isEmpty(name)) {
                   		 	List<StationCollect> stationList = RealtimeManager.getCollectSationList();
                   		 	for (int i = 0; i < stationList.size(); i++) {
                   		 		StationCollect stationCollect = stationList.get(i);
                   		 		if (stationCollect.getName().equals(name)) {
                   		 			stationCollect.setName(name);
                   		 			stationCollect.setLocationName(address);
                   		 			stationCollect.setLon(result.getLocation().longitude);
                   		 			stationCollect.setLat(result.getLocation().latitude);
                					stationList.set(i, stationCollect);
                   		 		}
                   		 	}
                   		 	RealtimeManager.SaveCollectSationList(stationList);
                   		 	return;
							} 
                		StationCollect station = new StationCollect();
                		station.setLon(result.getLocation().longitude);
                		station.setLat(result.getLocation().latitude);
                		station.setLocationName(address);

                		// "start" or "end" picks the application field to fill; any other value
                		// stores nothing.
                		if("start".equals(from)){
                			application.startSation =station;
                		}else if ("end".equals(from)){
                			application.endStation = station;
                		} 
                	}
				}
			}
		};
		mSearch.setOnGetGeoCodeResultListener(listener);
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public void onMapClick(LatLng llInfo) {
				// The lookup is asynchronous and its answer arrives in onGetReverseGeoCodeResult;
				// until then the placeholder bubble stays at the tapped point.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(llInfo));
 			 
				final Button button =initPopView();
				button.setText("正在查询中");
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();
						finish();
					}
				};
				
				
				
				mInfoWindow = new InfoWindow(
						BitmapDescriptorFactory.fromView(button),
						llInfo, 0, listener);
				mBaiduMap.showInfoWindow(mInfoWindow);
			}

			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}
		});

		View.OnClickListener btnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Restarting the client with the flag set makes the next fix zoom and centre the
				// map again.
				isFirstLoc = true;
				mLocClient.start();
			}
		};
		btnLocation.setOnClickListener(btnClickListener);
		
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {  
            @Override  
            public void onMapLoaded() {  
                Point p = new Point();  
                p.set(pointX, pointY);
                mMapView.setScaleControlPosition(p);  
            }  
        });
	}
	/**
	 * Builds a fresh Button for each bubble, which BitmapDescriptorFactory.fromView turns into the
	 * bubble's bitmap descriptor.
	 */
	public Button initPopView(){
		Button button = new Button(getApplicationContext());
		button.setBackgroundResource(R.drawable.popup);
		 
		button.setMaxEms(17);
		button.setTextSize(14);
		button.setTextColor(getResources().getColor(R.color.black));
		return button;
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		// If the layout has no map view, neither mBaiduMap nor the location client is created.
		if (mMapView != null) {
			mBaiduMap = mMapView.getMap();
			mBaiduMap.setMyLocationEnabled(true);

			initLocation();
		} 
	}

	private void initLocation() {
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType(RealtimeManager.BDCOORTYPE);
		// A scan span of 1000 ms asks for a fix every second while the client runs; only the first
		// fix after each start moves the map.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void saveData() { 
		// Hides and pauses the map; updateView reverses both steps.
		mMapView.setVisibility(View.INVISIBLE);
		mMapView.onPause();
	}

	@Override
	public void freeData() {
		if(mLocClient!=null){
			mLocClient.stop();
		}
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// With mMapView null, onReceiveLocation drops any fix delivered after teardown.
		mMapView = null;
		bd.recycle(); 
		mSearch.destroy();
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
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
			.accuracy(location.getRadius())
			.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				MapStatusUpdate us = MapStatusUpdateFactory.zoomTo(17);
				mBaiduMap.setMapStatus(us);
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				// The first fix after each start is also copied into RealTimeBusApplication's
				// static latitude and longitude fields.
				RealTimeBusApplication.lattitude=location.getLatitude();
				RealTimeBusApplication.longtitude=location.getLongitude();
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
