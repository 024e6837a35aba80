/*
 * Base for Robolectric tests of the app. Before each test it marks storage as mounted, starts
 * BusServer from its JSON data file, and registers a running task whose base activity is
 * HomeActivity. After each test it clears the location set through LocationClient and TipTool's
 * dialog, and puts back the real HTTP client if one was swapped. Subclasses drive screens with
 * open, nextStarted and idleUntil, which run the main looper until the app's asynchronous work
 * shows up. They build model objects with place and plan.
 */
package com.talvonex.realtimebus;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.talvonex.realtimebus.activity.HomeActivity;
import com.talvonex.realtimebus.model.StationCollect;
import com.talvonex.realtimebus.model.Transfer;
import com.talvonex.realtimebus.model.TransferList;
import com.talvonex.realtimebus.utils.HttpUtil;
import com.talvonex.realtimebus.utils.TipTool;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import busserver.BusServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the bus server's replacement once per run and lets a test wait for the app's answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static BusServer server;
	/**
	 * Holds the real client while failRequests has swapped it out; null means there is nothing to
	 * restore.
	 */
	private static AsyncHttpClient client;

	@Before
	public void startServer() throws Exception {
		// Storage is mounted, as on a phone: the app keeps favourites and reminders there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = BusServer.start("stubs/server/busdata.json");
		// The app's toasts (TipTool) show only while its task is in front, as on a phone.
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app, HomeActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@After
	public void forget() throws Exception {
		// Clears the location a test set with setLocation, so the next test starts without one.
		LocationClient.clearLocation();
		// TipTool keeps its progress dialog in a static field.
		TipTool.mProgressDialog = null;
		// The client is restored only when one was saved, which keeps a failing client from
		// outliving the test that asked for it.
		if (client != null) {
			setClient(client);
			client = null;
		}
	}

	/** Makes every request of the app fail, as with no network, until the test ends. */
	protected static void failRequests() throws Exception {
		// Only this get overload is overridden; it reports a ConnectException straight to the
		// handler without touching the network, and returns no handle.
		client = setClient(new AsyncHttpClient() {
			@Override
			public RequestHandle get(String url, RequestParams params, ResponseHandlerInterface handler) {
				handler.sendFailureMessage(0, null, null, new ConnectException("no network"));
				return null;
			}
		});
	}

	/**
	 * Reads and writes the private client field of the HttpUtil singleton by reflection, and
	 * returns the previous client so the caller can put it back.
	 */
	private static AsyncHttpClient setClient(AsyncHttpClient replacement) throws Exception {
		Field field = HttpUtil.class.getDeclaredField("client");
		field.setAccessible(true);
		AsyncHttpClient old = (AsyncHttpClient) field.get(HttpUtil.getInstance());
		field.set(HttpUtil.getInstance(), replacement);
		return old;
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// The 10 s limit is wall-clock time; each pass advances the looper's clock by 50 ms and
		// then sleeps 20 ms, giving other threads time to post their results.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the activity starts another screen, and returns its Intent. */
	protected static Intent nextStarted(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		// The lambda stores each attempt in a one-element array because a lambda cannot assign a
		// local; getNextStartedActivity also removes the Intent it returns from the queue.
		idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Clicks the view and starts the screen it opens. */
	protected static <T extends Activity> T open(Activity from, int id, Class<T> screen) throws InterruptedException {
		from.findViewById(id).performClick();
		Intent intent = nextStarted(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Builds the new screen from the captured Intent; setup takes it through create, start and
		// resume.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Both overloads cast to TextView, so the id must name a TextView or a subclass of it.
	 */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static StationCollect place(String name, String locationName, String id, double lat, double lon) {
		StationCollect place = new StationCollect();
		place.setName(name);
		place.setLocationName(locationName);
		place.setStationId(id);
		place.setLat(lat);
		place.setLon(lon);
		return place;
	}

	/**
	 * Each line name becomes one leg, e.g. plan("7", a, b, "2路", "3路") gives two legs, which
	 * CollectTest expects to be shown as one transfer.
	 */
	protected static TransferList plan(String value, String start, String end, String... lineNames) {
		List<Transfer> legs = new ArrayList<Transfer>();
		for (String name : lineNames) {
			Transfer leg = new Transfer();
			leg.setLineName(name);
			legs.add(leg);
		}
		TransferList plan = new TransferList();
		plan.setValue(value);
		plan.setList(legs);
		plan.setStartPos(start);
		plan.setEndPos(end);
		return plan;
	}
}
