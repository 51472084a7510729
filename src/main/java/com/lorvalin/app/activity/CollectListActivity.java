/*
 * Hosts the goods-favorites fragment under a title bar with a "clear" menu item. The item stays
 * hidden until setMenuVisible is called with a nonzero size; tapping it asks the fragment to clear
 * its collections.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.fragment.GoodCollectFragment;

/**
 * 收藏列表
 *
 */
public class CollectListActivity extends BaseActivity {
	/**
	 * 商品收藏
	 */
	private GoodCollectFragment goodFragment;
	/**
	 * 清空
	 */
	private TextView menuText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_list);

		initViews();
	}
	
	void initViews(){
		initTitleBar();
		
		menuText = (TextView) findViewById(R.id.text_menu);
		menuText.setVisibility(View.GONE);
		menuText.setText(R.string.lz_str_empty);
		menuText.setOnClickListener(this);
		
		titleTextView.setText(R.string.collect_title);
		
		// Reuses a fragment already in the container, as after recreation, so a second one is not
		// added on top.
		goodFragment = (GoodCollectFragment) getSupportFragmentManager().findFragmentById(R.id.activity_content);
		if (goodFragment == null) {
			goodFragment = new GoodCollectFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.activity_content, goodFragment).commit();
		}
	}
	
	/**
	 * 设置“清空”按钮是否可见
	 */
	public void setMenuVisible(int size){
		// For example, 0 hides the item and 3 shows it.
		menuText.setVisibility(size == 0 ?  View.GONE : View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
			case R.id.text_menu:
				goodFragment.clearCollections();
				break;
		}
	}
}
