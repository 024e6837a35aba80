/*
 * Runs the app from its launch screen, or from the activity named by the activity system property,
 * against a bus server started from a stub data file. Each screen is built and its main looper
 * idled until it starts another activity, which is then built in turn; a single 10 s deadline
 * covers the whole chain. The last screen's visible view tree is then printed with resource ids
 * and texts.
 */
package com.talvonex.realtimebus;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import busserver.BusServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users run it, under Robolectric (its host here), against the bus server's
 * replacement: mvn -q test -Dtest=StartApp [-Dactivity=com.talvonex.realtimebus.activity.X].
 * It follows each screen that the current one starts and prints the last one's visible views.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BusServer.start("stubs/server/busdata.json");
		String name = System.getProperty("activity");
		Intent intent = name == null
				? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.talvonex.realtimebus")
				: new Intent().setClassName("com.talvonex.realtimebus", name);
		Activity activity = null;
		long end = System.currentTimeMillis() + 10000;
		// The deadline is shared by all screens, so a chain that keeps moving still stops after 10
		// s.
		while (intent != null && System.currentTimeMillis() < end) {
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			intent = null;
			while (intent == null && System.currentTimeMillis() < end) {
				// Idling runs posted work and moves the clock 100 ms, and the real sleep gives
				// background threads time to answer.
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				Thread.sleep(50);
				// Only intents started by the current screen move the chain on.
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A view with no assigned id has a non-positive id and gets no name.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Only views with an id or text are printed, but their children are still walked, two
		// spaces deeper per level.
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
