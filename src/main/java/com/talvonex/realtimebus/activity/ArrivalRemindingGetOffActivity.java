/*
 * Lets the user choose how many stops before the destination a get-off reminder should fire, and
 * manage the list of active get-off reminders. The choice is an int stored in shared preferences
 * under one key. 0 means 即将到站 and n means n stops ahead. Both the picker dialog and the row taps
 * write that int and update the summary text. The reminder list is a local copy of
 * RealtimeManager's list that backs the adapter. initListData refills it, and swiping a row
 * cancels that reminder's timer, removes it from the manager's list and saves the list.
 */
package com.talvonex.realtimebus.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.adapter.GetOffListAdapter;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.GetOffData;
import com.talvonex.realtimebus.model.MyTimer;
import com.talvonex.realtimebus.utils.yLog;
import com.talvonex.realtimebus.view.ListViewSwipeGesture;

import java.util.ArrayList;
import java.util.List;

public class ArrivalRemindingGetOffActivity extends AbsActivity {

	private ImageView imgBack,imgClearAll;
	private TextView tvSetValue,tvArrivalling,tvOne,tvTwo,tvThree,tvFour,tvFive;
	private RelativeLayout layoutTitle,layoutArrivalling,layoutOne,layoutTwo,layoutThree,layoutFour,layoutFive;
	private LinearLayout layoutAll;
	private ListView lvList;
	private LinearLayout emptyLayout;
	
	/**
	 * Stop count loaded in initData, defaulting to 2 when no preference exists. Only initView
	 * reads it, to build the summary text, so initData has to have run first.
	 */
	private int setValue;
	private boolean isAnimation;
	
	/**
	 * Picker labels indexed by stop count. Index 0 is the arrival-imminent option and index n is n
	 * stops ahead, so the dialog's which value can be saved as is.
	 */
	final String mItems[] = {
			"即将到站","提前1个站","提前2个站","提前3个站","提前4个站","提前5个站","提前6个站","提前7个站","提前8个站","提前9个站","提前10个站"
	};
	
	/**
	 * Backing list handed to the adapter. initListData mutates this same instance so the adapter
	 * sees the changes, so the field must not be reassigned.
	 */
	private List<GetOffData> getOffListdata = new ArrayList<GetOffData>();
	private GetOffListAdapter adapter;
	
	@Override
	public boolean handleMessage(Message arg0) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imgBack:
			finish();
			break;
		case R.id.layoutTitle:
            // Offers all eleven options from 0 to 10, while the fixed rows below only cover 0 to
            // 5.
            AlertDialog.Builder builder = new AlertDialog.Builder(ArrivalRemindingGetOffActivity.this);

            builder.setTitle("选择站数");
			builder.setItems(mItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both branches store which itself and differ only in the label. For example,
					// which = 3 saves 3 and shows 提前3个站. The per-row 已选择 markers are not touched
					// here.
					if(0 == which){
						preferences.edit().putInt(RealtimeManager.KEY_IS_ARRIVAL_GETOFF_SETTING, 0).commit();
						tvSetValue.setText("即将到站");
					} else {
						preferences.edit().putInt(RealtimeManager.KEY_IS_ARRIVAL_GETOFF_SETTING, which).commit();
						tvSetValue.setText("提前"+which+"个站");
					}
				}
			});
            AlertDialog dialog1 = builder.create();
            dialog1.show();
			break;
		// Each row case marks itself 已选择 in red and hides the markers of the other five rows. It
		// then saves its count (the arrival row saves 0, rows One to Five save 1 to 5) and updates
		// the summary. commit() writes synchronously before the click returns.
		case R.id.layoutArrivalling:
			tvArrivalling.setTextColor(getResources().getColor(R.color.red_light));
			tvArrivalling.setText("已选择");
			tvArrivalling.setVisibility(View.VISIBLE);
			tvOne.setVisibility(View.GONE);
			tvTwo.setVisibility(View.GONE);
			tvThree.setVisibility(View.GONE);
			tvFour.setVisibility(View.GONE);
			tvFive.setVisibility(View.GONE);
			preferences.edit().putInt(RealtimeManager.KEY_IS_ARRIVAL_GETOFF_SETTING, 0).commit();
			tvSetValue.setText("即将到站");
			break;
		case R.id.layoutOne:
			tvOne.setTextColor(getResources().getColor(R.color.red_light));
			tvOne.setText("已选择");
			tvArrivalling.setVisibility(View.GONE);
			tvOne.setVisibility(View.VISIBLE);
			tvTwo.setVisibility(View.GONE);
			tvThree.setVisibility(View.GONE);
			tvFour.setVisibility(View.GONE);
			tvFive.setVisibility(View.GONE);
			preferences.edit().putInt(RealtimeManager.KEY_IS_ARRIVAL_GETOFF_SETTING, 1).commit();
			tvSetValue.setText("提前1个站");
			break;
		case R.id.layoutTwo:
			tvTwo.setTextColor(getResources().getColor(R.color.red_light));
			tvTwo.setText("已选择");
			tvArrivalling.setVisibility(View.GONE);
			tvOne.setVisibility(View.GONE);
			tvTwo.setVisibility(View.VISIBLE);
			tvThree.setVisibility(View.GONE);
			tvFour.setVisibility(View.GONE);
			tvFive.setVisibility(View.GONE);
			tvSetValue.setText("提前2个站");
			preferences.edit().putInt(RealtimeManager.KEY_IS_ARRIVAL_GETOFF_SETTING, 2).commit();
			break;
		case R.id.layoutThree:
			tvThree.setTextColor(getResources().getColor(R.color.red_light));
			tvThree.setText("已选择");
			tvArrivalling.setVisibility(View.GONE);
			tvOne.setVisibility(View.GONE);
			tvTwo.setVisibility(View.GONE);
			tvThree.setVisibility(View.VISIBLE);
			tvFour.setVisibility(View.GONE);
			tvFive.setVisibility(View.GONE);
			tvSetValue.setText("提前3个站");
			preferences.edit().putInt(RealtimeManager.KEY_IS_ARRIVAL_GETOFF_SETTING, 3).commit();
			break;
		case R.id.layoutFour:
			tvFour.setTextColor(getResources().getColor(R.color.red_light));
			tvFour.setText("已选择");
			tvArrivalling.setVisibility(View.GONE);
			tvOne.setVisibility(View.GONE);
			tvTwo.setVisibility(View.GONE);
			tvThree.setVisibility(View.GONE);
			tvFour.setVisibility(View.VISIBLE);
			tvFive.setVisibility(View.GONE);
			tvSetValue.setText("提前4个站");
			preferences.edit().putInt(RealtimeManager.KEY_IS_ARRIVAL_GETOFF_SETTING, 4).commit();
			break;
		case R.id.layoutFive:
			tvFive.setTextColor(getResources().getColor(R.color.red_light));
			tvFive.setText("已选择");
			tvArrivalling.setVisibility(View.GONE);
			tvOne.setVisibility(View.GONE);
			tvTwo.setVisibility(View.GONE);
			tvThree.setVisibility(View.GONE);
			tvFour.setVisibility(View.GONE);
			tvFive.setVisibility(View.VISIBLE);
			tvSetValue.setText("提前5个站");
			preferences.edit().putInt(RealtimeManager.KEY_IS_ARRIVAL_GETOFF_SETTING, 5).commit();
			break;
		case R.id.imgClearAll:
			//清空所有数据
			Dialog alertDialog = new AlertDialog.Builder(this).
					setTitle("请选择").
					setMessage("您确定清空所有下车提醒吗？").
					setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clear the manager's stored reminders first, then reload, so the
							// local copy mirrors the now-empty list and the empty view appears.
							RealtimeManager.clearGetOffList();
							initListData();
						}
					}).
					setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).
					create();
			alertDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_arrival_getoff);
	}

	@Override
	public void initData() {
		// When the key has never been written, the summary starts at 提前2个站.
		setValue = preferences.getInt(RealtimeManager.KEY_IS_ARRIVAL_GETOFF_SETTING, 2);
	}

	@Override
	public void initView() {
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgClearAll = (ImageView) findViewById(R.id.imgClearAll);
		tvSetValue = (TextView) findViewById(R.id.tvSetValue);
		
		
		layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
		layoutAll = (LinearLayout) findViewById(R.id.layoutAll);
		
		layoutArrivalling = (RelativeLayout) findViewById(R.id.layoutArrivalling);
		tvArrivalling = (TextView) findViewById(R.id.tvArrivalling);
		layoutOne = (RelativeLayout) findViewById(R.id.layoutOne);
		tvOne = (TextView) findViewById(R.id.tvOne);
		layoutTwo = (RelativeLayout) findViewById(R.id.layoutTwo);
		tvTwo = (TextView) findViewById(R.id.tvTwo);
		layoutThree = (RelativeLayout) findViewById(R.id.layoutThree);
		tvThree = (TextView) findViewById(R.id.tvThree);
		layoutFour = (RelativeLayout) findViewById(R.id.layoutFour);
		tvFour = (TextView) findViewById(R.id.tvFour);
		layoutFive = (RelativeLayout) findViewById(R.id.layoutFive);
		tvFive = (TextView) findViewById(R.id.tvFive);
		
		layoutTitle.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		layoutArrivalling.setOnClickListener(this);
		layoutOne.setOnClickListener(this);
		layoutTwo.setOnClickListener(this);
		layoutThree.setOnClickListener(this);
		layoutFour.setOnClickListener(this);
		layoutFive.setOnClickListener(this);
		imgClearAll.setOnClickListener(this);
		
		// Values 0 to 10 get the same labels as mItems. Any other stored value, such as a negative
		// number, shows 未选择.
		if(setValue==0){
			tvSetValue.setText("即将到站");
		}
		else if(1 == setValue){
			tvSetValue.setText("提前1个站");
		}
		else if(2 == setValue){
			tvSetValue.setText("提前2个站");
		}
		else if(3 == setValue){
			tvSetValue.setText("提前3个站");
		}
		else if(4 == setValue){
			tvSetValue.setText("提前4个站");
		}
		else if(5 == setValue){
			tvSetValue.setText("提前5个站");
		}
		else if(6 == setValue){
			tvSetValue.setText("提前6个站");
		}
		else if(7 == setValue){
			tvSetValue.setText("提前7个站");
		}
		else if(8 == setValue){
			tvSetValue.setText("提前8个站");
		}
		else if(9 == setValue){
			tvSetValue.setText("提前9个站");
		}
		else if(10 == setValue){
			tvSetValue.setText("提前10个站");
		}

		else{
			tvSetValue.setText("未选择");
		}
		
		//实时更新相关list
		lvList = (ListView) findViewById(R.id.lvList);
		// The adapter holds getOffListdata itself, which is why initListData refills the list in
		// place rather than building a new one.
		adapter = new GetOffListAdapter(this, getOffListdata);
		lvList.setAdapter(adapter);
		// Swipes and taps on rows are reported to swipeListener. Among its callbacks, only the
		// half swipe does anything.
		ListViewSwipeGesture touchListener = new ListViewSwipeGesture(lvList, swipeListener, this);
		touchListener.SwipeType = ListViewSwipeGesture.Double; //设置为双向滑动删除
		lvList.setOnTouchListener(touchListener);
		emptyLayout = (LinearLayout) findViewById(R.id.empty);
		// The empty layout is shown automatically whenever the adapter has no rows, for example
		// right after clearing all reminders.
		lvList.setEmptyView(emptyLayout);// 设置空
	}

	@Override
	public void saveData() {
		
	}

	@Override
	public void freeData() {
		
	}

	@Override
	public void updateView() {
		// Reloads the reminder list whenever the view is updated, so changes made to
		// RealtimeManager's list outside this screen show up.
		initListData();
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}
	//ListView滑动
		ListViewSwipeGesture.TouchCallbacks swipeListener = new ListViewSwipeGesture.TouchCallbacks() {
			@Override
			public void FullSwipeListView(int position) {
			}

			// Deletes the reminder at the swiped position by matching its line id against the
			// manager's list. Only the first match is removed. Its timer is flagged as cancelled
			// and then cancelled before removal, and the shortened list is saved. If the manager's
			// list is null or empty, nothing is saved, but the view still reloads and the toast
			// still appears.
			@Override
			public void HalfSwipeListView(int position) {
				yLog.i("gwd", "position===" + position);
				
				List<GetOffData> GetOffDataLists = RealtimeManager.getGetOffDataList();

				if (GetOffDataLists != null && GetOffDataLists.size() > 0) {
					for (int i = 0; i < GetOffDataLists.size(); i++) {
						GetOffData data = GetOffDataLists.get(i);
						String id = data.getLineId();
						// position indexes the local copy shown on screen, not the manager's list.
						// For example, swiping the second row takes the line id of
						// getOffListdata.get(1) and searches for it in the manager's list.
						String recordId = getOffListdata.get(position).getLineId();
						if(id.equals(recordId)){
							MyTimer timer = data.getTimer();
							// The flag is set before cancel(), so the timer is already marked as
							// cancelled by the time it stops.
							timer.setCancel(true);
							timer.cancel();
							GetOffDataLists.remove(i);
							// Stops at the first match, which also keeps the loop from continuing
							// over a list that remove has just shortened.
							break;
						}
					}
					// The manager's list, now without the removed entry, is written back so the
					// deletion persists beyond this screen.
					RealtimeManager.SaveGetOffList(GetOffDataLists);

				}

				// Runs even when nothing matched, so the toast reports success whether or not a
				// reminder was removed.
				initListData();
				Toast.makeText(ArrivalRemindingGetOffActivity.this, "删除成功", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void OnClickListView(int position) {
			}

			@Override
			public void onDismiss(ListView listView, int[] reverseSortedPositions) {
			}

			@Override
			public void LoadDataForScroll(int count) {
			}
		};
		
		/**
		 * Replaces the local copy's contents with the manager's current list and tells the adapter
		 * to redraw. It needs the adapter created in initView, so it must not be called before
		 * initView has run.
		 */
		public void initListData(){
			getOffListdata.clear();
			getOffListdata.addAll(RealtimeManager.getGetOffDataList());
			adapter.notifyDataSetChanged();
		}

}
