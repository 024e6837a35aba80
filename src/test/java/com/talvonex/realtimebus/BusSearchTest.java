/*
 * Drives the search screen against BusServer. On the line tab it lists lines, filters them by
 * typed text, flips a row's direction, and opens line details or a list of range lines. On the
 * station tab it rejects an empty search, lists matching stations, keeps a picked station in the
 * search history, and clears that history from its footer. Rows are mostly read by asking the
 * adapter for fresh views, so the checks do not depend on which rows are laid out.
 */
package com.talvonex.realtimebus;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.talvonex.realtimebus.activity.BusSearchActivity;
import com.talvonex.realtimebus.activity.HomeActivity;
import com.talvonex.realtimebus.activity.LineDetailForHListActivity;
import com.talvonex.realtimebus.activity.shuttleBusList;
import com.talvonex.realtimebus.model.Station;
import com.talvonex.realtimebus.utils.StationHistoryService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BusSearchTest extends AppTestBase {

	@Test
	public void lineSearch() throws Exception {
		BusSearchActivity a = Robolectric.buildActivity(BusSearchActivity.class).setup().get();
		ListView list = a.findViewById(R.id.search_line_list);
		// Lines load asynchronously; all three must arrive before they are read.
		idleUntil(() -> list.getCount() >= 3);
		List<String> names = texts(list, R.id.lineName);
		// Sorted because the order in which the server returns lines is not relied on here, unlike
		// the station order checked further down.
		Collections.sort(names);
		assertEquals(Arrays.asList("1路", "2路", "3路"), names);

		((TextView) a.findViewById(R.id.search_text)).setText("3");
		// Waits on both the adapter count and the laid-out child count, because the row is then
		// read through getChildAt.
		idleUntil(() -> list.getCount() == 1 && list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("3路", text(row, R.id.lineName));
		assertEquals("开往东海路方向", text(row, R.id.terminal));
		row.findViewById(R.id.imgChange).performClick();
		assertEquals("开往学院路方向", text(row, R.id.terminal));
		// the flipped row, bound again, shows the main direction and flips on the next click
		list.getAdapter().getView(0, row, list);
		assertEquals("开往东海路方向", text(row, R.id.terminal));
		row.findViewById(R.id.imgChange).performClick();
		assertEquals("开往学院路方向", text(row, R.id.terminal));
		assertEquals("首班 : 07:30", text(row, R.id.tvStartTime));
		assertEquals("末班 : 20:30", text(row, R.id.tvEndTime));
		assertEquals("末班已过", text(row, R.id.textTableStatus));

		// The row is flipped at this point, so the Intent carries 302 with 301 as its opposite:
		// the item click follows the direction shown.
		list.performItemClick(row, 0, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(LineDetailForHListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("302", intent.getStringExtra("id"));
		assertEquals("301", intent.getStringExtra("OppseId"));
		assertEquals("2", intent.getStringExtra("timeStatus"));
	}

	@Test
	public void lineSearchOpensRangeLines() throws Exception {
		BusSearchActivity a = Robolectric.buildActivity(BusSearchActivity.class).setup().get();
		ListView list = a.findViewById(R.id.search_line_list);
		// Waits on getChildCount so getChildAt(pos) finds a laid-out row; pos is an adapter
		// position, which equals the child index while the list starts at position 0.
		idleUntil(() -> list.getChildCount() >= 3);
		int pos = texts(list, R.id.lineName).indexOf("1路");
		View row = list.getChildAt(pos);
		// A visible imgHasRange marks a line with range variants, and clicking such a row opens
		// shuttleBusList rather than the line detail.
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgHasRange).getVisibility());
		list.performItemClick(row, pos, pos);

		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(shuttleBusList.class.getName(), intent.getComponent().getClassName());
		shuttleBusList s = Robolectric.buildActivity(shuttleBusList.class, intent).setup().get();
		assertEquals("1路", ((TextView) s.findViewById(R.id.tvTitle)).getText().toString());
		ListView ranges = s.findViewById(R.id.listView);
		idleUntil(() -> ranges.getCount() >= 2);
		assertEquals(Arrays.asList("1路", "1路区间"), texts(ranges, R.id.lineName));
	}

	@Test
	public void stationSearch() throws Exception {
		BusSearchActivity a = Robolectric.buildActivity(BusSearchActivity.class).setup().get();
		a.findViewById(R.id.tab_station).performClick();
		TextView search = a.findViewById(R.id.search_text);
		// A search with empty text must show only the input_is_null toast.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(a.getString(R.string.input_is_null), ShadowToast.getTextOfLatestToast());

		ListView list = a.findViewById(R.id.search_station_list);
		search.setText("大街");
		idleUntil(() -> list.getCount() >= 5);
		List<String> names = texts(list, R.id.name);
		assertEquals(Arrays.asList("第五大街", "第四大街", "第三大街", "第二大街", "第一大街"), names);
		int pos = names.indexOf("第三大街");
		// The same station is picked twice; the footer count, and the single history entry checked
		// later, show that repeated picks are stored once.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		assertEquals("one clear-history footer after two picks", 1, list.getFooterViewsCount());
		assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The pick reaches HomeActivity through the application's checkStation, here station 11.
		assertEquals("11", ((RealTimeBusApplication) a.getApplication()).checkStation.getId());

		// A fresh screen opened on the station tab with no search text shows the saved history.
		BusSearchActivity again = Robolectric.buildActivity(BusSearchActivity.class).setup().get();
		again.findViewById(R.id.tab_station).performClick();
		ListView history = again.findViewById(R.id.search_station_list);
		assertEquals("搜索历史记录", ((TextView) again.findViewById(R.id.tvTip)).getText().toString());
		assertEquals(Arrays.asList("第三大街"), texts(history, R.id.name));
		// Position 1 lies past the one history row, so it is the clear-history footer; clicking it
		// empties both the stored history and the list.
		history.getAdapter().getView(1, null, history).performClick();
		assertEquals(Collections.<Station>emptyList(), new StationHistoryService(again).getAllStation());
		assertEquals(0, history.getCount());
	}

	/**
	 * Builds a fresh view for each adapter position; rows without the id, such as footers, are
	 * skipped.
	 */
	private static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list).findViewById(id);
			if (v != null) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

}
