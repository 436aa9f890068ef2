/*
 * Walks the user through picking a school year, then a semester, then a month or a week depending
 * on the requested statistic type, and returns the chosen codes as the activity result.
 * querySemester fetches the years on start. Once a semester is picked, it fetches that semester's
 * configuration, from which generateList builds the month or week choices. The layer field records
 * how far the user has gone, so the shared network callback knows which grid to fill. Each pick at
 * one level clears the choices below it, and the confirm button checks only the level the
 * statistic type needs.
 */
package com.altetro.rebirth.activity.evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.evaluate.adapter.ConditionAdapter;
import com.altetro.rebirth.activity.evaluate.po.SemesterConfigPo;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.MyGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评价时间设置
 */
public class EvaluateTimeActivity extends BaseActivity {

    private TextView tv_right;

    private TextView tv_year;
    private MyGridView gv_year;
    private ConditionAdapter yearAdapter;
    /**
     * The four chosen codes hold 0 while nothing is picked at that level. Confirm sends all four,
     * so unpicked levels arrive as 0.
     */
    private int schoolYear;
    private List<SemesterConfigPo> yearList = new ArrayList<SemesterConfigPo>();

    private TextView tv_semester;
    private MyGridView gv_semester;
    private ConditionAdapter semesterAdapter;
    private int semester;
    private List<SemesterConfigPo> semesterList = new ArrayList<SemesterConfigPo>();

    private TextView tv_week;
    private MyGridView gv_week;
    private ConditionAdapter weekAdapter;
    private int week;
    private List<SemesterConfigPo> weekList = new ArrayList<SemesterConfigPo>();

    private TextView tv_month;
    private MyGridView gv_month;
    private ConditionAdapter monthAdapter;
    private int month;
    private List<SemesterConfigPo> monthList = new ArrayList<SemesterConfigPo>();

    /**
     * Comes from the caller's statisticalTimeType extra, 0 when absent. Type 2 ends at a week, 3
     * at a month and 4 at a semester; any other value lets confirm return without checks.
     */
    private int statisticalTimeType;
    /**
     * Holds 0 until a year is picked, 1 after a year and 2 after a semester. The querySemester
     * callback fills years at 0 and month or week choices at 2, and does nothing at 1.
     */
    private int layer = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_time);
        statisticalTimeType = getIntent().getIntExtra("statisticalTimeType", 0);
        initUI();
        querySemester();
    }

    private void initUI() {
        tv_title.setText("选择日期");
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("确定");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the final level for the statistic type is checked. A semester pick for type
                // 4 also means a year was picked, because the semester grid is filled only from a
                // year tap.
                if (statisticalTimeType == 4) {
                    if (semester == 0) {
                        ToastUtil.showToast(EvaluateTimeActivity.this, "请选择学期");
                        return;
                    }
                } else if (statisticalTimeType == 3) {
                    if (month == 0) {
                        ToastUtil.showToast(EvaluateTimeActivity.this, "请选择月");
                        return;
                    }
                } else if (statisticalTimeType == 2) {
                    if (week == 0) {
                        ToastUtil.showToast(EvaluateTimeActivity.this, "请选择周");
                        return;
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("schoolYear", schoolYear);
                intent.putExtra("semester", semester);
                intent.putExtra("month", month);
                intent.putExtra("week", week);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        tv_year = (TextView) findViewById(R.id.tv_year);
        gv_year = (MyGridView) findViewById(R.id.gv_year);
        gv_year.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a year starts the lower levels over: month and week are hidden, and the
                // two semesters are rebuilt with the year's value. semesterAdapter.setSelected(0)
                // clears the highlight and the semester field is reset to 0.
                layer = 1;
                semester = 0;
                SemesterConfigPo item = (SemesterConfigPo) parent.getItemAtPosition(position);
                schoolYear = item.code;
                // Each adapter's setSelected is given the item's code, not its row position. Here
                // the codes are school years, and 0 is passed elsewhere to clear a highlight.
                yearAdapter.setSelected(schoolYear);
                tv_semester.setVisibility(View.VISIBLE);
                resetWeek();
                resetMonth();
                semesterList.clear();
                semesterList.add(new SemesterConfigPo(item.schoolYear, 1, "第一学期"));
                semesterList.add(new SemesterConfigPo(item.schoolYear, 2, "第二学期"));
                semesterAdapter.setSelected(0);
                semesterAdapter.setList(semesterList);
            }
        });
        yearAdapter = new ConditionAdapter(this);
        gv_year.setAdapter(yearAdapter);
        tv_semester = (TextView) findViewById(R.id.tv_semester);
        gv_semester = (MyGridView) findViewById(R.id.gv_semester);
        gv_semester.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                layer = 2;
                SemesterConfigPo item = (SemesterConfigPo) parent.getItemAtPosition(position);
                semester = item.code;
                semesterAdapter.setSelected(semester);
                // A new semester drops the previous week or month choice before the fetch, so an
                // old code is not returned with the new semester.
                if (statisticalTimeType == 2) {
                    resetWeek();
                } else {
                    resetMonth();
                }
                // With semester now non-zero, this call sends schoolYear and semester for types 2
                // and 3, and returns without a request for any other type.
                querySemester();
            }
        });
        semesterAdapter = new ConditionAdapter(this);
        gv_semester.setAdapter(semesterAdapter);

        tv_month = (TextView) findViewById(R.id.tv_month);
        gv_month = (MyGridView) findViewById(R.id.gv_month);
        gv_month.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SemesterConfigPo item = (SemesterConfigPo) parent.getItemAtPosition(position);
                // Month and week picks are the last level, so they only record the code and the
                // highlight; no fetch follows.
                month = item.code;
                monthAdapter.setSelected(month);
            }
        });
        monthAdapter = new ConditionAdapter(this);
        gv_month.setAdapter(monthAdapter);

        tv_week = (TextView) findViewById(R.id.tv_week);
        gv_week = (MyGridView) findViewById(R.id.gv_week);
        gv_week.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SemesterConfigPo item = (SemesterConfigPo) parent.getItemAtPosition(position);
                week = item.code;
                weekAdapter.setSelected(week);
            }
        });
        weekAdapter = new ConditionAdapter(this);
        gv_week.setAdapter(weekAdapter);
    }

    private void querySemester() {
        Map<String, Object> params = new HashMap<>();
        params.put("schoolId", spu.getString("school_id"));
        // semester is 0 on the first call from onCreate, so only schoolId is sent and the reply is
        // the year list. After a semester is picked the query narrows to that semester, and for
        // types other than 2 and 3 there is nothing further to load.
        if (semester != 0) {
            if (statisticalTimeType == 2 || statisticalTimeType == 3) {
                params.put("schoolYear", schoolYear);
                params.put("semester", semester);
            } else {
                return;
            }
        }
        VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_SCHOOL_SEMESTER, params,
                new VolleyUtil.IData() {
                    @Override
                    public void success(JSONObject response) {
                        // The reply's list is parsed into SemesterConfigPo records. An empty or
                        // missing list leaves every grid as it was.
                        Type type = new TypeToken<ArrayList<SemesterConfigPo>>() {
                        }.getType();
                        List<SemesterConfigPo> tempList = GsonUtil.toArrayListfromJson(VolleyUtil.getList(response), type);
                        if (!Utils.listIsNullOrEmpty(tempList)) {
                            // Each parsed record is reused as a year entry: code becomes
                            // schoolYear and name becomes the span, so 2019 shows as 2019-2020.
                            if (layer == 0) {
                                yearList.clear();
                                for (SemesterConfigPo configPo : tempList) {
                                    SemesterConfigPo item = configPo;
                                    item.code = configPo.schoolYear;
                                    item.name = configPo.schoolYear + "-" + (configPo.schoolYear + 1);
                                    yearList.add(item);
                                }
                                yearAdapter.setList(yearList);
                            } else if (layer == 2) {
                                // Only the first record of the semester reply is used. The request
                                // is made only for types 2 and 3, so the else branch serves weeks
                                // for type 2.
                                if (statisticalTimeType == 3) {
                                    tv_month.setVisibility(View.VISIBLE);
                                    monthList = generateList(tempList.get(0), statisticalTimeType);
                                    monthAdapter.setList(monthList);
                                } else {
                                    tv_week.setVisibility(View.VISIBLE);
                                    weekList = generateList(tempList.get(0), statisticalTimeType);
                                    weekAdapter.setList(weekList);
                                }
                            }
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        ToastUtil.showToast(EvaluateTimeActivity.this, msg);
                    }
                });
    }

    /**
     * Builds one entry per unit, with codes from 1. Weeks run to totalWeek; months run over the
     * calendar months from beginDate to endDate, so a term from September to January gives "第1月"
     * through "第5月". A totalWeek of 0 or less, or an endDate before beginDate's month, gives an empty
     * list.
     */
    private List<SemesterConfigPo> generateList(SemesterConfigPo configPo, int type) {
        List<SemesterConfigPo> distList = new ArrayList<>();
        SemesterConfigPo temp;
        if (type == 3) {
            // beginDate and endDate are epoch milliseconds, read in the device's default time
            // zone.
            Calendar begin = Calendar.getInstance();
            begin.setTimeInMillis(configPo.beginDate);
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(configPo.endDate);
            // Counts calendar months inclusively. A begin in September 2019 (MONTH 8) and an end
            // in January 2020 (MONTH 0) give (2020 - 2019) * 12 + 0 - 8 + 1 = 5; the day of the
            // month is ignored.
            int totalMonth = (end.get(Calendar.YEAR) - begin.get(Calendar.YEAR)) * 12
                    + end.get(Calendar.MONTH) - begin.get(Calendar.MONTH) + 1;
            for (int i = 0; i < totalMonth; i++) {
                temp = new SemesterConfigPo();
                temp.schoolYear = configPo.schoolYear;
                temp.semester = configPo.semester;
                temp.code = i + 1;
                temp.name = "第" + (i + 1) + "月";
                distList.add(temp);
            }
        } else {
            // Week entries need only totalWeek; the dates are not read for weeks.
            for (int i = 0; i < configPo.totalWeek; i++) {
                temp = new SemesterConfigPo();
                temp.schoolYear = configPo.schoolYear;
                temp.semester = configPo.semester;
                temp.code = i + 1;
                temp.name = "第" + (i + 1) + "周";
                distList.add(temp);
            }
        }
        return distList;
    }

    /**
     * Hides only the section label. The grid keeps its adapter data until the adapter is given a
     * new list, and the stored week value and its highlight are cleared.
     */
    private void resetWeek() {
        tv_week.setVisibility(View.GONE);
        weekList.clear();
        week = 0;
        weekAdapter.setSelected(0);
    }

    /**
     * Applies the same clearing as resetWeek to the month section.
     */
    private void resetMonth() {
        tv_month.setVisibility(View.GONE);
        monthList.clear();
        month = 0;
        monthAdapter.setSelected(0);
    }

    /**
     * Hides the semester label and empties semesterList, leaving the semester code and its
     * highlight unchanged.
     */
    private void resetSemester() {
        tv_semester.setVisibility(View.GONE);
        semesterList.clear();
    }

}
