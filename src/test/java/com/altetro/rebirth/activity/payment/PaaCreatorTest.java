/*
 * Checks that PaaCreator.randomPaa builds a signed billing request. Fields with values are joined
 * in a fixed order, fields left unset appear as 0, and the merchant key is added last. The MD5 of
 * that string, in upper case, becomes signMsg. The key and any empty field are left out of the
 * JSON that is sent.
 */
package com.altetro.rebirth.activity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.altetro.rebirth.activity.payment.bean.PayInfo;
import com.velroro.utils.MD5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The billing request: the order's fields that have a value, signed with the merchant key, which is not sent. */
@RunWith(RobolectricTestRunner.class)
public class PaaCreatorTest {

	@Test
	public void signsTheFieldsWithValuesInOrderAndLeavesTheKeyOut() throws Exception {
		PayInfo info = new PayInfo();
		info.version = "v1.0";
		info.merchantId = "m100";
		info.orderNo = "1501-20261214";
		info.orderAmount = 18000;
		// The empty name must be missing from both the signed string and the JSON.
		info.productName = "";
		info.key = "secret";
		JSONObject paa = PaaCreator.randomPaa(info);
		// Fields the test never sets still appear with 0; the key comes last and is signed but not
		// sent.
		String signed = "signType=0&version=v1.0&language=0&merchantId=m100&payType=0&inputCharset=0"
				+ "&orderNo=1501-20261214&orderAmount=18000&orderCurrency=0&productPrice=0&productNum=0&key=secret";
		assertEquals(MD5Util.MD5(signed).toUpperCase(), paa.getString("signMsg"));
		assertFalse(paa.has("key"));
		assertFalse(paa.has("productName"));
		assertEquals(18000, paa.getInt("orderAmount"));
	}
}
