/*
 * Mutable public fields describing one download: URL, byte range, completed size, file size,
 * timeout (30*1000), save paths, context, handler and an interrupt flag. toString leaves out
 * mSaveFullPath, mContext, isInterrupt and mHandler.
 */
package com.talvonex.realtimebus.model;

import android.content.Context;
import android.os.Handler;

/** 
 * 文件下载信息
 */
public class yFileBean {
	
	public int mStartPos;
	public int mEndPos;
	public int mCompleteSize;
	public String mUrl;
	public int mFileSize;
	public int mTimeOut = 30*1000;
	public String mSavePath;
	public String mSaveFullPath;
	public Context mContext;
	public boolean isInterrupt = false;
	public Handler mHandler;
	
	@Override
	public String toString() {
		return "yFileBean[ mStartPos:" + mStartPos + " mEndPos:" + mEndPos
				+ " mCompleteSize:" + mCompleteSize + " mUrl:" + mUrl
				+ " mFileSize:" + mFileSize + " mTimeOut:" + mTimeOut
				+ " mSavePath:" + mSavePath + "]";
	}
	
}
