/*
 * Shows the first-level menu categories as a plain list and reports the id of a tapped one to its
 * listener. The request goes out each time the view is created. Its answer fills two parallel
 * lists, ids and names, from the JSON "list" array, and names becomes the list's adapter. A tap's
 * row position therefore indexes straight into ids.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorvalin.app.R;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.listener.FenLeiListener;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/** The menu's first-level categories; tapping one opens its sub-categories. */
public class FenLeiFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	FenLeiListener fenLeiListener;
	ListView listView;
	/**
	 * ids and names stay parallel: index i of each comes from item i of "list", and row i shows
	 * names.get(i).
	 */
	final List<String> ids = new ArrayList<String>();
	final List<String> names = new ArrayList<String>();

	public void setFenLeiListener(FenLeiListener listener) {
		this.fenLeiListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_fenlei, container, false);
		listView = (ListView) rootView.findViewById(R.id.fenlei_list);
		listView.setOnItemClickListener(this);
		requestCategories();
		return rootView;
	}

	protected void requestCategories() {
		ApiClient.request("common/getOneLevelCategory", null, 0, this);
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		super.onRequestResult(response, requestAction);
		if (getActivity() == null || !response.isSuccess()) {
			return;
		}
		// Both lists are cleared first, so a later answer replaces the rows instead of appending
		// to them.
		ids.clear();
		names.clear();
		SafeJsonArray list = response.getJson().getSafeJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			JsonObjectWrapper item = list.getSafeJSONObject(i);
			ids.add(item.optString("id"));
			names.add(item.optString("name"));
		}
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The listener must be set through setFenLeiListener before any row can be tapped.
		fenLeiListener.showDetail(ids.get(position));
	}
}
