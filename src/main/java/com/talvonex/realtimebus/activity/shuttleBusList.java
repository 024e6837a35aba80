/*
 * Lists the lines of one shuttle path, fetched from the server by the pathId intent extra, and
 * opens a line's detail screen when a row is tapped. initData reads pathId and pathName and starts
 * getRangeLines; initView binds the title, back image and list, and hands LineList to the adapter.
 * The response handler refills that shared list in place and refreshes the adapter, so it relies
 * on initView having created the adapter before the reply arrives. Row clicks send the line and
 * its opposite direction's ids and timetable statuses to LineDetailForHListActivity.
 */
package com.talvonex.realtimebus.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.adapter.LineListAdapter;
import com.talvonex.realtimebus.model.Line;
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
 * 
 * 功能描述:区间车线路列表
 */
public class shuttleBusList extends AbsActivity {

	private ImageView ivBack;
		private TextView tvTitle;
	private ListView listView;
	private LineListAdapter adapter;
	/**
	 * Shared with LineListAdapter; refilled in place by the response handler so the adapter sees
	 * each new set of rows.
	 */
	private List<Line> LineList = new ArrayList<Line>();

	/**
	 * pathId is sent to the server and pathName only titles the screen.
	 */
	private String pathId = "",pathName;

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_shuttlebus_list);
	}

	@Override
	public void initData() {
		pathId = getIntent().getStringExtra("pathId");	
		pathName = getIntent().getStringExtra("pathName");
		// The request starts here, before the views exist, and its reply fills the list later.
		getRangeLines();
		
	}

	@Override
	public void initView() {
	
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(pathName);
		
		ivBack = (ImageView) findViewById(R.id.ivBack);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new LineListAdapter(this, LineList, false);
		listView.setAdapter(adapter);
		
		setLisener();

	}

	private void setLisener() {
		ivBack.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到线路详情
				String lineId, OppseId, name, timeStatus, oppseTimeStautus;
				TextView tvTerminal = (TextView) view
						.findViewById(R.id.terminal);
				// The terminal view's tag holds a Boolean for each row; when it is false, the
				// line's id and status are sent as OppseId and oppseTimeStautus and the opposite
				// ones as id and timeStatus, e.g. id A and oppose id B give id=B, OppseId=A.
				boolean isMainDirection = (Boolean) tvTerminal.getTag();
				if (isMainDirection) {
					lineId = LineList.get(position).getId();
					OppseId = LineList.get(position).getOppseId();
					timeStatus = LineList.get(position).getBusTimeTableStatus();
					oppseTimeStautus = LineList.get(position)
							.getOpposeIdBusTimeTableStatus();
				} else {
					OppseId = LineList.get(position).getId();
					lineId = LineList.get(position).getOppseId();
					oppseTimeStautus = LineList.get(position)
							.getBusTimeTableStatus();
					timeStatus = LineList.get(position)
							.getOpposeIdBusTimeTableStatus();
				}
				// The line name is sent as is, whichever direction was picked.
				name = LineList.get(position).getName();
				Intent intent = new Intent(shuttleBusList.this,
						LineDetailForHListActivity.class);
				intent.putExtra("id", lineId);
				intent.putExtra("OppseId", OppseId);
				intent.putExtra("name", name);
				intent.putExtra("oppseTimeStautus", oppseTimeStautus);
				intent.putExtra("timeStatus", timeStatus);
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

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Shows a progress dialog and GETs getRangeLines with the path id under the key pathID; each
	 * callback below closes the dialog.
	 */
	public void getRangeLines() {
		TipTool.onCreateProgressDialog(this);
		RequestParams params = new RequestParams();
		params.put("pathID", pathId);
		HttpUtil.getInstance().get("getRangeLines", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						yLog.i("gwd", "response===" + response);
						TipTool.onDestroyProgressDialog();
						try {
							// Only returnCode "0000" is treated as success; other codes show the
							// server's desc, and a missing desc throws JSONException, which the
							// catch only prints.
							if (response.optString("returnCode")
									.equals("0000")) {
								JSONArray jarray = response
										.optJSONObject("data").optJSONArray(
												"lines");
								if (LineList != null) {
									LineList.clear();
								} else {
									LineList = new ArrayList<Line>();
								}
								// This endpoint names its fields id, name, dest and start for the
								// line id, line name, terminal and first station; the direction,
								// time and status fields share the same keys as elsewhere.
								for (int i = 0; i < jarray.length(); i++) {
									JSONObject jsonObj = jarray
											.optJSONObject(i);
									Line line = new Line();
									line.setId(jsonObj.optString("id"));
									line.setOppseId(jsonObj
											.optString("opposeId"));
									line.setName(jsonObj
											.optString("name"));
									line.setTerminal(jsonObj
											.optString("dest"));
									line.setLineStartStationName(jsonObj
											.optString("start"));
									line.setDirectionType(jsonObj
											.optString("directionType"));
									line.setStartTime(jsonObj
											.optString("startTime"));
									line.setEndTime(jsonObj
											.optString("endTime"));
									line.setOpposeStartTime(jsonObj
											.optString("opposeStartTime"));
									line.setOpposeEndTime(jsonObj
											.optString("opposeEndTime"));
									line.setBusTimeTableStatus(jsonObj
											.optString("busTimeTableStatus"));
									line.setOpposeIdBusTimeTableStatus(jsonObj
											.optString("opposeIdBusTimeTableStatus"));
									LineList.add(line);
								}

								// No tip text is set here, so an empty result simply leaves the
								// list blank.
								adapter.notifyDataSetChanged();

							} else {
								Toast.makeText(shuttleBusList.this,
										response.getString("desc"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// A failed request closes the dialog and says so.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						TipTool.onDestroyProgressDialog();
						TipTool.onCreateToastDialog(shuttleBusList.this, "未获取路线信息,请检查网络后重试。");
					}

					// This overload handles a failure whose body is plain text rather than JSON,
					// with the same message.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						TipTool.onDestroyProgressDialog();
						TipTool.onCreateToastDialog(shuttleBusList.this, "未获取路线信息,请检查网络后重试。");
					}

				});

	}

}
