/*
 * Selection is kept as an address id, not a row. notifyDataSetChanged turns that id back into
 * selectedIndex by scanning the list, so the check follows the same address when the list is
 * replaced or reordered. getView reads selectedIndex to check one row's box, and shows the boxes
 * only when the list is selectable.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.mode.AddressBean;

import java.util.ArrayList;

/**
 * The receiving addresses: receiver, mobile, the region and street, a mark on the default one and,
 * when the list picks an address for an order, a check on the picked one (kept by its id).
 */
public class AddressListAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList addresses;
	private final boolean selectable;
	private String selectedId;
	private int selectedIndex = -1;

	public AddressListAdapter(Context context, ListView listView, String selectedId, ArrayList addresses,
			boolean selectable) {
		this.context = context;
		// A null id is stored as "", the same value setSelectedIndex stores for no selection.
		this.selectedId = selectedId == null ? "" : selectedId;
		this.addresses = addresses;
		this.selectable = selectable;
		// The index is worked out only when there is a list, since notifyDataSetChanged reads
		// addresses.size().
		if (addresses != null) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Replacing the list recomputes selectedIndex for the stored id; e.g. a picked address that
	 * moves from row 0 to row 2 keeps its check.
	 */
	public void setAddresses(ArrayList addresses) {
		this.addresses = addresses;
		notifyDataSetChanged();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/** Checks the row (-1: none). */
	public void setSelectedIndex(int index) {
		// An index outside 0..size-1, such as -1, stores "" as the id. Otherwise the row's id is
		// stored, and notifyDataSetChanged turns it back into an index.
		selectedId = index < 0 || index >= addresses.size() ? "" : ((AddressBean) addresses.get(index)).getId();
		notifyDataSetChanged();
	}

	public boolean isSelectable() {
		return selectable;
	}

	@Override
	public void notifyDataSetChanged() {
		// The reset makes the result -1 when no id matches. The loop does not break, so if several
		// addresses share the id, the last of them is checked.
		selectedIndex = -1;
		for (int i = 0; i < addresses.size(); i++) {
			if (((AddressBean) addresses.get(i)).getId().equals(selectedId)) {
				selectedIndex = i;
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return addresses == null ? 0 : addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are refilled in full, so every text and visibility below has to be set on
		// each call.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_receiving_address, parent, false);
		AddressBean address = (AddressBean) addresses.get(position);
		((TextView) view.findViewById(R.id.address_receiver)).setText(address.getName());
		((TextView) view.findViewById(R.id.address_phone)).setText(address.getPhone());
		((TextView) view.findViewById(R.id.address_detail)).setText(address.getProvince() + address.getCity()
				+ address.getDistrict() + address.getStreet());
		// A defaultFlag of 1 marks the default address; any other value hides the mark.
		view.findViewById(R.id.address_default).setVisibility(address.getDefaultFlag() == 1 ? View.VISIBLE : View.GONE);
		CheckBox check = (CheckBox) view.findViewById(R.id.address_check);
		check.setVisibility(selectable ? View.VISIBLE : View.GONE);
		// Only the row at selectedIndex is checked; with -1 no row is.
		check.setChecked(position == selectedIndex);
		return view;
	}
}
