/*
 * Shows four coupon lists in a ViewPager with a tab strip, and picks the starting tab from a
 * deep-link path or a switchIndex extra. With no saved token it also opens LoginActivity, but the
 * pager is still built. On each resume, a stored addedNewCoupon flag moves the pager to the third
 * tab and is then reset.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.FragmentViewPagerAdapter;
import com.lorvalin.app.fragment.BonusFragment;
import com.lorvalin.app.fragment.CouponFragment;
import com.lorvalin.app.fragment.ExchangeTicketFragment;
import com.lorvalin.app.fragment.PostageFreeFragment;
import com.lorvalin.app.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Function  我的优惠券
 **/
public class BonusCouponActivity extends BaseActivity {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonus_coupon_layout);
        initTitleBar();
        initViews();
        if (TextUtils.isEmpty(LiziApplication.getInstance().getSavedToken())) {
            startActivity(new Intent(this, LoginActivity.class));
            showToast(R.string.please_login);
        }

    }

    private void initViews() {
        titleText.setText("我的优惠券");
        ImageView iconMenu = (ImageView) findViewById(R.id.icon_menu);
        iconMenu.setImageResource(R.drawable.icon_add_ticket);
        iconMenu.setVisibility(View.VISIBLE);
        iconMenu.setOnClickListener(new AddTicketClickListener(this));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        // Fragment order must match the titles below and the indexes 0 to 3 used by switchIndex
        // and onResume.
        fragments.add(new CouponFragment());
        fragments.add(new BonusFragment());
        fragments.add(new ExchangeTicketFragment());
        fragments.add(new PostageFreeFragment());

        List<String> titles = new ArrayList<String>();
        titles.add("店铺优惠券");
        titles.add("平台优惠券");
        titles.add("商品券");
        titles.add("包邮卡");
        FragmentViewPagerAdapter fragmentViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentViewPagerAdapter);
        fragmentViewPagerAdapter.setData(fragments, titles);
        viewPager.offsetLeftAndRight(4);
        tabStrip.setViewPager(viewPager);
        Uri uri = getIntent().getData();
        String bonusSwitchIndex = null;
        int switchIndex = 0;
        if (null != uri) {
            bonusSwitchIndex = uri.getPath();
            // A path ending in switchIndex-bonus.html gives tab 1, exchangeTicket gives 2, and any
            // other word gives 0, with case ignored; if several parts match the last one wins, and
            // no match keeps 0.
            Pattern pattern = Pattern.compile("switchIndex-([0-9a-zA-Z]+)\\.html");
            Matcher matcher = pattern.matcher(bonusSwitchIndex);
            while (matcher.find()) {
                bonusSwitchIndex = matcher.group(1);
                switchIndex = "exchangeTicket".equalsIgnoreCase(bonusSwitchIndex) ? 2 :
                        "bonus".equalsIgnoreCase(bonusSwitchIndex) ? 1 : 0;
            }
        } else {
            // Without a deep link, the caller's switchIndex extra is used, defaulting to 0.
            switchIndex = getIntent().getIntExtra("switchIndex", 0);
        }

        viewPager.setCurrentItem(switchIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
        LiziApplication liziApplication = LiziApplication.getInstance();
        // The flag is cleared after use, so each time it is set the jump to ExchangeTicketFragment
        // happens once.
        if (liziApplication.getPreferences().getBoolean("addedNewCoupon", false)) {
            viewPager.setCurrentItem(2);
            liziApplication.getPreferences().edit().putBoolean("addedNewCoupon", false).commit();
        }
    }

}
