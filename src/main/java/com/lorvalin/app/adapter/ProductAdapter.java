/*
 * Draws search-result goods through ItemAdapter's createItemView and bindItemView hooks and offers
 * a one-tap add to cart. createItemView sets the strike-through on the former price; the paint
 * flag stays on the view, so bindItemView does not repeat it. bindItemView fills the rest and
 * wires the cart button to the listener set by setOnCartAddListener.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.CategoryItem;
import com.lorvalin.app.listener.OnCartAddListener;
import com.lorvalin.app.util.ImageLoader;

/**
 * The goods of the search results: picture, title, price, former price and sales; goods that can
 * be bought with a single SKU have a cart button that puts one into the cart.
 */
public class ProductAdapter extends ItemAdapter<CategoryItem> {

	private OnCartAddListener cartAddListener;

	public ProductAdapter(Context context) {
		super(context);
	}

	public void setOnCartAddListener(OnCartAddListener listener) {
		this.cartAddListener = listener;
	}

	@Override
	protected View createItemView(LayoutInflater inflater, CategoryItem item, int position) {
		View view = inflater.inflate(R.layout.item_search_product, null);
		TextView oldPrice = (TextView) view.findViewById(R.id.product_old_price);
		// OR-ing keeps the view's other paint flags while adding the strike-through.
		oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		return view;
	}

	@Override
	protected void bindItemView(View view, final CategoryItem item, int position) {
		ImageLoader.displayImage(item.getImageUrl(), (ImageView) view.findViewById(R.id.product_image),
				R.drawable.imagedefault_small);
		((TextView) view.findViewById(R.id.product_name)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.product_price)).setText("\u00a5" + item.getPrice());
		((TextView) view.findViewById(R.id.product_old_price)).setText(item.getOriginalPriceText());
		((TextView) view.findViewById(R.id.product_sales)).setText(
				context.getString(R.string.search_sold_count, item.getSoldCount()));
		View cart = view.findViewById(R.id.product_add_cart);
		// Only buyable goods with at most one SKU get the button. For example, a skuCount of 3
		// hides it, since the cart call below sends a single skuId with quantity "1".
		cart.setVisibility(item.isCanBuy() && item.getSkuCount() <= 1 ? View.VISIBLE : View.GONE);
		// The listener field is read at tap time, so a listener set after binding still works;
		// with none set, a tap does nothing. The sku id and activity code are sent as text through
		// String.valueOf.
		cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cartAddListener != null) {
					cartAddListener.addToCart(String.valueOf(item.getSkuId()), "1", String.valueOf(item.getActivityCode()));
				}
			}
		});
	}
}
