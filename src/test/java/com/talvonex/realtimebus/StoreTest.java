/*
 * Checks under Robolectric that the app's stores give back what they were given. StationStore
 * keeps one StationCollect per slot key. StationHistoryService keeps each station once, with the
 * latest save last. LineDetailDBService keeps a line's result text under its line id. Each test
 * writes through a store's own methods and then reads back with a fresh fetch or a second service
 * instance, so the checks go through stored data rather than objects already in memory.
 */
package com.talvonex.realtimebus;

import android.content.Context;

import com.talvonex.realtimebus.model.LineDetail;
import com.talvonex.realtimebus.model.Station;
import com.talvonex.realtimebus.model.StationCollect;
import com.talvonex.realtimebus.utils.LineDetailDBService;
import com.talvonex.realtimebus.utils.StationHistoryService;
import com.talvonex.realtimebus.utils.StationStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import static com.talvonex.realtimebus.manager.RealtimeManager.KEY_IS_COMPANY;
import static com.talvonex.realtimebus.manager.RealtimeManager.KEY_IS_HOME;
import static com.talvonex.realtimebus.manager.RealtimeManager.KEY_IS_SCHOOL;
import static com.talvonex.realtimebus.AppTestBase.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stores in SharedPreferences and the SQLite services. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void placeSlotsAreKeptApartUntilCleared() {
		// Before anything is stored, a slot reads as 未设置; slot() then shows it with lat and lon
		// 0.0.
		assertEquals("未设置", StationStore.fetch(context, KEY_IS_HOME).getLocationName());
		StationStore.store(context, place(null, "泰达中心", null, 39.121533, 117.752467), KEY_IS_HOME);
		StationStore.store(context, place(null, "东海路", null, 39.1215, 117.7672), KEY_IS_COMPANY);
		// A second store under the same key replaces the first, so the company slot ends as 第五大街
		// and 东海路 is gone.
		StationStore.store(context, place(null, "第五大街", null, 39.1395, 117.7523), KEY_IS_COMPANY);
		assertEquals("泰达中心 39.121533 117.752467", slot(KEY_IS_HOME));
		assertEquals("第五大街 39.1395 117.7523", slot(KEY_IS_COMPANY));
		assertEquals("未设置 0.0 0.0", slot(KEY_IS_SCHOOL));

		// Clearing one key touches only that slot: home falls back to 未设置 while company keeps its
		// place.
		StationStore.clear(context, KEY_IS_HOME);
		assertEquals("未设置 0.0 0.0", slot(KEY_IS_HOME));
		assertEquals("第五大街 39.1395 117.7523", slot(KEY_IS_COMPANY));
	}

	@Test
	public void stationHistoryKeepsEachStationOnceMostRecentLast() {
		StationHistoryService history = new StationHistoryService(context);
		// Deleting by id before each save moves a repeated station to the end instead of adding a
		// row, so saving 5, 8, 5 leaves 8 and then 5.
		for (String id : new String[] {"5", "8", "5"}) {
			history.deleteById(id);
			// The id is appended to the coordinate strings, so each row's numbers can be traced:
			// id 5 gives lat 39.121535 and lon 117.752465.
			history.save(new Station(id, "站" + id, "39.12153" + id, "117.75246" + id));
		}
		// A second service instance reads the same database, so this order comes from the stored
		// rows.
		assertEquals(List.of("8 站8 39.121538 117.752468", "5 站5 39.121535 117.752465"), new StationHistoryService(context).getAllStation()
				.stream().map(s -> s.getId() + " " + s.getName() + " " + s.getLat() + " " + s.getLon()).collect(Collectors.toList()));
		history.deleteAll();
		assertTrue(history.getAllStation().isEmpty());
	}

	@Test
	public void lineDetailKeptInTheDatabase() {
		LineDetailDBService details = new LineDetailDBService(context);
		LineDetail detail = new LineDetail();
		detail.setLineid("101");
		detail.setResult("{\"returnCode\":\"0000\"}");
		details.save(detail);
		assertEquals("{\"returnCode\":\"0000\"}", details.getLineDetailById("101").getResult());
		assertEquals(1, details.getAllLine().size());
		details.deleteAll();
		assertTrue(details.getAllLine().isEmpty());
	}

	/**
	 * Flattens a slot to name, lat and lon so one assertEquals covers all three, e.g. "未设置 0.0
	 * 0.0" for an unset slot.
	 */
	private String slot(String key) {
		StationCollect place = StationStore.fetch(context, key);
		return place.getLocationName() + " " + place.getLat() + " " + place.getLon();
	}
}
