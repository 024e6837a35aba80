/*
 * Tests rules that need no screens: the distance formula, how a user position is matched to a stop
 * along a line's trace, and the save-and-load round trips of the lists RealtimeManager keeps in
 * files. User positions are given in GPS coordinates and converted with GPSConvertBaidu before
 * they are matched against stations built from plain coordinate strings. External storage is
 * marked as mounted before each test. Every MyTimer that is made or read back is collected so it
 * can be cancelled afterwards.
 */
package com.talvonex.realtimebus;

import android.os.Environment;

import com.baidu.mapapi.model.LatLng;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.GetOffData;
import com.talvonex.realtimebus.model.Line;
import com.talvonex.realtimebus.model.LineDetail;
import com.talvonex.realtimebus.model.MyTimer;
import com.talvonex.realtimebus.model.SesysLatLng;
import com.talvonex.realtimebus.model.Station;
import com.talvonex.realtimebus.model.StationCollect;
import com.talvonex.realtimebus.model.Transfer;
import com.talvonex.realtimebus.model.TransferList;
import com.talvonex.realtimebus.utils.DistanceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import static com.talvonex.realtimebus.AppTestBase.place;
import static com.talvonex.realtimebus.AppTestBase.plan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** DistanceUtils and the lists the app keeps in files through RealtimeManager. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Holds every MyTimer a test creates or reads back. Reading the get-off list back yields
	 * reminders with their own timers, and those must be cancelled too.
	 */
	private final List<MyTimer> timers = new ArrayList<>();

	@Before
	public void mountStorage() {
		// Set before each test so that the saves below have storage to write to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void cancelTimers() {
		timers.forEach(MyTimer::cancel);
	}

	@Test
	public void distanceBetweenKnownPoints() {
		// London to Paris is 343.5 km; 0.0045° of latitude is the 500 m get-off radius
		assertEquals(343500, DistanceUtils.getDistance(new SesysLatLng(51.5074, -0.1278), new SesysLatLng(48.8566, 2.3522)), 1000);
		// 0.0045 degrees of latitude due north comes to 500 m, within 1 m.
		assertEquals(500, DistanceUtils.getDistance(new SesysLatLng(39.1, 117.75), new SesysLatLng(39.1045, 117.75)), 1);
	}

	@Test
	public void currentStationOnTrace() {
		List<Station> trace = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			// The trace runs due north in steps of 0.0005 degrees, about 55 m each.
			trace.add(point(i, 0));
		}
		// The stations sit beside trace points 2, 8 and 14, offset 0.00025 degrees east.
		List<Station> stations = new ArrayList<>(List.of(point(2, 0.00025), point(8, 0.00025), point(14, 0.00025)));
		// The result is the 1-based number of the nearest station along the trace. At point 2 that
		// is station 1. At point 10 it is still station 2, since point 8 is closer than 14. At
		// point 12 it is station 3, because point 14 is closer.
		assertEquals(1, userAt(stations, trace, 2));
		// The same call records on each station the trace index it matched.
		assertEquals(List.of(2, 8, 14), map(stations, Station::getStationInTraceIndex));
		assertEquals(2, userAt(stations, trace, 8));
		assertEquals(2, userAt(stations, trace, 10));
		assertEquals(3, userAt(stations, trace, 12));
		assertEquals(3, userAt(stations, trace, 18));

		// Moving 0.02 degrees east puts this station far from every trace point.
		Station away = point(8, 0.02);
		stations = new ArrayList<>(List.of(point(2, 0.00025), away, point(14, 0.00025)));
		assertEquals(3, userAt(stations, trace, 13));
		// A station that matches no trace point gets index -1 and is skipped, so a user at point
		// 13 still resolves to station 3.
		assertEquals(List.of(2, -1, 14), map(stations, Station::getStationInTraceIndex));
		LatLng there = RealtimeManager.GPSConvertBaidu(Double.parseDouble(away.getLat()), Double.parseDouble(away.getLon()));
		// A user standing at that far station is off the trace, and the result is -1.
		assertEquals(-1, DistanceUtils.getCurrentLocation(stations, trace, there.latitude, there.longitude));
	}

	@Test
	public void cachedListsComeBackInOrder() {
		// Each list is loaded, extended, saved and loaded again, and it must come back in
		// insertion order with every field intact.
		List<StationCollect> places = RealtimeManager.getCollectSationList();
		places.add(place("家", "泰达中心", "5", 39.121533, 0));
		places.add(place("公司", "东海路", "8", 39.1215, 0));
		RealtimeManager.SaveCollectSationList(places);
		assertEquals(List.of("家 泰达中心 5 39.121533", "公司 东海路 8 39.1215"), map(RealtimeManager.getCollectSationList(),
				s -> s.getName() + " " + s.getLocationName() + " " + s.getStationId() + " " + s.getLat()));
		// Saving after a removal replaces the stored list instead of adding to it.
		places.remove(0);
		RealtimeManager.SaveCollectSationList(places);
		assertEquals(List.of("东海路"), map(RealtimeManager.getCollectSationList(), StationCollect::getLocationName));

		List<Line> lines = RealtimeManager.getCollectLineList();
		lines.add(new Line("1路", "东海路", "101"));
		lines.add(new Line("2路", "第五大街", "201"));
		lines.get(1).setOppseId("202");
		RealtimeManager.SaveCollectLineList(lines);
		// An opposite id that was never set reads back as null.
		assertEquals(List.of("101 1路 东海路 null", "201 2路 第五大街 202"), map(RealtimeManager.getCollectLineList(),
				l -> l.getId() + " " + l.getName() + " " + l.getTerminal() + " " + l.getOppseId()));

		List<TransferList> plans = RealtimeManager.getCollectTransList();
		plans.add(plan(null, "西区公交站", "东海路", "1路"));
		plans.add(plan(null, "泰达中心", "第五大街", "1路", "3路"));
		RealtimeManager.SaveCollectTransferList(plans);
		assertEquals(List.of("西区公交站-东海路 [1路]", "泰达中心-第五大街 [1路, 3路]"), map(RealtimeManager.getCollectTransList(),
				p -> p.getStartPos() + "-" + p.getEndPos() + " " + map(p.getList(), Transfer::getLineName)));

		List<LineDetail> details = RealtimeManager.getLineDetailDataList();
		details.add(detail("101", "{\"a\":1}"));
		details.add(detail("202", "{\"b\":2}"));
		RealtimeManager.SaveLineDetailList(details);
		assertEquals(List.of("101{\"a\":1}", "202{\"b\":2}"), map(RealtimeManager.getLineDetailDataList(), d -> d.getLineid() + d.getResult()));
	}

	@Test
	public void getOffCancelFlagSurvivesSaving() {
		List<GetOffData> reminders = RealtimeManager.getGetOffDataList();
		reminders.add(reminder("101", 5, true));
		reminders.add(reminder("201", 2, false));
		RealtimeManager.SaveGetOffList(reminders);

		List<GetOffData> read = RealtimeManager.getGetOffDataList();
		read.forEach(d -> timers.add(d.getTimer()));
		// Both cancel flags come back as saved, and each station list keeps its two stops.
		assertEquals(List.of("101 5 泰达中心 2 true", "201 2 宏达街 2 false"), map(read, d -> d.getLineId() + " " + d.getDestStation() + " "
				+ d.getDestStationName() + " " + d.getStationList().size() + " " + d.getTimer().isCancel()));
		// Cancelling one timer and saving again stores that flag, so both reminders then read back
		// as cancelled.
		read.get(1).getTimer().setCancel(true);
		RealtimeManager.SaveGetOffList(read);
		List<GetOffData> cancelled = RealtimeManager.getGetOffDataList();
		cancelled.forEach(d -> timers.add(d.getTimer()));
		assertEquals(List.of(true, true), map(cancelled, d -> d.getTimer().isCancel()));

		RealtimeManager.clearGetOffList();
		assertTrue(RealtimeManager.getGetOffDataList().isEmpty());
	}

	private static Station point(int i, double east) {
		// Station i lies 0.0005 degrees north per step from 39.1 (i = 8 gives latitude 39.104),
		// with east added to longitude 117.75; all values are strings.
		return new Station("" + i, "站" + i, "" + (39.1 + i * 0.0005), "" + (117.75 + east));
	}

	private static int userAt(List<Station> stations, List<Station> trace, int i) {
		// The user stands 0.0001 degrees east of the trace, nearer to it than the stations are,
		// and is converted to Baidu coordinates before matching.
		LatLng user = RealtimeManager.GPSConvertBaidu(39.1 + i * 0.0005, 117.7501);
		return DistanceUtils.getCurrentLocation(stations, trace, user.latitude, user.longitude);
	}

	private static <T, R> List<R> map(List<T> list, Function<T, R> f) {
		// Collects into a list so that assertEquals can compare against List.of values.
		return list.stream().map(f).collect(Collectors.toList());
	}

	private static LineDetail detail(String lineId, String result) {
		LineDetail detail = new LineDetail();
		detail.setLineid(lineId);
		detail.setResult(result);
		return detail;
	}

	private GetOffData reminder(String lineId, int dest, boolean cancel) {
		List<Station> stops = List.of(new Station("1", "西区公交站", "39.1215", "117.7345"),
				new Station("2", "宏达街", "39.1217", "117.7395"));
		GetOffData data = new GetOffData();
		data.setLineId(lineId);
		data.setDestStation(dest);
		// Destination 5 gets one fixed name, and any other destination gets the name of the second
		// stop in the list.
		data.setDestStationName(dest == 5 ? "泰达中心" : "宏达街");
		data.setStationList(new ArrayList<>(stops));
		MyTimer timer = new MyTimer();
		timer.setCancel(cancel);
		// The timer is tracked so that it is cancelled after the test whatever the assertions do.
		timers.add(timer);
		data.setTimer(timer);
		return data;
	}
}
