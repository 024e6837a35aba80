/*
 * Holds the context and the caller's Handler for a share done in three steps.
 */
package com.talvonex.realtimebus.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.utils.TipTool;

/**
 * 分享: showProgressDialog, then compressPic, whose FINISH_LOAD_SHARE_PIC message tells the
 * caller to call share().
 */
public class ShareManager {
	private Context context;
	private Handler handler;

	public ShareManager(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void showProgressDialog() {
		TipTool.onCreateProgressDialog(context);
	}

	/**
	 * Prepares the share off the UI thread, then sends FINISH_LOAD_SHARE_PIC to the handler. The
	 * share is text only, so the picture (null from every caller) is not attached.
	 */
	public void compressPic(Bitmap bitmap) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sent from the worker thread; the handler runs the message on its own thread,
				// where share can then be called.
				handler.sendEmptyMessage(RealtimeManager.FINISH_LOAD_SHARE_PIC);
			}
		}).start();
	}

	public void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, RealtimeManager.SHARE_TEXT);
		// The chooser lets the user pick the target app. The dialog opened by showProgressDialog
		// is closed right after the chooser starts, not when the share ends.
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
		TipTool.onDestroyProgressDialog();
	}

}
