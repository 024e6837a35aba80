/*
 * Keeps a history of stations in the Station table of DBOpenHelper's database, storing coordinates
 * as text exactly as the Station object holds them. save appends a row per call, deleteById
 * removes rows by stationid, deleteAll empties the table, and getAllStation rebuilds Station
 * objects in query order.
 */
package com.talvonex.realtimebus.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvonex.realtimebus.model.Station;

import java.util.ArrayList;
import java.util.List;

public class StationHistoryService {
	private DBOpenHelper dbOpenHelper;

	public StationHistoryService(Context context) {
		this.dbOpenHelper = new DBOpenHelper(context);
	}

	// 保存一条站点
	public void save(Station station) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("stationid", station.getId());
		values.put("name", station.getName());
		values.put("lat", station.getLat());
		values.put("lon", station.getLon());
		db.insert("Station", null, values);
	}

	// 清除所有数据
	public void deleteAll() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		String sql = "DELETE FROM Station";
		db.execSQL(sql);
	}
	
	// 根据id删除一个站点
	public void deleteById(String stationId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.delete("Station", "stationid=?", new String[] { stationId });
	}

	public List<Station> getAllStation() {
		List<Station> stations = new ArrayList<Station>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db
				.query("Station", null, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			String stationid = cursor.getString(cursor
					.getColumnIndex("stationid"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String lat = cursor.getString(cursor.getColumnIndex("lat"));
			String lon = cursor.getString(cursor.getColumnIndex("lon"));
			// Station's constructor receives id, name, lat and lon as strings, the same order used
			// by save.
			Station station = new Station(stationid,name,lat,lon);
			stations.add(station);
		}
		cursor.close();
		return stations;
	}
}
