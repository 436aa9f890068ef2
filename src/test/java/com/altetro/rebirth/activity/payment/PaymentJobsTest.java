/*
 * Exercises fees against the stub store for three roles. A parent's payment that the billing
 * screen leaves unfinished must leave the order unpaid. The class teacher marks an order as paid
 * in cash and then takes that back. A changed role makes the same detail button open school
 * totals. Each test reaches the same fee through fee(), and Wait.until polls until the screens or
 * store records change.
 */
package com.altetro.rebirth.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allinpay.appayassistex.APPayAssistEx;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.material.Flow;
import com.altetro.rebirth.activity.payment.bean.Order;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.Store;
import stub.server.Wait;

/** Fees. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
	/**
	 * Set before each test, ahead of any screen.
	 */
	private Store store;

	@Before
	public void setUp() {
		store = Flow.store();
	}

	/** The fee list, its one fee opened. */
	private PaymentDetailActivity fee(String account, String pwd) {
		// Logs in with the given account and opens the entry with this label.
		PaymentActivity list = Flow.feature(Flow.main(account, pwd), false, "缴费", PaymentActivity.class);
		ListView fees = (ListView) list.findViewById(R.id.lv_payment);
		// Waits for three rows and a laid-out list before the row click below.
		assertTrue(Wait.until(() -> fees.getAdapter().getCount() == 3 && fees.getHeight() > 0));
		// Position 1 is the fee whose title is checked below.
		fees.performItemClick(null, 1, 0);
		PaymentDetailActivity detail = Flow.next(list, PaymentDetailActivity.class);
		TextView title = (TextView) detail.findViewById(R.id.tv_pay_title);
		assertTrue(Wait.until(() -> "秋季校服费".contentEquals(title.getText())));
		return detail;
	}

	@Test
	public void aParentsPaymentThatTheBillingServiceLeavesUnpaidKeepsTheFeeUnpaid() {
		PaymentDetailActivity detail = fee(Flow.PARENT, "parent123");
		View pay = detail.findViewById(R.id.btn_pay);
		assertEquals(View.VISIBLE, pay.getVisibility());
		pay.performClick();
		APPayAssistEx.PayActivity billing = Flow.next(detail, APPayAssistEx.PayActivity.class);
		// The billing screen is answered without finishing a payment, which the detail screen
		// reports as a failed operation.
		Flow.answer(detail, billing);
		Flow.toast("操作失败！");
		// Order 1501 stays at payStatus 0.
		assertEquals(0, store.find("payOrders", "orderId", "1501").get("payStatus").getAsInt());
		detail.back(null);
		// The default passed is true, so a missing extra would also fail this check.
		assertFalse(shadowOf(detail).getResultIntent().getBooleanExtra("success", true));
	}

	@Test
	public void theClassTeacherMarksAFeePaidInCashAndTakesItBack() {
		PaymentDetailActivity detail = fee(Flow.TEACHER, "teacher123");
		// For the teacher, the detail's right button opens the class's orders.
		PaymentClassDetailActivity orders = Flow.open(detail, detail.findViewById(R.id.tv_right), PaymentClassDetailActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.lv_payment_class);
		assertTrue(Wait.until(() -> list.getAdapter().getCount() == 3));
		orders.findViewById(R.id.tv_right).performClick();
		// Fetched once; the waits below poll this same object.
		JsonObject order = store.find("payOrders", "orderId", "1501");
		cash(list, "线下缴费");
		// Marking the order paid in cash sets payStatus to 3 and raises the paid count to 2.
		assertTrue(Wait.until(() -> order.get("payStatus").getAsInt() == 3));
		TextView paid = (TextView) orders.findViewById(R.id.tv_finish_num);
		assertTrue(Wait.until(() -> "2".contentEquals(paid.getText())));
		cash(list, "回退线下缴费");
		// Taking the cash payment back returns payStatus to 0.
		assertTrue(Wait.until(() -> order.get("payStatus").getAsInt() == 0));
	}

	/** Presses the cash action of 李小明's row once it offers it, then confirms. */
	private static void cash(ListView list, String action) {
		// A one-element array, because the lambda cannot assign to a local variable.
		View[] button = new View[1];
		assertTrue(action, Wait.until(() -> {
			ListAdapter rows = list.getAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				if (rows.getItem(i) instanceof Order && "李小明".equals(((Order) rows.getItem(i)).userName)) {
					// Builds the row's view on every poll, so the label it reads is the current
					// one.
					TextView b = (TextView) rows.getView(i, null, list).findViewById(R.id.tv_pay_underline);
					button[0] = b;
					// The row is found but keeps being polled until its label equals the action
					// asked for.
					return action.contentEquals(b.getText());
				}
			}
			return false;
		}));
		button[0].performClick();
		Flow.confirm();
	}

	@Test
	public void theHeadmasterSeesTheSchoolsTotals() {
		// Edits the role record for user 2001 before logging in, so the role is in place when the
		// app reads it.
		store.find("roles", "userId", "2001").addProperty("roleId", "64");
		PaymentDetailActivity detail = fee(Flow.TEACHER, "teacher123");
		PaymentStatisticActivity totals = Flow.open(detail, detail.findViewById(R.id.tv_right), PaymentStatisticActivity.class);
		TextView all = (TextView) totals.findViewById(R.id.tv_total_money_all_pay);
		// Waits for the school total; the paid sum and the unpaid head count are read once it
		// shows.
		assertTrue(Wait.until(() -> "￥360.0".contentEquals(all.getText())));
		assertEquals("￥180.0", ((TextView) totals.findViewById(R.id.tv_total_money_already_pay)).getText().toString());
		assertEquals("1", ((TextView) totals.findViewById(R.id.tv_total_people_not_pay)).getText().toString());
	}
}
