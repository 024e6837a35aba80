/*
 * Lists school buses; each row shows a bus description and a GridView of its photo URLs. getView
 * builds a new PicGridAdapter for the row's PicType on every call. That inner adapter loads each
 * URL into a cell through the shared ImageLoader, using the options field for placeholders and
 * caching. Both adapters inflate through the same LayoutInflater.
 */
package com.talvonex.realtimebus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.model.PicType;

import java.util.List;

/**
 * 校园巴士: one row per bus, its description and a grid of its photos.
 */
public class schoolBusListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<PicType> picTypes;
	/**
	 * The default picture shows while an image loads and when loading fails; loaded images are
	 * cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.picture_default)
			.showImageOnFail(R.drawable.picture_default)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public schoolBusListAdapter(Context ctx, List<PicType> picTypes) {
		layoutInflater = LayoutInflater.from(ctx);
		this.picTypes = picTypes;
	}

	@Override
	public int getCount() {
		return picTypes != null ? picTypes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return picTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// There is no holder: the two views are looked up on every call, whether the row is
			// new or reused.
			convertView = layoutInflater.inflate(R.layout.schoolbus_list_item, null);
		}
		PicType picType = picTypes.get(position);
		((TextView) convertView.findViewById(R.id.tvBusDes)).setText(picType.getBusDesc());
		((GridView) convertView.findViewById(R.id.gridview)).setAdapter(new PicGridAdapter(picType.getUrls()));
		return convertView;
	}

	/** 一辆车的图片 */
	private class PicGridAdapter extends BaseAdapter {

		private List<String> urls;

		PicGridAdapter(List<String> urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Object getItem(int position) {
			return urls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated against the grid with attachToRoot false, so the item keeps its layout
				// params without being added to the grid yet.
				convertView = layoutInflater.inflate(R.layout.user_albums_grid_item, parent, false);
			}
			ImageView ivAlbum = (ImageView) convertView.findViewById(R.id.ivAlbum);
			ImageLoader.getInstance().displayImage(urls.get(position), ivAlbum, options);
			return convertView;
		}
	}

}
