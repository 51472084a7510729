/*
 * Shows the user's orders as five swipeable tabs, each an OrderListFragment filtered by a "type"
 * argument, with a tab strip bound to a ViewPager. The fragments and tabTitles lists are filled in
 * step, so index i of one belongs to index i of the other. onCreate picks the starting tab from
 * the "orderPage" extra, onResume may jump to a tab after a payment result left in the
 * application's data provider, and refreshTabCounts rebuilds only the titles to show order counts.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.FragmentViewPagerAdapter;
import com.lorvalin.app.bean.UserAccount;
import com.lorvalin.app.fragment.OrderListFragment;
import com.lorvalin.app.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private FragmentViewPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private List<String> tabTitles;
    /**
     * Tab index shown first; the default 0 is the tab whose type is the empty string, the first
     * one added.
     */
    private int initialPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initialPage = getIntent().getIntExtra("orderPage", 0);
        initViews();
    }

    void initViews() {
        initTitleBar();
        titleTextView.setText(R.string.my_order);
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();
        // The order of these calls fixes the page indices used elsewhere: 0 empty type, 1 UNPAYED,
        // 2 UNSHIP, 3 UNRECEIVED, 4 RECEIVED. The &#160; entities pad the labels with non-breaking
        // spaces.
        addTab("", "&#160;全&#160;&#160;部&#160;");
        addTab("UNPAYED", "&#160;待付款&#160;");
        addTab("UNSHIP", "&#160;待发货&#160;");
        addTab("UNRECEIVED", "&#160;待收货&#160;");
        addTab("RECEIVED", "&#160;待评价&#160;");
        viewPager = (ViewPager) findViewById(R.id.my_order_pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        tabStrip.setTextColorResource(R.color.text_c6);
        tabStrip.setSelectedTextColorResource(R.color.text_c4);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_font_small));
        pagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setData(fragments, tabTitles);
        tabStrip.setShowCount(4);
        // The strip is bound only after the adapter has its data, so it reads the filled page
        // titles; the starting page is set last, once both are wired.
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(initialPage);
    }

    /**
     * Each call appends one fragment and one label, keeping both lists the same length; the first
     * parameter becomes the fragment's "type" argument.
     */
    private void addTab(String title, String tabTitle) {
        Fragment fragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", title);
        fragment.setArguments(bundle);
        fragments.add(fragment);
        tabTitles.add(tabTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The "pay_success" entry is removed after use, so the jump happens only on the first
        // resume after it is set.
        Object obj = LiziApplication.getInstance().getDataProvider().get("pay_success");
        if (obj != null) {
            // true selects page 2 (UNSHIP), false selects page 1 (UNPAYED).
            if ((Boolean) obj) {
                viewPager.setCurrentItem(2);
            } else {
                viewPager.setCurrentItem(1);
            }
            LiziApplication.getInstance().getDataProvider().remove("pay_success");
        }

    }

    /**
     * 刷新tab，显示个tab中订单数量
     */
    public void refreshTabCounts() {
        final UserAccount userAccount = LiziApplication.getInstance().getUserAccount();
        if (userAccount != null) {
            // Titles are rebuilt in tab order while the fragments list is left untouched; the
            // order code passed with each count picks that tab's label. Nothing changes when no
            // account is present.
            tabTitles.clear();
            addTabTitle(userAccount.getAllTradeCount(), 5);
            addTabTitle(userAccount.getUnpaidCount(), 1);
            addTabTitle(userAccount.getUnshippedCount(), 2);
            addTabTitle(userAccount.getUnreceivedCount(), 3);
            addTabTitle(userAccount.getRefundTradeCount(), 4);
            pagerAdapter.setData(fragments, tabTitles);
            tabStrip.notifyDataSetChanged();
        }
    }

    /**
     * @param count 更新的结果数
     * @param order 订单处理状态（1:未付款；2：待发货；3：待收货；4：待评价；5：全部订单）
     */
    private void addTabTitle(int count, int order) {
        // Zero or negative counts give the bare label; 1 to 999 append a tab and the number in a
        // coloured font tag, e.g. count 12 with order 1 gives the unpaid label + "\t<font
        // color='#FF676C'>12</font>"; 1000 and above show a dot marker instead. An order code
        // outside 1 to 5 adds no title, leaving tabTitles shorter than fragments.
        if (count <= 0) {
            if (order == 1) {
                tabTitles.add(getString(R.string.dai_fu_kuan));
            } else if (order == 2) {
                tabTitles.add(getString(R.string.dai_fa_huo));
            } else if (order == 3) {
                tabTitles.add(getString(R.string.dai_shou_huo));
            } else if (order == 4) {
                tabTitles.add(getString(R.string.dai_pin_jia));
            } else if (order == 5) {
                tabTitles.add(getString(R.string.all_orders));
            }
        } else {
            if (count < 1000) {
                String tip = "\t<font color='#FF676C'>" + count + "</font>";
                if (order == 1) {
                    tabTitles.add(getString(R.string.dai_fu_kuan) + tip);
                } else if (order == 2) {
                    tabTitles.add(getString(R.string.dai_fa_huo) + tip);
                } else if (order == 3) {
                    tabTitles.add(getString(R.string.dai_shou_huo) + tip);
                } else if (order == 4) {
                    tabTitles.add(getString(R.string.dai_pin_jia) + tip);
                } else if (order == 5) {
                    tabTitles.add(getString(R.string.all_orders) + tip);
                }
            } else {
                String tip = "\t<font color='#FF676C'>···</font>";
                if (order == 1) {
                    tabTitles.add(getString(R.string.dai_fu_kuan) + tip);
                } else if (order == 2) {
                    tabTitles.add(getString(R.string.dai_fa_huo) + tip);
                } else if (order == 3) {
                    tabTitles.add(getString(R.string.dai_shou_huo) + tip);
                } else if (order == 4) {
                    tabTitles.add(getString(R.string.dai_pin_jia) + tip);
                } else if (order == 5) {
                    tabTitles.add(getString(R.string.all_orders) + tip);
                }
            }
        }

    }

}
