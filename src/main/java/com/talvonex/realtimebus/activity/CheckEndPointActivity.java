/*
 * Station search screen for choosing a start or end point. Each edit of the search box sends its
 * text as "key" to the "stationAssicate" endpoint, and a successful reply refills autoStationList,
 * which the SimpleAdapter shows by each row's "name". Tapping a row turns it into a
 * StationCollect, stores it on the application as the start or end station according to the "from"
 * extra, and closes the screen. The favourites and map links pass the same "from" value to another
 * picker and close this one, so the choice is made there instead. initData must run before
 * initView, because initView hands the adapter built in initData to the list.
 */
package com.talvonex.realtimebus.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.model.StationCollect;
import com.talvonex.realtimebus.utils.HttpUtil;
import com.talvonex.realtimebus.utils.TipTool;
import com.talvonex.realtimebus.utils.yLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckEndPointActivity extends AbsActivity implements TextWatcher,
		AdapterView.OnItemClickListener,TextView.OnEditorActionListener{
	private ImageView imgBack;
	private AutoCompleteTextView autoTextView;
	private ImageButton btnCancel;
	private SimpleAdapter stationAdapter;
	private ListView listView;
	private TextView tvMycollect;
	private TextView tvMap;
	private String from = "";
	/**
	 * Rows of the station list, each a map with keys "name", "lon", "lat" and "id". The adapter
	 * built in initData is bound to this list object, so the list is cleared and refilled in
	 * place.
	 */
	private List<HashMap<String, String>> autoStationList = new ArrayList<HashMap<String,String>>();
	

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
		// Clearing the text fires afterTextChanged with an empty string, which hides this button
		// and sends no request, so the rows from the last search stay in the list.
		case R.id.cancel:
			autoTextView.getEditableText().clear();
			break;
		case R.id.tvMycollect:
			Intent intent = new Intent(CheckEndPointActivity.this,
					SelectCollectActivity.class);
			intent.putExtra("from", from);
			startActivity(intent);
			finish();
			break;
		case R.id.tvMap:
			Intent intentMap = new Intent(CheckEndPointActivity.this,
					CheckPointFromMapActivity.class);
			intentMap.putExtra("from", from);
			startActivity(intentMap);
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_checkendpoint);
	}

	@Override
	public void initData() { 
		// Null when the caller passes no "from" extra; onItemClick then sets neither the start nor
		// the end station.
		from = getIntent().getStringExtra("from");
		stationAdapter = new SimpleAdapter(this, autoStationList, R.layout.search_list_item, new String[] {"name"}, new int[] {R.id.name});
	}

	@Override
	public void initView() {
		imgBack = (ImageView) findViewById(R.id.imgBack);

		autoTextView = (AutoCompleteTextView) findViewById(R.id.search_text);
		autoTextView.addTextChangedListener(this);
		autoTextView.setOnEditorActionListener(this);
		btnCancel = (ImageButton) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(stationAdapter);
		tvMycollect = (TextView) findViewById(R.id.tvMycollect);
		tvMap = (TextView) findViewById(R.id.tvMap);
		
		listView.setOnItemClickListener(this);
		tvMycollect.setOnClickListener(this);
		tvMap.setOnClickListener(this);

		imgBack.setOnClickListener(this);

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
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The search key only hides the keyboard, because afterTextChanged has already sent the
		// request for the current text. Returning false leaves the editor's default handling of
		// the action in place.
		switch (actionId) {  
		case EditorInfo.IME_ACTION_SEARCH:  
			if (!TextUtils.isEmpty(autoTextView.getText().toString())) {
				hideSoftInputMethod();
				 
			} else {
				Toast.makeText(this, R.string.input_is_null, Toast.LENGTH_LONG).show();
			}
			break;  
		default:
			break;  
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each row needs lon and lat strings that parse as numbers. optString gives an empty
		// string for a missing field, and Double.parseDouble throws on that.
		String lon = autoStationList.get(position).get("lon");
		String lat = autoStationList.get(position).get("lat");
		String name = autoStationList.get(position).get("name"); 
		String stationId = autoStationList.get(position).get("id");
		StationCollect station = new StationCollect();
		station.setLon(Double.parseDouble(lon));
		station.setLocationName(name);
		station.setLat(Double.parseDouble(lat));
		station.setStationId(stationId);

		// "start" fills the application's start station and "end" its end station. Any other
		// value, including null, sets neither, and the screen still closes.
		if("start".equals(from)){
			application.startSation =station;
		}else if ("end".equals(from)){
			application.endStation = station;
		} 
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		  
		String text = s.toString();
		// The cancel button shows only while the box holds text.
		if (TextUtils.isEmpty(text)) {
			btnCancel.setVisibility(View.INVISIBLE);
		} else {
			btnCancel.setVisibility(View.VISIBLE);
		}
		// Every non-empty edit sends its own request; typing "abc" sends three. Only the response
		// for the text in the box refills the list.
		if (!TextUtils.isEmpty(autoTextView.getText().toString())) {
			String key= autoTextView.getText().toString();
			requestStationList(key);
		} 
	}
	
	private void hideSoftInputMethod( ) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(autoTextView.getWindowToken(), 0);
		}
	}
	
	public void requestStationList(final String key) {
		// The progress dialog opened here is dismissed only in onSuccess. The
		// MSG_HTTP_REQUEST_TIMEOUT message is delivered to mainHandler after
		// HTTP_REQUEST_TIMEOUT_DURATION.
		TipTool.onCreateProgressDialog(this);
		mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
		RequestParams params = new RequestParams();
		params.put("key", key);
		HttpUtil.getInstance().get("stationAssicate", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,  Header[] headers,JSONObject response) {
						yLog.i("gwd", "response==="+response);
						TipTool.onDestroyProgressDialog();
						// A reply for an earlier keyword is late: the list keeps the current one's.
						if (!key.equals(autoTextView.getText().toString())) {
							return;
						}
						JSONArray jarray;
						try {
							// A returnCode of "0000" marks success, with the matches under
							// data.stations. Any other code shows the server's "desc" text instead
							// and leaves the list as it was.
							if(response.optString("returnCode").equals("0000")){
								jarray = response.optJSONObject("data").optJSONArray("stations");
								if(autoStationList !=null){
									autoStationList.clear();
								}else{
									autoStationList = new ArrayList<HashMap<String,String>>();
								}
								// For example, stations [{name:"A", lon:"120.1", lat:"30.2",
								// id:"7"}] adds one row {name=A, lon=120.1, lat=30.2, id=7}. The
								// fields stay strings here and are parsed only when a row is
								// tapped.
								for (int i = 0;i < jarray.length();i++) {
									HashMap<String,String> item = new HashMap<String,String>();
									JSONObject jsonObj = jarray.optJSONObject(i); 
									yLog.i("gwd", "jsonObj.optString==="+jsonObj.optString("name"));
									item.put("name",jsonObj.optString("name"));
									item.put("lon",jsonObj.optString("lon"));
									item.put("lat",jsonObj.optString("lat"));
									item.put("id", jsonObj.optString("id"));
									autoStationList.add(item);
								}
								stationAdapter.notifyDataSetChanged();
							}else{
								Toast.makeText(CheckEndPointActivity.this, response.getString("desc"), Toast.LENGTH_LONG).show(); 
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}


}
