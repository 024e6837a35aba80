/*
 * Feeds a ListView from a list of NotifyData and binds each notice's title, content and publish
 * time into a row. Rows are inflated once and then reused. The ViewHolder stored as the view's tag
 * keeps the three TextViews, so getView looks them up only when convertView is null.
 */
package com.talvonex.realtimebus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.model.NotifyData;

import java.util.List;

/**
 * 通知列表: one row per notice, in list order.
 */
public class notifyListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<NotifyData> notifyList;

	public notifyListAdapter(Context ctx, List<NotifyData> notifyList) {
		layoutInflater = LayoutInflater.from(ctx);
		this.notifyList = notifyList;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return notifyList != null ? notifyList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return notifyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes when the list around it changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.notify_list_item, null);
			viewholder = new ViewHolder();
			viewholder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewholder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			viewholder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(viewholder);
		} else {
			// A reused view carries the holder set when it was inflated, so the lookups are not
			// repeated.
			viewholder = (ViewHolder) convertView.getTag();
		}
		NotifyData notifyData = notifyList.get(position);
		viewholder.tvTitle.setText(notifyData.getTitle());
		viewholder.tvContent.setText(notifyData.getContent());
		viewholder.tvTime.setText(notifyData.getPubTime());
		return convertView;
	}

	private class ViewHolder {
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvTime;
	}

}
