/*
 * Lets the user pick a goods exchange ticket. The tickets arrive as a JSON array string in the
 * "goodsExchangeInParam" extra and are parsed into ExchangeTicket objects, then the list and a
 * top-bar cancel action are set up. The earlier chosen position comes from
 * "goodsSelectedIndexInParam" and defaults to -1 for none.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.ExchangeTicket;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.net.ApiJsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 选择使用哪个商品兑换券
 */
public class GoodsExchangeSelectActivity extends BaseActivity {

	List goodsItems = new ArrayList();
	int selectedIndex = -1;

	private ListView goodsListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_select_layout);
		// Items are loaded before the views so the size check in setupViews sees them.
		loadGoodsItems();
		setupViews();
	}

	private void setupViews() {
		initTopBar();
		TextView tvRight = (TextView) findViewById(R.id.top_bar_text_right);
		tvRight.setText("取消使用");
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setOnClickListener(new CancelExchangeListener(this));
		titleText.setText("使用商品券");

		// With no tickets the list gets no adapter or click listener, leaving only the title and
		// the cancel action.
		if (goodsItems.size() > 0) {
			goodsListView = (ListView) findViewById(R.id.coupon_listview);
			ExchangeTicketAdapter adapter = new ExchangeTicketAdapter(this);
			goodsListView.setAdapter(adapter);
			goodsListView.setOnItemClickListener(new ExchangeItemClickListener(this, adapter));
		}
	}

	private void loadGoodsItems() {
		selectedIndex = getIntent().getIntExtra("goodsSelectedIndexInParam",
				-1);

		String goodsExchange = getIntent().getStringExtra(
				"goodsExchangeInParam");
		ApiJsonArray jsonArray = null;
		try {
			jsonArray = new ApiJsonArray(goodsExchange);// json 数组
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsonArray != null) {
			int len = jsonArray.length();// 兑换券的数量
			for (int i = 0; i < len; i++) {
				ApiJsonObject couponJson = jsonArray.getObject(i);// 兑换券的json对象
				ExchangeTicket item = new ExchangeTicket(couponJson);
				goodsItems.add(item);
			}
		}
	}

}
