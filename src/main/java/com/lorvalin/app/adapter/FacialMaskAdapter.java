/*
 * Binds goods for a grid: an image with a small placeholder, the title, a price with two decimals
 * and a sold count. Tapping an item opens GoodDetailActivity with the goods' item number as
 * itemId.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.activity.GoodDetailActivity;
import com.lorvalin.app.bean.Goods;
import com.lorvalin.app.util.ImageLoader;

import java.util.List;

/** Grid of goods (a shop's boutique goods): picture, title, price and sales; a tap opens the goods. */
public class FacialMaskAdapter extends BaseListAdapter<Goods> {

	public FacialMaskAdapter(Context context, List<Goods> goods) {
		super(context);
		setData(goods);
	}

	@Override
	protected View createItemView(LayoutInflater inflater, Goods item, int position) {
		return inflater.inflate(R.layout.item_facial_mask, null);
	}

	@Override
	protected void bindItemView(View view, final Goods item, int position) {
		// Image, texts and listener are all set on each bind, so a reused view shows only the
		// current goods.
		ImageLoader.displayImage(item.getPic(), (ImageView) view.findViewById(R.id.goods_image), R.drawable.imagedefault_small);
		((TextView) view.findViewById(R.id.goods_title)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.goods_price)).setText(String.format("\u00a5 %.2f", item.getPrice()));
		((TextView) view.findViewById(R.id.goods_sold)).setText(context.getString(R.string.had_sell, String.valueOf(item.getSalesVolume())));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener captures this bind's item, so the tap opens the goods the view
				// shows now.
				context.startActivity(new Intent(context, GoodDetailActivity.class).putExtra("itemId", item.getItemNum()));
			}
		});
	}
}
