/*
 * Lists the buses approaching one station, with one row per entry of carDistanceToStationList,
 * each entry being how many stops that bus still is from currentStation. Each row shows an
 * estimated time from averageTime times the distance, the distance itself or an arriving label at
 * zero, and a badge marking the nearest or the nth bus. It also shows a text naming the station a
 * bus in carPosList has reached or passed when that bus's position matches the row's distance.
 * Rows are recycled through a ViewHodler tag.
 */
package com.talvonex.realtimebus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.model.CarPos;

import java.util.ArrayList;
import java.util.List;

public class CarNoticeAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	private List<CarPos> carPosList = new ArrayList<CarPos>();
	private List<Integer> carDistanceToStationList = new ArrayList<Integer>();
	private double averageTime = 0;
	/**
	 * The default of -1 is always replaced by the constructor argument.
	 */
	private int currentStation=-1;

	public CarNoticeAdapter(Context context,
			List<Integer> carDistanceToStationList,
			List<CarPos> carPosList,double averageTime,int currentStation) {
		this.context=context;
		this.layoutInflater = LayoutInflater.from(context);
		this.carDistanceToStationList = carDistanceToStationList;
		this.carPosList=carPosList;
		this.averageTime=averageTime;
		this.currentStation=currentStation;
	}

	/**
	 * The row count follows the distance list, not carPosList.
	 */
	public int getCount() {
		return carDistanceToStationList.size();
	}

	public Object getItem(int position) {
		return carDistanceToStationList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.busnotice_list_item, null);
			holder = new ViewHodler();
			holder.textTime = (TextView) convertView
					.findViewById(R.id.textTime);
			holder.textStation = (TextView) convertView
					.findViewById(R.id.textStation);
			holder.btnOrderNum = (Button) convertView
					.findViewById(R.id.btnOrderNum);
			holder.textStationName= (TextView) convertView
					.findViewById(R.id.textStationName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		int distance=carDistanceToStationList.get(position);
			// The product is truncated and then incremented; for example, averageTime 2.5 and
			// distance 3 give 7.5, then 7, then 8, and a distance of 0 gives 1.
			String time =String.valueOf((int)(averageTime*distance)+1);
			holder.textTime.setText(time);
			// The text size is set in both branches because a recycled row may carry the other
			// size.
			if(distance==0){
				holder.textStation.setTextSize(16f);
				holder.textStation.setText("即将到");
			}else{
				holder.textStation.setTextSize(30f);
				holder.textStation.setText(""+ distance);
			}
			// The first row is the nearest bus with a red bubble; other rows show their 1-based
			// order on a blue bubble.
			if(position==0){
				holder.btnOrderNum.setText("最近一辆");
				holder.btnOrderNum.setBackgroundResource(R.drawable.map_bubble_red);
			}
			else {
				holder.btnOrderNum.setText("第"+(position+1)+"辆");
				holder.btnOrderNum.setBackgroundResource(R.drawable.map_bubble_blue);
			}
			// Every car is checked: a car stopped at index pos is currentStation-(pos+1) stops
			// away, and a moving car is currentStation-(pos+2). For example, with currentStation
			// 10 and pos 6, a stopped car matches distance 3 and a moving car matches distance 2.
			// If several cars match, the last one's text remains.
			for(int i=0;i<carPosList.size();i++){
				CarPos carPos=carPosList.get(i);
				String stationName=carPos.getCarInStationName();
				boolean isOnStop=carPos.isOnStop();
				int pos=carPos.getPos();
				if(isOnStop){
					if(distance==(currentStation-(pos+1))){
						holder.textStationName
						.setText("已到"+stationName);
					}
				}
				else{
					if(distance==(currentStation-(pos+2))){
						holder.textStationName
						.setText("已过"+stationName);
					}
				}
			}
		return convertView;
	}
	private class ViewHodler {
		public TextView textTime;
		public TextView textStation;
		public Button btnOrderNum;
		public TextView textStationName;
	}

}
