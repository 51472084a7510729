/*
 * Shows the user's orders as five swipeable fragment pages under a horizontally scrolling tab
 * header, with an indicator under the current tab. The ViewPager callbacks move the indicator:
 * onPageScrolled follows the finger while dragging, onPageScrollStateChanged handles the release,
 * and onPageSelected snaps it into place, scrolls the header and highlights the tab. initTabWidth
 * must run before initPager, because initTabViews sizes every tab from tabWidth. onResume reads a
 * one-shot "pay_success" flag from shared data, and updateTabCounts writes order counts into the
 * tab labels.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.LiziViewPagerAdapter;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.fragment.OrderAllFragment;
import com.lorvalin.app.fragment.OrderDaiCommFragment;
import com.lorvalin.app.fragment.OrderDaifaFragment;
import com.lorvalin.app.fragment.OrderDaifuFragment;
import com.lorvalin.app.fragment.OrderDaishouFragment;
import com.lorvalin.app.mode.OrderCounts;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单，包含多个子fragment的标签页切换
 */
public class MyOrderActivity extends BaseActivity implements OnPageChangeListener {

	/** 滑动页面容器 */
	private ViewPager mViewPager;
	/** 播放的页面集合 */
	private ArrayList fragmentsList;

	private HorizontalScrollView mHeaderScroller;
	private View mHeaderIndicator;
	/** 按屏幕宽度计算的标签头部宽度 */
	private int tabWidth;
	/** headindicator绘制的横坐标 */
	private int headindicatorX;
	/** headindicator上次绘制的横坐标 */
	private int headindicatorLastX;
	/**  上次页面索引，fragment索引*/
	private int pageIndex;

	/** 松手后页面自动滚动中 */
	private boolean isSettling;

	/**
	 * Comes from the "orderPage" extra and indexes both tabViews and the pager pages, so it must
	 * be 0 to 4.
	 */
	private int selectedTab = 0;
	/**
	 * Must equal the number of tabs and fragments. It is used in the width formula and in the
	 * selection loop.
	 */
	private final int tabCount = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_mainfrag);
		selectedTab = getIntent().getIntExtra("orderPage", 0);
		initTabWidth();
		initPager();
		MobclickAgent.onEvent(context, "我的丽子_我的订单");
	}

	/**
	 * 初始化每个标签的宽度
	 */
	public void initTabWidth() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mHeaderScroller = (HorizontalScrollView) findViewById(R.id.order_header_scroll);
		mHeaderIndicator = findViewById(R.id.order_header_indicator);

		// Dividing by 4.5 fits four and a half tabs on screen, and adding 0.5 rounds. A 1080 px
		// screen gives 1080 / 4.5 = 240, then 240.5, cast to 240.
		tabWidth = (int) (outMetrics.widthPixels / (tabCount - 0.5) + 0.5);
		// 设置headindicator的宽度
		mHeaderIndicator.getLayoutParams().width = tabWidth;
	}

	void initPager() {
		initTopBar();
		titleView.setText(R.string.my_order);
		initTabViews();

		// Fragments are added in the same order as tabViews, because a tab's index is also its
		// page index.
		fragmentsList = new ArrayList();

		fragmentsList.add(new OrderAllFragment());

		fragmentsList.add(new OrderDaifuFragment());

		fragmentsList.add(new OrderDaifaFragment());

		fragmentsList.add(new OrderDaishouFragment());

		fragmentsList.add(new OrderDaiCommFragment());

		isSettling = false;
		mViewPager = (ViewPager) findViewById(R.id.mcontent_vp);

		pagerAdapter = new LiziViewPagerAdapter(getSupportFragmentManager(), fragmentsList);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(this);

		// 设置初始选项
		tabViews.get(selectedTab).setSelected(true);
		// The initial tab and page both come from selectedTab.
		mViewPager.setCurrentItem(selectedTab);
	}

	/**
	 * Each tab is tagged with its index, so onClick can read the target page straight from the
	 * view.
	 */
	private List<TextView> tabViews = new ArrayList<TextView>();

	private void initTabViews() {
		tabViews.clear();
		TextView tabAll = (TextView) findViewById(R.id.tab_header_all);
		tabAll.getLayoutParams().width = tabWidth;
		TextView tabTaiwan = (TextView) findViewById(R.id.tab_header_taiwan);
		tabTaiwan.getLayoutParams().width = tabWidth;
		TextView tabDialy = (TextView) findViewById(R.id.tab_header_dialy);
		tabDialy.getLayoutParams().width = tabWidth;
		TextView tabBeauty = (TextView) findViewById(R.id.tab_header_beauty);
		tabBeauty.getLayoutParams().width = tabWidth;
		TextView tabTradition = (TextView) findViewById(R.id.tab_header_tradit);
		tabTradition.getLayoutParams().width = tabWidth;

		tabViews.add(tabAll);
		tabViews.add(tabTaiwan);
		tabViews.add(tabDialy);
		tabViews.add(tabBeauty);
		tabViews.add(tabTradition);

		for (int i = 0; i < tabViews.size(); i++) {
			tabViews.get(i).setOnClickListener(this);
			tabViews.get(i).setTag(Integer.valueOf(i));
		}
	}

	// 支付成功再次进入该页面显示对应的页面
	@Override
	public void onResume() {
		super.onResume();
		Object obj = LiziApplication.getInstance().getSharedData().get("pay_success");
		if (obj != null) {
			// True opens the third page and false the second. The flag is then removed, so it
			// takes effect on one resume only.
			if ((Boolean) obj) {
				mViewPager.setCurrentItem(2);
				tabViews.get(2).setSelected(true);
			} else {
				mViewPager.setCurrentItem(1);
				tabViews.get(1).setSelected(true);
			}
			LiziApplication.getInstance().getSharedData().remove("pay_success");
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.tab_header_all:
		case R.id.tab_header_taiwan:
		case R.id.tab_header_dialy:
		case R.id.tab_header_beauty:
		case R.id.tab_header_tradit:
			// Tapping the tab that is already selected does nothing.
			int toPage = (Integer) view.getTag();
			if (selectedTab != toPage) {
				mViewPager.setCurrentItem(toPage);
			}
			break;
		}
	}

	/**
	 * 设置标签标题
	 */
	public void updateTabCounts() {
		// When no counts are stored, the labels are left unchanged.
		OrderCounts counts = LiziApplication.getInstance().getOrderCounts();
		if (counts != null) {
			// The last argument picks the label: 5 is the all tab, and 1 to 4 are the status tabs
			// in page order.
			setTabText(tabViews.get(0), counts.getAllCount(), 5);
			setTabText(tabViews.get(1), counts.getUnpaidCount(), 1);
			setTabText(tabViews.get(2), counts.getUnshippedCount(), 2);
			setTabText(tabViews.get(3), counts.getUnreceivedCount(), 3);
			setTabText(tabViews.get(4), counts.getUncommentedCount(), 4);
		}
	}

	private void setTabText(TextView tab, int count, int type) {
		// Zero or less shows the plain label, 1 to 999 adds the number in red, and 1000 or more
		// adds a red ellipsis.
		if (count <= 0) {
			if (type == 1) {
				tab.setText(getString(R.string.orderflag_daifu));
			} else if (type == 2) {
				tab.setText(getString(R.string.orderflag_daifa));
			} else if (type == 3) {
				tab.setText(getString(R.string.orderflag_daishou));
			} else if (type == 4) {
				tab.setText(getString(R.string.orderflag_daicomment));
			} else if (type == 5) {
				tab.setText(getString(R.string.orderflag_all));
			}
		} else if (count < 1000) {
			// A count of 12 gives the label, a tab character, then "12" in red.
			String countStr = "\t<font color='#FF676C'>" + count + "</font>";
			if (type == 1) {
				tab.setText(Html.fromHtml(getString(R.string.orderflag_daifu) + countStr));
			} else if (type == 2) {
				tab.setText(Html.fromHtml(getString(R.string.orderflag_daifa) + countStr));
			} else if (type == 3) {
				tab.setText(Html.fromHtml(getString(R.string.orderflag_daishou) + countStr));
			} else if (type == 4) {
				tab.setText(Html.fromHtml(getString(R.string.orderflag_daicomment) + countStr));
			} else if (type == 5) {
				tab.setText(Html.fromHtml(getString(R.string.orderflag_all) + countStr));
			}
		} else {
			if (type == 1) {
				tab.setText(Html.fromHtml(getString(R.string.orderflag_daifu) + "\t<font color='#FF676C'>···</font>"));
			} else if (type == 2) {
				tab.setText(Html.fromHtml(getString(R.string.orderflag_daifa) + "\t<font color='#FF676C'>···</font>"));
			} else if (type == 3) {
				tab.setText(Html.fromHtml(getString(R.string.orderflag_daishou) + "\t<font color='#FF676C'>···</font>"));
			} else if (type == 4) {
				tab.setText(Html.fromHtml(getString(R.string.orderflag_daicomment) + "\t<font color='#FF676C'>···</font>"));
			} else if (type == 5) {
				tab.setText(Html.fromHtml(getString(R.string.orderflag_all) + "\t<font color='#FF676C'>···</font>"));
			}
		}
	}

	/**
	 * <li>state = 1手指触屏拉动状态 </li style="list-style: none;">
	 * <li>state = 2手指离开状态，屏幕飞速滚动状态 </li style="list-style: none;">
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// State 1 is dragging and turns indicator tracking back on. State 2 is settling after
		// release, and it stops onPageScrolled from moving the indicator.
		if (state == 1) {
			isSettling = false;
		} else if (state == 2) {//松手滚动
			isSettling = true;
			// Resets the indicator's start point to the current page's left edge.
			headindicatorLastX = pageIndex * tabWidth;// 计算横向滚动条偏移量
			// If the pager settles back on the same page, the indicator jumps from where the drag
			// left it back to that page in 1 ms.
			if (mViewPager.getCurrentItem() == pageIndex) {// 滑动回到原来位置
				// 清空原来的动画
				mHeaderIndicator.clearAnimation();
				// 构建位置移动动画数据
				TranslateAnimation animation = new TranslateAnimation(headindicatorX, pageIndex * tabWidth, 0f, 0f);
				// 动画结束后仍然保持在目的位置
				animation.setFillAfter(true);
				// 动画持续的时间
				animation.setDuration(1l);
				mHeaderIndicator.startAnimation(animation);
				mHeaderScroller.invalidate();
				headindicatorX = pageIndex * tabWidth;
			}
		}
	}

	/**
	 * <li>滑动过程中找出下一个页面，绘制indicator画面轨迹
	 * <li> 计算标签栏偏移，移动 </li style="list-style: none;">
	 * 
	 * <li>手指滑动</li style="list-style: none;">
	 * 
	 * @param i当前页面索引
	 * @param v1页面偏移的比例
	 * @param i2偏移量
	 */
	@Override
	public void onPageScrolled(int i, float v1, int i2) {
		// The indicator follows the finger only while dragging.
		if (!isSettling) {
			if (pageIndex == i) {// 如果在同一标签页移动
				// Dragging toward the next page: with tabWidth 240, pageIndex 1 and v1 0.25, x is
				// 240 + 60 = 300.
				headindicatorX = tabWidth * pageIndex + (int) (tabWidth * v1);
			}
			if (pageIndex == i + 1) {// 如果不在同一个标签页移动
				// Dragging toward the previous page: i is pageIndex - 1, so v1 0.75 gives 240 - 60
				// = 180.
				headindicatorX = tabWidth * pageIndex - (int) (tabWidth * (1 - v1));
			}

			// 构建位置移动动画数据
			TranslateAnimation animation = new TranslateAnimation(headindicatorLastX, headindicatorX, 0f, 0f);
			// 动画结束后仍然保持在目的位置
			animation.setFillAfter(true);
			// 动画持续的时间
			animation.setDuration(0l);
			// A zero-length animation with fill-after moves the indicator at once and keeps it
			// there.
			mHeaderIndicator.startAnimation(animation);

			// Scrolls the header so the tab left of the current one sits at the left edge: page 3
			// with width 240 scrolls to 480.
			mHeaderScroller.smoothScrollTo((pageIndex - 1) * tabWidth, 0);
			// The next frame animates from here, so the indicator moves on without jumping back.
			headindicatorLastX = headindicatorX;
		}
	}

	/**
	 * header自动滚动到选中标签左侧一个标签处<br/>
	 * indicator到达position处<br/>
	 * 
	 * @param position利用索引绘制indicator横坐标
	 */
	@Override
	public void onPageSelected(int position) {
		// Moves the indicator from its drag position to the selected tab's left edge. lastX and
		// pageIndex are updated so later drags are measured from the new page.
		TranslateAnimation animation = new TranslateAnimation(headindicatorX, tabWidth * position, 0f, 0f);
		headindicatorLastX = tabWidth * position;
		pageIndex = position;
		if (animation != null) {
			animation.setFillAfter(true);
			animation.setDuration(0l);
			mHeaderIndicator.startAnimation(animation);
			mHeaderScroller.smoothScrollTo((pageIndex - 1) * tabWidth, 0);
		}

		// Keeping selectedTab current lets onClick ignore taps on this tab. The loop highlights
		// only the selected tab.
		selectedTab = position;
		for (int i = 0; i < tabCount; i++) {
			tabViews.get(i).setSelected(i == position);
		}

	}

	private LiziViewPagerAdapter pagerAdapter = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the activity's reference to the fragment list.
		fragmentsList = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
