/*
 * Lists goods and splits taps between two optional listeners. An image tap passes the whole
 * ProductItem to the OnProductListener. The add-to-cart button passes the sku code, quantity "1"
 * and the activity code as text to the ItemActionListener. Both listeners are read when the tap
 * happens, so they may be set or replaced after rows are bound.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.listener.ItemActionListener;
import com.lorvalin.app.mode.ProductItem;
import com.lorvalin.app.util.ImageLoader;

/**
 * The goods of a goods list: image, name, price, list price and sales. Tapping the image asks the
 * product listener for the goods' detail; "add to cart" tells the item action listener.
 */
public class ProductListAdapter extends BaseListAdapter<ProductItem> {

	/** Told when a goods' image is tapped. */
	public interface OnProductListener {
		void onShowDetail(ProductItem item);
	}

	private ItemActionListener itemActionListener;
	private OnProductListener productListener;

	public ProductListAdapter(Context context) {
		super(context);
	}

	public void setItemActionListener(ItemActionListener listener) {
		itemActionListener = listener;
	}

	public void setProductListListener(OnProductListener listener) {
		productListener = listener;
	}

	@Override
	protected View createView(LayoutInflater inflater, ProductItem item, int position) {
		return inflater.inflate(R.layout.item_product, null);
	}

	@Override
	protected void bindView(View view, final ProductItem item, int position) {
		ImageView image = (ImageView) view.findViewById(R.id.product_image);
		ImageLoader.displayImage(item.getImage(), image, R.drawable.category_image_default);
		((TextView) view.findViewById(R.id.product_name)).setText(item.getName());
		((TextView) view.findViewById(R.id.product_price)).setText("\u00a5" + item.getPrice());
		((TextView) view.findViewById(R.id.product_old_price)).setText("\u00a5" + item.getMarketPrice());
		((TextView) view.findViewById(R.id.product_sales)).setText(
				context.getString(R.string.category_sold_count, item.getSalesCount()));
		// New click listeners are attached on each bind and replace those of a recycled view, so
		// each one captures the item the row now shows.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (productListener != null) {
					productListener.onShowDetail(item);
				}
			}
		});
		// Visibility is not touched here, so the cart button stays as the layout defines it for
		// every goods.
		view.findViewById(R.id.product_add_cart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemActionListener != null) {
					// The quantity is always "1", and the sku code is passed as the item holds it.
					itemActionListener.addToCart(item.getSkuCode(), "1", String.valueOf(item.getActivityCode()));
				}
			}
		});
	}
}
