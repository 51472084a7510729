package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.lorvalin.app.bean.ItemStock;

import java.util.ArrayList;

/** The other package screen's name for {@link TaocanSkuAdapter}, with its member names. */
public class TaocanAdapter extends TaocanSkuAdapter {

	public TaocanAdapter(Context context, LayoutInflater inflater, ArrayList<? extends ItemStock> items) {
		super(context, inflater, items);
	}

	/**
	 * Same as setSkuListener; the listener may refuse a choice.
	 */
	public void setOnSkuSelectedListener(SkuSelectListener listener) {
		setSkuListener(listener);
	}

	/**
	 * Same as getSelectedSkuIds; null for a package with no goods.
	 */
	public String[] getSelectedSkus(boolean withSingle) {
		return getSelectedSkuIds(withSingle);
	}
}
