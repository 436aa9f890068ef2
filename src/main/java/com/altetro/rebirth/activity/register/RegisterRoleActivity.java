/*
 * Collects the details a user submits to join a class as a parent, teacher or student, and posts
 * them as an application. onCreate reads the school, grade and class chosen on earlier screens
 * from the launching intent, starts a GET for the class's subjects, then wires the views. Network
 * replies come back through the handler as message codes. The subject reply fills subjectList,
 * which the teacher's subject picker popup reads. Tabs and choice buttons only set the userType
 * and gender strings; submitApplication checks and sends them, and a successful apply opens the
 * success screen with a display name built from the same choices.
 */
package com.altetro.rebirth.activity.register;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.Subject;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.WheelView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RegisterRoleActivity extends BaseActivity {

	private static final String TAG = "RegisterRoleActivity";
	/**
	 * Taken from the intent, or from the value spu stores under "userId" when the extra is missing
	 * or empty; sent with every apply request.
	 */
	private String userId;
	/**
	 * Read once from the intent in onCreate. classId is both the subject query key and the deptId
	 * of the apply request, while the three names are only shown as text in the step header.
	 */
	private String schoolId;
	private String schoolName;
	private String gradeId;
	private String gradeName;
	private String classId;
	private String className;
	private String learnPeriod;
	
	private EditText et_child_name;
	private EditText et_your_name;
	private EditText et_student_name;
	private TextView tv_mum;
	private TextView tv_dad;
	private TextView tv_other;
	/**
	 * Parent relation code set by the three choice buttons: "2" for tv_mum, "1" for tv_dad, "0"
	 * for tv_other; initView preselects "2".
	 */
	private String gender;
	private RelativeLayout ll_subject;
	private TextView tv_subject;
	private ImageView iv_clear_subject;
	private ImageView iv_add_subject;
	private LinearLayout ll_step;
	private TextView tv_school;
	private TextView tv_grade;
	private TextView tv_class;
	private TextView tv_step_count;
	private Button btn_submit;
	
	private LinearLayout ll_parent;
	private LinearLayout ll_teacher;
	private LinearLayout ll_student;
	private LinearLayout ll_tab_parent;
	private LinearLayout ll_tab_teacher;
	private LinearLayout ll_tab_student;
	private View view_parent_line;
	private View view_teacher_line;
	private View view_student_line;
	/**
	 * Role code set by the tabs: "2" parent, "3" teacher, "1" student. Both submitApplication and
	 * the success message treat any value other than "2" or "3" as the student role.
	 */
	private String userType;
	
	/**
	 * Null until the subject query succeeds, and the picker does not open before then.
	 */
	private List<Subject> subjectList;
	private PopupWindow popupWindow;
	/**
	 * Set only by confirming a wheel choice and reset to null by the clear button; checked only
	 * for the teacher role.
	 */
	private String subjectId;
	private String subjectName;
	/**
	 * Name of the launching screen, from the intent; the value "JoinClassActivity" shows the step
	 * header.
	 */
	private String original;
	
	/**
	 * The what codes handed to VolleyUtil so replies can be told apart in the handler. For the
	 * failure codes the handler reads msg.obj as a String; for the subject success it reads a
	 * JSONObject.
	 */
	private static final int FAIL_QUERY_SUBJECT_LIST = -100;
	private static final int SUCCESS_QUERY_SUBJECT_LIST = 100;
	private static final int FAIL_APPLY = -101;
	private static final int SUCCESS_APPLY = 101;

	
	/**
	 * Created on the thread that builds the activity, so the UI changes made for network replies
	 * happen on that thread.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case FAIL_QUERY_SUBJECT_LIST:
				ToastUtil.showToast(RegisterRoleActivity.this, (String)msg.obj);
				break;
			case SUCCESS_QUERY_SUBJECT_LIST:
				JSONObject object = (JSONObject)msg.obj;
				// Expects a reply shaped like {"data":{"list":...}}; optString yields list as JSON
				// text, and the TypeToken keeps the ArrayList<Subject> element type that Gson
				// needs despite generic erasure.
				JSONObject data = object.optJSONObject("data");
				String list = data.optString("list");
				Type type = new TypeToken<ArrayList<Subject>>(){}.getType();
				subjectList = GsonUtil.toArrayListfromJson(list, type);
				break;
			case FAIL_APPLY:
				// Re-enables submit and hides the progress dialog shown by submitApplication so
				// the user can retry.
				btn_submit.setClickable(true);
				progressDialogUtil.hide();
				ToastUtil.showToast(RegisterRoleActivity.this, (String)msg.obj);
				break;
			case SUCCESS_APPLY:
				btn_submit.setClickable(true);
				progressDialogUtil.hide();
				ToastUtil.showToast(RegisterRoleActivity.this, "申请成功");
				
				// Builds the display name passed on. For a parent it is the child's name plus a
				// relation suffix chosen by gender ("1" dad, "2" mum, anything else a generic
				// parent word). For a teacher it is their own name plus a teacher suffix, and
				// otherwise the student name plus a student suffix. For example, userType "2",
				// gender "1" and child name X give X followed by the dad suffix.
				Intent intent = new Intent(RegisterRoleActivity.this, RegisterApplySuccessActivity.class);
				String userName = "";
				if("2".equals(userType)) {
					if("1".equals(gender)) {
						userName = et_child_name.getText().toString() + "爸爸";
					} else if("2".equals(gender)) {
						userName = et_child_name.getText().toString() + "妈妈";
					} else {
						userName = et_child_name.getText().toString() + "家长";
					}
				} else if("3".equals(userType)) {
					userName = et_your_name.getText().toString() + "老师";
				} else {
					userName = et_student_name.getText().toString() + "学生";
				}
				intent.putExtra("userType", userType);
				intent.putExtra("userName", userName);
				intent.putExtra("className", className);
				startActivity(intent);
				break;
				
			// request failed without network
			case 1003:
				progressDialogUtil.hide();
				btn_submit.setClickable(true);
				ToastUtil.showToast(RegisterRoleActivity.this, R.string.request_no_net);
				break;
			}
		}
		
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_role);
		
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		// An empty or missing userId extra falls back to the stored value.
		if(Utils.isEmpty(userId)) {
			userId = spu.getString("userId");
		}
		schoolId = intent.getStringExtra("schoolId");
		schoolName = intent.getStringExtra("schoolName");
		gradeId = intent.getStringExtra("gradeId");
		gradeName = intent.getStringExtra("gradeName");
		classId = intent.getStringExtra("classId");
		className = intent.getStringExtra("className");
		learnPeriod = intent.getStringExtra("learnPeriod");
		original = intent.getStringExtra("original");
		
		// Started before the views exist; the reply arrives later through the handler, and that
		// success case only sets subjectList, so no view is needed yet.
		querySubjectList();
		initView();
	}
	
	private void initView() {
		// Each tab sets userType and shows only its own underline and form. These listeners use
		// views found further down; they run only on click, and the first click comes at the end
		// of initView, once all of them are assigned.
		ll_tab_parent = (LinearLayout) findViewById(R.id.ll_tab_parent);
		ll_tab_parent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userType = "2";
				view_parent_line.setVisibility(View.VISIBLE);
				ll_parent.setVisibility(View.VISIBLE);
				view_teacher_line.setVisibility(View.GONE);
				ll_teacher.setVisibility(View.GONE);
				view_student_line.setVisibility(View.GONE);
				ll_student.setVisibility(View.GONE);
			}
		});
		ll_tab_teacher = (LinearLayout) findViewById(R.id.ll_tab_teacher);
		ll_tab_teacher.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userType = "3";
				view_parent_line.setVisibility(View.GONE);
				ll_parent.setVisibility(View.GONE);
				view_teacher_line.setVisibility(View.VISIBLE);
				ll_teacher.setVisibility(View.VISIBLE);
				view_student_line.setVisibility(View.GONE);
				ll_student.setVisibility(View.GONE);
			}
		});
		ll_tab_student = (LinearLayout) findViewById(R.id.ll_tab_student);
		ll_tab_student.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userType = "1";
				view_parent_line.setVisibility(View.GONE);
				ll_parent.setVisibility(View.GONE);
				view_teacher_line.setVisibility(View.GONE);
				ll_teacher.setVisibility(View.GONE);
				view_student_line.setVisibility(View.VISIBLE);
				ll_student.setVisibility(View.VISIBLE);
			}
		});
		
		ll_step = (LinearLayout) findViewById(R.id.ll_step); 
		if("JoinClassActivity".equals(original)) {
			ll_step.setVisibility(View.VISIBLE);
		} else {
			ll_step.setVisibility(View.GONE);
		}
		view_parent_line = findViewById(R.id.view_parent_line);
		view_teacher_line = findViewById(R.id.view_teacher_line);
		view_student_line = findViewById(R.id.view_student_line);
		
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		ll_teacher = (LinearLayout) findViewById(R.id.ll_teacher);
		ll_student = (LinearLayout) findViewById(R.id.ll_student);
		
		et_child_name = (EditText) findViewById(R.id.et_child_name);
		et_your_name = (EditText) findViewById(R.id.et_your_name);
		et_student_name = (EditText) findViewById(R.id.et_student_name);
		
		tv_mum = (TextView) findViewById(R.id.tv_mum);
		tv_mum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each of the three buttons marks only itself selected, so exactly one relation
				// shows as chosen.
				tv_mum.setSelected(true);
				tv_dad.setSelected(false);
				tv_other.setSelected(false);
				gender = "2";
			}
		});
		tv_dad = (TextView) findViewById(R.id.tv_dad);
		tv_dad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_mum.setSelected(false);
				tv_dad.setSelected(true);
				tv_other.setSelected(false);
				gender = "1";
			}
		});
		tv_other = (TextView) findViewById(R.id.tv_other);
		tv_other.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_mum.setSelected(false);
				tv_dad.setSelected(false);
				tv_other.setSelected(true);
				gender = "0";
			}
		});
		ll_subject = (RelativeLayout) findViewById(R.id.ll_subject);
		tv_subject = (TextView) findViewById(R.id.tv_subject);
		
		iv_clear_subject = (ImageView) findViewById(R.id.iv_clear_subject);
		iv_clear_subject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing blanks the chosen subject and swaps back to the add icon, so a teacher
				// must pick again before submitting.
				subjectId = null;
				tv_subject.setText("");
				tv_subject.setVisibility(View.GONE);
				iv_clear_subject.setVisibility(View.GONE);
				iv_add_subject.setVisibility(View.VISIBLE);
			}
		});
		
		iv_add_subject = (ImageView) findViewById(R.id.iv_add_subject);
		
		ll_subject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the soft keyboard before the picker appears at the bottom of the screen.
				Utils.hideInputMethod(RegisterRoleActivity.this, v);
				showPopupWindow(v);
			}
		});
		
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_school.setVisibility(View.VISIBLE);
		tv_school.setText(schoolName);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_grade.setVisibility(View.VISIBLE);
		tv_grade.setText(gradeName);
		tv_class = (TextView) findViewById(R.id.tv_class);
		tv_class.setVisibility(View.VISIBLE);
		tv_class.setText(className);
		tv_step_count = (TextView) findViewById(R.id.tv_step_count);
		
		tv_step_count.setText(R.string.register_step_4);
		
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitApplication();
			}
		});
		// Starts in the parent role with the mum choice selected, so userType is "2" and gender
		// "2" until the user changes them. These calls must stay after every view lookup above,
		// because the listeners they trigger touch those fields.
		ll_tab_parent.callOnClick();
		tv_mum.callOnClick();
	}
	
	private void showPopupWindow(View view) {
		
		// Does nothing until the subject query has succeeded.
		if(subjectList == null) {
			return;
		}
		// Built once and reused, so the wheel keeps the subject names from the first time it
		// opens.
		if(popupWindow == null) {
			initPopupWindow();
		}
		
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private void initPopupWindow() {
		
		View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_subject, null);
		final WheelView  wv_subject = (WheelView) contentView.findViewById(R.id.wv_subject);
		ArrayList<String> subjects = new ArrayList<String>();
		// Wheel entries follow subjectList order, so a wheel index maps straight back to the same
		// Subject.
		for(int i = 0; i < subjectList.size(); i++) {
			subjects.add(subjectList.get(i).subjectDetailName);
		}
		wv_subject.setData(subjects);
		wv_subject.setDefault(0);
		
		TextView tv_comfirm = (TextView) contentView.findViewById(R.id.tv_comfirm);
		tv_comfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
				int position = wv_subject.getSelected();
				// An out-of-range wheel index leaves the current choice unchanged; the popup is
				// already dismissed either way.
				if(position < 0 || position >= subjectList.size()) {
					return;
				}
				
				subjectId = subjectList.get(position).subjectId;
				subjectName = subjectList.get(position).subjectDetailName;
				tv_subject.setText(subjectName);
				tv_subject.setVisibility(View.VISIBLE);
				iv_add_subject.setVisibility(View.GONE);
				iv_clear_subject.setVisibility(View.VISIBLE);
			}
		});
		// The final true makes the popup focusable; together with the background drawable set
		// below, a touch outside it dismisses it.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	private void querySubjectList() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("classId", classId);
		
		VolleyUtil.requestJSONObject(this, Method.GET, HttpUrl.URL_QUERY_SUBJECT, 
				params, handler, SUCCESS_QUERY_SUBJECT_LIST, FAIL_QUERY_SUBJECT_LIST);
	}
	
	private void submitApplication() {
		
		// Each role checks its own name field and, if it is empty, shows a toast and sends
		// nothing. All three post to the same URL with schoolId, deptId (the classId), name,
		// userType and userId. Parents send the chosen gender, teachers and students send "0", and
		// only teachers add subjectId, which must be set.
		if("2".equals(userType)) {
			
			String name = et_child_name.getText().toString();
			
			if(Utils.isEmpty(name)) {
				ToastUtil.showToast(this, "请输入您家小孩的姓名");
			} else {
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("schoolId", schoolId);
				params.put("deptId", classId);
				params.put("name", name);
				params.put("userType", userType);
				params.put("gender", gender);
				params.put("userId", userId);
				
				// Blocks repeat taps while the request is in flight; the FAIL_APPLY, SUCCESS_APPLY
				// and 1003 cases in the handler make the button clickable again.
				btn_submit.setClickable(false);
				progressDialogUtil.show("正在提交...");
				VolleyUtil.requestJSONObject(this, Method.POST, HttpUrl.URL_APPLY, 
						params, handler, SUCCESS_APPLY, FAIL_APPLY);
			}
			
		} else if("3".equals(userType)) {
			
			String name = et_your_name.getText().toString();
			
			if(Utils.isEmpty(name)) {
				ToastUtil.showToast(this, "请输入您的姓名");
			} else if(Utils.isEmpty(subjectId)) {
				ToastUtil.showToast(this, "请添加任教科目");
			} else {
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("schoolId", schoolId);
				params.put("deptId", classId);
				params.put("name", name);
				params.put("userType", userType);
				params.put("gender", "0");
				params.put("userId", userId);
				params.put("subjectId", subjectId);
				
				btn_submit.setClickable(false);
				progressDialogUtil.show("正在提交");
				VolleyUtil.requestJSONObject(this, Method.POST, HttpUrl.URL_APPLY, 
						params, handler, SUCCESS_APPLY, FAIL_APPLY);
			}
			
		} else {
			// Any userType other than "2" or "3" lands here and is sent as whatever userType
			// holds, normally "1".
			String name = et_student_name.getText().toString();
			
			if(Utils.isEmpty(name)) {
				ToastUtil.showToast(this, "请输入您的姓名");
			} else {
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("schoolId", schoolId);
				params.put("deptId", classId);
				params.put("name", name);
				params.put("userType", userType);
				params.put("gender", "0");
				params.put("userId", userId);
				
				btn_submit.setClickable(false);
				progressDialogUtil.show("正在提交");
				VolleyUtil.requestJSONObject(this, Method.POST, HttpUrl.URL_APPLY, 
						params, handler, SUCCESS_APPLY, FAIL_APPLY);
			}
		}
	}
}
