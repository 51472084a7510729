/*
 * Picks a category in two requests that share this fragment as listener. Action 0 loads the
 * first-level groups. A tap on a group stores groupPosition and sends action 1 for its
 * sub-categories, which go into children. The next tap finishes through the base class. Only the
 * sub-categories are narrowed by the allowed "categoryIds".
 */
package com.lorvalin.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.Country;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Category filter in two steps: a first-level category, then one of its sub-categories of the
 * current results ("categoryIds"); answered as "cate_data" with "groupPosition"/"childPosition".
 */
public class FilterCateFragment extends FilterListFragment {

	private final List<Country> groups = new ArrayList<Country>();
	private final List<Country> children = new ArrayList<Country>();
	/**
	 * -1 means the first step is still showing; once set, the next tap ends the screen.
	 */
	private int groupPosition = -1;

	@Override
	int titleRes() {
		return R.string.tab_category;
	}

	@Override
	void loadOptions() {
		ApiClient.request("common/getOneLevelCategory", null, 0, this);
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		super.onRequestResult(response, requestAction);
		if (getActivity() == null || !response.isSuccess()) {
			return;
		}
		List<String> allowed = requestAction == 1 ? allowedIds("categoryIds") : null;
		List<Country> options = requestAction == 0 ? groups : children;
		List<String> names = new ArrayList<String>();
		// Only the list this answer fills is cleared, so groups survive while the children load.
		options.clear();
		SafeJsonArray list = response.getJson().getSafeJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			Country option = new Country(list.getSafeJSONObject(i), "", 0);
			if (allowed == null || allowed.contains(option.getId())) {
				options.add(option);
				names.add(option.getName());
			}
		}
		int defIndex = getArguments().getInt("defIndex", -1);
		// The groups step checks defIndex + 1, the offset for "all" (-1 gives row 0). The children
		// step checks the "defIndey" child + 1 only when the chosen group is the default one. For
		// example, defIndex 2 with the fourth row picked (groupPosition 2) restores the saved
		// child; any other group checks row 0.
		int checked = requestAction == 0 ? defIndex + 1
				: groupPosition == defIndex ? activity.getIntent().getIntExtra("defIndey", -1) + 1 : 0;
		showOptions(names, checked);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 on the first step, or any tap on the second, goes to the base class and finishes.
		if (groupPosition < 0 && position > 0) {
			groupPosition = position - 1;
			ApiClient.request("common/getTowLevelCategory", new RequestParams("parentId", groups.get(groupPosition).getId()), 1, this);
		} else {
			super.onItemClick(parent, view, position, id);
		}
	}

	@Override
	Intent resultFor(int position) {
		Intent data = new Intent();
		if (groupPosition >= 0) {
			// Row 0 on the children step returns the group itself with childPosition -1.
			data.putExtra("cate_data", position > 0 ? children.get(position - 1) : groups.get(groupPosition));
			data.putExtra("groupPosition", groupPosition);
			data.putExtra("childPosition", position - 1);
		}
		return data;
	}
}
