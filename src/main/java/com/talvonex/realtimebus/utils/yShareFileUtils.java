/*
 * Wraps one SharedPreferences file behind a single instance created when the class loads, with
 * typed getters and setters. mPreference starts null, so initSharePre must run before any getter
 * or setter. Calling initSharePre again switches the file for every caller, because they all share
 * getInstance.
 */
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
	 * Created eagerly, so getInstance always returns this same object.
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
		// Replaces whatever file was set before; nMode is passed straight to getSharedPreferences.
		mPreference = nContext.getSharedPreferences(nPrefName, nMode);
	}
	
	public String getString(String nKey, String nDefValue){
		// Returns nDefValue when the key is absent.
		return mPreference.getString(nKey, nDefValue);
	}
	
	public int getInt(String nKey,int nDefValue){
		return mPreference.getInt(nKey, nDefValue);
	}
	
	public boolean getBoolean(String nKey,boolean nDefValue){
		return mPreference.getBoolean(nKey, nDefValue);
	}
	
	/**
	 * Each setter commits its own synchronous write.
	 */
	public void setString(String nKey, String nValue){
		mPreference.edit().putString(nKey, nValue).commit();
	}
	
	public void setInt(String nKey,int nValue){
		// Each call opens its own editor, so two setter calls make two separate commits.
		mPreference.edit().putInt(nKey, nValue).commit();
	}
	
	public void setBoolean(String nKey,boolean nValue){
		mPreference.edit().putBoolean(nKey, nValue).commit();
	}
	
	public void setFloat(String nKey,float nValue){
		mPreference.edit().putFloat(nKey, nValue).commit();
	}
	
}
