package com.talvonex.realtimebus;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvonex.realtimebus.activity.ArrivalRemindingActivity;
import com.talvonex.realtimebus.activity.ArrivalRemindingGetOffActivity;
import com.talvonex.realtimebus.activity.LineDetailForHListActivity;
import com.talvonex.realtimebus.activity.ReceivePushMessageActivity;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.GetOffData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Timer;

import static com.talvonex.realtimebus.LineDetailTest.locateAt;
import static com.talvonex.realtimebus.LineDetailTest.openLine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTestBase {

	@After
	public void tearDown() {
		LineDetailTest.closeScreens();
		// The get-off list outlives the test's activities, so it is emptied after each test.
		RealtimeManager.clearGetOffList();
		if (RealtimeManager.Ptimer != null) {
			RealtimeManager.Ptimer.cancel();
			RealtimeManager.Ptimer = null;
		}
	}

	private static void tapStop(LineDetailForHListActivity a, int position) {
		GridView grid = (GridView) a.findViewById(R.id.horizon_listview);
		// The item view is built through the adapter so the click listener gets a real view; the
		// position also serves as the row id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static void setStopsAhead(int n) {
		// commit writes at once, so a timer that is already running reads the new value on its
		// next check.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(RealtimeManager.KEY_IS_ARRIVAL_GETOFF_SETTING, n).commit();
	}

	private static Intent nextStarted() {
		// Peeks without consuming, so a later getNextStartedActivity still returns the same
		// intent.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	@Test
	public void getOffReminderAlertsWithin500mOfTheStopOrTheStopsAhead() throws Exception {
		// 300 m before 南海路 (stop 7), 750 m before 东海路 (stop 8)
		locateAt(39.1215, 117.7585, 0);
		setStopsAhead(0);
		LineDetailForHListActivity a = openLine("101", "102", "1路");
		// Tapping position 7 stores a reminder whose destination is stop 8, as the assertions
		// below show.
		tapStop(a, 7);
		assertEquals("开启下车提醒", ShadowToast.getTextOfLatestToast());
		List<GetOffData> stored = RealtimeManager.getGetOffDataList();
		assertEquals(1, stored.size());
		assertEquals("101", stored.get(0).getLineId());
		assertEquals(8, stored.get(0).getDestStation());
		assertEquals("东海路", stored.get(0).getDestStationName());
		assertFalse(stored.get(0).getTimer().isCancel());
		// the first check runs at once; with no stop ahead, 东海路 alone is too far
		Thread.sleep(500);
		// With 0 stops ahead only the destination counts, and at 750 m it lies outside the 500 m
		// radius, so no alert has started.
		assertNull(nextStarted());

		setStopsAhead(1);
		// With one stop ahead, the stop 300 m away also counts and is inside 500 m, so the next
		// check starts the alert.
		idleUntil(() -> nextStarted() != null);
		Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReceivePushMessageActivity.class.getName(), alert.getComponent().getClassName());
		assertEquals("isRunningGetOffNotify", alert.getStringExtra("type"));
		ReceivePushMessageActivity push = LineDetailTest.open(ReceivePushMessageActivity.class, alert);
		assertEquals("1路即将到达东海路站,请准备下车", text(push, R.id.tvMessage));
		push.findViewById(R.id.receive_push_btn_one).performClick();
		assertTrue(push.isFinishing());
		// The first button of a get-off alert removes that reminder from the stored list.
		assertEquals(0, RealtimeManager.getGetOffDataList().size());
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void reminderListSwipesClearsAndSetsStops() throws Exception {
		tapStop(openLine("101", "102", "1路"), 2);
		tapStop(openLine("201", "202", "2路"), 1);
		ArrivalRemindingGetOffActivity r = LineDetailTest.open(ArrivalRemindingGetOffActivity.class, new Intent());
		ListView list = (ListView) r.findViewById(R.id.lvList);
		idleUntil(() -> list.getChildCount() == 2);
		// With no stored setting, the screen shows the default of two stops ahead.
		assertEquals("提前2个站", text(r, R.id.tvSetValue));

		View row = list.getChildAt(0);
		// The touches run through the vertical middle of the first row.
		float y = row.getTop() + row.getHeight() / 2f;
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_UP, 220}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], y, 0));
		}
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("2路", text(list.getAdapter().getView(0, null, list), R.id.lineName));
		assertEquals("201", RealtimeManager.getGetOffDataList().get(0).getLineId());

		r.findViewById(R.id.layoutThree).performClick();
		assertEquals("提前3个站", text(r, R.id.tvSetValue));
		// The choice is saved to the same preference the get-off timers read.
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(r).getInt(RealtimeManager.KEY_IS_ARRIVAL_GETOFF_SETTING, 2));

		r.findViewById(R.id.imgClearAll).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clearing after confirmation empties the adapter and the stored list and shows the empty
		// view.
		idleUntil(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, RealtimeManager.getGetOffDataList().size());
		assertEquals(View.VISIBLE, r.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void boardingReminderTurnsOnAndOffAndAlerts() throws Exception {
		// Choosing the first option on the boarding settings screen sets the reminder to one stop,
		// which the later alert relies on.
		LineDetailTest.open(ArrivalRemindingActivity.class, new Intent()).findViewById(R.id.layoutOne).performClick();
		locateAt(39.121533, 117.752467, 0);
		LineDetailForHListActivity a = openLine("101", "102", "1路");
		// Waits until the screen has resolved the nearest stop from the simulated position.
		idleUntil(() -> text(a, R.id.textStation).equals("1"));
		TextView notify = (TextView) a.findViewById(R.id.tvNotify);
		notify.performClick();
		assertNotNull(RealtimeManager.Ptimer);
		// Each click toggles Ptimer and swaps the left drawable between alarm_on and alarm_off.
		assertEquals(R.drawable.alarm_on, shadowOf(notify.getCompoundDrawables()[0]).getCreatedFromResId());
		notify.performClick();
		assertEquals("关闭上车提醒", ShadowToast.getTextOfLatestToast());
		assertNull(RealtimeManager.Ptimer);
		assertEquals(R.drawable.alarm_off, shadowOf(notify.getCompoundDrawables()[0]).getCreatedFromResId());
		notify.performClick();
		assertEquals("开启上车提醒", ShadowToast.getTextOfLatestToast());
		assertNotNull(RealtimeManager.Ptimer);

		// first check 10 s after turning on; the nearest bus is 1 stop away, as set
		Thread.sleep(9000);
		// Ptimer is a java.util.Timer, so its delay passes in real time rather than on
		// Robolectric's clock; the sleep plus the wait covers the 10 s.
		idleUntil(() -> nextStarted() != null);
		ReceivePushMessageActivity push = LineDetailTest.open(ReceivePushMessageActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("1路即将到站,请准备上车", text(push, R.id.tvMessage));
		push.findViewById(R.id.receive_push_btn_one).performClick();
		// Closing the boarding alert cancels and clears Ptimer.
		assertNull(RealtimeManager.Ptimer);

		// a push without a type stops the boarding reminder too
		RealtimeManager.Ptimer = new Timer();
		push = LineDetailTest.open(ReceivePushMessageActivity.class, new Intent().putExtra("Message", "1路即将到站,请准备上车"));
		push.findViewById(R.id.receive_push_btn_one).performClick();
		assertTrue(push.isFinishing());
		assertNull(RealtimeManager.Ptimer);
	}
}
