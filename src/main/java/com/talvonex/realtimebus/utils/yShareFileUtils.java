package com.talvonex.realtimebus.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 配置文件管理sharepreference工具类
 */
public class yShareFileUtils {
	
	public SharedPreferences mPreference = null;

	/**
	 * A single shared instance. initSharePre must run before any getter or setter, and calling it
	 * again points every user at the new preference file.
	 */
	private static final yShareFileUtils utils = new yShareFileUtils();

	public static yShareFileUtils getInstance() {
		return utils;
	}
	
	/**
	 * 初始化Sharepreference
	 * @param nContext 上下文
	 * @param nPrefName  sharepreference名字
	 * @param nMode 模式，是否共享或者私有
	 */
	public void initSharePre(Context nContext,String nPrefName, int nMode){
		mPreference = nContext.getSharedPreferences(nPrefName, nMode);
	}
	
	public String getString(String nKey, String nDefValue){
		return mPreference.getString(nKey, nDefValue);
	}
	
	public int getInt(String nKey,int nDefValue){
		return mPreference.getInt(nKey, nDefValue);
	}
	
	public boolean getBoolean(String nKey,boolean nDefValue){
		return mPreference.getBoolean(nKey, nDefValue);
	}
	
	/**
	 * Each setter commits its own synchronous write. The nDefValue argument is the value stored,
	 * not a default.
	 */
	public void setString(String nKey, String nDefValue){
		mPreference.edit().putString(nKey, nDefValue).commit();
	}
	
	public void setInt(String nKey,int nDefValue){
		mPreference.edit().putInt(nKey, nDefValue).commit();
	}
	
	public void setBoolean(String nKey,boolean nDefValue){
		mPreference.edit().putBoolean(nKey, nDefValue).commit();
	}
	
	public void setFloat(String nKey,float nDefValue){
		mPreference.edit().putFloat(nKey, nDefValue).commit();
	}
	
}
