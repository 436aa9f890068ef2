// Stand-in for the Allinpay payment SDK (not served; a billing service): it takes the payment
// request and answers, to the caller's onActivityResult (request code 1356), that nothing was paid.
// Only a test's own call to answerForTest changes that answer.
package com.allinpay.appayassistex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class APPayAssistEx {
	public static final int REQUEST_CODE = 1356;
	private static String answer = "allinpay_pay_fail";

	/** Tests only: the pay result the next payments answer. */
	public static void answerForTest(String payResult) {
		answer = payResult;
	}

	public static void startPay(Activity activity, String payData, String mode) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("payData", payData);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/** The SDK's pay screen: answers at once. */
	public static class PayActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			JSONObject result = new JSONObject();
			try {
				JSONObject order = new JSONObject(getIntent().getStringExtra("payData"));
				result.put("allinpay_pay_res", answer);
				result.put("payAmount", order.optString("orderAmount"));
				result.put("payTime", "");
				result.put("payOrderId", order.optString("orderNo"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setResult(RESULT_OK, new Intent().putExtra("result", result.toString()));
			finish();
		}
	}
}
