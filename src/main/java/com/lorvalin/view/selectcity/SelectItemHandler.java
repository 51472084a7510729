package com.lorvalin.view.selectcity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvalin.app.model.AreaItem;

/** Takes the item wheel's new row (arg1): it becomes the choice, which the listener hears. */
class SelectItemHandler extends Handler {

	private final SelectItemPicker picker;

	SelectItemHandler(SelectItemPicker picker) {
		// Bound to the main looper, so the choice changes on the UI thread.
		super(Looper.getMainLooper());
		this.picker = picker;
	}

	@Override
	public void handleMessage(Message msg) {
		// Every message is read as a row. arg1 indexes itemList, whose entries are AreaItems in
		// wheel order.
		AreaItem item = (AreaItem) SelectItemPicker.itemList.get(msg.arg1);
		picker.itemName = item.getName();
		picker.itemCode = item.getCode();
		if (picker.dataListener != null) {
			picker.dataListener.onSelected(true, picker.itemName, picker.itemCode);
		}
	}
}
