/*
 * Caches line-detail results in the LineDetail table of the database opened through DBOpenHelper.
 * Each method gets the database from the helper on demand, so the first call creates or upgrades
 * the schema. save appends a row without checking for an existing lineid, so one id can end up
 * with several rows.
 */
package com.talvonex.realtimebus.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvonex.realtimebus.model.LineDetail;

import java.util.ArrayList;
import java.util.List;

public class LineDetailDBService {
	private DBOpenHelper dbOpenHelper;

	public LineDetailDBService(Context context) {
		this.dbOpenHelper = new DBOpenHelper(context);
	}

	// 保存一条线路
	public void save(LineDetail line) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("lineid", line.getLineid());
		values.put("result", line.getResult());
		db.insert("LineDetail", null, values);
	}

	// 清除所有数据
	public void deleteAll() {
		// Empties the table but keeps it; SQLite AUTOINCREMENT ids continue from where they were.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		String sql = "DELETE FROM LineDetail";
		db.execSQL(sql);
	}
	
	/**
	 * Returns an empty LineDetail rather than null when no row matches. When several rows share
	 * the id, the result holds the values of the last row the cursor returns.
	 */
	public LineDetail getLineDetailById(String lineId) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

		// 第1个参数表示表名
		// 第2个参数表示要查询的列
		// 第3个参数表示查询条件
		// 第4个参数表示查询条件的参数
		// 第5个参数表示对查询结果进行分组
		// 第6个参数表示对分组的结果进行限制
		// 第7个参数表示对查询的结果进行排序
		Cursor cursor = db.query("LineDetail", new String[] { "lineid", "result" },
				"lineid=?", new String[] { lineId }, null, null, null, null);
		LineDetail lineDetail = new LineDetail();
		while (cursor.moveToNext()) {
			String lineid = cursor.getString(cursor.getColumnIndex("lineid"));
			String result = cursor.getString(cursor
					.getColumnIndex("result"));
			lineDetail.setLineid(lineid);
			lineDetail.setResult(result);
		}
		cursor.close();
		return lineDetail;
	}

	/**
	 * Copies only lineid and result from every row into new objects, in the order the query
	 * returns them.
	 */
	public List<LineDetail> getAllLine() {
		List<LineDetail> lines = new ArrayList<LineDetail>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.query("LineDetail", null, null, null, null, null,
				null, null);
		while (cursor.moveToNext()) {
			String lineid = cursor.getString(cursor.getColumnIndex("lineid"));
			String result = cursor.getString(cursor.getColumnIndex("result"));
			LineDetail lineDetail = new LineDetail();
			lineDetail.setLineid(lineid);
			lineDetail.setResult(result);
			lines.add(lineDetail);
		}
		cursor.close();
		return lines;
	}
}
