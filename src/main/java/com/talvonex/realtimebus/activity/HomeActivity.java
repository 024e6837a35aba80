/*
 * Hosts four tabs whose contents are separate activities, switched from a custom bottom bar. The
 * static arrays run in parallel, so the i-th entry of each belongs to tab i. selectTab sets the
 * TabHost's current tab and repaints every bar icon and label. Back is caught in dispatchKeyEvent
 * and handed to onBackPressed, which needs a second press within two seconds before it exits the
 * application.
 */
package com.talvonex.realtimebus.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.RealTimeBusApplication;
import com.talvonex.realtimebus.manager.RealtimeManager;

/**
 * 主界面: 附近站点、查询、收藏、我的 四个标签, 由底部栏切换.
 */
@SuppressWarnings("deprecation")
public class HomeActivity extends TabActivity implements View.OnClickListener {

	/**
	 * All the arrays below must keep TABS' length and order; icons and texts are sized from
	 * TABS.length, and the loops index every array by that length.
	 */
	private static final Class<?>[] TABS = { NearStationActivity.class, BusSearchActivity.class,
			CollectActivity.class, PersonalCenterActivity.class };
	private static final int[] LABELS = { R.string.category_near_station, R.string.category_search,
			R.string.category_favorite, R.string.category_pcenter };
	private static final int[] CHANNELS = { R.id.channel1, R.id.channel2, R.id.channel3, R.id.channel4 };
	private static final int[] ICON_VIEWS = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4 };
	private static final int[] TEXT_VIEWS = { R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4 };
	/**
	 * ICONS_C is drawn for the selected tab and ICONS_N for all the others; selectTab picks
	 * between them.
	 */
	private static final int[] ICONS_C = { R.drawable.icon_1_c, R.drawable.icon_2_c, R.drawable.icon_3_c, R.drawable.icon_4_c };
	private static final int[] ICONS_N = { R.drawable.icon_1_n, R.drawable.icon_2_n, R.drawable.icon_3_n, R.drawable.icon_4_n };

	private TabHost tabHost;
	private ImageView[] icons = new ImageView[TABS.length];
	private TextView[] texts = new TextView[TABS.length];
	/**
	 * Time of the last back press in milliseconds. Starting at 0 makes the first press always show
	 * the hint.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// The bar views are looked up before the tabs add their own views to the tree.
		for (int i = 0; i < TABS.length; i++) {
			findViewById(CHANNELS[i]).setOnClickListener(this);
			icons[i] = (ImageView) findViewById(ICON_VIEWS[i]);
			texts[i] = (TextView) findViewById(TEXT_VIEWS[i]);
		}
		tabHost = getTabHost();
		for (int i = 0; i < TABS.length; i++) {
			String label = getString(LABELS[i]);
			// The label is both the tab's tag and its indicator text; each tab's content is its
			// own activity, started through the Intent.
			tabHost.addTab(tabHost.newTabSpec(label).setIndicator(label)
					.setContent(new Intent(this, TABS[i])));
		}
		// Runs after the tabs exist, since setCurrentTab needs them; it also paints the bar so
		// that tab 0 starts selected.
		selectTab(0);
		// 第一次启动先显示引导页, 引导页最后一页写入 false 后回到这里
		if (PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean(RealtimeManager.KEY_IS_FIRST_START, true)) {
			startActivity(new Intent(this, SplashWelcomeActivity.class));
		}
	}

	/**
	 * Started again (singleTask), e.g. after a station is picked in search: back to near stations.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		selectTab(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < CHANNELS.length; i++) {
			// There is no break, but the ids are distinct, so at most one index matches.
			if (v.getId() == CHANNELS[i]) {
				selectTab(i);
			}
		}
	}

	private void selectTab(int index) {
		tabHost.setCurrentTab(index);
		for (int i = 0; i < TABS.length; i++) {
			boolean checked = i == index;
			icons[i].setImageResource(checked ? ICONS_C[i] : ICONS_N[i]);
			texts[i].setTextColor(getResources().getColor(
					checked ? R.color.tab_line_selected : R.color.tab_text_normal));
		}
	}

	/**
	 * Back reaches the tab's own activity first, which would finish Home directly; it is taken here.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				onBackPressed();
			}
			// Both the down and the up event of Back are consumed, so neither reaches the tab's
			// activity. Only the first down counts as a press, not the repeats sent while the key
			// is held.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/** 2 秒内再按一次返回键退出 */
	@Override
	public void onBackPressed() {
		// Example: a press at 10000 ms sets exitTime. A second press at 11500 is 1500 ms later,
		// which is not over 2000, so the app exits. A press at 12500 instead would show the hint
		// again and restart the window.
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(this, R.string.text_after_exsit, Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			((RealTimeBusApplication) getApplication()).exit();
			finish();
		}
	}
}
