/*
 * Binds saved TransferList routes to rows of collect_bus_list_item, showing the start and end
 * places, the first and last line names, a direct-or-transfer label and the station total. Rows
 * are recycled: when no old row is passed in, getView inflates one and caches its TextViews in a
 * ViewHodler set as the view's tag, and later calls read that holder back. The public
 * TransFerListData list is read on every call, so changes to it show on the next redraw.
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

public class BusCollectListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	public List<TransferList> TransFerListData = null;

	/**
	 * The context is used only to obtain the inflater; the list is kept by reference, not copied.
	 */
	public BusCollectListAdapter(Context context,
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
		// The row id is simply the position, so ids do not stay with an item when the list
		// changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.collect_bus_list_item,
					null);
			holder = new ViewHodler();
			holder.tvStartPos = (TextView) convertView.findViewById(R.id.tvStartPos);
			holder.tvEndPos = (TextView) convertView.findViewById(R.id.tvEndPos);
			
			holder.tvStart = (TextView) convertView.findViewById(R.id.tvStart);
			holder.tvArrow = (TextView) convertView.findViewById(R.id.tvArrow);
			holder.tvEnd = (TextView) convertView.findViewById(R.id.tvEnd);
			holder.tvTip = (TextView) convertView.findViewById(R.id.tvTip);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so no findViewById lookups are repeated.
			holder = (ViewHodler) convertView.getTag();
		}
		if (TransFerListData != null) {
			// When the start place is null, only the label prefix is shown, not the word null.
			if (TransFerListData.get(position).getStartPos() != null) {
				holder.tvStartPos.setText("起始地:"
						+ TransFerListData.get(position).getStartPos());
			} else {
				holder.tvStartPos.setText("起始地:");
			}
			
			holder.tvEndPos.setText("目的地:"
					+ TransFerListData.get(position).getEndPos());
			
			String value = TransFerListData.get(position).getValue();
			List<Transfer> list = TransFerListData.get(position).getList();
			// A single Transfer means a direct route, so only the first line name is shown and the
			// arrow and end fields are hidden.
			if (list != null && list.size() == 1) {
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
			
			// The station total is a String from the model, shown without parsing.
			holder.tvCount.setText("共" + value + "站");
		}

		return convertView;
	}

	/**
	 * Holds one row's TextViews so each inflated row is searched only once.
	 */
	private class ViewHodler {
		public TextView tvStartPos;
		public TextView tvEndPos;
		
		public TextView tvStart;
		public TextView tvArrow;
		public TextView tvEnd;
		public TextView tvTip;
		public TextView tvCount;
	}
}
