/*
 * Shows the user's saved bus favourites in three tabs: stations, lines and transfers. A click on a
 * tab shows that tab's bar, highlights its underline and reloads its list from RealtimeManager
 * into a list the adapter already holds. The station tab also shows three fixed slots (home,
 * company, school) kept in StationStore, which the user can set from the current location or from
 * a map picker, or clear. Named station favourites can be added or deleted through dialogs, and
 * each change is saved through RealtimeManager before the list on screen is updated.
 */
package com.talvonex.realtimebus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.RealTimeBusApplication;
import com.talvonex.realtimebus.adapter.BusCollectListAdapter;
import com.talvonex.realtimebus.adapter.LineListAdapter;
import com.talvonex.realtimebus.adapter.collectStationListAdapter;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.Line;
import com.talvonex.realtimebus.model.StationCollect;
import com.talvonex.realtimebus.model.TransferList;
import com.talvonex.realtimebus.utils.StationStore;
import com.talvonex.realtimebus.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends AbsActivity {
	private Button tab_station, tab_line, tab_transfer;
	private View station_bar, linelist_bar, transfer_bar;

	private View sLine, lLine, tLine;

	/**
	 * The dialog callbacks compare the picked index with these positions: 0 uses the current
	 * location, 1 opens the map picker, so the order of the entries must stay in step with them.
	 */
	final String[] mItems = { "我的位置", "从地图选点" };
	/**
	 * There is only one entry, so the delete callbacks do not read the picked index.
	 */
	final String[] mDelItems = { "删除" };
	private MyListView collectStationList;
	private collectStationListAdapter collectStationListAdapter;

	/**
	 * Both values are read from the launching Intent in initData. The string is null if the extra
	 * is absent, and type falls back to -1.
	 */
	private String collect = "";
	private int type;

	/**
	 * The station adapter keeps this exact list, so it is refilled in place with clear and addAll;
	 * assigning a new list would leave the adapter showing stale rows.
	 */
	private List<StationCollect> collectStations = new ArrayList<StationCollect>();

	private List<Line> LineList = new ArrayList<Line>();
	private ListView lineListView;
	private LineListAdapter lineAdapter;
	
	/**
	 * Backs the transfer adapter and is refilled in place for the same reason as the station list.
	 */
	public List<TransferList> TransFerListData = new ArrayList<TransferList>();
	private ListView TransListView;
	private BusCollectListAdapter busCollectListAdapter;
	
	private TextView tvHTitle;
	private TextView tvCTitle;
	private TextView tvType;
	private Button btnHDel;
	private Button btnCDel;
	private Button btnDel;
	private Button imgAddType;
	private RelativeLayout schoolLayout;
	private RelativeLayout comLayout;
	private RelativeLayout homeLayout;
	private ImageView imgSet;
	private ImageView imgHSet;
	private ImageView imgCSet;

	/**
	 * Holds the text field of the most recently opened add dialog; the confirm callback reads it
	 * when the button is pressed, not when the dialog is built.
	 */
	private EditText template_EditText;

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_station:
			station_bar.setVisibility(View.VISIBLE);
			linelist_bar.setVisibility(View.GONE);
			transfer_bar.setVisibility(View.GONE);
			tab_station.setSelected(true);
			tab_line.setSelected(false);
			tab_transfer.setSelected(false);

			sLine.setBackgroundColor(getResources().getColor(
					R.color.tab_line_selected));
			lLine.setBackgroundColor(getResources().getColor(
					R.color.tab_line_normal));
			tLine.setBackgroundColor(getResources().getColor(
					R.color.tab_line_normal));
			
			// Reads the three fixed slots from StationStore, each under its own RealtimeManager
			// key; the school slot is shown in tvType.
			StationCollect hStation = StationStore.fetch(this, RealtimeManager.KEY_IS_HOME);
			String homeValues = hStation.getLocationName();
			StationCollect cStation = StationStore.fetch(this, RealtimeManager.KEY_IS_COMPANY);
			String companyValues = cStation.getLocationName();
			StationCollect sStation = StationStore.fetch(this, RealtimeManager.KEY_IS_SCHOOL);
			String schoolValues = sStation.getLocationName();
			tvHTitle.setText(homeValues);
			tvCTitle.setText(companyValues);
			tvType.setText(schoolValues);
			
			// Reloads the saved collection on every visit to this tab, so changes made elsewhere
			// show up here.
			collectStations.clear();
			collectStations.addAll(RealtimeManager
					.getCollectSationList());
			collectStationListAdapter.notifyDataSetChanged();
			break;
		case R.id.tab_line:
			station_bar.setVisibility(View.GONE);
			linelist_bar.setVisibility(View.VISIBLE);
			transfer_bar.setVisibility(View.GONE);
			tab_station.setSelected(false);
			tab_line.setSelected(true);
			tab_transfer.setSelected(false);

			sLine.setBackgroundColor(getResources().getColor(
					R.color.tab_line_normal));
			lLine.setBackgroundColor(getResources().getColor(
					R.color.tab_line_selected));
			tLine.setBackgroundColor(getResources().getColor(
					R.color.tab_line_normal));
			LineList.clear();
			LineList.addAll(RealtimeManager.getCollectLineList());
			lineAdapter.notifyDataSetChanged();

			break;
		case R.id.tab_transfer:
			station_bar.setVisibility(View.GONE);
			linelist_bar.setVisibility(View.GONE);
			transfer_bar.setVisibility(View.VISIBLE);
			tab_station.setSelected(false);
			tab_line.setSelected(false);
			tab_transfer.setSelected(true);

			sLine.setBackgroundColor(getResources().getColor(
					R.color.tab_line_normal));
			lLine.setBackgroundColor(getResources().getColor(
					R.color.tab_line_normal));
			tLine.setBackgroundColor(getResources().getColor(
					R.color.tab_line_selected));
			TransFerListData.clear();
			TransFerListData.addAll(RealtimeManager.getCollectTransList());
			busCollectListAdapter.notifyDataSetChanged();

			break;
		// Asks for a name and adds a new station favourite whose location is not yet set.
		case R.id.imgAddType:
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View template = layoutInflater.inflate(R.layout.template, null);
			template_EditText = (EditText) template.findViewById(R.id.template_EditText);
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle("请输入收藏名称").setView(template)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Input made only of spaces counts as empty and only shows a toast.
							// The dialog still closes, because AlertDialog buttons dismiss it by
							// default.
							if(template_EditText.getText().toString().trim().equals("")) {
								Toast.makeText(CollectActivity.this, "请输入收藏名称", Toast.LENGTH_LONG).show();
							}else {
								// The stored list is appended and saved first, then the same
								// object is added to the list on screen, so the row appears
								// without a reload.
								List<StationCollect> stationList = RealtimeManager.getCollectSationList();
								StationCollect stationCollect = new StationCollect();
								// The stored name is the raw text: the trim applies only to the
								// empty check, so " A " is saved with its spaces.
								stationCollect.setName(template_EditText.getText().toString());
								stationCollect.setLocationName("未设置");
								stationList.add(stationCollect);
								RealtimeManager.SaveCollectSationList(stationList);
								
								collectStations.add(stationCollect);
								collectStationListAdapter.notifyDataSetChanged();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			alertDialog.show();
			break;
		// Clears the school slot, then fetches it again so the label shows whatever StationStore
		// returns for an empty slot.
		case R.id.btnDel:
			StationStore.clear(this, RealtimeManager.KEY_IS_SCHOOL);
			StationCollect slStation = StationStore.fetch(this, RealtimeManager.KEY_IS_SCHOOL);
			String schoolValue = slStation.getLocationName();
			tvType.setText(schoolValue);
			break;
		// The school slot is set from the current location or from the map. The map picker is told
		// which slot to fill through "type": home 0, company 1, school 2.
		case R.id.imgSet:
			AlertDialog.Builder sbuilder = new AlertDialog.Builder(this);
			sbuilder.setTitle("列表选择框");
			sbuilder.setItems(mItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						// Copies the app-wide longitude, latitude and place name as they are at
						// the moment of the click.
						StationCollect station = new StationCollect();
						station.setLon(RealTimeBusApplication.longtitude);
						station.setLat(RealTimeBusApplication.lattitude);
						station.setLocationName(RealTimeBusApplication.locationName);
						StationStore.store(CollectActivity.this, station, RealtimeManager.KEY_IS_SCHOOL);
						tvType.setText(RealTimeBusApplication.locationName);
					} else if (which == 1) {
						Intent intent = new Intent(CollectActivity.this,
								CheckPointFromMapActivity.class);
						// Nothing on this screen is updated on this path; the label changes only
						// when the station tab reloads the slots.
						intent.putExtra("type", 2);
						startActivity(intent);
					}
				}
			});
			sbuilder.create().show();
			break;
		case R.id.btnHDel:
			StationStore.clear(this, RealtimeManager.KEY_IS_HOME);
			StationCollect dhStation = StationStore.fetch(this, RealtimeManager.KEY_IS_HOME);
			String homeValue = dhStation.getLocationName();
			tvHTitle.setText(homeValue);
			break;
		case R.id.imgHSet:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("列表选择框");
			builder.setItems(mItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						StationCollect station = new StationCollect();
						station.setLon(RealTimeBusApplication.longtitude);
						station.setLat(RealTimeBusApplication.lattitude);
						station.setLocationName(RealTimeBusApplication.locationName);
						StationStore.store(CollectActivity.this, station, RealtimeManager.KEY_IS_HOME);
						// Logs the coordinates and place name that were just stored for home.
						Log.i("gwd", ""+RealTimeBusApplication.longtitude);
						Log.i("gwd", ""+RealTimeBusApplication.locationName);
						tvHTitle.setText(RealTimeBusApplication.locationName);
					} else if (which == 1) {
						Intent intent = new Intent(CollectActivity.this,
								CheckPointFromMapActivity.class);
						intent.putExtra("type", 0);
						startActivity(intent);
					}
				}
			});
			builder.create().show();
			break;
		case R.id.btnCDel:
			// Same clear-then-fetch order as for the school slot, applied to the company slot.
			StationStore.clear(this, RealtimeManager.KEY_IS_COMPANY);
			StationCollect dcStation = StationStore.fetch(this, RealtimeManager.KEY_IS_COMPANY);
			String companyValue = dcStation.getLocationName();
			tvCTitle.setText(companyValue);
			break;
		case R.id.imgCSet:
			AlertDialog.Builder cbuilder = new AlertDialog.Builder(this);
			cbuilder.setTitle("列表选择框");
			cbuilder.setItems(mItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						StationCollect station = new StationCollect();
						station.setLon(RealTimeBusApplication.longtitude);
						station.setLat(RealTimeBusApplication.lattitude);
						station.setLocationName(RealTimeBusApplication.locationName);
						StationStore.store(CollectActivity.this, station, RealtimeManager.KEY_IS_COMPANY);
						tvCTitle.setText(RealTimeBusApplication.locationName);
					} else if (which == 1) {
						Intent intent = new Intent(CollectActivity.this,
								CheckPointFromMapActivity.class);
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				}
			});
			cbuilder.create().show();
			break;
		default:
			break;
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_collect);
	}

	@Override
	public void initData() {
		// Runs before any tab is shown. Neither value is read again in this class.
		collect = this.getIntent().getStringExtra("collect");
		type = this.getIntent().getIntExtra("type", -1);

	}

	@Override
	public void initView() {
		tab_station = (Button) findViewById(R.id.tab_station);
		tab_line = (Button) findViewById(R.id.tab_line);
		tab_transfer = (Button) findViewById(R.id.tab_transfer);

		station_bar = findViewById(R.id.station_bar);
		linelist_bar = findViewById(R.id.linelist_bar);
		transfer_bar = findViewById(R.id.transfer_bar);

		sLine = findViewById(R.id.sLine);
		lLine = findViewById(R.id.lLine);
		tLine = findViewById(R.id.tLine);
		
		// Tapping a line row opens its detail with the line id, its name and its OppseId.
		lineListView = (ListView) findViewById(R.id.lineListView);
		lineAdapter = new LineListAdapter(CollectActivity.this,
				LineList, true);
		lineListView.setAdapter(lineAdapter);
		lineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String lineId = LineList.get(position).getId();
				String name = LineList.get(position).getName();
				String OppseId  = LineList.get(position).getOppseId();
				
				Intent intent = new Intent(CollectActivity.this,
						LineDetailForHListActivity.class);
				intent.putExtra("id", lineId);
				intent.putExtra("name", name);
				intent.putExtra("OppseId", OppseId);
				startActivity(intent);
			}

		});
		
		TransListView = (ListView) findViewById(R.id.TransListView);
		busCollectListAdapter=new BusCollectListAdapter(this,TransFerListData);
		TransListView.setAdapter(busCollectListAdapter);
		TransListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen transfer is passed through the static RealtimeManager.TransferData
				// rather than the Intent, so it must be set before startActivity.
				RealtimeManager.TransferData = TransFerListData.get(position);
				Intent intent = new Intent(CollectActivity.this, BusTransferDetailActivity.class);
				intent.putExtra("collect", "ok");
				startActivity(intent);
			}

		});
		
		imgAddType = (Button) findViewById(R.id.imgAddType);
		schoolLayout = (RelativeLayout) findViewById(R.id.schoolLayout);
		comLayout = (RelativeLayout) findViewById(R.id.comLayout);
		homeLayout = (RelativeLayout) findViewById(R.id.homeLayout);
		tvType = (TextView) findViewById(R.id.tvType);
		imgHSet = (ImageView) findViewById(R.id.imgHSet);
		imgCSet = (ImageView) findViewById(R.id.imgCSet);
		imgSet = (ImageView) findViewById(R.id.imgSet);
		btnHDel = (Button) findViewById(R.id.btnHDel);
		btnCDel = (Button) findViewById(R.id.btnCDel);
		btnDel = (Button) findViewById(R.id.btnDel);

		// The station tab starts out selected, but no list is loaded until a tab click runs, for
		// example through updateView.
		tab_station.setSelected(true);
		tab_line.setSelected(false);
		tab_transfer.setSelected(false);

		sLine.setBackgroundColor(getResources().getColor(
				R.color.tab_line_selected));
		lLine.setBackgroundColor(getResources().getColor(
				R.color.tab_line_normal));
		tLine.setBackgroundColor(getResources().getColor(
				R.color.tab_line_normal));
		// The station adapter is also given the application object, in addition to the shared
		// list.
		collectStationList = (MyListView) findViewById(R.id.collect_station_list);
		collectStationListAdapter = new collectStationListAdapter(this,
				collectStations, application);
		collectStationList.setAdapter(collectStationListAdapter);

		collectStationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String stationId = collectStations.get(position).getStationId();
				// Coordinates are passed as strings, made by string concatenation.
				String lon = collectStations.get(position).getLon() + "";
				String lat = collectStations.get(position).getLat() + "";
				// Rows with a null or empty station id ignore the tap; TextUtils.isEmpty covers
				// both cases.
				if (!TextUtils.isEmpty(stationId)) {
					String name = collectStations.get(position)
							.getLocationName();
					Intent intent = new Intent(CollectActivity.this,
							StationLineActivity.class);
					intent.putExtra("id", stationId);
					intent.putExtra("name", name);
					intent.putExtra("lon", lon);
					intent.putExtra("lat", lat);
					intent.putExtra("from", "nearstation");
					startActivity(intent);
				}
			}
		});
		
		collectStationList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder sbuilder = new AlertDialog.Builder(CollectActivity.this);
				sbuilder.setTitle("列表选择框");
				sbuilder.setItems(mDelItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes by position from a freshly loaded stored list, saves that list,
						// then copies it into the list on screen.
						List<StationCollect> stationList = RealtimeManager.getCollectSationList();
						StationCollect stationCollect = stationList.get(position);
						stationList.remove(stationCollect);
						RealtimeManager.SaveCollectSationList(stationList);
						updateData(stationList);
					}
				});
				sbuilder.create().show();
				// Returning true consumes the long press, so a normal item click does not follow
				// it.
				return true;
			}
			
		});
		imgAddType.setOnClickListener(this);
		imgHSet.setOnClickListener(this);
		imgCSet.setOnClickListener(this);
		imgSet.setOnClickListener(this);
		schoolLayout.setOnClickListener(this);
		// A long press on a slot row offers delete; it clears that slot and shows the value
		// fetched afterwards.
		schoolLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder sbuilder = new AlertDialog.Builder(CollectActivity.this);
				sbuilder.setTitle("列表选择框");
				sbuilder.setItems(mDelItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StationStore.clear(CollectActivity.this, RealtimeManager.KEY_IS_SCHOOL);
						StationCollect sStation = StationStore.fetch(CollectActivity.this, RealtimeManager.KEY_IS_SCHOOL);
						String schoolValue = sStation.getLocationName();
						tvType.setText(schoolValue);
					}
				});
				sbuilder.create().show();
				return false;
			}
		});
		
		comLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder sbuilder = new AlertDialog.Builder(CollectActivity.this);
				sbuilder.setTitle("列表选择框");
				sbuilder.setItems(mDelItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StationStore.clear(CollectActivity.this, RealtimeManager.KEY_IS_COMPANY);
						StationCollect cStation = StationStore.fetch(CollectActivity.this, RealtimeManager.KEY_IS_COMPANY);
						String companyValue = cStation.getLocationName();
						tvCTitle.setText(companyValue);
					}
				});
				sbuilder.create().show();
				return false;
			}
		});
		
		homeLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder sbuilder = new AlertDialog.Builder(CollectActivity.this);
				sbuilder.setTitle("列表选择框");
				sbuilder.setItems(mDelItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StationStore.clear(CollectActivity.this, RealtimeManager.KEY_IS_HOME);
						StationCollect hStation = StationStore.fetch(CollectActivity.this, RealtimeManager.KEY_IS_HOME);
						String homeValue = hStation.getLocationName();
						tvHTitle.setText(homeValue);
					}
				});
				sbuilder.create().show();
				return false;
			}
		});
		comLayout.setOnClickListener(this);
		homeLayout.setOnClickListener(this);
		btnHDel.setOnClickListener(this);
		btnCDel.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		
		tab_station.setOnClickListener(this);
		tab_line.setOnClickListener(this);
		tab_transfer.setOnClickListener(this);
		// These two labels are looked up last; they are read only from click callbacks, which run
		// after initView returns.
		tvHTitle = (TextView) findViewById(R.id.tvHTitle);
		tvCTitle = (TextView) findViewById(R.id.tvCTitle);

	}

	@Override
	public void saveData() {

	}

	@Override
	public void freeData() {
		
	}

	@Override
	public void updateView() {
		// Re-clicks whichever tab is selected, which reloads that tab's data and redraws it; only
		// one tab is selected at a time.
		if (tab_station.isSelected())
			tab_station.performClick();
		if (tab_line.isSelected())
			tab_line.performClick();
		if (tab_transfer.isSelected())
			tab_transfer.performClick();
	}
	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}
	/**
	 * Replaces the rows on screen with the given list in place and redraws the adapter.
	 */
	public void updateData(List<StationCollect> stationList) {
		collectStations.clear();
		collectStations.addAll(stationList);
		collectStationListAdapter.notifyDataSetChanged();
	}
	public void delData(List<StationCollect> stationList) {

	}
}
