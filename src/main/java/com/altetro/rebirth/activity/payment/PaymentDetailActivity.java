/*
 * Shows one payment item and lets the user pay it through the APPayAssistEx SDK. onCreate reads
 * payInfoId and orderId from the intent, and user type, class and role from the preferences helper
 * spu; initUI then picks one of two loaders. The order-level loader answers through the Handler as
 * code 100, and the class or role-level loader answers through an inline callback. Pressing pay
 * requests a payment order (Handler code 102), which is turned into SDK data and launched. The
 * SDK's answer arrives in onActivityResult, which reloads the order and records success, and every
 * exit goes through toBack so the caller always receives that flag.
 */
package com.altetro.rebirth.activity.payment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allinpay.appayassistex.APPayAssistEx;
import com.android.volley.Request;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.payment.bean.PayInfo;
import com.altetro.rebirth.activity.payment.bean.Payment;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.encrypt.DES;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDetailActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_pay_number;
    private TextView tv_pay_title;
    private TextView tv_school_name;
    private TextView tv_class_name;
    private TextView tv_pay_money;
    private TextView tv_pay_end_time;
    private TextView tv_pay_description;
    private LinearLayout ll_class;
    private LinearLayout ll_class_leader;
    private LinearLayout ll_pay_success;
    private TextView tv_class_leader;

    private Button btn_pay;
    private TextView tv_right;

    /**
     * Identifies the payment item; it is used by the class-level query and passed on to whichever
     * screen the right-hand label opens. It is 0 when the extra is missing.
     */
    private int payInfoId;
    private String roleId;
    private String userType;
    private String classId;
    private Payment payment;
    /**
     * A non-zero orderId forces the order-level query whatever the user type; it is 0 when the
     * extra is absent. It is also sent when generating the payment order.
     */
    private int orderId;

    /**
     * Set only when a payment result reports success and never reset afterwards; toBack hands it
     * back to the caller.
     */
    private boolean success;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_detail);
        payInfoId = getIntent().getIntExtra("payInfoId", 0);
        orderId = getIntent().getIntExtra("orderId", 0);
        userType = spu.getString("userType");
        classId = spu.getString("class_id");
        roleId = spu.getString("role_id");
        initUI();
    }

    private void initUI() {
        tv_title.setText("缴费详情");
        tv_right = (TextView)findViewById(R.id.tv_right);
        // Role "64" gets a statistics label here and the statistics screen in onClick; any other
        // role gets the per-class detail label and screen.
        if ("64".equals(roleId)){
            tv_right.setText("缴费统计");
        }else{
            tv_right.setText("缴费明细");
        }
        // Only user type "3" sees the right-hand label; for everyone else it stays gone without a
        // click listener.
        if ("3".equals(userType)) {
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
        }else{
            tv_right.setVisibility(View.GONE);
        }

        tv_pay_number = (TextView)findViewById(R.id.tv_pay_number);
        tv_pay_title = (TextView)findViewById(R.id.tv_pay_title);
        tv_school_name = (TextView)findViewById(R.id.tv_school_name);
        tv_class_name = (TextView)findViewById(R.id.tv_class_name);
        tv_pay_money = (TextView)findViewById(R.id.tv_pay_money);
        tv_pay_end_time = (TextView)findViewById(R.id.tv_pay_end_time);
        tv_pay_description = (TextView)findViewById(R.id.tv_pay_description);
        ll_class = (LinearLayout)findViewById(R.id.ll_class);
        ll_class_leader = (LinearLayout)findViewById(R.id.ll_class_leader);
        tv_class_leader = (TextView)findViewById(R.id.tv_class_leader);

        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);

        ll_pay_success = (LinearLayout)findViewById(R.id.ll_pay_success);

        // Views are bound first because both response paths write into them. For example, userType
        // "1" with orderId 0 takes the class-level query, while the same user opened with orderId
        // 42 takes the order query.
        if ("2".equals(userType)||orderId!=0){
            queryPaymentDetail();
        }else{
            queryPaymentClassDetail();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_right){
            // Starts from the class-detail target and swaps it only for role "64", so both targets
            // receive the same payInfoId extra.
            Intent intent = new Intent(this, PaymentClassDetailActivity.class);
            if ("64".equals(roleId)){
                intent = new Intent(this, PaymentStatisticActivity.class);
            }
            intent.putExtra("payInfoId", payInfoId);
            startActivity(intent);
        }
        if (id == R.id.btn_pay){
            // Pay goes straight to order generation; the SDK launch happens later, in the
            // Handler's 102 case.
            queryTLOrderDetail();
        }
    }

    private void queryPaymentDetail() {
        Map<String,Object> params = new HashMap<>();
        params.put("orderId",orderId);
        // Passes handler with 100 and ERROR_100, the success and error codes its switch handles
        // for this request.
        VolleyUtil.requestJSONObject(this, Request.Method.GET, HttpUrl.URL_PAYMENT_ORDER_DETAIL, params, handler, 100, ERROR_100);
    }

    private void queryPaymentClassDetail() {
        Map<String,Object> params = new HashMap<>();
        String url;
        int method;
        // Role "64" asks for the item by id with a POST and hides the class row. Other roles ask
        // for their stored class with a GET and hide the class-leader row, which is only filled in
        // for role "64".
        if ("64".equals(roleId)){
            params.put("infoId", payInfoId);
            params.put("roleType", "64");
            url = HttpUrl.URL_PAYMENT_DETAIL_BY_ID;
            method = Request.Method.POST;

            ll_class.setVisibility(View.GONE);
        }else{
            params.put("payInfoId", payInfoId);
            params.put("classId", classId);
            url = HttpUrl.URL_PAYMENT_CLASS_DETAIL;
            method = Request.Method.GET;

            ll_class_leader.setVisibility(View.GONE);
        }
        VolleyUtil.requestJSONObject(this, method, url,
                params, new VolleyUtil.IData(){

                    @Override
                    public void success(JSONObject response) {
                        payment = GsonUtil.fromJson(VolleyUtil.getData(response), Payment.class);
                        tv_pay_number.setText(payment.subtitle);
                        tv_pay_title.setText(payment.payTitle);
                        // Falls back to the school name kept in preferences when the reply has
                        // none.
                        tv_school_name.setText(Utils.isEmpty(payment.schoolName)? spu.getString("school_name"):payment.schoolName);
                        tv_class_name.setText(payment.className);
                        // This path checks payType: only type 1 shows a fixed amount, and any
                        // other type shows the non-fixed label.
                        if (payment.payType == 1) {
                            // Amounts come in hundredths: payMoney 2550 becomes 25.5 and shows as
                            // "￥25.5", because the double keeps no trailing zero.
                            tv_pay_money.setText("￥" + payment.payMoney/100.0);
                        }else{
                            tv_pay_money.setText("不定额");
                        }
                        tv_pay_end_time.setText(DateUtils.timestamp2String(payment.endTime,"yyyy-MM-dd"));
                        tv_pay_description.setText(payment.payDesc);

                        if ("64".equals(roleId)) {
                            // The class-leader row is reused here to show whether offline payment
                            // is allowed, which depends on allowCash being 1.
                            tv_class_leader.setText(payment.allowCash == 1? "允许线下缴费":"不允许线下缴费");
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        ToastUtil.showToast(PaymentDetailActivity.this, msg);
                    }
                });
    }

    /**
     * Negative codes mark failures, so they stay apart from the positive success codes 100 and 102
     * in the same switch.
     */
    private final static int ERROR_100 = -100;

    private final static int ERROR_102 = -102;

    /**
     * Shared by the order-detail and order-generation requests. Success cases parse msg.obj as the
     * reply, and error cases cast it to a String for the toast.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 100:
                    //获取缴费详情
                    payment = GsonUtil.fromJson(VolleyUtil.getData(msg.obj), Payment.class);
                    tv_pay_number.setText(payment.subtitle);
                    tv_pay_title.setText(payment.payTitle);
                    tv_school_name.setText(payment.schoolName);
                    tv_class_name.setText(payment.className);
                    // This path always shows a fixed amount, using the same hundredths conversion
                    // as the class path.
                    tv_pay_money.setText("￥" + payment.payMoney/100.0);
                    tv_pay_end_time.setText(DateUtils.timestamp2String(payment.endTime,"yyyy-MM-dd"));
                    tv_pay_description.setText(payment.payDesc);

                    if ("2".equals(userType) || orderId!=0) {//是否显示已缴费提示
                        // A userPayStatus above 1 counts as paid, so the paid banner replaces the
                        // pay button; otherwise the button is shown and the banner hidden.
                        if (payment.userPayStatus > 1) {
                            ll_pay_success.setVisibility(View.VISIBLE);
                            btn_pay.setVisibility(View.GONE);
                        }else{
                            ll_pay_success.setVisibility(View.GONE);
                            btn_pay.setVisibility(View.VISIBLE);
                        }
                    }

                    // An overdue value of 0 disables and relabels the button. This runs after the
                    // visibility choice, so it can change a button that is already hidden.
                    if (payment.overdue == 0) {
                        btn_pay.setText("已过期");
                        btn_pay.setEnabled(false);
                    }
                    break;
                case ERROR_100:
                    ToastUtil.showToast(PaymentDetailActivity.this, (String)msg.obj);
                    break;
                case 102:
                    //获取支付订单并拉起支付
                    PayInfo payInfo = GsonUtil.fromJson(VolleyUtil.getData(msg.obj), PayInfo.class);
                    try {
                        // The key arrives encrypted. If decryption throws, the trace is printed
                        // and the key stays as received.
                        payInfo.key = DES.decrypt(payInfo.key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (payInfo !=null) {
                        // PaaCreator.randomPaa builds the JSON handed to the SDK, and
                        // BaseApplication.payMode is passed as the mode argument.
                        JSONObject payData = PaaCreator.randomPaa(payInfo);
                        APPayAssistEx.startPay(PaymentDetailActivity.this, payData.toString(), BaseApplication.payMode);
                    }
                    break;
                case ERROR_102:
                    ToastUtil.showToast(PaymentDetailActivity.this, (String)msg.obj);
                    break;
                case 1003:
                    ToastUtil.showToast(PaymentDetailActivity.this,R.string.request_no_net);
                    break;
            }
        }
    };

    /**
     * Sends the stored userId, orderId and appType 1; the reply lands in handler case 102 or
     * ERROR_102.
     */
    private void queryTLOrderDetail() {
        Map<String,Object> params = new HashMap<>();
        params.put("userId",spu.getString("userId"));
        params.put("orderId", orderId);
        params.put("appType", 1);
        VolleyUtil.requestJSONObject(this, Request.Method.GET, HttpUrl.URL_PAYMENT_GENERATE_ORDER, params, handler, 102, ERROR_102);
    }

    /**
     * 重写支付结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 1356 that carry data are read; everything else goes
        // straight to the superclass.
        if (1356==requestCode && data!=null) {
            String payRes = null;
            String payAmount = null;
            String payTime=null;
            String payOrderId = null;
            try {
                // Fields are read in order, so a JSON error leaves every later field null. A
                // missing or unparsable allinpay_pay_res therefore counts as failure.
                JSONObject resultJson = new JSONObject(data.getExtras().getString("result"));
                payRes = resultJson.getString("allinpay_pay_res");
                payAmount = resultJson.getString("payAmount");
                payTime = resultJson.getString("payTime");
                payOrderId = resultJson.getString("payOrderId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //显示结果
            if(payRes!=null && payRes.equals("allinpay_pay_success")) {
                ToastUtil.showToast(PaymentDetailActivity.this, "操作成功！");
                // Reloading the order refreshes the paid banner and the button through handler
                // case 100.
                queryPaymentDetail();
                success = true;
            }else {
                ToastUtil.showToast(PaymentDetailActivity.this, "操作失败！");
            }
            Log.d("payResult", "payRes: "+payRes+"  payAmount: "+payAmount
                    + "  payTime: " + payTime+"  payOrderId: "+payOrderId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 结果显示框
     */
    public void showAppayRes(String res) {
        new AlertDialog.Builder(PaymentDetailActivity.this).setMessage(res)
                .setPositiveButton("确定", null)
                .show();
    }

    @Override
    public void back(View v) {
        toBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back is consumed here so it takes the same route as the toolbar back button and
        // still returns the result.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            toBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void toBack(){
        // Always reports RESULT_OK, so callers must read the success extra to learn whether a
        // payment went through.
        Intent intent = new Intent();
        intent.putExtra("success", success);
        setResult(RESULT_OK, intent);
        finish();
    }
}
