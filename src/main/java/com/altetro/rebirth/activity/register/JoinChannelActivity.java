/*
 * Both buttons lead back to MainIMActivity and close this screen. Only the join button first
 * checks the code and adds it as an extra.
 */
package com.altetro.rebirth.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

/**
 * Join a class by its class code: the main screen looks the class up (its "classCode" extra) and
 * opens the role application. Extras: userId; flag true right after registering, when the user
 * may also skip to the main screen.
 */
public class JoinChannelActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_class_code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_channel);
        tv_title.setText("加入班级");
        et_class_code = (EditText) findViewById(R.id.et_class_code);
        findViewById(R.id.btn_join).setOnClickListener(this);
        TextView skip = (TextView) findViewById(R.id.tv_right);
        skip.setText("跳过");
        // The skip button in the title bar exists only when the caller passed flag true; otherwise
        // it stays GONE.
        skip.setVisibility(getIntent().getBooleanExtra("flag", false) ? View.VISIBLE : View.GONE);
        skip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // CLEAR_TOP with SINGLE_TOP drops any screens above an existing MainIMActivity and hands
        // this intent to that instance instead of opening a second one.
        Intent intent = new Intent(this, MainIMActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (v.getId() == R.id.btn_join) {
            String classCode = et_class_code.getText().toString().trim();
            // The code is trimmed first, so blank or space-only input shows the toast and keeps
            // this screen open.
            if (Utils.isEmpty(classCode)) {
                ToastUtil.showToast(this, "请输入班级码");
                return;
            }
            intent.putExtra("classCode", classCode);
        }
        startActivity(intent);
        finish();
    }
}
