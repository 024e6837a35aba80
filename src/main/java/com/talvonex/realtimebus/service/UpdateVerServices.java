/*
 * Downloads an update APK in the background when a client binds with an "apkUrl" extra, shows its
 * progress in a custom notification, and then hands the file to the installer. onBind picks a
 * cache directory, derives the target path from the URL, stores that path in the "realtime_ver"
 * preferences, posts the notification, and gives the downloader a bean that carries the shared
 * handler. The downloader's messages come back on that handler. The handler updates the
 * notification, restarts after a bad local file, and on completion or an already-present file
 * calls openFile. openFile launches the installer only when the APK's package name and signature
 * set match the installed app, and deletes the file otherwise. The service stops itself after
 * finishing, after finding the file already present, or after a failure.
 */
package com.talvonex.realtimebus.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.activity.HomeActivity;
import com.talvonex.realtimebus.model.yFileBean;
import com.talvonex.realtimebus.utils.yLog;
import com.talvonex.realtimebus.utils.yMthreadDownLoad;
import com.talvonex.realtimebus.utils.yShareFileUtils;
import com.talvonex.realtimebus.utils.ySysInfoUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateVerServices extends Service {
	private final String TAG = "gwd";
	/**
	 * Full path of the cached APK. It stays empty until a URL containing "http" arrives, and it is
	 * read later by the NO_DOWN branch and by delFile.
	 */
	private String currentTempFilePath = "";
	private String apkUrl = "";
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private File updateDir;
	/**
	 * Percent carried by the previous progress message, which decides whether the notification is
	 * re-posted.
	 */
	private int lastPercent = 0;
	/**
	 * Only ever set to true and never cleared while this service instance lives.
	 */
	private boolean downloadDone = false;
	/**
	 * Shared with the downloader and reused unchanged when the DOWN_FILE_ERROR branch starts a new
	 * download, so the retry keeps the same URL and path.
	 */
	private yFileBean mFileBean;
	private yShareFileUtils mShareFileUtils;

	@Override
	public IBinder onBind(Intent intent) {
		yLog.d("UpdateVerServices", "onBind:");

		mShareFileUtils = new yShareFileUtils();
		/** 初始化:参数二：表示要操作的文件名 参数三：文件的读写方式 **/
		mShareFileUtils.initSharePre(UpdateVerServices.this,
				"realtime_ver", MODE_PRIVATE);
		// The APK goes to a realtimebus/cache folder on external storage when it is mounted, and
		// otherwise to the app's private files directory.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			updateDir = new File(ySysInfoUtils.getSDPath(),
					"/realtimebus/cache/");
		} else {
			updateDir = getFilesDir();
		}
		yLog.i(TAG, "updateDir:" + updateDir.getPath());

		apkUrl = intent.getStringExtra("apkUrl");
		yLog.i(TAG, "apkUrl:" + apkUrl);

		// When the URL does not contain "http", onBind only logs and returns without any
		// notification or download.
		if (apkUrl.contains("http")) {
			// The name comes from String.hashCode, so the same URL maps to the same file on every
			// bind. The hash can be negative, which gives a name such as "-12345.apk".
			String cacheFileName = apkUrl.hashCode() + "";
			currentTempFilePath = updateDir.getPath() + "/" + cacheFileName
					+ ".apk";
			yLog.i(TAG, "cacheFileName:" + cacheFileName);
			yLog.i(TAG, "currentTempFilePath:" + currentTempFilePath);
			mShareFileUtils.setString("update_ver_url", currentTempFilePath);

			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// This single mNotification object is changed and re-posted under id R.id.arrow by
			// every later handler branch.
			mNotification = new Notification(R.drawable.ic_launcher, "最新版本更新中，请稍候...", System.currentTimeMillis());
			mNotification.contentView = new RemoteViews(getPackageName(), R.layout.updata_nitification);

			 //如果点击更新通知，打开的则不是下载通知，是一个指定的新的Activity；
			 PendingIntent pendingIntent;
			 Intent updateIntent = new Intent(this, HomeActivity.class);
			 pendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
			 0);
			 mNotification.contentIntent = pendingIntent;

			// The bar starts at 0 of 100, so the first notify shows 0%.
			mNotification.contentView.setProgressBar(R.id.progressBar, 100, 0,
					false);
			mNotification.contentView.setTextViewText(R.id.txtProgress, "0%");
			mNotificationManager.notify(R.id.arrow, mNotification);
			// The download starts only after the notification manager and notification exist,
			// because every handler branch uses them.
			doDownloadTheFile(apkUrl);
		}
		// onBind returns null, so binding clients receive no interface; the bind itself is what
		// triggers the work.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		yLog.d("UpdateVerServices", "onCreate:");
	}

	/**
	 * Packs the context, handler, directory, full path and URL into a new bean and starts the
	 * downloader. The bean is kept in mFileBean so the handler can read progress and restart with
	 * the same settings.
	 */
	private void doDownloadTheFile(String url) {
		mFileBean = new yFileBean();
		mFileBean.mContext = this;
		mFileBean.mHandler = handler;
		mFileBean.mSavePath = updateDir.getPath();
		mFileBean.mSaveFullPath = currentTempFilePath;
		mFileBean.mUrl = url;
		yMthreadDownLoad mthreadDownLoad = new yMthreadDownLoad(mFileBean);
		mthreadDownLoad.startDownLoad();
	}

	/**
	 * Receives downloader messages: progress, a bad local file (delete and restart), a file that
	 * already exists, and a failed download.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case yMthreadDownLoad.DOWN_LOAD_OK:// 下载进度
				yFileBean rFileBean = (yFileBean) msg.obj;
				// Every queued progress message carries the same live bean, so once one of them
				// has finished the download, the rest are ignored.
				if (downloadDone) {
					break;
				}
				// Multiplying before dividing keeps precision. For example, 2,500,000 * 100 /
				// 5,000,000 gives 50, whereas dividing first would give 0. The product is a long, so
				// large files do not overflow; an unknown size shows 0.
				int percent = mFileBean.mFileSize > 0 ? (int) (mFileBean.mCompleteSize * 100L / mFileBean.mFileSize) : 0;
				mNotification.contentView.setViewVisibility(R.id.progressBarLayout, View.VISIBLE);
				mNotification.contentView.setProgressBar(R.id.progressBar, 100, percent, false);
				mNotification.contentView.setTextViewText(R.id.txtProgress, percent + "%");
				// The test uses the previous percent, not the new one. For example, going from 10
				// to 13 posts 13%, but going from 13 to 17 posts nothing.
				if (lastPercent == 0 || lastPercent % 10 == 0) {
					yLog.i(TAG, "lastPercent:" + lastPercent);
					mNotificationManager.notify(R.id.arrow, mNotification);
				}
				lastPercent = percent;
				// Completion is judged by the message bean's two sizes being equal. The progress
				// notification is then cancelled, the APK is opened, and the service stops.
				if(rFileBean.mFileSize == rFileBean.mCompleteSize){
					downloadDone = true;
					mNotification.defaults = Notification.DEFAULT_SOUND;
					mNotification.contentView.setViewVisibility(R.id.progressBarLayout, View.GONE);
			    	mNotification.contentView.setTextViewText(R.id.progressBar, "下载完成");
			    	mNotificationManager.cancel(R.id.arrow);
			    	openFile(new File(rFileBean.mSaveFullPath));
			    	stopSelf();
				}
				break;
			case yMthreadDownLoad.DOWN_FILE_ERROR:// 本地文件存在问题
				yLog.i(TAG, "本地文件存在问题需要重新下载");
				// The file at currentTempFilePath is removed before the same bean restarts the
				// download, so the retry writes to the same path.
				delFile();
				yMthreadDownLoad mthreadDownLoad = new yMthreadDownLoad(mFileBean);
				mthreadDownLoad.startDownLoad();
				break;
			case yMthreadDownLoad.NO_DOWN:// 文件已下载
				// The file is already on disk, so the placeholder notification is removed and the
				// cached path is opened directly.
				mNotificationManager.cancel(R.id.arrow);
		    	openFile(new File(currentTempFilePath));
				stopSelf();
				break;
			case yMthreadDownLoad.DOWN_LOAD_EXCEPTION:// 下载失败
				// After a failure the notification stays visible with the failure text, even
				// though the service stops.
				mNotification.contentView.setViewVisibility(R.id.progressBarLayout, View.GONE);
		    	mNotification.contentView.setTextViewText(R.id.txtProgress, "下载失败！");
		    	mNotificationManager.notify(R.id.arrow, mNotification);
				stopSelf();
				break;
			}
		}
	};

	/**
	 * An archive that fails the signature check is deleted and nothing is launched. Otherwise an
	 * ACTION_VIEW intent with a file URI and the APK MIME type is started in a new task, which a
	 * Service needs because it has no task of its own.
	 */
	private void openFile(File f) {
		if (!isSignedAsThisApp(f)) {
			yLog.i(TAG, f.getName() + " 签名与当前应用不一致");
			if (f.exists()) {
				f.delete();
			}
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = getMIMEType(f);
		intent.setDataAndType(Uri.fromFile(f), type);
		startActivity(intent);
	}
	
	/**
	 * Removes the cached APK at currentTempFilePath; when no file exists there, nothing happens.
	 */
	public void delFile() {// 删除文件
		File myFile = new File(currentTempFilePath);
		if (myFile.exists()) {
			yLog.i(TAG, myFile.getName() + "删除成功");
			myFile.delete();
		}
	}
	
	/**
	 * Returns the Android package-archive MIME type for every file.
	 */
	private String getMIMEType(File f) {
		return "application/vnd.android.package-archive";
	}

	/**
	 * The check passes only when the archive parses, has at least one signature, declares this
	 * app's package name, and its signature set equals the installed app's set. Comparing as sets
	 * ignores order and duplicates, so [A,B] matches [B,A]. A NameNotFoundException counts as a
	 * mismatch.
	 */
	private boolean isSignedAsThisApp(File f) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(f.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		yLog.d("UpdateVerServices", "onUnbind:");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		yLog.d("UpdateVerServices", "onDestroy:");
		yLog.i(TAG, "服务停止.......");
	}

}
