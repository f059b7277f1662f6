/*
 * Validates email, phone and password format with precompiled patterns and a length rule; each
 * method throws on null input.
 */
package cn.bralenor.pizza.utils;

import java.util.regex.Pattern;

/**
 * Checks the form of what the user types; callers check for empty text first.
 */
public class InputChecker {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	// A mainland mobile number: 11 digits starting with 1.
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final int PASSWORD_MIN = 6;
	private static final int PASSWORD_MAX = 16;

	public static boolean checkEmail(String email) {
		return EMAIL.matcher(email).matches();
	}

	public static boolean checkPhone(String phone) {
		return PHONE.matcher(phone).matches();
	}

	public static boolean checkPwd(String pwd) {
		// Both bounds are inclusive: 6 and 16 characters pass, 5 and 17 fail.
		return pwd.length() >= PASSWORD_MIN && pwd.length() <= PASSWORD_MAX;
	}
}
