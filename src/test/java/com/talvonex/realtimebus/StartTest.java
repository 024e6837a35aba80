/*
 * Covers app start-up: where the splash screen goes for each server answer, the first-run welcome
 * pages, and the home screen's tabs, new-intent reset and double-back exit. The splash helper
 * polls in real time instead of moving Robolectric's clock, and the server flag it depends on is
 * restored even when an assertion fails. The first-run test relies on fresh preferences, in which
 * home starts the welcome pages.
 */
package com.talvonex.realtimebus;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talvonex.realtimebus.activity.BusSearchActivity;
import com.talvonex.realtimebus.activity.CollectActivity;
import com.talvonex.realtimebus.activity.DataRefuseActivity;
import com.talvonex.realtimebus.activity.HomeActivity;
import com.talvonex.realtimebus.activity.NearStationActivity;
import com.talvonex.realtimebus.activity.PersonalCenterActivity;
import com.talvonex.realtimebus.activity.SplashActivity;
import com.talvonex.realtimebus.activity.SplashWelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

	/** Waits for the server's answer without moving the clock, so the 6 s fallback cannot fire. */
	private static String splashOpens() throws InterruptedException {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next;
		// Allows up to 500 polls of 20 ms, about 10 s, before failing.
		for (int i = 0; (next = shadowOf(splash).getNextStartedActivity()) == null; i++) {
			assertTrue("no answer", i < 500);
			Thread.sleep(20);
			// idle runs only tasks that are already due, so delayed fallback tasks stay pending.
			shadowOf(splash.getMainLooper()).idle();
		}
		assertTrue(splash.isFinishing());
		return next.getComponent().getClassName();
	}

	@Test
	public void start() throws Exception {
		assertEquals(HomeActivity.class.getName(), splashOpens());
		// With the client flag at "0", the splash opens the refusal screen instead of home.
		server.data.put("isClientOnUse", "0");
		try {
			assertEquals(DataRefuseActivity.class.getName(), splashOpens());
		} finally {
			server.data.put("isClientOnUse", "1");
		}
	}

	@Test
	public void firstStart() throws Exception {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// On a first run, home at once sends the user to the welcome pages.
		Intent welcome = nextStarted(home);
		assertEquals(SplashWelcomeActivity.class.getName(), welcome.getComponent().getClassName());

		Activity pages = Robolectric.buildActivity(SplashWelcomeActivity.class, welcome).setup().get();
		ViewPager pager = pages.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		// Index 3 is the last of the four pages.
		pager.setCurrentItem(3);
		// Idling lets the pager lay out its page children before they are searched.
		shadowOf(pages.getMainLooper()).idle();
		View next = null;
		// The pager keeps several pages as children, so the single visible next button is searched
		// for instead of taken by position.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.next);
			if (button.getVisibility() == View.VISIBLE) {
				assertNull("next shown on more than one page", next);
				next = button;
			}
		}
		next.performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted(pages).getComponent().getClassName());
		assertTrue(pages.isFinishing());
		// Finishing the welcome pages stores is_first_start as false, so the next home start opens
		// nothing.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(pages).getBoolean("is_first_start", true));

		Activity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	private static String currentTab(HomeActivity home) {
		// The current tab's content intent names the activity shown in that tab.
		return shadowOf(shadowOf(home.getTabHost()).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName();
	}

	@Test
	public void home() throws Exception {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		assertEquals(NearStationActivity.class.getName(), currentTab(home));
		int[] channels = {R.id.channel1, R.id.channel2, R.id.channel3, R.id.channel4};
		int[] labels = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4};
		Class<?>[] tabs = {NearStationActivity.class, BusSearchActivity.class, CollectActivity.class, PersonalCenterActivity.class};
		// Walking back from the last tab makes every click a change of tab. The label one place to
		// the right, wrapping from 3 to 0, must then show the normal colour; for i = 3 that is
		// label 0, the tab that was current at the start.
		for (int i = 3; i >= 0; i--) {
			home.findViewById(channels[i]).performClick();
			assertEquals(tabs[i].getName(), currentTab(home));
			assertEquals(home.getColor(R.color.tab_line_selected), ((TextView) home.findViewById(labels[i])).getCurrentTextColor());
			assertEquals(home.getColor(R.color.tab_text_normal), ((TextView) home.findViewById(labels[(i + 1) % 4])).getCurrentTextColor());
		}
		home.findViewById(R.id.channel3).performClick();
		// A new intent to home resets it to the first tab, even from the third.
		controller.newIntent(new Intent(home, HomeActivity.class));
		assertEquals(NearStationActivity.class.getName(), currentTab(home));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows a toast and keeps home open.
		home.dispatchKeyEvent(back);
		assertEquals(home.getString(R.string.text_after_exsit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(back);
		assertTrue(home.isFinishing());
		// After the second press, posting to the work handler fails, which shows its looper has
		// been quit.
		assertFalse("exit() quits the work looper", ((RealTimeBusApplication) home.getApplication()).getWorkHandler().post(() -> { }));
	}
}
