/*
 * Binds GoodsItem rows for a shop's goods list: picture, title, price and sales count. Tapping a
 * row reports the goods and its position to the OnGoodsClickListener. The cart button appears only
 * for available goods with at most one SKU, and passes the old SKU id, a quantity of "1" and the
 * goods code as a string to the ItemActionListener. Either listener may be unset, in which case
 * its taps do nothing.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.GoodsItem;
import com.lorvalin.app.listener.ItemActionListener;
import com.lorvalin.app.util.ImageLoader;

/**
 * A shop's goods list: picture, title, price and sales. A tapped row goes to the goods listener;
 * available goods with a single SKU have a cart button that tells the item action listener.
 */
public class GoodsListAdapter extends BaseListAdapter<GoodsItem> {

	/** Told of the goods row tapped. */
	public interface OnGoodsClickListener {
		void onGoodsClick(GoodsItem item, int itemPosition);
	}

	private ItemActionListener itemActionListener;
	private OnGoodsClickListener goodsClickListener;

	public GoodsListAdapter(Context context) {
		super(context);
	}

	public void setItemActionListener(ItemActionListener listener) {
		this.itemActionListener = listener;
	}

	public void setOnGoodsClickListener(OnGoodsClickListener listener) {
		this.goodsClickListener = listener;
	}

	@Override
	protected View createItemView(LayoutInflater inflater, GoodsItem item, int position) {
		return inflater.inflate(R.layout.item_search_product, null);
	}

	@Override
	protected void bindItemView(View view, final GoodsItem item, final int position) {
		ImageLoader.displayImage(item.getPicUrl(), (ImageView) view.findViewById(R.id.product_image),
				R.drawable.imagedefault_small);
		((TextView) view.findViewById(R.id.product_name)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.product_price)).setText("\u00a5" + item.getPrice());
		((TextView) view.findViewById(R.id.product_sales)).setText(
				context.getString(R.string.search_sold_count, item.getSalesVolume()));
		// Both listeners are replaced on each bind, so a reused row reports the goods it shows
		// now.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (goodsClickListener != null) {
					goodsClickListener.onGoodsClick(item, position);
				}
			}
		});
		View cart = view.findViewById(R.id.product_add_cart);
		// Both conditions must hold: available goods with 2 SKUs hide the button, and so do
		// unavailable goods with 1 SKU.
		cart.setVisibility(item.isAvailable() && item.getSkuSize() <= 1 ? View.VISIBLE : View.GONE);
		cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemActionListener != null) {
					// The goods code is converted to a string before the call; the quantity is
					// always "1".
					itemActionListener.addToCart(item.getSkuOldId(), "1", String.valueOf(item.getCode()));
				}
			}
		});
	}
}
