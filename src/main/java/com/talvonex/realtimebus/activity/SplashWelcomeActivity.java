/*
 * Shows a first-run walkthrough of four full-screen images in a ViewPager, with a
 * PageIndicatorView kept in step through onPageSelected. The inner adapter inflates one page per
 * position, picks the drawable by position, and shows a next button only on the last page. Tapping
 * that button stores KEY_IS_FIRST_START as false in preferences, opens HomeActivity and closes
 * this screen.
 */
package com.talvonex.realtimebus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.view.PageIndicatorView;

/**  第一次启动界面  **/
public class SplashWelcomeActivity extends AbsActivity implements
		Runnable,ViewPager.OnPageChangeListener{
	private RelativeLayout splashRLayout, rLayout;
	private TextView content;
	private PageIndicatorView mPageView;
	private ViewPager viewPager;
	private SplashViewpagerAdapter adapter;

	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_splash_welcome);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		splashRLayout = (RelativeLayout) findViewById(R.id.splash_rlayout);
		viewPager = (ViewPager) findViewById(R.id.pager);
		mPageView = (PageIndicatorView) findViewById(R.id.pageView);
		adapter = new SplashViewpagerAdapter(this);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// The total of 4 must match the adapter's getCount(); changing one without the other puts
		// the indicator out of step with the pages.
		mPageView.setTotalPage(4);
		mPageView.setCurrentPage(0);
		// Without this listener the indicator would stay on page 0 while the user swipes.
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void saveData() {
		
	}

	@Override
	public void updateView() {
		
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	@Override
	public void run() {

	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void freeData() {
		
	}
	
	public class SplashViewpagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private Context context;

		public SplashViewpagerAdapter(Context ctx) {
			context = ctx;
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added and returned, which is the object
			// the pager hands back here.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.splash_view_pager_item,
					view, false);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			// Positions 0 to 3 each map, in order, to one of the four splash drawables.
			if (position == 0) {
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.splash_one));
			}
			if (position == 1) {
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.splash_two));
			}
			if (position == 2) {
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.splash_three));
			}
			if (position == 3) {
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.splash_four));
			}
			ImageView ivNext = (ImageView) imageLayout.findViewById(R.id.next);
			// Only the last page shows the next button; the listener is attached on every page,
			// but a GONE view cannot be tapped.
			if (3 == position) {
				ivNext.setVisibility(View.VISIBLE);
			} else {
				ivNext.setVisibility(View.GONE);
			}
			ivNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// commit() writes the flag synchronously before HomeActivity starts, so the
					// next launch sees it even if the process ends right after.
					preferences.edit().putBoolean(RealtimeManager.KEY_IS_FIRST_START, false).commit();
					startActivity(new Intent(SplashWelcomeActivity.this, HomeActivity.class));
					finish();
				}
			});
			// Added at index 0 and returned, so isViewFromObject can match the page against the
			// returned object.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returning null here and ignoring restoreState means the pager keeps no adapter state and
		 * rebuilds pages from the adapter.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int postion) {
		// Moves the dot indicator to the page just selected.
		mPageView.setCurrentPage(postion);
	}
}
