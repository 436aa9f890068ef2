/*
 * Changes the signed-in user's mobile number in two steps. The send button checks the new number
 * and requests a verification code for it. The modify button then sends the number, that code, the
 * userId and the encoded login password. When the reply's data flag is true, the new number is
 * posted as a ModifyTelnumEvent, saved under "mobile" in spu, and the screen closes; any other
 * outcome leaves the screen open with a toast.
 */
package com.altetro.rebirth.activity.individual;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.event.ModifyTelnumEvent;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.L;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 描述：修改手机号码的页面
 */
public class ModifyTelnumActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_verify_code;
    private EditText et_newnum;
    private EditText et_loginpsws;
    private Button btn_send_verify_code;
    private Button btn_modify;
    private String loginPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_modify_telnum);
        initView();
    }

    private void initView() {
        tv_title.setText("修改手机号码");
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        et_newnum = (EditText) findViewById(R.id.et_newnum);
        et_loginpsws = (EditText) findViewById(R.id.et_loginpsws);
        btn_send_verify_code = (Button) findViewById(R.id.btn_send_verify_code);

        btn_modify = (Button) findViewById(R.id.btn_modify);
        btn_modify.setOnClickListener(this);
        btn_send_verify_code.setOnClickListener(this);
    }

    /**
     * 密码拼接密钥后做 Base64 编码
     */
    public String makeUidToBase64(String loginpsw) {
        String key = "YOUR_PASSWORD_KEY";
        String enUid = new String(Base64.encode((loginpsw + key).getBytes(), Base64.DEFAULT));
        return enUid;
    }

    /**
     * 修改手机接口
     */
    private void modifyTelnum(String loginPsw, final String telNum, String telCode) {
        progressDialogUtil.show("");
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", telNum);
        params.put("validateCode", telCode);
        params.put("userId", spu.getString("userId"));
        params.put("pwd", makeUidToBase64(loginPsw));
        VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_MODIFY_TELNUM, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject json) {
                progressDialogUtil.hide();
                // Unlike the password screen, success is read from data, not result. A missing or
                // non-boolean value gives false and counts as a failure.
                boolean result = json.optBoolean("data");
                if (result) {
                    // The event post and the spu write both happen before finish, so the new
                    // number is available by either route once the screen closes.
                    EventBus.getDefault().post(new ModifyTelnumEvent(telNum));
                    ToastUtil.showToast(ModifyTelnumActivity.this, "修改成功");
                    spu.setString("mobile", telNum);
                    finish();
                } else {
                    ToastUtil.showToast(ModifyTelnumActivity.this, "修改失败");
                }
            }

            @Override
            public void fail(String msg) {
                progressDialogUtil.hide();
                ToastUtil.showToast(ModifyTelnumActivity.this, msg);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_verify_code:
                // The number is trimmed first, so a number typed with surrounding spaces is
                // checked and sent without them.
                String newNum = et_newnum.getText().toString().trim();
                if (Utils.isEmpty(newNum)) {
                    ToastUtil.showToast(ModifyTelnumActivity.this, "请先输入手机号码");
                } else if (!Utils.checkIsPhone(newNum)) {
                    ToastUtil.showToast(ModifyTelnumActivity.this, "请输入正确的手机号码");
                } else {
                    getTelCode(newNum);
                }
                break;
            case R.id.btn_modify:
                // All three inputs are trimmed, including the password, so leading or trailing
                // spaces never reach makeUidToBase64.
                loginPassword = et_loginpsws.getText().toString().trim();
                String telNum = et_newnum.getText().toString().trim();
                String telCode = et_verify_code.getText().toString().trim();
                if (Utils.isEmpty(telNum)) {
                    ToastUtil.showToast(ModifyTelnumActivity.this, "请先输入手机号码");
                } else if (Utils.isEmpty(telCode)) {
                    ToastUtil.showToast(ModifyTelnumActivity.this, "请先输入手机验证码");
                } else if (Utils.isEmpty(loginPassword)) {
                    ToastUtil.showToast(ModifyTelnumActivity.this, "请先输入登录密码");
                } else {
                    modifyTelnum(loginPassword, telNum, telCode);
                }

                break;
        }
    }


    /**
     * 获取验证码接口
     */
    private void getTelCode(String newNum) {
        progressDialogUtil.show("获取验证码");
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", 1);
        params.put("mobile", newNum);
        params.put("userId", spu.getString("userId"));
        VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_MODIFY_TELNUM_CODE, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject json) {
                progressDialogUtil.hide();
                // The reply is only logged. Any answer that reaches success is reported to the
                // user as a sent code.
                L.i(TAG, "获取验证码-" + json.toString());
                ToastUtil.showToast(ModifyTelnumActivity.this, "已发送验证码");
            }

            @Override
            public void fail(String msg) {
                progressDialogUtil.hide();
                ToastUtil.showToast(ModifyTelnumActivity.this, msg);
            }
        });
    }
}
