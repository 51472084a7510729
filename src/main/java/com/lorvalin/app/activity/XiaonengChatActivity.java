/*
 * Extends the library chat screen so its window draws beneath a transparent or translucent status
 * bar. It then stretches a placeholder view to the status bar height so chat content starts below
 * the bar instead of under it. onCreate runs these steps in order after the parent's setup.
 */
package com.lorvalin.app.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mitenia.activity.ChatActivity;

import com.lorvalin.app.R;
import com.lorvalin.app.util.ScreenUtils;

public class XiaonengChatActivity extends ChatActivity {
    private View positionView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent();
        // The lookup comes after super.onCreate, so position_view must be in the layout by then.
        // Otherwise this is null and adjustPositionViewHeight throws.
        positionView=findViewById(R.id.position_view);
        adjustPositionViewHeight();
    }

    // Sizes the placeholder view to the status bar height so content starts below it
    protected void adjustPositionViewHeight(){
        // The API 19 threshold matches setStatusBarTransparent. On older versions the bar stays
        // opaque and the placeholder keeps its layout height.
        if (Build.VERSION.SDK_INT >= 19) {
            int height=ScreenUtils.getStatusBarHeight(this);
            ViewGroup.LayoutParams lp=positionView.getLayoutParams();
            // The height is in pixels, as ScreenUtils returns it, and it replaces the layout's
            // own height.
            lp.height=height;
            positionView.setLayoutParams(lp);
        }
    }

    private void setStatusBarTransparent(){
        // The branches match CartActivity's: translucent flag on API 19–20, transparent colour
        // plus full-screen layout flags from 21.
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }
}
