/*
 * Binds a list of bus stations to row views for a line detail list, one row per station. For each
 * row, getView fills in the 1-based number and the station name and resets both bus icons. It then
 * replays every vehicle in the car list whose stop index matches the row, so initLineStatus picks
 * the bus icons, anchor images and text colours, and initDestStationView applies the destination
 * override last. Both helpers work on the shared holder field that getView has just set, so they
 * act on whichever row was bound most recently. The setters only store state, and rows change when
 * the list next redraws them.
 */
package com.talvonex.realtimebus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.CarPos;
import com.talvonex.realtimebus.model.Station;

import java.util.List;

/**
 *         线路详情适配器
 */
public class LineDetailListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context = null;
	private List<Station> stationList = null;
	private List<CarPos> carList = null;
	/**
	 * 1-based index of the rider's current station, compared against the 0-based row position; -1
	 * means there is no current station.
	 */
	private int currentStation = -1;
	/**
	 * When false, the destination marker is never drawn, whatever destStation holds.
	 */
	private boolean isGetOffToMind = false;
	/**
	 * 1-based like currentStation: destStation 4 marks the row at position 3.
	 */
	private int destStation = -1;
	/**
	 * Holder of the row being bound, overwritten on each getView call and read by initLineStatus
	 * and initDestStationView, so those helpers must run right after getView has set it.
	 */
	private ViewHodler holder;

	public LineDetailListAdapter(Context context, List<Station> stationList,
			List<CarPos> carList, int currentStation, boolean isGetOffToMind,
			int destStation) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		// The lists are stored as given, not copied; getCount and getView read stationList on
		// every call, so it must not be null.
		this.stationList = stationList;
		this.carList = carList;
		this.currentStation = currentStation;
		this.isGetOffToMind = isGetOffToMind;
		this.destStation = destStation;
	}

	/**
	 * 设置目的地站点
	 * */
	public void setDestStation(int destStation) {
		// Only stores the value; rows already drawn keep their look until the list redraws them,
		// for example after notifyDataSetChanged.
		this.destStation = destStation;
	}

	/**
	 * 设置是否下车提醒
	 * */
	public void SetIsGetOffToMind(boolean isGetOffToMind) {
		// Only stores the flag; it takes effect the next time initDestStationView runs for a row.
		this.isGetOffToMind = isGetOffToMind;
	}

	/**
	 * 设置当前站点
	 * */
	public void setCurrentStation(int currentStation) {
		// Only stores the index; anchors and colours change when rows are bound again.
		this.currentStation = currentStation;
	}

	public int getCount() {
		return stationList.size();
	}

	public Object getItem(int position) {
		return stationList.get(position);
	}

	public long getItemId(int position) {
		// The row id is just the position, so an id belongs to a slot in the list rather than to a
		// particular station.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A null convertView means no recycled row is available, so one is inflated and its child
		// views are cached in a holder tag so that later rebinds skip the findViewById lookups.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.horizontal_list_item,
					null);
			holder = new ViewHodler();

			holder.tvLineName = (TextView) convertView
					.findViewById(R.id.lineName);
			holder.imgCarOnStation = (ImageView) convertView
					.findViewById(R.id.imgCarOnStation);
			holder.imgCarOnLine = (ImageView) convertView
					.findViewById(R.id.imgCarOnLine);

			holder.imgAnchorone = (ImageView) convertView
					.findViewById(R.id.imgAnchorone);
			holder.imgAnchortwo = (ImageView) convertView
					.findViewById(R.id.imgAnchortwo);

			holder.tvNumber = (TextView) convertView
					.findViewById(R.id.tvNumber);

			holder.tvStationName = (TextView) convertView
					.findViewById(R.id.tvStationName);

			convertView.setTag(holder);
		} else {
			// Recycled row: its cached holder is reused, and every visible property must be set
			// again below because the view still shows the previous station's state.
			holder = (ViewHodler) convertView.getTag();
		}

		// Shown numbers are 1-based: position 0 displays 1.
		holder.tvNumber.setText((position + 1) + "");
		holder.tvStationName.setText(stationList.get(position).getName());

		// A reset pass with busPos and busPrevPos at -1 hides both bus icons and applies the
		// anchors and colours, so a recycled row never shows a stale bus when no car matches.
		initLineStatus(position, -1, -1, "0");

		// Each car whose pos equals this row reruns initLineStatus with its own values; when two
		// cars share a pos, the later one in carList decides the icons. A null or empty list
		// leaves the reset state.
		if ((carList != null) && (carList.size() > 0)) {
			for (int i = 0; i < carList.size(); i++) {
				CarPos carPos = carList.get(i);

				int pos = carPos.getPos();
				int busPos = carPos.getBusPos();
				int busPrevPos = carPos.getBusPrevPos();
				String status = carPos.getStatus();

				if (position == pos) {
					initLineStatus(position, busPos, busPrevPos, status);// 对View进行设置
				}

			}

		}

		return convertView;
	}

	/**
	 * 对View进行设置
	 * */
	private void initLineStatus(int position, int busPos, int busPrevPos,
			String status) {
		// busPos -1 with busPrevPos -1 means no bus at this row. busPos -1 with any other
		// busPrevPos shows the bus between stations on imgCarOnLine. Any busPos other than -1
		// shows it at the station on imgCarOnStation. Only whether busPrevPos is -1 matters, not
		// its value.
		if (busPos == -1) {
			if (busPrevPos == -1) {
				holder.imgCarOnLine.setVisibility(View.INVISIBLE);
				holder.imgCarOnStation.setVisibility(View.INVISIBLE);
			} else {
				holder.imgCarOnLine.setVisibility(View.VISIBLE);
				holder.imgCarOnStation.setVisibility(View.INVISIBLE);
				// Status strings 0 to 3 each select a load drawable; any other string leaves
				// whatever image the view already held.
				if ("0".equals(status)) {
					holder.imgCarOnLine.setImageResource(R.drawable.bus_no);
				} else if ("1".equals(status)) {
					holder.imgCarOnLine.setImageResource(R.drawable.bus_free);
				} else if ("2".equals(status)) {
					holder.imgCarOnLine.setImageResource(R.drawable.bus_more);
				} else if ("3".equals(status)) {
					holder.imgCarOnLine.setImageResource(R.drawable.bus_full);
				}

			}
		} else {
			// The bus is at the station, so only the on-station icon is shown, with the same
			// status-to-drawable choice as above.
			holder.imgCarOnLine.setVisibility(View.INVISIBLE);
			holder.imgCarOnStation.setVisibility(View.VISIBLE);
			if ("0".equals(status)) {
				holder.imgCarOnStation.setImageResource(R.drawable.bus_no);
			} else if ("1".equals(status)) {
				holder.imgCarOnStation.setImageResource(R.drawable.bus_free);
			} else if ("2".equals(status)) {
				holder.imgCarOnStation.setImageResource(R.drawable.bus_more);
			} else if ("3".equals(status)) {
				holder.imgCarOnStation.setImageResource(R.drawable.bus_full);
			}
		}

		// currentStation is 1-based against the 0-based position, and -1 means none. With five
		// stations and currentStation 3, position 0 gets the start anchor, 1 the front style, 2
		// the current marker, 3 the behind style and 4 the end anchor. Only the last row hides the
		// second anchor, so a recycled row shows it again first.
		holder.imgAnchortwo.setVisibility(View.VISIBLE);
		// There are three layouts: the current station is the first one, the last one, or any
		// other value. With one station and currentStation 1, only the position 0 branch below
		// runs.
		if (currentStation != -1) {
			if (currentStation == 1) {
				if (position == 0) {
					holder.imgAnchorone.setImageDrawable(context
							.getResources().getDrawable(
									R.drawable.current_location));
					holder.imgAnchortwo
							.setImageDrawable(context
									.getResources()
									.getDrawable(
											R.drawable.line_detail_anchor_behind_1));
					holder.tvStationName
							.setTextColor(context
									.getResources()
									.getColor(
											R.color.station_status_current));
					holder.tvNumber
							.setTextColor(context
									.getResources()
									.getColor(
											R.color.station_status_current));
				} else if (position == stationList.size() - 1) {
					holder.imgAnchorone
							.setImageDrawable(context
									.getResources()
									.getDrawable(
											R.drawable.line_detail_anchor_behind_end));
					holder.imgAnchortwo.setVisibility(View.INVISIBLE);

					holder.tvStationName.setTextColor(context.getResources()
							.getColor(R.color.station_status_end));
					holder.tvNumber.setTextColor(context.getResources()
							.getColor(R.color.station_status_end));
				} else if (position != 0 && position != stationList.size() - 1) {
					// Every remaining row lies after a current first station, so it takes the
					// behind anchors and the end colour.
					holder.imgAnchorone
							.setImageDrawable(context
									.getResources()
									.getDrawable(
											R.drawable.line_detail_anchor_behind));
					holder.imgAnchortwo
							.setImageDrawable(context
									.getResources()
									.getDrawable(
											R.drawable.line_detail_anchor_behind_1));

					holder.tvStationName.setTextColor(context.getResources()
							.getColor(R.color.station_status_end));
					holder.tvNumber.setTextColor(context.getResources()
							.getColor(R.color.station_status_end));
				}
			} else if (currentStation == stationList.size()) {

				// The current station is the last one: the first and middle rows take the front
				// style and the last row takes the current marker.
				if (position == 0) {
					holder.imgAnchorone.setImageDrawable(context
							.getResources().getDrawable(
									R.drawable.line_detail_anchor_front_start));
					holder.imgAnchortwo.setImageDrawable(context
							.getResources().getDrawable(
									R.drawable.line_detail_anchor_front_1));
					holder.tvStationName.setTextColor(context.getResources()
							.getColor(R.color.station_status_before));
					holder.tvNumber.setTextColor(context.getResources()
							.getColor(R.color.station_status_before));
				} else if (position == stationList.size() - 1) {
					holder.imgAnchorone.setImageDrawable(context
							.getResources().getDrawable(
									R.drawable.current_location));
					holder.imgAnchortwo.setVisibility(View.INVISIBLE);
					holder.tvStationName.setTextColor(context.getResources()
							.getColor(R.color.station_status_current));
					holder.tvNumber.setTextColor(context.getResources()
							.getColor(R.color.station_status_current));
				} else if (position != 0 && position != stationList.size() - 1) {
					holder.imgAnchorone
							.setImageDrawable(context
									.getResources()
									.getDrawable(
											R.drawable.line_detail_anchor_front));
					holder.imgAnchortwo
							.setImageDrawable(context
									.getResources()
									.getDrawable(
											R.drawable.line_detail_anchor_front_1));
					holder.tvStationName.setTextColor(context.getResources()
							.getColor(R.color.station_status_before));
					holder.tvNumber.setTextColor(context.getResources()
							.getColor(R.color.station_status_before));
				}
			} else {
				// This branch also takes out-of-range values. With five stations and
				// currentStation 7, positions 1 to 3 satisfy position + 1 < 7 and take the front
				// style, while position 4 still gets the end anchor. With currentStation 0,
				// positions 1 to 3 take the behind style.
				if (position == 0) {
					holder.imgAnchorone.setImageDrawable(context
							.getResources().getDrawable(
									R.drawable.line_detail_anchor_front_start));
					holder.imgAnchortwo.setImageDrawable(context
							.getResources().getDrawable(
									R.drawable.line_detail_anchor_front_1));
					holder.tvStationName.setTextColor(context.getResources()
							.getColor(R.color.station_status_before));
					holder.tvNumber.setTextColor(context.getResources()
							.getColor(R.color.station_status_before));
				} else if (position == stationList.size() - 1) {
					holder.imgAnchorone
							.setImageDrawable(context
									.getResources()
									.getDrawable(
											R.drawable.line_detail_anchor_behind_end));
					holder.imgAnchortwo.setVisibility(View.INVISIBLE);

					holder.tvStationName.setTextColor(context.getResources()
							.getColor(R.color.station_status_end));
					holder.tvNumber.setTextColor(context.getResources()
							.getColor(R.color.station_status_end));
				} else if ((position + 1 < currentStation) && (position > 0)) {
					holder.imgAnchorone
							.setImageDrawable(context
									.getResources()
									.getDrawable(
											R.drawable.line_detail_anchor_front));
					holder.imgAnchortwo
							.setImageDrawable(context
									.getResources()
									.getDrawable(
											R.drawable.line_detail_anchor_front_1));
					holder.tvStationName.setTextColor(context.getResources()
							.getColor(R.color.station_status_before));
					holder.tvNumber.setTextColor(context.getResources()
							.getColor(R.color.station_status_before));
				} else if (position + 1 == currentStation) {
					// Only the row where position + 1 equals currentStation gets the current
					// marker and colour.
					holder.imgAnchorone.setImageDrawable(context
							.getResources().getDrawable(
									R.drawable.current_location));
					holder.imgAnchortwo
							.setImageDrawable(context
									.getResources()
									.getDrawable(
											R.drawable.line_detail_anchor_behind_1));
					holder.tvStationName
							.setTextColor(context
									.getResources()
									.getColor(
											R.color.station_status_current));
					holder.tvNumber
							.setTextColor(context
									.getResources()
									.getColor(
											R.color.station_status_current));
				} else if ((position + 1) > currentStation
						&& position < stationList.size() - 1) {
					// The extra bound on position keeps the last row out, so it keeps the end
					// anchor chosen earlier.
					holder.imgAnchorone
							.setImageDrawable(context
									.getResources()
									.getDrawable(
											R.drawable.line_detail_anchor_behind));
					holder.imgAnchortwo
							.setImageDrawable(context
									.getResources()
									.getDrawable(
											R.drawable.line_detail_anchor_behind_1));
					holder.tvStationName.setTextColor(context.getResources()
							.getColor(R.color.station_status_end));
					holder.tvNumber.setTextColor(context.getResources()
							.getColor(R.color.station_status_end));
				}
			}
		} else {
			// With currentStation -1, position + 1 can never be below or equal to -1, so only the
			// first, last and behind branches can match; with five stations, positions 1 to 3 all
			// take the behind style.
			if (position == 0) {
				holder.imgAnchorone.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.line_detail_anchor_front_start));
				holder.imgAnchortwo.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.line_detail_anchor_front_1));
				holder.tvStationName.setTextColor(context.getResources()
						.getColor(R.color.station_status_before));
				holder.tvNumber.setTextColor(context.getResources().getColor(
						R.color.station_status_before));
			} else if (position == stationList.size() - 1) {
				holder.imgAnchorone
						.setImageDrawable(context.getResources().getDrawable(
								R.drawable.line_detail_anchor_behind_end));

				holder.imgAnchortwo.setVisibility(View.INVISIBLE);
				holder.tvStationName.setTextColor(context.getResources()
						.getColor(R.color.station_status_end));
				holder.tvNumber.setTextColor(context.getResources().getColor(
						R.color.station_status_end));
			} else if ((position + 1 < currentStation) && (position > 0)) {
				holder.imgAnchorone.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.line_detail_anchor_front));
				holder.imgAnchortwo.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.line_detail_anchor_front_1));
				holder.tvStationName.setTextColor(context.getResources()
						.getColor(R.color.station_status_before));
				holder.tvNumber.setTextColor(context.getResources().getColor(
						R.color.station_status_before));
			} else if (position + 1 == currentStation) {
				holder.imgAnchorone.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.current_location));
				holder.imgAnchortwo.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.line_detail_anchor_behind_1));
				holder.tvStationName
						.setTextColor(context.getResources().getColor(
								R.color.station_status_current));
				holder.tvNumber.setTextColor(context.getResources().getColor(
						R.color.station_status_current));
			} else if ((position + 1) > currentStation
					&& position < stationList.size() - 1) {
				holder.imgAnchorone.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.line_detail_anchor_behind));
				holder.imgAnchortwo.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.line_detail_anchor_behind_1));
				holder.tvStationName.setTextColor(context.getResources()
						.getColor(R.color.station_status_end));
				holder.tvNumber.setTextColor(context.getResources().getColor(
						R.color.station_status_end));
			}
		}

		// This runs last so that the destination marker replaces the anchor and colours chosen
		// above.
		initDestStationView(position);

	}

	/**
	 * 初始化目的地所在站点
	 * */
	public void initDestStationView(int position) {
		// destStation is 1-based: destStation 4 matches position 3. On no match nothing is
		// changed, and the row keeps the styling initLineStatus just applied.
		if ((destStation - 1) == position && isGetOffToMind) {
			holder.imgAnchorone.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.station_dest));
			holder.imgAnchorone.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// Minimum height and width of 20 are passed through RealtimeManager.dip2px with this
			// context before being applied.
			holder.imgAnchorone.setMinimumHeight(RealtimeManager.dip2px(
					context, 20.0F));
			holder.imgAnchorone.setMinimumWidth(RealtimeManager.dip2px(context,
					20.0F));
			holder.tvStationName.setTextColor(context.getResources().getColor(
					R.color.station_status_dest));
			holder.tvNumber.setTextColor(context.getResources().getColor(
					R.color.station_status_dest));
		}
	}

	/**
	 * Caches one row's child views and is stored as that row's tag, so each inflated row owns
	 * exactly one holder.
	 */
	private class ViewHodler {
		public TextView tvLineName;
		public TextView tvNumber;
		public TextView tvStationName;
		public ImageView imgCarOnStation;
		public ImageView imgCarOnLine;
		public ImageView imgAnchorone;
		public ImageView imgAnchortwo;

	}

}
