/*
 * Lets the user pick a brand and a price range on two pager pages and returns both choices to the
 * caller. onCreate reads the current brandId and priceId extras and passes them to a brand
 * fragment on page 0 and a price fragment on page 1. The two tab labels follow the current page,
 * both when tapped and when the pager is swiped. selectedTextView holds the highlighted label. The
 * done button returns the fragments' selections with RESULT_OK; cancel just finishes.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.FragmentViewPagerAdapter;
import com.lorvalin.app.fragment.PinPaiFragment;
import com.lorvalin.app.fragment.PriceFilterFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌选择和价格选择
 *
 */
@Deprecated
public class BrandFilterActivity extends BaseActivity implements  ViewPager.OnPageChangeListener {
	
	private TextView pinpaiTextView;
	private TextView jiageTextView;
	private TextView menuTextView;
	private String brandId = "";
	private String priceId = "";
	private TextView selectedTextView;
	private ViewPager viewPager;
	/**
	 * Page order is fixed: index 0 is brands and index 1 is prices, matching the switch cases in
	 * onClick and onPageSelected.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private PriceFilterFragment priceFragment;
	private PinPaiFragment brandFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brandlist);
		brandId = getIntent().getStringExtra("brandId");
		priceId = getIntent().getStringExtra("priceId");
		initViews();
	}
	
	void initViews(){
		initTitleBar();

		titleTextView.setText(R.string.shaixuan);
		findViewById(R.id.top_cancel_textView).setVisibility(View.VISIBLE);
		findViewById(R.id.top_cancel_textView).setOnClickListener(this);
		findViewById(R.id.topselect_relativeLayout).setVisibility(View.GONE);
		findViewById(R.id.filter_relativeLayout).setVisibility(View.VISIBLE);
		pinpaiTextView = (TextView) findViewById(R.id.pinpai_textView);
		pinpaiTextView.setOnClickListener(this);
		pinpaiTextView.setText(R.string.goods_filter_0);
		jiageTextView = (TextView) findViewById(R.id.jiage_textview);
		jiageTextView.setOnClickListener(this);
		jiageTextView.setText(R.string.goods_filter_2);
		
		menuTextView = (TextView) findViewById(R.id.text_menu);
		menuTextView.setVisibility(View.VISIBLE);
		menuTextView.setOnClickListener(this);
		menuTextView.setText(R.string.lz_str_wancheng);
		
		findViewById(R.id.frameLayout_container).setVisibility(View.GONE);
		findViewById(R.id.viewPager).setVisibility(View.VISIBLE);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);
				
		//品牌列表
		brandFragment = new PinPaiFragment();
		Bundle brandBundle = new Bundle();
		brandBundle.putBoolean("isFromMarket", true);
		brandBundle.putBoolean("isSelected", true);
		brandBundle.putString("brandId", brandId);
		brandFragment.setArguments(brandBundle);
		fragments.add(brandFragment);	
				
		//价格列表 
		priceFragment = new PriceFilterFragment();
		Bundle bundle = new Bundle();
		bundle.putString("priceId", priceId);
		priceFragment.setArguments(bundle);
		// The price choice is given both as a fragment argument and directly through
		// setSelectedPrice.
		priceFragment.setSelectedPrice(priceId);
		fragments.add(priceFragment);		
				
		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		adapter.setData(fragments, new ArrayList<String>());
		// The pager already shows page 0, so no page change fires here; selectedTextView must be
		// set before any page change reaches onPageSelected, which deselects it first.
		viewPager.setCurrentItem(0);
		selectedTextView = pinpaiTextView;
		pinpaiTextView.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId()){
		case R.id.pinpai_textView:
			selectedTextView.setSelected(false);
			pinpaiTextView.setSelected(true);
			selectedTextView = pinpaiTextView;
			// Tapping a tab updates the labels at once; if the page then changes, onPageSelected
			// sets the same state again.
			viewPager.setCurrentItem(0);
			break;
		case R.id.jiage_textview:
			selectedTextView.setSelected(false);
			jiageTextView.setSelected(true);
			selectedTextView = jiageTextView;
			viewPager.setCurrentItem(1);
			break;
		case R.id.top_cancel_textView:
			// Finishing without setResult gives the caller RESULT_CANCELED.
			finish();
			break;
		case R.id.text_menu:
			Intent intent = new Intent();				
			// The choices are read from the fragments at tap time, not from the extras this page
			// started with.
			intent.putExtra("brandId", brandFragment .getSelectedBrandId());
			intent.putExtra("priceId", priceFragment.getSelectedPrice());			
			setResult(RESULT_OK, intent);
			finish();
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
    public void onPageSelected(int position) {   
        // Keeps the tab labels in step with swipes; positions other than 0 and 1 change nothing.
        switch (position) {
        case 0:
    		selectedTextView.setSelected(false);
    		pinpaiTextView.setSelected(true);
    		selectedTextView = pinpaiTextView;
            break;
        case 1:
    		selectedTextView.setSelected(false);
    		jiageTextView.setSelected(true);
    		selectedTextView = jiageTextView;
            break;
        }
    }
}
