/*
 * Inflates one label per SKU, tagged with its index, in a vertical layout, and keeps the index of
 * the chosen one. A click on another label moves the selected state to it and tells the listener,
 * passing the previous SKU (null at first) and the new one, with clearAll false and both diffs 0.
 * A click on the label already chosen does nothing.
 */
package com.lorvalin.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.SkuData;

import java.util.ArrayList;
import java.util.List;

/**
 * The SKUs of a goods as labels, one chosen at a time; the listener is told of each choice with
 * the SKU chosen before it.
 */
public class SkuLayout extends LinearLayout implements View.OnClickListener {

	public interface SkuChangeListener {
		void onSkuChanged(SkuLayout skuLayout, boolean clearAll, SkuData oldData, SkuData curData, int cartdiff,
				int goodsdiff);
	}

	private final List<SkuData> skuDatas = new ArrayList<SkuData>();
	private SkuChangeListener listener;
	private ScrollView scrollView;
	/**
	 * -1 while none is chosen; setSkuDatas resets it because the old labels are gone.
	 */
	private int selected = -1;

	public SkuLayout(Context context) {
		this(context, null);
	}

	public SkuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** The scroll view around this layout, brought back to its top when the SKUs change. */
	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public void setSkuChangeListener(SkuChangeListener listener) {
		this.listener = listener;
	}

	public void setSkuDatas(List<SkuData> datas) {
		// The entries are copied into this layout's own list, so later changes to the caller's
		// list don't reach the labels.
		skuDatas.clear();
		skuDatas.addAll(datas);
		selected = -1;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < skuDatas.size(); i++) {
			TextView label = (TextView) inflater.inflate(R.layout.item_sku_label, this, false);
			label.setText(skuDatas.get(i).getSkuDesc());
			label.setTag(i);
			label.setOnClickListener(this);
			addView(label);
		}
		if (scrollView != null) {
			scrollView.scrollTo(0, 0);
		}
	}

	public SkuData getSelectedSku() {
		return selected < 0 ? null : skuDatas.get(selected);
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		if (index == selected) {
			return;
		}
		SkuData old = getSelectedSku();
		if (selected >= 0) {
			// Children are added in skuDatas order, so the child at the old index is the old
			// label.
			getChildAt(selected).setSelected(false);
		}
		selected = index;
		v.setSelected(true);
		if (listener != null) {
			listener.onSkuChanged(this, false, old, skuDatas.get(index), 0, 0);
		}
	}
}
