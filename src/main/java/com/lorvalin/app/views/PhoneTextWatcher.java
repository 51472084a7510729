/*
 * Regroups the field's text after each edit as three characters, four, then the rest, with spaces
 * between, and writes it back into the Editable; a flag stops that write-back from re-entering the
 * formatter.
 */
package com.lorvalin.app.views;

import android.text.Editable;
import android.text.TextWatcher;

/** Shows a phone number typed into a field in groups, "138 1234 5678". */
public class PhoneTextWatcher implements TextWatcher {

	private boolean formatting;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (formatting) {
			return;
		}
		String digits = s.toString().replace(" ", "");
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			// Spaces go before the fourth and eighth character, so "13812345678" becomes "138 1234
			// 5678".
			if (i == 3 || i == 7) {
				grouped.append(' ');
			}
			grouped.append(digits.charAt(i));
		}
		if (!grouped.toString().equals(s.toString())) {
			// Replacing the text fires afterTextChanged again, and the flag makes that nested call
			// return at once.
			formatting = true;
			s.replace(0, s.length(), grouped);
			formatting = false;
		}
	}
}
