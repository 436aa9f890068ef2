/*
 * Shows a class timetable as a week grid and pops up the full course list for a chosen cell. A
 * click on either toggle or on the refresh icon runs queryCourseInfoList, which builds request
 * parameters from the stored user type and ids and posts them to the course list URL. The success
 * callback passes each row's courses through convertList, which groups them by weekday into seven
 * slots. It then builds a display array per row, puts a weekday header row at index 0 and hands
 * the list to CourseAdapter. When the adapter reports a clicked cell, onItemClick opens a dialog
 * with a CourseMultiAdapter gallery of that cell's courses.
 */
package com.altetro.rebirth.activity.course;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.course.adapter.CourseAdapter;
import com.altetro.rebirth.activity.course.adapter.CourseMultiAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.CourseBean;
import com.altetro.rebirth.bean.CourseScheduleBean;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.MyGallery3D;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @description 课程表
 */
public class CourseActivity extends BaseActivity implements View.OnClickListener, CourseAdapter.OnItemClickListener {

    private TextView tv_title;
    private LinearLayout ll_title;
    private ImageView iv_right;

    /**
     * The two tabs of the title bar; exactly one of them is selected, matching the current value
     * of type.
     */
    private TextView toggle_left;
    private TextView toggle_right;

    private String userType;
    /**
     * Query mode: 1 is the left tab and is sent as searchType 1; 2 is the right tab, whose
     * searchType depends on the user type.
     */
    private int type = 1;
    private ListView lv_course;
    private CourseAdapter mCourseAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        // Stored here, but queryCourseInfoList reads userType from preferences again on each call.
        userType = spu.getString("userType");
        initUI();
    }

    private void initUI() {
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("课程表");
        toggle_left = (TextView) findViewById(R.id.toggle_left);
        toggle_left.setOnClickListener(this);
        // Selected at start to match the initial type of 1, so the first load uses the left tab's
        // query.
        toggle_left.setSelected(true);
        toggle_right = (TextView) findViewById(R.id.toggle_right);
        toggle_right.setOnClickListener(this);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.drawable.nav_refresh);
        iv_right.setOnClickListener(this);
        lv_course = (ListView) findViewById(R.id.lv_course);
        mCourseAdapter = new CourseAdapter(this);
        mCourseAdapter.setOnItemClickListener(this);
        lv_course.setAdapter(mCourseAdapter);
        // The title bar shows the toggle layout instead of the plain title text.
        ll_title.setVisibility(View.VISIBLE);
        tv_title.setVisibility(View.GONE);

        queryCourseInfoList();
    }


    /**
     * Each tab click sets type and the selection state before querying again; the refresh icon
     * queries again with the current type.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toggle_left:
                type = 1;
                toggle_left.setSelected(true);
                toggle_right.setSelected(false);
                queryCourseInfoList();
                break;
            case R.id.toggle_right:
                type = 2;
                toggle_left.setSelected(false);
                toggle_right.setSelected(true);
                queryCourseInfoList();
                break;
            case R.id.iv_right:
                queryCourseInfoList();
                break;
        }
    }


    /**
     * 查询课程列表
     */
    private void queryCourseInfoList() {
        // With type 1 only searchType is set. Otherwise a teacher ("3") sends searchType 3 with
        // their own id, and a student ("1") sends searchType 2 with their own id. Any other user
        // type sends searchType 2 with child_id, except role_id "32". That role gets only the
        // header row and no request is made.
        Map<String, Object> params = new HashMap<String, Object>();
        if (type == 1) {
            params.put("searchType", 1);//课程查询类型
        } else {
            String userType = spu.getString("userType");
            if ("3".equals(userType)) {//老师
                params.put("searchType", 3);
                params.put("teaId", spu.getString("userId"));//老师id
            } else {
                params.put("searchType", 2);//课程查询类型
                if ("1".equals(userType)) {//学生
                    params.put("stuId", spu.getString("userId"));//学生Id
                } else {//家长端
                    // 该角色不请求课表，只显示表头
                    if ("32".equals(spu.getString("role_id"))) {
                        // Same header row as the success path builds, so this role sees the
                        // weekday names with no course rows.
                        List<CourseScheduleBean> courseScheduleList = new ArrayList<>();
                        String[] array = new String[]{"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
                        CourseScheduleBean courseScheduleBean = new CourseScheduleBean();
                        courseScheduleBean.courseArray = array;
                        courseScheduleList.add(0, courseScheduleBean);
                        mCourseAdapter.setList(courseScheduleList);
                        return;
                    } else {
                        params.put("stuId", spu.getString("child_id"));//学生Id
                    }
                }
            }
        }
        // Class and school ids are added for every query that reaches the request.
        params.put("classId", spu.getString("class_id"));//班级id
        params.put("schoolId", spu.getString("school_id"));//学校id

        // The dialog is hidden in both success and fail, so each request shows it once and hides
        // it once.
        loadingDialogUtil.show("");
        VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_COURSE_LIST, params,
                new VolleyUtil.IData() {
                    @Override
                    public void success(final JSONObject data) {
                        loadingDialogUtil.hide();
                        // Clears the old rows first, so an empty reply leaves an empty grid and
                        // not the previous timetable.
                        mCourseAdapter.setList(null);
                        // This local Type hides the int field type inside the callback, so type
                        // here means the Gson list type.
                        Type type = new TypeToken<ArrayList<CourseScheduleBean>>() {}.getType();
                        String listJson = VolleyUtil.getList(data);
                        if (Utils.isEmpty(listJson)) {
                            ToastUtil.showToast(CourseActivity.this, "没有课表");
                        } else {
                            List<CourseScheduleBean> courseScheduleList = GsonUtil.toArrayListfromJson(listJson, type);
                            if (!Utils.listIsNullOrEmpty(courseScheduleList)) {
                                for (CourseScheduleBean courseScheduleBean : courseScheduleList) {
                                    List<CourseBean> perCourseList = new ArrayList<>();
                                    // Replaces the row's raw course list with seven weekday slots,
                                    // index 0 for Monday to index 6 for Sunday. CourseAdapter
                                    // reads these slots by fixed index.
                                    perCourseList = convertList(courseScheduleBean.perCourseList);
                                    courseScheduleBean.perCourseList = perCourseList;
                                    // Slot 0 is never shown by the adapter. Slots 1 to 7 match
                                    // weekNum 1 to 7, so a course with weekNum 3 fills slot 3, the
                                    // Wednesday cell.
                                    String[] array = new String[]{" ", "", "", "", "", "", "", ""};
                                    // When a weekday has several courses, convertList keeps the
                                    // first one as the slot bean, so its courseName is the one
                                    // shown in the cell.
                                    for (CourseBean couseBean : courseScheduleBean.perCourseList) {
                                        array[couseBean.weekNum] = couseBean.courseName;
                                    }
                                    courseScheduleBean.courseArray = array;
                                }
                            }
                            // Inserted at index 0 so list position 0 is the weekday header, and
                            // data rows start at position 1, which the adapter uses as the period
                            // number.
                            CourseScheduleBean courseScheduleBean = new CourseScheduleBean();
                            String[] array = new String[]{"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
                            courseScheduleBean.courseArray = array;
                            courseScheduleList.add(0, courseScheduleBean);
                            mCourseAdapter.setList(courseScheduleList);
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        loadingDialogUtil.hide();
                        ToastUtil.showToast(CourseActivity.this, msg);
                    }
                });
    }

    //按星期合并课程，没课的日子补空课程，结果固定为周一到周日七项
    private List<CourseBean> convertList(List<CourseBean> courseList) {
        // Returns an empty list for a null or empty input. Otherwise it always returns exactly
        // seven beans, one per weekday from 1 to 7, with a new empty CourseBean for days without
        // courses.
        List<CourseBean> distList = new ArrayList<>();
        if (!Utils.listIsNullOrEmpty(courseList)) {
            // Keyed by weekNum; the first bean seen for a day becomes that day's holder.
            Map<Integer, CourseBean> map = new HashMap<>();
            for (CourseBean courseBean : courseList) {
                CourseBean tempBean = map.get(courseBean.weekNum);
                if (tempBean != null) {
                    tempBean.courseList.add(courseBean);
                } else {
                    // The holder is added to its own courseList so the list holds every course of
                    // that day, itself included. Example: weekNum 2 courses A then B give
                    // A.courseList = [A, B].
                    courseBean.courseList.add(courseBean);
                    map.put(courseBean.weekNum, courseBean);
                }
            }
            // Days are emitted in order 1..7 whatever order the server used; weekNum values
            // outside 1..7 are grouped but dropped here.
            for (int i = 1; i <= 7; i++) {
                if (map.containsKey(i)) {
                    distList.add(map.get(i));
                } else {
                    distList.add(new CourseBean());
                }
            }
        }
        return distList;
    }

    /**
     * Receives the course list stored in the clicked cell's tag, which CourseAdapter only passes
     * on when it is non-empty.
     */
    @Override
    public void onItemClick(List<CourseBean> list) {
        LayoutInflater inflate = LayoutInflater.from(CourseActivity.this);
        View galleryView = inflate.inflate(R.layout.activity_course_3d, null);
        Dialog coursePopupDialog = new AlertDialog.Builder(CourseActivity.this).create();
        coursePopupDialog.setCanceledOnTouchOutside(true);
        coursePopupDialog.setCancelable(true);
        coursePopupDialog.show();
        // Once the dialog is shown, its window is sized to wrap its content instead of the default
        // dialog width.
        WindowManager.LayoutParams params = coursePopupDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        coursePopupDialog.getWindow().setAttributes(params);
        CourseMultiAdapter adapter = new CourseMultiAdapter(CourseActivity.this, list);
        MyGallery3D gallery = (MyGallery3D) galleryView.findViewById(R.id.gallery);
        gallery.setAdapter(adapter);

        // Set after show(). AlertDialog installs its own layout when it is first shown, so setting
        // the content earlier would be replaced.
        coursePopupDialog.setContentView(galleryView);
    }

}
