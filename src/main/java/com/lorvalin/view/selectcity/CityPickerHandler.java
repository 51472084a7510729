/*
 * Turns the row a picker wheel stopped on into the picker's current region, refilling the wheels
 * below it. A province row loads that province's cities, and a city row loads its districts. Each
 * refill falls back to its first row, so the region below a change is always complete. Cities and
 * districts are looked up by name, so provinceName must be set before cities are read and cityName
 * before districts. After every message the listener hears the whole region.
 */
package com.lorvalin.view.selectcity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvalin.app.model.AreaItem;

import java.util.ArrayList;

/**
 * Takes a wheel's new row (message 1 province, 2 city, 3 district; arg1 the row): a new province
 * shows its cities, a new city its districts, each from its first row; the listener hears the region.
 */
class CityPickerHandler extends Handler {

	private final CityPicker picker;

	CityPickerHandler(CityPicker picker) {
		// Bound to the main looper, so wheel refills and listener calls run on the UI thread
		// whichever thread sends the message.
		super(Looper.getMainLooper());
		this.picker = picker;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			AreaItem province = (AreaItem) CityPicker.provinceList.get(msg.arg1);
			picker.provinceName = province.getName();
			picker.provinceCode = province.getCode();
			// The city lookup is keyed by the province name set just above, not by its code.
			ArrayList<AreaItem> cities = (ArrayList<AreaItem>) CityPicker.cityMap.get(picker.provinceName);
			picker.cityPicker.setData(picker.addressHelper.buildPickerData(cities));
			// A new province keeps no old city: its first city, and through selectCity that city's
			// first district, become current.
			selectCity(cities.get(0));
		} else if (msg.what == 2) {
			selectCity(((ArrayList<AreaItem>) CityPicker.cityMap.get(picker.provinceName)).get(msg.arg1));
		} else {
			// Any code other than 1 or 2 is handled as a district row.
			selectArea(((ArrayList<AreaItem>) CityPicker.areaMap.get(picker.cityName)).get(msg.arg1));
		}
		if (picker.selectingListener != null) {
			picker.selectingListener.onSelected(true, picker.provinceName, picker.provinceCode, picker.cityName,
					picker.cityCode, picker.areaName, picker.areaCode);
		}
	}

	@SuppressWarnings("unchecked")
	private void selectCity(AreaItem city) {
		picker.cityName = city.getName();
		picker.cityCode = city.getCode();
		ArrayList<AreaItem> areas = (ArrayList<AreaItem>) CityPicker.areaMap.get(picker.cityName);
		picker.areaPicker.setData(picker.addressHelper.buildPickerData(areas));
		selectArea(areas.get(0));
	}

	private void selectArea(AreaItem area) {
		picker.areaName = area.getName();
		picker.areaCode = area.getCode();
	}
}
