package com.lorvalin.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvalin.app.activity.GoodDetailActivity;

/**
 * The goods detail's two pages, one shown at a time: the upper one (pictures, price) and, dragged
 * up from its bottom, the lower one (text-and-picture detail, comments); dragging down from the
 * lower page's top brings the upper one back. The switch listener is told of each switch.
 */
public class DetailDragLayout extends FrameLayout {

	private int currentIndex;
	private boolean allowDrag;
	private float downY;
	private final int dragDistance;
	private GoodDetailActivity.ItemSwitchListener switchListener;

	public DetailDragLayout(Context context) {
		this(context, null);
	}

	public DetailDragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Three touch slops, so a slight vertical wobble while scrolling a page does not switch
		// pages.
		dragDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
	}

	public void setAllowDrag(boolean allowDrag) {
		this.allowDrag = allowDrag;
	}

	public void setLayoutSwitchIntf(GoodDetailActivity.ItemSwitchListener listener) {
		this.switchListener = listener;
	}

	public int getCurrentDisplayIndex() {
		return currentIndex;
	}

	public void switchTo(int index) {
		switchToIndex(index);
	}

	/** Shows page index (0 upper, 1 lower). */
	public void switchToIndex(int index) {
		// An out-of-range index is ignored, and visibility is left as it was.
		if (index < 0 || index >= getChildCount()) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
		// The listener hears only real changes. Re-showing the current page still resets the
		// visibility of every page.
		if (index != currentIndex) {
			currentIndex = index;
			if (switchListener != null) {
				switchListener.onSwitchSecond(index);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// After inflating, only the first child is shown, matching currentIndex 0.
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && allowDrag) {
			float dy = ev.getY() - downY;
			View page = getChildAt(currentIndex);
			// An upward drag (dy negative) leaves the upper page only once nothing shown in it can
			// scroll further down. Returning true takes the rest of the gesture from the children.
			if (currentIndex == 0 && dy < -dragDistance && !canScroll(page, 1)) {
				switchToIndex(1);
				return true;
			}
			if (currentIndex == 1 && dy > dragDistance && !canScroll(page, -1)) {
				switchToIndex(0);
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** Whether a shown view inside view can still scroll in direction (1 down, -1 up). */
	private static boolean canScroll(View view, int direction) {
		// A hidden subtree counts as unable to scroll.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view.canScrollVertically(direction)) {
			return true;
		}
		// Descendants are searched, since the scrolling view is usually nested inside the page.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScroll(group.getChildAt(i), direction)) {
					return true;
				}
			}
		}
		return false;
	}
}
