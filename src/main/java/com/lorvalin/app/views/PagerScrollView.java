/*
 * A ScrollView that turns a drag past the bottom of its first child into a switch to the content
 * below, reporting to a PagerScrollListener. A release either snaps to contentHeight and calls
 * onPageSwitch, or scrolls back to snapY and calls onRestore. onScrollChanged clears the pulled
 * state on the way back. The listener and a child must exist before the first touch.
 */
package com.lorvalin.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class PagerScrollView extends ScrollView {
	
	private PagerScrollListener listener;
	
	private View contentView;
	
	private float lastTouchY;
	
	private boolean scrollable = false;
	
	private boolean pulled = false;
	
	private boolean needsSnap = true;
	
	/**
	 * Set to contentHeight once measured; until then it is large enough that scrollable stays
	 * false.
	 */
	int bottomLimit = 100000;
	
	int snapY = 100000;
	
	private boolean locked = false;
	
	/**
	 * Replaced by a quarter of the view height when measured; for an 800-pixel view it becomes
	 * 200.
	 */
	private int threshold = 300;
	
	private boolean pullEnabled = false;
	
	private float dragDistance = 0;
	
	private boolean measured = false;
	
	int contentHeight = 0;
	
	public PagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void setPullEnabled(boolean pullEnabled) {
		this.pullEnabled = pullEnabled;
	}
	
	public final void resetMeasured() {
		this.measured = false;
	}
	
	public final void lock() {
		this.locked = true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Measures once, on the first move where the child's bottom meets the view's bottom;
			// resetMeasured allows a new measurement.
			if(!measured && contentView.getHeight() == getScrollY() + getHeight()){
				contentHeight = contentView.getHeight();
				threshold = getHeight() / 4;
				snapY = getScrollY();
				System.out.println("upHight:" + snapY);
				bottomLimit = contentHeight;
				measured = true;
				
			}
			scrollable = bottomLimit <= getScrollY() + getHeight();
			float y = ev.getY();
			// -1000000 marks that no down position is known; it is set on each release, so a move
			// after it measures from its own y.
			if(lastTouchY == -1000000){
				lastTouchY = y;
			}
			int distY = (int) (y - lastTouchY);
			dragDistance = Math.abs(distY);
			if (distY < 0 && scrollable) {
			    listener.onPullUp();
			}
			break;
		case MotionEvent.ACTION_DOWN:
			lastTouchY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			lastTouchY = -1000000;
			if(getScrollY() >= snapY && !pulled){
				// Example: with threshold 200, a 250-pixel drag switches pages if pulling is
				// enabled, while a 150-pixel drag scrolls back to snapY.
				if (dragDistance > threshold && pullEnabled) {
				    pulled = true;
				    scrollTo(0, contentHeight);
				    listener.onPageSwitch();
				} else {
					scrollTo(0, snapY);
					listener.onRestore();
				}
			}else{
				needsSnap = true;
				// Once pulled, a release within half a threshold of contentHeight stays on the
				// second page, e.g. above 1900 when contentHeight is 2000 and threshold is 200.
				if(getScrollY() > contentHeight - threshold / 2 && pulled){
					scrollTo(0, contentHeight);
					needsSnap = false;
				}else{
					if(pulled){
						scrollTo(0, snapY);
						pulled = false;
					}
					listener.onRestore();
				}
			}
			break;
		default:;
		}
		return super.onTouchEvent(ev);
	}
	
	public final void clearPulled() {
		pulled = false;
	}
	
	public final void disableSnap() {
		needsSnap = false;
	}

	@Override
	protected void onFinishInflate() {
		if(getChildCount() > 0){
			contentView = getChildAt(0);
		}
	}
	
	public final void setListener(PagerScrollListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The view reaching the top, dropping below that half-threshold line with snapping off, or
		// landing on snapY each end the pulled state.
		if(t == 0){
			pulled = false;
			listener.onRestore();
		}else if(t < contentHeight - threshold / 2 && pulled && !needsSnap){
			pulled = false;
			listener.onRestore();
		}else if(t == snapY && pulled){
			pulled = false;
			listener.onRestore();
		}
	}

}
