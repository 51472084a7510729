package com.lorvalin.app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Prices in yuan: two decimals rounded half up; format adds the "¥" sign, the other forms are plain. */
public final class PriceFormatter {

	private PriceFormatter() {
	}

	public static String format(double price) {
		return "¥" + formatPrice(price);
	}

	/** A price given as text; text that is no number is shown as it is. */
	public static String format(String price) {
		try {
			return format(Double.parseDouble(price));
		} catch (NumberFormatException | NullPointerException e) {
			return price;
		}
	}

	public static String formatPrice(double price) {
		// valueOf goes through the shortest decimal form, so 1.005 rounds to 1.01 as written
		return BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static String formatValue(double price) {
		return formatPrice(price);
	}

	public static String formatPlain(double price) {
		return formatPrice(price);
	}

	/** A sold count: from ten thousand on as "1.2万". */
	public static String formatCount(String count) {
		try {
			long n = Long.parseLong(count);
			// valueOf(n, 4) is n / 10000, cut down to one decimal: 12345 gives "1.2万" and 19999
			// gives "1.9万". Negative counts stay as given.
			return n < 10000 ? count : BigDecimal.valueOf(n, 4).setScale(1, RoundingMode.DOWN).toPlainString() + "万";
		} catch (NumberFormatException e) {
			return count;
		}
	}

	/** No amount to show: missing, not a number, or zero. */
	public static boolean isEmptyPrice(String price) {
		try {
			// "0", "0.00" and "-0" all count as empty.
			return Double.parseDouble(price) == 0;
		} catch (NumberFormatException | NullPointerException e) {
			return true;
		}
	}
}
