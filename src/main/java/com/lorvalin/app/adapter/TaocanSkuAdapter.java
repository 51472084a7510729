package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.ItemStock;
import com.lorvalin.app.bean.SkuData;
import com.lorvalin.app.util.ImageLoader;

import java.util.ArrayList;

/**
 * The goods of a package, each with its SKUs to choose one of; a goods with no SKUs to choose has
 * its one SKU. The listener may refuse a choice.
 */
public class TaocanSkuAdapter extends BaseAdapter implements View.OnClickListener {

	public interface SkuSelectListener {
		/** Whether sku may be chosen for item. */
		boolean onSkuSelected(ItemStock item, SkuData sku);
	}

	private final LayoutInflater inflater;
	private ArrayList<? extends ItemStock> items;
	private String[] chosen;
	private SkuSelectListener listener;

	public TaocanSkuAdapter(Context context, LayoutInflater inflater, ArrayList<? extends ItemStock> items) {
		this.inflater = inflater;
		this.items = items;
		// One slot per goods, sized once here. items changes only in release, which empties both
		// together.
		this.chosen = new String[getCount()];
	}

	public void setSkuListener(SkuSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * The SKU of each goods, "" where none is chosen yet; with withSingle a goods with no SKUs to
	 * choose gives its one SKU. Null when the package has no goods.
	 */
	public String[] getSelectedSkuIds(boolean withSingle) {
		if (getCount() == 0) {
			return null;
		}
		String[] ids = new String[getCount()];
		for (int i = 0; i < ids.length; i++) {
			ItemStock item = items.get(i);
			// A null SKU list marks a goods with one SKU. An empty list counts as having choices,
			// so it gives "" until one is chosen.
			if (item.getSkus() == null) {
				ids[i] = withSingle ? String.valueOf(item.getSkuId()) : "";
			} else {
				ids[i] = chosen[i] == null ? "" : chosen[i];
			}
		}
		return ids;
	}

	public void release() {
		items = null;
		// After release getCount is 0, so the list shows nothing and getSelectedSkuIds returns
		// null.
		chosen = new String[0];
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.item_taocan_sku, parent, false);
		ItemStock item = items.get(position);
		((TextView) view.findViewById(R.id.taocan_item_title)).setText(item.getItemTitle());
		ImageLoader.display(item.getPicUrl(), (ImageView) view.findViewById(R.id.taocan_item_pic), R.drawable.pic_goods_loading_tag2);
		LinearLayout skuLayout = (LinearLayout) view.findViewById(R.id.taocan_item_skus);
		// The labels are rebuilt on every bind, since a recycled row may still hold another goods'
		// SKUs.
		skuLayout.removeAllViews();
		if (item.getSkus() != null) {
			for (int i = 0; i < item.getSkus().size(); i++) {
				SkuData sku = item.getSkus().get(i);
				TextView label = (TextView) inflater.inflate(R.layout.item_sku_label, skuLayout, false);
				label.setText(sku.getSkuDesc());
				// Compared with equals on the SKU's id, so getSkuId must not be null.
				label.setSelected(sku.getSkuId().equals(chosen[position]));
				// The tag holds the goods position and the SKU position, which onClick reads back.
				label.setTag(new int[] { position, i });
				label.setOnClickListener(this);
				skuLayout.addView(label);
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		int[] at = (int[]) v.getTag();
		ItemStock item = items.get(at[0]);
		SkuData sku = item.getSkus().get(at[1]);
		// With no listener, every choice is taken; a refused choice keeps the earlier one.
		if (listener == null || listener.onSkuSelected(item, sku)) {
			chosen[at[0]] = sku.getSkuId();
			// Redraws all rows so that the goods' previously chosen label shows unselected.
			notifyDataSetChanged();
		}
	}
}
