/*
 * Pins the formatting and validation rules of the utility classes with fixed inputs. These cover
 * prices rounded half up to two decimals, large counts shortened with 万, and countdowns that gain
 * a day part at 86400 seconds. They also cover server dates cut to minutes, ID-code checksums and
 * email shapes.
 */
package com.lorvalin.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FormatRulesTest {

	@Test
	public void pricesRoundHalfUpToCents() {
		// 1.005 has no exact double form, yet the expected text is ¥1.01, so the half-up rounding
		// works on the written value.
		assertEquals("¥1.01", PriceFormatter.format(1.005));
		// 1990 cents divided by 100.0 gives 19.9, which formatPrice shows with two decimals and no
		// currency sign.
		assertEquals("19.90", PriceFormatter.formatPrice(1990 / 100.0));
		assertEquals("无", PriceFormatter.format("无"));
		assertTrue(PriceFormatter.isEmptyPrice("0.00"));
		assertTrue(PriceFormatter.isEmptyPrice(""));
		assertFalse(PriceFormatter.isEmptyPrice("0.01"));
		assertEquals("9999", PriceFormatter.formatCount("9999"));
		// 12999 is 1.2999万, and the expected 1.2万 shows the decimal is cut, not rounded; 9999
		// stays as it is.
		assertEquals("1.2万", PriceFormatter.formatCount("12999"));
	}

	@Test
	public void countdownShowsDaysFromOneDayOn() {
		assertEquals("23:59:59", DateUtil.formatCountdown(86399));
		// 86400 seconds is exactly one day, shown as 1天 followed by a zero clock; one second less
		// stays a plain 23:59:59.
		assertEquals("1天00:00:00", DateUtil.formatCountdown(86400));
		// Negative seconds show as a zero clock.
		assertEquals("00:00:00", DateUtil.formatCountdown(-5));
		assertEquals("01:35", TimeFormatter.formatDuration(95));
		// 3600000 ms is one hour, shown with an unpadded hour field; TimeFormatter instead shows
		// 95 seconds as minutes and seconds, 01:35.
		assertEquals("1:00:00", DateUtil.formatDuration(3600000));
	}

	@Test
	public void serverDatesReadForDisplay() {
		assertEquals("2015-01-01 08:30", DateUtil.formatDate("2015-01-01 08:30:59"));
		assertEquals("昨天", DateUtil.formatDate("昨天"));
		assertEquals(5, DateUtil.getDatePart("1990-05-03", "MM"));
		assertEquals(0, DateUtil.getDatePart("", "yyyy"));
	}

	@Test
	public void idCodeChecksumAndEmail() {
		// The final x is the check character: changing it to 1 fails, and a 16-character code
		// fails as well.
		assertTrue(ValidationUtils.isValidIdCode("11010519491231002x"));
		assertFalse(ValidationUtils.isValidIdCode("110105194912310021"));
		assertFalse(ValidationUtils.isValidIdCode("1101051949123100"));
		assertTrue(ValidationUtils.isEmail("a.b@mail.example.com"));
		assertFalse(ValidationUtils.isEmail("a.b@example"));
	}
}
