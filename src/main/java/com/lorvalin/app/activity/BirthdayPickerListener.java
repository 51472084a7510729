package com.lorvalin.app.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Keeps the picked birthday for the save and shows it, e.g. 1990年5月3日. The picker counts months
 * from 0; the birthday keeps them from 1, as the server's date and DateUtil do.
 */
final class BirthdayPickerListener implements DatePickerDialog.OnDateSetListener {

	final UserEditActivity activity;

	BirthdayPickerListener(UserEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The picker counts months 0–11, and the saved month runs 1–12. So May comes in as 4 and
		// is stored as 5.
		activity.year = year;
		activity.month = monthOfYear + 1;
		activity.day = dayOfMonth;
		activity.ageText.setText(year + "年" + activity.month + "月" + dayOfMonth + "日");
	}
}
