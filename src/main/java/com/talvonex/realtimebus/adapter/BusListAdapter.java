/*
 * Binds TransferList routes to rows of bus_list_item in the same way as the saved-route list, but
 * without start and end places, and with a 1-based serial number on each row. Each row reuses a
 * ViewHodler cached in the view's tag and reads TransFerListData afresh on every getView call.
 */
package com.talvonex.realtimebus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.model.Transfer;
import com.talvonex.realtimebus.model.TransferList;

import java.util.List;

public class BusListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	public List<TransferList> TransFerListData = null;

	public BusListAdapter(Context context,
			List<TransferList> TransFerListData) {
		this.layoutInflater = LayoutInflater.from(context);
		this.TransFerListData = TransFerListData;
	}

	public int getCount() {
		return TransFerListData.size();
	}

	public Object getItem(int position) {
		return TransFerListData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder = null;
		// A new row is inflated only when no recycled view is passed in, and its holder is stored
		// as the tag for later reuse.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.bus_list_item,
					null);
			holder = new ViewHodler();
			holder.tvStart = (TextView) convertView.findViewById(R.id.tvStart);
			holder.tvArrow = (TextView) convertView.findViewById(R.id.tvArrow);
			holder.tvEnd = (TextView) convertView.findViewById(R.id.tvEnd);
			holder.tvTip = (TextView) convertView.findViewById(R.id.tvTip);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			holder.tvSerial = (TextView) convertView.findViewById(R.id.tvSerial);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}

		// The expression is evaluated left to right as int addition first and string concatenation
		// second, so position 0 shows 1, not 01.
		holder.tvSerial.setText(position+1 +"");
		String count =TransFerListData.get(position).getValue();
		List<Transfer> list =TransFerListData.get(position).getList();
		// With exactly one Transfer the route is direct: the first line name is shown, and the
		// arrow and end line are hidden.
		if(list!=null && list.size()==1){
			holder.tvTip.setText("直达");
			holder.tvStart.setText(list.get(0).getLineName());
			holder.tvArrow.setVisibility(View.GONE);
			holder.tvEnd.setVisibility(View.GONE);
		}
		else if(list!=null && list.size()!=1){
			holder.tvTip.setText("换乘"+(list.size()-1)+"次");
			holder.tvStart.setText(list.get(0).getLineName());
			holder.tvArrow.setVisibility(View.VISIBLE);
			holder.tvEnd.setVisibility(View.VISIBLE);
			holder.tvEnd.setText(list.get(list.size()-1).getLineName());
		}

		// The count String is inserted into the station-total text unchanged.
		holder.tvCount.setText("共"+ count+"站");

		return convertView;
	}

	/**
	 * Caches one row's views; tvSerial is the only field not shared with the saved-route holder.
	 */
	private class ViewHodler {
		public TextView tvSerial;
		
		public TextView tvStart;
		public TextView tvArrow;
		public TextView tvEnd;
		public TextView tvTip;
		public TextView tvCount;
	}
}
