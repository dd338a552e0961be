/*
 * Validates mobile numbers against a whole-string pattern, and null counts as invalid.
 */
package com.qualaNo.wine.util;

/**
 * Phone number checks.
 */
public class MethodPhone {
	/** An 11-digit mobile number: 1, then 3 to 9, then nine digits. */
	public static boolean isMobileNum(String mobiles) {
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}
}
