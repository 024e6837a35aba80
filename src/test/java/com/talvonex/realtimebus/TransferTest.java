/*
 * Drives the transfer-planning screens end to end under Robolectric. The first test picks a start
 * point by search and an end point from favourites, swaps them, lists the plans and opens one
 * plan's legs, then saves it as a favourite and shows it on the map. The second test checks the
 * toasts for missing points and picking a point on the map. The third checks that each screen
 * reports a failed request with a toast and leaves no dialog open. The map checks read the
 * BaiduMap stub's public fields to count overlays and fire clicks. Conditions that depend on
 * background work are awaited with idleUntil.
 */
package com.talvonex.realtimebus;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.talvonex.realtimebus.activity.BusDetailForMapActivity;
import com.talvonex.realtimebus.activity.BusSearchActivity;
import com.talvonex.realtimebus.activity.BusTransferDetailActivity;
import com.talvonex.realtimebus.activity.BusTransferListActivity;
import com.talvonex.realtimebus.activity.CheckEndPointActivity;
import com.talvonex.realtimebus.activity.CheckPointFromMapActivity;
import com.talvonex.realtimebus.activity.HomeActivity;
import com.talvonex.realtimebus.activity.SelectCollectActivity;
import com.talvonex.realtimebus.activity.StationLineActivity;
import com.talvonex.realtimebus.activity.shuttleBusList;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.StationCollect;
import com.talvonex.realtimebus.model.TransferList;
import com.talvonex.realtimebus.utils.StationStore;
import com.talvonex.realtimebus.utils.TipTool;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TransferTest extends AppTestBase {
	/**
	 * Converted once here, so the stored home, the map click and the location fix all use the same
	 * point, and the later latitude checks can compare exactly.
	 */
	private static final LatLng THIRD_STREET = RealtimeManager.GPSConvertBaidu(39.13, 117.7524);

	@After
	public void forgetPlan() {
		// TransferData is static, so a plan left by one test would otherwise be seen by the next.
		RealtimeManager.TransferData = null;
	}

	@Test
	public void transferPlanning() throws Exception {
		StationCollect home = new StationCollect();
		home.setLocationName("第三大街");
		home.setLat(THIRD_STREET.latitude);
		home.setLon(THIRD_STREET.longitude);
		// Storing this home is what makes the favourites screen offer 第三大街 as its home entry
		// further down.
		StationStore.store(RuntimeEnvironment.getApplication(), home, RealtimeManager.KEY_IS_HOME);

		ActivityController<BusSearchActivity> search = transferTab();
		BusSearchActivity a = search.get();
		CheckEndPointActivity start = open(a, R.id.tvStart, CheckEndPointActivity.class);
		ListView found = start.findViewById(R.id.listView);
		((TextView) start.findViewById(R.id.search_text)).setText("东海路");
		// The result list fills after the search completes, so the test waits for exactly one row
		// before clicking it.
		idleUntil(() -> found.getCount() == 1);
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		// Picking a result finishes the picker, which hands the choice back to the search screen.
		assertTrue(start.isFinishing());

		CheckEndPointActivity end = open(a, R.id.tvEnd, CheckEndPointActivity.class);
		SelectCollectActivity favourites = open(end, R.id.tvMycollect, SelectCollectActivity.class);
		assertEquals("第三大街", text(favourites, R.id.tvHTitle));
		favourites.findViewById(R.id.homeLayout).performClick();
		// Pausing and resuming imitates coming back to the search screen from the pickers; the
		// checks below expect both chosen points on it afterwards.
		search.pause().resume();
		assertEquals("东海路", text(a, R.id.tvStart));
		assertEquals("第三大街", text(a, R.id.tvEnd));

		// The exchange button swaps the two texts, so the search below goes from 第三大街 to 东海路.
		a.findViewById(R.id.imgBtnExchange).performClick();
		assertEquals("第三大街", text(a, R.id.tvStart));
		assertEquals("东海路", text(a, R.id.tvEnd));
		a.findViewById(R.id.imgBtnSearch).performClick();
		// The search screen starts the plan list only once the plans are in; the test then builds
		// that activity itself from the started intent.
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		BusTransferListActivity plans = Robolectric.buildActivity(BusTransferListActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView list = plans.findViewById(R.id.listView);
		// Two plans are expected. The direct one hides tvEnd, so plan() shows a single line name;
		// the plan with one change names both lines.
		assertEquals(2, list.getCount());
		assertEquals("直达 3路 共3站", plan(list.getAdapter().getView(0, null, list)));
		View change = list.getAdapter().getView(1, null, list);
		assertEquals("换乘1次 2路 1路 共5站", plan(change));

		// Clicking position 1 opens the plan with one change, whose two legs are checked below.
		list.performItemClick(change, 1, 1);
		BusTransferDetailActivity detail = Robolectric.buildActivity(BusTransferDetailActivity.class,
				shadowOf(plans).getNextStartedActivity()).setup().get();
		ExpandableListView legs = detail.findViewById(R.id.expandableListView);
		// The legs arrive asynchronously, so the test waits for both groups before reading them.
		idleUntil(() -> legs.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("起点(第三大街)", text(detail, R.id.tvStartMessage));
		assertEquals("第三大街站 2路(滨海南站方向) 泰达中心站", leg(legs, 0));
		assertEquals("泰达中心站 1路(东海路方向) 东海路站", leg(legs, 1));

		// The favourite click must both toast 收藏成功 and add exactly one saved plan, with its start
		// and both legs kept.
		detail.findViewById(R.id.ivFav).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		List<TransferList> saved = RealtimeManager.getCollectTransList();
		assertEquals(1, saved.size());
		assertEquals("第三大街", saved.get(0).getStartPos());
		assertEquals(2, saved.get(0).getList().size());

		BusDetailForMapActivity map = open(detail, R.id.mapLayout, BusDetailForMapActivity.class);
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		idleUntil(() -> !baiduMap.overlays.isEmpty());
		// getMarkers keeps the order in which the overlays were added, so the marker indexes used
		// below depend on the order in which the activity draws them.
		assertEquals(7 + 2, baiduMap.getMarkers().size());
		// The route line is taken as the last overlay, so this check expects the polyline to be
		// added after every marker.
		assertEquals(14, ((Polyline) baiduMap.overlays.get(baiduMap.overlays.size() - 1)).getPoints().size());
		// The click goes straight through the listener the activity registered on the stub; the
		// text is then read from the info window it showed.
		baiduMap.onMarkerClickListener.onMarkerClick(baiduMap.getMarkers().get(2));
		assertEquals("泰达中心", ((TextView) baiduMap.infoWindow.getView()).getText().toString());
		// the route's start marker, at the trace's last point, names the plan's last station
		baiduMap.onMarkerClickListener.onMarkerClick(baiduMap.getMarkers().get(8));
		assertEquals("东海路", ((TextView) baiduMap.infoWindow.getView()).getText().toString());

		// the location button centres the map on the first fix only; the user can pan away
		LocationClient.setLocation(THIRD_STREET.latitude, THIRD_STREET.longitude);
		// The button starts the location client; the stub posts the fix set above to the main
		// looper.
		map.findViewById(R.id.btnLocation).performClick();
		// An exact comparison works because the stub reports the set latitude unchanged and the
		// map takes it as its target.
		idleUntil(() -> baiduMap.getMapStatus().target.latitude == THIRD_STREET.latitude);
		// Panning away goes through setMapStatus, which in the stub calls the status listener at
		// once.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.2, 117.8)));
		// mLocClient is private, so reflection fetches the activity's own client to request a
		// second fix.
		Field client = BusDetailForMapActivity.class.getDeclaredField("mLocClient");
		client.setAccessible(true);
		((LocationClient) client.get(map)).requestLocation();
		// Idling delivers the posted second fix; the map must stay at 39.2, proving that only the
		// first fix recentres it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(39.2, baiduMap.getMapStatus().target.latitude, 1e-9);
	}

	@Test
	public void transferPlanningRefusesEmptyPoint() throws Exception {
		ActivityController<BusSearchActivity> search = transferTab();
		BusSearchActivity a = search.get();
		// With no end chosen, the search stops at 请输入终点 before it ever looks at the start.
		a.findViewById(R.id.imgBtnSearch).performClick();
		assertEquals("请输入终点", ShadowToast.getTextOfLatestToast());
		// The swap moves the empty end to the start and 我的位置 to the end, so the next search
		// complains about the start instead.
		a.findViewById(R.id.imgBtnExchange).performClick();
		assertEquals("", text(a, R.id.tvStart));
		assertEquals("我的位置", text(a, R.id.tvEnd));
		a.findViewById(R.id.imgBtnSearch).performClick();
		assertEquals("请输入起点", ShadowToast.getTextOfLatestToast());
		// A refused search must open no dialog and start no activity.
		assertFalse(TipTool.isDialogShow());
		assertNull(shadowOf(a).getNextStartedActivity());
		// with no running task listed, as on newer platforms, the toast is skipped
		shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		// Resetting first means a null latest toast proves this click made none.
		ShadowToast.reset();
		a.findViewById(R.id.imgBtnSearch).performClick();
		assertNull(ShadowToast.getLatestToast());

		CheckEndPointActivity start = open(a, R.id.tvStart, CheckEndPointActivity.class);
		CheckPointFromMapActivity pick = open(start, R.id.tvMap, CheckPointFromMapActivity.class);
		BaiduMap map = ((MapView) pick.findViewById(R.id.bmapView)).getMap();
		// A map click starts an address lookup; the info window reads 正在查询中 until the reply
		// replaces its text.
		map.onMapClickListener.onMapClick(THIRD_STREET);
		idleUntil(() -> !"正在查询中".equals(((TextView) map.infoWindow.getView()).getText().toString()));
		String address = ((TextView) map.infoWindow.getView()).getText().toString();
		// Clicking the info window accepts the looked-up address and finishes the picker.
		map.infoWindow.getListener().onInfoWindowClick();
		assertTrue(pick.isFinishing());
		search.pause().resume();
		// Whatever address came back must now be the start, after the same pause and resume as in
		// the planning test.
		assertEquals(address, text(a, R.id.tvStart));
	}

	@Test
	public void failedRequestsCloseTheDialogAndSaySo() throws Exception {
		// From here on every request fails, so each screen below gets an error instead of route
		// data.
		failRequests();
		// TransferData is filled so the detail screen has a plan to open; the @After method clears
		// it again.
		RealtimeManager.TransferData = plan("5", "第三大街", "东海路", "2路", "1路");
		// One intent carries every extra the three screens are given, so the same intent is used
		// for each of them.
		Intent intent = new Intent().putExtra("id", "5").putExtra("name", "泰达中心").putExtra("lon", "117.76")
				.putExtra("lat", "39.12").putExtra("pathId", "101").putExtra("collect", "1");
		for (Class<? extends Activity> screen : Arrays.asList(StationLineActivity.class, shuttleBusList.class, BusTransferDetailActivity.class)) {
			// The reset is repeated per screen so the wait below sees this screen's toast, not the
			// previous screen's.
			ShadowToast.reset();
			Robolectric.buildActivity(screen, intent).setup();
			idleUntil(() -> ShadowToast.getLatestToast() != null);
			// The screen's class name is the assertion message, so a failure names the screen that
			// misbehaved.
			assertEquals(screen.getName(), "未获取路线信息,请检查网络后重试。", ShadowToast.getTextOfLatestToast());
			assertFalse(TipTool.isDialogShow());
		}
	}

	/**
	 * Builds the search screen, waits until its opening dialog is gone, then switches to the
	 * transfer tab that the tests use.
	 */
	private static ActivityController<BusSearchActivity> transferTab() throws InterruptedException {
		ActivityController<BusSearchActivity> c = Robolectric.buildActivity(BusSearchActivity.class).setup();
		idleUntil(() -> !TipTool.isDialogShow());
		c.get().findViewById(R.id.tab_transfer).performClick();
		return c;
	}

	/**
	 * Joins one plan row's texts, adding tvEnd only when it is visible: the direct plan gives "直达
	 * 3路 共3站", and the plan with a change gives "换乘1次 2路 1路 共5站".
	 */
	private static String plan(View row) {
		String s = text(row, R.id.tvTip) + " " + text(row, R.id.tvStart);
		if (row.findViewById(R.id.tvEnd).getVisibility() == View.VISIBLE) {
			s += " " + text(row, R.id.tvEnd);
		}
		return s + " " + text(row, R.id.tvCount);
	}

	/**
	 * Joins one leg's boarding stop, line and alighting stop, e.g. "第三大街站 2路(滨海南站方向) 泰达中心站".
	 */
	private static String leg(ExpandableListView list, int i) {
		View g = list.getExpandableListAdapter().getGroupView(i, false, null, list);
		return text(g, R.id.tvCarUp) + " " + text(g, R.id.tvLineMessage) + " " + text(g, R.id.tvCarDown);
	}

}
