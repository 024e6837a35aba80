/*
 * Keeps download progress rows keyed by URL and cache path/time pairs in an SQLite database. Each
 * method that reads or writes calls open first. open lazily builds a write connection and a read
 * connection from the nested SQLiteOpenHelper using the static mContext, so setmContext must
 * receive a non-null context before the first database call. The download-record methods are
 * static and synchronized on the class. insertCacheFileInfo and deleteCacheFileInfoByTime are
 * instance methods, so they need a yDBHelper object and lock on that object instead.
 */
package com.talvonex.realtimebus.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvonex.realtimebus.model.yFileBean;

import java.util.ArrayList;

/**
 * 数据库帮助类
 */
public class yDBHelper {
	
	/**
	 * Stays null until setmContext runs; each open call builds its helper from it.
	 */
	private static Context mContext;//使用数据库的context上下文
	private static final int DB_VERSION = 1;//数据库版本
	public static final String DB_NAME = "realtimes_01";//数据库的名称
	public static final String DB_TABLE_NAME = "fileinfo";//数据库的表格名称
	public static final String F_ID = "_id";//数据库的id
	public static final String F_START_POSITION = "startposition";//数据库文件开始写入的起始位置
	public static final String F_END_POSITION = "endposition";//数据库文件开始写入的结束位置
	public static final String F_SAVEPATH = "savepath";//数据库文件保存的目录路径
	public static final String F_FILE_SIZE = "filesize";//数据库文件存储文件的大小
	public static final String F_COMPLETE_SIZE = "completesize";//数据库文件已经完成的大小
	public static final String F_URL = "url";//数据库文件下载的url
	
	public static final String DB_TABLE_NAME_CACHE = "cachefile";//缓存表
	public static final String C_ID = "_id";//id
	public static final String C_CACHE_PATH = "cachepath";//缓存文件路径
	public static final String C_CACHE_TIME = "cachetime";//缓存文件添加时间
	
	/**
	 * Both connections are reused across calls and reopened only when null or closed.
	 */
	static SQLiteDatabase sldb_w;
	static SQLiteDatabase sldb_r;
	
	/**
	 * 打开数据库
	 */
	private static void open(){
		// Opens both connections, because each method below uses either sldb_w or sldb_r.
		openWrite();
		openRead();
	}
	
	/**
	 * 用来写的db链接
	 */
	private static void openWrite(){
		// A new SqliteDB helper is built only when this connection has to be reopened.
		if(sldb_w == null || !sldb_w.isOpen()){
			SqliteDB sq = new SqliteDB(mContext);
			sldb_w = sq.getWritableDatabase();
		}
	}
	
	/**
	 * 用来读的db链接
	 */
	private static void openRead(){
		if(sldb_r == null || !sldb_r.isOpen()){
			SqliteDB sq = new SqliteDB(mContext);
			sldb_r = sq.getReadableDatabase();
		}
	}
	
	/**
	 * 插入文件位置信息
	 * @param nFileBean 文件实体类
	 */
	public synchronized static void insertFile(yFileBean nFileBean){
		// Adds a row without looking for an existing row for the same URL.
		open();
		ContentValues values = new ContentValues();
		
		values.put(F_START_POSITION, nFileBean.mStartPos);
		values.put(F_END_POSITION, nFileBean.mEndPos);
		values.put(F_COMPLETE_SIZE, nFileBean.mCompleteSize);
		values.put(F_FILE_SIZE, nFileBean.mFileSize);
		values.put(F_SAVEPATH, nFileBean.mSavePath);
		values.put(F_URL, nFileBean.mUrl);
		
		sldb_w.insert(DB_TABLE_NAME, null, values);
	}
	
	/**
	 * 更新下载文件的信息
	 * @param nFileBean 文件实体类
	 */
	public synchronized static void updateFile(yFileBean nFileBean) {
		open();
		
		// For a URL with no row, this inserts one first; the update below then rewrites that row
		// with the same values. The calls re-enter the class lock this thread already holds.
		if(getFileByUrl(nFileBean.mUrl) == null){
			insertFile(nFileBean);
		}
		
		ContentValues values = new ContentValues();
		values.put(F_START_POSITION, nFileBean.mStartPos);
		values.put(F_END_POSITION, nFileBean.mEndPos);
		values.put(F_COMPLETE_SIZE, nFileBean.mCompleteSize);
		values.put(F_FILE_SIZE, nFileBean.mFileSize);
		values.put(F_SAVEPATH, nFileBean.mSavePath);
		values.put(F_URL, nFileBean.mUrl);
		
		String[] whereArgs = { nFileBean.mUrl };

		// Updates every row whose url matches, so each row for that URL gets the same values.
		sldb_w
				.update(DB_TABLE_NAME, values, F_URL + "=?",
						whereArgs);
	}
	
	/**
	 * 通过文件的url删除位置信息
	 * @param nUrl 文件的url 
	 */
	public synchronized static void deleteFileByUrl(String nUrl) {
		open();
		// Deletes every row for the URL; a URL with no row changes nothing.
		sldb_w.delete(DB_TABLE_NAME, F_URL+"=?", new String[]{nUrl});
	}
	
	/**
	 * 通过url得到文件位置信息
	 * @param nUrl 文件的url 
	 * @return yFileBean
	 */
	public synchronized static yFileBean getFileByUrl(String nUrl) {
		yFileBean fileBean = null;
		
		open();
		String[] whereArgs = { nUrl };
		Cursor c = sldb_r.query(DB_TABLE_NAME, null, F_URL
				+ "=?", whereArgs, null, null, null);
		
		// Reads only the first matching row. With no match, the method returns null.
		if (c.moveToNext()) {
			fileBean = new yFileBean();
			fileBean.mUrl = c.getString(c.getColumnIndex(F_URL));
			fileBean.mSavePath = c.getString(c.getColumnIndex(F_SAVEPATH));
			// Positions and sizes are read back as int.
			fileBean.mStartPos = c.getInt(c.getColumnIndex(F_START_POSITION));
			fileBean.mEndPos = c.getInt(c.getColumnIndex(F_END_POSITION));
			fileBean.mCompleteSize = c.getInt(c.getColumnIndex(F_COMPLETE_SIZE));
			fileBean.mFileSize = c.getInt(c.getColumnIndex(F_FILE_SIZE));
		}	
		c.close();
		return fileBean;
	}

	/**
	 * set context
	 * @param nContext 上下文
	 */
	public static void setmContext(Context nContext){
		// Keeps only the first non-null context. Later calls are ignored, even with a different
		// context.
		if(yDBHelper.mContext == null && nContext != null){
			yDBHelper.mContext = nContext;
		}
	}
	
	/***********************************************************************************/
	
	/**
	 * 将缓存文件的名字插入到数据库中
	 * @param nCacheFileName 文件名字
	 * @param nCacheInsertTime 缓存添加时间
	 */
	public synchronized void insertCacheFileInfo(String nCacheFileName, String nCacheInsertTime){
		// Both values are stored as text columns.
		open();
		
		ContentValues values = new ContentValues();
		values.put(C_CACHE_PATH, nCacheFileName);
		values.put(C_CACHE_TIME, nCacheInsertTime);
		
		sldb_w.insert(DB_TABLE_NAME_CACHE, null, values);
	}
	
	/**
	 * 按照缓存时间删除缓存
	 * @param nCacheTime 创建缓存的时间
	 */
	public synchronized void deleteCacheFileInfoByTime(String nCacheTime){
		open();
		
		// Deletes every cache row whose time string is exactly equal to the argument.
		sldb_w.delete(DB_TABLE_NAME_CACHE, C_CACHE_TIME+"=?", new String[]{nCacheTime});
	}
	
	/**
	 * 得到所有的缓存文件信息
	 * @return 每项为 "缓存路径@@@缓存时间"
	 */
	public synchronized static ArrayList<String> getAllCacheLileInfo(){
		open();
		Cursor c = sldb_r.query(DB_TABLE_NAME_CACHE, null, null, null, null, null, null);
		ArrayList<String> cachefileList = new ArrayList<String>();
		while (c.moveToNext()) {
			// Joins path and time with "@@@", so path "/a/b.jpg" and time "123" give
			// "/a/b.jpg@@@123". A null column becomes the text "null" through string
			// concatenation.
			String strData = c.getString(c.getColumnIndex(C_CACHE_PATH)) + "@@@"
					+ c.getString(c.getColumnIndex(C_CACHE_TIME));
			cachefileList.add(strData);
		}
		c.close();
		
		return cachefileList;
	}
	
	/********************************************************************************/
	/**
	 * 数据库
	 */
	private static class SqliteDB extends SQLiteOpenHelper {

		public SqliteDB(Context context) {
			// Passes DB_VERSION 1; a higher version makes SQLiteOpenHelper call onUpgrade on an
			// existing database.
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			/**
			 * 下载文件信息表格
			 */
			// url has no unique constraint, so uniqueness depends on updateFile checking before it
			// inserts.
			String sql = "create table " + DB_TABLE_NAME + "(" + F_ID
					+ " integer primary key AUTOINCREMENT," + F_START_POSITION
					+ " integer," + F_END_POSITION + " integer," + F_FILE_SIZE
					+ " integer," + F_COMPLETE_SIZE + " integer," + F_SAVEPATH
					+ " text," + F_URL + " text)";
			db.execSQL(sql);
			
			/**
			 * 缓存文件的信息
			 */
			String cahceSql = "create table " + DB_TABLE_NAME_CACHE + "(" + C_ID
					+ " integer primary key AUTOINCREMENT,"
					+ C_CACHE_PATH + " text," + C_CACHE_TIME + " text)";
			// Creates the cache table on the same first open as the download table.
			db.execSQL(cahceSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Drops both tables and recreates them, so any version change loses all saved progress
			// and cache rows.
			db.execSQL("drop table if exists " + DB_TABLE_NAME);
			db.execSQL("drop table if exists " + DB_TABLE_NAME_CACHE);
			
			onCreate(db);
		}
	}
	
	
	
}
