/*
 * Accepts a coupon code when, after trimming, lowercasing and dropping one leading "prq", the rest
 * parses as an int from 6210001 to 6220000 inclusive; a null code throws before the try.
 */
package cn.bralenor.pizza.utils;

/**
 * 优惠券码验证
 */

public class CouponCodeChecker {
	public static final int MIN = 6210001;
	public static final int MAX = 6220000;

	public static final String START = "prq";

	public static boolean isRight(String code) {
		code = code.trim().toLowerCase();

		// 删除开头前缀
		if (code.startsWith(START)) {
			code = code.replaceFirst(START, "");
		}

		try {
			int number = Integer.parseInt(code);
			return number >= MIN && number <= MAX;
		} catch (Exception e) {
			return false;
		}
	}
}
