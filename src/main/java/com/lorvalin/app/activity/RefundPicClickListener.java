package com.lorvalin.app.activity;

/** The refund detail's pictures, shown full size like {@link ImageClickListener}. */
class RefundPicClickListener extends ImageClickListener {

	/**
	 * Adds nothing to ImageClickListener; only the screen type is narrowed.
	 */
	RefundPicClickListener(TuikuanDetailActivity activity, String[] urls) {
		super(activity, urls);
	}
}
