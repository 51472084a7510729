/*
 * Shows bonuses on a two-page ViewPager of a not-used and a used bonus fragment, switched by two
 * tab buttons. Each button carries its page index as a tag. A click moves the pager, and the
 * pager's onPageSelected callback then records the index and selects only the matching button, so
 * a swipe and a tap end in the same state.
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
import com.lorvalin.app.fragment.LiziNotUsedBonusFragment;
import com.lorvalin.app.fragment.LiziUsedBonusFragment;

import java.util.ArrayList;

public class BonusActivity extends BaseActivity implements OnPageChangeListener {

	private ViewPager viewPager;
	private LiziViewPagerAdapter adapter;
	private ArrayList fragments = null;
	private final int tabCount = 2;
	private int selectedIndex = 0;
	/**
	 * Sized by tabCount; slot i holds the button whose tag is i, which moves the pager to page i.
	 */
	private Button[] tabButtons = new Button[tabCount];
	private TextView filterView = null;
	//标记筛选状态
	private int filterState = 0;
	private LiziUsedBonusFragment usedFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bonus);
		
		initView();
	}
		
	void initView() {
		initTitleBar();
		titleText.setText(R.string.bonus_title);
		filterView = (TextView) findViewById(R.id.filter_textView);
		filterView.setVisibility(View.GONE);
		filterView.setText(R.string.lz_str_empty);
		filterView.setOnClickListener(this);
		fragments = new ArrayList();
		fragments.add(new LiziNotUsedBonusFragment());
		usedFragment = new LiziUsedBonusFragment();
		fragments.add(usedFragment);
		
		tabButtons[0] = (Button) findViewById(R.id.use_btn);
		tabButtons[1] = (Button) findViewById(R.id.nouse_btn);
		for(int i = 0; i < tabCount; i++){
			tabButtons[i].setTag(Integer.valueOf(i));
			tabButtons[i].setOnClickListener(this);
		}
		tabButtons[0].setSelected(true);
		
		viewPager = (ViewPager) findViewById(R.id.bonus_pager);
		adapter = new LiziViewPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		// Registering this activity lets onPageSelected keep selectedIndex and the button
		// highlight in step with swipes.
		viewPager.setOnPageChangeListener(this);
		// 设置 可预加载的 item 个数
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setCurrentItem(0);
	}
	
	/**
	 * 设置需要显示的筛选条件
	 * @param state 筛选状态
	 */
	public void setFilterState(int state){
		filterState = state;
		// Only the stored state depends on the argument; the filter view is hidden whatever state
		// is passed.
		filterView.setVisibility(View.GONE);
	}
	
	//按钮点击事件
	@Override
	public void onClick(View v){
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.use_btn:
		case R.id.nouse_btn:
			// Unboxes the Integer tag set in initView, which is 0 or 1.
			int index = (Integer)v.getTag();
			// Tapping the current tab does nothing; for a new tab, the highlight changes later in
			// onPageSelected, not here.
			if(selectedIndex != index)viewPager.setCurrentItem(index);
			break;
		case R.id.filter_textView:
			usedFragment.showFilter();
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
		// Re-applies the stored filter state on every page change, which hides the filter view.
		setFilterState(filterState);
		selectedIndex = arg0;
		for(int i = 0; i < tabCount; i++){
			// Example: selecting page 1 deselects button 0 and selects button 1.
			boolean tag = i == arg0;
			tabButtons[i].setSelected(tag);
		}
		
	}

}
