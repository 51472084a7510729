package com.lorvalin.view.selectcity;

/** The district wheel of the city picker stopped on a row: the picker takes it on its handler. */
class AreaSelectListener implements ScrollerNumberPicker.OnSelectListener {

	private final CityPicker picker;

	AreaSelectListener(CityPicker picker) {
		this.picker = picker;
	}

	@Override
	public void endSelect(int id, String text) {
		// Message 3 carries the district row in arg1. The handler reads it on the main thread.
		picker.handler.obtainMessage(3, id, 0).sendToTarget();
	}
}
