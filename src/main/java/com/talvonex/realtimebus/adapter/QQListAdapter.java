/*
 * Renders an expandable list of rides. Each group row shows a boarding stop, a line name with its
 * direction, a stop count and an alighting stop, and each group's children list the stops along
 * that ride. Group and child views are inflated from custom layouts with cached holders and filled
 * from transferList and carStationList. They are then passed to SimpleExpandableListAdapter, which
 * also binds the groupData and childData maps onto them through the from/to arrays. Children look
 * up their StationList in carStationList by group position, while groups find theirs by matching
 * line ID.
 */
package com.talvonex.realtimebus.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.RealTimeBusApplication;
import com.talvonex.realtimebus.model.StationList;
import com.talvonex.realtimebus.model.Transfer;
import com.talvonex.realtimebus.utils.yLog;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class QQListAdapter extends SimpleExpandableListAdapter {
	/**
	 * Used to inflate the row layouts and to load the arrow drawables.
	 */
	private Context context;
	private List<? extends List<? extends Map<String, ?>>> childData;
	private List<? extends Map<String, ?>> groupData;

	
	private ExpandableListView listView;
    private List<StationList> carStationList = null;
    private List<Transfer> transferList;
    private RealTimeBusApplication application;
	
	public QQListAdapter(Context context,
			List<? extends Map<String, ?>> groupData, int expandedGroupLayout,
			String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo,
			List<StationList> carStationList,List<Transfer> transferList,
			RealTimeBusApplication application) {
		
		super(context, groupData, expandedGroupLayout, groupFrom, groupTo,
				childData, childLayout, childFrom, childTo);
		this.context = context;
		this.childData = childData;
		this.groupData = groupData;
		this.carStationList=carStationList;
		this.transferList=transferList;
		this.application=application;
		
	}

	/**
	 * Caches the views of R.layout.child in the row's tag so recycled rows skip findViewById.
	 */
	public class ChildViewHolder {
		public View childUpLayout;
		public TextView tvCarStation ;
		public View childDownLayout;
		public TextView tvChildCarDown ;
	}

	/**
	 * Group-row counterpart of ChildViewHolder, holding the views of R.layout.group.
	 */
	public class GroupViewHolder {
		public View upLayout ;
		public TextView tvCarUp;
		public View lineLayout ;
		public TextView tvLineMessage;
		public TextView tvArrow;
		public View downLayout ;
		public TextView tvCarDown;
		public View seLayout;
		public TextView tvSeMessage;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
		
		ChildViewHolder  viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.child, null);
			viewHolder = new ChildViewHolder ();
			viewHolder.childUpLayout=convertView.findViewById(R.id.childUpLayout);
			viewHolder.tvCarStation = (TextView) convertView.findViewById(R.id.tvCarStation);
			viewHolder.childDownLayout=convertView.findViewById(R.id.childDownLayout);
			viewHolder.tvChildCarDown = (TextView) convertView.findViewById(R.id.tvChildCarDown);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolder ) convertView.getTag();
		}
		
		// Stops come from carStationList at the same index as the group, so that list must cover
		// every group position. The number of children itself comes from childData through the
		// superclass.
		StationList stationList = carStationList.get(groupPosition);
		int lastIndex=stationList.getStations().size()-1;
		// The last stop becomes the alighting row with the 站 suffix, the first stop gets no
		// visible content, and every other stop shows its name. For example, with 5 stops, child 0
		// is blank, children 1 to 3 are middle rows and child 4 is the alighting row. A
		// single-stop list takes this branch, because index 0 is also the last index.
		if(childPosition==lastIndex){
			viewHolder.childDownLayout.setVisibility(View.VISIBLE);
			viewHolder.tvChildCarDown.setText(stationList.getStations().get(childPosition).getName()+"站");
			viewHolder.childUpLayout.setVisibility(View.GONE);
		}else if(childPosition==0){	
			viewHolder.childUpLayout.setVisibility(View.GONE);
			viewHolder.childDownLayout.setVisibility(View.GONE);
			
		}else{
			viewHolder.childUpLayout.setVisibility(View.VISIBLE);
			viewHolder.childDownLayout.setVisibility(View.GONE);
			viewHolder.tvCarStation.setText(stationList.getStations().get(childPosition).getName());
		}

		yLog.i("gwd", "stationList.getStations()===="+stationList.getStations().get(childPosition).getName());
		// Passing the filled convertView lets the superclass reuse it and bind the child map onto
		// it instead of inflating a new view.
		return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
													
			ViewGroup parent) {
		
		GroupViewHolder  viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.group, null);
			viewHolder = new GroupViewHolder ();
			viewHolder.upLayout=convertView.findViewById(R.id.upLayout);
			viewHolder.tvCarUp = (TextView) convertView.findViewById(R.id.tvCarUp);
			viewHolder.lineLayout=convertView.findViewById(R.id.lineLayout);
			viewHolder.tvLineMessage = (TextView) convertView.findViewById(R.id.tvLineMessage);
			viewHolder.tvArrow = (TextView) convertView.findViewById(R.id.tvArrow);
			viewHolder.downLayout=convertView.findViewById(R.id.downLayout);
			viewHolder.tvCarDown = (TextView) convertView.findViewById(R.id.tvCarDown);
			viewHolder.seLayout=convertView.findViewById(R.id.seLayout);
			viewHolder.tvSeMessage = (TextView) convertView.findViewById(R.id.tvSeMessage);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder ) convertView.getTag();
		}
		Drawable arrowDrawable;
		if(isExpanded){
			// Expanded groups show an up arrow and hide the alighting row, which the last child
			// row then shows. Collapsed groups show a down arrow and keep the alighting row
			// visible.
			arrowDrawable = context.getResources().getDrawable(R.drawable.component_radar_viewmore_up_arrow);
			// setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
			// arrow would have zero size.
			arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
			viewHolder.tvArrow.setCompoundDrawables(null,null,arrowDrawable,null); 
			viewHolder.downLayout.setVisibility(View.GONE);
		}else{
			arrowDrawable = context.getResources().getDrawable(R.drawable.component_radar_viewmore_down_arrow);
			arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
			viewHolder.tvArrow.setCompoundDrawables(null,null,arrowDrawable,null);  
			viewHolder.downLayout.setVisibility(View.VISIBLE);
		}

		String lineId=transferList.get(groupPosition).getLineID();
		String lineName=transferList.get(groupPosition).getLineName();
		String stationNum=transferList.get(groupPosition).getStationNum();
		String lineEnd=transferList.get(groupPosition).getLineEnd();
		// Scans every StationList for the transfer's line ID. If several match, the texts from the
		// last one stay. If none match, the row keeps whatever text a recycled view last held.
		for(int i=0;i<carStationList.size();i++){
			StationList stationList = carStationList.get(i);
			if(lineId.equals(stationList.getLineId())){			
				viewHolder.tvCarUp.setText(stationList.getStations().get(0).getName()+"站");
				viewHolder.tvLineMessage.setText(lineName+"("+lineEnd+"方向)");
				viewHolder.tvArrow.setText(stationNum+"站");
				viewHolder.tvCarDown.setText(stationList.getStations().get(stationList.getStations().size()-1).getName()+"站");
			}
		}

		// As in getChildView, the superclass reuses this view and binds the group map onto it.
		return super.getGroupView(groupPosition, isExpanded, convertView, parent);
	}
}
