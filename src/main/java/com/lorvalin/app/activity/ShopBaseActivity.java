/*
 * Base for shop screens with an auto-scrolling image banner and a row of indicator dots.
 * Subclasses assign bannerContainer, bannerPager and dotContainer, which this class never sets,
 * before calling showBanners. showBanners builds one ImageView and one dot per entry and installs
 * the adapter and page listener. Between onStart and onStop, a single-thread scheduled executor
 * advances currentPosition every five seconds and posts a message to the handler. Any page
 * selection restarts that five-second timer, and currentPosition is shared between the UI thread
 * and the executor thread.
 */
package com.lorvalin.app.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.ShopViewPagerAdapter;
import com.lorvalin.app.bean.HomeEntry;
import com.lorvalin.app.util.ScreenUtils;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.viewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("Registered")
public class ShopBaseActivity extends BaseActivity {
    // banner
    public LinearLayout bannerContainer = null;
    public AutoScrollViewPager bannerPager = null;
    public LinearLayout dotContainer = null;
    public List<View> bannerViews;
    public List<View> dotViews;
    public int currentPosition = 0;
    public int bannerCount = 0;
    public ScheduledExecutorService scrollExecutor;
    @SuppressLint("HandlerLeak")
    private Handler handler = new BannerHandler(this);


    /**
     * An empty list changes nothing, leaving any earlier banners and dots in place. Otherwise both
     * view lists are rebuilt from scratch and the first dot starts highlighted.
     */
    public void showBanners(List<HomeEntry> itemInfos) {
        LayoutParams lp;
        if (itemInfos.size() > 0) {
            dotContainer.removeAllViews();
            dotViews = new ArrayList<View>();
            bannerViews = new ArrayList<View>();
            bannerContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < itemInfos.size(); i++) {
                ImageView imgView = new ImageView(this);
                imgView.setScaleType(ScaleType.FIT_XY);
                ImageLoader.displayImage(itemInfos.get(i).getImage(), imgView, R.drawable.imagedefault_small);
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                imgView.setLayoutParams(lp);
                bannerViews.add(imgView);
                View dotView = new View(this);
                lp = new LayoutParams(ScreenUtils.getDotSize(this), ScreenUtils.getDotSize(this));
                // setMargins takes raw pixels, so the 8-pixel gap is not scaled by screen density.
                lp.setMargins(8, 0, 8, 0);
                dotView.setLayoutParams(lp);
                if (i == 0) dotView.setBackgroundResource(R.drawable.sixtyseconds_dot_click);
                else dotView.setBackgroundResource(R.drawable.sixtyseconds_dot);
                dotContainer.addView(dotView);
                dotViews.add(dotView);
            }
            // Used as the modulus in ScrollRunnable; with 3 banners, currentPosition cycles 0, 1,
            // 2, 0.
            bannerCount = bannerViews.size();
            ShopViewPagerAdapter pagerAdapter = new ShopViewPagerAdapter(bannerViews, itemInfos, this);
            bannerPager.setAdapter(pagerAdapter);
            bannerPager.setOnPageChangeListener(new PageChangeListener());
        }
    }


    @Override
    protected void onStop() {
        // shutdown stops future runs of this executor; onStart creates a new one, so each
        // start/stop cycle gets a fresh executor.
        scrollExecutor.shutdown();
        super.onStop();
    }

    @Override
    protected void onStart() {
        scrollExecutor = Executors.newSingleThreadScheduledExecutor();
        // The first advance comes 5 seconds after start, and one follows every 5 seconds after
        // that.
        scrollExecutor.scheduleAtFixedRate(new ScrollRunnable(), 5, 5, TimeUnit.SECONDS);
        super.onStart();
    }

    class ScrollRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (bannerPager) {
                // Runs on the executor thread; it only updates the index and posts an empty
                // message to the handler, leaving all view work to the handler.
                currentPosition = (currentPosition + 1) % bannerCount;
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        private int lastPosition = 0;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Swaps the highlight from the previous dot to the new one; lastPosition remembers
            // which dot to reset next time.
            currentPosition = arg0;
            dotViews.get(lastPosition).setBackgroundResource(R.drawable.sixtyseconds_dot);
            dotViews.get(currentPosition).setBackgroundResource(R.drawable.sixtyseconds_dot_click);
            lastPosition = arg0;
            // Replacing the executor restarts the countdown, so the next automatic advance comes a
            // full 5 seconds after any page change, manual or automatic.
            scrollExecutor.shutdown();
            scrollExecutor = Executors.newSingleThreadScheduledExecutor();
            scrollExecutor.scheduleAtFixedRate(new ScrollRunnable(), 5, 5, TimeUnit.SECONDS);
        }

    }
}
