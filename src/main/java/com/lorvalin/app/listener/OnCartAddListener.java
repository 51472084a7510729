package com.lorvalin.app.listener;

/** Puts a quantity of one SKU into the cart. The screens implement it under either name; addToCart hands on to buyNow. */
public interface OnCartAddListener {

	default void addToCart(String skuId, String num, String type) {
		buyNow(skuId, num, type);
	}

	/**
	 * Empty by default, so a screen that overrides neither ignores the request.
	 */
	default void buyNow(String skuId, String num, String type) {
	}
}
