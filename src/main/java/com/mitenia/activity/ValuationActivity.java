/*
 * Rating page for the merchant's service: five rows give scores from 5 down to 1, a confirm button
 * sends the chosen score and a cancel button closes the page. The evaluate field holds the current
 * choice. The per-row click listeners write to it and then call mColorselect, so only the chosen
 * row looks selected. onCreate inflates the layout, and initView looks up the views, paints the
 * default choice and attaches the listeners.
 */
package com.mitenia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitenia.xnlibrary.R;

/**
 * 商家客服评价页面
 *
 */
public class ValuationActivity extends Activity
{
	/**
	 * Icons and labels come in pairs, one pair per score, looked up in initView.
	 */
	ImageView item_vgood,item_good,item_ordinary,item_displeasure,item_ungood;
	TextView sdk_item_vgood,sdk_item_good,sdk_item_ordinary,sdk_item_displeasure,sdk_item_ungood,sdk_define,sdk_cancel;
	RelativeLayout re,re_vgood,re_good,re_ordinary,re_displeasure,re_ungood;
	/**
	 * DefineClickListener sends this score; only values 1 to 5 are ever assigned, and 5 holds
	 * until another row is tapped.
	 */
	int evaluate = 5 ;//默认非常满意
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_valuationpage);
		initView();
	}

	private void initView()
	{
		//非常满意
		item_vgood = (ImageView) findViewById(R.id.item_vgood);
		sdk_item_vgood = (TextView) findViewById(R.id.sdk_item_vgood);
		//满意
		item_good = (ImageView) findViewById(R.id.item_good) ;
		sdk_item_good = (TextView) findViewById(R.id.sdk_item_good);
		//一般
		item_ordinary = (ImageView) findViewById(R.id.item_ordinary);
		sdk_item_ordinary = (TextView) findViewById(R.id.sdk_item_ordinary) ;
		//不满意
		item_displeasure = (ImageView) findViewById(R.id.item_displeasure);
		sdk_item_displeasure = (TextView) findViewById(R.id.sdk_item_displeasure);
		//非常不满意
		item_ungood = (ImageView) findViewById(R.id.item_ungood);
		sdk_item_ungood = (TextView) findViewById(R.id.sdk_item_ungood);
		//取消
		sdk_cancel = (TextView) findViewById(R.id.sdk_cancel);
		//确定
		sdk_define = (TextView) findViewById(R.id.sdk_define);
		re_vgood = (RelativeLayout) findViewById(R.id.re_vgood);
		re_good = (RelativeLayout) findViewById(R.id.re_good);
		re_ordinary = (RelativeLayout) findViewById(R.id.re_ordinary);
		re_displeasure = (RelativeLayout) findViewById(R.id.re_displeasure);
		re_ungood = (RelativeLayout) findViewById(R.id.re_ungood);
		// The views must be looked up before this call, since mColorselect changes each of them;
		// it paints the default 5 as selected.
		mColorselect(evaluate);
		initdata();
	}

	/**
	 * 监听相关
	 */
	private void initdata()
	{
	   // Each row listener writes one fixed score; both text buttons close the page, and the
	   // confirm button sends the score first.
	   re_vgood.setOnClickListener(new VgoodClickListener(this));
	   re_good.setOnClickListener(new GoodClickListener(this));
	   re_ordinary.setOnClickListener(new OrdinaryClickListener(this));
	   re_displeasure.setOnClickListener(new DispleasureClickListener(this));
	   re_ungood.setOnClickListener(new UngoodClickListener(this));
	   sdk_cancel.setOnClickListener(new CancelClickListener(this));
	   sdk_define.setOnClickListener(new DefineClickListener(this));
	}
	
	/**
	 * Each of the five rows is checked on its own, so the row whose score equals selecttype gets
	 * the selected icon and colour and the rest are reset. For example, 3 highlights only the
	 * ordinary row, and a value outside 1 to 5 leaves every row unselected.
	 */
	protected void mColorselect(int selecttype)
	{
		//非常满意  5 分
		if (selecttype == 5) 
		{
			item_vgood.setImageResource(R.drawable.sdk_pj_item_select);
			sdk_item_vgood.setTextColor(getResources().getColor(R.color.xn_sdk_val_selected));
		}
		else
		{
			item_vgood.setImageResource(R.drawable.sdk_pj_item_un);
			sdk_item_vgood.setTextColor(getResources().getColor(R.color.xn_sdk_val_unselected));
		}
		//满意  4分
		if (selecttype == 4)
		{
			item_good.setImageResource(R.drawable.sdk_pj_item_select);
			sdk_item_good.setTextColor(getResources().getColor(R.color.xn_sdk_val_selected));
		}
		else
		{
			item_good.setImageResource(R.drawable.sdk_pj_item_un);
			sdk_item_good.setTextColor(getResources().getColor(R.color.xn_sdk_val_unselected));
		}
		//一般 3分
		if (selecttype == 3)
		{
			item_ordinary.setImageResource(R.drawable.sdk_pj_item_select);
			sdk_item_ordinary.setTextColor(getResources().getColor(R.color.xn_sdk_val_selected));
		}
		else
		{
			item_ordinary.setImageResource(R.drawable.sdk_pj_item_un);
			sdk_item_ordinary.setTextColor(getResources().getColor(R.color.xn_sdk_val_unselected));
		}
		//不满意 2分
		if (selecttype == 2)
		{
			item_displeasure.setImageResource(R.drawable.sdk_pj_item_select);
			sdk_item_displeasure.setTextColor(getResources().getColor(R.color.xn_sdk_val_selected));
		}
		else
		{
			item_displeasure.setImageResource(R.drawable.sdk_pj_item_un);
			sdk_item_displeasure.setTextColor(getResources().getColor(R.color.xn_sdk_val_unselected));
		}
		//非常不满意  1分
		if (selecttype == 1)
		{
			item_ungood.setImageResource(R.drawable.sdk_pj_item_select);
			sdk_item_ungood.setTextColor(getResources().getColor(R.color.xn_sdk_val_selected));
		}
		else
		{
			item_ungood.setImageResource(R.drawable.sdk_pj_item_un);
			sdk_item_ungood.setTextColor(getResources().getColor(R.color.xn_sdk_val_unselected));
		}
	}
}
