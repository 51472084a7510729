/*
 * Serves two filters, chosen by the "load_type" argument. For price, the rows are built from the
 * price_content string array without a request. For effect, common/getFunction is requested and
 * its "list" is read. Either way, items and the row names are filled in step, so row p maps to
 * items index p - 1 after "all" is added.
 */
package com.lorvalin.app.fragment;

import android.content.Intent;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.FilterItemData;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Price (load_type 0) or effect (load_type 1) filter: the options of the current results
 * ("priceTypes_content" or "funcIds"), answered as "price_data"/"priceDefInd" or "func_data"/"funcDefInd".
 */
public class FilterItemFragment extends FilterListFragment {

	private final List<FilterItemData> items = new ArrayList<FilterItemData>();

	private boolean isPrice() {
		// getInt returns 0 when "load_type" is missing, so a missing type means price.
		return getArguments().getInt("load_type") == 0;
	}

	@Override
	int titleRes() {
		return isPrice() ? R.string.shell_filter_price : R.string.shell_filter_effect;
	}

	@Override
	void loadOptions() {
		if (!isPrice()) {
			ApiClient.request("common/getFunction", null, 0, this);
			return;
		}
		String[] prices = getResources().getStringArray(R.array.price_content);
		List<String> allowed = allowedIds("priceTypes_content");
		List<String> names = new ArrayList<String>();
		// Array entry 0 is skipped, and each price's id is its array index: prices[2] stays only
		// if the allowed ids contain "2".
		for (int i = 1; i < prices.length; i++) {
			if (allowed == null || allowed.contains(String.valueOf(i))) {
				items.add(new FilterItemData(i, prices[i]));
				names.add(prices[i]);
			}
		}
		// defIndex is the checked row itself, with no +1 as in the category filter; showOptions
		// turns a negative value into 0.
		showOptions(names, getArguments().getInt("defIndex"));
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		super.onRequestResult(response, requestAction);
		if (getActivity() == null || !response.isSuccess()) {
			return;
		}
		List<String> allowed = allowedIds("funcIds");
		List<String> names = new ArrayList<String>();
		SafeJsonArray list = response.getJson().getSafeJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			JsonObjectWrapper func = list.getSafeJSONObject(i);
			// The allowed ids are compared as strings, but the item keeps the id from optInt.
			if (allowed == null || allowed.contains(func.optString("id"))) {
				items.add(new FilterItemData(func.optInt("id"), func.optString("name")));
				names.add(func.optString("name"));
			}
		}
		showOptions(names, getArguments().getInt("defIndex"));
	}

	@Override
	Intent resultFor(int position) {
		String key = isPrice() ? "price" : "func";
		Intent data = new Intent();
		if (position > 0) {
			data.putExtra(key + "_data", items.get(position - 1));
			// The row number is returned as is, the same form in which defIndex is read as the
			// checked row.
			data.putExtra(key + "DefInd", position);
		}
		return data;
	}
}
