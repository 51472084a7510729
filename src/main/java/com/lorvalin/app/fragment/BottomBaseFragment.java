package com.lorvalin.app.fragment;

/**
 * The lower part of a page that is dragged up into view (the goods detail's text-and-picture and
 * comment pages): it tells whether its content is scrolled to its top, so that dragging down may
 * bring the upper part back.
 */
public class BottomBaseFragment extends BaseFragment {

	/** True while a page of the content is being loaded. */
	protected boolean loading;

	/**
	 * The base class always answers true, so its content always counts as scrolled to its top.
	 */
	public boolean isAtTop() {
		return canGoBack();
	}

	public boolean canGoBack() {
		return true;
	}
}
