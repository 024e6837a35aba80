/*
 * Shows GetOffData entries as rows of manager_group_list_item_parent, each with a line name and a
 * destination station name. Rows are recycled by caching their two TextViews in a ViewHodler
 * stored as the view's tag.
 */
package com.talvonex.realtimebus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.model.GetOffData;

import java.util.List;

public class GetOffListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * The list is kept by reference, and its size is read on each getCount call.
	 */
	private List<GetOffData> getOffDataList;

	public GetOffListAdapter(Context context,
			List<GetOffData> getOffDataList) {
		this.context=context;
		this.layoutInflater = LayoutInflater.from(context);
		this.getOffDataList=getOffDataList;
	}

	public int getCount() {
		return getOffDataList.size();
	}

	public Object getItem(int position) {
		return getOffDataList.get(position);
	}

	/**
	 * The row id equals the position, so it is not tied to the item.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder = null;
		// A row is inflated and its views looked up only when no recycled view is given.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.manager_group_list_item_parent, null);
			holder = new ViewHodler();
			holder.tvLineName = (TextView) convertView
					.findViewById(R.id.lineName);
			holder.textStationName = (TextView) convertView
					.findViewById(R.id.textStationName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		// The position indexes the list directly and ranges from 0 to getCount() minus one.
		GetOffData getOffData=getOffDataList.get(position);
		holder.tvLineName.setText(getOffData.getLineName());
		holder.textStationName.setText(getOffData.getDestStationName());
		return convertView;
	}
	/**
	 * Holds a row's two TextViews between getView calls.
	 */
	private class ViewHodler{
		public TextView tvLineName;
		public TextView textStationName;
	}

}
