/*
 * Maps each wheel to a Calendar field. The year index is the offset from startYear, the month
 * index 0 to 11 matches Calendar.MONTH, the day index is day minus 1, and the hour and minute
 * indexes equal their values. Every wheel change, and every change of range or max time, runs
 * getTime and then setTime. That rebuilds the year adapter up to the last allowed year and sizes
 * the day adapter to the chosen month. Calendar.getInstance uses the default time zone and locale.
 */
package com.altetro.rebirth.view.pickerview;

import android.content.Context;
import android.view.View;

import com.altetro.rebirth.R;
import com.altetro.rebirth.view.pickerview.adapter.NumericWheelAdapter;
import com.altetro.rebirth.view.pickerview.lib.WheelView;
import com.altetro.rebirth.view.pickerview.listener.OnItemSelectedListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Date/time picker. Type decides which wheels show: ALL (year to minute), YEAR_MONTH_DAY or
 * YEAR_MONTH. A hidden wheel counts as its smallest value (day 1, 00:00). The day wheel follows the
 * length of the chosen month, and a date after the max time is moved back to it.
 */
public class TimePickerView extends BasePickerView {

	public enum Type {
		ALL, YEAR_MONTH_DAY, YEAR_MONTH
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private static final int DEFAULT_START_YEAR = 1990, DEFAULT_END_YEAR = 2100;

	private final Type type;
	private final WheelView year, month, day, hour, min;
	private int startYear = DEFAULT_START_YEAR, endYear = DEFAULT_END_YEAR;
	private Date maxTime;
	private OnTimeSelectListener listener;

	public TimePickerView(Context context, Type type) {
		super(context, R.layout.pickerview_time);
		this.type = type;
		// The label is drawn after the selected item's text by WheelView.
		year = wheel(R.id.year, "年", true);
		month = wheel(R.id.month, "月", true);
		// Hidden wheels keep their indexes, but getTime ignores them.
		day = wheel(R.id.day, "日", type != Type.YEAR_MONTH);
		hour = wheel(R.id.hour, "时", type == Type.ALL);
		min = wheel(R.id.min, "分", type == Type.ALL);
		month.setAdapter(new NumericWheelAdapter(1, 12));
		hour.setAdapter(new NumericWheelAdapter(0, 23));
		min.setAdapter(new NumericWheelAdapter(0, 59));
		// Starts at the current time; a year outside the default range is clamped to its nearest
		// end by setCurrentItem.
		setTime(new Date());
	}

	private WheelView wheel(int id, String label, boolean shown) {
		WheelView w = (WheelView) findViewById(id);
		w.setLabel(label);
		w.setCyclic(false);
		w.setVisibility(shown ? View.VISIBLE : View.GONE);
		w.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				// Re-applying the shown date keeps the day wheel matched to the month. For
				// example, moving from 31 March to April makes getTime give 30 April, and setTime
				// rebuilds the day wheel with 30 entries.
				setTime(getTime());
			}
		});
		return w;
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	/** Years offered, both included. */
	public void setRange(int startYear, int endYear) {
		Date current = getTime();
		this.startYear = startYear;
		this.endYear = endYear;
		setTime(current);
	}

	/** Latest date that can be chosen. */
	public void setMaxTime(Date maxTime) {
		Date current = getTime();
		this.maxTime = maxTime;
		setTime(current);
	}

	/** Turns the wheels to this date (kept within the year range and the max time). */
	public void setTime(Date date) {
		Calendar c = Calendar.getInstance();
		int lastYear = endYear;
		if (maxTime != null) {
			c.setTime(maxTime);
			// The max year is clamped into startYear..endYear. For example, with 1990 to 2100 and
			// a max in 2030, the wheel offers 1990 to 2030; a max year before startYear still
			// leaves one year.
			lastYear = Math.max(startYear, Math.min(endYear, c.get(Calendar.YEAR)));
			if (date.after(maxTime)) {
				date = maxTime;
			}
		}
		c.setTime(date);
		year.setAdapter(new NumericWheelAdapter(startYear, lastYear));
		// An index out of range is clamped by setCurrentItem. For example, 1985 with startYear
		// 1990 gives -5, which becomes 0, so 1990 is shown.
		year.setCurrentItem(c.get(Calendar.YEAR) - startYear);
		month.setCurrentItem(c.get(Calendar.MONTH));
		// The day is set to 1 before the year is changed, so a 29 February can't roll into March.
		// The month's length is then read for the wheel's year, which may differ from the date's
		// year after clamping.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.YEAR, startYear + year.getCurrentItem());
		day.setAdapter(new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		// Reloads the date to read its day, hour and minute. A day past the rebuilt adapter's end
		// is clamped to the last day.
		c.setTime(date);
		day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
		hour.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
		min.setCurrentItem(c.get(Calendar.MINUTE));
	}

	/** The date the wheels show. */
	Date getTime() {
		Calendar c = Calendar.getInstance();
		// Clearing zeroes every field not set below, so hidden wheels give day 1 and 00:00, and
		// seconds are 0.
		c.clear();
		c.set(Calendar.YEAR, startYear + year.getCurrentItem());
		c.set(Calendar.MONTH, month.getCurrentItem());
		// After the clear the day is 1, so this reads the length of the chosen year and month.
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (type != Type.YEAR_MONTH) {
			// Caps a day index left over from a longer month. For example, index 30 in June gives
			// 30, not 31.
			c.set(Calendar.DAY_OF_MONTH, Math.min(days, day.getCurrentItem() + 1));
		}
		if (type == Type.ALL) {
			c.set(Calendar.HOUR_OF_DAY, hour.getCurrentItem());
			c.set(Calendar.MINUTE, min.getCurrentItem());
		}
		return c.getTime();
	}

	@Override
	protected void onSubmit() {
		if (listener != null) {
			listener.onTimeSelect(getTime());
		}
	}
}
