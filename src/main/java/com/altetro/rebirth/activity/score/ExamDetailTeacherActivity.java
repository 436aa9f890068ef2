/*
 * Opens with the exam name carried in examInfo, then sends two requests at once. One refreshes the
 * name and date; the other fetches the score grid, which showTable turns into rows of strings and
 * fixed column widths for RightAdapter. Only the grid request shows the loading dialog, and both
 * of its outcomes hide it. Header and grid arrive independently, so either may be shown first.
 */
package com.altetro.rebirth.activity.score;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.score.adapter.RightAdapter;
import com.altetro.rebirth.activity.score.bean.ExamDetail;
import com.altetro.rebirth.activity.score.bean.ExamInfo;
import com.altetro.rebirth.activity.score.bean.StudentScore;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 教师端：一次考试的班级成绩表（extra examInfo）. The header comes from URL_EXAM_DETAIL, the
 * table (one row a student, then the average rows) from URL_SCORE_DETIAL_TEACHER.
 */
public class ExamDetailTeacherActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate before any view is filled. Every request sends its id as
     * examId.
     */
    private ExamInfo examInfo;
    private TextView tv_exam_name, tv_exam_date;
    private ListView lv_score;
    private RightAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_detail_teacher);
        examInfo = (ExamInfo) getIntent().getSerializableExtra("examInfo");
        tv_title.setText("成绩详情");
        tv_exam_name = (TextView) findViewById(R.id.tv_exam_name);
        tv_exam_date = (TextView) findViewById(R.id.tv_exam_date);
        lv_score = (ListView) findViewById(R.id.lv_score);
        mAdapter = new RightAdapter(this);
        lv_score.setAdapter(mAdapter);
        // Shown at once so the header is not blank while the URL_EXAM_DETAIL request is pending.
        tv_exam_name.setText(examInfo.examName);
        queryExamInfo();
        queryScoreTable();
    }

    private void queryExamInfo() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("examId", examInfo.id);
        VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_EXAM_DETAIL, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject obj) {
                ExamDetail detail = GsonUtil.fromJson(VolleyUtil.getData(obj), ExamDetail.class);
                if (detail != null) {
                    tv_exam_name.setText(detail.examName);
                    // The server's dateStr wins when it has text. Otherwise examDate is formatted
                    // as a day, yyyy-MM-dd.
                    tv_exam_date.setText(Utils.isEmpty(detail.dateStr)
                            ? DateUtils.timestamp2String(detail.examDate, "yyyy-MM-dd") : detail.dateStr);
                }
            }

            @Override
            public void fail(String msg) {
                ToastUtil.showToast(ExamDetailTeacherActivity.this, msg);
            }
        });
    }

    private void queryScoreTable() {
        loadingDialogUtil.show("");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("examId", examInfo.id);
        // The school, class, user and role come from the saved preferences in spu, not from
        // examInfo.
        params.put("schoolId", spu.getString("school_id"));
        params.put("classId", spu.getString("class_id"));
        params.put("userId", spu.getString("userId"));
        params.put("userType", spu.getString("role_id"));
        VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_SCORE_DETIAL_TEACHER, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject obj) {
                loadingDialogUtil.hide();
                ExamDetail detail = GsonUtil.fromJson(VolleyUtil.getData(obj), ExamDetail.class);
                // No titles means no columns to draw, so this case is treated like no scores at
                // all and the list is left as it was.
                if (detail == null || Utils.listIsNullOrEmpty(detail.titleName)) {
                    ToastUtil.showToast(ExamDetailTeacherActivity.this, "暂无成绩");
                    return;
                }
                showTable(detail);
            }

            @Override
            public void fail(String msg) {
                loadingDialogUtil.hide();
                ToastUtil.showToast(ExamDetailTeacherActivity.this, msg);
            }
        });
    }

    /** Rows: the column titles, each student's name and cells, then the class and grade averages. */
    private void showTable(ExamDetail detail) {
        // One extra column holds the row label, so three subject titles give four columns.
        int columns = detail.titleName.size() + 1;
        List<List<String>> rows = new ArrayList<List<String>>();
        rows.add(row("姓名", detail.titleName, columns));
        if (detail.stuScoreList != null) {
            for (StudentScore score : detail.stuScoreList) {
                rows.add(row(score.userName, score.scoreDetailList, columns));
            }
        }
        // Students are added before the averages, so the averages are always the last rows.
        if (!Utils.listIsNullOrEmpty(detail.classAvgScore)) {
            rows.add(row("班级平均", detail.classAvgScore, columns));
        }
        if (!Utils.listIsNullOrEmpty(detail.gradeAvgScore)) {
            rows.add(row("年级平均", detail.gradeAvgScore, columns));
        }
        List<Float> widths = new ArrayList<Float>();
        // Every column gets the same 52dp, converted to pixels for this screen. At a density of 2
        // that is 104px.
        float cell = Utils.dip2px(this, 52);
        for (int i = 0; i < columns; i++) {
            widths.add(cell);
        }
        ViewGroup.LayoutParams lp = lv_score.getLayoutParams();
        // The list is set exactly as wide as its columns, for example 416px for four 104px
        // columns.
        lp.width = (int) (cell * columns);
        lv_score.setLayoutParams(lp);
        mAdapter.setList(rows, widths);
    }

    /** A row of exactly the given width: the label, then the cells, padded with "--". */
    private static List<String> row(String label, List<String> cells, int columns) {
        List<String> row = new ArrayList<String>();
        row.add(label);
        if (cells != null) {
            // subList never exceeds the title count. With four columns, a student sending five
            // cells keeps the first three, and a student sending two gets one --.
            row.addAll(cells.subList(0, Math.min(cells.size(), columns - 1)));
        }
        while (row.size() < columns) {
            row.add("--");
        }
        return row;
    }
}
