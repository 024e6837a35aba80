/*
 * Builds one ViewPager page per station, showing the 1-based station number, the station name, two
 * bus icons and a pair of anchor images whose drawables and text colours mark each station as
 * passed, current or still ahead. instantiateItem inflates a page, points the shared widget fields
 * at that page's views, and then calls initLineStatus. initLineStatus styles the route position
 * and ends by calling initDestStationView, which overrides the destination page when the get-off
 * reminder is on. currentStation and destStation are 1-based, while page positions are 0-based.
 * The setters only store values, which take effect when pages are next instantiated.
 */
package com.talvonex.realtimebus.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.CarPos;
import com.talvonex.realtimebus.model.Station;
import com.talvonex.realtimebus.utils.yLog;

import java.util.List;

public class LineDetailViewPagerAdapter extends PagerAdapter {

	private LayoutInflater layoutInflater;
	private List<Station> stationList = null;
	private List<CarPos> carList = null;
	/**
	 * 1-based index of the rider's current station. -1 means none, and then no page gets the
	 * current-location marker.
	 */
	private int currentStation = -1;
	/**
	 * Every instantiateItem call overwrites these widget references, so they point at the most
	 * recently inflated page. initLineStatus and initDestStationView style whichever page these
	 * fields last pointed to.
	 */
	private TextView tvLineName, tvStationName, tvNumber;
	private ImageView  imgCarOnStation , imgCarOnLine , imgAnchorone , imgAnchortwo;
	/**
	 * When true, the page at destStation is drawn with the destination marker and colour instead
	 * of its route styling.
	 */
	private boolean isGetOffToMind = false;
	/**
	 * 1-based index of the destination station; initDestStationView matches it when destStation -
	 * 1 equals the page position. -1 matches no page.
	 */
	private int destStation = -1; 
	private Context context;
	
	
	public LineDetailViewPagerAdapter(Context context,List<Station> stationList , List<CarPos> carList , int currentStation , boolean isGetOffToMind , int destStation) {
		super();
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.stationList = stationList;
		this.carList = carList;
		this.currentStation = currentStation;
		this.isGetOffToMind = isGetOffToMind; // 提醒下车状态
		this.destStation = destStation;
	}
	
	/**
	 * 功能描述：设置终点站点
	 * 
	 * @param destStation 终点站点
	 */
	public void setDestStation(int destStation)
	{
		this.destStation = destStation;
	}
	
	/**
	 * 功能描述：下车提醒
	 * 
	 * @param isGetOffToMind 是否提醒下车
	 */
	public void SetIsGetOffToMind(boolean isGetOffToMind)
	{
		this.isGetOffToMind = isGetOffToMind;
	}
	
	/**
	 * Like the other setters, this only stores the value. Pages already built keep their look
	 * until the pager rebuilds them, which getItemPosition's POSITION_NONE makes happen for every
	 * page on notifyDataSetChanged.
	 */
	public void setCurrentStation(int currentStation)
	{
		this.currentStation = currentStation;
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {

		// The pager is passed as parent only for layout parameters and the view is not attached
		// here, because it is added explicitly below.
		View imageLayout = layoutInflater.inflate(
				R.layout.horizontal_list_item, view, false);

		tvLineName = (TextView) imageLayout.findViewById(R.id.lineName);
		imgCarOnStation = (ImageView) imageLayout.findViewById(R.id.imgCarOnStation);
		imgCarOnLine = (ImageView) imageLayout.findViewById(R.id.imgCarOnLine);
        imgAnchorone = (ImageView) imageLayout.findViewById(R.id.imgAnchorone);
        imgAnchortwo = (ImageView) imageLayout.findViewById(R.id.imgAnchortwo);
		
		tvNumber = (TextView) imageLayout.findViewById(R.id.tvNumber);
		tvStationName = (TextView) imageLayout.findViewById(R.id.tvStationName);

		// Shows the 1-based station number, so page 0 displays 1.
		tvNumber.setText((position + 1) + "");
		// stationList must hold an element at every position; getCount ties the page count to its
		// size.
		tvStationName.setText(stationList.get(position).getName());

		// Applies the no-bus styling first, with both bus icons hidden, so every page gets its
		// anchors and colours even when no car is at this position.
		initLineStatus(position, -1, -1);

		// 车在哪一站的状态
		if (carList != null && carList.size() > 0) {
			for (int i = 0; i < carList.size(); i++) {
				CarPos carPos = carList.get(i);
				int pos = carPos.getPos();
				int busPos = carPos.getBusPos();
				int busPrevPos = carPos.getBusPrevPos();

				if (position == pos) {
				    yLog.i("dev", "pos===" + pos);        
					initLineStatus(position, busPos, busPrevPos);
				}
			}
		}

		// The returned view itself is the page key that destroyItem removes and isViewFromObject
		// compares against.
		view.addView(imageLayout, 0);
        
		return imageLayout;
	}

	/**
	 * 功能描述：初始化站点状态
	 */
	private void initLineStatus(int position, int busPos, int busPrevPos)
	{

		// Bus icons follow three cases. A busPos other than -1 shows the at-station icon. busPos
		// -1 with busPrevPos other than -1 shows the on-line icon. Both -1 hides both icons.
		if (busPos == -1) {

			if (busPrevPos == -1) {
				imgCarOnLine.setVisibility(View.INVISIBLE);
				imgCarOnStation.setVisibility(View.INVISIBLE);
			} else {
				imgCarOnLine.setVisibility(View.VISIBLE);
				imgCarOnStation.setVisibility(View.INVISIBLE);
			}

		} else {
			imgCarOnLine.setVisibility(View.INVISIBLE);
			imgCarOnStation.setVisibility(View.VISIBLE);
		}

		// Anchors and colours compare the 1-based currentStation with position + 1. Example with
		// five stations and currentStation 3: page 0 gets the front start anchor, page 1 (2 < 3)
		// front with the before colour, page 2 (3 == 3) the current-location marker, page 3 (4 > 3
		// and 3 < 4) behind with the end colour, and page 4 the behind end anchor with the second
		// anchor hidden.
		if (currentStation != -1) {
			// Current station is the first one: page 0 takes the marker, and every later page is
			// styled as still ahead.
			if (currentStation == 1) // 第一站
			{

				if (position == 0) {

					imgAnchorone.setImageDrawable(context.getResources().getDrawable(
							R.drawable.current_location));
					imgAnchortwo.setImageDrawable(context.getResources().getDrawable(
							R.drawable.line_detail_anchor_behind_1));
					tvStationName.setTextColor(context.getResources().getColor(
							R.color.station_status_current));
					tvNumber.setTextColor(context.getResources().getColor(
							R.color.station_status_current));

				}

				else if (position == stationList.size() - 1) {
					imgAnchorone.setImageDrawable(context.getResources().getDrawable(
							R.drawable.line_detail_anchor_behind_end));

					imgAnchortwo.setVisibility(View.INVISIBLE);
					tvStationName.setTextColor(context.getResources().getColor(
							R.color.station_status_end));
					tvNumber.setTextColor(context.getResources().getColor(
							R.color.station_status_end));

				}

				else if (position != 0 && position != stationList.size() - 1) {
					imgAnchorone.setImageDrawable(context.getResources().getDrawable(
							R.drawable.line_detail_anchor_behind));
					imgAnchortwo.setImageDrawable(context.getResources().getDrawable(
							R.drawable.line_detail_anchor_behind_1));
					tvStationName.setTextColor(context.getResources().getColor(
							R.color.station_status_end));
					tvNumber.setTextColor(context.getResources().getColor(
							R.color.station_status_end));

				}

			}

			else if (currentStation == stationList.size()) // 最后一站
			{

				if (position == 0) {
					imgAnchorone.setImageDrawable(context.getResources().getDrawable(
							R.drawable.line_detail_anchor_front_start));
					imgAnchortwo.setImageDrawable(context.getResources().getDrawable(
							R.drawable.line_detail_anchor_front_1));
					tvStationName.setTextColor(context.getResources().getColor(
							R.color.station_status_before));
					tvNumber.setTextColor(context.getResources().getColor(
							R.color.station_status_before));

				}

				else if (position == stationList.size() - 1) {
					imgAnchorone.setImageDrawable(context.getResources().getDrawable(
							R.drawable.current_location));

					imgAnchortwo.setVisibility(View.INVISIBLE);

					tvStationName.setTextColor(context.getResources().getColor(
							R.color.station_status_current));
					tvNumber.setTextColor(context.getResources().getColor(
							R.color.station_status_current));

				}

				else if (position != 0 && position != stationList.size() - 1) {
					imgAnchorone.setImageDrawable(context.getResources().getDrawable(
							R.drawable.line_detail_anchor_front));
					imgAnchortwo.setImageDrawable(context.getResources().getDrawable(
							R.drawable.line_detail_anchor_front_1));
					tvStationName.setTextColor(context.getResources().getColor(
							R.color.station_status_before));
					tvNumber.setTextColor(context.getResources().getColor(
							R.color.station_status_before));

				}

			}

			else {
				if (position == 0) {
					imgAnchorone.setImageDrawable(context.getResources().getDrawable(
							R.drawable.line_detail_anchor_front_start));
					imgAnchortwo.setImageDrawable(context.getResources().getDrawable(
							R.drawable.line_detail_anchor_front_1));
					tvStationName.setTextColor(context.getResources().getColor(
							R.color.station_status_before));
					tvNumber.setTextColor(context.getResources().getColor(
							R.color.station_status_before));

				}

				else if (position == stationList.size() - 1) {

					imgAnchorone.setImageDrawable(context.getResources().getDrawable(
							R.drawable.line_detail_anchor_behind_end));
					imgAnchortwo.setVisibility(View.INVISIBLE);

					tvStationName.setTextColor(context.getResources().getColor(
							R.color.station_status_end));
					tvNumber.setTextColor(context.getResources().getColor(
							R.color.station_status_end));

				}

				else if (position + 1 < currentStation && position > 0) {

					imgAnchorone.setImageDrawable(context.getResources().getDrawable(
							R.drawable.line_detail_anchor_front));
					imgAnchortwo.setImageDrawable(context.getResources().getDrawable(
							R.drawable.line_detail_anchor_front_1));
					tvStationName.setTextColor(context.getResources().getColor(
							R.color.station_status_before));
					tvNumber.setTextColor(context.getResources().getColor(
							R.color.station_status_before));
					
				}

				else if (position + 1 == currentStation) {

					imgAnchorone.setImageDrawable(context.getResources().getDrawable(
							R.drawable.current_location));
					imgAnchortwo.setImageDrawable(context.getResources().getDrawable(
							R.drawable.line_detail_anchor_behind_1));
					tvStationName.setTextColor(context.getResources().getColor(
							R.color.station_status_current));
					tvNumber.setTextColor(context.getResources().getColor(
							R.color.station_status_current));

				}

				else if (position + 1 > currentStation && position < stationList.size() - 1) {
					
					imgAnchorone.setImageDrawable(context.getResources().getDrawable(
							R.drawable.line_detail_anchor_behind));
					imgAnchortwo.setImageDrawable(context.getResources().getDrawable(
							R.drawable.line_detail_anchor_behind_1));
					tvStationName.setTextColor(context.getResources().getColor(
							R.color.station_status_end));
					tvNumber.setTextColor(context.getResources().getColor(
							R.color.station_status_end));

				}

			}

		} else {

			if (position == 0) {
				imgAnchorone.setImageDrawable(context.getResources().getDrawable(
						R.drawable.line_detail_anchor_front_start));
				imgAnchortwo.setImageDrawable(context.getResources().getDrawable(
						R.drawable.line_detail_anchor_front_1));
				tvStationName.setTextColor(context.getResources().getColor(
						R.color.station_status_before));
				tvNumber.setTextColor(context.getResources().getColor(
						R.color.station_status_before));

			}

			else if (position == stationList.size() - 1) {

				imgAnchorone.setImageDrawable(context.getResources().getDrawable(
						R.drawable.line_detail_anchor_behind_end));
				imgAnchortwo.setVisibility(View.INVISIBLE);

				tvStationName.setTextColor(context.getResources().getColor(
						R.color.station_status_end));
				tvNumber.setTextColor(context.getResources().getColor(
						R.color.station_status_end));

			}

			else if (position + 1 < currentStation && position > 0) {

				imgAnchorone.setImageDrawable(context.getResources().getDrawable(
						R.drawable.line_detail_anchor_front));
				imgAnchortwo.setImageDrawable(context.getResources().getDrawable(
						R.drawable.line_detail_anchor_front_1));
				tvStationName.setTextColor(context.getResources().getColor(
						R.color.station_status_before));
				tvNumber.setTextColor(context.getResources().getColor(
						R.color.station_status_before));

			}

			else if (position + 1 == currentStation) {

				imgAnchorone.setImageDrawable(context.getResources().getDrawable(
						R.drawable.current_location));
				imgAnchortwo.setImageDrawable(context.getResources().getDrawable(
						R.drawable.line_detail_anchor_behind_1));
				tvStationName.setTextColor(context.getResources().getColor(
						R.color.station_status_current));
				tvNumber.setTextColor(context.getResources().getColor(
						R.color.station_status_current));

			}

			else if (position + 1 > currentStation && position < stationList.size() - 1) {

				imgAnchorone.setImageDrawable(context.getResources().getDrawable(
						R.drawable.line_detail_anchor_behind));
				imgAnchortwo.setImageDrawable(context.getResources().getDrawable(
						R.drawable.line_detail_anchor_behind_1));
				tvStationName.setTextColor(context.getResources().getColor(
						R.color.station_status_end));
				tvNumber.setTextColor(context.getResources().getColor(
						R.color.station_status_end));

			}

		}
	
		// Runs last so the destination styling overrides the route styling just applied to the
		// same widgets.
		initDestStationView(position);
	}
	
	/**
	 * 功能描述：初始化终点站点,如果开启了下车提醒，终点站点不能按普通站点样式来定
	 * 
	 * @param position 位置
	 */
	public void initDestStationView(int position)
	{
		// destStation is 1-based, so destStation 4 marks page 3, and only while the reminder flag
		// is set. The method works on the widget fields, so calling it from outside
		// instantiateItem restyles the most recently inflated page, not the page at position.
		if (((destStation - 1) == position) && isGetOffToMind) {
			imgAnchorone.setImageDrawable(context.getResources().getDrawable(
					R.drawable.station_dest));
			imgAnchorone.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imgAnchorone.setMinimumHeight(RealtimeManager.dip2px(context, 20));
			imgAnchorone.setMinimumWidth(RealtimeManager.dip2px(context, 20));
			tvStationName.setTextColor(context.getResources().getColor(
					R.color.station_status_dest));
			tvNumber.setTextColor(context.getResources().getColor(
					R.color.station_status_dest));
		}
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view that instantiateItem returned as this page's key.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// stationList must be non-null, since its size is the page count.
		return stationList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	/**
	 * No pager state is kept: restoreState ignores its input and saveState returns null.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	/**
	 * POSITION_NONE makes ViewPager drop and re-create every page on notifyDataSetChanged, so new
	 * current-station, destination or reminder values from the setters get drawn.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
