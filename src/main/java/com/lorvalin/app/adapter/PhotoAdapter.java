/*
 * Lists photos as SelectableItem rows whose checked flag is the only selection state, and acts as
 * its own item-click listener. Each allowed tap flips one item and redraws the list. It then
 * rewrites the send button's label from labelRes with the checked count and maxCount. sendListener
 * is attached only while at least one photo is checked. getSelectedPaths rebuilds the checked
 * paths, in list order, on each call.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.SelectableItem;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's photos (an item's name is the file path) to pick up to maxCount of: a tap checks or
 * unchecks one; the send button counts them, e.g. "发送(2/5)", and sends only while one is checked.
 */
public class PhotoAdapter extends BaseListAdapter<SelectableItem> implements AdapterView.OnItemClickListener {

	private final int maxCount;
	private final Button button;
	private final int labelRes;
	private final View.OnClickListener sendListener;

	public PhotoAdapter(Context context, List<SelectableItem> photos, int maxCount, Button button, int labelRes,
			View.OnClickListener sendListener) {
		super(context);
		this.maxCount = maxCount;
		this.button = button;
		this.labelRes = labelRes;
		this.sendListener = sendListener;
		setData(photos);
	}

	@Override
	protected View createView(LayoutInflater inflater, SelectableItem item, int position) {
		// Inflated without a parent, so the layout's root layout parameters are not applied.
		return inflater.inflate(R.layout.me_photo_item, null);
	}

	@Override
	protected void bindView(View view, SelectableItem item, int position) {
		// A stored path is turned into a file URI for the loader.
		ImageLoader.displayImage("file://" + item.getName(), (ImageView) view.findViewById(R.id.photo_image),
				R.drawable.comment_add);
		view.findViewById(R.id.photo_check).setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SelectableItem item = getItem(position);
		// Checking another photo is refused with a toast once maxCount are checked, while
		// unchecking is always allowed. For example, with maxCount 5 and 5 photos checked, tapping
		// a sixth only shows the toast.
		if (!item.isChecked() && getSelectedPaths().length >= maxCount) {
			NetworkUtils.showToast(String.format(context.getString(R.string.me_photo_max), maxCount));
			return;
		}
		item.setChecked(!item.isChecked());
		notifyDataSetChanged();
		int count = getSelectedPaths().length;
		// labelRes must be a format with two integer slots, the count and then the maximum; for
		// example, 2 and 5.
		button.setText(String.format(context.getString(labelRes), count, maxCount));
		// With no photo checked, the button's listener is cleared, so a tap on it does nothing.
		button.setOnClickListener(count > 0 ? sendListener : null);
	}

	public String[] getSelectedPaths() {
		List<String> paths = new ArrayList<String>();
		for (SelectableItem item : items) {
			if (item.isChecked()) {
				paths.add(item.getName());
			}
		}
		return paths.toArray(new String[0]);
	}

	public void release() {
		clearItems();
	}
}
