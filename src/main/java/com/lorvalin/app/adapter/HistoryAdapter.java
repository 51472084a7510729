/*
 * Shows viewed goods with the title capped at titleLines lines, an optional price and, when limit
 * is above 0, at most limit rows. getCount applies the cap and bindItemView applies the line count
 * and price visibility, all from values fixed at construction.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.GoodsItem;
import com.lorvalin.app.util.ImageLoader;

/**
 * Goods viewed: picture, title (at most titleLines lines) and, with showPrice, the price; a limit
 * above 0 lists only that many.
 */
public class HistoryAdapter extends ItemAdapter<GoodsItem> {

	/**
	 * titleLines goes straight to setMaxLines; a limit of 0 or less means no cap.
	 */
	private final int titleLines, limit;
	private final boolean showPrice;

	public HistoryAdapter(Context context, int titleLines, int limit, boolean showPrice) {
		super(context);
		this.titleLines = titleLines;
		this.limit = limit;
		this.showPrice = showPrice;
	}

	@Override
	public int getCount() {
		// For example, limit 4 with 10 goods gives 4 rows, limit 4 with 2 goods gives 2, and limit
		// 0 with 10 goods gives 10.
		return limit > 0 ? Math.min(limit, super.getCount()) : super.getCount();
	}

	@Override
	protected View createItemView(LayoutInflater inflater, GoodsItem item, int position) {
		return inflater.inflate(R.layout.item_goods_history, null);
	}

	@Override
	protected void bindItemView(View view, GoodsItem item, int position) {
		TextView title = (TextView) view.findViewById(R.id.history_title);
		title.setMaxLines(titleLines);
		title.setText(item.getTitle());
		TextView price = (TextView) view.findViewById(R.id.history_price);
		// The price text is still set below when it is hidden, so the view always holds this row's
		// price.
		price.setVisibility(showPrice ? View.VISIBLE : View.GONE);
		price.setText("¥ " + item.getPrice());
		ImageLoader.display(item.getPicUrl(), (ImageView) view.findViewById(R.id.history_pic), R.drawable.pic_goods_loading_tag2);
	}
}
