/*
 * Holds the app's process-wide state. On start it sets up the map SDK, the manager, the image and
 * HTTP helpers, a background HandlerThread, a repeating location client and a sound pool. Each GPS
 * or network fix overwrites the static coordinates, which get-off reminder timers read every 5
 * seconds to measure the distance to the destination and the stops before it. Reminders are
 * persisted in RealtimeManager's get-off list. Each timer task re-reads that list to learn whether
 * its line was cancelled, so exit and preInitGetOffTask flip and save the cancel flag rather than
 * stopping timers directly. Line details fetched over HTTP are cached in the same manager by line
 * id.
 */
package com.talvonex.realtimebus;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvonex.realtimebus.activity.ReceivePushMessageActivity;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.CarData;
import com.talvonex.realtimebus.model.CarStatus;
import com.talvonex.realtimebus.model.GetOffData;
import com.talvonex.realtimebus.model.LineDetail;
import com.talvonex.realtimebus.model.MyTimer;
import com.talvonex.realtimebus.model.SesysLatLng;
import com.talvonex.realtimebus.model.Station;
import com.talvonex.realtimebus.model.StationCollect;
import com.talvonex.realtimebus.model.TransferList;
import com.talvonex.realtimebus.utils.DistanceUtils;
import com.talvonex.realtimebus.utils.FileUtils;
import com.talvonex.realtimebus.utils.HttpUtil;
import com.talvonex.realtimebus.utils.ImageUtil;
import com.talvonex.realtimebus.utils.yLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 全局Application
 */
public class RealTimeBusApplication extends Application implements Runnable {
	private static final String TAG = "RealTimeBusApplication";
	
	/**
	 * MyLocationListener writes these on each accepted fix, and timer tasks read them on their own
	 * threads; they stay 0.0 until the first such fix.
	 */
	public static String locationName;
	public static double longtitude;
	public static double lattitude;
	protected int currentStation;
	private Handler workHandler;
	private Looper looper;
	private HandlerThread handlerThread;

	private LocationClient mLocationClient;
	private BDLocationListener mMyLocationListener;
	private SoundPool sndPool;
	/**
	 * Maps key 0 to the ring sound's id once the loader thread in loadSound has stored it.
	 */
	private HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();
	
	public List<Station> stationList = new ArrayList<Station>();
	public List<Station> traceList = new ArrayList<Station>();
	public Station checkStation;
	public StationCollect startSation;
	public StationCollect endStation;
	public List<TransferList> TransFerListData = new ArrayList<TransferList>();
	public List<CarStatus> CarList=new ArrayList<CarStatus>();
	public CarData carData=null;
	
	
	 
	@Override
	public void onCreate() {
		super.onCreate();

		/**
		 * 百度地图SDK
		 */
		SDKInitializer.initialize(this);
		yLog.isDebug = BuildConfig.DEBUG;
		// The manager gets the application context before any other RealtimeManager call in this
		// class.
		RealtimeManager.init(getApplicationContext());
		RealtimeManager.createAppDir();

		/**
		 * 图片加载
		 */
		ImageUtil.getInstance().init(getApplicationContext());

		/**
		 * http请求
		 */
		HttpUtil.getInstance().init(getApplicationContext());

		/**
		 * 线程处理
		 */
		handlerThread = new HandlerThread("RealTimeBusApplication");
		// The thread must be started before getLooper, which waits until the thread has a looper;
		// posting this then runs run() once on that thread.
		handlerThread.start();
		looper = handlerThread.getLooper();
		workHandler = new Handler(looper);
		workHandler.post(this);
		
		/**
		 * 启动定位程序
		 */
		InitLocation();
		
		/**
		 * 加载音频
		 */
		loadSound();

	}
	
	
	/**
	 * 初始化下车任务
	 */
	public void preInitGetOffTask(){
		// Restarts saved reminders: each entry's timer is reused or replaced, marked not cancelled
		// and saved, and then scheduled.
		List<GetOffData> GetOffDataLists = RealtimeManager.getGetOffDataList();
		if (GetOffDataLists!=null&&GetOffDataLists.size()>0) {
			for (int i = 0; i < GetOffDataLists.size(); i++) {
				GetOffData data = GetOffDataLists.get(i);
				String lineId =  data.getLineId();
				int destStation = data.getDestStation();
				String lineName =  data.getLineName();
				String destStationName = data.getDestStationName();
				List<Station> stationList = data.getStationList();
				MyTimer timer = data.getTimer();
				if (timer!=null) {
					timer.setCancel(false);
				}else{
					timer = new MyTimer();
					timer.setCancel(false);
				}
				data.setTimer(timer);
				GetOffDataLists.set(i, data);
				// Saving before scheduling matters because the task runs at delay 0 and reads the
				// cancel flag from the stored list, not from this timer object.
				RealtimeManager.SaveGetOffList(GetOffDataLists);
				initGetOffTimerTask(lineId, destStation, lineName, destStationName,stationList,timer);
			}
			
		}
		
		
	}
	
	/**
	 * 获取应用的进程名称
	 * 
	 * @return 进程的名称
	 */
	private String getCurProcessName() {

		// Matches this process's pid against the running processes; returns null when no entry
		// matches.
		int pid = android.os.Process.myPid();

		ActivityManager mActivityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {

				return appProcess.processName;
			}
		}
		return null;
	}

	/**
	 * 提供异步handler
	 */
	public Handler getWorkHandler() {
		return workHandler;
	}

	public Looper getWorkLooper() {
		return looper;
	}

	public void exit() {
		// Stops the work looper and the location client, then marks each saved reminder cancelled;
		// running tasks see the flag on their next 5-second tick and cancel their own timers.
		looper.quit();

		// 退出时销毁定位
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		
		List<GetOffData> GetOffDataLists = RealtimeManager.getGetOffDataList();
		if (GetOffDataLists!=null&&GetOffDataLists.size()>0) {
			for (int i = 0; i < GetOffDataLists.size(); i++) {
				GetOffData data = GetOffDataLists.get(i);
				MyTimer timer = data.getTimer();
				timer.setCancel(true);
				data.setTimer(timer);
				GetOffDataLists.set(i, data);
				RealtimeManager.SaveGetOffList(GetOffDataLists);
			}
			
		}
		
	}

	private void loadSound() {

		// At most two sounds play at once, on the system stream.
		sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);

		// 初始化铃声的音效
		new Thread() {
			public void run() {

				try {
					// Loads off the main thread; the returned id goes under key 0, the key
					// initGetOffTimerTask plays.
					soundPoolMap.put(0, sndPool.load(getAssets().openFd(
							"sound/phonering.wav"), 1));
				} catch (IOException e) {
					e.printStackTrace();
				}
			};

		}.start();
	}

	@Override
	public void run() {
	}

	/**
	 * 定位
	 * 
	 */
	public void InitLocation() {

		// A repeat call while the client is running only asks for a fresh fix; otherwise a new
		// client and listener are built, configured and started.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {

			mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
			mMyLocationListener = new MyLocationListener();
			mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数

			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true); // 打开gps
			option.setCoorType(RealtimeManager.BDCOORTYPE); // 设置坐标类型
			// Asks for a fix every 3000 ms, so the 5-second reminder check sees a recent position.
			option.setScanSpan(3000);// 设置间隔时间
			option.setLocationMode(LocationMode.Device_Sensors);
			option.setIsNeedAddress(false); // 为了获取经纬度
			mLocationClient.setLocOption(option);

			mLocationClient.start();
		}
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			int locType = location.getLocType();
			// Other result types, such as failed fixes, leave the last coordinates in place.
			if (locType == BDLocation.TypeGpsLocation
					|| locType == BDLocation.TypeNetWorkLocation) {
				lattitude = location.getLatitude();
				longtitude = location.getLongitude();
				locationName = "我的位置";
			}
		}

	}

	/**
	 * 添加下车提醒并启动定时器,每5秒执行一次
	 */
	public void getOffTimer(final String lineId,final int destStation,final String lineName,final String destStationName, List<Station> stationList){
		// Appends a new reminder with a fresh, uncancelled timer, saves the list, then schedules
		// it; the save comes first because the task looks up its cancel flag in the stored copy.
		final List<GetOffData> GetOffDataLists = RealtimeManager.getGetOffDataList();
		GetOffData getOffData=new GetOffData();
		getOffData.setDestStation(destStation);
		getOffData.setDestStationName(destStationName);
		getOffData.setLineName(lineName);
		MyTimer timer=new MyTimer();
		timer.setCancel(false);
		getOffData.setTimer(timer);
		getOffData.setStationList(stationList);
		getOffData.setLineId(lineId);
		GetOffDataLists.add(getOffData);
		RealtimeManager.SaveGetOffList(GetOffDataLists);
		initGetOffTimerTask(lineId,destStation,lineName,destStationName,stationList,timer);
	}
	
	/**
	 * 下车提醒定时器,每5秒执行一次
	 */
	public MyTimer initGetOffTimerTask(final String lineId, final int destStation, final String lineName, final String destStationName, final List<Station> stationList, final MyTimer timer) {
		// Runs at once and then every 5000 ms on the timer's own thread, not the main thread.
		timer.schedule(new TimerTask()
		{
		   public void run()
		   {
			    // Starts true, so a line no longer in the saved list stops its own timer on the
			    // next tick.
			    boolean isHasCanceled=true;
			    List<GetOffData> GetOffDataLists = RealtimeManager.getGetOffDataList();
				if (GetOffDataLists!=null&&GetOffDataLists.size()>0) {
					for (int i = 0; i < GetOffDataLists.size(); i++) {
						GetOffData data = GetOffDataLists.get(i);
						String id =  data.getLineId();
						// Every entry with this line id is checked: the flag ends with the state
						// of the last match, and each uncancelled match can raise an alert.
						if (id.equals(lineId)) {
							boolean isCancel = data.getTimer().isCancel();
							if (isCancel) {
								isHasCanceled = true;
							} else {
								isHasCanceled = false;
								//获取距离该站的距离数据
								SesysLatLng start = new SesysLatLng(lattitude, longtitude);
								// destStation counts from 1, so stop 3 is index 2; this station is
								// used only in the log lines below.
								Station station = stationList.get(destStation-1);
								// The chosen stop and the n stops before it on the list count, n
								// being the stops-ahead setting of ArrivalRemindingGetOffActivity.
								int ahead = PreferenceManager.getDefaultSharedPreferences(RealTimeBusApplication.this)
										.getInt(RealtimeManager.KEY_IS_ARRIVAL_GETOFF_SETTING, 2);
								// Starts at the largest double so the loop keeps the smallest
								// distance found in the window.
								double distance = Double.MAX_VALUE;
								// With destStation 5 and ahead 2, k runs 2, 3 and 4, which are
								// stops 3 to 5; Math.max stops k from going below 0 near the start
								// of the line.
								for (int k = Math.max(0, destStation - 1 - ahead); k < destStation; k++) {
									// Station coordinates are stored as strings and pass through
									// GPSConvertBaidu before being measured against the fix.
									LatLng llTemp = RealtimeManager.GPSConvertBaidu
											(Double.parseDouble(stationList.get(k).getLat()),
													Double.parseDouble(stationList.get(k).getLon()));
									SesysLatLng end=new SesysLatLng(llTemp.latitude, llTemp.longitude);
									distance = Math.min(distance, DistanceUtils.getDistance(start, end));
								}
								yLog.i("gwd", "timer------lineId==="+lineId);
								yLog.i("gwd", "timer------stationList.size==="+stationList.size());
								yLog.i("gwd", "timer------station.getName==="+station.getName());
								// The alert repeats every 5 s while the rider stays within 500 m of
								// one of those stops.
								if (distance<RealtimeManager.GETOFF_DISTANCE) {
									String description=lineName+"即将到达"+destStationName+"站"+",请准备下车";
									yLog.i("gwd", "description==="+description);
									
									// Plays the ring sound once (loop 0) at full volume and 1.2
									// times its normal rate.
									sndPool.play(soundPoolMap.get(0), 1f, 1f, 0,
											0, 1.2f);

									Intent intent = new Intent(getApplicationContext(),
											ReceivePushMessageActivity.class);
									// NEW_TASK is needed because the activity is started from the
									// application context on a timer thread.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("Message", description);
									// The type and lineId extras mark this as a get-off alert for
									// this line.
									intent.putExtra("type", "isRunningGetOffNotify");
									intent.putExtra("lineId", lineId);
									startActivity(intent);
								}
							}
						}

					}
				}
				

				yLog.i("gwd", "timer------isHasCanceled==="+isHasCanceled);
				if (isHasCanceled) {
					// Stops further runs of this task.
					cancel();
					// The timer goes too, so its thread ends.
					timer.cancel();
				}
				
		   } 
		}, 0, 5*1000);
		// Returns the same timer it was given, now carrying the scheduled task.
		return timer;
	}
	
	/**
	 * Appends the text (append mode true) to a file of that name at the root of external storage;
	 * any exception is printed and swallowed.
	 */
	public void saveToSDCard(String filename, String text) {
		 
		FileWriter fw = null;
		try {
 
			File file = new File(Environment.getExternalStorageDirectory(), filename);
 
			fw = new FileWriter(file, true);
 
			fw.write(text);
 
		} catch (Exception e) {
 
			e.printStackTrace();
 
		} finally {
			// Closed whether or not the write succeeded.
			FileUtils.close(fw);
		}
 
	}
	

    // 请求查询线路详情
    public void requestLineDetailList(final String lineId) {
        RequestParams params = new RequestParams();
        // The line id goes out as the id parameter of the getLineDetail request.
        params.put("id", lineId);
        // Only onSuccess is overridden, so only successful responses reach the cache.
        HttpUtil.getInstance().get("getLineDetail", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                saveLineDetail(lineId,response);
            }
        });
    }
    
    // 缓存线路详情
    public void saveLineDetail(String lineId,JSONObject response) {
		// Replaces the stored result of the first entry with this line id, or appends a new entry
		// when none matches, then saves the whole list.
		List<LineDetail> lineDetailLists = RealtimeManager.getLineDetailDataList();
		boolean hasSave=false;
		if (lineDetailLists!=null&&lineDetailLists.size()>0) {
			for (int i = 0; i < lineDetailLists.size(); i++) {
				LineDetail data = lineDetailLists.get(i);
				String id =  data.getLineid();
				if (id.equals(lineId)) {
					// The JSON is cached in its string form.
					data.setResult(response.toString());
					lineDetailLists.set(i, data);
					hasSave=true;
					break;
				}
				
			}
		}
		if (!hasSave) {
			LineDetail lineDetail=new LineDetail();
			lineDetail.setLineid(lineId);
			lineDetail.setResult(response.toString());
			lineDetailLists.add(lineDetail);
		}
		RealtimeManager.SaveLineDetailList(lineDetailLists);
	}
    
	
}
