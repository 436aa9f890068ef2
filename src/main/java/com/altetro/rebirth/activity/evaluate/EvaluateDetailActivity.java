/*
 * Shows a scored evaluation report for one form and lets the user change the period or the class,
 * or open scoring. onCreate reads the launch extras and then either fixes today's date or first
 * asks the server for the current school-calendar position. Both paths end in queryEvaluateDetail.
 * Its response is turned by convertTo into an EvaluatePo, which buildList flattens into rows for
 * the expandable list. That EvaluatePo is also kept so the scoring screen can receive it. Picker
 * and child-screen results update the shared period or class fields and query again.
 */
package com.altetro.rebirth.activity.evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.evaluate.adapter.EvaluateStatisticAdapter;
import com.altetro.rebirth.activity.evaluate.po.CatPo;
import com.altetro.rebirth.activity.evaluate.po.CatStatPo;
import com.altetro.rebirth.activity.evaluate.po.EvaluateData;
import com.altetro.rebirth.activity.evaluate.po.EvaluateDeptPo;
import com.altetro.rebirth.activity.evaluate.po.EvaluatePo;
import com.altetro.rebirth.activity.evaluate.po.EvaluateReport;
import com.altetro.rebirth.activity.evaluate.po.EvaluatedUserPo;
import com.altetro.rebirth.activity.evaluate.po.SemesterConfigPo;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.NumberConventer;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.ui.LoadingDialogUtil;
import com.altetro.rebirth.view.pickerview.TimePickerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EvaluateDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell apart the time screen, the range screen and
     * the scoring screen.
     */
    public static final int REQUEST_TIME_SELECT = 100;
    public static final int REQUEST_RANGE_SELECT = 101;
    public static final int REQUEST_EVALUATE_ADD = 102;
    private LoadingDialogUtil loadingDialogUtil;
    private TextView tv_right;
    private RelativeLayout rl_date;
    private TextView tv_date;
    private RelativeLayout rl_range;
    private TextView tv_range;
    private ExpandableListView lv_statistic;
    private EvaluateStatisticAdapter mAdapter;
    /**
     * Form id from the launching intent, sent as formId on every report request.
     */
    private String id;
    private List<EvaluatedUserPo> evaluateObjectList = new ArrayList<>();
    /**
     * Value 4 shows the class range row and adds classId to the report request; any other value
     * hides the row.
     */
    private int evaluateByUser;
    /**
     * Selects which period parameters the request carries and whether the date row opens the
     * in-page picker or EvaluateTimeActivity.
     */
    private int statisticalTimeType;
    private TimePickerView pickTime;
    /**
     * Compact yyyyMMdd form sent as intDate; dayStr holds the dashed form shown in tv_date.
     */
    private String day;
    private String dayStr;
    private String classId;
    private String className;
    /**
     * Departments from the launching intent; the first one is the default class, and the whole
     * list is forwarded to the range and scoring screens.
     */
    private List<EvaluateDeptPo> deptList;
    private EvaluateDeptPo selectDept;
    /**
     * Calendar position filled either by queryCurrentTime or by the time screen's result, and sent
     * according to statisticalTimeType.
     */
    private int schoolYear;
    private int semester;
    private int month;
    private int week;
    /**
     * Last converted report, forwarded to EvaluateAddActivity; it is null before the first
     * response and after an unparseable one.
     */
    private EvaluatePo evaluatePo;
    /**
     * Passed through unchanged to the scoring screen; defaults to 0 when the extra is absent.
     */
    private long evalStartTime;
    private long evalEndTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_detail);
        id = getIntent().getStringExtra("id");
        deptList = (List<EvaluateDeptPo>) getIntent().getSerializableExtra("deptList");
        // With an empty or absent deptList, classId, className and selectDept stay null, so a
        // type-4 request sends a null classId.
        if (!Utils.listIsNullOrEmpty(deptList)) {
            classId = deptList.get(0).deptId;
            className = deptList.get(0).deptName;
            selectDept = deptList.get(0);
        }
        evalStartTime = getIntent().getLongExtra("evalStartTime", 0);
        evalEndTime = getIntent().getLongExtra("evalEndTime", 0);
        evaluateByUser = getIntent().getIntExtra("evaluateByUser", 0);
        statisticalTimeType = getIntent().getIntExtra("statisticalTimeType", 0);
        // Must run before the branch below, because both branches write into tv_date.
        initUI();
        // Types 1 and -1 are statistics by a single day; the others follow the school calendar
        if (statisticalTimeType == 1 || statisticalTimeType == -1) {
            day = DateUtils.dateToString(new Date(), "yyyyMMdd");
            dayStr = DateUtils.dateToString(new Date(), "yyyy-MM-dd");
            tv_date.setText(dayStr);
            queryEvaluateDetail();
        } else {
            // Other types need the server's current school year, semester, month or week before
            // any statistics can be requested.
            queryCurrentTime();
        }
    }

    private void initUI() {
        loadingDialogUtil = new LoadingDialogUtil(this);
        tv_title.setText("考核统计");
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("评分");
        // The scoring button's visibility is reset from isEval after each report, and a RESULT_OK
        // return triggers a refetch.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EvaluateDetailActivity.this, EvaluateAddActivity.class);
                intent.putExtra("evaluatePo", evaluatePo);
                intent.putExtra("deptList", (Serializable) deptList);
                intent.putExtra("evalStartTime", evalStartTime);
                intent.putExtra("evalEndTime", evalEndTime);
                startActivityForResult(intent, REQUEST_EVALUATE_ADD);
            }
        });
        rl_date = (RelativeLayout) findViewById(R.id.rl_date);
        tv_date = (TextView) findViewById(R.id.tv_date);
        rl_date.setOnClickListener(this);
        rl_range = (RelativeLayout) findViewById(R.id.rl_range);
        tv_range = (TextView) findViewById(R.id.tv_range);
        // The click listener is still attached when the row is hidden, but a GONE view receives no
        // taps.
        if (evaluateByUser == 4) {
            tv_range.setText(className);
        } else {
            rl_range.setVisibility(View.GONE);
        }
        rl_range.setOnClickListener(this);
        lv_statistic = (ExpandableListView) findViewById(R.id.lv_statistic);
        lv_statistic.setGroupIndicator(null);
        mAdapter = new EvaluateStatisticAdapter(this);
        lv_statistic.setAdapter(mAdapter);


        // Only dates up to now can be chosen, and years run from six before the current one
        // through the current one; if the current year is Y, Y-6 to Y are selectable.
        pickTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        pickTime.setMaxTime(new Date());
        int currentYear = Integer.valueOf(DateUtils.dateToString(new Date(), "yyyy"));
        pickTime.setRange(currentYear - 6, currentYear);
        pickTime.setTime(new Date());
        pickTime.setCancelable(true);
        pickTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                day = DateUtils.dateToString(date, "yyyyMMdd");
                dayStr = DateUtils.dateToString(date, "yyyy-MM-dd");
                tv_date.setText(dayStr);
                queryEvaluateDetail();
            }
        });
    }


    /**
     * 考核统计
     */
    private void queryEvaluateDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("formId", id);
        if (evaluateByUser == 4) {
            params.put("classId", classId);
        }
        params.put("schoolId", spu.getString("school_id"));
        params.put("userType", spu.getString("role_id"));
        params.put("userId", spu.getString("userId"));
        // requestType is sent as a fixed 2 on every report request.
        params.put("requestType", 2);
        // Type 1 sends one day, 4 sends year and term, 3 adds the month, and 2 adds the week; -1
        // and any other value fall to the last branch and send intDate, like type 1.
        if (1 == statisticalTimeType) {
            params.put("intDate", day);
        } else if (4 == statisticalTimeType) {
            params.put("yearNum", schoolYear);
            params.put("termNum", semester);
        } else if (3 == statisticalTimeType) {
            params.put("yearNum", schoolYear);
            params.put("termNum", semester);
            params.put("monthNum", month);
        } else if (2 == statisticalTimeType) {
            params.put("yearNum", schoolYear);
            params.put("termNum", semester);
            params.put("weekNum", week);
        } else {
            params.put("intDate", day);
        }
        // Hidden again in both callbacks, so the dialog never outlives the request.
        loadingDialogUtil.show("");
        VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_EVALUATE_REPORT, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                loadingDialogUtil.hide();
                EvaluateReport evaluateReport = GsonUtil.fromJson(VolleyUtil.getData(response), EvaluateReport.class);
                // When parsing yields null, the scoring button keeps whatever visibility it
                // already had.
                if (evaluateReport != null) {
                    if (evaluateReport.isEval == 1) {
                        tv_right.setVisibility(View.VISIBLE);
                    } else {
                        tv_right.setVisibility(View.GONE);
                    }
                }
                // A null report gives a null evaluatePo and, through buildList, an empty list that
                // clears the screen.
                evaluatePo = convertTo(evaluateReport);
                evaluateObjectList = buildList(evaluatePo);
                mAdapter.setList(evaluateObjectList);
            }

            @Override
            public void fail(String msg) {
                loadingDialogUtil.hide();
                ToastUtil.showToast(EvaluateDetailActivity.this, msg);
            }
        });
    }

    /**
     * Maps the server report onto EvaluatePo by beEvaledObjectType: type 1 reads grade fields and
     * type 2 reads class fields into department entries, types 4 and 8 read user fields, and any
     * other type adds nothing from dataList. Returns null only for a null report.
     */
    private EvaluatePo convertTo(EvaluateReport evaluateReport) {
        if (evaluateReport == null) {
            return null;
        }
        EvaluatePo dist = new EvaluatePo();
        dist.evaluateByUser = evaluateReport.beEvaledObjectType;
        List<EvaluateDeptPo> deptList = new ArrayList<>();
        List<EvaluatedUserPo> evaluatedUserList = new ArrayList<>();
        for (EvaluateData evaluateData : evaluateReport.dataList) {
            if (evaluateReport.beEvaledObjectType == 2 || evaluateReport.beEvaledObjectType == 1) {
                EvaluateDeptPo evaluateDeptPo = new EvaluateDeptPo();
                if (evaluateReport.beEvaledObjectType == 1) {
                    evaluateDeptPo.deptId = evaluateData.gradeId;
                    evaluateDeptPo.deptName = evaluateData.gradeName;
                } else {
                    evaluateDeptPo.deptId = evaluateData.classId;
                    evaluateDeptPo.deptName = evaluateData.className;
                }
                evaluateDeptPo.allScore = evaluateData.totalScore;
                // Each category is copied field by field, with catId becoming id and evalScore
                // becoming statScore; a null or empty category list gives an empty list.
                List<CatStatPo> entryCatList = new ArrayList<>();
                if (!Utils.listIsNullOrEmpty(evaluateData.list)) {
                    for (CatPo catPo : evaluateData.list) {
                        CatStatPo catStatPo = new CatStatPo();
                        catStatPo.catName = catPo.catName;
                        catStatPo.id = catPo.catId;
                        catStatPo.statScore = catPo.evalScore;
                        entryCatList.add(catStatPo);
                    }
                }
                evaluateDeptPo.entryCatList = entryCatList;
                deptList.add(evaluateDeptPo);
            } else if (evaluateReport.beEvaledObjectType == 4 || evaluateReport.beEvaledObjectType == 8) {
                EvaluatedUserPo evaluatedUserPo = new EvaluatedUserPo();
                evaluatedUserPo.userId = evaluateData.userId;
                evaluatedUserPo.userName = evaluateData.userName;
                evaluatedUserPo.allScore = evaluateData.totalScore;
                List<CatStatPo> entryCatList = new ArrayList<>();
                if (!Utils.listIsNullOrEmpty(evaluateData.list)) {
                    for (CatPo catPo : evaluateData.list) {
                        CatStatPo catStatPo = new CatStatPo();
                        catStatPo.catName = catPo.catName;
                        catStatPo.id = catPo.catId;
                        catStatPo.statScore = catPo.evalScore;
                        entryCatList.add(catStatPo);
                    }
                }
                evaluatedUserPo.entryCatList = entryCatList;
                evaluatedUserList.add(evaluatedUserPo);
            }
        }
        // deptList is always set, empty when the report held users.
        dist.deptList = deptList;
        // Type 4 fills studentList; every other type, including 1 and 2, fills teacherList, which
        // is empty for department reports.
        if (evaluateReport.beEvaledObjectType == 4) {
            dist.studentList = evaluatedUserList;
        } else {
            dist.teacherList = evaluatedUserList;
        }
        // The report's header objects are reused rather than copied, so the loop below stamps
        // formId on them in place.
        dist.catList = evaluateReport.formHeaderList;
        for (CatPo catPo : dist.catList) {
            catPo.formId = evaluateReport.formId;
            // list and catList now refer to the same list object; child categories get the same
            // formId.
            catPo.list = catPo.catList;
            if (!Utils.listIsNullOrEmpty(catPo.list)) {
                for (CatPo childCatPo : catPo.list) {
                    childCatPo.formId = evaluateReport.formId;
                }
            }
        }
        return dist;
    }

    /**
     * Flattens any EvaluatePo into one row type for the adapter; department rows reuse deptId and
     * deptName as userId and userName. Returns an empty list for a null input or for an unmatched
     * evaluateByUser.
     */
    private List<EvaluatedUserPo> buildList(EvaluatePo evaluatePo) {
        List<EvaluatedUserPo> list = new ArrayList<>();
        if (evaluatePo != null) {
            if (evaluatePo.evaluateByUser == 1 || evaluatePo.evaluateByUser == 2) {
                for (EvaluateDeptPo dept : evaluatePo.deptList) {
                    EvaluatedUserPo evaluatedUserPo = new EvaluatedUserPo();
                    evaluatedUserPo.userId = dept.deptId;
                    evaluatedUserPo.userName = dept.deptName;
                    evaluatedUserPo.allScore = dept.allScore;
                    // The category list is shared, not copied, so the insertion below also changes
                    // the lists held inside evaluatePo.
                    evaluatedUserPo.entryCatList = dept.entryCatList;
                    list.add(evaluatedUserPo);
                }
            } else if (evaluatePo.evaluateByUser == 4) {
                for (EvaluatedUserPo evaluatedUserPo : evaluatePo.studentList) {
                    list.add(evaluatedUserPo);
                }
            } else if (evaluatePo.evaluateByUser == 8) {
                list.addAll(evaluatePo.teacherList);
            }
            // Puts a blank CatStatPo at index 0 of each non-empty category list, so real
            // categories start at index 1; for example, 3 categories become 4 entries. Empty lists
            // stay empty.
            for (EvaluatedUserPo evaluatedUserPo : list) {
                if (!Utils.listIsNullOrEmpty(evaluatedUserPo.entryCatList)) {
                    evaluatedUserPo.entryCatList.add(0, new CatStatPo());
                }
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        // This local id shadows the form id field inside this method.
        int id = v.getId();
        if (id == R.id.rl_date) {
            // Day-based types use the in-page picker; the others open EvaluateTimeActivity, whose
            // result comes back under REQUEST_TIME_SELECT.
            if (statisticalTimeType == 1 || statisticalTimeType == -1) {
                pickTime.show();
            } else {
                Intent intent = new Intent(this, EvaluateTimeActivity.class);
                intent.putExtra("statisticalTimeType", statisticalTimeType);
                startActivityForResult(intent, REQUEST_TIME_SELECT);
            }
        } else if (id == R.id.rl_range) {
            // The range screen gets the full department list plus the current choice, so it can
            // mark the current choice.
            Intent intent = new Intent(this, EvaluateRangeActivity.class);
            intent.putExtra("deptList", (Serializable) deptList);
            intent.putExtra("selectDept", selectDept);
            startActivityForResult(intent, REQUEST_RANGE_SELECT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The time result is used whenever data is present, without checking resultCode.
        if (requestCode == REQUEST_TIME_SELECT) {
            if (data != null) {
                schoolYear = data.getIntExtra("schoolYear", 0);
                semester = data.getIntExtra("semester", 0);
                month = data.getIntExtra("month", 0);
                week = data.getIntExtra("week", 0);
                // A schoolYear Y gives the prefix "Y-(Y+1)年"; then the semester, plus the month or
                // week for types 3 and 2, is appended in Chinese numerals by NumberConventer.
                String time = schoolYear + "-" + (schoolYear + 1) + "年";
                if (statisticalTimeType == 4) {
                    time += "第" + NumberConventer.converIntToHanzi(semester) + "学期";
                } else if (statisticalTimeType == 3) {
                    time += "第" + NumberConventer.converIntToHanzi(semester) + "学期第" + NumberConventer.converIntToHanzi(month) + "月";
                } else if (statisticalTimeType == 2) {
                    time += "第" + NumberConventer.converIntToHanzi(semester) + "学期第" + NumberConventer.converIntToHanzi(week) + "周";
                }
                tv_date.setText(time);
                queryEvaluateDetail();
            }
        } else if (requestCode == REQUEST_RANGE_SELECT) {
            if (data != null) {
                // Only a non-null department changes the class, updates the label and refetches.
                selectDept = (EvaluateDeptPo) data.getSerializableExtra("selectDept");
                if (selectDept != null) {
                    classId = selectDept.deptId;
                    className = selectDept.deptName;
                    tv_range.setText(className);
                    queryEvaluateDetail();
                }
            }
        } else if (requestCode == REQUEST_EVALUATE_ADD) {
            // Scoring triggers a refresh only when EvaluateAddActivity reports RESULT_OK.
            if (resultCode == RESULT_OK) {
                queryEvaluateDetail();
            }
        }
    }

    /**
     * 获取学年、学期、月份
     */
    private void queryCurrentTime() {
        // No loading dialog is shown here; on failure only a toast appears, and no statistics are
        // requested.
        Map<String, Object> params = new HashMap<>();
        params.put("schoolId", spu.getString("school_id"));
        VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_QUERY_CURRENT_TIME, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                // A response with no usable data is treated like an unconfigured calendar: a
                // toast is shown and no statistics are requested.
                SemesterConfigPo semesterConfigPo = GsonUtil.fromJson(VolleyUtil.getData(response), SemesterConfigPo.class);
                if (semesterConfigPo == null) {
                    ToastUtil.showToast(EvaluateDetailActivity.this, "校历未正确配置");
                    return;
                }
                schoolYear = semesterConfigPo.schoolYear;
                semester = semesterConfigPo.semester;
                month = semesterConfigPo.thisMonth;
                week = semesterConfigPo.thisWeek;
                // For types 2 and 3 this label omits the semester, unlike the label built from the
                // time screen's result.
                String time = schoolYear + "-" + (schoolYear + 1) + "年";
                if (statisticalTimeType == 2) {
                    // A zero week, month or semester for the matching type stops here with the
                    // same toast, before any report request.
                    if (week == 0) {
                        ToastUtil.showToast(EvaluateDetailActivity.this, "校历未正确配置");
                        return;
                    }
                    time += "第" + NumberConventer.converIntToHanzi(week) + "周";
                } else if (statisticalTimeType == 3) {
                    if (month == 0) {
                        ToastUtil.showToast(EvaluateDetailActivity.this, "校历未正确配置");
                        return;
                    }
                    time += "第" + NumberConventer.converIntToHanzi(month) + "月";
                } else if (statisticalTimeType == 4) {
                    if (semester == 0) {
                        ToastUtil.showToast(EvaluateDetailActivity.this, "校历未正确配置");
                        return;
                    }
                    time += "第" + NumberConventer.converIntToHanzi(semester) + "学期";
                }
                tv_date.setText(time);
                queryEvaluateDetail();
            }

            @Override
            public void fail(String msg) {
                ToastUtil.showToast(EvaluateDetailActivity.this, msg);
            }
        });
    }
}
