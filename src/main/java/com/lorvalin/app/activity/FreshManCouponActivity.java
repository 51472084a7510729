/*
 * Shows a coupon image loaded from the "freshmanUrl" extra and finishes when a touch lands outside
 * its window. The image, cancel and confirm views share one CouponClickListener built with this
 * activity.
 */
package com.lorvalin.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorvalin.app.R;
import com.lorvalin.app.util.ImageLoader;

public class FreshManCouponActivity extends Activity {
    private String couponUrl;
    private View.OnClickListener clickListener;
    ImageView couponImage;
    View  cancelView;
    private View confirmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the content so any outside touch finishes the activity.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.fresh_manes_coupon_layout);
        initViews();
    }

    private void initViews() {
        couponImage = (ImageView) findViewById(R.id.coupon_images);
        cancelView = findViewById(R.id.view_cancel);
        confirmView = findViewById(R.id.view_confirm);
        clickListener = new CouponClickListener(this);
        couponImage.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
        confirmView.setOnClickListener(clickListener);
        couponUrl = getIntent().getStringExtra("freshmanUrl");
        // A null or empty URL skips loading, and the layout's own image stays.
        if (couponUrl != null && couponUrl.length() > 0) {
            ImageLoader.loadImage(couponUrl, couponImage, -1);
        }
    }

}
