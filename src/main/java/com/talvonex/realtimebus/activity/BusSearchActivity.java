/*
 * Runs a search screen with three tabs: station search, line search and start-to-end transfer
 * planning. initData picks the line tab and seeds application.startSation with the current
 * coordinates; initView binds views, builds the station history rows and calls initTab, which
 * shows the chosen tab and, for lines, fetches every line. Each non-empty edit of the search box
 * goes through searchByKeyword to a station or line suggestion request, and each reply refills
 * autoStationList or LineList in place before notifying its adapter. Requests share one progress
 * dialog and a delayed MSG_HTTP_REQUEST_TIMEOUT on mainHandler that dismisses the dialog if no
 * reply clears it first.
 */
package com.talvonex.realtimebus.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.RealTimeBusApplication;
import com.talvonex.realtimebus.adapter.LineListAdapter;
import com.talvonex.realtimebus.model.Line;
import com.talvonex.realtimebus.model.Station;
import com.talvonex.realtimebus.model.StationCollect;
import com.talvonex.realtimebus.model.Transfer;
import com.talvonex.realtimebus.model.TransferList;
import com.talvonex.realtimebus.utils.HttpUtil;
import com.talvonex.realtimebus.utils.StationHistoryService;
import com.talvonex.realtimebus.utils.TipTool;
import com.talvonex.realtimebus.utils.yLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, item-click, text-watch and editor-action listener, so each
 * handler branches on the view id or on which list raised the event.
 */
@SuppressLint("ResourceAsColor")
public class BusSearchActivity extends AbsActivity implements TextWatcher,AdapterView.OnItemClickListener,TextView.OnEditorActionListener{
	private ImageButton btnCancel;
	private ImageButton imgBtnExchange;
	private Button imgBtnSearch;
	private TextView tvStart;
	private TextView tvEnd;
	private TextView tvTip;
	private TextView edtStart;
	private AutoCompleteTextView autoTextView;// 查找输入框
	/**车站自动补全列表*/
	private List<HashMap<String,String>> autoStationList=new ArrayList<HashMap<String,String>>();
	/**
	 * Loaded once in initData from StationHistoryService; initStationHistory copies it into
	 * autoStationList, and initTab reads its size to decide whether the history tip and clear
	 * footer are shown.
	 */
	private List<Station> hisStationList;//历史查询列表
	private ListView searchStationList;//搜索车站
	private ListView searchLineList;//搜索车路线
	private SimpleAdapter stationAdapter;
	private StationHistoryService stationHistoryService;
	private LineListAdapter lineAdapter;
	private TextView textLineListTip;
	/**
	 * Backs lineAdapter, so both line requests clear and refill this same list object; initTab and
	 * the timeout handler read its size to choose between hiding the tip and showing the retry
	 * text.
	 */
	private List<Line> LineList=new ArrayList<Line>();
	/**
	 * Values match the TYPE_SEARCH_BY_* constants below. Tab clicks and initData set it, and
	 * initTab and searchByKeyword branch on it.
	 */
	private int searchType;//查找方式 0:站点，1:路线，2：换乘
	private static final int TYPE_SEARCH_BY_STATION=0;//站点
	private static final int TYPE_SEARCH_BY_LINE=1;//路线
	private static final int TYPE_SEARCH_BY_TRANSFER=2;
	private View searchBar;
	private View emptyView;
	private boolean isFirst=false;//第一次进入
	
	private Button tabTransfer;//换乘
	private Button tabLine;//路线
	private Button tabStation;//站点
	private View lLine;
	private View sLine;
	private View tLine;
	private View transferlayout;
	private TextView stubTip;
	/**
	 * Holds the old start station only for the swap in onClick.
	 */
	private StationCollect tempStation;
	/**
	 * Clear-history footer for searchStationList, inflated in initStationHistory; setListener
	 * gives it its own click handler, requestLineList removes it, and initTab or onItemClick add
	 * it back when the list has no footer.
	 */
	private View footView;
	private LayoutInflater layoutInflater;
	@Override
	public boolean handleMessage(Message msg) {
		// Only the request timeout is handled, queued by initTab and searchByKeyword. Pending
		// copies are removed first so a queued duplicate cannot fire again later.
		switch(msg.what){
		case MSG_HTTP_REQUEST_TIMEOUT:
			mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
			TipTool.onDestroyProgressDialog();
			// Only the line tab changes its tip: if lines are already listed the tip stays hidden,
			// otherwise the loading text becomes the retry message, and clicking that tip runs
			// initTab again.
			if(searchType==TYPE_SEARCH_BY_LINE){
				if(LineList!=null&&LineList.size()>0){
					textLineListTip.setVisibility(View.GONE);
				}else{
					textLineListTip.setVisibility(View.VISIBLE);
					textLineListTip.setText("未获取路线信息,请检查网络后重试。");
				}
			}
			break;
		}
		return true;
	}
	

	
	/**
	 * Handles every click registered with this as listener; the three tab buttons and the
	 * line-list tip set searchType and rebuild the screen through initTab.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both end-point labels open CheckEndPointActivity, and the "from" extra tells it which
		// end is being chosen; updateView later shows the names of application.startSation and
		// endStation.
		case R.id.tvStart:
			Intent startIntent=new Intent(this, CheckEndPointActivity.class);
			startIntent.putExtra("from", "start");
			startActivity(startIntent);
			break;
			
		case R.id.tvEnd:
			Intent endIntent=new Intent(this, CheckEndPointActivity.class);
			endIntent.putExtra("from", "end");
			startActivity(endIntent);
			break;
		case R.id.tab_station:
			searchType=TYPE_SEARCH_BY_STATION;
			initTab();
			break;
		case R.id.tab_line:
			searchType=TYPE_SEARCH_BY_LINE;
			initTab();
			break;
		case R.id.tab_transfer:
			searchType=TYPE_SEARCH_BY_TRANSFER;
			initTab();
			break;
			// Tapping the empty-list tip retries the full line load, with the progress dialog
			// shown first so the reply or the timeout can dismiss it.
			case R.id.textLineListTip:
				TipTool.onCreateProgressDialog(this);
				searchType = TYPE_SEARCH_BY_LINE;
				initTab();
				break;
		// Clearing the box runs afterTextChanged with empty text, which hides this button and
		// sends no request.
		case R.id.cancel:
			autoTextView.getEditableText().clear();
			break;
		// Swaps the two application stations through tempStation, then sets each label or blanks
		// it when its side is null; for example with only a start set, after the swap the start
		// label is empty and the end label shows the old start name.
		case R.id.imgBtnExchange:
			tempStation=application.startSation;
			application.startSation=application.endStation;
			application.endStation=tempStation;
			 if(application.startSation!=null){
				 tvStart.setText(application.startSation.getLocationName());
		        } else {
		            tvStart.setText("");
		        } 
			 if (application.endStation != null) {
				 tvEnd.setText(application.endStation.getLocationName());
		        } else {
		            tvEnd.setText("");
		        }
			 break;
		 // The check reads the label text, not the station objects, then sends the start and end
		 // longitude and latitude to queryBusTransfer.
		 case R.id.imgBtnSearch:
			 String start = tvStart.getText().toString().trim();
			 String end = tvEnd.getText().toString().trim();
		        if (TextUtils.isEmpty(start)) {
		        	 TipTool.onCreateToastDialog(this, "请输入起点");
		        } else if (TextUtils.isEmpty(end)) {
		        	 TipTool.onCreateToastDialog(this, "请输入终点");
		        }else{
		        	TipTool.onCreateProgressDialog(this);
		        	RequestParams codeParams = new RequestParams();
		        	 codeParams.put("startStationLon", application.startSation.getLon());
		        	 codeParams.put("startStationLat", application.startSation.getLat());
		        	 codeParams.put("endStationLon", application.endStation.getLon());
		        	 codeParams.put("endStationLat", application.endStation.getLat());
		        	 HttpUtil.getInstance().get("queryBusTransfer", codeParams,  
		        	            new JsonHttpResponseHandler() {  
		        	                @Override  
		        	                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {  
		        	                	TipTool.onDestroyProgressDialog();
		        	                    yLog.i("gwd", "queryBusTransfer----response==="+response);
		        	                    try {  
		        	                        // Success needs both HTTP 200 and returnCode "0000";
		        	                        // any other reply shows the server's desc text in a
		        	                        // toast.
		        	                        if(statusCode==200&&response.optString("returnCode").equals("0000")){
		        	                        	// TransFerListData is cleared before filling, so it
		        	                        	// holds only this reply's schemes, and
		        	                        	// BusTransferListActivity is opened even when the
		        	                        	// reply has no schemes.
		        	                        	JSONArray schemes=response.optJSONObject("data").optJSONArray("schemes");
		        	                        	application.TransFerListData.clear();
		        	                        	if(schemes!=null&&schemes.length()>0){
		        	                        	// Each scheme becomes one TransferList holding its
		        	                        	// value string and one Transfer per transferWayMap
		        	                        	// entry, kept in server order; the result screen
		        	                        	// reads them from the application.
		        	                        	for(int i=0;i<schemes.length();i++){
		        	                        		JSONObject jsonObj=schemes.getJSONObject(i);
		        	                        		TransferList transferList=new TransferList();
		        	                        		String value=jsonObj.optString("value");
		        	                        		transferList.setValue(value);
		        	                        		JSONArray transferWayMap=jsonObj.optJSONArray("transferWayMap");
		        	                        		List<Transfer> TransFerData=new ArrayList<Transfer>();
		        	                        		for(int index=0;index<transferWayMap.length();index++){
		        	                        			Transfer tranfer=new Transfer();
		        	                        			JSONObject transferjsonObj=transferWayMap.getJSONObject(index);
		        	                        			tranfer.setStationNum(transferjsonObj.optString("stationNum"));
		        	                        			tranfer.setLineName(transferjsonObj.optString("lineName"));
		        	                        			tranfer.setLineID(transferjsonObj.optString("lineID"));
		        	                        			tranfer.setStartStationID(transferjsonObj.optString("startStationID"));
		        	                        			tranfer.setEndStationID(transferjsonObj.optString("endStationID"));
		        	                        			tranfer.setLineEnd(transferjsonObj.optString("lineEnd"));
		        	                        			TransFerData.add(tranfer);
		        	                        		}
		        	                        		transferList.setList(TransFerData);
		        	                        		application.TransFerListData.add(transferList);
		        	                        	}
		        	                        	
		        	                        }
		        	                        	Intent intent=new Intent(BusSearchActivity.this,BusTransferListActivity.class);
		        	                        	startActivity(intent);
		        	                        }else{
		        	                        	TipTool.onCreateToastDialog(BusSearchActivity.this, response.getString("desc"));
		        	                        }
		        	                    } catch (Exception e) {  
		        	                        e.printStackTrace();  
		        	                    }   
		        	                }

		        	                // The remaining callbacks only dismiss the progress dialog, so
		        	                // array or plain-text replies and failures end without a
		        	                // message.
		        	                @Override
		        	                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		        	                	TipTool.onDestroyProgressDialog();
		        	                }
		        	                @Override
		        	                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		        	                	TipTool.onDestroyProgressDialog();
		        	                }
		        	                @Override
		        	                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
		        	                                      JSONArray errorResponse) {
		        	                	TipTool.onDestroyProgressDialog();
		        	                }

		        	                @Override  
		        	                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {  
		        	                	TipTool.onDestroyProgressDialog();
		        	                }

									@Override
									public void onSuccess(int statusCode, Header[] headers, String responseString) {
										TipTool.onDestroyProgressDialog();
										
									}  
		        	            }); 
		        }
		        	
			 break;
		}
	}
	
	

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_bussearch);
		
	}

	/**
	 * lineAdapter and stationAdapter wrap LineList and autoStationList, which later code refills
	 * in place and announces with notifyDataSetChanged. The start point is seeded as "my location"
	 * from the application's current longitude and latitude.
	 */
	@Override
	public void initData() {
		isFirst=true;
		// The line tab is the default one; initView's call to initTab therefore starts the
		// all-lines request.
		searchType=TYPE_SEARCH_BY_LINE;
		lineAdapter=new LineListAdapter(this, LineList,false);
		stationAdapter=new SimpleAdapter(this, autoStationList, R.layout.search_list_item, new String[]{"name"}, new int[]{R.id.name});
		stationHistoryService=new StationHistoryService(this);
		hisStationList=stationHistoryService.getAllStation();
		StationCollect station=new StationCollect();
		station.setLon(RealTimeBusApplication.longtitude);
		station.setLocationName("我的位置");
		station.setLat(RealTimeBusApplication.lattitude);
		application.startSation=station;
	}

	/**
	 * Order matters: initStationHistory needs searchStationList found and inflates footView,
	 * setListener then needs footView, and initTab needs every view bound before it toggles them.
	 */
	@Override
	public void initView() {
		tvTip=(TextView) findViewById(R.id.tvTip);
		tabTransfer=(Button) findViewById(R.id.tab_transfer);
		tabLine=(Button) findViewById(R.id.tab_line);
		tabStation=(Button) findViewById(R.id.tab_station);
		transferlayout=findViewById(R.id.transferlayout);
		tvStart=(TextView) findViewById(R.id.tvStart);
		tvEnd=(TextView) findViewById(R.id.tvEnd);
		imgBtnExchange= (ImageButton) findViewById(R.id.imgBtnExchange);
        searchBar = findViewById(R.id.searchbar); 
		autoTextView = (AutoCompleteTextView) findViewById(R.id.search_text);
		autoTextView.addTextChangedListener(this);
		autoTextView.setOnEditorActionListener(this);
	
		
		btnCancel=(ImageButton) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(this);
		 searchLineList=(ListView) findViewById(R.id.search_line_list);
		 searchLineList.setAdapter(lineAdapter);
		 searchLineList.setOnItemClickListener(this);
		 textLineListTip=(TextView) findViewById(R.id.textLineListTip);
		 textLineListTip.setText("正在加载中...");
		 textLineListTip.setOnClickListener(this);
		 // With the empty view set, the list shows textLineListTip whenever LineList has no rows.
		 searchLineList.setEmptyView(textLineListTip);
	
		 searchStationList=(ListView) findViewById(R.id.search_station_list);
		 initStationHistory();
		 searchStationList.setAdapter(stationAdapter);
		 searchStationList.setOnItemClickListener(this);
	     emptyView=findViewById(R.id.empty);
		 emptyView.setOnClickListener(this);
		 stubTip=(TextView) findViewById(R.id.stub_tip);
		 imgBtnSearch=(Button) findViewById(R.id.imgBtnSearch);
		 sLine=findViewById(R.id.sLine);
		 lLine=findViewById(R.id.lLine);
		 tLine=findViewById(R.id.tLine);
		 setListener();
		// The dialog is shown before initTab starts the all-lines request; that reply or the
		// queued timeout dismisses it.
		TipTool.onCreateProgressDialog(this);
		 initTab();
	}
	
	/**
	 * Turns the saved stations into adapter rows with keys name, id, lon and lat, and adds the
	 * clear footer only when history exists; three saved stations give three rows plus the footer.
	 */
	private void initStationHistory(){
		layoutInflater=LayoutInflater.from(this);
		// Inflated with attachToRoot false, so the view is not yet in the list; it is added as a
		// footer separately.
		footView=layoutInflater.inflate(R.layout.footview,searchStationList,false);
		 if(autoStationList!=null){
			 autoStationList.clear();
		 }else{
			autoStationList=new ArrayList<HashMap<String,String>>();
		 }
		 if(hisStationList.size()>0){
			 // The footer is added here, before initView sets the adapter on searchStationList.
			 searchStationList.addFooterView(footView);
				
			 for(int i=0;i<hisStationList.size();i++){
				 HashMap<String, String> item = new HashMap<String, String>(); 
				 Station station=hisStationList.get(i);
				item.put("name",station.getName());
				item.put("id",station.getId());
				item.put("lon",station.getLon());
				item.put("lat",station.getLat());
				autoStationList.add(item);
			 }
		 }
	}
	
	/**
	 * Each branch sets the visibility of the transfer panel, search bar and both lists, marks one
	 * tab selected and colors its underline. Only the line branch touches the network: every entry
	 * into the line tab queues a timeout and fetches all lines again.
	 */
	private void initTab(){
		if(searchType==TYPE_SEARCH_BY_TRANSFER){
			textLineListTip.setVisibility(View.GONE);
			tvTip.setVisibility(View.GONE);
			transferlayout.setVisibility(View.VISIBLE);
			searchBar.setVisibility(View.GONE);
			searchLineList.setVisibility(View.GONE);
			searchStationList.setVisibility(View.GONE);
			tabTransfer.setSelected(true);
			tabLine.setSelected(false);
			tabStation.setSelected(false);
			sLine.setBackgroundColor(getResources().getColor(R.color.tab_line_normal));
			lLine.setBackgroundColor(getResources().getColor(R.color.tab_line_normal));
			tLine.setBackgroundColor(getResources().getColor(R.color.tab_line_selected));
		}else if(searchType==TYPE_SEARCH_BY_STATION){
			// The history tip shows only when stations were saved; the footer check stops a second
			// copy being added.
			if(hisStationList!=null&&hisStationList.size()>0){
				tvTip.setVisibility(View.VISIBLE);
				tvTip.setText("搜索历史记录");
				// A line search drops the clear-history footer; the station tab brings it back.
				if(searchStationList.getFooterViewsCount()==0){
					searchStationList.addFooterView(footView);
				}
			}else{
				tvTip.setVisibility(View.GONE);
			}
			textLineListTip.setVisibility(View.GONE);
			transferlayout.setVisibility(View.GONE);
			tabTransfer.setSelected(false);
			tabLine.setSelected(false);
			tabStation.setSelected(true);
			// Clearing the box fires afterTextChanged with empty text, which hides the cancel
			// button and sends no request.
			autoTextView.setText("");
			autoTextView.setHint(this.getResources().getString(R.string.station_hint));
			searchBar.setVisibility(View.VISIBLE);
			searchLineList.setVisibility(View.GONE);
			searchStationList.setVisibility(View.VISIBLE);
			sLine.setBackgroundColor(getResources().getColor(R.color.tab_line_selected));
			lLine.setBackgroundColor(getResources().getColor(R.color.tab_line_normal));
			tLine.setBackgroundColor(getResources().getColor(R.color.tab_line_normal));
		}else if(searchType==TYPE_SEARCH_BY_LINE){
			if(LineList!=null&&LineList.size()>0){
				textLineListTip.setVisibility(View.GONE);
			}else{
				textLineListTip.setVisibility(View.VISIBLE);
				textLineListTip.setText("正在加载中...");
			}
			// The timeout is queued before the request; requestAllLineList removes it when a JSON
			// object reply arrives.
			mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
			requestAllLineList();
			tvTip.setVisibility(View.GONE);
			// The text is set while the tip stays hidden.
			tvTip.setText(this.getResources().getString(R.string.all_lines));
			transferlayout.setVisibility(View.GONE);
			tabTransfer.setSelected(false);
			tabLine.setSelected(true);
			tabStation.setSelected(false);
			autoTextView.setText("");
			autoTextView.setHint(this.getResources().getString(R.string.line_hint));
			searchBar.setVisibility(View.VISIBLE);
			searchLineList.setVisibility(View.VISIBLE);
			searchStationList.setVisibility(View.GONE);
			sLine.setBackgroundColor(getResources().getColor(R.color.tab_line_normal));
			lLine.setBackgroundColor(getResources().getColor(R.color.tab_line_selected));
			tLine.setBackgroundColor(getResources().getColor(R.color.tab_line_normal));
		}
	}
	
	private void setListener(){
		tabTransfer.setOnClickListener(this);
		tabLine.setOnClickListener(this);
		tabStation.setOnClickListener(this);
		tvStart.setOnClickListener(this);
		tvEnd.setOnClickListener(this);
		imgBtnExchange.setOnClickListener(this);
		imgBtnSearch.setOnClickListener(this);
		// Clearing history deletes the stored stations, hides the tip, drops the footer and
		// empties the shared row list before notifying the adapter.
		footView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stationHistoryService.deleteAll();
				tvTip.setVisibility(View.GONE);
				searchStationList.removeFooterView(footView);
				autoStationList.clear();
				stationAdapter.notifyDataSetChanged();
				searchStationList.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override
	public void saveData() {

	}

	@Override
	public void freeData() {

	}

	/**
	 * Only non-null stations overwrite the labels, so a side that is null keeps its previous text.
	 */
	@Override
	public void updateView() {
		if(application.startSation!=null){
			tvStart.setText(application.startSation.getLocationName());
		}
		if(application.endStation!=null){
			tvEnd.setText(application.endStation.getLocationName());
		}
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	/**
	 * The search key only hides the keyboard when text is present, because requests already go out
	 * on each edit; returning false lets the default editor handling continue.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			String content = autoTextView.getText().toString();

			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this,R.string.input_is_null,
						Toast.LENGTH_LONG).show();
			} else {
				hideSoftInputMethod();
			}
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * A station row builds a Station from its row map, while a line row opens that line's detail
	 * screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent==searchStationList){
			String stationid = autoStationList.get(position).get("id");
			String name=autoStationList.get(position).get("name");
			String lon=autoStationList.get(position).get("lon");
			String lat=autoStationList.get(position).get("lat");
			Station station=new Station();
			station.setId(stationid);
			station.setName(name);
			station.setLat(lat);
			station.setLon(lon);
			// Deleting by id before saving keeps one history entry per station, so picking the
			// same station twice does not duplicate it.
			stationHistoryService.deleteById(stationid);
			stationHistoryService.save(station);
			// The clear-history footer is added once a station is saved, unless the list has it.
			if(searchStationList.getFooterViewsCount()==0){
				searchStationList.addFooterView(footView); 
			}
			// The picked station is handed to HomeActivity through application.checkStation rather
			// than through the intent.
			application.checkStation=station;
			yLog.i("gwd", "application.checkStation=id=="+application.checkStation.getId());
			yLog.i("gwd", "application.checkStation=name=="+application.checkStation.getName());
			Intent intent = new Intent(BusSearchActivity.this, HomeActivity.class);  
			startActivity(intent);  
		}else if(parent==searchLineList){
			// The row's direction comes from the Boolean tag on its terminal view.
			TextView tvTerminal=(TextView) view.findViewById(R.id.terminal);
			boolean isMainDirection=(boolean) tvTerminal.getTag();
			String lineId="";
			String OppseId="";
			String oppseTimeStautus;
			String timeStatus;
			String isHaveRange=LineList.get(position).getIsHaveRange();
			// For the main direction the ids and timetable statuses are used as stored; otherwise
			// each pair is swapped, so a line with id A and opposeId B shown reversed opens with
			// id B and OppseId A.
			if(isMainDirection){
			lineId=LineList.get(position).getId();
			OppseId=LineList.get(position).getOppseId();
			timeStatus=LineList.get(position).getBusTimeTableStatus();
			oppseTimeStautus=LineList.get(position).getOpposeIdBusTimeTableStatus();
			}else{
				OppseId=LineList.get(position).getId();
				lineId=LineList.get(position).getOppseId();
				oppseTimeStautus=LineList.get(position).getBusTimeTableStatus();
				timeStatus=LineList.get(position).getOpposeIdBusTimeTableStatus();
			}
			String name=LineList.get(position).getName();
			// isHaveRange "0" opens the line detail with both ids and statuses, "1" opens
			// shuttleBusList with the path id and name, and any other value opens nothing.
			if("0".equals(isHaveRange)){
			Intent intent = new Intent(BusSearchActivity.this, LineDetailForHListActivity.class);
			intent.putExtra("id", lineId);
			intent.putExtra("OppseId", OppseId);
			intent.putExtra("name", name);
			intent.putExtra("oppseTimeStautus", oppseTimeStautus);
			intent.putExtra("timeStatus", timeStatus);
			startActivity(intent);
			}else if("1".equals(isHaveRange)){
				Intent intent = new Intent(BusSearchActivity.this, shuttleBusList.class);
				intent.putExtra("pathId", lineId);
				intent.putExtra("pathName", name);
				startActivity(intent);
			}
		}
		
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
		
		// The cancel button is shown only while the box holds text.
		if (TextUtils.isEmpty(text)) {
			btnCancel.setVisibility(View.INVISIBLE);
		} else {
			btnCancel.setVisibility(View.VISIBLE);
		}

		
		// Every non-empty edit sends a new request. Clearing the box sends nothing, and the last
		// results stay listed.
		if (!TextUtils.isEmpty(autoTextView.getText().toString())) {
			searchByKeyword();
		}
	}
	
	/**
	 * Sends the box text to the request for the current tab; on the transfer tab nothing is sent,
	 * yet the dialog and timeout are still started and the timeout dismisses the dialog.
	 */
	private void searchByKeyword() {
		String text=autoTextView.getText().toString();
		switch (searchType) {
		case TYPE_SEARCH_BY_STATION:
			requestStationList(text);
			break;
		case TYPE_SEARCH_BY_LINE:
			requestLineList(text);
			break;
		default:
			break;
		}
		TipTool.onCreateProgressDialog(this);
		// Each call queues another timeout; the first to fire removes all pending copies in
		// handleMessage.
		mainHandler.sendEmptyMessageDelayed(MSG_HTTP_REQUEST_TIMEOUT, HTTP_REQUEST_TIMEOUT_DURATION);
	}

	private void hideSoftInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(autoTextView.getWindowToken(), 0);
		}
	}
	
	
	/**
	 * 站点联想词（搜索）
	 */
	public void requestStationList(final String key) {
		// Only the JSON object success callback is overridden, so a failed request leaves the
		// progress dialog up until the queued timeout fires.
		RequestParams params = new RequestParams();
		params.put("key", key);
	
		HttpUtil.getInstance().get("stationAssicate", params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						yLog.i("gwd", "response==="+response);
						TipTool.onDestroyProgressDialog();
						// A reply for an earlier keyword is late: the list keeps the current one's.
						if (!key.equals(autoTextView.getText().toString())) {
							return;
						}
						try {
							// On returnCode "0000" the suggestion rows replace whatever
							// autoStationList held, history rows included, in server order; any
							// other code shows desc in a toast.
							if (response.optString("returnCode").equals("0000")) {
								JSONArray jarray = response.optJSONObject("data").optJSONArray("stations");
								if(autoStationList!=null){
									autoStationList.clear();
								}else{
									autoStationList=new ArrayList<HashMap<String,String>>();
								}
								for(int i=0;i<jarray.length();i++){
									HashMap<String, String> item = new HashMap<String, String>(); 
									JSONObject jsonObj=jarray.optJSONObject(i);
									item.put("name", jsonObj.optString("name"));
									item.put("id", jsonObj.optString("id"));
									item.put("lon", jsonObj.optString("lon"));
									item.put("lat", jsonObj.optString("lat"));
									autoStationList.add(item);
								}
								stationAdapter.notifyDataSetChanged();
							}else{
								Toast.makeText(BusSearchActivity.this,response.getString("desc"),Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	
	}
	/**
	 * 请求全部路线
	 */
	public void requestAllLineList() {
		// Sends the current coordinates to getAllLine; any JSON object reply dismisses the dialog
		// and removes the pending timeout, on both the success and the error-code path.
		RequestParams params = new RequestParams();
		params.put("lon", RealTimeBusApplication.longtitude);
		params.put("lat", RealTimeBusApplication.lattitude);
		HttpUtil.getInstance().get("getAllLine", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				yLog.i("gwd", "response==="+response);
				TipTool.onDestroyProgressDialog();
				
				try {
					if (response.optString("returnCode").equals("0000")) {
						tvTip.setVisibility(View.GONE);
						JSONObject json=response.optJSONObject("data");
						mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
						JSONArray jarray = json.optJSONArray("lines");
						if(LineList!=null){
							LineList.clear();
						}else{
							LineList=new ArrayList<Line>();
						}
						for(int i=0;i<jarray.length();i++){
							JSONObject jsonObj=jarray.optJSONObject(i);
							Line line=new Line();
							line.setId(jsonObj.optString("id"));
							line.setOppseId(jsonObj.optString("opposeId"));
							String lineName=jsonObj.optString("name");
							line.setName(lineName);
							line.setTerminal(jsonObj.optString("dest"));
							line.setLineStartStationName(jsonObj.optString("start"));
							line.setDirectionType(jsonObj.optString("directionType"));
							line.setStartTime(jsonObj.optString("startTime"));
							line.setEndTime(jsonObj.optString("endTime"));
							line.setOpposeStartTime(jsonObj.optString("opposeStartTime"));
							line.setOpposeEndTime(jsonObj.optString("opposeEndTime"));
							line.setBusTimeTableStatus(jsonObj.optString("busTimeTableStatus"));
							line.setOpposeIdBusTimeTableStatus(jsonObj.optString("opposeIdBusTimeTableStatus"));
							line.setIsHaveRange(jsonObj.optString("isHaveRange"));
							LineList.add(line);
						}
						// A successful reply with zero lines shows the retry text in place of the
						// loading text.
						if(LineList!=null&&LineList.size()>0){
							textLineListTip.setVisibility(View.GONE);
						}else{
							textLineListTip.setVisibility(View.VISIBLE);
							textLineListTip.setText("未获取路线信息,请检查网络后重试。");
						}
						lineAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(BusSearchActivity.this,response.getString("desc"),Toast.LENGTH_LONG).show();
						
							mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	

	/**
	 * Unlike requestAllLineList, this does not remove the pending timeout, so the timeout still
	 * fires later and re-checks the line tip.
	 */
	public void requestLineList(final String key) {
		yLog.i("gwd", "key==="+key);
		RequestParams params = new RequestParams();
		params.put("key", key);
		HttpUtil.getInstance().get("lineAssicate", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				yLog.i("gwd", "response==="+response);
				TipTool.onDestroyProgressDialog();
					// A reply for an earlier keyword is late: the list keeps the current one's.
					if (!key.equals(autoTextView.getText().toString())) {
						return;
					}
					// A current reply hides the history tip and drops the clear footer from the
					// station list; initTab or the next saved station adds the footer back.
					tvTip.setVisibility(View.GONE);
					searchStationList.removeFooterView(footView);
					try {
						if (response.optString("returnCode").equals("0000")) {
							JSONArray jarray = response.optJSONObject("data").optJSONArray("lines");
							if(LineList!=null){
								LineList.clear();
							}else{
								LineList=new ArrayList<Line>();
							}
							for(int i=0;i<jarray.length();i++){
								JSONObject jsonObj=jarray.optJSONObject(i);
								Line line=new Line();
								line.setId(jsonObj.optString("id"));
								line.setOppseId(jsonObj.optString("opposeId"));
								String lineName=jsonObj.optString("name");
								line.setName(lineName);
								line.setTerminal(jsonObj.optString("dest"));
								line.setLineStartStationName(jsonObj.optString("start"));
								line.setDirectionType(jsonObj.optString("directionType"));
								line.setStartTime(jsonObj.optString("startTime"));
								line.setEndTime(jsonObj.optString("endTime"));
								line.setOpposeStartTime(jsonObj.optString("opposeStartTime"));
								line.setOpposeEndTime(jsonObj.optString("opposeEndTime"));
								line.setBusTimeTableStatus(jsonObj.optString("busTimeTableStatus"));
								line.setOpposeIdBusTimeTableStatus(jsonObj.optString("opposeIdBusTimeTableStatus"));
								line.setIsHaveRange(jsonObj.optString("isHaveRange"));
								LineList.add(line);
							}
							// Only a "0000" reply replaces LineList; an error code leaves the
							// previous lines listed under the toast.
							lineAdapter.notifyDataSetChanged();
						}else{
							Toast.makeText(BusSearchActivity.this,response.getString("desc"),Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});
		}
}
