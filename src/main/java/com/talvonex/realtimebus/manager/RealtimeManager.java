/*
 * Collects the app's shared constants, shared static state and storage helpers behind static
 * members only. Every cache helper rebuilds the path <external storage>/realtimebus/cache/ and
 * reads or writes one fixed file name through FileUtils. The loaders return an empty list when
 * storage is not mounted or the file is missing. The savers do nothing in that case. The static
 * context must be set through init before createAppDir, which uses it to show its Toast. The
 * coordinate helpers convert between GPS and Baidu coordinates, and px2dip and dip2px convert
 * between pixels and dp.
 */
package com.talvonex.realtimebus.manager;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.model.GetOffData;
import com.talvonex.realtimebus.model.Line;
import com.talvonex.realtimebus.model.LineDetail;
import com.talvonex.realtimebus.model.NotifyData;
import com.talvonex.realtimebus.model.StationCollect;
import com.talvonex.realtimebus.model.TransferList;
import com.talvonex.realtimebus.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 系统数据类
 *
 */
public class RealtimeManager {
	/**
	 * Nested holder for build-time flags; DEVELOPER_MODE is a compile-time false, so code guarded
	 * by it is not run.
	 */
	public static class Config {
		/**
		 * 开发者模式
		 */
		public static final boolean DEVELOPER_MODE  = false;
		
	}
	
	/**
	 * GoogleMap坐标
	 */
	public static final String GCCOORTYPE = "gcj02";
	/**
	 * 百度坐标
	 */
	public static final String BDCOORTYPE = "bd09ll";

	/**
	 * 设置用户设置信息
	 */
	public static String KEY_IS_ARRIVAL_SETTING = "arrival";

	public static String KEY_IS_HOME = "home";
	public static String KEY_IS_COMPANY = "company";
	public static String KEY_IS_SCHOOL = "school";

	/**
	 * Both start empty, which is also what the cache path getters return when external storage is
	 * not mounted.
	 */
	public static String IMAGE_CACHE = "";
	public static String DATA_CACHE = "";

	/**
	 * 下车到站是否提醒的设置键
	 */
	public static final String KEY_IS_ARRIVAL_GETOFF_SETTING = "getoff_arrival";


	/**
	 * 目录路径宏定义
	 */
	public static final String APP_DIR = "realtimebus";
    public static final String IMAGE_DIR = "image";
    public static final String CACHE_DIR = "cache";

    /**
     * 当手机为第一次启动的时候
     */
    public static final String KEY_IS_FIRST_START = "is_first_start";

	/**
	 * 分享时的默认文字
	 */
	public static final String WATER_MARK = "@实时公交";

	public static final String SHARE_TEXT = "我正在使用生态城公交，分享至生态城公交,下载地址：http://203.0.113.26:6010/app/realtimebusoftj";

	public static final String AD_TEXT = "生态城公交主要提供最新的公交线路信息和实时的公交车位置信息，合理地规划出行时间和线路。";

	/**
	 * Held as a String, unlike the double distances below, so it must be parsed before any numeric
	 * comparison.
	 */
	public static String STATION_DISTANCE = "1500";
	public static final double DISTANCE = 1000;//到站提醒距离
	public static final double GETOFF_DISTANCE = 500;//下一站500M提醒
	/**
	 * 车位置在一个站点范围内时
	 */
	public static final double STATIONINTRACE_DISTANCE = 100;//一个站点范围内的车提醒
	
	/**
	 * Set only by init; createAppDir needs it for its Toast, so init has to run first.
	 */
	private static Context context;
	
	public static void init(Context aContext){
		context = aContext;
	}
	/**
	 * 到站提醒
	 */
	public static TransferList TransferData = null;
	public static NotifyData notifyData = null;


	/**
	 * Message codes 4 through 8 are distinct, so a handler switching on them can tell all five
	 * apart.
	 */
	public static final int FINISH_LOAD_LINE = 4;
	public static final int FINISH_LOAD_SHARE_PIC = 5;

	/**
	 *计时器提醒
	 */
	public static Timer Ptimer = null;
	/**
	 * Both timers are static and start null, so at most one instance of each is shared through
	 * this class at a time.
	 */
	public static Timer PGetOfftimer = null;

	/**
	 *Handle处理定义
	 */
	public static final int START_NOTIFY = 6;
	public static final int START_GETOFF_NOTIFY = 7;
    public static final int START_REFRESH = 8;
    
    /**
     * Builds the external storage root plus "/realtimebus/" with a trailing slash, so file names
     * can be appended directly; returns "" when storage is not mounted, so callers must check for
     * an empty result.
     */
    public static String getRealtimeCahce() {
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		StringBuffer cacheStr = new StringBuffer();
        	cacheStr.append(Environment.getExternalStorageDirectory());
        	cacheStr.append("/");
        	cacheStr.append(RealtimeManager.APP_DIR);
        	cacheStr.append("/");
        	return cacheStr.toString();
    	} else {
    		return "";
    	}
	}
    
    /**
     * Same as getRealtimeCahce with "image/" appended; "" when not mounted.
     */
    public static String getImageCahce() {
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		StringBuffer cacheStr = new StringBuffer();
        	cacheStr.append(Environment.getExternalStorageDirectory());
        	cacheStr.append("/");
        	cacheStr.append(RealtimeManager.APP_DIR);
        	cacheStr.append("/");
        	cacheStr.append(RealtimeManager.IMAGE_DIR);
        	cacheStr.append("/");
        	return cacheStr.toString();
    	} else {
    		return "";
    	}
	}
    
    /**
     * Same as getRealtimeCahce with "cache/" appended; this is the directory the collection load
     * and save helpers below use.
     */
    public static String getDataCahce() {
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		StringBuffer cacheStr = new StringBuffer();
        	cacheStr.append(Environment.getExternalStorageDirectory());
        	cacheStr.append("/");
        	cacheStr.append(RealtimeManager.APP_DIR);
        	cacheStr.append("/");
        	cacheStr.append(RealtimeManager.CACHE_DIR);
        	cacheStr.append("/");
        	return cacheStr.toString();
    	} else {
    		return "";
    	}
	}
    
    /**
     * Checks canWrite rather than the mount state. It creates the app folder before its two
     * children because mkdir makes only one level. Folders that already exist are skipped, and
     * mkdir results are not checked.
     */
    public static void createAppDir() {
		File sdFile = Environment.getExternalStorageDirectory();  
		if (sdFile.canWrite()) {  
			//创建应用项目文件夹  
			File projectFile = new File(sdFile, RealtimeManager.APP_DIR);  
			if (!projectFile.exists()) {  
				projectFile.mkdir();
			}
			//创建图片缓存文件夹  
			File projectImageFile = new File(projectFile, RealtimeManager.IMAGE_DIR);  
			if (!projectImageFile.exists()) {  
				projectImageFile.mkdir();
			}
			File projectCacheFile = new File(projectFile, RealtimeManager.CACHE_DIR);  
			if (!projectCacheFile.exists()) {  
				projectCacheFile.mkdir();
			}
		} else {
			// Reached when the storage root is not writable; needs the context stored by init.
			Toast.makeText(context, R.string.cannot_write_sdcard, Toast.LENGTH_LONG).show();
		}
		
	} 
    
    /**
     * Takes (lat, lon) in that order, marks the source as GPS and returns the Baidu map coordinate
     * produced by the SDK converter.
     */
    public static LatLng GPSConvertBaidu(double lat, double lon){
		CoordinateConverter converter  = new CoordinateConverter();  
		converter.from(CoordinateConverter.CoordType.GPS);  
		// sourceLatLng待转换坐标 
		LatLng sourceLatLng = new LatLng(lat,lon);  
		converter.coord(sourceLatLng);  
		return converter.convert();
	}

	/**
	 * Takes (lon, lat), the reverse order of GPSConvertBaidu. It treats the input as a Baidu point
	 * and approximates the GPS point by applying the GPS-to-Baidu offset once and then mirroring
	 * it back.
	 */
	public static LatLng  BaiduConvertGPS(double lon ,double lat){
		CoordinateConverter converter  = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		LatLng sourceLatLng = new LatLng(lat, lon);
		converter.coord(sourceLatLng);
		LatLng desLatLng = converter.convert();//转换后，理论上来说是百度坐标
		double lonT = desLatLng.longitude;
		double latT = desLatLng.latitude;

		//那么模拟坐标就是：
		double lonM = lon * 2 - lonT;
		// Assumes the offset is about the same at both points. For example, if lon 117.000
		// converts to 117.012, then lonM = 234.000 − 117.012 = 116.988.
		double latM = lat * 2 - latT;

		return new LatLng(latM, lonM);
	}


	

	/**
	 * 获取收藏站点列表
	 * @return
	 */
	public static List<StationCollect> getCollectSationList() {
		// Starts with an empty list, so the caller gets an empty list rather than null when
		// storage is not mounted or no file has been saved yet.
		List<StationCollect> sationList = new ArrayList<StationCollect>();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuffer cacheStr = new StringBuffer();
        	cacheStr.append(Environment.getExternalStorageDirectory());
        	cacheStr.append("/");
        	cacheStr.append(RealtimeManager.APP_DIR);
        	cacheStr.append("/");
        	cacheStr.append(RealtimeManager.CACHE_DIR);
        	cacheStr.append("/");
        	
			File file = new File(cacheStr.toString());
			// mkdirs creates the whole chain, so even a read leaves the cache folder in place.
			if (!file.exists()) {
				file.mkdirs();
			}
			File stationCollectFile = new File(file, "stationCollectList");
			if(stationCollectFile.exists()){
				sationList = FileUtils.readStationCollectFile(stationCollectFile);
			}
		}
			
		return sationList;
	}
	/**
	 * Replaces the stored stationCollectList with the given list through FileUtils. When storage
	 * is not mounted nothing is written and the caller gets no signal.
	 */
	public static void SaveCollectSationList(List<StationCollect> sationList) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuffer cacheStr = new StringBuffer();
        	cacheStr.append(Environment.getExternalStorageDirectory());
        	cacheStr.append("/");
        	cacheStr.append(RealtimeManager.APP_DIR);
        	cacheStr.append("/");
        	cacheStr.append(RealtimeManager.CACHE_DIR);
        	cacheStr.append("/");	
        	
			File file = new File(cacheStr.toString());
			if (!file.exists()) {
				file.mkdirs();
			}
			File stationCollectFile = new File(file, "stationCollectList");
			FileUtils.writeStationCollectFile(stationCollectFile, sationList);
		}
	}
	/**
	 * Counterpart of getCollectLineList; when storage is not mounted nothing is written.
	 */
	public static void SaveCollectLineList(List<Line> lineList) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuffer cacheStr = new StringBuffer();
        	cacheStr.append(Environment.getExternalStorageDirectory());
        	cacheStr.append("/");
        	cacheStr.append(RealtimeManager.APP_DIR);
        	cacheStr.append("/");
        	cacheStr.append(RealtimeManager.CACHE_DIR);
        	cacheStr.append("/");
        	
			File file = new File(cacheStr.toString());
			if (!file.exists()) {
				file.mkdirs();
			}
			// Shares the name "lineCollectList" with getCollectLineList.
			File lineCollectFile = new File(file, "lineCollectList");
			FileUtils.writeLineFile(lineCollectFile, lineList);
		}
	}
	/**
	 * 获取收藏线路列表
	 * @return
	 */
	public static List<Line> getCollectLineList() {
		// Empty list when storage is not mounted or lineCollectList does not exist; otherwise
		// whatever FileUtils.readLineFile returns.
		List<Line> lineList = new ArrayList<Line>();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuffer cacheStr = new StringBuffer();
        	cacheStr.append(Environment.getExternalStorageDirectory());
        	cacheStr.append("/");
        	cacheStr.append(RealtimeManager.APP_DIR);
        	cacheStr.append("/");
        	cacheStr.append(RealtimeManager.CACHE_DIR);
        	cacheStr.append("/");
        	
			File file = new File(cacheStr.toString());
			if (!file.exists()) {
				file.mkdirs();
			}
			File lineCollectFile = new File(file, "lineCollectList");
			if(lineCollectFile.exists()){
				lineList = FileUtils.readLineFile(lineCollectFile);
			}
		}
			
		return lineList;
	}

	/**
	 * Writes the transfer list to transCollectList, the same name getCollectTransList reads;
	 * skipped when not mounted.
	 */
	public static void SaveCollectTransferList(List<TransferList> transglist) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuffer cacheStr = new StringBuffer();
        	cacheStr.append(Environment.getExternalStorageDirectory());
        	cacheStr.append("/");
        	cacheStr.append(RealtimeManager.APP_DIR);
        	cacheStr.append("/");
        	cacheStr.append(RealtimeManager.CACHE_DIR);
        	cacheStr.append("/");
        	
			File file = new File(cacheStr.toString());
			if (!file.exists()) {
				file.mkdirs();
			}
			File transCollectFile = new File(file, "transCollectList");
			FileUtils.writeTransFile(transCollectFile, transglist);
		}
	}

	public static List<TransferList> getCollectTransList() {
		// Empty list unless storage is mounted and transCollectList exists.
		List<TransferList> transglist = new ArrayList<TransferList>();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuffer cacheStr = new StringBuffer();
        	cacheStr.append(Environment.getExternalStorageDirectory());
        	cacheStr.append("/");
        	cacheStr.append(RealtimeManager.APP_DIR);
        	cacheStr.append("/");
        	cacheStr.append(RealtimeManager.CACHE_DIR);
        	cacheStr.append("/");

			File file = new File(cacheStr.toString());
			if (!file.exists()) {
				file.mkdirs();
			}
			File transCollectFile = new File(file, "transCollectList");
			if(transCollectFile.exists()){
				transglist = FileUtils.readTransFile(transCollectFile);
			}
		}
		return transglist;
	}

	/**
	 * 获取到站提醒列表
	 * @return
	 */
	public static List<GetOffData> getGetOffDataList() {
		// Reads GetOffDataList, the file SaveGetOffList writes and clearGetOffList deletes; empty
		// list when it is absent or storage is not mounted.
		List<GetOffData> _GetOffDataList = new ArrayList<GetOffData>();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuffer cacheStr = new StringBuffer();
			cacheStr.append(Environment.getExternalStorageDirectory());
			cacheStr.append("/");
			cacheStr.append(RealtimeManager.APP_DIR);
			cacheStr.append("/");
			cacheStr.append(RealtimeManager.CACHE_DIR);
			cacheStr.append("/");

			File file = new File(cacheStr.toString());
			if (!file.exists()) {
				file.mkdirs();
			}
			File GetOffDataFile = new File(file, "GetOffDataList");
			if(GetOffDataFile.exists()){
				_GetOffDataList = FileUtils.readGetOffFile(GetOffDataFile);
			}
		}

		return _GetOffDataList;
	}

	/**
	 * Replaces GetOffDataList with the given list; skipped when not mounted.
	 */
	public static void SaveGetOffList(List<GetOffData> _GetOffDataList) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuffer cacheStr = new StringBuffer();
			cacheStr.append(Environment.getExternalStorageDirectory());
			cacheStr.append("/");
			cacheStr.append(RealtimeManager.APP_DIR);
			cacheStr.append("/");
			cacheStr.append(RealtimeManager.CACHE_DIR);
			cacheStr.append("/");

			File file = new File(cacheStr.toString());
			if (!file.exists()) {
				file.mkdirs();
			}
			File GetOffDataFile = new File(file, "GetOffDataList");
			FileUtils.writeGetOffFile(GetOffDataFile, _GetOffDataList);
		}
	}

	/**
	 * Unlike the loaders, this creates no folder; it deletes the file only if both the folder and
	 * the file exist and ignores the delete result, after which getGetOffDataList returns an empty
	 * list.
	 */
	public static void clearGetOffList() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuffer cacheStr = new StringBuffer();
			cacheStr.append(Environment.getExternalStorageDirectory());
			cacheStr.append("/");
			cacheStr.append(RealtimeManager.APP_DIR);
			cacheStr.append("/");
			cacheStr.append(RealtimeManager.CACHE_DIR);
			cacheStr.append("/");
			File file = new File(cacheStr.toString());
			if(file.exists()) {
				File GetOffDataFile = new File(file, "GetOffDataList");
				if (GetOffDataFile.exists()) {
					GetOffDataFile.delete();
				}
			}
		}
	}


	/**
	 * 获取线路方向
	 * @return
	 */
	public static List<LineDetail> getLineDetailDataList() {
		// Reads LineDetailDataList, written by SaveLineDetailList; empty list when it is absent or
		// storage is not mounted.
		List<LineDetail> _LineDetailDataList = new ArrayList<LineDetail>();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuffer cacheStr = new StringBuffer();
			cacheStr.append(Environment.getExternalStorageDirectory());
			cacheStr.append("/");
			cacheStr.append(RealtimeManager.APP_DIR);
			cacheStr.append("/");
			cacheStr.append(RealtimeManager.CACHE_DIR);
			cacheStr.append("/");

			File file = new File(cacheStr.toString());
			if (!file.exists()) {
				file.mkdirs();
			}
			File LineDetailCollectFile = new File(file, "LineDetailDataList");
			if(LineDetailCollectFile.exists()){
				_LineDetailDataList = FileUtils.readLineDetailFile(LineDetailCollectFile);
			}
		}

		return _LineDetailDataList;
	}

	/**
	 * Replaces LineDetailDataList with the given list; skipped when not mounted.
	 */
	public static void SaveLineDetailList(List<LineDetail> _LineDetailDataList) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuffer cacheStr = new StringBuffer();
			cacheStr.append(Environment.getExternalStorageDirectory());
			cacheStr.append("/");
			cacheStr.append(RealtimeManager.APP_DIR);
			cacheStr.append("/");
			cacheStr.append(RealtimeManager.CACHE_DIR);
			cacheStr.append("/");

			File file = new File(cacheStr.toString());
			if (!file.exists()) {
				file.mkdirs();
			}
			File LineDetailDataFile = new File(file, "LineDetailDataList");
			FileUtils.writeLineDetailFile(LineDetailDataFile, _LineDetailDataList);
		}
	}


	
	/** 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	 */  
	public static int px2dip(Context context, float pxValue) {  
		final float scale = context.getResources().getDisplayMetrics().density;  
		// Adding 0.5 before the int cast rounds positive values to the nearest integer; at density
		// 2.0, 45 px gives 22.5 + 0.5 = 23 dp.
		return (int) (pxValue / scale + 0.5f);  
	}  
	
	/** 
	* 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	*/  
	public static int dip2px(Context context, float dpValue) {  
		final float scale = context.getResources().getDisplayMetrics().density;  
		// Same rounding the other way; at density 1.5, 10 dp gives 15 + 0.5 = 15.5, which
		// truncates to 15 px.
		return (int) (dpValue * scale + 0.5f);  
	}  
}
