/*
 * Shows coupons on a two-page ViewPager, with LiziUseCouponFragment as page 0 and
 * LiziNotUseCouponFragment as page 1, switched by two tab buttons tagged with their page index. A
 * filter text view is kept in step from two places: setFilterState when the filter state changes
 * and onPageSelected when the page changes. Both show it only when the state is nonzero and page 1
 * is current. Tapping it asks the page-1 fragment to show its filter.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.LiziViewPagerAdapter;
import com.lorvalin.app.fragment.LiziNotUseCouponFragment;
import com.lorvalin.app.fragment.LiziUseCouponFragment;

import java.util.ArrayList;

public class CouponActivity extends BaseActivity implements
		OnPageChangeListener {
	private ViewPager viewPager;
	private LiziViewPagerAdapter adapter;
	private ArrayList fragments = null;
	private final int tabCount = 2;
	private int selectedIndex = 0;
	private Button[] tabButtons = new Button[tabCount];
	private TextView filterView = null;
	private LiziUseCouponFragment useFragment = null;
	/**
	 * Kept as a field so a click on the filter view can reach page 1's fragment.
	 */
	private LiziNotUseCouponFragment notUseFragment = null;
	//标记可用优惠券的筛选状态
	private int filterState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);

		initView();
	}

	void initView() {
		initTitleBar();
		titleText.setText(R.string.coupon);
		
		notUseFragment = new LiziNotUseCouponFragment();
		useFragment = new LiziUseCouponFragment();
		fragments = new ArrayList();
		fragments.add(useFragment);
		fragments.add(notUseFragment);

		filterView = (TextView) findViewById(R.id.filter_textView);
		filterView.setVisibility(View.GONE);
		filterView.setText(R.string.lz_str_empty);
		filterView.setOnClickListener(this);

		tabButtons[0] = (Button) findViewById(R.id.use_btn);
		tabButtons[1] = (Button) findViewById(R.id.nouse_btn);
		for (int i = 0; i < tabCount; i++) {
			tabButtons[i].setTag(Integer.valueOf(i));
			tabButtons[i].setOnClickListener(this);
		}
		tabButtons[0].setSelected(true);

		viewPager = (ViewPager) findViewById(R.id.coupon_pager);
		adapter = new LiziViewPagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		// A limit equal to the page count, 2, keeps both fragments alive while either one is
		// shown.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setCurrentItem(0);
	}

	/**
	 * 设置需要显示的筛选条件
	 * 
	 * @param state
	 *            筛选状态
	 */
	public void setFilterState(int state) {
		filterState = state;
		// Example: state 3 while page 0 is shown keeps the view hidden; a later switch to page 1
		// shows it through onPageSelected.
		if(state == 0 || selectedIndex == 0){
			filterView.setVisibility(View.GONE);
		}else{
			filterView.setVisibility(View.VISIBLE);
		}
	}

	// 按钮点击事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.use_btn:
		case R.id.nouse_btn:
			int index = (Integer) v.getTag();
			// Tapping the current tab does nothing; selectedIndex and the highlight are updated
			// only in onPageSelected.
			if (selectedIndex != index)
				viewPager.setCurrentItem(index);
			break;
		case R.id.filter_textView:
			notUseFragment.showFilter();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Tests the new index arg0, because selectedIndex still holds the previous page until it
		// is assigned below.
		if(arg0 == 0 || filterState == 0){
			filterView.setVisibility(View.GONE);
		}else{
			filterView.setVisibility(View.VISIBLE);
		}
		
		selectedIndex = arg0;
		for (int i = 0; i < tabCount; i++) {
			boolean tag = i == arg0;
			tabButtons[i].setSelected(tag);
		}
	}
}
