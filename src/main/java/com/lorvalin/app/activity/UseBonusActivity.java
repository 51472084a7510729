/*
 * Lets the user pick one platform bonus from a list handed over in the application data cache
 * under "LiziBonusList". onCreate takes the list out of the cache and gives it, with totalPrice,
 * to the adapter. Tapping an eligible row makes it the only selected one; the confirm button
 * clears every selection. Both paths put the list back under the same key and close with RESULT_OK
 * and an empty intent, so the choice travels through the cache.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.BonusListAdapter;
import com.lorvalin.app.bean.Bonus;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.util.PriceFormatter;
import com.lorvalin.app.views.LiziScrollViewWithListView;

import java.util.List;

/**
 * 优惠券选择
 */
public class UseBonusActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private LiziScrollViewWithListView bonusListView;
	private BonusListAdapter bonusAdapter;
	private TextView totalText = null;
	private TextView confirmText = null;
	private double totalPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_use_bonus);
		initViews();
		
		// A missing extra gives 0.0, which the eligibility check in onItemClick compares against.
		totalPrice = getIntent().getDoubleExtra("totalPrice", 0.0);
		totalText.setText("可使用平台优惠券的商品金额 " + PriceFormatter.format(totalPrice));
		bonusAdapter.setTotalPrice(totalPrice);
		
		@SuppressWarnings("unchecked")
		List<Bonus> bonuses = (List<Bonus>) LiziApplication.getInstance().getDataCache().get("LiziBonusList");
		// Removed right after reading, so the cache holds the list only while it is handed between
		// screens.
		LiziApplication.getInstance().getDataCache().remove("LiziBonusList");
		bonusAdapter.setBonuses(bonuses);
	}

	void initViews() {
		initToolbar();
		titleView.setText(R.string.select_bonus);
		confirmText = (TextView) findViewById(R.id.btn_menu_text);
		confirmText.setText(R.string.btnmenu_sure);
		confirmText.setOnClickListener(this);
		confirmText.setVisibility(View.VISIBLE);
		totalText = (TextView) findViewById(R.id.bonus_money_tip);
		initListView();
	}
	
	public void initListView() {
		bonusListView = (LiziScrollViewWithListView) findViewById(R.id.bonus_listview);
		bonusListView.setBackgroundColor(getResources().getColor(R.color.tran));
		bonusListView.setSelector(R.color.tran);
		bonusListView.setDividerHeight(0);
		bonusListView.setVerticalScrollBarEnabled(false);
		bonusListView.setCacheColorHint(Color.TRANSPARENT);
		bonusListView.setOnItemClickListener(this);
		bonusAdapter = new BonusListAdapter(this);
		bonusListView.setAdapter(bonusAdapter);
	}
	
	private void saveAndFinish(List<Bonus> bonuses) {
		LiziApplication.getInstance().getDataCache().put("LiziBonusList", bonuses);
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btn_menu_text: // 确定
			// 把之前选中过的优惠券全部置为不选中
			for (Bonus bonus : (List<Bonus>) bonusAdapter.getBonuses()) {
				bonus.setSelected(false);
			}
			saveAndFinish(bonusAdapter.getBonuses());
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Bonus bonus = (Bonus) bonusAdapter.getBonuses().get(position);
		// A bonus is refused when its price exceeds totalPrice, or when it has a positive maxPrice
		// above totalPrice. With totalPrice 80, price 10 and maxPrice 100 is refused, while price
		// 10 and maxPrice 0 is allowed.
		if (bonus.getPrice() > totalPrice || (bonus.getMaxPrice() > 0 && bonus.getMaxPrice() > totalPrice)) { // 检测是否在使用范围之内
			showToast(R.string.bonus_tip);
			return ;
		}
		
		// 把之前选中过的默认去掉
		for (Bonus bonus1 : (List<Bonus>) bonusAdapter.getBonuses()) {
			bonus1.setSelected(false);
		}
		bonus.setSelected(true);
		saveAndFinish(bonusAdapter.getBonuses());
	}
}
