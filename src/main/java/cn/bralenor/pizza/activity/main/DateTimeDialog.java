/*
 * A dialog that pairs a date picker and a time picker over one shared Calendar and copies every
 * change into a bound TextView as yyyy-MM-dd HH:mm. Callers call setStatus and then bindDateTime
 * to seed the calendar and both pickers. The picker callbacks then edit that same calendar, and
 * dismissing the dialog runs TimeChecker.checkTime on it.
 */
package cn.bralenor.pizza.activity.main;

import android.app.Dialog;
import android.common.DateTimeUtility;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.utils.TimeChecker;

import java.util.Calendar;
import java.util.Date;

public class DateTimeDialog extends Dialog implements DialogInterface.OnDismissListener, TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener {
	private TextView dateTimeText;

	private DatePicker datePicker;

	private TimePicker timePicker;

	/**
	 * The picker callbacks, onDismiss and getCalendar all share this calendar. It is null until
	 * bindDateTime runs, so that call must come first.
	 */
	private Calendar calendar;

	private boolean isBySelf, isOrderNow;

	public DateTimeDialog(Context context) {
		super(context, R.style.MyDialog);
		init();
	}

	public DateTimeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public DateTimeDialog(Context context, int theme) {
		super(context, R.style.MyDialog);
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_date_picker);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		setOnDismissListener(this);
	}

	/**
	 * With no date, the default is now plus a lead time that depends on isBySelf, so setStatus
	 * must run first for the flag to count. Calendar is lenient, so with isBySelf at 10:50 the
	 * minute becomes 70 and rolls over to 11:10.
	 */
	public void bindDateTime(TextView dateTimeText, Date date) {
		this.dateTimeText = dateTimeText;
		calendar = Calendar.getInstance();

		if (date != null) {
			calendar.setTime(date);
		} else {
			if (isBySelf) {
				calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 20);
			} else {
				calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 30);
			}
		}

		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(this);
		dateTimeText.setText(DateTimeUtility.getDateTimeString(calendar.getTime(), "yyyy-MM-dd HH:mm"));
	}

	public void setStatus(boolean isBySelf, boolean isOrderNow) {
		this.isBySelf = isBySelf;
		this.isOrderNow = isOrderNow;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Only year, month (zero-based, as DatePicker reports it) and day change here, so the hour
		// and minute picked earlier are kept.
		calendar.set(year, monthOfYear, dayOfMonth);
		dateTimeText.setText(DateTimeUtility.getDateTimeString(calendar.getTime(), "yyyy-MM-dd HH:mm"));
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		dateTimeText.setText(DateTimeUtility.getDateTimeString(calendar.getTime(), "yyyy-MM-dd HH:mm"));
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Uses the flags last passed to setStatus, and its boolean result is not read here.
		TimeChecker.checkTime(calendar, isBySelf, isOrderNow);
	}

	/**
	 * Returns the live calendar that the pickers keep editing, so later picker changes show
	 * through to whoever holds it.
	 */
	public Calendar getCalendar() {
		return calendar;
	}
}
