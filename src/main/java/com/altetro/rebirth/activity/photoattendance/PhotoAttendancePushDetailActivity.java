/*
 * Shows one photo attendance record. onCreate reads the record id from the intent, binds the
 * photo, name and time views in initUI, then requests that record by id. On success the response
 * data is parsed into a PhotoAttendanceInfo. Its photo URL is loaded into the PhotoView through
 * ImageLoaderUtils, and its user name and formatted timestamp fill the text views. On failure the
 * message is shown as a toast.
 */
package com.altetro.rebirth.activity.photoattendance;

import android.os.Bundle;
import android.widget.TextView;

import cc.velroro.circle.view.photoview.PhotoView;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.PhotoAttendanceInfo;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhotoAttendancePushDetailActivity extends BaseActivity {

    private PhotoView iv_photo;
    private TextView tv_child_name;
    private TextView tv_time;
    private String id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_attendance_detail_push);
        id = getIntent().getStringExtra("id");
        // Views must be bound before the request starts, since the success callback writes into
        // them.
        initUI();
        queryPhotoAttendanceDetail();
    }

    private void initUI() {
        tv_title.setText("拍照考勤");
        iv_photo = (PhotoView) findViewById(R.id.iv_photo);
        tv_child_name = (TextView) findViewById(R.id.tv_child_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
    }

    private void queryPhotoAttendanceDetail() {
        Map<String, Object> params = new HashMap<>();
        // The id from the intent is sent unchanged as the only parameter.
        params.put("id", id);
        // 0 = GET
        VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_PHOTO_ATTENDANCE_PUSH_DETAIL, params, new VolleyUtil.IData() {

            @Override
            public void success(JSONObject response) {
                // The data part of the response maps onto PhotoAttendanceInfo, and its getters
                // feed the three views below.
                PhotoAttendanceInfo info = GsonUtil.fromJson(VolleyUtil.getData(response), PhotoAttendanceInfo.class);
                ImageLoaderUtils.getImagerLoader(PhotoAttendancePushDetailActivity.this).displayImage(info.getKaoQinUrl(), iv_photo);
                tv_child_name.setText(info.getUserName());
                // The timestamp is shown to the minute, unlike the day-only dates on the other
                // screens.
                tv_time.setText(DateUtils.timestamp2String(info.getTimeStamp(), "yyyy-MM-dd HH:mm"));
            }

            @Override
            public void fail(String msg) {
                ToastUtil.showToast(PhotoAttendancePushDetailActivity.this, msg);
            }
        });
    }
}
