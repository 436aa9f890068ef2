/*
 * Drives TimePickerView and OptionsPickerView in a plain Activity: a picker is built, a date or
 * option is set, and submit clicks btnSubmit. The listener then records the result in picked,
 * where each test reads what was reported. The tests cover how days follow the chosen month, what
 * hidden wheels contribute, how the max time and year range limit the wheels, and which index the
 * options picker reports.
 */
package com.altetro.rebirth.view.pickerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.altetro.rebirth.R;
import com.altetro.rebirth.view.pickerview.lib.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The date and option rules the attendance, leave, dorm and vote screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimePickerViewTest {

	private Activity activity;
	/**
	 * Filled by the listeners on submit; tests read the first entry or the whole list.
	 */
	private final List<Object> picked = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private TimePickerView picker(TimePickerView.Type type) {
		TimePickerView picker = new TimePickerView(activity, type);
		picker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				picked.add(date);
			}
		});
		return picker;
	}

	private void submit(BasePickerView picker) {
		picker.show();
		assertTrue(picker.isShowing());
		picker.findViewById(R.id.btnSubmit).performClick();
		// Clicking btnSubmit must report the choice and also dismiss the picker.
		assertFalse(picker.isShowing());
	}

	private String submitTime(TimePickerView picker) {
		submit(picker);
		// Formats only the first reported date, so each test submits once.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) picked.get(0));
	}

	private static Date date(String s) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s);
	}

	@Test
	public void dayFollowsTheChosenMonthAndHiddenWheelsCountFromZero() throws Exception {
		TimePickerView picker = picker(TimePickerView.Type.YEAR_MONTH_DAY);
		picker.setTime(date("2024-01-31 15:20"));
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(1);
		assertEquals("2024-02-29 00:00", submitTime(picker));
	}

	@Test
	public void yearMonthGivesTheFirstDayOfTheMonth() throws Exception {
		TimePickerView picker = picker(TimePickerView.Type.YEAR_MONTH);
		picker.setTime(date("2023-11-30 09:00"));
		// Without a day wheel the submitted date falls on the first of the month at midnight.
		assertEquals("2023-11-01 00:00", submitTime(picker));
	}

	@Test
	public void noDateAfterTheMaxTimeAndYearsWithinTheRange() throws Exception {
		TimePickerView picker = picker(TimePickerView.Type.ALL);
		picker.setMaxTime(date("2024-05-10 08:30"));
		picker.setRange(2018, 2030);
		picker.setTime(date("2024-06-01 12:00"));
		// The range 2018 to 2030 would give 13 years, but the max time's year caps the wheel at
		// 2024, so 2018 to 2024 gives 7; the later set time is pulled back to the max.
		assertEquals(7, ((WheelView) picker.findViewById(R.id.year)).getAdapter().getItemsCount());
		assertEquals("2024-05-10 08:30", submitTime(picker));
	}

	@Test
	public void optionsPickerReportsTheIndexInTheMiddleOfTheWheel() {
		OptionsPickerView<String> picker = new OptionsPickerView<>(activity);
		picker.setPicker(new ArrayList<>(Arrays.asList("事假", "病假", "其他")));
		picker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				picked.add(options1);
			}
		});
		((WheelView) picker.findViewById(R.id.options1)).setCurrentItem(2);
		submit(picker);
		assertEquals(Arrays.asList((Object) 2), picked);
	}
}
