package com.lorvalin.app.viewpager.sticky;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvalin.app.fragment.BaseFragment;

/**
 * A page of a {@link StickHeaderViewPager}: its tab's title and its content view. The pages name
 * these steps differently; each name is kept.
 */
public abstract class ScrollFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The creation names form a chain, so a page may override any one of them. If none is
		// overridden, the page has no view.
		return onCreateContentView(inflater, container, savedInstanceState);
	}

	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createContentView(inflater, container, savedInstanceState);
	}

	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/** The view of the page that scrolls. */
	public View getContentView() {
		// This runs down to getView(); an override higher in the chain wins.
		return getListView();
	}

	public View getListView() {
		return getScrollView();
	}

	public View getScrollView() {
		return getView();
	}

	/** The title of the page's tab. */
	public String getTitle() {
		return getTabTitle();
	}

	public String getTabTitle() {
		// An untitled tab by default.
		return "";
	}
}
