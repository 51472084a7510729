package com.lorvalin.view.selectcity;

import android.content.Context;

import com.lorvalin.app.model.AreaItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Loads the region table (assets/pca.json, GBK: address[] of a province "p" and its cities "c", each a
 * "city" and its districts "area") into the city picker's lists, once per process.
 */
class AddressHelper {

	/**
	 * Used only to open the asset. The loaded lists live in CityPicker's static fields, not in
	 * this object.
	 */
	private final Context context;

	AddressHelper(Context context) {
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	void loadAddressData() {
		// The lists are static, so a non-empty province list means this process has already loaded
		// them, and a second call returns at once.
		if (!CityPicker.provinceList.isEmpty()) {
			return;
		}
		try {
			InputStream in = context.getAssets().open("pca.json");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// The whole file is buffered and decoded as GBK before parsing. A missing "address",
			// "p", "c", "city" or "area" key throws, which ends in the IllegalStateException
			// below.
			JSONArray provinces = new JSONObject(bytes.toString("GBK")).getJSONArray("address");
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				AreaItem provinceItem = new AreaItem(province.getJSONObject("p"));
				ArrayList<AreaItem> cities = new ArrayList<AreaItem>();
				JSONArray cityArray = province.getJSONArray("c");
				for (int j = 0; j < cityArray.length(); j++) {
					AreaItem cityItem = new AreaItem(cityArray.getJSONObject(j).getJSONObject("city"));
					ArrayList<AreaItem> areas = new ArrayList<AreaItem>();
					JSONArray areaArray = cityArray.getJSONObject(j).getJSONArray("area");
					for (int k = 0; k < areaArray.length(); k++) {
						areas.add(new AreaItem(areaArray.getJSONObject(k)));
					}
					cities.add(cityItem);
					// Districts are keyed by city name, so when a city name repeats, the districts
					// put last win.
					CityPicker.areaMap.put(cityItem.getName(), areas);
				}
				CityPicker.provinceList.add(provinceItem);
				// Cities are keyed by province name. Provinces keep the file's order, which is the
				// order the wheel shows.
				CityPicker.cityMap.put(provinceItem.getName(), cities);
			}
		} catch (Exception e) {
			throw new IllegalStateException("region table assets/pca.json unreadable", e);
		}
	}

	/** The rows of a picker column: the regions' names (none for a missing list). */
	ArrayList<String> buildPickerData(ArrayList<AreaItem> regions) {
		// Always a new list, empty when regions is null or empty.
		ArrayList<String> names = new ArrayList<String>();
		if (regions != null) {
			for (AreaItem region : regions) {
				names.add(region.getName());
			}
		}
		return names;
	}
}
