/*
 * Draws a horizontally centred row of dots, and redraws whenever either setter changes the page
 * count or the current page.
 */
package com.talvonex.realtimebus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页码指示: one dot a page, the current page's dot in another colour.
 */
public class PageIndicatorView extends View {

	private int totalPage = 0;
	private int currentPage = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = 4 * getResources().getDisplayMetrics().density;
		float gap = radius * 4;
		// Centres the row: with density 2 the radius is 8 and the gap 32, so three dots on a 200
		// px view start at x = (200 - 64) / 2 = 68.
		float x = (getWidth() - gap * (totalPage - 1)) / 2;
		float y = getHeight() / 2f;
		// A currentPage outside 0 to totalPage - 1 leaves every dot grey, and a count of zero
		// draws nothing.
		for (int i = 0; i < totalPage; i++) {
			paint.setColor(i == currentPage ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + gap * i, y, radius, paint);
		}
	}

}
