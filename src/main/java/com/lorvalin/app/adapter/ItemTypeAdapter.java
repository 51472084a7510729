package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.ItemType;

import java.util.ArrayList;
import java.util.List;

/** A shop's goods types as a grid, each drawn selected or not by its flag; a tapped type goes to the listener. */
public class ItemTypeAdapter extends BaseListAdapter<ItemType> {

	/** Told of the position of the type tapped. */
	public interface OnTypeSelectedListener {
		void onTypeSelected(int position);
	}

	/**
	 * One flag per type, matched by position.
	 */
	private List<Boolean> selectedFlags = new ArrayList<Boolean>();
	private OnTypeSelectedListener listener;

	public ItemTypeAdapter(Context context, List<ItemType> types, List<Boolean> selectedFlags) {
		super(context);
		updateData(types, selectedFlags);
	}

	public void setOnTypeSelectedListener(OnTypeSelectedListener listener) {
		this.listener = listener;
	}

	public void setSelectListener(OnTypeSelectedListener listener) {
		setOnTypeSelectedListener(listener);
	}

	/** The types and one selection flag for each, in the same order. */
	public void updateData(List<ItemType> types, List<Boolean> selectedFlags) {
		// The flags go in before setData so any redraw it causes already sees them.
		this.selectedFlags = selectedFlags;
		setData(types);
	}

	/**
	 * Takes the flags along with the types.
	 */
	public void setData(List<ItemType> types, List<Boolean> selectedFlags) {
		updateData(types, selectedFlags);
	}

	@Override
	protected View createItemView(LayoutInflater inflater, ItemType item, int position) {
		return inflater.inflate(R.layout.item_shop_type, null);
	}

	@Override
	protected void bindItemView(View view, ItemType item, final int position) {
		// The type layout's root must itself be the TextView.
		TextView name = (TextView) view;
		name.setText(item.getName());
		// The flag list must be at least as long as the types; each row reads the flag at its own
		// position.
		name.setSelected(selectedFlags.get(position));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Only the position is passed, not the type.
					listener.onTypeSelected(position);
				}
			}
		});
	}
}
