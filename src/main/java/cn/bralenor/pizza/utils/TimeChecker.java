/*
 * Validates an order time and shows a toast naming the first rule it breaks. For an immediate
 * order only the current clock is checked. For a scheduled order, the chosen Calendar goes through
 * four checks in a fixed order: not in the past, not beyond the 30-day limit, within daily hours,
 * and far enough ahead. isBySelf selects the self-pickup messages and, in two of the checks,
 * tighter limits.
 */
package cn.bralenor.pizza.utils;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.DominosApp;

import java.util.Calendar;

public class TimeChecker {

	/**
	 * These bounds are hours and minutes on a 24-hour clock. MINUTE_MINUS moves the closing minute
	 * earlier for self pickup in the 30-day check.
	 */
	private static final int HOUR_LEFT = 10;
	private static final int MINUTE_LEFT = 30;
	private static final int HOUR_RIGHT = 22;
	private static final int MINUTE_RIGHT = 30;
	private static final int MINUTE_MINUS = 10;

	public static boolean checkTime(Calendar calendar, boolean isBySelf,
			boolean isNow) {

		if (isNow) {
			if (isNowOutDay(isBySelf)) {
				DominosApp.showToast(isBySelf ? R.string.order_time_now_byself_oot
						: R.string.order_time_now_oot);
				return false;
			}
		} else {
			// isBeforeNow zeroes the seconds of the caller's calendar, and the later checks see
			// that changed value.
			if (isBeforeNow(calendar)) {
				DominosApp.showToast(R.string.order_time_before_now);
				return false;
			}

			if (isTimeOutMonth(calendar, isBySelf)) {
				DominosApp.showToast(R.string.order_time_too_late);
				return false;
			}

			if (isTimeOutDay(calendar, isBySelf)) {
				DominosApp.showToast(isBySelf ? R.string.order_time_byself_oot
						: R.string.order_time_oot);
				return false;
			}

			if (isTimeIllegal(calendar, isBySelf)) {
				DominosApp
						.showToast(isBySelf ? R.string.order_time_byself_too_short
								: R.string.order_time_too_short);
				return false;
			}
		}

		return true;
	}

	/**
	 * 选择的时间不能早于现在（秒数清零后比较）
	 */
	private static boolean isBeforeNow(Calendar calendar) {
		Calendar now = Calendar.getInstance();
		calendar.set(Calendar.SECOND, 0);
		now.set(Calendar.SECOND, 0);
		if (calendar.before(now)) {
			return true;
		}
		return false;
	}

	/**
	 * 选择的时间不能晚于今天二十二点三十分（自取为二十分）往后加三十天
	 */
	private static boolean isTimeOutMonth(Calendar calendar, boolean isBySelf) {
		Calendar clRight = Calendar.getInstance();
		clRight.set(Calendar.HOUR_OF_DAY, HOUR_RIGHT);
		clRight.set(Calendar.MINUTE, isBySelf ? (MINUTE_RIGHT - MINUTE_MINUS)
				: MINUTE_RIGHT);
		// The limit keeps the current seconds and milliseconds. For delivery, 22:30 thirty days
		// from today passes and 22:31 on that day fails.
		clRight.add(Calendar.DAY_OF_MONTH, 30);
		if (calendar.after(clRight)) {
			return true;
		}
		return false;
	}

	/**
	 * 选择的时间需在十点三十分到二十二点三十分这一时间段内
	 */
	private static boolean isTimeOutDay(Calendar calendar, boolean isBySelf) {
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Both ends are inclusive at minute level: 10:30 and 22:30 pass, while 10:29 and 22:31
		// fail.
		if ((hour > HOUR_LEFT && hour < HOUR_RIGHT)
				|| (hour == HOUR_LEFT && minute >= MINUTE_LEFT)
				|| (hour == HOUR_RIGHT && minute <= MINUTE_RIGHT)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 现在的时间需在十点到二十二点这一时间段内
	 */
	private static boolean isNowOutDay(boolean isBySelf) {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// minute >= 0 always holds, so every minute of hour 10 passes, while hour 22 passes only
		// at minute 0. For example, 21:59 and 22:00 pass but 22:01 fails.
		if ((hour > HOUR_LEFT && hour < HOUR_RIGHT)
				|| (hour == HOUR_LEFT && minute >= 0)
				|| (hour == HOUR_RIGHT && minute <= 0)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 选择的时间不能过短，外卖至少半小时，自取至少二十分钟
	 */
	private static boolean isTimeIllegal(Calendar calendar, boolean isBySelf) {
		Calendar leastCalendar = Calendar.getInstance();
		leastCalendar.add(Calendar.MINUTE, isBySelf ? 20 : 30);
		// The chosen time must be strictly after the threshold, so exactly now plus 30 minutes is
		// rejected for delivery.
		if (!calendar.after(leastCalendar)) {
			return true;
		}
		return false;
	}

}
