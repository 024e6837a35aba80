/*
 * Shows school bus photos grouped by bus, loaded from querySchoolBusPhotos when the screen
 * initializes and again whenever tvedit is tapped. initView builds the adapter over imgTypes
 * before initData triggers the load, and the response handler refills that same list and notifies
 * the adapter. Each request opens a progress dialog, and a delayed timeout message on mainHandler
 * acts as a fallback. Each failure callback and each non-object success callback closes the
 * dialog.
 */
package com.talvonex.realtimebus.activity;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.adapter.schoolBusListAdapter;
import com.talvonex.realtimebus.model.PicType;
import com.talvonex.realtimebus.utils.HttpUtil;
import com.talvonex.realtimebus.utils.TipTool;
import com.talvonex.realtimebus.utils.yLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 校园巴士
 */
public class SchooBusActivity extends AbsActivity {

	private ImageView ivBack;
	private TextView tvedit;
	private ListView listView;

	private schoolBusListAdapter adapter;
	/**
	 * Shared with the adapter; it is cleared and rebuilt on each successful reply, so a reload
	 * replaces rows rather than adding to them.
	 */
	private List<PicType> imgTypes = new ArrayList<PicType>();
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Fires when a request has not succeeded within HTTP_REQUEST_TIMEOUT_DURATION, closing the
		// dialog the request opened.
		case MSG_HTTP_REQUEST_TIMEOUT:
			mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
			TipTool.onDestroyProgressDialog();
			break;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvedit :
			// Reloads with a new dialog and timeout; earlier rows stay until the next successful
			// reply clears them.
			initPicGridData();
			
			break;
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_piclist);
	}

	@Override
	public void initData() {
		initPicGridData();
	}

	@Override
	public void initView() {

		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvedit = (TextView) findViewById(R.id.tvedit);
		ivBack.setOnClickListener(this);
		tvedit.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.listView);
		adapter = new schoolBusListAdapter(this, imgTypes);
		listView.setAdapter(adapter);
	}

	@Override
	public void saveData() {

	}

	@Override
	public void freeData() {

	}

	@Override
	public void updateView() {

	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}
	
	private void initPicGridData() {
		// 显示进度条
		TipTool.onCreateProgressDialog(this);
		mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
		RequestParams params = new RequestParams();
		// The request always sends id 0.
		params.put("id", "0");
		HttpUtil.getInstance().get("querySchoolBusPhotos", params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response != null) {
								// Only HTTP 200 with returnCode 0000 clears the timeout and the
								// dialog. Any other reply shows desc as a toast, and a missing
								// returnCode or desc throws and is caught below.
								if (statusCode == 200 && "0000".equals(response.getString("returnCode"))) {
									yLog.i("gwd", "response===" + response);
									
									imgTypes.clear();
									mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
									TipTool.onDestroyProgressDialog();
									// A missing data object makes optJSONObject return null, so
									// the chained call throws and lands in the catch, with the
									// list already cleared.
									JSONArray pics=response.optJSONObject("data").optJSONArray("pics");
									yLog.i("gwd", "pics.size===" + (pics == null ? 0 : pics.length()));
									  if (pics!=null&&pics.length()>0) {
										  for (int i = 0; i < pics.length(); i++) {
											  JSONObject  json=pics.getJSONObject(i);
											  PicType  picType=new PicType();
											  String busID=json.optString("busID");
											  String busDesc=json.optString("busDesc");
											  picType.setBusDesc(busDesc);
											  picType.setBusID(busID);
											  JSONArray photos=json.optJSONArray("photos");
											  yLog.i("gwd", "response===111111" + (photos == null ? 0 : photos.length()));
											  if (photos!=null&&photos.length()>0) {
												    // Each photo's time and URL are handed to the
												    // PicType setters in photo order, so three photos
												    // mean three calls to each setter.
												    for (int j = 0; j < photos.length(); j++) {
												    	JSONObject jobj=photos.getJSONObject(j);
												    	String url=jobj.optString("photoURL");
												    	String time=jobj.optString("photoTime");
												    	picType.setTimes(time);
												    	picType.setUrls(url);
													}
												}
											  // A bus with no photos is still added, carrying only
											  // its ID and description.
											  imgTypes.add(picType);
										}
									}
									adapter.notifyDataSetChanged();
								}else
								{
									TipTool.onCreateToastDialog(SchooBusActivity.this, response.getString("desc"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						// A top-level array or a plain-text body is not parsed; these callbacks
						// only close the dialog.
						TipTool.onDestroyProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						TipTool.onDestroyProgressDialog();

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						TipTool.onDestroyProgressDialog();

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						TipTool.onDestroyProgressDialog();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						TipTool.onDestroyProgressDialog();
					}
				});
	}


}
