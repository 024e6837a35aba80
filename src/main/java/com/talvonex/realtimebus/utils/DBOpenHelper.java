package com.talvonex.realtimebus.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String CREATE_LINE_DETAIL = "create table LineDetail(_id integer primary key AUTOINCREMENT,lineid text,result text)";

	public DBOpenHelper(Context context) {
		super(context, "realtime.db", null, 2);
	}

	// 该方法在数据库第一次被创建时执行，例如第一次访问该数据库时就会创建数据表create table...
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table Line(_id integer primary key AUTOINCREMENT,lineid text,name text,terminal text)";
		db.execSQL(sql);
		sql = "create table Station(_id integer primary key AUTOINCREMENT,stationid text,name text,lat text,lon text)";
		db.execSQL(sql);
		db.execSQL(CREATE_LINE_DETAIL);
	}

	// 版本数加一，自动调用
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising the version passed to the constructor runs this. Version 1 lacked LineDetail,
		// which is added and the saved history kept; from later versions Line and Station are
		// dropped and recreated, so all saved history is lost on upgrade.
		if (oldVersion == 1) {
			db.execSQL(CREATE_LINE_DETAIL);
			return;
		}
		db.execSQL("drop table if exists LineDetail");
		db.execSQL("drop table if exists Line");
		db.execSQL("drop table if exists Station");
		onCreate(db);
	}

}
