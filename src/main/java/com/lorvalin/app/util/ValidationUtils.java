package com.lorvalin.app.util;

import com.lorvalin.app.base.AppConfig;

/** Checks of what users type: phone, e-mail, ID card number, nickname. */
public final class ValidationUtils {

	private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String ID_CHECK_CHARS = "10X98765432";

	private ValidationUtils() {
	}

	/** A mobile number; the spaces PhoneTextWatcher groups it with are allowed. */
	public static boolean isPhoneNumber(String number) {
		return number != null && AppConfig.isMobileNumber(number.replace(" ", ""));
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** An 18-character resident ID number whose last character matches the checksum of the first 17. */
	public static boolean isValidIdCode(String code) {
		// A lower-case x is accepted as the last character.
		if (code == null || !code.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (code.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		// The weighted sum mod 11 picks the expected last character from ID_CHECK_CHARS: remainder
		// 2 gives 'X'.
		return ID_CHECK_CHARS.charAt(sum % 11) == Character.toUpperCase(code.charAt(17));
	}

	/** A nickname of Chinese characters, letters, digits, '_' and '-' only. */
	public static boolean isValidText(String text) {
		// Here \w is ASCII letters, digits and '_' only. An empty string fails.
		return text != null && text.matches("[\\u4e00-\\u9fa5\\w-]+");
	}
}
