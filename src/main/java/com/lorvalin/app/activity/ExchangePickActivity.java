/*
 * Lists exchange tickets handed over through the application's data provider and marks the one
 * whose index came in "goodsSelectedIndexInParam". loadGoodsList has to run before initViews,
 * because initViews builds the adapter and item-click listener only when the list is non-empty.
 * The provider entry is removed as soon as it is read, so each hand-off is consumed once. The
 * title-bar menu gets a cancel listener, and rows bind through a view holder.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.ExchangeTicket;
import com.lorvalin.app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ExchangePickActivity extends BaseActivity {
	private ListView goodsListView;
	private List<ExchangeTicket> goodsList = new ArrayList<ExchangeTicket>();
	/**
	 * A value of -1 matches no row, so no row shows the selected flag.
	 */
	int selectedIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exchange_pick);
		loadGoodsList();

		initViews();
	}

	private void initViews() {
		initTitleBar();
		TextView view = (TextView) findViewById(R.id.text_menu);
		view.setText("取消使用");
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(new CancelUseListener(this));
		titleView.setText("使用商品券");
		// With an empty list no adapter or listener is set, goodsListView stays null, and the
		// screen shows no rows.
		if (goodsList.size() > 0) {
			goodsListView = (ListView) findViewById(R.id.goods_exchange_select_lv);
			GoodsAdapter adapter = new GoodsAdapter();
			goodsListView.setAdapter(adapter);
			goodsListView.setOnItemClickListener(new GoodsItemClickListener(this,adapter));
		}
	}

	@SuppressWarnings("unchecked")
	private void loadGoodsList() {
		selectedIndex = getIntent().getIntExtra("goodsSelectedIndexInParam", -1);
		List<ExchangeTicket> tmp = (List<ExchangeTicket>) LiziApplication.getInstance().getDataProvider().get("LiziGoodExchangeList");
		// Because the entry is removed here, a later onCreate, for example after recreation, finds
		// null and shows an empty list.
		LiziApplication.getInstance().getDataProvider().remove("LiziGoodExchangeList");
		// When nothing was stored, tmp is null and goodsList stays empty.
		if (tmp != null) {
			goodsList.addAll(tmp);
		}
	}

	class GoodsAdapter extends BaseAdapter {
		private final LayoutInflater inflater = LayoutInflater.from(ExchangePickActivity.this);

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the ticket, so callers must index goodsList to get
			// the data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoodsViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_exchange_ticket, null);
				holder = new GoodsViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.exchange_iv);
				holder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
				holder.intro = (TextView) convertView.findViewById(R.id.goods_intro);
				holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
				holder.endTime = (TextView) convertView.findViewById(R.id.end_time);
				holder.flagView = convertView.findViewById(R.id.flag_view);
				convertView.setTag(holder);
			} else {
				// Every field of a recycled row is rewritten below, flag visibility included, so
				// no row keeps the mark from an earlier binding.
				holder = (GoodsViewHolder) convertView.getTag();
			}

			holder.shopName.setText(goodsList.get(position).shopName);
			holder.intro.setText(goodsList.get(position).intro);
			holder.startTime.setText("开始时间：" + goodsList.get(position).startTime);
			holder.endTime.setText("结束时间：" + goodsList.get(position).endTime);
			
			if (selectedIndex == position) {
				holder.flagView.setVisibility(View.VISIBLE);
			} else {
				holder.flagView.setVisibility(View.GONE);
			}

			ImageLoader.display(goodsList.get(position).imageUrl, holder.image, -1);

			return convertView;
		}

	}

	class GoodsViewHolder {
		ImageView image;
		TextView shopName;
		TextView intro;
		TextView startTime;
		TextView endTime;
		View flagView;
	}
}
