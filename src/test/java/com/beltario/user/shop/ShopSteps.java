/*
 * Sets the default time zone so the local clock reads about noon, for tests that depend on shop
 * opening hours.
 */
package com.beltario.user.shop;

import java.util.TimeZone;

/**
 * Steps of the shop tests: a time of day when the shops' hours are known.
 */
public class ShopSteps {

	private static final long HOUR = 3600000L, DAY = 24 * HOUR;

	/** Puts the phone in a time zone where it is about noon now (the first shop is open 08:00-22:00, the second 06:00-09:00). */
	public static TimeZone noon() {
		TimeZone before = TimeZone.getDefault();
		// The offset is kept within ±12 h: at 03:00 UTC, 12 h − 3 h + 12 h = 21 h, and 21 h − 12 h
		// gives +9 h, so the local time is 12:00.
		long offset = Math.floorMod(12 * HOUR - System.currentTimeMillis() % DAY + DAY / 2, DAY) - DAY / 2;
		TimeZone.setDefault(new java.util.SimpleTimeZone((int) offset, "noon"));
		return before;
	}
}
