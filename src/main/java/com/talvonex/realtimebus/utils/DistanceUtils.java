/*
 * Geographic helpers for bus tracking: a great-circle distance in metres, a routine that places a
 * position relative to a line's stations along its trace points, and a log writer that appends to
 * a file. getCurrentLocation converts every station and trace coordinate through
 * RealtimeManager.GPSConvertBaidu before measuring with getDistance, while the given position is
 * used as it is. Because getCurrentLocation is synchronized and static, concurrent callers are
 * serialised on DistanceUtils.class.
 */
package com.talvonex.realtimebus.utils;

import android.os.Environment;

import com.baidu.mapapi.model.LatLng;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.SesysLatLng;
import com.talvonex.realtimebus.model.Station;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DistanceUtils {
	/**
	 * Applies the spherical law of cosines to radians with an Earth radius of 6371 km, then
	 * converts to metres. For example, two points one degree of latitude apart on the same
	 * meridian give acos(cos 1°) × 6371 ≈ 111.19 km, which is returned as about 111195.
	 */
	public static double getDistance(SesysLatLng cur, SesysLatLng target) {
		double lat1, lat2, lon1, lon2;
		double dis;
		lat1 = Math.PI / 180 * cur.getLat();
		lat2 = Math.PI / 180 * target.getLat();
		lon1 = Math.PI / 180 * cur.getLon();
		lon2 = Math.PI / 180 * target.getLon();
		// 地球半径
		double R = 6371;
		// Rounding can push the cosine just past 1 for (nearly) equal points; it is held at 1.
		dis = Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1)
				* Math.cos(lat2) * Math.cos(lon2 - lon1)))
				* R;
		return dis * 1000;
	}
	
	/**
	 * Returns a 1-based station number, or -1 when no trace point lies within 1000 m or no station
	 * can be chosen. It also changes its inputs: matched stations get a stationInTraceIndex, and
	 * every trace point gets its distance to the position.
	 */
	public synchronized static int getCurrentLocation(List<Station> stationList,List<Station> traceList,double lattitude,double longtitude){
		int index = 0;
		//当前位置
		int currentStation = -1;
		SesysLatLng locationLatLng = new SesysLatLng(lattitude, longtitude);
		//当前位置在traceList中的位置
		int locationInTraceIndex = -1;
		
		// This pass walks the trace forward only. Each station's scan starts where the previous
		// station matched, and a station matches the point just before the distances start rising,
		// provided that point was under 100 m. For example, distances 300, 80, 120 match the 80 m
		// point. A station that never matches leaves the start index unchanged.
		for(int i=0;i<stationList.size();i++){
			Station station = stationList.get(i);
			LatLng iTemp  = RealtimeManager.GPSConvertBaidu(Double.parseDouble(station.getLat()), Double.parseDouble(station.getLon()));
			SesysLatLng iLatLng = new SesysLatLng(iTemp.latitude, iTemp.longitude);
			double tempDistance = 0;
			for(int j=index;j<traceList.size();j++){
				Station trace = traceList.get(j);
				LatLng jTemp = RealtimeManager.GPSConvertBaidu(Double.parseDouble(trace.getLat()), Double.parseDouble(trace.getLon()));
				SesysLatLng jLatLng = new SesysLatLng(jTemp.latitude,jTemp.longitude);
				double distance = DistanceUtils.getDistance(iLatLng,jLatLng);
				if(tempDistance!=0&&tempDistance<distance&&tempDistance<100){
					station.setStationInTraceIndex(j-1);
					stationList.set(i, station);
					index = j;
					break;
				}
				else{
					tempDistance = distance;
				}
			}
		}
		// Each trace point's distance is stored on the point. The sorted copy gives the minimum,
		// and the first trace point with exactly that distance becomes the position's index, but
		// only if it is within 1000 m.
		List<Double> distanceList = new ArrayList<Double>();
		for(int i=0;i<traceList.size();i++){
			Station trace = traceList.get(i);
			LatLng jTemp = RealtimeManager.GPSConvertBaidu(Double.parseDouble(trace.getLat()), Double.parseDouble(trace.getLon()));
			SesysLatLng jLatLng = new SesysLatLng(jTemp.latitude,jTemp.longitude);
			double distance = DistanceUtils.getDistance(locationLatLng,jLatLng);
			trace.setDistance(distance);
			distanceList.add(distance);
		}
		Collections.sort(distanceList);
		double minimumDistance;
		if(distanceList.size()>0){
			minimumDistance = distanceList.get(0);
			if(minimumDistance<=1000){
				for(int i=0;i<traceList.size();i++){
					double distance = traceList.get(i).getDistance();
					if(minimumDistance == distance){
						locationInTraceIndex = i;
						break;
					}
				}
			}
			else{
				locationInTraceIndex = -1;
			}
		}
		// Takes the first station at or past the position on the trace; if that is the first
		// station, the result is 1. Otherwise the position's distance to that station (next) is
		// compared with its distance to the previous one (pre). Being closer to next with next
		// under 1000 m gives i+1, and being closer to pre with pre under 1000 m gives i. A tie, or
		// the nearer station being 1000 m or more away, leaves -1.
		if(locationInTraceIndex!=-1){
			for(int i=0;i<stationList.size();i++){
				Station station = stationList.get(i);
				int stationInTraceIndex = station.getStationInTraceIndex();
				if(stationInTraceIndex>=locationInTraceIndex){
					if(i==0){
						currentStation = i + 1;
						break;
					}
					LatLng iTemp  = RealtimeManager.GPSConvertBaidu(Double.parseDouble(station.getLat()), Double.parseDouble(station.getLon()));
					SesysLatLng iLatLng = new SesysLatLng(iTemp.latitude, iTemp.longitude);
					double nextDistance = DistanceUtils.getDistance(locationLatLng,iLatLng);
					station = stationList.get(i-1);
					iTemp = RealtimeManager.GPSConvertBaidu(Double.parseDouble(station.getLat()), Double.parseDouble(station.getLon()));
					iLatLng = new SesysLatLng(iTemp.latitude, iTemp.longitude);
					double preDistance = DistanceUtils.getDistance(locationLatLng,iLatLng);
					if((preDistance>nextDistance)&&(nextDistance<1000)){
						currentStation = i + 1;
					}
					else if(preDistance<nextDistance&&preDistance<1000){
						currentStation = i;
					}
					break;
				}
				else if(i==stationList.size()-1&&stationInTraceIndex<=locationInTraceIndex){
					currentStation = stationList.size();
					break;
				}
			}
		}
		
		return currentStation;
	}
	
	/**
	  *保存Log日志到SD卡中
	  */
	 public static void saveToSDCard(String filename,String content) {
			try{
				File file = new File(Environment.getExternalStorageDirectory(),filename);
				FileWriter fw = new FileWriter(file,true);
				fw.write(content);
				fw.close();
			}catch(Exception e){
				e.printStackTrace();
			}
	 }
	
}
