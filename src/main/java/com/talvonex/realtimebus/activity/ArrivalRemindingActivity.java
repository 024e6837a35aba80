/*
 * Settings screen for how many stops before arrival the reminder fires, stored as an int under
 * RealtimeManager.KEY_IS_ARRIVAL_SETTING. initData reads the stored count with a default of 6, and
 * initView turns it into the summary label tvSetValue. The user changes it in one of two ways: a
 * dialog from the title row offering 0 to 10, or five option rows offering 0 to 5. Each choice is
 * committed to preferences immediately and the label is rewritten in the same click, so the
 * remaining lifecycle hooks have nothing to do.
 */
package com.talvonex.realtimebus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.manager.RealtimeManager;

public class ArrivalRemindingActivity extends AbsActivity {
	private ImageView imgBack;
	private RelativeLayout layoutTitle;
	private LinearLayout layoutAll;
	private RelativeLayout layoutArrivalling;
	private TextView tvArrivalling;
	private RelativeLayout layoutOne;
	private TextView tvOne;
	private RelativeLayout layoutTwo;
	private TextView tvTwo;
	private RelativeLayout layoutThree;
	private TextView tvThree;
	private RelativeLayout layoutFour;
	private TextView tvFour;
	private RelativeLayout layoutFive;
	private TextView tvFive;
	private boolean isAnimation;

	/**
	 * Stored stops-ahead count, read once in initData: 0 means "about to arrive" and 1 to 10 mean
	 * that many stops ahead. Clicks update tvSetValue directly and do not change this field.
	 */
	private int setValue;
	private TextView tvSetValue;

	/**
	 * Returning false means this activity does not consume any message sent to mainHandler.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The index the user taps in mItems is stored as the count, so the labels and stored
		// values stay aligned; for example, tapping the fourth item stores 3 and shows "提前3个站".
		case R.id.layoutTitle:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("选择站数");
			builder.setItems(mItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==0){
						// commit writes synchronously, so the new count is persisted before the
						// label changes and before the activity can pause.
						preferences.edit().putInt(RealtimeManager.KEY_IS_ARRIVAL_SETTING, 0).commit();
						tvSetValue.setText("即将到站");
					}else{
						preferences.edit().putInt(RealtimeManager.KEY_IS_ARRIVAL_SETTING, which).commit();
						tvSetValue.setText("提前"+ which +"个站");
					}
				}
			});
			builder.create().show();
			break;
		case R.id.imgBack:
			finish();
			break;
		// Each option row follows the same pattern: mark its own tag red with "已选择", show that
		// tag, hide the other five, store the row's count (0 to 5) and rewrite the summary label.
		// Only the index differs between rows.
		case R.id.layoutArrivalling:
			tvArrivalling.setTextColor(getResources().getColor(
					R.color.red_light));
			tvArrivalling.setText("已选择");
			tvArrivalling.setVisibility(View.VISIBLE);
			tvOne.setVisibility(View.GONE);
			tvTwo.setVisibility(View.GONE);
			tvThree.setVisibility(View.GONE);
			tvFour.setVisibility(View.GONE);
			tvFive.setVisibility(View.GONE);
			preferences.edit().putInt(RealtimeManager.KEY_IS_ARRIVAL_SETTING, 0).commit();
			tvSetValue.setText("即将到站");
			break;
		case R.id.layoutOne:
			tvOne.setTextColor(getResources().getColor(
					R.color.red_light));
			tvOne.setText("已选择");
			tvArrivalling.setVisibility(View.GONE);
			tvOne.setVisibility(View.VISIBLE);
			tvTwo.setVisibility(View.GONE);
			tvThree.setVisibility(View.GONE);
			tvFour.setVisibility(View.GONE);
			tvFive.setVisibility(View.GONE);
			preferences.edit().putInt(RealtimeManager.KEY_IS_ARRIVAL_SETTING, 1).commit();
			tvSetValue.setText("提前1个站");
			break;
		case R.id.layoutTwo:
			tvTwo.setTextColor(getResources().getColor(
					R.color.red_light));
			tvTwo.setText("已选择");
			tvArrivalling.setVisibility(View.GONE);
			tvOne.setVisibility(View.GONE);
			tvTwo.setVisibility(View.VISIBLE);
			tvThree.setVisibility(View.GONE);
			tvFour.setVisibility(View.GONE);
			tvFive.setVisibility(View.GONE);
			tvSetValue.setText("提前2个站");
			preferences.edit().putInt(RealtimeManager.KEY_IS_ARRIVAL_SETTING, 2).commit();
			break;
		case R.id.layoutThree:
			tvThree.setTextColor(getResources().getColor(
					R.color.red_light));
			tvThree.setText("已选择");
			tvArrivalling.setVisibility(View.GONE);
			tvOne.setVisibility(View.GONE);
			tvTwo.setVisibility(View.GONE);
			tvThree.setVisibility(View.VISIBLE);
			tvFour.setVisibility(View.GONE);
			tvFive.setVisibility(View.GONE);
			tvSetValue.setText("提前3个站");
			preferences.edit().putInt(RealtimeManager.KEY_IS_ARRIVAL_SETTING, 3).commit();
			break;
		case R.id.layoutFour:
			tvFour.setTextColor(getResources().getColor(
					R.color.red_light));
			tvFour.setText("已选择");
			tvArrivalling.setVisibility(View.GONE);
			tvOne.setVisibility(View.GONE);
			tvTwo.setVisibility(View.GONE);
			tvThree.setVisibility(View.GONE);
			tvFour.setVisibility(View.VISIBLE);
			tvFive.setVisibility(View.GONE);
			tvSetValue.setText("提前4个站");
			preferences.edit().putInt(RealtimeManager.KEY_IS_ARRIVAL_SETTING, 4).commit();
			break;
		case R.id.layoutFive:
			tvFive.setTextColor(getResources().getColor(
					R.color.red_light));
			tvFive.setText("已选择");
			tvArrivalling.setVisibility(View.GONE);
			tvOne.setVisibility(View.GONE);
			tvTwo.setVisibility(View.GONE);
			tvThree.setVisibility(View.GONE);
			tvFour.setVisibility(View.GONE);
			tvFive.setVisibility(View.VISIBLE);
			tvSetValue.setText("提前5个站");
			preferences.edit().putInt(RealtimeManager.KEY_IS_ARRIVAL_SETTING, 5).commit();
			break;

		default:
			break;
		}
	}
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_arrival);
	}

	@Override
	public void initData() {
		// When nothing has been stored yet, the default of 6 is used, so a first visit shows
		// "提前6个站".
		setValue = preferences.getInt(RealtimeManager.KEY_IS_ARRIVAL_SETTING, 6);
	}

	@Override
	public void initView() {
		// These lookups work only because the setContentView hook has already inflated
		// activity_arrival during onCreate.
		imgBack = (ImageView) findViewById(R.id.imgBack);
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
		// All clickable rows share this activity's onClick, which tells them apart by view id.
		layoutTitle.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		layoutArrivalling.setOnClickListener(this);
		layoutOne.setOnClickListener(this);
		layoutTwo.setOnClickListener(this);
		layoutThree.setOnClickListener(this);
		layoutFour.setOnClickListener(this);
		layoutFive.setOnClickListener(this);
		// Converts the stored count into the same text as the matching mItems entry for 0 to 10.
		// Any other value shows "未选择".
		if(setValue==0){
			tvSetValue.setText("即将到站");
		}else if(1==setValue){
			tvSetValue.setText("提前1个站");
		}else if(2==setValue){
			tvSetValue.setText("提前2个站");
		}else if(3==setValue){
			tvSetValue.setText("提前3个站");
		}else if(4==setValue){
			tvSetValue.setText("提前4个站");
		}else if(5==setValue){
			tvSetValue.setText("提前5个站");
		}else if(6==setValue){
			tvSetValue.setText("提前6个站");
		}else if(7==setValue){
			tvSetValue.setText("提前7个站");
		}else if(8==setValue){
			tvSetValue.setText("提前8个站");
		}else if(9==setValue){
			tvSetValue.setText("提前9个站");
		}else if(10==setValue){
			tvSetValue.setText("提前10个站");
		}else{
			tvSetValue.setText("未选择");
		}
		
		
	}

	/**
	 * Nothing needs saving on pause, because every choice is already committed inside onClick.
	 */
	@Override
	public void saveData() {

	}

	@Override
	public void freeData() {

	}

	@Override
	public void updateView() {

	}

	/**
	 * This screen posts no work to workHandler, so asynchronous messages are left unconsumed.
	 */
	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}
	
	/**
	 * Dialog choices, with 11 entries whose position equals the stored count, from 0 ("即将到站") to
	 * 10 stops ahead.
	 */
	final String[] mItems = { "即将到站", "提前1个站", "提前2个站", "提前3个站", "提前4个站",
			"提前5个站", "提前6个站", "提前7个站", "提前8个站", "提前9个站", "提前10个站" };

}
