/*
 * Web view with pinch zoom and no on-screen zoom buttons. On every press it hands itself to the
 * nearest enclosing DetailViewPager through setInnerWebView, and its three edge queries report
 * whether the page is scrolled to its top, left or right edge.
 */
package com.lorvalin.app.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

/**
 * DetailCustWebView
 */
public class DetailCustWebView extends WebView {
    public DetailCustWebView(Context context) {
        this(context, null);
    }

    public DetailCustWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailCustWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initZoomControls();
    }

    @SuppressLint("NewApi")
    private void initZoomControls() {
        // setDisplayZoomControls exists only from API 11, which is why the lint check is
        // suppressed.
        if (Build.VERSION.SDK_INT >= 11) {
            getSettings().setBuiltInZoomControls(true);
            getSettings().setDisplayZoomControls(false);
        } else {
            getControlls();
        }
    }

    private void getControlls() {
        // Looks up getZoomButtonsController by reflection; any failure is printed and ignored.
        try {
            Class<?> webview = Class.forName("android.webkit.WebView");
            Method method = webview.getMethod("getZoomButtonsController");
            ZoomButtonsController zoomButtons = (ZoomButtonsController) method.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            // Done on each press, so the current ancestor pager is always the one holding this
            // view.
            registerWithParent();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void registerWithParent(){
        ViewParent parent = getParent();
        // Walks up the parents and stops at the first DetailViewPager; if there is none, nothing
        // is registered.
        while (parent != null){
            if(parent instanceof DetailViewPager){
                ((DetailViewPager) parent).setInnerWebView(this);
                break;
            }
            parent = parent.getParent();
        }
    }

    public boolean isAtTop() {
        return getScrollY() == 0;
    }

    public boolean isAtLeft(){
        return getScrollX() == 0;
    }

    public boolean isAtRight(){
        // Allows 2 px of slack; e.g. width 1080, scrollX 920, range 2001 gives 2000 ≥ 1999, which
        // counts as the right edge.
        return getWidth() + getScrollX() >= computeHorizontalScrollRange() - 2;
    }
}
