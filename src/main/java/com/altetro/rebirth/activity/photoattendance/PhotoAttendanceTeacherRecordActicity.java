/*
 * Lists a class's photo check-in records for the day passed in by the caller under the "curTime"
 * extra. `queryRecordList` posts that day to the server and drops students who have no records.
 * The rest go to the adapter, and the list's empty view is switched to match the outcome. A
 * no-data view is used after a successful reply and a no-network view after a failure. The
 * no-network view's reload listener is this activity, and `refresh` re-runs the same query.
 */
package com.altetro.rebirth.activity.photoattendance;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.photoattendance.adapter.TeacherRecordAdapter;
import com.altetro.rebirth.activity.photoattendance.po.PhotoAttendanceInfo;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.DateUtils;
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
 * @类名: PhotoAttendanceTeacherRecordActicity
 * @描述: 拍照考勤打卡记录
 */
public class PhotoAttendanceTeacherRecordActicity extends BaseActivity {
    private TextView tv_date;
    private PullToRefreshListView lv_record;
    private TeacherRecordAdapter mAdapter;

    /**
     * A yyyyMMdd string taken unchanged from the launching intent; the label and the request date
     * are both derived from it.
     */
    private String curTime;
    private List<PhotoAttendanceInfo> mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_attendance_teacher_record);
        curTime = getIntent().getStringExtra("curTime");
        initUI();
        queryRecordList();
    }

    private void initUI() {
        tv_title.setText("打卡记录");
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date.setText(DateUtils.convertDateString(curTime, "yyyyMMdd", "yyyy-MM-dd"));

        lv_record = (PullToRefreshListView) findViewById(R.id.lv_record);
        // Pulling is disabled, yet both callbacks still call `onRefreshComplete`, which keeps the
        // widget's refresh state reset.
        lv_record.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new TeacherRecordAdapter(this);
        lv_record.setAdapter(mAdapter);

        noDataView = new NoDataView(this);
        noNetView = new NoNetView(this);
        // The reload listener is this activity; `refresh` below re-issues the query with the same
        // day.
        noNetView.setReloadListener(this);
    }

    private void queryRecordList() {
        loadingDialogUtil.showUnCancelDialog("");
        Map<String, Object> params = new HashMap<>();
        params.put("classId", spu.getString("class_id"));
        params.put("operaterId", spu.getString("userId"));
        params.put("date", DateUtils.getTimestampsFromString(curTime, "yyyyMMdd"));

        VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_PHOTO_ATTENDANCE_TEACHER_RECORD, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                loadingDialogUtil.hide();
                lv_record.onRefreshComplete();

                // After a successful reply the no-data view becomes the empty view, so an empty
                // result reads as "nothing recorded" rather than as a network problem.
                noNetView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                lv_record.setEmptyView(noDataView);

                List<PhotoAttendanceInfo> tempList = GsonUtil.toArrayListfromJson(VolleyUtil.getList(response), new TypeToken<ArrayList<PhotoAttendanceInfo>>() {
                }.getType());
                // A null or empty parsed list clears the adapter, so stale rows from an earlier
                // load do not remain.
                if (Utils.listIsNullOrEmpty(tempList)) {
                    mAdapter.setList(null);
                } else {
                    // Students whose record list is null or empty are removed through the
                    // iterator, since removing from the list inside a for-each loop would throw
                    // ConcurrentModificationException; with three students, one of them without
                    // records, the adapter receives two.
                    Iterator<PhotoAttendanceInfo> it = tempList.iterator();
                    while (it.hasNext()) {
                        PhotoAttendanceInfo photoAttendanceInfo = it.next();
                        if (Utils.listIsNullOrEmpty(photoAttendanceInfo.attendRecordList)) {
                            it.remove();
                        }
                    }
                    mAdapter.setList(tempList);
                }
            }

            @Override
            public void fail(String msg) {
                loadingDialogUtil.hide();
                // The empty view only appears when the adapter has no rows, so after a failed
                // reload any earlier rows stay on screen.
                noNetView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                lv_record.onRefreshComplete();
                lv_record.setEmptyView(noNetView);
            }
        });
    }

    @Override
    protected void refresh() {
        queryRecordList();
    }
}
