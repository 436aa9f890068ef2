/*
 * Collects what a student, parent or teacher must supply to join a class, then posts the
 * application. The intent gives userType plus school and class; onCreate fills the parent-identity
 * list, shows the rows for that type and loads the class's subjects in the background. One shared
 * picker serves both the subject row and the identity row, and its listener uses userType to
 * decide which list the chosen index belongs to. Students and teachers submit directly, while
 * parents first look up their child by name in the class so childId is set before submitApply
 * sends it.
 */
package com.altetro.rebirth.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.Subject;
import com.altetro.rebirth.bean.UserInfo;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.pickerview.OptionsPickerView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 申请加入班级
 */
public class RoleApplyActivity extends BaseActivity {
    private RelativeLayout rl_teacher, rl_parent, rl_student;
    private TextView tv_yourname, tv_identity, tv_school, tv_class, tv_subject;
    private EditText et_name, et_student_number;
    /**
     * The position of an entry in this list is what gets sent as familyRole, not its text.
     */
    private ArrayList<String> parentTypeList = new ArrayList<String>();
    private ArrayList<String> subjectNameList = new ArrayList<String>();
    private Button btn_submit;
    /**
     * subjectId is set only by the subject picker and childId only by the student lookup; both
     * stay null until then.
     */
    private String schoolId, schoolName, subjectId, subjectName, classId, className, childId;
    private String userType;
    private List<Subject> subjectList;
    private OptionsPickerView pickerView;
    /**
     * -1 means no identity picked yet; queryStudentList refuses to continue while it is negative.
     */
    private int familyRole = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_apply);
        userType = getIntent().getStringExtra("userType");
        schoolId = getIntent().getStringExtra("schoolId");
        schoolName = getIntent().getStringExtra("schoolName");
        classId = getIntent().getStringExtra("classId");
        className = getIntent().getStringExtra("className");
        // Order matters because the picked index becomes familyRole, e.g. choosing the third entry
        // "妈妈" sends 2.
        parentTypeList = new ArrayList<>();
        parentTypeList.add("家长");
        parentTypeList.add("爸爸");
        parentTypeList.add("妈妈");
        parentTypeList.add("爷爷");
        parentTypeList.add("奶奶");
        parentTypeList.add("外公");
        parentTypeList.add("外婆");
        initUI();
        querySubjectList();
    }

    private void initUI() {
        tv_title.setText("申请加入");
        tv_school = (TextView) findViewById(R.id.tv_school);
        tv_class = (TextView) findViewById(R.id.tv_class);
        tv_identity = (TextView) findViewById(R.id.tv_identity);
        tv_subject = (TextView) findViewById(R.id.tv_subject);
        tv_yourname = (TextView) findViewById(R.id.tv_yourname);
        et_name = (EditText) findViewById(R.id.et_name);
        et_student_number = (EditText) findViewById(R.id.et_student_number);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parents must be matched to an existing student first; queryStudentList calls
                // submitApply only once childId is known.
                if ("2".equals(userType)) queryStudentList();
                else submitApply();
            }
        });
        rl_teacher = (RelativeLayout) findViewById(R.id.rl_teacher);
        rl_teacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择科目
                pickerView.setTitle("请选择科目");
                // Cleared on each tap so names from an earlier tap are not appended twice.
                subjectNameList.clear();
                // subjectList stays null until querySubjectList succeeds with a non-empty list, so
                // tapping this row before then shows no picker.
                if (subjectList == null) return;
                for (int i = 0; i < subjectList.size(); i++) {
                    subjectNameList.add(subjectList.get(i).subjectDetailName);
                }
                pickerView.setPicker(subjectNameList);
                pickerView.setCyclic(false);
                pickerView.show();
            }
        });
        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        rl_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerView.setTitle("请选择身份");
                pickerView.setPicker(parentTypeList);
                pickerView.setCyclic(false);
                pickerView.show();
            }
        });
        rl_student = (RelativeLayout) findViewById(R.id.rl_student);
        tv_school.setText(schoolName);
        tv_class.setText(className);
        // The row listeners above read this field only when tapped, after initUI has finished, so
        // creating it here is early enough.
        pickerView = new OptionsPickerView<>(this);
        pickerView.setCancelable(true);
        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                pickerView.dismiss();
                // Parents only see the identity row and teachers only the subject row, so userType
                // tells which list options1 indexes; students see neither row.
                if ("2".equals(userType)) {
                    // （家长）选择身份
                    familyRole = options1;
                    tv_identity.setText(parentTypeList.get(options1));
                } else {
                    // subjectNameList was filled from subjectList in the same order, so the same
                    // index picks the matching subject.
                    subjectId = subjectList.get(options1).subjectId;
                    tv_subject.setText(subjectNameList.get(options1));
                }
            }
        });
        // Each type shows just its own row: the student-number row for "1", the identity row for
        // "2" and the subject row otherwise.
        if ("1".equals(userType)) {
            rl_teacher.setVisibility(View.GONE);
            rl_parent.setVisibility(View.GONE);
            rl_student.setVisibility(View.VISIBLE);
            // When a name is already stored, it is shown read-only in place of the edit box, and
            // submitApply reads it from tv_yourname because that view is now visible.
            String childname = spu.getString("userName");
            if (!TextUtils.isEmpty(childname)) {
                tv_yourname.setVisibility(View.VISIBLE);
                et_name.setVisibility(View.GONE);
                tv_yourname.setText(childname);
            }
        } else if ("2".equals(userType)) {
            rl_teacher.setVisibility(View.GONE);
            rl_parent.setVisibility(View.VISIBLE);
            rl_student.setVisibility(View.GONE);
            et_name.setVisibility(View.VISIBLE);
            // For parents the edit box holds the child's name, which queryStudentList searches by.
            et_name.setHint("请输入孩子的真实姓名");
            tv_yourname.setVisibility(View.GONE);
        } else {
            rl_teacher.setVisibility(View.VISIBLE);
            rl_parent.setVisibility(View.GONE);
            rl_student.setVisibility(View.GONE);
            String username = spu.getString("userName");
            if (!TextUtils.isEmpty(username)) {
                tv_yourname.setVisibility(View.VISIBLE);
                et_name.setVisibility(View.GONE);
                tv_yourname.setText(username);
                et_name.setFocusable(false);
                et_name.setLongClickable(false);
                et_name.setClickable(false);
            }
        }
    }

    /**
     * 请求网络,获取科目列表
     */
    private void querySubjectList() {
        Map<String, Object> params = new HashMap<>();
        params.put("classId", classId);
        VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_QUERY_SUBJECT, params, new VolleyUtil.IData() {
            @Override
            public void success(final JSONObject json) {
                String data = VolleyUtil.getList(json);
                // An empty list leaves subjectList null, so the subject row stays inert.
                if (!Utils.isEmpty(data)) {
                    subjectList = GsonUtil.toArrayListfromJson(data, new TypeToken<ArrayList<Subject>>() {
                    }.getType());
                }
            }

            @Override
            public void fail(String list) {
                // The failure text from VolleyUtil is shown to the user as is.
                ToastUtil.showToast(RoleApplyActivity.this, list);
            }
        });
    }

    /**
     * 请求网络,输入姓名，获取学生列表
     */
    private void queryStudentList() {
        String studentName = et_name.getText().toString();
        // Both the child's name and the parent identity are checked before any request is made.
        if (Utils.isEmpty(studentName)) {
            ToastUtil.showToast(RoleApplyActivity.this, "请输入孩子姓名");
            return;
        } else if (familyRole < 0) {
            ToastUtil.showToast(RoleApplyActivity.this, "请选择家长身份");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("classId", classId);
        try {
            // UTF-8 is always supported by Java, so the catch branch does not occur in practice.
            params.put("userName", URLEncoder.encode(studentName, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // "1" matches the student userType, so the search covers only students of this class.
        params.put("roleType", "1");
        VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_STUDENT_LIST, params, new VolleyUtil.IData() {
            @Override
            public void success(final JSONObject json) {
                String data = VolleyUtil.getList(json);
                final List<UserInfo> studentList = GsonUtil.toArrayListfromJson(data, new TypeToken<ArrayList<UserInfo>>() {
                }.getType());
                // Three outcomes: no match shows a hint, several matches open a picker, exactly
                // one match submits right away.
                if (Utils.listIsNullOrEmpty(studentList)) {
                    ToastUtil.showToast(RoleApplyActivity.this, "该孩子暂未加入该班级，请重新输入姓名或联系班主任");
                } else if (studentList.size() > 1) {
                    // Rebuilt on every lookup, with a fresh picker, so only the current matches
                    // are offered, each shown as "name(studentNum)".
                    studentNameList.clear();
                    for (UserInfo userInfo : studentList) {
                        studentNameList.add(userInfo.name + "(" + userInfo.studentNum + ")");
                    }
                    studentPickerView = new OptionsPickerView<>(RoleApplyActivity.this);
                    studentPickerView.setCancelable(true);
                    studentPickerView.setPicker(studentNameList);
                    studentPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            // studentList is captured as final, so the picked index maps to the
                            // same entry that built the label.
                            childId = studentList.get(options1).id;
                            submitApply();
                        }
                    });
                    studentPickerView.setCyclic(false);
                    studentPickerView.show();
                } else {
                    childId = studentList.get(0).id;
                    submitApply();
                }
            }

            @Override
            public void fail(String list) {
                ToastUtil.showToast(RoleApplyActivity.this, list);
            }
        });
    }

    /**
     * Used only by the multiple-match branch of queryStudentList.
     */
    private OptionsPickerView studentPickerView;
    private ArrayList<String> studentNameList = new ArrayList<String>();

    /**
     * 请求网络, 提交注册申请
     */
    private void submitApply() {
        String name;
        // The name comes from whichever view initUI left visible, the fixed stored name or the
        // edit box.
        if (tv_yourname.getVisibility() == View.VISIBLE) name = tv_yourname.getText().toString();
        else name = et_name.getText().toString();
        String studentNumber = et_student_number.getText().toString();
        // Students need a name and a student number; everyone else needs a name, and teachers also
        // a subject.
        if ("1".equals(userType)) {
            if (Utils.isEmpty(name)) {
                ToastUtil.showToast(RoleApplyActivity.this, "请输入您的姓名");
                return;
            }
            if (Utils.isEmpty(studentNumber)) {
                ToastUtil.showToast(RoleApplyActivity.this, "请输入您的学号");
                return;
            }
        } else {
            if (Utils.isEmpty(name)) {
                ToastUtil.showToast(RoleApplyActivity.this, "请输入您的姓名");
                return;
            }
            // Teachers must have chosen a subject; parents have no subject row.
            if (!"2".equals(userType) && Utils.isEmpty(subjectId)) {
                ToastUtil.showToast(RoleApplyActivity.this, "请选择任教科目");
                return;
            }
        }
        // Fields common to every applicant; the class ID is sent under the key deptId.
        Map<String, Object> params = new HashMap<>();
        params.put("schoolId", schoolId);//学校ID
        params.put("deptId", classId);//班级ID
        params.put("userType", userType);
        params.put("userId", spu.getString("userId"));
        params.put("name", name);//姓名
        // Exactly one type-specific group is added: identity and child for parents, student number
        // for students, subject for teachers.
        if ("2".equals(userType)){
            params.put("familyRole", familyRole);//加入身份
            params.put("childId", childId);//孩子ID
        }else if ("1".equals(userType)){
            params.put("stuNum", studentNumber);//学号
        }else{
            params.put("subjectId", subjectId);//老师任课科目
        }
        VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_APPLY, params, new VolleyUtil.IData() {
            @Override
            public void success(final JSONObject json) {
                // On success the result screen receives the type, the name and the class name.
                ToastUtil.showToast(RoleApplyActivity.this, "申请成功");
                Intent intent = new Intent(RoleApplyActivity.this, RegisterApplySuccessActivity.class);
                // The name is read from et_name, not from the name chosen at the top of
                // submitApply.
                String userName = et_name.getText().toString();
                intent.putExtra("userType", userType);
                intent.putExtra("userName", userName);
                intent.putExtra("className", className);
                startActivity(intent);
            }

            @Override
            public void fail(String list) {
                ToastUtil.showToast(RoleApplyActivity.this, list);
            }
        });
    }

}
