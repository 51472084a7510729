package com.lorvalin.app.listener;

/** The sliding menu's category pages: the list of categories, and the sub-categories of one. */
public interface FenLeiListener {

	/**
	 * cateId picks the category whose sub-categories are shown.
	 */
	void showDetail(String cateId);

	/**
	 * Back to the full category list.
	 */
	void showList();
}
