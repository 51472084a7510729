/*
 * Shows the shopping cart by placing a new CartFragment into the activity's content container,
 * with the window laid out under a transparent or translucent status bar. The fragment receives an
 * "isFromMain" argument set to false.
 */
package com.lorvalin.app.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.lorvalin.app.R;
import com.lorvalin.app.fragment.CartFragment;

public class CartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        setStatusBarTransparent();

        CartFragment cartFragment=new CartFragment();
        Bundle args=new Bundle();
        // The arguments bundle is attached before the transaction commits, so the fragment can
        // read it once it is created.
        args.putBoolean("isFromMain",false);
        cartFragment.setArguments(args);

        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in activity_content before adding this one.
        transaction.replace(R.id.activity_content,cartFragment);
        transaction.commit();
    }

    private void setStatusBarTransparent(){
        // Below API 19 nothing changes. API 19–20 use the translucent-status flag, and 21 and
        // above set a transparent colour and let the layout extend under the bar.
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
