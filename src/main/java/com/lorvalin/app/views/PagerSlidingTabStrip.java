/*
 * Builds one TextView tab per pager page from the adapter's titles and draws an indicator bar
 * under the current tab, sliding it between tabs as the pager scrolls. setViewPager takes the
 * pager's page change listener slot and forwards each callback to the listener given through this
 * strip's setOnPageChangeListener. Text size, colours and widths are reapplied to every tab by
 * updateTabs whenever one of them or the selected page changes.
 */
package com.lorvalin.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalin.app.R;

/**
 * A row of tabs built from the pager adapter's page titles (HTML allowed), with an indicator under
 * the current tab that follows the pager's scrolling. With setShowCount(n) each tab takes 1/n of
 * the width and the row scrolls; otherwise the tabs share the width. It takes the pager's page
 * change listener and hands the calls on to its own.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private final int indicatorHeight;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	private int showCount;
	private int textSize;
	private int textColor;
	private int selectedTextColor;
	private int currentPosition;
	private float currentOffset;
	private int selectedPosition;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport makes the container at least as wide as the strip so weighted tabs fill
		// it; willNotDraw is cleared so onDraw runs and paints the indicator.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The indicator is 2 dp tall, converted to pixels.
		indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
		indicatorPaint.setColor(getResources().getColor(R.color.base_b_accent));
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
		textColor = getResources().getColor(R.color.base_b_text_gray);
		selectedTextColor = getResources().getColor(R.color.base_b_accent);
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		// Replaces any listener already on the pager, so other code must listen through this strip
		// instead; setViewPager must come before notifyDataSetChanged, which reads the pager.
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
		listener = pageChangeListener;
	}

	/** Rebuilds the tabs from the adapter's titles. */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Copied to a final local so each tab's click selects its own page.
			final int position = i;
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(Html.fromHtml(title == null ? "" : title.toString()));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab);
		}
		// Tab colouring and the indicator restart from the pager's current page with no partial
		// offset.
		selectedPosition = currentPosition = pager.getCurrentItem();
		currentOffset = 0;
		updateTabs();
	}

	public void setShowCount(int count) {
		showCount = count;
		updateTabs();
	}

	public void setTextSize(int textSizePx) {
		textSize = textSizePx;
		updateTabs();
	}

	public void setTextColorResource(int resId) {
		textColor = getResources().getColor(resId);
		updateTabs();
	}

	public void setSelectedTextColorResource(int resId) {
		selectedTextColor = getResources().getColor(resId);
		updateTabs();
	}

	private void updateTabs() {
		// With showCount 4 and a 1080 px width each tab is 270 px; before layout the width is 0,
		// so tabs fall back to equal weights until onSizeChanged redoes this.
		int tabWidth = showCount > 0 ? getWidth() / showCount : 0;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
			tab.setLayoutParams(tabWidth > 0 ? new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT)
					: new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (showCount > 0 && w != oldw) {
			// Posted so the new layout params are applied after the current layout pass rather
			// than during it.
			post(new Runnable() {
				@Override
				public void run() {
					updateTabs();
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (next != null && currentOffset > 0) {
			// The bar moves from the current tab toward the next by the pager offset: tabs at
			// 0-270 and 270-540 with offset 0.5 give 135-405.
			left += (next.getLeft() - left) * currentOffset;
			right += (next.getRight() - right) * currentOffset;
		}
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPosition = position;
		currentOffset = positionOffset;
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Scrolls so the moving indicator point sits in the middle: width 1080, a 270 px tab
			// at left 540 and offset 0 give 540 - 405 = 135.
			scrollTo(tab.getLeft() + (int) (tab.getWidth() * positionOffset) - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a selected page changes the tab colours; scrolling alone just moves the indicator.
		selectedPosition = position;
		updateTabs();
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
