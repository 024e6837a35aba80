/*
 * Stores one collected station per SharedPreferences file, using the caller's key as the file
 * name, so different keys hold independent entries. store writes the name, location name and
 * coordinates as strings, fetch reads them back with defaults, and clear empties the file.
 */
package com.talvonex.realtimebus.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talvonex.realtimebus.model.StationCollect;

public class StationStore {
    /**
     * Coordinates are turned into strings by concatenation, so 1.5 is stored as "1.5". commit
     * writes synchronously before returning.
     */
    public static void store(Context context,StationCollect station,String key) {
	SharedPreferences settings = context.getSharedPreferences(key,
		Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();
	editor.putString("name", station.getName());
	editor.putString("locationname", station.getLocationName());
	editor.putString("lon", station.getLon()+"");
	editor.putString("lat", station.getLat()+"");
	editor.commit();
    }

    /**
     * A missing entry yields an empty name and the location name 未设置. lon and lat are parsed only
     * when their stored strings are non-empty, so otherwise the new StationCollect keeps its own
     * coordinate values.
     */
    public static StationCollect fetch(Context context,String key) {
		SharedPreferences settings = context.getSharedPreferences(key,
			Context.MODE_PRIVATE);
		String name = settings.getString("name", "");
		String locationname = settings.getString("locationname", "未设置");
		String lon = settings.getString("lon", "");
		String lat = settings.getString("lat", "");
		StationCollect station = new StationCollect();
		station.setName(name);
		station.setLocationName(locationname);
		if(!TextUtils.isEmpty(lon)){
			station.setLon(Double.parseDouble(lon));
		}
		if(!TextUtils.isEmpty(lat)){
			station.setLat(Double.parseDouble(lat));
		}
		return station;
    }

    /**
     * Removes every value in the key's preferences file, so a later fetch returns the defaults.
     */
    public static void clear(Context context,String key) {
    	SharedPreferences settings = context.getSharedPreferences(key,
    			Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.clear();
    	editor.commit();
    }
}
