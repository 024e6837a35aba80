/*
 * Runs a settings screen that reports and clears the image cache, checks the server for a newer
 * app version, opens the about and update-log screens, and signs the user out. Cache clearing runs
 * in the DataClean AsyncTask, which shows a progress dialog, deletes data off the main thread, and
 * then resets the size label and shows a toast. The version check calls queryLatestAppInfo through
 * HttpUtil. When a newer version is reported, a dialog offers the update, and confirming binds
 * UpdateVerServices with the download URL. isBound records that binding so freeData can unbind it,
 * and the sign-out row is shown only while the stored user has a non-empty type.
 */
package com.talvonex.realtimebus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.manager.DataCleanManager;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.User;
import com.talvonex.realtimebus.service.UpdateVerServices;
import com.talvonex.realtimebus.utils.FileUtils;
import com.talvonex.realtimebus.utils.HttpUtil;
import com.talvonex.realtimebus.utils.TipTool;
import com.talvonex.realtimebus.utils.UserStore;
import com.talvonex.realtimebus.utils.yLog;
import com.talvonex.realtimebus.utils.ySysInfoUtils;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")  
public class SetttingActivity extends AbsActivity implements ServiceConnection {
	private ImageView imgBack;
	private RelativeLayout rlayoutClearCache, rlayoutCheckUpdate, rlayoutAbout,rlayoutExsit,rlayoutLog;
	private TextView tvCache;
	/**
	 * Result of the last version comparison; written inside the check loop and read right after it
	 * to choose the upgrade prompt or the up-to-date notice.
	 */
	protected boolean isUpdate = false;
	/**
	 * Set from bindService's return value; freeData unbinds only when it is true, since the
	 * platform rejects unbinding a connection that was never bound.
	 */
	private boolean isBound = false;

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.rlayoutClearCache:
			// The size from FileUtils.getDirSize is treated as kilobytes: above 1024 it is divided
			// and labelled MB, so 2560 becomes "2.5MB", while 512 stays "512.0KB". The pattern
			// always keeps one decimal place.
			DecimalFormat df = new DecimalFormat("#####0.0");
			double size = 0.00;
			String sizeText = "";
			size = FileUtils.getDirSize(new File(RealtimeManager.getImageCahce()));
			if (size>1024){
				size = size /1024.0;
				sizeText = df.format(size);
				sizeText = sizeText + "MB";
			} else {
				sizeText = df.format(size);
				sizeText = sizeText + "KB";
			}
			// A zero size skips the dialog and only shows a toast; the check comes after the MB
			// branch, which leaves 0 unchanged because 0 is not above 1024.
			if (size == 0.0) {
				TipTool.onCreateToastDialog(this, "缓存已清空");
				return ;
			}
			showClearCacheDialog("缓存大小为" + sizeText);
			break;
		case R.id.rlayoutCheckUpdate:
			VerSionCheck();
			break;
		case R.id.rlayoutAbout:
			startActivity(new Intent(SetttingActivity.this,AboutActivity.class));
			break;
		case R.id.rlayoutLog:
			startActivity(new Intent(SetttingActivity.this,UpdateLogActivity.class));
			break;
		case R.id.rlayoutExsit:
			User user=UserStore.fetch(SetttingActivity.this);
			// Sign-out is offered only when the stored user has a type; confirming clears
			// UserStore and closes this screen, while cancelling just dismisses the dialog.
			if(!TextUtils.isEmpty(user.getType())){
				AlertDialog.Builder builder = new AlertDialog.Builder(SetttingActivity.this);  
    	        builder.setTitle("实时公交");  
    	        builder.setMessage("确定退出账号吗？");  
    	        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
    	            @Override  
    	            public void onClick(DialogInterface dialog, int which) {  
    	            	UserStore.clear(SetttingActivity.this);
    	                dialog.cancel();  
    	                finish();
    	            }  
    	        });  
    	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
    	            @Override  
    	            public void onClick(DialogInterface dialog, int which) {  
    	                dialog.cancel();  
    	            }  
    	        });  
    	        builder.create().show();  
			}
			break;
		default:
			break;
		}
	}

	/** 显示版本信息 **/
	public void showNoticeDialog(String message) {
		// Single-button notice whose handler is empty, so the button only closes the dialog.
		Dialog dialog = new AlertDialog.Builder(this).setMessage(message)
				.setNegativeButton(R.string.ok, new Dialog.OnClickListener() {
					  public void onClick(DialogInterface dialog, int which) {
					  }
				}).create();// 创建
		dialog.show();// 显示对话框
	}

	/** 删除缓存 **/
	public void showClearCacheDialog(String message) {
		// Roles are swapped against the slot names: the negative button carries R.string.ok and
		// starts DataClean, and the positive button carries R.string.cancel and only closes the
		// dialog.
		Dialog dialog = new AlertDialog.Builder(this).setMessage(message)
				.setNegativeButton(R.string.ok, new Dialog.OnClickListener() {
					  public void onClick(DialogInterface dialog, int which) {
						     DataClean m_task = new DataClean();
							// From Honeycomb on, plain execute() queues tasks one at a time on a
							// shared serial executor, so the thread pool lets this task start
							// without waiting behind other AsyncTasks; older releases use
							// execute().
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								// 控制AsyncTask执行顺序
								m_task.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								m_task.execute();
							}
					  	dialog.cancel();
				}
			}).setPositiveButton(R.string.cancel, new Dialog.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton) {
					  dialog.cancel();
				  }
			}).create();
		dialog.show();
	}

	/**
	 * Confirming passes the download URL to UpdateVerServices as the "apkUrl" extra and binds with
	 * BIND_AUTO_CREATE, which creates the service if it is not running; the returned flag goes
	 * into isBound for freeData.
	 */
	protected void showUpdateDialog(final String url,String updateContent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("有新版本，是否升级？\r\n更新内容:\r\n"+updateContent);
		builder.setTitle("版本提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(SetttingActivity.this,UpdateVerServices.class);
				intent.putExtra("apkUrl", url);
				isBound = bindService(intent, SetttingActivity.this, Context.BIND_AUTO_CREATE);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		rlayoutClearCache = (RelativeLayout) findViewById(R.id.rlayoutClearCache);
		tvCache = (TextView) findViewById(R.id.tvCache);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		rlayoutCheckUpdate = (RelativeLayout) findViewById(R.id.rlayoutCheckUpdate);
		rlayoutAbout=(RelativeLayout) findViewById(R.id.rlayoutAbout);
		rlayoutExsit=(RelativeLayout) findViewById(R.id.rlayoutExsit);
		rlayoutLog=(RelativeLayout) findViewById(R.id.rlayoutLog);
		// The initial cache label comes from FileUtils.getCahceSize(); after a clear, DataClean's
		// onPostExecute overwrites it with "0KB".
		tvCache.setText(FileUtils.getCahceSize());
		rlayoutClearCache.setOnClickListener(this);
		rlayoutCheckUpdate.setOnClickListener(this);
		rlayoutAbout.setOnClickListener(this);
		rlayoutExsit.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		rlayoutLog.setOnClickListener(this);
	}

	@Override
	public void saveData() {
		
	}

	@Override
	public void freeData() {
		// Guarded by isBound, so a screen where no update was accepted skips unbinding.
		if (isBound) {
			unbindService(this);
		}
	}

	@Override
	public void updateView() {
		// Shows the sign-out row only when the stored user has a non-empty type, the same test
		// onClick applies before offering sign-out.
		User user=UserStore.fetch(SetttingActivity.this);
		if(TextUtils.isEmpty(user.getType())){
			rlayoutExsit.setVisibility(View.GONE);
		}else{
			rlayoutExsit.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	// 判断版本是否有更新
	private void VerSionCheck() {
		// Requests the latest app info using fixed platform and app-name parameters.
		RequestParams codeParams = new RequestParams();
		codeParams.put("plat", "Andriod");
		codeParams.put("name", "realtimebusoftj");
		HttpUtil.getInstance().get("queryLatestAppInfo", codeParams,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							JSONObject response) {
						yLog.i("gwd", "response===" + response);
						// Every callback of this handler closes the progress dialog first, on both
						// the success and the failure paths.
						TipTool.onDestroyProgressDialog();
						try {
							// Only HTTP 200 with resultCode "0000" goes on; any other reply shows
							// its "desc" text as a toast, and a "0000" reply without "body" shows
							// nothing.
							if (statusCode == 200
									&& "0000".equals(response
											.getString("resultCode"))) {
								if (response.has("body")) {
									// getJSONObject and getString throw on a missing key, so an
									// absent appLatestInfo, versionCode, downLoadUrl or
									// updateContent ends in the catch with no dialog.
									JSONObject data = response
											.getJSONObject("body").getJSONObject(
													"appLatestInfo");
									String vernum = data
											.getString("versionCode");
									String appurl = data
											.getString("downLoadUrl");
									String updateContent = data.getString("updateContent");
									
									if (!TextUtils.isEmpty(vernum)) {
										// Versions are compared segment by segment as integers,
										// and the first differing segment decides. For example,
										// server "1.10.0" against installed "1.9.3" is an update
										// because 10 > 9. A segment the installed version lacks
										// counts as 0. When all segments are equal, the result
										// is false. A non-numeric segment throws, and the catch
										// below then shows no dialog.
										String[] lastArr = vernum.split("\\.");
										String[] versionArr = ySysInfoUtils
												.getVersionName(SetttingActivity.this)
												.split("\\.");
										for (int i = 0; i < lastArr.length; i++) {
											int installed = i < versionArr.length ? Integer.parseInt(versionArr[i]) : 0;
											if (Integer.parseInt(lastArr[i]) > installed) {
												isUpdate = true;
												break;
											} else if (Integer.parseInt(lastArr[i]) < installed) {
												isUpdate = false;
												break;
											} else {
												isUpdate = false;
											}
										}
									}
									// True opens the upgrade prompt with the download URL and
									// update notes; otherwise the up-to-date notice is shown.
									if (isUpdate) {
										showUpdateDialog(appurl,updateContent);
									} else {
										showNoticeDialog(getString(R.string.is_last_version));
									}
								}
							} else {
								TipTool.onCreateToastDialog(
										SetttingActivity.this,
										response.getString("desc"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						TipTool.onDestroyProgressDialog();
					}

					// The JSONArray and plain-string overloads handle replies that are not a JSON
					// object; they only close the progress dialog.
					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							JSONArray response) {
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							String responseString, Throwable throwable) {
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							String responseString) {
						TipTool.onDestroyProgressDialog();
					}

				});
	}

	/**
	 * doInBackground runs off the main thread, while onPreExecute and onPostExecute run on it,
	 * which is why only those two touch dialogs and tvCache.
	 */
	private class DataClean extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			// Passes the image cache path to DataCleanManager.cleanApplicationData; the returned
			// text becomes the toast in onPostExecute.
			DataCleanManager.cleanApplicationData(SetttingActivity.this,RealtimeManager.getImageCahce());
			return "缓存已清空";
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// Closes the progress dialog opened in onPreExecute if it is still showing, then sets
			// the label to "0KB" without measuring again.
			if (TipTool.isDialogShow()) {
				TipTool.onDestroyProgressDialog();
			}
			tvCache.setText("0KB");
			TipTool.onCreateToastDialog(SetttingActivity.this, s);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			TipTool.onCreateProgressDialog(SetttingActivity.this);
		}
	}
}
