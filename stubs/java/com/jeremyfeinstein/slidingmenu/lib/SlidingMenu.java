// Stand-in for the SlidingMenu library's SlidingMenu (no served jar): a frame whose first child is
// the content and whose second child the menu, laid over the content from the LEFT or RIGHT edge
// and leaving the behind offset of the content uncovered. Dragging is not modelled: toggle()
// opens or closes the menu, isMenuShowing() tells whether it shows, showContent(animate) closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private int mode = LEFT;
    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            getChildAt(1).setClickable(true);
            getChildAt(1).setVisibility(GONE);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    /**
     * Ignored, since dragging is not modelled; the library turns swiping the menu open on or off.
     */
    public void setSlidingEnabled(boolean enabled) {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setTouchModeBehind(int touchMode) {
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent(true);
        } else if (getChildCount() > 1) {
            View menu = getChildAt(1);
            LayoutParams params = (LayoutParams) menu.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
            params.leftMargin = mode == RIGHT ? behindOffset : 0;
            params.rightMargin = mode == RIGHT ? 0 : behindOffset;
            menu.setLayoutParams(params);
            menu.setVisibility(VISIBLE);
        }
    }

    public boolean isMenuShowing() {
        return getChildCount() > 1 && getChildAt(1).getVisibility() == VISIBLE;
    }

    public void showContent(boolean animate) {
        if (getChildCount() > 1) {
            getChildAt(1).setVisibility(GONE);
        }
    }
}
