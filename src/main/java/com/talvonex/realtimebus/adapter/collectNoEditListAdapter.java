/*
 * Reuses the parent adapter's rows for a read-only list and hides the set and delete buttons after
 * each row is built.
 */
package com.talvonex.realtimebus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.RealTimeBusApplication;
import com.talvonex.realtimebus.model.StationCollect;

import java.util.List;

/**
 * 收藏站点 (只读): the rows of collectStationListAdapter without the set and delete buttons,
 * whose listeners cast the context to CollectActivity.
 */
public class collectNoEditListAdapter extends collectStationListAdapter {

	public collectNoEditListAdapter(Context ctx, List<StationCollect> stationList, RealTimeBusApplication application) {
		super(ctx, stationList, application);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Done after super.getView on every call, so whatever the parent binds to these buttons is
		// removed each time, on new and reused rows alike.
		View view = super.getView(position, convertView, parent);
		hide(view.findViewById(R.id.imgSet));
		hide(view.findViewById(R.id.btnDel));
		return view;
	}

	private void hide(View v) {
		v.setOnClickListener(null);
		v.setVisibility(View.GONE);
	}

}
