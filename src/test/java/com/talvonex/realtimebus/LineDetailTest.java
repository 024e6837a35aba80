package com.talvonex.realtimebus;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.talvonex.realtimebus.activity.BusNoticeListActivity;
import com.talvonex.realtimebus.activity.LineDetailForHListActivity;
import com.talvonex.realtimebus.activity.LineDetailForMapActivity;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.Line;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LineDetailTest extends AppTestBase {
	/**
	 * Static and shared, so closeScreens must run after every test or controllers pile up.
	 */
	static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@After
	public void tearDown() {
		closeScreens();
	}

	static void closeScreens() {
		for (ActivityController<?> c : screens) {
			// Each screen goes through pause, stop and destroy in lifecycle order.
			c.pause().stop().destroy();
		}
		screens.clear();
		RealTimeBusApplication.lattitude = 0;
		RealTimeBusApplication.longtitude = 0;
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** A line opened as the search does, once its stops are shown. */
	static LineDetailForHListActivity openLine(String id, String oppseId, String name) throws InterruptedException {
		// Both directions get timeStatus "0", and the extras carry the same keys the search screen
		// sends.
		LineDetailForHListActivity a = open(LineDetailForHListActivity.class, new Intent().putExtra("id", id)
				.putExtra("OppseId", oppseId).putExtra("name", name).putExtra("timeStatus", "0").putExtra("oppseTimeStautus", "0"));
		GridView grid = (GridView) a.findViewById(R.id.horizon_listview);
		// Stops arrive asynchronously, so the grid is read only once it has entries.
		idleUntil(() -> grid.getAdapter().getCount() > 0);
		return a;
	}

	/** Sets the location fix at a stop (WGS-84 as the server gives it), plus a few metres north. */
	static void locateAt(double lat, double lon, double metresNorth) {
		// A degree of latitude is about 111 km, so metresNorth / 111000 gives degrees, e.g. 55.5 m
		// adds 0.0005°; the offset is applied before the conversion to Baidu coordinates.
		LatLng p = RealtimeManager.GPSConvertBaidu(lat + metresNorth / 111000, lon);
		LocationClient.setLocation(p.latitude, p.longitude);
	}

	/** 1路 (101) with the user at 泰达中心 (stop 5). */
	private LineDetailForHListActivity openLine() throws InterruptedException {
		locateAt(39.121533, 117.752467, 0);
		LineDetailForHListActivity a = openLine("101", "102", "1路");
		// Waiting for textStation to change makes sure the realtime bus data, not only the stops,
		// has been shown.
		idleUntil(() -> text(a, R.id.textStation).equals("1"));
		return a;
	}

	@Test
	public void lineDetailShowsStopsTimesAndNearestBuses() throws Exception {
		LineDetailForHListActivity a = openLine();
		GridView grid = (GridView) a.findViewById(R.id.horizon_listview);
		// Eight stops; position 4 is the fifth, 泰达中心.
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals("泰达中心", text(grid.getAdapter().getView(4, null, grid), R.id.tvStationName));
		// the last stop's row, recycled for a middle stop, shows its connector again
		View row = grid.getAdapter().getView(3, grid.getAdapter().getView(7, null, grid), grid);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgAnchortwo).getVisibility());
		assertEquals("西区公交站", text(a, R.id.tvSStation));
		assertEquals("东海路", text(a, R.id.tvEStation));
		assertEquals("06:00", text(a, R.id.tvFirstTime));
		assertEquals("22:00", text(a, R.id.tvLastTime));
		assertEquals("票价:2", text(a, R.id.tvPrice));
		assertEquals("101", RealtimeManager.getLineDetailDataList().get(0).getLineid());
		// buses at stop 2 and just past stop 4; 2 min a stop
		assertEquals("3", text(a, R.id.textTime));

		// textMoreCar opens the list of approaching buses; the second entry is the bus at 宏达街.
		a.findViewById(R.id.textMoreCar).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BusNoticeListActivity.class.getName(), next.getComponent().getClassName());
		BusNoticeListActivity notice = open(BusNoticeListActivity.class, next);
		ListView list = (ListView) notice.findViewById(R.id.lvList);
		assertEquals(2, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("第2辆", text(second, R.id.btnOrderNum));
		assertEquals("7", text(second, R.id.textTime));
		assertEquals("已到宏达街", text(second, R.id.textStationName));
	}

	@Test
	public void switchedDirectionIsShownAndFavourited() throws Exception {
		LineDetailForHListActivity a = openLine();
		// tvChange switches to the other direction; the wait checks both the start label and the
		// realtime figure, so the timetable is read only after both have reloaded.
		a.findViewById(R.id.tvChange).performClick();
		idleUntil(() -> text(a, R.id.tvSStation).equals("东海路") && text(a, R.id.textStation).equals("2"));
		assertEquals("06:30", text(a, R.id.tvFirstTime));
		assertEquals("5", text(a, R.id.textTime));

		// Favouriting saves the direction now shown: id 102 with 101 opposite, and its terminal
		// 西区公交站.
		a.findViewById(R.id.tvMycollect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		List<Line> lines = RealtimeManager.getCollectLineList();
		assertEquals(1, lines.size());
		assertEquals("102", lines.get(0).getId());
		assertEquals("101", lines.get(0).getOppseId());
		assertEquals("1路", lines.get(0).getName());
		assertEquals("西区公交站", lines.get(0).getTerminal());
	}

	@Test
	public void lineMapShowsStopsTraceAndBuses() throws Exception {
		LineDetailForHListActivity a = openLine();
		a.findViewById(R.id.imgMap).performClick();
		// a bus whose status is none of 0 to 3 is drawn too
		JSONObject bus = server.data.getJSONArray("buses").getJSONObject(2);
		String status = bus.getString("status");
		bus.put("status", "");
		LineDetailForMapActivity m = open(LineDetailForMapActivity.class, shadowOf(a).getNextStartedActivity());
		BaiduMap map = ((MapView) m.findViewById(R.id.bmapView)).getMap();
		try {
			// 11 markers: the 8 stops and the 3 buses.
			idleUntil(() -> map.getMarkers().size() == 11);
		} finally {
			bus.put("status", status);
		}
		Marker stop5 = null;
		int buses = 0;
		for (Marker k : map.getMarkers()) {
			// Stop markers take their stop index as z-index, so 4 is 泰达中心; buses sit at 8 and
			// above.
			stop5 = k.getZIndex() == 4 ? k : stop5;
			buses += k.getZIndex() >= 8 ? 1 : 0;
		}
		assertEquals(3, buses);
		int polylines = 0;
		for (Object o : map.overlays) {
			if (o instanceof Polyline) {
				polylines++;
				// The single route line has 16 points, more than the 8 stops it passes.
				assertEquals(16, ((Polyline) o).getPoints().size());
			}
		}
		assertEquals(1, polylines);

		// Clicking the stop marker opens an info window with its name, and a click anywhere on the
		// map closes it.
		map.onMarkerClickListener.onMarkerClick(stop5);
		assertEquals("泰达中心", ((Button) map.infoWindow.getView()).getText().toString());
		map.onMapClickListener.onMapClick(stop5.getPosition());
		assertNull(map.infoWindow);
	}
}
