/*
 * Tracks one touch gesture at a time over a ListView. ACTION_DOWN records the start point and the
 * row under it. ACTION_MOVE decides once whether the motion is a horizontal swipe, and from then
 * on drags that row. ACTION_UP reports either a swipe or a tap to the callbacks after the row
 * snaps back. The fields downView and swiping carry state between events; a null downView means no
 * row is tracked, and every event is then left to the list.
 */
package com.talvonex.realtimebus.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 列表行左右滑动: a horizontal swipe over a row is reported to the callbacks. The row is not
 * removed here; the caller deletes the entry and reloads its adapter.
 */
public class ListViewSwipeGesture implements View.OnTouchListener {

	public static final int Double = 2;// 左右都响应

	/**
	 * Only Double produces a swipe callback; with any other value, including the default 0, a
	 * swipe still consumes the up event but reports nothing.
	 */
	public int SwipeType;

	private ListView listView;
	private TouchCallbacks callbacks;
	private int touchSlop;
	private float downX;
	private float downY;
	private int downPosition;
	private View downView;
	private boolean swiping;

	public ListViewSwipeGesture(ListView listView, TouchCallbacks callbacks, Context context) {
		this.listView = listView;
		this.callbacks = callbacks;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			swiping = false;
			// A touch outside every row gives INVALID_POSITION and a null downView; getChildAt
			// takes an index among the visible children, hence the subtraction of the first
			// visible position.
			downPosition = listView.pointToPosition((int) downX, (int) downY);
			downView = downPosition == ListView.INVALID_POSITION ? null
					: listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
			return false;
		case MotionEvent.ACTION_MOVE:
			if (downView == null) {
				return false;
			}
			float dx = event.getX() - downX;
			if (!swiping && isSwipe(event)) {
				swiping = true;
				// The list stops its own scroll and press handling for this gesture.
				listView.requestDisallowInterceptTouchEvent(true);
				// A copy of the move event, turned into ACTION_CANCEL, ends any press or long
				// press the list had started; the copy is recycled at once.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				downView.setTranslationX(dx);
			}
			return swiping;
		case MotionEvent.ACTION_UP:
			if (downView == null) {
				return false;
			}
			// An up counts as a swipe even without an earlier move past the slop, when the final
			// point alone passes isSwipe.
			boolean swiped = swiping || isSwipe(event);
			boolean tap = Math.abs(event.getX() - downX) <= touchSlop
					&& Math.abs(event.getY() - downY) <= touchSlop;
			// reset runs before any callback, so the row is already back at translation 0 when the
			// caller reloads its adapter.
			reset();
			if (swiped) {
				if (SwipeType == Double) {
					callbacks.HalfSwipeListView(downPosition);
				}
				return true;
			}
			if (tap) {
				callbacks.OnClickListView(downPosition);
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			if (downView != null) {
				reset();
			}
			return false;
		}
		return false;
	}

	private boolean isSwipe(MotionEvent event) {
		float dx = Math.abs(event.getX() - downX);
		return dx > touchSlop && dx > Math.abs(event.getY() - downY);
	}

	private void reset() {
		downView.setTranslationX(0);
		downView = null;
		swiping = false;
	}

	public interface TouchCallbacks {
		void FullSwipeListView(int position);

		void HalfSwipeListView(int position);

		void OnClickListView(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);

		void LoadDataForScroll(int count);
	}

}
