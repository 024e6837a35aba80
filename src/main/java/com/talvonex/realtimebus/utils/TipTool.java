/*
 * Shows one shared progress dialog and one shared toast through static methods.
 * onCreateProgressDialog first uses isDialogShow and onDestroyProgressDialog to tear down a dialog
 * that is still showing, then stores the new one in mProgressDialog. onCreateToastDialog cancels
 * the previous toast before making a new one, and shows it only when the top task's base activity
 * belongs to this app's package.
 */
package com.talvonex.realtimebus.utils;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.talvonex.realtimebus.R;

import java.util.List;

/**
 * 弹出式Dialog工具类
 */
public class TipTool {
	/**
	 * Holds the dialog these methods manage; it is null before the first create and after each
	 * destroy.
	 */
	public static Dialog mProgressDialog = null;

	public static void onCreateProgressDialog(Context context) {
		if (isDialogShow()) {
			onDestroyProgressDialog();
		}
		mProgressDialog = new Dialog(context, R.style.dialog);
		mProgressDialog.setContentView(R.layout.progress_dailog);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	/**
	 * Returns true only when a dialog reference existed. The dialog is cancelled only if it is
	 * showing, but the field is cleared either way.
	 */
	public static boolean onDestroyProgressDialog() {
		boolean isDestroy = false;
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
			mProgressDialog = null;
			isDestroy = true;
		}
		return isDestroy;
	}

	public static boolean isDialogShow() {
		return mProgressDialog != null  ? mProgressDialog.isShowing() : false;
	}
	
	static Toast mToast = null;
	public static void onCreateToastDialog(Context context, String msg) {
		//only show the toast when this application is in the foreground
		ActivityManager am = (ActivityManager) context.
				getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for one task returns at most the top task, which the package check below compares
		// against.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
				.getRunningTasks(1);
		if (runningTaskInfos != null && runningTaskInfos.size() > 0 && runningTaskInfos.get(0) != null) {
			if (context.getPackageName().equals(
					runningTaskInfos.get(0).baseActivity.getPackageName())) {
				if(mToast != null){
					mToast.cancel();
				}
				// Messages longer than 15 characters get LENGTH_LONG, so a 16-character message
				// stays up longer than a 15-character one.
				int time = Toast.LENGTH_SHORT;
				if(msg.length() > 15){
					time = Toast.LENGTH_LONG;
				}
				mToast = Toast.makeText(context, msg, time);
				mToast.show();
			}
		}
	}
  
}
