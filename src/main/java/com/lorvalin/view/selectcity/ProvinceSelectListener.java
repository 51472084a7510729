package com.lorvalin.view.selectcity;

/** The province wheel of the city picker stopped on a row: the picker takes it on its handler. */
class ProvinceSelectListener implements ScrollerNumberPicker.OnSelectListener {

	private final CityPicker picker;

	ProvinceSelectListener(CityPicker picker) {
		this.picker = picker;
	}

	@Override
	public void endSelect(int id, String text) {
		// Message 1 carries the province row. The handler then refills the city and district
		// wheels.
		picker.handler.obtainMessage(1, id, 0).sendToTarget();
	}
}
