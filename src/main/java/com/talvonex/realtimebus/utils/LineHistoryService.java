/*
 * Keeps a history of lines in the Line table of DBOpenHelper's database. save appends one row per
 * call, getAllLine rebuilds Line objects from all rows, and deleteAll empties the table. Saving
 * the same line twice creates duplicate rows, because nothing checks lineid.
 */
package com.talvonex.realtimebus.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvonex.realtimebus.model.Line;

import java.util.ArrayList;
import java.util.List;

public class LineHistoryService {
	private DBOpenHelper dbOpenHelper;

	public LineHistoryService(Context context) {
		this.dbOpenHelper = new DBOpenHelper(context);
	}

	// 保存一条线路
	public void save(Line line) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Line.getId goes into the lineid column, while _id is assigned by SQLite.
		values.put("lineid", line.getId());
		values.put("name", line.getName());
		values.put("terminal", line.getTerminal());
		db.insert("Line", null, values);
	}

	// 清除所有数据
	public void deleteAll() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		String sql = "DELETE FROM Line";
		db.execSQL(sql);
	}
	
	public List<Line> getAllLine() {
		List<Line> lines = new ArrayList<Line>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db
				.query("Line", null, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("lineid"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String terminal = cursor.getString(cursor.getColumnIndex("terminal"));
			// Line's constructor takes name, terminal and then id, which differs from the column
			// order.
			Line line = new Line(name,terminal,id);
			lines.add(line);
		}
		cursor.close();
		return lines;
	}
}
