/*
 * Tests the nearby-stations map and the list of lines through a station, with the user placed at
 * 泰达中心. Marker clicks call the map's listener directly, and the test then reads the info window it
 * opens. The @After clears the application's picked station and the static coordinates that these
 * screens set.
 */
package com.talvonex.realtimebus;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.talvonex.realtimebus.activity.BusTransferListActivity;
import com.talvonex.realtimebus.activity.LineDetailForHListActivity;
import com.talvonex.realtimebus.activity.NearStationActivity;
import com.talvonex.realtimebus.activity.StationLineActivity;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.Station;
import com.talvonex.realtimebus.model.StationCollect;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NearStationTest extends AppTestBase {
	/**
	 * Converted with the app's own GPSConvertBaidu, so it matches the coordinates the screens
	 * store.
	 */
	private static final LatLng TEDA = RealtimeManager.GPSConvertBaidu(39.121533, 117.752467);

	private final RealTimeBusApplication app = (RealTimeBusApplication) RuntimeEnvironment.getApplication();

	@After
	public void reset() {
		app.checkStation = null;
		RealTimeBusApplication.lattitude = 0;
		RealTimeBusApplication.longtitude = 0;
	}

	@Test
	public void nearStations() throws Exception {
		// The location is set before the screen is built, so the screen finds it on its first
		// request.
		LocationClient.setLocation(TEDA.latitude, TEDA.longitude);
		NearStationActivity activity = Robolectric.buildActivity(NearStationActivity.class).setup().get();
		BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
		idleUntil(() -> map.getMarkers().size() >= 2);

		// Marker 0 is 泰达中心, whose pop-up leads to its lines below.
		View pop = clickMarker(map, 0);
		assertEquals("泰达中心", text(pop, R.id.tvStationName));
		// layoutToLine opens StationLineActivity for stop 5, with from set to nearstation.
		pop.findViewById(R.id.layoutToLine).performClick();
		Intent lines = shadowOf(activity).getNextStartedActivity();
		assertEquals(StationLineActivity.class.getName(), lines.getComponent().getClassName());
		assertEquals("5", lines.getStringExtra("id"));
		assertEquals("泰达中心", lines.getStringExtra("name"));
		assertEquals("nearstation", lines.getStringExtra("from"));

		pop = clickMarker(map, 1);
		String other = text(pop, R.id.tvStationName);
		assertTrue(!other.isEmpty() && !other.equals("泰达中心"));
		// layoutToHere plans a trip to the clicked station asynchronously; peekNextStartedActivity
		// waits without taking the Intent off the queue, so it can be read on the next line.
		pop.findViewById(R.id.layoutToHere).performClick();
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(BusTransferListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The destination is stored on the application, and the first plan's first leg starts at
		// stop 5, where the user is.
		assertEquals(other, app.endStation.getLocationName());
		assertEquals("5", app.TransFerListData.get(0).getList().get(0).getStartStationID());

		// Moving the map a degree north, about 111 km, and pressing btnCenter finds no stations:
		// the toast appears and every marker is removed.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(TEDA.latitude + 1, TEDA.longitude)));
		activity.findViewById(R.id.btnCenter).performClick();
		idleUntil(() -> "周边暂无站点信息".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(map.getMarkers().isEmpty());
	}

	@Test
	public void nearStationsShowsStationPickedInSearch() throws Exception {
		// the first fix comes after the picked station is requested, and keeps the map on it
		LocationClient.setLocation(TEDA.latitude, TEDA.longitude);
		// checkStation holds Baidu coordinates as strings, so the point is converted first.
		LatLng p = RealtimeManager.GPSConvertBaidu(39.1395, 117.7523);
		app.checkStation = new Station("9", "第五大街", p.latitude + "", p.longitude + "");
		NearStationActivity activity = Robolectric.buildActivity(NearStationActivity.class).setup().get();
		BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
		// The picked station's info window opens without any marker click.
		idleUntil(() -> map.infoWindow != null);
		assertTrue(map.getMarkers().size() >= 2);
		assertEquals("第五大街", text(map.infoWindow.getView(), R.id.tvStationName));
		// The map stays centred on the picked station to within 1e-4°, while the application's own
		// coordinates still hold the user's position.
		assertEquals(p.latitude, map.getMapStatus().target.latitude, 1e-4);
		assertEquals(TEDA.latitude, RealTimeBusApplication.lattitude, 1e-9);
		// The pick is used once: checkStation is null after it has been shown.
		assertNull(app.checkStation);
	}

	@Test
	public void linesThroughStation() throws Exception {
		// Coordinates travel as strings in the extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationLineActivity.class)
				.putExtra("id", "5").putExtra("name", "泰达中心").putExtra("lon", TEDA.longitude + "")
				.putExtra("lat", TEDA.latitude + "").putExtra("from", "nearstation");
		StationLineActivity activity = Robolectric.buildActivity(StationLineActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.listView);
		idleUntil(() -> list.getChildCount() >= 2);
		assertEquals("经过该站点的线路列表:", text(activity.getWindow().getDecorView(), R.id.tvLineTip));
		View row = list.getChildAt(0);
		assertEquals("1路", text(row, R.id.lineName));
		assertEquals("开往东海路方向", text(row, R.id.terminal));
		row.findViewById(R.id.imgChange).performClick();
		assertEquals("开往西区公交站方向", text(row, R.id.terminal));

		// After the flip the detail opens direction 102 with 101 as its opposite.
		list.performItemClick(row, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(LineDetailForHListActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra("id"));
		assertEquals("101", detail.getStringExtra("OppseId"));
		assertEquals("1路", detail.getStringExtra("name"));

		// ivFav saves the station as one favourite whose name lists the lines through it, 2路 among
		// them.
		activity.findViewById(R.id.ivFav).performClick();
		List<StationCollect> favs = RealtimeManager.getCollectSationList();
		assertEquals(1, favs.size());
		assertEquals("5", favs.get(0).getStationId());
		assertEquals("泰达中心", favs.get(0).getLocationName());
		assertTrue(favs.get(0).getName().contains("2路"));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	private static View clickMarker(BaiduMap map, int index) {
		Marker marker = map.getMarkers().get(index);
		map.onMarkerClickListener.onMarkerClick(marker);
		return map.infoWindow.getView();
	}

}
