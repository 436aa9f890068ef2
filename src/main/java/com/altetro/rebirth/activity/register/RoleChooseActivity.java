/*
 * Lets the user pick the role to request in the chosen class, then opens RoleApplyActivity with
 * the school and class extras passed through plus a userType of "1", "2" or "3". The stored
 * role_id controls which options look selected and which taps are refused.
 */
package com.altetro.rebirth.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

/**
 * 选择要申请的角色
 */
public class RoleChooseActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_teacher, tv_student, tv_parent;
    private String schoolId, schoolName, classId, className;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_choose_role);
        schoolId = getIntent().getStringExtra("schoolId");
        schoolName = getIntent().getStringExtra("schoolName");
        classId = getIntent().getStringExtra("classId");
        className = getIntent().getStringExtra("className");
        initUI();
    }

    private void initUI() {
        tv_title.setText("选择角色");
        tv_parent = (TextView) findViewById(R.id.tv_parent);
        tv_parent.setOnClickListener(this);
        tv_teacher = (TextView) findViewById(R.id.tv_teacher);
        tv_teacher.setOnClickListener(this);
        tv_student = (TextView) findViewById(R.id.tv_student);
        tv_student.setOnClickListener(this);
        // With no stored role all three options are highlighted; a student ("1") sees only the
        // student option highlighted; any other role sees teacher and parent highlighted.
        if (Utils.isEmpty(spu.getString("role_id"))) {
            tv_parent.setSelected(true);
            tv_teacher.setSelected(true);
            tv_student.setSelected(true);
        } else if ("1".equals(spu.getString("role_id"))) {
            tv_parent.setSelected(false);
            tv_teacher.setSelected(false);
            tv_student.setSelected(true);
        } else {
            tv_parent.setSelected(true);
            tv_teacher.setSelected(true);
            tv_student.setSelected(false);
        }

    }

    @Override
    public void onClick(View v) {
        //1学生，2家长，3老师
        Intent intent = new Intent(this, RoleApplyActivity.class);
        switch (v.getId()) {
            case R.id.tv_teacher:
                // A stored student role blocks applying as teacher; the parent case below uses the
                // same check.
                if ("1".equals(spu.getString("role_id"))) {
                    ToastUtil.showToast(this, "你已是学生用户，不能再申请成为老师");
                    return;
                }
                intent.putExtra("userType", "3");
                break;
            case R.id.tv_parent:
                if ("1".equals(spu.getString("role_id"))) {
                    ToastUtil.showToast(this, "你已是学生用户，不能再申请成为家长");
                    return;
                }
                intent.putExtra("userType", "2");
                break;
            case R.id.tv_student:
                // Applying as a student is allowed only with no stored role or one that is already
                // "1".
                if (!Utils.isEmpty(spu.getString("role_id")) && !"1".equals(spu.getString("role_id"))) {
                    ToastUtil.showToast(this, "你已经是家长或老师用户，不能再申请成为学生");
                    return;
                }
                intent.putExtra("userType", "1");
                break;
            default:
                break;
        }
        // The school and class received from the previous screen are forwarded unchanged.
        intent.putExtra("schoolId", schoolId);
        intent.putExtra("schoolName", schoolName);
        intent.putExtra("classId", classId);
        intent.putExtra("className", className);
        startActivity(intent);
    }


}
