package com.lorvalin.view.selectcity;

/** The region of the city picker: while the wheels turn (selecting true) and when confirmed (false). */
public interface OnCitySelectingListener {
	/**
	 * CityPickerHandler calls this on the main thread with selecting true.
	 */
	void onSelected(boolean selecting, String provinceName, String provinceCode, String cityName, String cityCode,
			String areaName, String areaCode);
}
