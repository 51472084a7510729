/*
 * Binds ProductInfo rows for a shop's goods on top of ItemAdapter: picture, title, current and
 * market price, and sales count. Tapping the row passes the goods and position to the
 * OnGoodClickListener. A separate cart button, shown only for goods that are on sale with at most
 * one SKU, asks the OnCartAddListener to add one unit of the goods' old SKU id along with its
 * type. Both listeners are optional and are read at tap time.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.ProductInfo;
import com.lorvalin.app.listener.OnCartAddListener;
import com.lorvalin.app.util.ImageLoader;

/**
 * A shop's goods: picture, title, price and sales. A tap on a row goes to the goods listener; goods
 * on sale with a single SKU have a cart button that puts one into the cart.
 */
public class GoodsAdapter extends ItemAdapter<ProductInfo> {

	/** Told of the goods row tapped. */
	public interface OnGoodClickListener {
		void onGoodClick(ProductInfo item, int position);
	}

	/**
	 * While this is null, the cart button can still be shown but does nothing.
	 */
	private OnCartAddListener cartAddListener;
	private OnGoodClickListener goodClickListener;

	public GoodsAdapter(Context context) {
		super(context);
	}

	public void setOnCartAddListener(OnCartAddListener listener) {
		this.cartAddListener = listener;
	}

	public void setOnGoodClickListener(OnGoodClickListener listener) {
		this.goodClickListener = listener;
	}

	@Override
	protected View createItemView(LayoutInflater inflater, ProductInfo item, int position) {
		return inflater.inflate(R.layout.item_search_product, null);
	}

	@Override
	protected void bindItemView(View view, final ProductInfo item, final int position) {
		ImageLoader.displayImage(item.getMainPic(), (ImageView) view.findViewById(R.id.product_image),
				R.drawable.imagedefault_small);
		((TextView) view.findViewById(R.id.product_name)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.product_price)).setText("\u00a5" + item.getNowPrice());
		((TextView) view.findViewById(R.id.product_old_price)).setText(item.getMarketPrice());
		((TextView) view.findViewById(R.id.product_sales)).setText(
				context.getString(R.string.search_sold_count, item.getSalesVolume()));
		// The row and cart listeners are set again on each bind, so a reused row acts on the goods
		// it now shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (goodClickListener != null) {
					goodClickListener.onGoodClick(item, position);
				}
			}
		});
		View cart = view.findViewById(R.id.product_add_cart);
		// The button is visible only when the goods is on sale and getSkuSize is 0 or 1; for
		// example, goods on sale with 3 SKUs show no button.
		cart.setVisibility(item.isOnSale() && item.getSkuSize() <= 1 ? View.VISIBLE : View.GONE);
		cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cartAddListener != null) {
					// The quantity is always "1", and the old SKU id is passed as a string.
					cartAddListener.addToCart(String.valueOf(item.getSkuOldId()), "1", item.getType());
				}
			}
		});
	}
}
