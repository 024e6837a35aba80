/*
 * Shows bus stations near the user's position or near a chosen map centre, and lets the user open
 * a station's lines or ask for a transfer route to it. A location client feeds fixes to
 * MyLocationListenner; the first fix, and the first after the location button, recentres the map
 * and calls requestNearStation. requestNearStation replaces stationList and the markers, storing
 * each station's list index in its marker's z-index. A marker tap reads that index back into
 * showPop, whose two buttons lead to turnToLineStation or queryBusTransfer. saveData, updateView
 * and freeData pause, resume and tear down the map and the location client; updateView also
 * reloads a station handed over through the application object.
 */
package com.talvonex.realtimebus.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.RealTimeBusApplication;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.Station;
import com.talvonex.realtimebus.model.StationCollect;
import com.talvonex.realtimebus.model.Transfer;
import com.talvonex.realtimebus.model.TransferList;
import com.talvonex.realtimebus.utils.HttpUtil;
import com.talvonex.realtimebus.utils.NetworkUtil;
import com.talvonex.realtimebus.utils.TipTool;
import com.talvonex.realtimebus.utils.yLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时周边公交站点
 * 
 */
@SuppressLint("NewApi")
public class NearStationActivity extends AbsActivity {
	/**
	 * Set to null in freeData; the location listener tests for null so that fixes arriving after
	 * teardown are ignored.
	 */
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Button btnLocation, btnCenter;
	private ImageView imgCenter;
	/**
	 * Inflated once in initView and reused for every info window; showPop rebinds its text and
	 * click listeners on each call.
	 */
	private View popView;
	/**
	 * True while a station's info window is open; it keeps the centre controls hidden when a map
	 * move ends, and a plain map click resets it.
	 */
	protected boolean isPoPShow;
	// 定位相关
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Shared by the location wait and the station load; each path dismisses a showing dialog
	 * before it puts a new one in this field.
	 */
	private ProgressDialog progressDialog;
	protected BitmapDescriptor mCurrentMarker = null;

	boolean isFirstLoc = true;// 是否首次定位
	public double mLatitude;// 纬度
	public double mLongtitude;// 经度
	/**
	 * Centre of the map after the last move finished; the centre controls search around it. Both
	 * stay 0.0 until the first map status change ends.
	 */
	protected double mCenterLat;
	protected double mCenterLon;
	/**
	 * One icon shared by every station marker; freeData recycles it.
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);

	/**
	 * Null until the first successful station response; entry i matches the marker whose z-index
	 * is i.
	 */
	private List<Station> stationList;
	/**
	 * Pixel position of the map's scale control, computed in initData and applied once the map has
	 * loaded.
	 */
	private int pointX = 0, pointY = 0;

	/** ================= 选中的站点 ============== */
	private Station checkStation;
	/**
	 * Id of the station whose info window should open after the next station load; empty means
	 * none. The centre controls and the location button clear it.
	 */
	private String checkStationId = "";
	private String checkStationName = "";
	/**
	 * Kept as strings because they go straight into the request parameters.
	 */
	private String checkLon = "";
	private String checkLat = "";

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Both centre controls run the same search around the current map centre.
		switch (v.getId()) {
		case R.id.imgCenter:
		case R.id.btnCenter:
			// Cleared so that the response opens no info window.
			checkStationId = "";
			if (NetworkUtil.isNetworkConnected(this)) {
				// String concatenation turns the doubles into parameters; before any map move this
				// sends "0.0" for both.
				requestNearStation(mCenterLon + "", mCenterLat + "");
			} else {
				TipTool.onCreateToastDialog(this, "当前网络不可用，请检查网络设置");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * If the application holds a station, copies its fields and loads the stations around it; the
	 * response then opens that station's window because checkStationId matches one of the returned
	 * ids.
	 */
	public void checkPop() {
		if (application.checkStation != null) {
			checkStation = application.checkStation;
			checkStationId = checkStation.getId();
			checkStationName = checkStation.getName();
			checkLon = checkStation.getLon();
			checkLat = checkStation.getLat();
			requestNearStation(checkLon, checkLat);
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_nearstation);
	}

	@Override
	public void initData() {
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels; // 屏幕高度（像素）
		pointX = RealtimeManager.dip2px(this, 55);
		// Example: with a screen height of 1920 pixels and 155 converting to 465 pixels, pointY is
		// 1455, so the scale control sits that far down from the top.
		pointY = height - RealtimeManager.dip2px(this, 155);
		// 初始化下车任务
		application.preInitGetOffTask();
	}

	@Override
	public void initView() {
		// Inflated without a parent because the InfoWindow, not a layout, hosts it.
		popView = LayoutInflater.from(this).inflate(R.layout.pop, null);
		btnLocation = (Button) findViewById(R.id.btnLocation);
		imgCenter = (ImageView) findViewById(R.id.imgCenter);
		btnCenter = (Button) findViewById(R.id.btnCenter);
		// initMap must run first, since setListener registers listeners on mBaiduMap, which
		// initMap assigns.
		initMap();
		setListener();
	}

	private void setListener() {
		// 点击定位按钮
		View.OnClickListener btnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				isFirstLoc = true;
				checkStationId = "";
				// Restarting the client with isFirstLoc set and no selected station makes the next
				// fix recentre the map and reload nearby stations.
				mLocClient.start();
				// The listener closes this dialog on the next fix it receives.
				progressDialog = ProgressDialog.show(
						NearStationActivity.this, null, "定位中,请等待...", false, true);
			}
		};
		btnLocation.setOnClickListener(btnClickListener);
		imgCenter.setOnClickListener(this);
		btnCenter.setOnClickListener(this);

		// 地图标记覆盖物,Marker点击事件监听
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				LatLng ll = marker.getPosition();
				// The z-index was set to the station's index in stationList when the marker was
				// added, so it selects the matching station.
				final int position = marker.getZIndex();
				showPop(position, ll);
				imgCenter.setVisibility(View.GONE);
				btnCenter.setVisibility(View.GONE);
				// Returning true consumes the tap, so it does not also count as a map click.
				return true;
			}
		});

		// 地图监听事件
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				// A tap on the empty map closes the info window and brings the centre controls
				// back.
				isPoPShow = false;
				mBaiduMap.hideInfoWindow();
				btnCenter.setVisibility(View.VISIBLE);
				imgCenter.setVisibility(View.VISIBLE);
			}
		});

		/**
		 * 对地图状态发生变化的事件的监听
		 */
		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					/**
					 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
					 * @param status
					 *            地图状态改变开始时的地图状态
					 */
					public void onMapStatusChangeStart(MapStatus status) {
					}

					/**
					 * 地图状态变化中
					 * @param status
					 *            当前地图状态
					 */
					public void onMapStatusChange(MapStatus status) {
						// While the map is moving, only the centre image stays visible.
						btnCenter.setVisibility(View.GONE);
						imgCenter.setVisibility(View.VISIBLE);
					}

					/**
					 * 地图状态改变结束
					 * @param status
					 *            地图状态改变结束后的地图状态
					 */
					public void onMapStatusChangeFinish(MapStatus status) {
						LatLng ll = status.target;
						mCenterLat = ll.latitude;
						mCenterLon = ll.longitude;
						// Once the move ends, the controls come back only if no info window is
						// open, so they do not sit under it.
						if (!isPoPShow) {
							btnCenter.setVisibility(View.VISIBLE);
							imgCenter.setVisibility(View.VISIBLE);
						}
					}
				});

		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				Point point = new Point();
				point.set(pointX, pointY);
				mMapView.setScaleControlPosition(point);
			}
		});
	}

	/**
	 * position must be a valid index into stationList. The listeners are replaced on every call,
	 * so both buttons act on the most recently shown station.
	 */
	public void showPop(final int position, LatLng ll) {
		TextView tvStationName = (TextView) popView
				.findViewById(R.id.tvStationName);
		LinearLayout layoutToLine = (LinearLayout) popView
				.findViewById(R.id.layoutToLine);
		LinearLayout layoutToHere = (LinearLayout) popView
				.findViewById(R.id.layoutToHere);

		tvStationName.setText(stationList.get(position).getName());
		layoutToLine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				turnToLineStation(position);
			}
		});
		layoutToHere.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				queryBusTransfer(position);
			}
		});
		// 生成一个InfoWindow
		if (popView != null) {
			InfoWindow mInfoWindow = new InfoWindow(popView, ll, -47);
			mBaiduMap.showInfoWindow(mInfoWindow);
		}
		isPoPShow = true;
	}

	/**
	 * Passes the station's id, name and coordinates to StationLineActivity, with "from" set to
	 * "nearstation".
	 */
	public void turnToLineStation(int position) {
		String id = stationList.get(position).getId();
		String name = stationList.get(position).getName();
		String lon = stationList.get(position).getLon();
		String lat = stationList.get(position).getLat();
		Intent intent = new Intent(this, StationLineActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("lon", lon);
		intent.putExtra("lat", lat);
		intent.putExtra("from", "nearstation");
		startActivity(intent);
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		if (mMapView != null) {
			// Map setup and location start run only when the layout contains the map view.
			mBaiduMap = mMapView.getMap();
			// 开启定位图层
			mBaiduMap.setMyLocationEnabled(true);
			initLocation();
		}

	}

	/**
	 * 定位相关
	 */
	private void initLocation() {
		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		// The listener is registered before start() so that the first fix is not missed.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// 打开gps
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType(RealtimeManager.BDCOORTYPE);
		// 设置定位间隔
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// The last argument makes the dialog cancelable, so the user can dismiss it before a fix
		// arrives.
		progressDialog = ProgressDialog.show(this, null, "定位中,请等待...", false,
				true);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			// Any fix closes a showing dialog, and the isFinishing check avoids touching a dialog
			// whose activity is closing.
			if (!isFinishing() && progressDialog != null
					&& progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The client keeps reporting every 1000 ms. Only the first fix after start(), or after
			// the location button resets this flag, recentres the map and reloads stations, unless
			// a station handed over through the application is shown; later fixes only dismiss
			// the dialog.
			if (isFirstLoc) {
				isFirstLoc = false;
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);

				mLatitude = location.getLatitude();
				mLongtitude = location.getLongitude();
				// Static copies of the fix; queryBusTransfer reads them as the journey's start
				// point.
				RealTimeBusApplication.lattitude = mLatitude;
				RealTimeBusApplication.longtitude = mLongtitude;
				// When a handed-over station is pending, the map is not recentred on the user, so
				// the load checkPop started is not replaced.
				if (checkStationId.equals("")) {
					LatLng ll = new LatLng(mLatitude, mLongtitude);
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);

					requestNearStation(mLongtitude + "", mLatitude + "");
				}
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void saveData() {
		// Hides and pauses the map and stops locating; updateView reverses all three steps.
		mMapView.setVisibility(View.INVISIBLE);
		mMapView.onPause();
		mLocClient.stop();
	}

	@Override
	public void freeData() {
		// 退出时销毁定位
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		bd.recycle();
	}

	@Override
	public void updateView() {
		mMapView.setVisibility(View.VISIBLE);
		mMapView.onResume();
		// Restarts the client only if saveData stopped it.
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
		// checkPop runs before the station is cleared, so it sees the handed-over value once.
		checkPop();
		//处理完这次带过来的站点后将其清除，否则每次回到该页面都会刷新该站点数据
		application.checkStation = null; 
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	/**
	 * Loads stations within RealtimeManager.STATION_DISTANCE of the given coordinates, redraws all
	 * markers, fits the camera to them and, if checkStationId matches a returned station, opens
	 * its info window.
	 */
	public void requestNearStation(String lon, String lat) {
		// A dialog still showing from location is closed before the field is replaced.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this, null, "正在加载站点,请等待...",
				false, true);
		RequestParams params = new RequestParams();
		params.put("lon", lon);
		params.put("lat", lat);
		params.put("distance", RealtimeManager.STATION_DISTANCE);
		HttpUtil.getInstance().get("getUserNearStation", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						yLog.i("gwd", "response===" + response);
						if (!isFinishing() && progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						JSONObject jsonObj = null;
						try {
							// "0000" marks success; any other code shows the response's "desc"
							// text as a long toast.
							if (response.optString("returnCode").equals("0000")) {
								jsonObj = response.optJSONObject("data");
								JSONArray jarray = jsonObj
										.optJSONArray("stations");
								// The list is reused and always emptied, even when the response
								// has no stations, and the old markers go with it.
								if (stationList != null) {
									stationList.clear();
								} else {
									stationList = new ArrayList<Station>();
								}
								// 清除对应Overly
								mBaiduMap.clear();
								if (jarray != null && jarray.length() > 0) {
									for (int i = 0; i < jarray.length(); i++) {
										jsonObj = jarray.optJSONObject(i);
										Station station = new Station();
										station.setId(jsonObj.optString("id"));
										station.setName(jsonObj
												.optString("name"));
										station.setLat(jsonObj.optString("lat"));
										station.setLon(jsonObj.optString("lon"));
										stationList.add(station);
									}

									LatLngBounds.Builder builder = new LatLngBounds.Builder();
									for (int i = 0; i < stationList.size(); i++) {
										Station station = stationList.get(i);
										// Coordinates come back as strings via optString and are
										// parsed here; a missing value gives an empty string,
										// which Double.parseDouble rejects with a
										// NumberFormatException.
										LatLng llTemp = new LatLng(
												Double.parseDouble(station
														.getLat()),
												Double.parseDouble(station
														.getLon()));
										OverlayOptions ooA = new MarkerOptions()
												.position(llTemp)
												.icon(bd)
												.zIndex(i).draggable(true);
										mBaiduMap.addOverlay(ooA);
										builder = builder.include(llTemp);
									}
									// Fitting the camera to the bounds of every station keeps all
									// the new markers in view.
									final LatLngBounds bounds = builder.build();
									MapStatusUpdate msuBounds = MapStatusUpdateFactory
											.newLatLngBounds(bounds);
									mBaiduMap.setMapStatus(msuBounds);
									
									// Second pass: find the selected station, open its window,
									// centre the map on it and hide the centre controls.
									for (int i = 0; i < stationList.size(); i++) {
										final Station station = stationList.get(i);
										if (checkStationId.equals(station.getId())) {
											yLog.i("gwd", "station.getId()===" + station.getId());
											LatLng llTemp = new LatLng(Double.parseDouble(station.getLat()), Double.parseDouble(station.getLon()));
											showPop(i, llTemp);

											MapStatusUpdate ua = MapStatusUpdateFactory.newLatLng(llTemp);
											mBaiduMap.animateMapStatus(ua);
											mBaiduMap.setMapStatus(ua);
											imgCenter.setVisibility(View.GONE);
											btnCenter.setVisibility(View.GONE);
										}
									}
								} else {
									// With no stations returned, the map is left empty and a
									// notice is shown.
									TipTool.onCreateToastDialog(
											NearStationActivity.this, "周边暂无站点信息");
								}

							} else {
								Toast.makeText(NearStationActivity.this,
										response.getString("desc"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/** ================= 查询公交换乘功能 ============== */
	public void queryBusTransfer(int position) {

		// The destination is the chosen station; the start is the last fix stored in the
		// application's static fields.
		String stationId = stationList.get(position).getId();
		String name = stationList.get(position).getName();
		String lon = stationList.get(position).getLon();
		String lat = stationList.get(position).getLat();

		StationCollect endStation = new StationCollect();
		endStation.setLon(Double.parseDouble(lon));
		endStation.setLocationName(name);
		endStation.setLat(Double.parseDouble(lat));
		endStation.setStationId(stationId);
		// Both endpoints are kept on the application object as well as being sent as request
		// parameters.
		application.endStation = endStation;
		StationCollect station = new StationCollect();
		station.setLon(RealTimeBusApplication.longtitude);
		station.setLocationName("我的位置");
		station.setLat(RealTimeBusApplication.lattitude);
		application.startSation = station;
		// This progress dialog is closed by TipTool.onDestroyProgressDialog, which every callback
		// below calls.
		TipTool.onCreateProgressDialog(this);

		RequestParams codeParams = new RequestParams();
		codeParams.put("startStationLon", application.startSation.getLon());
		codeParams.put("startStationLat", application.startSation.getLat());
		codeParams.put("endStationLon", application.endStation.getLon());
		codeParams.put("endStationLat", application.endStation.getLat());

		HttpUtil.getInstance().get("queryBusTransfer", codeParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						TipTool.onDestroyProgressDialog();
						yLog.i("gwd", "queryBusTransfer----response===" + response);
						try {
							// Success needs both HTTP 200 and returnCode "0000".
							if (statusCode == 200 && response.optString("returnCode").equals("0000")) {
								JSONArray schemes = response.optJSONObject("data")
										.optJSONArray("schemes");

								// The shared list is emptied first; when the response has no
								// schemes, the list screen still opens, with an empty list.
								application.TransFerListData.clear();

								if (schemes != null && schemes.length() > 0) {
									for (int i = 0; i < schemes.length(); i++) {

										JSONObject jsonObj = schemes
												.getJSONObject(i);

										TransferList transferList = new TransferList();
										// Each scheme gives one TransferList: its "value" text
										// plus one Transfer per entry of "transferWayMap".
										String value = jsonObj
												.optString("value");

										transferList.setValue(value);

										JSONArray transferWayMap = jsonObj
												.optJSONArray("transferWayMap");

										List<Transfer> TransFerData = new ArrayList<Transfer>();
										for (int index = 0; index < transferWayMap
												.length(); index++) {
											Transfer tranfer = new Transfer();
											JSONObject transferjsonObj = transferWayMap
													.getJSONObject(index);
											tranfer.setStationNum(transferjsonObj
													.optString("stationNum"));
											tranfer.setLineName(transferjsonObj
													.optString("lineName"));
											tranfer.setLineID(transferjsonObj
													.optString("lineID"));
											tranfer.setStartStationID(transferjsonObj
													.optString("startStationID"));
											tranfer.setEndStationID(transferjsonObj
													.optString("endStationID"));
											tranfer.setLineEnd(transferjsonObj
													.optString("lineEnd"));

											TransFerData.add(tranfer);
										}

										transferList.setList(TransFerData);

										application.TransFerListData
												.add(transferList);

									}
								}
								// 跳转到换乘列表结果
								Intent intent = new Intent(
										NearStationActivity.this,
										BusTransferListActivity.class);
								// Opens the list screen only after every scheme has been added to
								// the shared list.
								startActivity(intent);

							} else {
								TipTool.onCreateToastDialog(
										NearStationActivity.this,
										response.getString("desc"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// This callback and the ones after it only close the progress dialog, so an
					// array body, a string body or a failure shows the user no message.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						TipTool.onDestroyProgressDialog();
					}

				});
	}
	/** ================= 查询公交换乘功能结束 ============== */

}
