/*
 * Shows school-wide payment totals for one payment item. onCreate reads payInfoId from the intent
 * and binds the four total fields. getStatistic then queries the class-detail endpoint once and
 * fills the fields from the reply, or shows the error message as a toast.
 */
package com.altetro.rebirth.activity.payment;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Request;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.payment.bean.Payment;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaymentStatisticActivity extends BaseActivity {
    private TextView tv_total_people_already_pay;
    private TextView tv_total_people_not_pay;
    private TextView tv_total_money_all_pay;
    private TextView tv_total_money_already_pay;

    private int payInfoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_statistic);

        // 0 when the extra is absent, and that value is still sent as payInfoId.
        payInfoId = getIntent().getIntExtra("payInfoId", 0);
        tv_title.setText("缴费统计");

        tv_total_people_already_pay = (TextView)findViewById(R.id.tv_total_people_already_pay);
        tv_total_people_not_pay = (TextView)findViewById(R.id.tv_total_people_not_pay);
        tv_total_money_all_pay = (TextView)findViewById(R.id.tv_total_money_all_pay);
        tv_total_money_already_pay = (TextView)findViewById(R.id.tv_total_money_already_pay);

        getStatistic();
    }

    private void getStatistic() {
        Map<String, Object> params = new HashMap<>();
        params.put("payInfoId", payInfoId);
        // The classId parameter carries the stored school_id value rather than a class id.
        params.put("classId", spu.getString("school_id"));

        VolleyUtil.requestJSONObject(this, Request.Method.GET, HttpUrl.URL_PAYMENT_CLASS_DETAIL, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                Payment payment = GsonUtil.fromJson(VolleyUtil.getData(response), Payment.class);

                // Appending "" turns each count into a string, so setText never takes a number as
                // a resource id.
                tv_total_people_already_pay.setText(payment.schoolPayUser + "");
                tv_total_people_not_pay.setText(payment.schoolNoPayUser + "");
                // Money fields come in hundredths: a schoolPayMoney of 123450 shows as "￥1234.5".
                tv_total_money_already_pay.setText("￥" + payment.schoolPayMoney / 100.0);
                tv_total_money_all_pay.setText("￥" + payment.schoolAllPayMoney / 100.0);
            }

            @Override
            public void fail(String msg) {
                ToastUtil.showToast(PaymentStatisticActivity.this, msg);
            }
        });
    }
}
