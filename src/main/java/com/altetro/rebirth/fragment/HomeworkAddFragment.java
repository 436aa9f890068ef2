/*
 * Lets a teacher compose and publish a homework assignment, with its content, subject, target
 * classes and an optional finish time. onActivityCreated builds state from stored session values
 * and the locally cached subjects, then binds views, then attaches listeners. The content editor
 * and the class chooser return through onActivityResult, which updates taskContent, classIds and
 * the subject list. Publishing validates the inputs and then posts a multipart form on a
 * background thread. The server's rescode chooses between success, an expired-session logout and
 * an error toast. subjectList and subjectNameList stay index-aligned for the picker, and
 * limit_time, filled by queryRemainTime, bounds the inflexible time during validation.
 */
package com.altetro.rebirth.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.velroro.utils.ui.ProgressDialogUtil;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.IMHelper;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.LoginActivity;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.activity.homework.HomeworkActivity;
import com.altetro.rebirth.activity.homework.HomeworkAddActivity;
import com.altetro.rebirth.activity.notice.DeptChooseActivity;
import com.altetro.rebirth.activity.publishmessage.PublishMessageActicity;
import com.altetro.rebirth.activity.txtinfo.RichTextActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.base.BaseFragment;
import com.altetro.rebirth.bean.DeptInfo;
import com.altetro.rebirth.bean.Subject;
import com.altetro.rebirth.bean.TeachSubject;
import com.altetro.rebirth.dao.TeachSubjectDao;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.L;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.encrypt.TokenUtil;
import com.altetro.rebirth.utils.ui.LibDailogUtil;
import com.altetro.rebirth.view.pickerview.OptionsPickerView;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 发布作业
 */
public class HomeworkAddFragment extends BaseFragment implements PublishMessageActicity.HomeworkListener {
    /**
     * Request code for RichTextActivity; its result carries the edited HTML under "content".
     */
    private static final int REQUEST_CODE_EDIT_CONTENT = 1;
    /**
     * Request code for DeptChooseActivity; its result carries the chosen classes under
     * "selectedList".
     */
    private static final int REQUEST_CLASS_SELECT = 2;
    private Button btn_publish;
    private TextView tv_homework_content, tv_subject;
    private TextView tv_class;
    private RelativeLayout rl_subject_choose;
    /**
     * HTML from the rich text editor, sent as is; the TextView shows only its rendered text.
     */
    private String taskContent;
    /**
     * When non-empty, the file at this path is attached to the upload, and its last path segment
     * is sent as fileTitle.
     */
    private String imagePath;
    private ProgressDialogUtil progressDialogUtil;
    private PopupWindow popupWindow;
    private String subjectId;
    private String userId;
    private String roleId;
    private String className;
    /**
     * subjectList and subjectNameList grow together, so a picker index into the names also indexes
     * the matching Subject here.
     */
    private List<Subject> subjectList = new ArrayList<Subject>();
    private ArrayList<String> subjectNameList = new ArrayList<String>();
    private List<TeachSubject> teachSubjectList = new ArrayList<TeachSubject>();
    private OptionsPickerView pickerView;
    private TeachSubjectDao teachSubjectDao;
    private RadioButton rb_inflexible_time, rb_flexible_time;
    private EditText et_inflexible_time, et_flexible_time;
    /**
     * 0 means inflexible time and 1 means flexible time; radio listeners set it, and it is sent
     * only when flag_finish_time is true.
     */
    private int type;
    private String homeworkTime;//  作业时间
    /**
     * Remaining time for this week as the server returns it. addHomework parses it with
     * Integer.valueOf, so it must hold digits before a type 0 publish is validated.
     */
    private String limit_time;// 本周剩余时间
    private LinearLayout ll_finish_time;
    /**
     * Read from preferences; controls whether the finish-time section shows, whether remaining
     * time is queried, and whether type and homeworkTime are checked and sent.
     */
    private boolean flag_finish_time;
    private RelativeLayout rl_range;
    /**
     * The session's class id; addHomework requires it to be non-empty even after the range is
     * changed.
     */
    private String classId = "";
    /**
     * Current publish range; it is handed to the chooser so the previous choice opens preselected.
     */
    private List<DeptInfo> selectedList = new ArrayList<DeptInfo>();
    /**
     * Comma-joined ids of the chosen classes, sent as classIds; it starts as the session class
     * alone.
     */
    private String classIds = "";// 发布的班级id集合


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_homework_add, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initUI();
        initListener();
    }

    /**
     * Must run before initUI, which reads className and the subjectList built here.
     */
    private void initData() {
        progressDialogUtil = new ProgressDialogUtil(getActivity());
        teachSubjectDao = new TeachSubjectDao(getActivity());
        userId = spu.getString("userId");
        classId = spu.getString("class_id");
        classIds = classId;
        className = spu.getString("class_name");
        roleId = spu.getString("role_id");
        // 转化teachSubjectList成subjectList
        teachSubjectList = teachSubjectDao.queryListByUserIdAndClassId(userId, classId);
        // Maps each cached TeachSubject onto a Subject, using subjectName as subjectDetailName,
        // and appends the same name to the picker list.
        for (TeachSubject teachSubject : teachSubjectList) {
            Subject subject = new Subject();
            subject.subjectId = teachSubject.subjectId;
            subject.subjectDetailName = teachSubject.subjectName;
            subjectList.add(subject);
            subjectNameList.add(teachSubject.subjectName);
        }
        L.i(TAG, "科目名称--" + subjectNameList.toString());
        // Seeds the range with the session's class, so publishing works without opening the
        // chooser.
        DeptInfo deptInfo = new DeptInfo();
        deptInfo.deptId = classId;
        deptInfo.deptName = className;
        deptInfo.gradeId = spu.getString("grade_id");
        selectedList.add(deptInfo);
        // Also fetches the server's subjects for this class and merges them into the lists built
        // above.
        querySubjectList(classId);
    }

    public void initUI() {
        btn_publish = (Button) findViewById(R.id.btn_publish);
        tv_homework_content = (TextView) findViewById(R.id.tv_homework_content);
        tv_subject = (TextView) findViewById(R.id.tv_subject);
        tv_class = (TextView) findViewById(R.id.tv_class);
        tv_class.setText(className);
        ll_finish_time = (LinearLayout) findViewById(R.id.ll_finish_time);
        rl_range = (RelativeLayout) findViewById(R.id.rl_range);
        rl_subject_choose = (RelativeLayout) findViewById(R.id.rl_subject_choose);
        initPicerview();
        rb_inflexible_time = (RadioButton) findViewById(R.id.rb_inflexible_time);
        rb_flexible_time = (RadioButton) findViewById(R.id.rb_flexible_time);
        et_inflexible_time = (EditText) findViewById(R.id.et_inflexible_time);
        et_flexible_time = (EditText) findViewById(R.id.et_flexible_time);
        // Listeners are attached later in initListener, so this check does not run them; type
        // keeps its default of 0.
        rb_inflexible_time.setChecked(true);
        flag_finish_time = spu.getBoolean("flag_finish_time", false);
        if (flag_finish_time) {
            ll_finish_time.setVisibility(View.VISIBLE);
        } else {
            ll_finish_time.setVisibility(View.GONE);
        }
        // 设置初始Ｕｉ，让tv_subject有值
        if (!Utils.listIsNullOrEmpty(subjectList)) {
            subjectId = subjectList.get(0).subjectId;
            tv_subject.setText(subjectList.get(0).subjectDetailName);
            queryRemainTime(subjectId);
        }
    }

    private void initListener() {
        btn_publish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled until the publish attempt ends. Each early return in addHomework, and
                // onPostExecute, turns it back on.
                btn_publish.setClickable(false);
                addHomework();
            }
        });
        rl_range.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DeptChooseActivity.class);
                // The extra needs a Serializable list, which the ArrayList built in initData is.
                intent.putExtra("selectedList", (Serializable) selectedList);
                intent.putExtra("flag", true);
                startActivityForResult(intent, REQUEST_CLASS_SELECT);
            }
        });
        tv_homework_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RichTextActivity.class);
                intent.putExtra("content", taskContent);
                startActivityForResult(intent, REQUEST_CODE_EDIT_CONTENT);
            }
        });
        rl_subject_choose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickerView.setTitle("请选择");
                // The names are reloaded on every open, so subjects merged in by querySubjectList
                // after startup also appear.
                pickerView.setPicker(subjectNameList);
                pickerView.setCyclic(false);
                pickerView.show();
            }
        });
        // The two radio buttons are kept exclusive by hand. Each listener unchecks the other, and
        // that unchecking reaches the other listener with isChecked false, so it does nothing.
        rb_flexible_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enables this button's time field and greys out and disables the other one.
                if (isChecked) {
                    type = 1;
                    rb_inflexible_time.setChecked(false);
                    et_flexible_time.setEnabled(true);
                    et_flexible_time.setBackgroundResource(R.drawable.shape_rectangle_radius_blue);
                    et_inflexible_time.setBackgroundResource(R.drawable.shape_gray_radius_rectangle);
                    et_inflexible_time.setEnabled(false);
                }
            }
        });
        rb_inflexible_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    type = 0;
                    rb_flexible_time.setChecked(false);
                    et_inflexible_time.setEnabled(true);
                    et_inflexible_time.setBackgroundResource(R.drawable.shape_rectangle_radius_blue);
                    et_flexible_time.setBackgroundResource(R.drawable.shape_gray_radius_rectangle);
                    et_flexible_time.setEnabled(false);
                }
            }
        });
    }

    private void initPicerview() {
        // Creates the picker only once; the select listener is set again on each call.
        if (pickerView == null) {
            pickerView = new OptionsPickerView(getActivity());
        }
        pickerView.setCancelable(true);
        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                pickerView.dismiss();
                L.i(TAG, "options1参数--" + options1);
                // options1 is a position in subjectNameList, which lines up with subjectList.
                subjectId = subjectList.get(options1).subjectId;
                tv_subject.setText(subjectList.get(options1).subjectDetailName);
                // Remaining time depends on the subject, so it is fetched again for the new
                // choice.
                if (flag_finish_time) {
                    queryRemainTime(subjectId);
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, for example when the user backs out without a result, leaves all state
        // unchanged; resultCode is not checked.
        if (data != null) {
            if (requestCode == REQUEST_CODE_EDIT_CONTENT) {
                taskContent = data.getStringExtra("content");
                // The HTML is stored unchanged, while the view shows the plain rendering that the
                // 300-character check measures.
                tv_homework_content.setText("" + Html.fromHtml(taskContent));
            } else if (requestCode == REQUEST_CLASS_SELECT) {
                selectedList = (List<DeptInfo>) data.getSerializableExtra("selectedList");
                // Shows the names and stores the ids. For example, classes with ids "a" and "b"
                // give classIds "a,b".
                tv_class.setText(convertToString(selectedList, 2));
                classIds = convertToString(selectedList, 1);
                // Merges subjects taught in the first chosen class only; get(0) needs the returned
                // list to be non-empty.
                querySubjectList(selectedList.get(0).deptId);
            }
        }
    }

    /**
     * 转换选择的部门/班级为字符串
     */
    private String convertToString(List<DeptInfo> selectedList, int type) {
        // type 1 joins deptId values and any other value joins deptName values, each followed by a
        // comma. For example, ids "a" and "b" build "a,b," and become "a,b".
        String dist = "";
        if (!Utils.listIsNullOrEmpty(selectedList)) {
            for (DeptInfo deptInfo : selectedList) {
                if (type == 1)
                    dist += (deptInfo.deptId + ",");
                else {
                    dist += (deptInfo.deptName + ",");
                }
            }
            // Drops the trailing comma. An empty or null list returns "".
            if (!Utils.isEmpty(dist))
                dist = dist.substring(0, dist.length() - 1);
        }

        return dist;
    }

    /**
     * 发布作业
     */
    protected void addHomework() {
        // The checks run in order and stop at the first failure, showing a toast and re-enabling
        // the button.
        if (Utils.isEmpty(taskContent)) {
            ToastUtil.showToast(getActivity(), "请输入作业内容");
            btn_publish.setClickable(true);
            return;
        } else if (tv_homework_content.getText().length() > 300) {
            ToastUtil.showToast(getActivity(), "作业内容不能超过300字");
            btn_publish.setClickable(true);
            return;
        } else if (flag_finish_time) {
            // Only the field of the selected mode is read. Inflexible time must be a whole number
            // from 1 to limit_time; for example, with limit_time "5", an entry of "6" is rejected.
            if (type == 0) {
                homeworkTime = et_inflexible_time.getText().toString();
                if (Utils.isEmpty(homeworkTime)) {
                    ToastUtil.showToast(getActivity(), "请输入硬性时间");
                    btn_publish.setClickable(true);
                    return;
                } else if (Integer.valueOf(homeworkTime) < 1) {
                    ToastUtil.showToast(getActivity(), "硬性时间必须大于0");
                    btn_publish.setClickable(true);
                    return;
                } else if (Integer.valueOf(homeworkTime) > Integer.valueOf(limit_time)) {
                    ToastUtil.showToast(getActivity(), "硬性时间不能大于本周剩余时间");
                    btn_publish.setClickable(true);
                    return;
                }
            } else {
                // Flexible time is only checked for being non-empty, not for its range.
                homeworkTime = et_flexible_time.getText().toString();
                if (Utils.isEmpty(homeworkTime)) {
                    ToastUtil.showToast(getActivity(), "请输入弹性时间");
                    btn_publish.setClickable(true);
                    return;
                }

            }
        }
        if (Utils.isEmpty(classId)) {
            ToastUtil.showToast(getActivity(), "发布范围不能为空");
            btn_publish.setClickable(true);
            return;
        }
        if (Utils.isEmpty(subjectId)) {
            ToastUtil.showToast(getActivity(), "请选择科目");
            btn_publish.setClickable(true);
            return;
        }
        // The dialog cannot be cancelled and stays up until onPostExecute hides it.
        progressDialogUtil.showUnCancelDialog("正在发布...");
        // The blocking HTTP call runs in doInBackground, and the result is handled back on the
        // main thread.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                //实例化HttpParams对象
                BasicHttpParams httpParams = new BasicHttpParams();
//设置连接网络超时为10s
                HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
//设置获取数据超时为60s
                HttpConnectionParams.setSoTimeout(httpParams, 60000);
                // Connection and read timeouts are 10 s and 60 s; if either expires, the exception
                // is caught below and null is returned.
                HttpClient client = new DefaultHttpClient(httpParams);

                HttpPost post = new HttpPost(HttpUrl.URL_ADD_JXHD_HOMEWORK);
                MultipartEntity entity = new MultipartEntity();
                try {
                    // A fresh token is generated from the stored one for each request.
                    entity.addPart("token", new StringBody(TokenUtil.generateNewToken(spu.getString("token")), Charset.forName("UTF-8")));
                    entity.addPart("bizType", new StringBody("homework", Charset.forName("UTF-8")));
                    entity.addPart("clientType", new StringBody("android", Charset.forName("UTF-8")));
                    entity.addPart("taskTitle", new StringBody("", Charset.forName("UTF-8")));
                    // Percent signs are sent as %25; for example, "50%" goes out as "50%25".
                    entity.addPart("taskContent", new StringBody(taskContent.replace("%", "%25"), Charset.forName("UTF-8")));
                    entity.addPart("userId", new StringBody(spu.getString("userId"), Charset.forName("UTF-8")));
                    L.i(TAG, "发布作业班级id--" + classIds);
                    entity.addPart("classIds", new StringBody(classIds, Charset.forName("UTF-8")));
                    entity.addPart("subjectId", new StringBody(subjectId, Charset.forName("UTF-8")));
                    entity.addPart("checkFlag", new StringBody("0", Charset.forName("UTF-8")));
                    // The time fields are added only when finish time is enabled, matching the
                    // validation above.
                    if (flag_finish_time) {
                        entity.addPart("type", new StringBody(type + "", Charset.forName("UTF-8")));
                        entity.addPart("homeworkTime", new StringBody(homeworkTime, Charset.forName("UTF-8")));
                    }
                    // 处理图片
                    if (!Utils.isEmpty(imagePath)) {
                        // The file name is the last path segment; for example, "/sdcard/a/b.jpg"
                        // gives fileTitle "b.jpg".
                        String[] pathSegments = imagePath.split("/");
                        entity.addPart("fileTitle", new StringBody(pathSegments[pathSegments.length - 1], Charset.forName("UTF-8")));
                        entity.addPart("attachment", new FileBody(new File(imagePath)));
                    } else {
                        entity.addPart("fileTitle", new StringBody("", Charset.forName("UTF-8")));
                    }
                    post.setEntity(entity);
                    HttpResponse resp = client.execute(post);
                    // Returns the raw response body. Any exception in building or sending the
                    // request returns null, which onPostExecute reports as a failure.
                    return EntityUtils.toString(resp.getEntity());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            protected void onPostExecute(String result) {
                // Re-enabled first, so a new attempt is possible whatever the outcome.
                btn_publish.setClickable(true);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String rescode = jsonObject.getString("rescode");
                        String resmsg = jsonObject.getString("resmsg");
                        // rescode 12088 means the login has expired. Confirming the dialog closes
                        // the main IM screen, logs out of IM and the app, opens the login screen
                        // and finishes this activity.
                        if ("12088".equals(rescode)) {
                            LibDailogUtil libDailogUtil = new LibDailogUtil(getActivity() );
                            libDailogUtil.showOkDialog(getActivity(), "温馨提示", "由于您长时间未操作，您的登录信息已过期，请重新登录。", new LibDailogUtil.OnDialogSureClickListener() {
                                @Override
                                public void onDialogSureClick() {
                                    if (MainIMActivity.sMainActivity != null) {
                                        MainIMActivity.sMainActivity.finish();
                                    }
                                    IMHelper.getInstance().logout(true, null);
                                    BaseApplication.getInstance().logout();
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            });
                        } else  if ("10000".equals(rescode)) {
                            ToastUtil.showToast(getActivity(), "发布成功");
                            if (getActivity().getClass().getName().equals(HomeworkAddActivity.class.getName()))
                                getActivity().setResult(Activity.RESULT_OK);
                            else {
                                startActivity(new Intent(getActivity(), HomeworkActivity.class));
                            }
                            getActivity().finish();
                        } else {
                            // Any other code shows the server's resmsg.
                            ToastUtil.showToast(getActivity(), resmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(getActivity(), "发布失败");
                    }
                } else {
                    ToastUtil.showToast(getActivity(), "发布失败");
                }
                // Reached on every path, because exceptions above are caught, so the dialog is
                // always hidden.
                progressDialogUtil.hide();
                super.onPostExecute(result);
            }

        }.execute();

    }

    /**
     * 获取本周剩余时间
     */
    public void queryRemainTime(String subjectId) {
        // Skipped when finish time is off, which leaves limit_time unchanged.
        if (flag_finish_time) {
            String userId = spu.getString("userId");
            Map<String, Object> params = new HashMap<String, Object>();
            // Sends every selected class id but only the one subject passed in.
            params.put("classIds", classIds);
            params.put("userId", userId);
            params.put("subjectId", subjectId);
            VolleyUtil.requestJSONObject(getActivity(), Request.Method.POST, HttpUrl.URL_HOMEWORK_REMAIN_TIME, params, new VolleyUtil.IData() {
                @Override
                public void success(JSONObject response) {
                    // The data value becomes limit_time, which caps later inflexible-time entries.
                    limit_time = VolleyUtil.getData(response);
                    String format_inflexible_time = getResources().getString(R.string.format_inflexible_time);
                    // Puts the remaining time into the string resource to form the inflexible
                    // button's label.
                    String inflexible_time = String.format(format_inflexible_time, limit_time);
                    SpannableStringBuilder style = new SpannableStringBuilder(inflexible_time);
                    // Colours the first four characters black, so the formatted label must be at
                    // least four characters long.
                    style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    rb_inflexible_time.setText(style);
                }

                @Override
                public void fail(String msg) {
                    ToastUtil.showToast(getActivity(), msg);
                }
            });
        }
    }

    // 班级下面的老师所教科目
    public void querySubjectList(String classId) {
        // Runs on startup and after every range change; the subject of the first chosen class is
        // queried.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("classId", classId);
        VolleyUtil.requestJSONObject(getActivity(), Request.Method.GET, HttpUrl.URL_QUERY_SUBJECT, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject json) {
                // Reads the list field as JSON text and parses it into Subject objects through
                // Gson.
                String list = VolleyUtil.getList(json);
                List<Subject> tempList;
                tempList = GsonUtil.toArrayListfromJson(list, new TypeToken<ArrayList<Subject>>() {
                }.getType());
                // Only subjects not yet in subjectList are appended, as judged by contains and
                // Subject's equality, and both lists are appended in step.
                for (Subject subjectData : tempList) {
                    if (!subjectList.contains(subjectData)) {
                        subjectList.add(subjectData);
                        subjectNameList.add(subjectData.subjectDetailName);
                    }
                }
                // After each merge, the first subject is selected again, replacing the user's
                // pick, and its remaining time is fetched.
                if (!Utils.listIsNullOrEmpty(subjectList)) {
                    subjectId = subjectList.get(0).subjectId;
                    tv_subject.setText(subjectList.get(0).subjectDetailName);
                    queryRemainTime(subjectId);
                }
            }

            @Override
            public void fail(String msg) {
                ToastUtil.showToast(getActivity(), msg);
            }
        });
    }

    /**
     * Called through PublishMessageActicity's HomeworkListener. It runs the same validation and
     * upload, but without first disabling the button.
     */
    @Override
    public void publishHomework() {
        addHomework();
    }

}
