package com.lorvalin.view.selectcity;

/** The city wheel of the city picker stopped on a row: the picker takes it on its handler. */
class CitySelectListener implements ScrollerNumberPicker.OnSelectListener {

	private final CityPicker picker;

	CitySelectListener(CityPicker picker) {
		this.picker = picker;
	}

	@Override
	public void endSelect(int id, String text) {
		// Message 2 carries the city row, read against the current province's cities.
		picker.handler.obtainMessage(2, id, 0).sendToTarget();
	}
}
