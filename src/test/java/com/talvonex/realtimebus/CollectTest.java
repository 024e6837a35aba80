/*
 * Exercises the favourites screen with the device located at a known point. It adds, locates and
 * deletes named places, sets and clears the home, company and school slots from the current
 * location or a map pick, and lists saved lines and transfer plans that open their detail screens.
 * Each test starts only after the application has named the location 我的位置. The @After clears the
 * static location fields and RealtimeManager.TransferData so no state carries into the next test.
 */
package com.talvonex.realtimebus;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.talvonex.realtimebus.activity.BusTransferDetailActivity;
import com.talvonex.realtimebus.activity.CheckPointFromMapActivity;
import com.talvonex.realtimebus.activity.CollectActivity;
import com.talvonex.realtimebus.activity.LineDetailForHListActivity;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.Line;
import com.talvonex.realtimebus.model.StationCollect;
import com.talvonex.realtimebus.utils.StationStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CollectTest extends AppTestBase {
	/**
	 * Converted with the app's own GPSConvertBaidu, so stored coordinates can be compared with it
	 * to 1e-9.
	 */
	private static final LatLng TEDA = RealtimeManager.GPSConvertBaidu(39.121533, 117.752467);

	private final RealTimeBusApplication app = (RealTimeBusApplication) RuntimeEnvironment.getApplication();

	@Before
	public void locate() throws Exception {
		// Cleared first, so the wait below sees the name set by this InitLocation and not one left
		// by an earlier test.
		RealTimeBusApplication.locationName = null;
		LocationClient.setLocation(TEDA.latitude, TEDA.longitude);
		app.InitLocation();
		idleUntil(() -> "我的位置".equals(RealTimeBusApplication.locationName));
	}

	@After
	public void reset() {
		RealTimeBusApplication.locationName = null;
		RealTimeBusApplication.lattitude = 0;
		RealTimeBusApplication.longtitude = 0;
		RealtimeManager.TransferData = null;
	}

	@Test
	public void favouritePlaces() throws Exception {
		CollectActivity activity = Robolectric.buildActivity(CollectActivity.class).setup().get();
		// A blank name is refused with a toast and adds no row; the three rows counted below come
		// from the later adds.
		addPlace(activity, " ");
		assertEquals("请输入收藏名称", ShadowToast.getTextOfLatestToast());
		addPlace(activity, "姥姥家");
		addPlace(activity, "健身房");
		// The second 健身房 is added as its own row, so duplicate names are accepted.
		addPlace(activity, "健身房");
		ListView list = activity.findViewById(R.id.collect_station_list);
		// New places show 未设置 as their title until a location is set, and row 0 is 姥姥家, so rows
		// keep the order they were added in.
		assertEquals(3, list.getChildCount());
		assertEquals("未设置", text(list.getChildAt(0), R.id.tvTitle));
		assertEquals("姥姥家", text(list.getChildAt(0), R.id.tvContent));

		// Item 0 of the set dialog uses the current location: the title becomes 我的位置 and the
		// stored place gets TEDA's coordinates.
		list.getChildAt(0).findViewById(R.id.imgSet).performClick();
		chooseItem(0);
		assertEquals("我的位置", text(list.getChildAt(0), R.id.tvTitle));
		StationCollect stored = RealtimeManager.getCollectSationList().get(0);
		assertEquals(TEDA.latitude, stored.getLat(), 1e-9);

		// Deleting the row at index 1 leaves only 姥姥家 on screen and in storage, so both 健身房
		// entries go at once.
		list.getChildAt(1).findViewById(R.id.btnDel).performClick();
		idle();
		assertEquals(1, list.getChildCount());
		assertEquals(1, RealtimeManager.getCollectSationList().size());
		assertEquals("姥姥家", RealtimeManager.getCollectSationList().get(0).getName());
	}

	@Test
	public void favouriteHomeCompanySchool() throws Exception {
		ActivityController<CollectActivity> controller = Robolectric.buildActivity(CollectActivity.class).setup();
		CollectActivity activity = controller.get();
		activity.findViewById(R.id.imgHSet).performClick();
		chooseItem(0);
		assertEquals("我的位置", text(activity.findViewById(R.id.homeLayout), R.id.tvHTitle));
		assertEquals(TEDA.longitude, StationStore.fetch(activity, RealtimeManager.KEY_IS_HOME).getLon(), 1e-9);

		// Item 1 picks on the map instead, starting CheckPointFromMapActivity with type 2, which
		// the reads below tie to the school slot.
		activity.findViewById(R.id.imgSet).performClick();
		chooseItem(1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("type", -1));
		CheckPointFromMapActivity picker = Robolectric.buildActivity(CheckPointFromMapActivity.class, intent).setup().get();
		((MapView) picker.findViewById(R.id.bmapView)).getMap().onMapClickListener.onMapClick(TEDA);
		// The picked place is saved asynchronously; the wait ends once its name is no longer 未设置.
		idleUntil(() -> !"未设置".equals(StationStore.fetch(activity, RealtimeManager.KEY_IS_SCHOOL).getLocationName()));
		// The school label is checked after a pause and resume, when the screen has read its slots
		// again.
		controller.pause().resume();
		String school = StationStore.fetch(activity, RealtimeManager.KEY_IS_SCHOOL).getLocationName();
		assertEquals(school, text(activity.findViewById(R.id.schoolLayout), R.id.tvType));

		activity.findViewById(R.id.btnHDel).performClick();
		assertEquals("未设置", text(activity.findViewById(R.id.homeLayout), R.id.tvHTitle));
		assertEquals("未设置", StationStore.fetch(activity, RealtimeManager.KEY_IS_HOME).getLocationName());
		// A long click on the school slot opens a dialog whose item 0 clears the slot.
		activity.findViewById(R.id.schoolLayout).performLongClick();
		chooseItem(0);
		assertEquals("未设置", text(activity.findViewById(R.id.schoolLayout), R.id.tvType));
	}

	@Test
	public void favouriteLinesAndPlans() throws Exception {
		// Lines and plans are saved before the screen is built, so each tab shows them on its
		// first load.
		RealtimeManager.SaveCollectLineList(Arrays.asList(line("101", "102", "1路"), line("202", "201", "2路")));
		RealtimeManager.SaveCollectTransferList(Arrays.asList(plan("3", "泰达中心", "第五大街", "1路"), plan("7", "泰达中心", "第五大街", "2路", "3路")));
		CollectActivity activity = Robolectric.buildActivity(CollectActivity.class).setup().get();

		activity.findViewById(R.id.tab_line).performClick();
		ListView lines = activity.findViewById(R.id.lineListView);
		idle();
		assertEquals(2, lines.getChildCount());
		assertEquals("2路", text(lines.getChildAt(1), R.id.lineName));
		lines.performItemClick(lines.getChildAt(1), 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(LineDetailForHListActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("202", detail.getStringExtra("id"));
		assertEquals("201", detail.getStringExtra("OppseId"));

		activity.findViewById(R.id.tab_transfer).performClick();
		ListView plans = activity.findViewById(R.id.TransListView);
		idle();
		assertEquals(2, plans.getChildCount());
		// The one-leg plan shows 直达 and the two-leg plan 换乘1次.
		assertEquals("直达", text(plans.getChildAt(0), R.id.tvTip));
		assertEquals("换乘1次", text(plans.getChildAt(1), R.id.tvTip));
		plans.performItemClick(plans.getChildAt(1), 1, 1);
		Intent plan = shadowOf(activity).getNextStartedActivity();
		assertEquals(BusTransferDetailActivity.class.getName(), plan.getComponent().getClassName());
		// The chosen plan reaches the detail screen through the static
		// RealtimeManager.TransferData rather than the Intent; its second leg is 3路.
		assertEquals("ok", plan.getStringExtra("collect"));
		assertEquals("3路", RealtimeManager.TransferData.getList().get(1).getLineName());
	}

	/**
	 * Relies on the add dialog being the most recent AlertDialog when it is read.
	 */
	private static void addPlace(CollectActivity activity, String name) {
		activity.findViewById(R.id.imgAddType).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.template_EditText)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void chooseItem(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	/**
	 * Runs only the tasks already due on the main looper; unlike idleUntil, it neither advances
	 * the clock nor waits for other threads.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Line line(String id, String oppseId, String name) {
		Line line = new Line();
		line.setId(id);
		line.setOppseId(oppseId);
		line.setName(name);
		return line;
	}
}
