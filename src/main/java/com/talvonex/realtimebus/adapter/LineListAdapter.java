/*
 * Fills a list with one row per bus line, showing the line name, the terminal it heads to, the
 * first and last departure times and a timetable status. Rows are recycled through a holder stored
 * in the view tag. A toggle image on each row switches that row in place between the line's main
 * direction and the opposite one. The row's current direction is kept as a Boolean tag on the
 * terminal text view, and the line index as a tag on the toggle. Each bind resets the row to the
 * main direction.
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
import com.talvonex.realtimebus.model.Line;
import com.talvonex.realtimebus.utils.TextUtils;

import java.util.List;

public class LineListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<Line> lineList;
	private Context context;
	/**
	 * Scratch copy of the direction of the row last clicked. Each row's real state lives in its
	 * terminal view's tag, which the click handler reads first.
	 */
	protected boolean isMainDirection = true;
	/**
	 * When true, the direction toggle is removed from the layout with GONE; otherwise it is shown.
	 */
	private boolean isShowChange=false;

	public LineListAdapter(Context context, List<Line> lineList,boolean isShowChange) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.lineList = lineList;
		this.isShowChange=isShowChange;
	}

	@Override
	public int getCount() {
		return lineList.size();
	}

	@Override
	public Object getItem(int position) {
		return lineList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHodler hodler;
		// Recycled rows reuse the holder from their tag, so the widget lookups run only when a row
		// is first inflated.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.line_list_item, null);
			hodler = new ViewHodler();
			hodler.tvLineName = (TextView) convertView.findViewById(R.id.lineName);
			hodler.tvTerminal = (TextView) convertView.findViewById(R.id.terminal);
			hodler.directionType = (TextView) convertView.findViewById(R.id.directionType);
			hodler.imgChange = (ImageView) convertView.findViewById(R.id.imgChange);
			hodler.tvStartTime = (TextView) convertView.findViewById(R.id.tvStartTime);
			hodler.tvEndTime = (TextView) convertView.findViewById(R.id.tvEndTime);
			hodler.textTableStatus = (TextView) convertView.findViewById(R.id.textTableStatus);
			hodler.imgHasRange= (ImageView) convertView.findViewById(R.id.imgHasRange);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		if(isShowChange){
			hodler.imgChange.setVisibility(ImageView.GONE);
		}else{
			hodler.imgChange.setVisibility(ImageView.VISIBLE);
		}

		Line l = lineList.get(position);
		String isHaveRange=l.getIsHaveRange();
		// Only "0" and "1" change the range icon. Any other value, including null, leaves whatever
		// visibility the recycled row already had.
		if("0".equals(isHaveRange)){
			hodler.imgHasRange.setVisibility(ImageView.INVISIBLE);
		}else if("1".equals(isHaveRange)){
			hodler.imgHasRange.setVisibility(ImageView.VISIBLE);
		}
			
		hodler.tvLineName.setText(l.getName());
		// The main direction shows the line's terminal; the toggle below switches this text to the
		// line's start station for the opposite direction.
		hodler.tvTerminal.setText("开往" + l.getTerminal() + "方向");
		
		String startTime = l.getStartTime();
        // A missing or empty time shows the unknown placeholder instead.
        if(TextUtils.isEmpty(startTime)){
        	hodler.tvStartTime.setText("首班 : 未知");
        }else{
        	hodler.tvStartTime.setText("首班 : " + startTime);
        }
        
        String endTime = l.getEndTime();
        if(TextUtils.isEmpty(endTime)){
        	hodler.tvEndTime.setText("末班 : 未知");
        }else{
        	hodler.tvEndTime.setText("末班 : " + endTime);
        }
        
        String tableStatus = l.getBusTimeTableStatus();
        // Status "1" shows waiting for departure and "2" shows the last bus has gone. "0" or any
        // other value, including null, clears the label.
        if("0".equals(tableStatus)){
        	hodler.textTableStatus.setText("");
        }else if("1".equals(tableStatus)){
        	hodler.textTableStatus.setText("等待发车");
        }else if("2".equals(tableStatus)){
        	hodler.textTableStatus.setText("末班已过");
        }else{
        	hodler.textTableStatus.setText("");
        }
		/**
		 * 初始化上下行标志
		 */
		hodler.imgChange.setTag(position);
		// With the position tag on the toggle, the shared click handler can find this row's line.
		// The true tag marks the main direction, matching the texts just set, so a recycled row
		// drops any earlier toggle.
		hodler.tvTerminal.setTag(true);
		hodler.imgChange.setImageDrawable(context.getResources().getDrawable(R.drawable.line_change));
		// A new listener replaces the previous one on every bind and captures this row's holder,
		// so a click changes only its own row.
		hodler.imgChange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				// Reads the direction from this row's tag rather than trusting the field, since
				// the field holds whichever row was clicked last.
				isMainDirection = (Boolean) hodler.tvTerminal.getTag();
				// Switching from main to opposite shows the start station as destination, plus the
				// opposite times and status, using the same placeholders and status texts as the
				// main direction.
				if (isMainDirection) {
					isMainDirection = false;
					hodler.imgChange.setImageDrawable(context.getResources().getDrawable(R.drawable.line_rechange));
					hodler.tvTerminal.setText("开往"+ lineList.get(pos).getLineStartStationName() + "方向");
					String opposeStartTime=lineList.get(pos).getOpposeStartTime();
					 if(TextUtils.isEmpty(opposeStartTime)){
				        	hodler.tvStartTime.setText("首班 : 未知");
				        }else{
				        	hodler.tvStartTime.setText("首班 : " + opposeStartTime);
				        }
					 
					 String opposeEndTime=lineList.get(pos).getOpposeEndTime();
					 if(TextUtils.isEmpty(opposeEndTime)){
				        	hodler.tvEndTime.setText("末班 : 未知");
				        }else{
				        	hodler.tvEndTime.setText("末班 : " + opposeEndTime);
				        }
					 
					 String terminalStatus=lineList.get(pos).getOpposeIdBusTimeTableStatus();
					 if("0".equals(terminalStatus)){
						 hodler.textTableStatus.setText("");
					 }else if("1".equals(terminalStatus)){
						 hodler.textTableStatus.setText("等待发车");
					 }else if("2".equals(terminalStatus)){
							hodler.textTableStatus.setText("末班已过");
					 }else{
						 hodler.textTableStatus.setText("");
					 }
				} else {
					isMainDirection = true;
					hodler.imgChange.setImageDrawable(context.getResources().getDrawable(R.drawable.line_change));
					hodler.tvTerminal.setText("开往"+ lineList.get(pos).getTerminal() + "方向");
					String startTime=lineList.get(pos).getStartTime();
					 if(TextUtils.isEmpty(startTime)){
				        	hodler.tvStartTime.setText("首班 : 未知");
				        }else{
				        	hodler.tvStartTime.setText("首班 : " + startTime);
				        }
					 
					 String endTime=lineList.get(pos).getEndTime();
					 if(TextUtils.isEmpty(endTime)){
				        	hodler.tvEndTime.setText("末班 : 未知");
				        }else{
				        	hodler.tvEndTime.setText("末班 : " + endTime);
				        }
					 
					 String terminalStatus=lineList.get(pos).getBusTimeTableStatus();
					 if("0".equals(terminalStatus)){
						 hodler.textTableStatus.setText("");
					 }else if("1".equals(terminalStatus)){
						 hodler.textTableStatus.setText("等待发车");
					 }else if("2".equals(terminalStatus)){
							hodler.textTableStatus.setText("末班已过");
					 }else{
						 hodler.textTableStatus.setText("");
					 }
				}
				// Saves the new direction on the row, so the next click on it toggles back.
				hodler.tvTerminal.setTag(isMainDirection);
			}
		});

		return convertView;
	}

	/**
	 * Holds one row's widgets and is kept in the row view's tag for reuse.
	 */
	private class ViewHodler {
		public TextView tvLineName, tvTerminal, directionType,tvStartTime,tvEndTime,textTableStatus;
		public ImageView imgChange,imgHasRange;


	}


}
