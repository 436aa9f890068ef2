/*
 * Logs in as a teacher and walks the evaluation screens against the stub store, using the shared
 * Screens helpers for logging in, tapping, waiting and catching toasts. A monthly copy of the
 * weekly form is inserted first, so one run covers weekly, monthly and daily forms. The test
 * checks each form's statistics and the period pickers, then scores a student on the daily form
 * and counts the evaluations stored for that student.
 */
package com.altetro.rebirth.activity.evaluate;

import static com.altetro.rebirth.activity.attendance.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.evaluate.po.EvaluatePo;
import com.altetro.rebirth.activity.evaluate.po.EvaluatedUserPo;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.Store;

/** Evaluation. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {

	@Test
	public void browseFormsSeeStatisticsByPeriodAndClassAndScoreStudents() {
		Store store = reset();
		// A deep copy, so changing its id and period type leaves form 1502 untouched in the store.
		JsonObject monthly = store.find("evaluateForms", "id", "1502").deepCopy();
		monthly.addProperty("id", "1503");
		// statisticalTimeType 3 makes form 1503 the one whose time picker offers months.
		monthly.addProperty("statisticalTimeType", 3);
		store.insert("evaluateForms", monthly);
		login(TEACHER);
		EvaluateActivity forms = home("评价", EvaluateActivity.class);
		AdapterView<?> list = list(forms, R.id.lv_evaluate);
		until(() -> rows(list).contains("班级日常考核") && rows(list).contains("班级周评比"));

		EvaluateDetailActivity weekly = open(forms, "1502");
		// Waits for a statistics row containing "18" before checking the weekly header.
		until(() -> rows(list(weekly, R.id.lv_statistic)).contains("18"));
		assertTrue(textOf(weekly, R.id.tv_date).endsWith("周"));
		// The weekly form offers no add action, so its right button stays hidden.
		assertEquals(View.GONE, weekly.findViewById(R.id.tv_right).getVisibility());

		EvaluateDetailActivity byMonth = open(forms, "1503");
		byMonth.findViewById(R.id.rl_date).performClick();
		forResult(byMonth, EvaluateTimeActivity.class, time -> {
			until(() -> list(time, R.id.gv_year).getAdapter().getCount() > 0);
			// Picks the first year and the first semester before the month grid fills.
			tap(list(time, R.id.gv_year), 0);
			tap(list(time, R.id.gv_semester), 0);
			AdapterView<?> months = list(time, R.id.gv_month);
			until(() -> months.getAdapter().getCount() > 0);
			// the term (day -40 to day 100) spans five or six months
			assertTrue(rows(months).contains("第5月") && !rows(months).contains("第7月"));
		});

		EvaluateDetailActivity daily = open(forms, "1501");
		until(() -> rows(list(daily, R.id.lv_statistic)).contains("李小明"));
		daily.findViewById(R.id.rl_range).performClick();
		forResult(daily, EvaluateRangeActivity.class, range -> {
			tap(list(range, R.id.lv_range), 0);
			range.findViewById(R.id.tv_right).performClick();
		});
		// Only the daily form is opened for scoring here. The range chosen just before is applied
		// first.
		EvaluateAddActivity add = click(daily, R.id.tv_right, EvaluateAddActivity.class);
		settle();
		add.findViewById(R.id.rl_range).performClick();
		forResult(add, EvaluateObjectActivity.class, objects -> {
			AdapterView<?> students = list(objects, R.id.lv_evaluate_object);
			// Selects the row of student 4001 by the user id of its item, not by its position.
			tap(students, find(students, o -> "4001".equals(((EvaluatedUserPo) o).userId)));
			objects.findViewById(R.id.tv_confirm).performClick();
		});
		AdapterView<?> items = list(add, R.id.clv_evaluate);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Builds each item's row view with getView and a null convertView, then types a score
			// of 3 into it.
			type(items.getAdapter().getView(i, null, items).findViewById(R.id.et_score), "3");
		}
		assertEquals("评分成功", toast(() -> add.findViewById(R.id.tv_right).performClick()));
		// Evaluations are counted in the store by the id of the student evaluated.
		assertEquals(4, store.select("evaluations", e -> "4001".equals(e.get("evalByUserId").getAsString())).size());
	}

	/**
	 * Taps the row whose item is the EvaluatePo with this id and returns the detail screen it
	 * starts.
	 */
	private static EvaluateDetailActivity open(EvaluateActivity forms, String id) {
		AdapterView<?> list = list(forms, R.id.lv_evaluate);
		tap(list, find(list, o -> o instanceof EvaluatePo && id.equals(((EvaluatePo) o).id)));
		return next(forms, EvaluateDetailActivity.class);
	}
}
