/*
 * Runs a five-page guide inside a ViewPager, with a row of dots below it that marks the current
 * page. setupViews builds pageCount fragments, each told its index through the "IndexPage"
 * argument, and passes them in order to a FragmentPagerAdapter. It then adds one dot view per page
 * to the indicator container. A GuidePageChangeListener that receives this activity is attached
 * last. The back key is swallowed, so the guide cannot be dismissed with it.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvalin.app.R;
import com.lorvalin.app.fragment.LiziGuideFragment;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.views.GuideViewPager;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener{
	/** Set once the guide has been gone through; the splash then goes to the main screen. */
	public static final String KEY_GUIDE_SHOWN = "guide_shown";
	public GuideViewPager viewPager;//引导页viewPager
	LinearLayout pointLayout;//指示的点容器
	/**
	 * Both loops in setupViews run to pageCount, so the page count and the dot count always match;
	 * changing this value changes both.
	 */
	int pageCount=5;//页面总数
	/**
	 * Index i holds the dot for page i. The field is public so code holding this activity, such as
	 * the page change listener, can reach it.
	 */
	public List<View> dotViews;//点view的集合
	private List<Fragment> fragments ;
	/**
	 * Serves the fragments from the list it is given, in list order, so page i is the fragment
	 * built with IndexPage i.
	 */
	private class GuidePagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public GuidePagerAdapter(FragmentManager fragmentManager ,
				List<Fragment> list) {
				super(fragmentManager);
				this.fragments = list;
		}

		@Override
	   public int getItemPosition(Object object) {
		  return super.getItemPosition(object);
		}
		
		@Override
		public Fragment getItem(int i) {
		    return fragments.get(i);
		}

		@Override
		public int getCount() {
		    return fragments.size();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		setupViews();
	}
	void setupViews(){
		fragments = new ArrayList<Fragment>();
		for(int i=0;i<pageCount;i++){
			LiziGuideFragment fragment = new LiziGuideFragment();
			Bundle data = new Bundle();
			// Each fragment learns its page from this value, which runs from 0 to pageCount - 1 (0
			// to 4 with five pages).
			data.putInt("IndexPage", i);
			fragment.setArguments(data );
			fragments.add(fragment);
		}
		viewPager = (GuideViewPager) findViewById(R.id.guideviewpager);
		GuidePagerAdapter adapter = new GuidePagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		pointLayout = (LinearLayout) findViewById(R.id.gallery_point_linear);
		dotViews = new ArrayList<View>();
		for(int i=0;i<pageCount;i++){
			View dotView = new View(this);
			// 12 dp is converted once per dot and used for both width and height, so every dot is
			// square.
			int dotSize = NetworkUtils.dpToPx(this,12.0F);
			// Only dot 0 gets the img_guide_ding background, matching page 0, where the pager
			// starts. Every other dot starts with img_guide_dian; apart from the drawable, the two
			// branches are the same.
			if(i == 0){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
				dotView.setBackgroundResource(R.drawable.img_guide_ding);
				dotView.setLayoutParams(lp);
				pointLayout.addView(dotView);
			}else{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
				dotView.setBackgroundResource(R.drawable.img_guide_dian);
				dotView.setLayoutParams(lp);
				pointLayout.addView(dotView);
			}
			dotViews.add(dotView);
		}
		// Attached only after viewPager and dotViews are both assigned, because the listener
		// receives this activity and can reach those public fields.
		viewPager.setOnPageChangeListener(new GuidePageChangeListener(this));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // 引导页屏蔽返回键
	  if (keyCode == KeyEvent.KEYCODE_BACK)
	  {
	  	// Returning true consumes the event, so the back key never leaves the guide; every other
	  	// key goes to the normal handling.
	  	return true;
	  }
	  return super.onKeyDown(keyCode, event);
	}
}
