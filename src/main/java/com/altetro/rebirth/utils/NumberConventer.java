/*
 * Turns 0..99 into Chinese numerals; any other value comes back as plain digits.
 */
package com.altetro.rebirth.utils;

/**
 * 数字转汉字 (0~99): 1 -> 一, 10 -> 十, 12 -> 十二, 20 -> 二十, 21 -> 二十一
 */
public class NumberConventer {
	private static final String DIGITS = "零一二三四五六七八九";

	public static String converIntToHanzi(int n) {
		if (n < 0 || n > 99) {
			return String.valueOf(n);
		}
		if (n < 10) {
			return String.valueOf(DIGITS.charAt(n));
		}
		int tens = n / 10, ones = n % 10;
		// A tens digit of 1 is dropped, and so is a ones digit of zero: 35 gives 三十五 and 10 gives
		// 十.
		return (tens == 1 ? "" : String.valueOf(DIGITS.charAt(tens))) + "十" + (ones == 0 ? "" : String.valueOf(DIGITS.charAt(ones)));
	}
}
