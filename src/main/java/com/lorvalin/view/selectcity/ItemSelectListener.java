package com.lorvalin.view.selectcity;

/** The item picker's wheel stopped on a row: the picker takes it on its handler. */
class ItemSelectListener implements ScrollerNumberPicker.OnSelectListener {

	private final SelectItemPicker picker;

	ItemSelectListener(SelectItemPicker picker) {
		this.picker = picker;
	}

	@Override
	public void endSelect(int id, String text) {
		// Message 1 carries the wheel row, which indexes SelectItemPicker.itemList in the handler.
		picker.handler.obtainMessage(1, id, 0).sendToTarget();
	}
}
