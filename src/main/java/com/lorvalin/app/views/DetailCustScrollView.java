/*
 * Scrolls normally but hands upward drags to its parent once it is already scrolled to the bottom.
 * Each gesture is decided once, after the finger passes the touch slop, and that decision holds
 * until the next press.
 */
package com.lorvalin.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * DetailCustScrollView
 */
public class DetailCustScrollView extends ScrollView {
    private float downRawY;
    // 0: undecided, 1: this view scrolls, 2: handed over to the parent
    private int scrollState, touchSlop = 4;
    boolean atBottom;

    public DetailCustScrollView(Context context) {
        this(context, null);
    }

    public DetailCustScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailCustScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The platform's scaled slop replaces the initial 4.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen Y is used so this view's own scrolling cannot shift the reference point.
            // The parent is blocked from intercepting until the decision is made.
            downRawY = ev.getRawY();
            atBottom = isAtBottom();
            scrollState = 0;
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && scrollState == 0) {
            // Positive when the finger moved up; e.g. down at 800 and now at 760 gives 40.
            float offest = downRawY - ev.getRawY();
            if (Math.abs(offest) > touchSlop) {
                if (offest > 0 && atBottom) {
                    scrollState = 2;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    // Intercepting sends the child a cancel and routes later events to
                    // onTouchEvent, which refuses them so the parent can take over.
                    return true;
                }
                // Any other drag past the slop keeps the gesture in this view.
                scrollState = 1;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollState == 2 ? false : super.onTouchEvent(ev);
    }

    private boolean isAtBottom() {
        // Allows 2 px of slack; e.g. scrollY 1200, height 800, range 2001 gives 2000 ≥ 1999, which
        // counts as the bottom.
        return getScrollY() + getMeasuredHeight() >= computeVerticalScrollRange() - 2;
    }
}
