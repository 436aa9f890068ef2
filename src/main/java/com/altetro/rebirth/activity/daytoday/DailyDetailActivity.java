/*
 * Shows one daily-performance record. onCreate takes the record id from the launching intent,
 * binds four views and calls queryDailyDetail, which sends a GET with that id and fills the views
 * when the response parses into a Day2Day. The views must be bound before the request goes out,
 * because the success callback writes into them. A failed request only shows its message as a
 * toast, and the screen keeps its layout defaults.
 */
package com.altetro.rebirth.activity.daytoday;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.daytoday.bean.Day2Day;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 日常表现详情
 */
public class DailyDetailActivity extends BaseActivity{
    private ImageView iv_daily;
    private TextView tv_daily;
    private TextView tv_daily_content;
    private TextView tv_name;
    private String dailyId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_detail);
        // Null if the launcher put no "id" extra; it is sent in the request as it is.
        dailyId = getIntent().getStringExtra("id");

        tv_title.setText("日常表现");

        iv_daily = (ImageView) findViewById(R.id.iv_daily);
        tv_daily = (TextView) findViewById(R.id.tv_daily);
        tv_daily_content = (TextView) findViewById(R.id.tv_daily_content);
        tv_name = (TextView) findViewById(R.id.tv_name);

        queryDailyDetail();
    }

    /**
     * 日常表现详情
     */
    private void queryDailyDetail(){
        Map<String,Object> params = new HashMap<>();
        params.put("id",dailyId);
        VolleyUtil.requestJSONObject(this, Request.Method.GET, HttpUrl.URL_DAILY_DETAIL, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                // If parsing yields null, no view is touched and the layout defaults stay.
                Day2Day daily = GsonUtil.fromJson(VolleyUtil.getData(response), Day2Day.class);
                if(daily != null){
                    // Grade "1" maps to praise and "2" to good. "3" and any other value, including
                    // null, fall to the criticism text and image.
                    if("1".equals(daily.getAppraiseGrade())){
                        tv_daily.setText("表扬");
                        iv_daily.setImageResource(R.drawable.daily_praise);
                    }else if("2".equals(daily.getAppraiseGrade())){
                        tv_daily.setText("良好");
                        iv_daily.setImageResource(R.drawable.daily_good);
                    }else if("3".equals(daily.getAppraiseGrade())){
                        tv_daily.setText("批评");
                        iv_daily.setImageResource(R.drawable.daily_criticism);
                    }else{
                        tv_daily.setText("批评");
                        iv_daily.setImageResource(R.drawable.daily_criticism);
                    }
                    tv_daily_content.setText(daily.getAppraiseComment());
                    // The name and the date are separated by four spaces, and the timestamp is
                    // formatted as yyyy-MM-dd.
                    tv_name.setText(daily.getStudName() + "    " + DateUtils.timestamp2String(daily.getAppraiseDate(),"yyyy-MM-dd"));
                }
            }

            @Override
            public void fail(String msg) {
                ToastUtil.showToast(DailyDetailActivity.this,msg);
            }
        });
    }
}
