/*
 * Loads the notice list from the queryNotify endpoint when the screen initializes and shows it in
 * a ListView. Tapping a row opens WebviewActivity with that notice's linkUrl. initView must run
 * before initData, because the response handler notifies the adapter that initView creates. Both
 * share notifyList: the adapter reads it and the response fills it. A delayed timeout message on
 * mainHandler closes the progress dialog if no successful reply removes it first.
 */
package com.talvonex.realtimebus.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.adapter.notifyListAdapter;
import com.talvonex.realtimebus.model.NotifyData;
import com.talvonex.realtimebus.utils.HttpUtil;
import com.talvonex.realtimebus.utils.TipTool;
import com.talvonex.realtimebus.utils.yLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知公告
 */
public class NotifyActivity extends AbsActivity {

	private ImageView imgBack;
	private ListView listView;

	/**
	 * Backed by notifyList itself, so rows added to that list appear after notifyDataSetChanged
	 * without rebuilding the adapter.
	 */
	private notifyListAdapter adapter;
	private List<NotifyData> notifyList = new ArrayList<NotifyData>();

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Reached when the timeout posted by getNotify was not removed by a successful reply; only
		// the progress dialog is closed, and nothing here cancels the request itself.
		case MSG_HTTP_REQUEST_TIMEOUT:
			mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
			TipTool.onDestroyProgressDialog();
			break;
		}
		return true;
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgBack:
			finish();
			break;
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_notify);

	}

	@Override
	public void initData() {
		getNotify();
	}

	private void getNotify() {
		TipTool.onCreateProgressDialog(this);
		// The timeout is removed only when returnCode is 0000; with any other reply it stays
		// queued and still fires later.
		mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);

		RequestParams params = new RequestParams();
		HttpUtil.getInstance().get("queryNotify", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				yLog.i("gwd", "response===" + response);
				TipTool.onDestroyProgressDialog();
				try {
					// optString yields an empty string for a missing returnCode, so that case goes
					// to the else branch, where getString on a missing desc throws JSONException
					// and is only logged.
					if (response.optString("returnCode").equals("0000")) {
                      JSONObject json=response.optJSONObject("data");
                      mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
                      JSONArray  jarray=json.optJSONArray("notifys");

                   	  // Rows are appended to whatever notifyList already holds, and any missing
                   	  // field becomes an empty string through optString.
                   	  for (int i = 0; i < jarray.length(); i++) {
                   		    JSONObject jsonObj=jarray.optJSONObject(i);
                   		    NotifyData notifyData=new NotifyData();
                   		    notifyData.setTitle(jsonObj.optString("title"));
                   		    notifyData.setContent(jsonObj.optString("content"));
                   		    notifyData.setId(jsonObj.optString("id"));
                   		    notifyData.setLevel(jsonObj.optString("level"));
                   		    notifyData.setPubUser(jsonObj.optString("pubUser"));
                   		    notifyData.setPubTime(jsonObj.optString("pubTime"));
                   		    notifyData.setLinkUrl(jsonObj.optString("linkUrl"));
                   		    notifyList.add(notifyData);
							}
                   	   adapter.notifyDataSetChanged();
					}else {	
						Toast.makeText(NotifyActivity.this, response.getString("desc"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void initView() {


		imgBack = (ImageView) findViewById(R.id.imgBack);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new notifyListAdapter(this, notifyList);
		listView.setAdapter(adapter);
		imgBack.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// position indexes notifyList directly, which matches the adapter's rows because
				// both use that same list.
				NotifyData notifyData = notifyList.get(position);
				Intent  intent=new Intent(NotifyActivity.this,WebviewActivity.class);
				intent.putExtra("linkUrl",notifyData.getLinkUrl() );
				startActivity(intent);
				
			}
		});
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

}
