/*
 * Lists collected stations, showing each one's location name and name, with two actions per row.
 * Both actions work on the list returned by RealtimeManager.getCollectSationList rather than on
 * stationList. The settings icon opens a two-item dialog. Its first item rewrites each entry with
 * that row's name to the application's current coordinates and location name, and its second opens
 * CheckPointFromMapActivity with type 100 and the name. The delete button removes each entry with
 * that name. The edit paths save the list through RealtimeManager and then call
 * CollectActivity.updateData, so the context must be a CollectActivity.
 */
package com.talvonex.realtimebus.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.RealTimeBusApplication;
import com.talvonex.realtimebus.activity.CheckPointFromMapActivity;
import com.talvonex.realtimebus.activity.CollectActivity;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.StationCollect;

import java.util.List;

public class collectStationListAdapter extends BaseAdapter {
	
    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<StationCollect> stationList;//站点名称集合
    private RealTimeBusApplication application;
    
    /**
     * The array indexes of these entries are the which values tested in the dialog's click
     * handler: 0 uses the current location and 1 opens map picking.
     */
    final String[] mItems = new String[] { "我的位置", "从地图选点" };  
	
	
	public collectStationListAdapter(Context ctx,List<StationCollect> stationList,RealTimeBusApplication application) {
		mContext = ctx;
		layoutInflater = LayoutInflater.from(ctx);
		this.stationList = stationList;
		this.application = application;
	}
	
	@Override
	public int getCount() {
		// A null list shows as empty instead of throwing.
		return stationList != null ? stationList.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return stationList != null ? stationList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if(convertView == null) {
			convertView = layoutInflater.inflate(R.layout.collect_list_item, null);
			viewholder = new ViewHolder();
			viewholder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
			viewholder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
			viewholder.imgSet = (ImageView)convertView.findViewById(R.id.imgSet);
			viewholder.btnDel = (Button)convertView.findViewById(R.id.btnDel);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder)convertView.getTag();
		}
		
		viewholder.tvTitle.setText(stationList.get(position).getLocationName());
		viewholder.tvContent.setText(stationList.get(position).getName());
		// The row's name is stored in each button's tag and matched against collected entries, so
		// entries are identified by name. The tags and listeners are reset on every bind because
		// holders are reused across positions.
		viewholder.imgSet.setTag(stationList.get(position).getName());
		viewholder.imgSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);   
				builder.setTitle("列表选择框");   
				  
				builder.setItems(mItems, new DialogInterface.OnClickListener() {  
				    public void onClick(DialogInterface dialog, int which) {
				    	if(which == 0){
				    		String tag;
				    		List<StationCollect> collectlist = RealtimeManager.getCollectSationList();
				    		// Every entry whose name equals the tag is updated, not only the
				    		// first.
				    		for(int i = 0;i<collectlist.size();i++){
				    			tag = (String) v.getTag();
				    			StationCollect collect = collectlist.get(i);
				    			if(collect.getName().equals(tag)){
				    				collect.setName(tag);
					    			collect.setLon(RealTimeBusApplication.longtitude);
					    			collect.setLat(RealTimeBusApplication.lattitude);
					    			collect.setLocationName(RealTimeBusApplication.locationName);
					    			collectlist.set(i, collect);
				    			}
				    		}
				    		
	    	                //保存收藏站点信息
				    		RealtimeManager.SaveCollectSationList(collectlist);
				            //更新页面显示信息
				            ((CollectActivity) mContext).updateData(collectlist);
				    	}else{
							// No other index is acted on. The map picker receives the row's name
							// and type 100 as extras.
							if(which == 1){
								String tag = (String) v.getTag();
								
								// 点击地图选点
								Intent searchMap = new Intent(mContext,CheckPointFromMapActivity.class);
		        				searchMap.putExtra("type",100);
		        				searchMap.putExtra("name",tag);
		        				mContext.startActivity(searchMap);
					    	}
						}
				        
				    }   
				});   
				  
				builder.create().show();   
			}
		});
		
		viewholder.btnDel.setTag(stationList.get(position).getName());
		viewholder.btnDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				String tag;
	    		List<StationCollect> collectlist = RealtimeManager.getCollectSationList();
	    		// Walking backwards keeps the indexes of not-yet-visited entries valid while
	    		// matches are removed. For example, for names A, B, B and tag B, i=2 and i=1 each
	    		// remove a B and i=0 keeps A.
	    		for(int i = collectlist.size()-1;i>=0;i--){
	    			tag = (String) v.getTag();
	    			StationCollect collect = collectlist.get(i);
	    			if(collect.getName().equals(tag)){
		    			collectlist.remove(collect);
	    			}
	    		}
	    		
                //保存收藏站点信息
	    		RealtimeManager.SaveCollectSationList(collectlist);
	            //更新页面显示信息
	            ((CollectActivity) mContext).updateData(collectlist);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views in its tag so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		public TextView tvTitle;
		public TextView tvContent;
		public ImageView imgSet;
		public Button btnDel;
	}

}
