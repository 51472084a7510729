/*
 * Stretches a content RelativeLayout when the user drags down inside this ScrollView, springs it
 * back with a Scroller on release, and calls a listener if the finger travelled far enough.
 * dispatchTouchEvent records the layout's geometry on press and feeds each move through PullDamper
 * to get a new height. On release it starts the Scroller, and computeScroll then re-lays the
 * content frame by frame. setLayout, setActivity and setOnSelectClick must all be called before
 * the first touch, because the event code uses their values directly.
 */
package com.lorvalin.app.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.lorvalin.app.R;

/**
 * DampScrollView
 */
public class DampScrollView extends ScrollView {
	/**
	 * Notified on release when the drag passed the width-dependent threshold.
	 */
	public OnDampScrollListener selectListener;
	private float pressY;
	/**
	 * Used only on release, to read the display width that picks the pull threshold.
	 */
	private Activity activity = null;
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Constructor for DampScrollView
	 *
	 * @param context
	 */
	public DampScrollView(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	/**
	 * Constructor for DampScrollView
	 *
	 * @param context
	 * @param attrs
	 */
	public DampScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
        scroller = new Scroller(context);
	}

	/**
	 * Constructor for DampScrollView
	 *
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public DampScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
	}

    /**
     * The view that is stretched and sprung back; read on every idle touch event, so it must be
     * set first.
     */
    RelativeLayout contentLayout;
    public void setLayout(RelativeLayout layout){
        contentLayout = layout;
    }

   PullDamper pullDamper;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event ) {
        boolean ret;
        // While the spring-back animation is still running, events skip the drag handling and go
        // straight to onTouchEvent, so a new drag cannot fight the animation.
        if (!scroller.isFinished()) {
            ret = super.onTouchEvent(event);
        } else {
            touchX = event.getX();
            touchY = event.getY();
            int scrollTop = contentLayout.getTop();
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    pressY = event.getY();
                    moveY = pressY;
                    startLeft = contentLayout.getLeft();
                    startBottom = contentLayout.getBottom();
                    viewWidth = getWidth();
                    viewHeight = getHeight();
                    layoutHeight = contentLayout.getHeight();
                    downX = touchX;
                    downY = touchY;
                    // Only the left edge and the bottom at press are kept as the damping base;
                    // each move is measured from this snapshot.
                    pullDamper = new PullDamper(contentLayout.getLeft(), contentLayout.getBottom(), contentLayout.getLeft(), contentLayout.getBottom() + 200);

                    break;
                case MotionEvent.ACTION_MOVE:
                    moveY = event.getY();
                    // Stretching only happens while the content is on screen and its top has not
                    // scrolled above the view.
                    if (contentLayout.isShown() && contentLayout.getTop() >= 0) {
                        if (pullDamper != null) {
                            // The damped bottom is the press-time bottom plus a fraction of the
                            // finger travel, e.g. bottom 600 and a 250 px drag give 700.
                            int nextBottom = pullDamper.damp(touchY - downY);
                            // The new value is kept only if it is not above the press-time bottom
                            // and at most 200 px past the current bottom. Dragging back up past
                            // the start therefore changes nothing, and one move can grow the
                            // layout by at most 200 px.
                            if (nextBottom >= startBottom && nextBottom <= contentLayout.getBottom() + 200) {
                                ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
                                params.height = nextBottom;
                                contentLayout
                                        .setLayoutParams(params);

                            }
                        }

                        // Marks the gesture as still in progress so computeScroll does not write
                        // heights during the drag.
                        released = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    released = true;
                    // Animates from the stretched bottom back to the height recorded at press over
                    // 500 ms. For example, bottom 700 and layoutHeight 600 give dy = -100, and dx
                    // returns the left edge to 0.
                    scroller.startScroll(contentLayout.getLeft(), contentLayout.getBottom(), 0 - contentLayout.getLeft(),
                            layoutHeight - contentLayout.getBottom(), 500);
                    invalidate();
                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                    // pull distance needed to notify the listener, by screen width
                    int widthHeight = 400;
                    if (dm.widthPixels <= 480) {
                        widthHeight = 400;
                    } else if (dm.widthPixels <= 720) {
                        widthHeight = 600;
                    } else if (dm.widthPixels <= 1080) {
                        widthHeight = 800;
                    } else if (dm.widthPixels <= 1440) {
                        widthHeight = 800;
                    } else if (dm.widthPixels <= 1920) {
                        widthHeight = 800;
                    } else {
                        widthHeight = 800;
                    }
                    // E.g. on a 1080 px wide screen, pressY 300 and moveY 1150 give 850 ≥ 800, so
                    // the listener fires.
                    if (moveY - pressY >= widthHeight) {
                        selectListener.onSelect();
                    }
                    contentLayout.setBackgroundResource(R.drawable.my_lizi_user_bg);

                default:
                    break;
            }

            // Every idle event still reaches ScrollView's normal dispatch, so ordinary scrolling
            // keeps working alongside the stretch.
            ret=super.dispatchTouchEvent(event);
        }
        return ret;
    }

    /**
     * Turns finger travel into a height by dividing it by 2.5, so the layout grows slower than the
     * finger moves.
     */
    public class PullDamper {
        private int startLeft;
        private int startBottom;
        /**
         * damp uses only the second argument as its base.
         */
        public PullDamper(int left, int top, int right, int bottom) {
            this.startLeft = left;
            startBottom = top;
        }
        public int damp(float deltaY) {
            int nextHeight = (int) (startBottom + (deltaY / 2.5f));

            return nextHeight;
        }
    }

    int viewWidth;
    int viewHeight;
    int startLeft;
    int startBottom;
    private Scroller scroller;
    /**
     * True from release until the next drag move; computeScroll only writes layout params while it
     * is true.
     */
    boolean released;
    float touchX, touchY;
    float downX, downY;
    int layoutHeight;

    @Override
    public void computeScroll() {
        // Each frame of the spring-back lays the content out from (0,0) down to the animated y,
        // and invalidate() requests the next frame. While running, with y above 200, the height
        // param is also updated so a later layout pass does not snap back to the stretched size.
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            contentLayout.layout(0, 0, x + contentLayout.getWidth(), y);
            invalidate();
            if(!scroller.isFinished() && released && y>200) {
                ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
                params.height = y;
                contentLayout.setLayoutParams(params);
            }
        }
    }
	
	/**
	 * Set the listener notified when the view is pulled down far enough
	 * 
	 * @param listener
	 */
	public void setOnSelectClick(OnDampScrollListener listener) {
		selectListener = listener;
	}
	
	/**
	 * Listener for a long enough pull
	 * 
	 */
	public interface OnDampScrollListener {
		void onSelect();
	}

    /**
     * Last finger Y of the current gesture; compared with pressY on release.
     */
    private float moveY;
}
