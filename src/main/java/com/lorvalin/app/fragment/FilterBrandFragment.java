/*
 * Builds the brand filter's rows from the "allBrand" answer, an object keyed by letter whose
 * values are arrays of brands. Brands missing from the allowed ids are dropped. The brands list
 * and the row names are filled together, and showOptions puts "all" in front, so row p maps to
 * brands index p - 1.
 */
package com.lorvalin.app.fragment;

import android.content.Intent;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.Country;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Brand filter: the brands of the current results ("brandIds"), answered as "brand_data". */
public class FilterBrandFragment extends FilterListFragment {

	private final List<Country> brands = new ArrayList<Country>();

	@Override
	int titleRes() {
		return R.string.shell_menu_brand;
	}

	@Override
	void loadOptions() {
		ApiClient.request("common/getBrandRecommend", null, 0, this);
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		super.onRequestResult(response, requestAction);
		if (getActivity() == null || !response.isSuccess()) {
			return;
		}
		List<String> allowed = allowedIds("brandIds");
		List<String> names = new ArrayList<String>();
		JsonObjectWrapper allBrand = response.getJson().getSafeJSONObject("allBrand");
		// If "allBrand" is absent, the iterator is null and the loop never runs, so only the "all"
		// row shows.
		for (Iterator<String> letters = allBrand == null ? null : allBrand.keys(); letters != null && letters.hasNext();) {
			String letter = letters.next();
			SafeJsonArray group = allBrand.getSafeJSONArray(letter);
			for (int i = 0; i < group.length(); i++) {
				Country brand = new Country(group.getSafeJSONObject(i), letter);
				if (allowed == null || allowed.contains(brand.getId())) {
					brands.add(brand);
					names.add(brand.getName());
				}
			}
		}
		// Checked row 0 is the "all" row.
		showOptions(names, 0);
	}

	@Override
	Intent resultFor(int position) {
		Intent data = new Intent();
		// Row 0 returns an Intent with no extra, which leaves brands unfiltered; for example, row
		// 3 returns brands.get(2).
		if (position > 0) {
			data.putExtra("brand_data", brands.get(position - 1));
		}
		return data;
	}
}
