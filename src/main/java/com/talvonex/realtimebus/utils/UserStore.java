/*
 * Saves, loads and clears the user's name and type in the private preferences file "user_store",
 * under the keys "username" and "type". fetch always returns a User; when nothing was stored, both
 * fields are empty strings, not null.
 */
package com.talvonex.realtimebus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvonex.realtimebus.model.User;

/**
 * 存储用户信息工具类
 */
public class UserStore {
	
	public static String fileName = "user_store";
	
	public static void store(Context context,User user) {
		
		SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("username", user.getName());
		editor.putString("type", user.getType());
		// commit writes synchronously, so a fetch right after store sees the new values.
		editor.commit();
		
	}
	
	public static User fetch(Context context) {
		
		SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		String userName = settings.getString("username", "");
		String userType = settings.getString("type", "");
		
		User user = new User();
		user.setName(userName);
		user.setType(userType);
		
		return user;
		
	}
	
	public static void clear(Context context) {
		
		SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Removes every key in the file, not only the two that store writes.
		editor.clear();
		editor.commit();
		
	}
	 
}
