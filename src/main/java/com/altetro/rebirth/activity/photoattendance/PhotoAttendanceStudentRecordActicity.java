/*
 * Shows a month of the student's punch records, one entry per day that has records. onCreate reads
 * year and month as int extras, which default to 0 when absent, sets up the list and its empty
 * views, then posts the query. A successful response replaces the adapter's list with the filtered
 * days, and a failure switches the empty view to the no-net view.
 */
package com.altetro.rebirth.activity.photoattendance;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.photoattendance.adapter.StudentRecordAdapter;
import com.altetro.rebirth.activity.photoattendance.po.DayRecord;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.NoDataView;
import com.altetro.rebirth.view.NoNetView;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshBase;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 打卡记录（学生）
 */
public class PhotoAttendanceStudentRecordActicity extends BaseActivity {

    private PullToRefreshListView lv_record;
    private StudentRecordAdapter mAdapter;
    private int year;
    private int month;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_attendance_student_record);
        year = getIntent().getIntExtra("year", 0);
        month = getIntent().getIntExtra("month", 0);
        initUI();
        queryRecordList();
    }

    private void initUI() {
        tv_title.setText("打卡记录");
        lv_record = (PullToRefreshListView) findViewById(R.id.lv_record);
        // Pull gestures are off, so the list is loaded only from onCreate and from refresh().
        lv_record.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new StudentRecordAdapter(this);
        lv_record.setAdapter(mAdapter);
        noDataView = new NoDataView(PhotoAttendanceStudentRecordActicity.this);
        noNetView = new NoNetView(this);
        noNetView.setReloadListener(this);
    }

    /**
     * Shows a loading dialog that cannot be cancelled and that both callbacks hide; the student id
     * comes from the stored child_id, not from an extra.
     */
    private void queryRecordList() {
        loadingDialogUtil.showUnCancelDialog("");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("schoolId", spu.getString("school_id"));
        params.put("studentId", spu.getString("child_id"));
        // year and month are sent as ints, unlike the string values the attendance screen sends.
        params.put("year", year);
        params.put("month", month);
        VolleyUtil.requestJSONObject(this, Request.Method.POST,
                HttpUrl.URL_PHOTO_ATTENDANCE_STUDENT_RECORD, params, new VolleyUtil.IData() {
                    @Override
                    public void success(JSONObject response) {
                        loadingDialogUtil.hide();
                        lv_record.onRefreshComplete();
                        noNetView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                        lv_record.setEmptyView(noDataView);
                        List<DayRecord> tempList = GsonUtil.toArrayListfromJson(VolleyUtil.getList(response), new TypeToken<ArrayList<DayRecord>>() {
                        }.getType());
                        // An empty or missing list clears the adapter by passing null.
                        if (Utils.listIsNullOrEmpty(tempList)) {
                            mAdapter.setList(null);
                        } else {
                            //去掉list空值项
                            for (Iterator<DayRecord> iterator = tempList.iterator(); iterator.hasNext(); ) {
                                DayRecord dayRecord = iterator.next();
                                // Days whose oneDayAttendanceList is empty are dropped so that no
                                // day appears without records; the filtered list goes to the
                                // adapter unflattened, one item per day.
                                if(Utils.listIsNullOrEmpty(dayRecord.oneDayAttendanceList)) {
                                    iterator.remove();
                                }
                            }
                            mAdapter.setList(tempList);
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        // On failure the dialog is hidden and the no-net view is swapped in
                        // without a toast; the adapter keeps its previous rows.
                        loadingDialogUtil.hide();
                        noNetView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        lv_record.onRefreshComplete();
                        lv_record.setEmptyView(noNetView);
                    }
                }
        );
    }

    /**
     * 刷新
     */
    @Override
    protected void refresh() {
        // Re-runs the query with the year and month received at start.
        queryRecordList();
    }
}
