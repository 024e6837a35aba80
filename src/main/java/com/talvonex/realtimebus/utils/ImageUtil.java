/*
 * Lazily creates one ImageUtil and sets up the global ImageLoader in init. init must run before
 * any displayImage call.
 */
package com.talvonex.realtimebus.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talvonex.realtimebus.manager.RealtimeManager;

import java.io.File;

/**
 * 图片加载: sets up universal-image-loader with the app's image folder as its disk cache.
 */
public class ImageUtil {
	private static ImageUtil imageUtil;

	public static ImageUtil getInstance() {
		if (imageUtil == null) {
			imageUtil = new ImageUtil();
		}
		return imageUtil;
	}

	public void init(Context context) {
		// These defaults apply to any displayImage call that passes no options of its own; the
		// school bus adapter passes its own.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options);
		// With storage unmounted the path is "", and the library's own cache folder is used.
		String cacheDir = RealtimeManager.getImageCahce();
		if (!TextUtils.isEmpty(cacheDir)) {
			// An unlimited cache: no size limit removes files from this folder.
			builder.diskCache(new UnlimitedDiskCache(new File(cacheDir)));
		}
		ImageLoader.getInstance().init(builder.build());
	}

}
