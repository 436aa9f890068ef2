/*
 * Lets the signed-in user change either their own password or, in student mode, the password of a
 * child account picked from a list. onCreate builds the views, forces the "myself" tab through its
 * click handler, then loads the child list in the background. The shared field type is set only by
 * the two tab handlers, and it decides which checks the modify button runs and which request it
 * sends. studentId, filled by the picker, names the child that the student request targets. Each
 * request shows the progress dialog, hides it in either callback, and closes the screen only when
 * the reply's result flag is true.
 */
package com.altetro.rebirth.activity.individual;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.Student;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.PickerviewUtils;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：修改密码的页面
 */

public class ModifyPassActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_tab;
    private LinearLayout ll_myself;
    private LinearLayout ll_student;
    private View v_line_myself;
    private View v_line_student;
    private EditText et_old_password;
    private EditText et_new_password;
    private RelativeLayout rl_student;
    private RelativeLayout rl_old_password;
    private EditText et_confirm_password;
    private Button btn_modify;

    /**
     * Read by the modify button to choose between the own-password checks and the student checks.
     * It is set only in the ll_myself and ll_student branches of onClick, and it is first set by
     * the forced click at the end of initView.
     */
    private int type = 1;//1我 2学生
    private TextView tv_student;
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;
    /**
     * Id of the chosen child, filled by the picker callback. Every switch to the student tab
     * resets it to an empty string, so Utils.isEmpty makes the user pick again.
     */
    private String studentId;
    /**
     * studentList and subjects are filled together by queryChildList in the same order, so picker
     * index i gives the name in subjects and the id in studentList at that position. studentList
     * stays null when the list reply is empty.
     */
    private ArrayList<Student> studentList;
    ArrayList<String> subjects = new ArrayList<>();
    private ImageView iv_old_visible_toggle;
    private ImageView iv_new_visible_toggle;
    private ImageView iv_confirm_visible_toggle;
    /**
     * All three flags start false by Java default, so the first tap on each eye icon switches that
     * field to plain text.
     */
    private boolean isOldPasswordVisible;
    private boolean isNewPasswordVisible;
    private boolean isConfirmPasswordVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_modify_pass);
        initView();
        // Runs after initView, so the picker's name list starts filling only once the views exist.
        // The reply arrives later, and until then subjects is empty.
        queryChildList();
    }

    private void initView() {
        tv_title.setText("修改密码");

        ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
        ll_myself = (LinearLayout) findViewById(R.id.ll_myself);
        ll_student = (LinearLayout) findViewById(R.id.ll_student);
        ll_myself.setOnClickListener(this);
        ll_student.setOnClickListener(this);
        v_line_myself = findViewById(R.id.v_line_myself);
        v_line_student = findViewById(R.id.v_line_student);

        rl_student = (RelativeLayout) findViewById(R.id.rl_student);
        rl_old_password = (RelativeLayout) findViewById(R.id.rl_old_password);
        tv_student = (TextView) findViewById(R.id.tv_student);
        tv_student.setOnClickListener(this);
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        iv_old_visible_toggle = (ImageView) findViewById(R.id.iv_old_visible_toggle);
        iv_new_visible_toggle = (ImageView) findViewById(R.id.iv_new_visible_toggle);
        iv_confirm_visible_toggle = (ImageView) findViewById(R.id.iv_confirm_visible_toggle);
        iv_old_visible_toggle.setOnClickListener(this);
        iv_new_visible_toggle.setOnClickListener(this);
        iv_confirm_visible_toggle.setOnClickListener(this);


        btn_modify = (Button) findViewById(R.id.btn_modify);
        btn_modify.setOnClickListener(this);

        // Must come after the listeners are set. It routes through onClick to set type to 1, show
        // the old-password row, hide the student row and clear the fields, which gives the
        // starting state.
        ll_myself.callOnClick();

        //role_id 不是 2 时隐藏切换
        if (!"2".equals(spu.getString("role_id"))) {
            ll_tab.setVisibility(View.GONE);
        }
    }

    /**
     * 修改密码接口
     */
    private void modifyPass() {
        progressDialogUtil.show("");
        HashMap<String, Object> params = new HashMap<>();
        params.put("oldPasswd", oldPassword);
        params.put("newPasswd", newPassword);
        // A fixed value that is not read from any input and is the same on every own-password
        // request.
        params.put("validateCode", "125634");
        params.put("userId", spu.getString("userId"));
        VolleyUtil.requestJSONObject1(this, 1, HttpUrl.URL_MODIFY_PASSWD, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject json) {
                progressDialogUtil.hide();
                // optBoolean gives false when the key is missing or not boolean-like. A reply
                // without result therefore counts as a failure, and the screen stays open.
                boolean result = json.optBoolean("result");
                if (result) {
                    ToastUtil.showToast(ModifyPassActivity.this, "修改成功");
                    finish();
                } else {
                    ToastUtil.showToast(ModifyPassActivity.this, "修改失败");
                }
            }

            @Override
            public void fail(String msg) {
                progressDialogUtil.hide();
                ToastUtil.showToast(ModifyPassActivity.this, msg);
            }
        });
    }

    /**
     * 修改学生密码接口
     */
    private void modifyStudentPassword() {
        progressDialogUtil.show("");
        HashMap<String, Object> params = new HashMap<>();
        // No old password goes with this request. The parent's userId and the childId pick the
        // account, so only newPasswd comes from the form.
        params.put("parentId", spu.getString("userId"));
        params.put("childId", studentId);
        params.put("newPasswd", newPassword);
        VolleyUtil.requestJSONObject1(this, 1, HttpUrl.URL_MODIFY_STUDENT_PASSWORD, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject json) {
                progressDialogUtil.hide();
                boolean result = json.optBoolean("result");
                if (result) {
                    ToastUtil.showToast(ModifyPassActivity.this, "修改成功");
                    finish();
                } else {
                    ToastUtil.showToast(ModifyPassActivity.this, "修改失败");
                }
            }

            @Override
            public void fail(String msg) {
                progressDialogUtil.hide();
                ToastUtil.showToast(ModifyPassActivity.this, msg);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_modify:
                // oldPassword is read in both modes, but only the own-password branch checks or
                // sends it. confirmPassword is only compared with the new password and is never
                // sent.
                oldPassword = et_old_password.getText().toString();
                newPassword = et_new_password.getText().toString();
                confirmPassword = et_confirm_password.getText().toString();
                // Checks run in a fixed order and stop at the first failure: emptiness, then the
                // Utils.isPassword rule, then the match with the confirm field. For example, if a
                // new password of "abc12345" passes the first two, a confirm of "abc1234" stops at
                // 密码不一致 and nothing is sent.
                if (type == 1) {
                    if (Utils.isEmpty(oldPassword) || Utils.isEmpty(newPassword)) {
                        ToastUtil.showToast(ModifyPassActivity.this, "请输入密码");
                    } else if (!Utils.isPassword(newPassword)) {
                        ToastUtil.showToast(ModifyPassActivity.this, "密码只支持6~18个字符，由字母、数字和符号的两种以上组合");
                    } else {
                        if (!newPassword.equals(confirmPassword)) {
                            ToastUtil.showToast(ModifyPassActivity.this, "密码不一致");
                        } else {
                            modifyPass();
                        }

                    }

                } else {
                    // Student mode checks the chosen child first, so with nothing picked the user
                    // is asked to choose a student before any password check.
                    if (Utils.isEmpty(studentId)) {
                        ToastUtil.showToast(ModifyPassActivity.this, "请选择学生");
                    } else if (Utils.isEmpty(newPassword)) {
                        ToastUtil.showToast(ModifyPassActivity.this, "请输入密码");
                    } else if (!Utils.isPassword(newPassword)) {
                        ToastUtil.showToast(ModifyPassActivity.this, "密码只支持6~18个字符，由字母、数字和符号的两种以上组合");
                    } else {

                        if (!newPassword.equals(confirmPassword)) {
                            ToastUtil.showToast(ModifyPassActivity.this, "密码不一致");
                        } else {
                            modifyStudentPassword();
                        }
                    }
                }

                break;
            case R.id.ll_myself:
                type = 1;
                v_line_myself.setVisibility(View.VISIBLE);
                v_line_student.setVisibility(View.GONE);
                rl_student.setVisibility(View.GONE);
                rl_old_password.setVisibility(View.VISIBLE);
                // Clearing the fields on each tab switch keeps text typed for one account from
                // being sent for the other.
                et_old_password.setText("");
                et_new_password.setText("");
                et_confirm_password.setText("");

                break;
            case R.id.ll_student:
                type = 2;
                v_line_myself.setVisibility(View.GONE);
                v_line_student.setVisibility(View.VISIBLE);
                rl_student.setVisibility(View.VISIBLE);
                rl_old_password.setVisibility(View.GONE);
                et_new_password.setText("");
                et_confirm_password.setText("");
                // The student label and id are reset as well, so a child picked earlier is not
                // reused after leaving this tab and returning.
                tv_student.setText("");
                studentId = "";

                break;

            case R.id.tv_student:

                // A new picker is built on every tap and lists whatever names queryChildList has
                // added so far. The callback's index is used directly on studentList, which lines
                // up with subjects because both are filled in the same loop.
                PickerviewUtils pickerviewUtils = new PickerviewUtils(this);
                pickerviewUtils.showPickerview(subjects, new PickerviewUtils.PickerviewListener() {
                    @Override
                    public void getSelectOptions(int options1) {
                        studentId = studentList.get(options1).id;
                        tv_student.setText(studentList.get(options1).name);

                    }
                });

                break;

            case R.id.iv_old_visible_toggle:
                // Each eye icon flips only its own flag. PasswordTransformationMethod masks the
                // text, HideReturnsTransformationMethod shows it, and the icon image follows the
                // new state.
                if (isOldPasswordVisible) {
                    isOldPasswordVisible = false;
                    iv_old_visible_toggle.setImageResource(R.drawable.login_password_invisible);
                    et_old_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isOldPasswordVisible = true;
                    iv_old_visible_toggle.setImageResource(R.drawable.login_password_visible);
                    et_old_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.iv_new_visible_toggle:
                if (isNewPasswordVisible) {
                    isNewPasswordVisible = false;
                    iv_new_visible_toggle.setImageResource(R.drawable.login_password_invisible);
                    et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isNewPasswordVisible = true;
                    iv_new_visible_toggle.setImageResource(R.drawable.login_password_visible);
                    et_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                break;
            case R.id.iv_confirm_visible_toggle:
                if (isConfirmPasswordVisible) {
                    isConfirmPasswordVisible = false;
                    iv_confirm_visible_toggle.setImageResource(R.drawable.login_password_invisible);
                    et_confirm_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isConfirmPasswordVisible = true;
                    iv_confirm_visible_toggle.setImageResource(R.drawable.login_password_visible);
                    et_confirm_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                break;
        }
    }

    private void queryChildList() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", spu.getString("userId"));
        VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_CHILD_LIST, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                // VolleyUtil.getList pulls the list part of the reply as a JSON string. When that
                // string is empty nothing is parsed, and the picker has no names.
                String listJson = VolleyUtil.getList(response);
                if (!Utils.isEmpty(listJson)) {
                    studentList = GsonUtil.toArrayListfromJson(listJson, new TypeToken<ArrayList<Student>>() {
                    }.getType());
                    // subjects is not cleared first. It is filled once per screen, because this
                    // private method is called only from onCreate.
                    for (int i = 0; i < studentList.size(); i++) {
                        subjects.add(studentList.get(i).name);
                    }


                }
            }

            @Override
            public void fail(String msg) {
                // A failure here only shows a toast. The screen stays usable, but student mode
                // then has no names to pick.
                ToastUtil.showToast(ModifyPassActivity.this, msg);
            }
        });
    }
}
