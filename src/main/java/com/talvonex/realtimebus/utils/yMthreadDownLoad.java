/*
 * Downloads one file described by a yFileBean on a background thread, resuming from progress
 * stored through yDBHelper and reporting to the bean's Handler with the codes declared below.
 * startDownLoad checks the network; then getLocalData reconciles the file on disk with its
 * database row. A complete record gives NO_DOWN and a broken one gives DOWN_FILE_ERROR. Otherwise
 * a ranged GET writes from mStartPos + mCompleteSize into a RandomAccessFile and posts
 * DOWN_LOAD_OK after each read. Progress is saved when the download finishes, when the bean's
 * isInterrupt flag stops it, and on IOException.
 */
package com.talvonex.realtimebus.utils;

import android.os.Message;

import com.talvonex.realtimebus.model.yFileBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载模块--下载线程类,不进行并行下载
 */
public class yMthreadDownLoad {
	public static final int DOWN_LOAD_OK = 1001;//下载进度/下载完成
	public static final int DOWN_FILE_ERROR = 1002;//下载文件异常
	public static final int NO_DOWN = 1003;//文件已经存在,不需要下载
	public static final int NO_NET = 1004;//没有网络连接状态,返回只调用一次
	public static final int DOWN_LOAD_EXCEPTION = 1005;//下载异常,IO异常等
	
	private yFileBean mFileBean;

	public yMthreadDownLoad(yFileBean nFileBean) {
		mFileBean = nFileBean;
		
		// Must run before any yDBHelper call. The application context is stored because yDBHelper
		// keeps only the first context it gets.
		yDBHelper.setmContext(mFileBean.mContext.getApplicationContext());
	}
	
	/**
	 * 开始下载
	 */
	public void startDownLoad() {
		
		// When the network type is "unknown", only NO_NET is sent and no thread is started.
		if(yNetUtils.getNetWorkType(mFileBean.mContext) == "unknown"){
			Message message = new Message();
			message.what = NO_NET;
			mFileBean.mHandler.sendMessage(message);
		}else{
			new Thread(new Runnable() {

				@Override
				public void run() {
					RandomAccessFile threadfile = null;
					InputStream inStream = null;
					try {
						// getLocalData returns a row only when both the saved file and the row
						// exist; otherwise it has already removed whichever of the two was left.
						yFileBean dbFileBean = getLocalData();
						URL url = new URL(mFileBean.mUrl);
							
						//判断下载到本地的数据是否有记录
						if(dbFileBean != null && dbFileBean.mFileSize == dbFileBean.mCompleteSize &&
						   	dbFileBean.mCompleteSize > 0 && dbFileBean.mFileSize > 0){
							yLog.i("yMthreadDownLoad", "说明本地存在这样完整的文件");
							//说明本地存在这样完整的文件
							mFileBean.mStartPos = dbFileBean.mStartPos;
							mFileBean.mEndPos = dbFileBean.mEndPos;
							mFileBean.mCompleteSize = dbFileBean.mCompleteSize;
							mFileBean.mFileSize = dbFileBean.mFileSize;
							//直接发送给界面已经下载完成
							
							Message message = new Message();
							message.what = NO_DOWN;
							message.obj = mFileBean;
							mFileBean.mHandler.sendMessage(message);
						}else if(dbFileBean != null && (dbFileBean.mFileSize < 0 || dbFileBean.mCompleteSize < 0)){
							yLog.i("yMthreadDownLoad","本地有缓存,但是是个异常包，需要删除了重新下载");
							//异常文件
							Message message = new Message();
							message.what = DOWN_FILE_ERROR;
							message.obj = mFileBean;
							mFileBean.mHandler.sendMessage(message);
						}else if(dbFileBean != null && dbFileBean.mCompleteSize > dbFileBean.mFileSize){
							yLog.i("yMthreadDownLoad","本地有缓存,但缓存数据存在问题 完成数大于文件数");
							//异常文件
							Message message = new Message();
							message.what = DOWN_FILE_ERROR;
							message.obj = mFileBean;
							mFileBean.mHandler.sendMessage(message);
						}else{
							// A partial row restores the saved positions and posts one
							// DOWN_LOAD_OK before the transfer resumes.
							if(dbFileBean != null){
								yLog.i("yMthreadDownLoad","本地有缓存,但不完整");
								//读取的是数据库中的，得到文件的大小
								mFileBean.mFileSize = dbFileBean.mFileSize;
								mFileBean.mStartPos = dbFileBean.mStartPos;
								mFileBean.mEndPos = dbFileBean.mEndPos;
								mFileBean.mCompleteSize = dbFileBean.mCompleteSize;
								
								Message message = new Message();
								message.what = DOWN_LOAD_OK;
								message.obj = mFileBean;
								mFileBean.mHandler.sendMessage(message);
							}else{
								yLog.i("yMthreadDownLoad","本地没有缓存");
								// This first connection only learns the length; the data is
								// fetched by the ranged connection below.
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
								conn.setConnectTimeout(mFileBean.mTimeOut);
								conn.setRequestMethod("GET");
								conn.connect();
								
								if(mFileBean.isInterrupt){
									conn.disconnect();
									return;
								}
								
								//读取的是网络上的，得到文件的大小
								mFileBean.mFileSize = conn.getContentLength();
								conn.disconnect();
								//本地没有这样的文件 直接全部从起始位置读取数据
								mFileBean.mStartPos = 0;
								// For a fresh 5000-byte file, mEndPos becomes 5000 and the header
								// below reads "bytes=0-5000".
								mFileBean.mEndPos = mFileBean.mFileSize;
								mFileBean.mCompleteSize = 0;
							}
							
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
							conn.setConnectTimeout(mFileBean.mTimeOut);
							// The range starts at mStartPos + mCompleteSize. For example, startPos
							// 0, completeSize 2000 and endPos 5000 send "bytes=2000-5000", and the
							// file is seeked to offset 2000 so that new bytes continue where the
							// last run stopped.
							conn.setRequestMethod("GET");
							//设定读取的起始位置
							conn.setRequestProperty("Range", "bytes="
									+ (mFileBean.mStartPos + mFileBean.mCompleteSize)
									+ "-" + mFileBean.mEndPos);
							conn.connect();
							
							if(mFileBean.isInterrupt){
								conn.disconnect();
								return;
							}
							// mSavePath is created as a directory; the file itself is opened at
							// mSaveFullPath.
							File file = new File(mFileBean.mSavePath);
							if (!file.exists()) {
								file.mkdirs();
							}
							
							yLog.i("yMthreadDownLoad", "mFileBean.mSaveFullPath:" + mFileBean.mSaveFullPath);
							
							// Mode "rwd" writes each update to the file content synchronously to
							// storage.
							threadfile = new RandomAccessFile(mFileBean.mSaveFullPath, "rwd");
							//从起始位置写文件
							threadfile.seek(mFileBean.mStartPos + mFileBean.mCompleteSize);

							inStream = conn.getInputStream();
							// The buffer is one fiftieth of the file size but at least 1024 bytes,
							// so 100000 bytes give a 2000-byte buffer, and a small or unknown (-1)
							// size still reads. Each read may return fewer bytes than that.
							byte[] buffer = new byte[Math.max(mFileBean.mFileSize/50, 1024)];
							int bytesRead = 0;
							while ((bytesRead = inStream.read(buffer)) != -1) {
								//开始写文件
								threadfile.write(buffer, 0, bytesRead);
								// Grows by each read, so a saved row records exactly how far the
								// next resume must skip.
								mFileBean.mCompleteSize += bytesRead;
								
								//当下载中断的时候，停止下载，(更新数据库)
								if(mFileBean.isInterrupt){
									//更新本次完成的数据
									updateDb(mFileBean);
									conn.disconnect();
									return;
								}
								
								// Every message carries the same bean object, so the handler reads
								// its fields as they are when it handles the message.
								Message message = new Message();
								message.what = DOWN_LOAD_OK;
								message.obj = mFileBean;
								mFileBean.mHandler.sendMessage(message);
							}
							//更新数据库缓存文件
							updateDb(mFileBean);
							conn.disconnect();
					
						}
						
						
					} catch (IOException e) {
						// MalformedURLException is an IOException too, so a bad URL also lands
						// here, saves progress and sends DOWN_LOAD_EXCEPTION.
						e.printStackTrace();
						updateDb(mFileBean);
						
						Message message = new Message();
						message.what = DOWN_LOAD_EXCEPTION;
						message.obj = mFileBean;
						mFileBean.mHandler.sendMessage(message);
					} finally {
						// The file and the stream are closed however the download ends.
						FileUtils.close(threadfile);
						FileUtils.close(inStream);
					}
				}
			}).start();
		}
	}
	
	/**
	 * 更新数据库缓存文件
	 * @param nFileBean 文件实体类
	 */
	private void updateDb(yFileBean nFileBean) {
		// updateFile inserts a row when the URL has none, so the first save of a new download
		// creates its record.
		yDBHelper.updateFile(nFileBean);
	}
	
	/**
	 * 本地拿数据数据
	 * @return 本地文件和数据库记录都存在时返回数据库记录，否则返回null
	 */
	public yFileBean getLocalData(){
		// Cases: file and row both exist, so the row is returned; a file with no row is deleted,
		// returning null; a row with no file is deleted, returning null; neither exists, so the
		// result is null.
		File checkFile = new File(mFileBean.mSaveFullPath);
		
		yFileBean rFileBean = yDBHelper.getFileByUrl(mFileBean.mUrl);
		
		if (checkFile.exists()){
			if(rFileBean != null){
				return rFileBean;
			}else{
				//删除缓存文件
				yIOUtils.deleteFile(mFileBean.mSaveFullPath);
			}
			
		}else{
			if(rFileBean != null){
				yDBHelper.deleteFileByUrl(mFileBean.mUrl);
			}
		}
		
		return null;
	}
	
}
