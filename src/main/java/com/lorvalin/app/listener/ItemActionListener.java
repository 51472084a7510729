package com.lorvalin.app.listener;

/**
 * Told by a goods list's rows when a row's "add to cart" is tapped: the goods' sku, the count and
 * the kind of purchase. The screens implement it under either name; addToCart hands on to onAddCart.
 */
public interface ItemActionListener {

	/**
	 * Overriding only onAddCart is enough; both names reach it.
	 */
	default void addToCart(String skuCode, String count, String action) {
		onAddCart(skuCode, count, action);
	}

	/**
	 * Empty by default, so a screen that overrides neither ignores the tap.
	 */
	default void onAddCart(String skuCode, String count, String action) {
	}
}
