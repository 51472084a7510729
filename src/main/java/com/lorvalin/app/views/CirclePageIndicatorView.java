/*
 * Sizes come from a 3dp radius and an 8dp gap, turned into pixels once. The dot count is the
 * adapter's page count, or 0 with no pager or adapter. onMeasure and onDraw use the same row-width
 * formula. Since setViewPager puts this view in the pager's listener slot, other code hears page
 * events only by registering through setOnPageChangeListener.
 */
package com.lorvalin.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.lorvalin.app.R;

/**
 * A row of dots, one per page of its pager, the current one filled in the accent colour. It
 * takes the pager's page change listener and hands the calls on to its own.
 */
public class CirclePageIndicatorView extends View implements ViewPager.OnPageChangeListener {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float gap;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	private int current;

	public CirclePageIndicatorView(Context context) {
		this(context, null);
	}

	public CirclePageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		gap = 8 * density;
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		pager.setOnPageChangeListener(this);
		// Reading the current page now fills the right dot before any onPageSelected call arrives.
		current = pager.getCurrentItem();
		// The page count may have changed, so the width is measured again and the view is redrawn.
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
		listener = pageChangeListener;
	}

	private int count() {
		return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = count();
		// For example, 4 pages at density 2 give radius 6 and gap 16, so 4*12 + 3*16 = 96px, plus
		// padding.
		int width = (int) (count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		float rowWidth = count * 2 * radius + Math.max(0, count - 1) * gap;
		// x starts at the first dot's centre, with the row centred, and each next dot sits
		// 2*radius+gap further right.
		float x = (getWidth() - rowWidth) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(getResources().getColor(i == current ? R.color.base_b_accent : R.color.base_b_indicator_off));
			canvas.drawCircle(x + i * (2 * radius + gap), y, radius, paint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a selection moves the filled dot; scroll offsets do not change the drawing.
		current = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
