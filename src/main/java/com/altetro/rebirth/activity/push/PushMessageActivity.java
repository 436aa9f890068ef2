/*
 * Shows the user's push messages fetched from the server and opens the screen that matches a
 * tapped message. onCreate first asks the server to update the read count; when HomeFragment.self
 * exists, this refreshes the home page's unread count. It then builds the views and fetches the
 * list, and the fetch must follow initUI because its callback uses the list view, the empty view
 * and the adapter. A tap routes on bizType to a target activity, passing bizId or fields from
 * extmsg. The title-bar button asks the server to delete the user's messages and then shows the
 * empty view.
 */
package com.altetro.rebirth.activity.push;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.attendance.AttendanceDetailActivity;
import com.altetro.rebirth.activity.attendance.AttendanceTeacherActivity;
import com.altetro.rebirth.activity.attendance.LeaveParentActivity;
import com.altetro.rebirth.activity.attendance.LeaveTeacherActivity;
import com.altetro.rebirth.activity.contact.NewcomerActivity;
import com.altetro.rebirth.activity.daytoday.DailyDetailActivity;
import com.altetro.rebirth.activity.dormattendance.DormActivity;
import com.altetro.rebirth.activity.dormattendance.DormStudentActivity;
import com.altetro.rebirth.activity.evaluate.EvaluateActivity;
import com.altetro.rebirth.activity.homework.HomeWorkDetailActivity;
import com.altetro.rebirth.activity.homework.OnlineHomeworkDetailActivity;
import com.altetro.rebirth.activity.individual.IndividualNoticeActivity;
import com.altetro.rebirth.activity.notice.NoticeDetailActivity;
import com.altetro.rebirth.activity.payment.PaymentDetailActivity;
import com.altetro.rebirth.activity.photoattendance.PhotoAttendancePushDetailActivity;
import com.altetro.rebirth.activity.pub.WebViewActivity;
import com.altetro.rebirth.activity.push.adapter.PushMessageAdapter;
import com.altetro.rebirth.activity.score.ExamActivity;
import com.altetro.rebirth.activity.vote.VoteDetailActivity;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.bean.PushMessage;
import com.altetro.rebirth.fragment.HomeFragment;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PushMessageActivity extends BaseActivity {

    private TextView tv_right;
    private TextView tv_no_data;
    private ListView lv_push_message;
    
    /**
     * Each successful fetch replaces this list with a new one, and the adapter receives it only
     * when it is not empty.
     */
    private List<PushMessage> pushMessageList = new ArrayList<PushMessage>();
    private PushMessageAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message);
        updateReadNum();
        initUI();
        queryPushMessage();
    }

    private void initUI() {
        tv_title.setText("最新通知");
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("清空");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPushMessage();
            }
        });
        lv_push_message = (ListView) findViewById(R.id.lv_push_message);
        lv_push_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each branch below handles one bizType, and a type with no branch, such as 4 or
                // 9, makes the tap do nothing. Branches that read extmsg also do nothing when it
                // is null.
                PushMessage message = (PushMessage) parent.getItemAtPosition(position);
                if (message.bizType == 1) {
                    // 校园公告
                    Intent mIntent = new Intent(PushMessageActivity.this, NoticeDetailActivity.class);
                    mIntent.putExtra("id", message.bizId);
                    startActivity(mIntent);
                } else if (message.bizType == 2) {
                    // 每日作业
                    Intent mIntent = new Intent(PushMessageActivity.this, HomeWorkDetailActivity.class);
                    mIntent.putExtra("id", message.bizId);
                    // The homework and vote detail screens are both told, through fromPush, that
                    // they were opened from a push message.
                    mIntent.putExtra("fromPush", true);
                    startActivity(mIntent);
                } else if (message.bizType == 3) {
                    // 校园日报
                    Intent mIntent = new Intent(PushMessageActivity.this, DailyDetailActivity.class);
                    mIntent.putExtra("id", message.bizId);
                    startActivity(mIntent);
                } else if (message.bizType == 7) {
                    // 通讯录-新生入学
                    Intent mIntent = new Intent(PushMessageActivity.this, NewcomerActivity.class);
                    startActivity(mIntent);
                } else if (message.bizType == 8) {
                    // 一对一通知
                    Intent mIntent = new Intent(PushMessageActivity.this, IndividualNoticeActivity.class);
                    startActivity(mIntent);
                } else if (message.bizType == 10) {
                    // 考勤
                    Intent mIntent = new Intent(PushMessageActivity.this, AttendanceDetailActivity.class);
                    mIntent.putExtra("id", message.bizId);
                    startActivity(mIntent);
                } else if (message.bizType == 20) {
                    // 教师考勤
                    if (message.extmsg != null) {
                        Intent mIntent = new Intent(PushMessageActivity.this, AttendanceTeacherActivity.class);
                        mIntent.putExtra("classId", message.extmsg.classid);
                        mIntent.putExtra("curTime", message.extmsg.intdate);
                        mIntent.putExtra("isPush", true);
                        startActivity(mIntent);
                    }
                } else if (message.bizType == 13) {
                    // 照片消息
                    Intent mIntent = new Intent(PushMessageActivity.this, PhotoAttendancePushDetailActivity.class);
                    mIntent.putExtra("id", message.bizId);
                    startActivity(mIntent);
                } else if (message.bizType == 14) {
                    // 缴费
                    Intent mIntent = new Intent(PushMessageActivity.this, PaymentDetailActivity.class);
                    // Payment and online homework put the id under their own keys, orderId and
                    // workId, through Integer.valueOf instead of passing bizId as it is.
                    mIntent.putExtra("orderId", Integer.valueOf(message.bizId));
                    startActivity(mIntent);
                } else if (message.bizType == 21) {
                    // 调查投票
                    Intent mIntent = new Intent(PushMessageActivity.this, VoteDetailActivity.class);
                    mIntent.putExtra("id", message.bizId);
                    mIntent.putExtra("fromPush", true);
                    startActivity(mIntent);
                } else if (message.bizType == 22) {
                    // 成绩考试
                    Intent mIntent = new Intent(PushMessageActivity.this, ExamActivity.class);
                    // The intent is built first but started only when extmsg exists, since classId
                    // and the student id both come from it.
                    if (message.extmsg != null) {
                        mIntent.putExtra("classId", message.extmsg.classid);
                        mIntent.putExtra("userId", message.extmsg.stuid);
                        startActivity(mIntent);
                    }
                } else if (message.bizType == 23) {
                    // 在线作业
                    Intent mIntent = new Intent(PushMessageActivity.this, OnlineHomeworkDetailActivity.class);
                    mIntent.putExtra("workId", Integer.valueOf(message.bizId));
                    startActivity(mIntent);
                } else if (message.bizType == 25) {
                    // 测评
                    Intent mIntent = new Intent(PushMessageActivity.this, EvaluateActivity.class);
                    startActivity(mIntent);
                } else if (message.bizType == 26) {
                    // 请假（教师）
                    if (message.extmsg != null) {
                        Intent mIntent = new Intent(PushMessageActivity.this, LeaveTeacherActivity.class);
                        mIntent.putExtra("classId", message.extmsg.classid);
                        startActivity(mIntent);
                    }
                } else if (message.bizType == 27) {
                    // 请假（家长）
                    if (message.extmsg != null) {
                        Intent mIntent = new Intent(PushMessageActivity.this, LeaveParentActivity.class);
                        mIntent.putExtra("studentId", message.extmsg.stuid);
                        startActivity(mIntent);
                    }
                } else if (message.bizType == 29) {
                    // 宿舍考勤（家长）
                    if (message.extmsg != null) {
                        Intent mIntent = new Intent(PushMessageActivity.this, DormStudentActivity.class);
                        mIntent.putExtra("studentId", message.extmsg.stuid);
                        mIntent.putExtra("studentName", message.extmsg.stuname);
                        startActivity(mIntent);
                    }
                } else if (message.bizType == 30) {
                    // 通知老师宿舍
                    Intent mIntent = new Intent(PushMessageActivity.this, DormActivity.class);
                    // Opens the dorm screen with the fixed role id "3"; no field of the message is
                    // passed.
                    mIntent.putExtra("roleId", "3");
                    startActivity(mIntent);
                } else if (message.bizType == 31) {
                    // OA审批
                    if (message.extmsg != null) {
                        Intent mIntent = new Intent(PushMessageActivity.this, WebViewActivity.class);
                        // The parameters are joined with &, so userId and schoolId are added to
                        // whatever query BaseApplication.oaUrl already holds. schoolId comes from
                        // extmsg and userId from spu.
                        mIntent.putExtra("url", BaseApplication.oaUrl + "&userId=" + spu.getString("userId") + "&schoolId=" + message.extmsg.schid);
                        startActivity(mIntent);
                    }
                } else if (message.bizType == 33) {
                    // 出入校管理
                    Intent mIntent = new Intent(PushMessageActivity.this, WebViewActivity.class);
                    // Unlike the OA case, this URL starts its own query with ? and carries bizId
                    // as id.
                    mIntent.putExtra("url", BaseApplication.outInUrl + "?id=" + message.bizId);
                    startActivity(mIntent);
                }
            }
        });
        // Created empty; queryPushMessage hands it the list once a fetch returns messages.
        mAdapter = new PushMessageAdapter(this);
        lv_push_message.setAdapter(mAdapter);
        
        // Only the request callbacks make this the list's empty view, either when a fetch returns
        // nothing or when a clear succeeds.
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
    }

    /**
     * Sends the user id to the read-count endpoint. On success the home page, if one exists,
     * reloads its unread count. A failure is ignored, so that count keeps its old value.
     */
    private void updateReadNum() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", spu.getString("userId"));
        VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_UPDATE_READ_NUM, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject jObject) {
                // self is a static reference that can be null when no home page instance exists,
                // and this check skips the refresh in that case.
                if (HomeFragment.self != null) {
                    HomeFragment.self.refreshUnread();
                }
            }
            
            @Override
            public void fail(String error) {
                
            }
        });
    }

    private void clearPushMessage() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", spu.getString("userId"));
        VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_DELETE_PUSH_MESSAGE, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject jObject) {
                // Empties the local copy of the list and makes the list view show the empty-data
                // text.
                pushMessageList.clear();
                lv_push_message.setEmptyView(tv_no_data);
            }

            @Override
            public void fail(String message) {
                // Shows the server's error text as a toast and leaves the list as it was.
                ToastUtil.showToast(PushMessageActivity.this, message);
            }
        });
    }

    /**
     * Public, so it can be called again to reload; each success replaces the list with the
     * server's current one.
     */
    public void queryPushMessage() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", spu.getString("userId"));
        VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_FIND_MESSAGE_LIST, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject jObject) {
                pushMessageList.clear();
                // getList pulls the list's JSON text out of the response, and Gson turns it into
                // PushMessage objects. The result replaces the field, so the clear above affects
                // only the old list instance.
                String listJsonStr = VolleyUtil.getList(jObject);
                pushMessageList = GsonUtil.toArrayListfromJson(listJsonStr, new TypeToken<ArrayList<PushMessage>>(){}.getType());
                // A null or empty result sets the empty view and leaves the adapter's earlier
                // contents in place; only a non-empty list reaches the adapter.
                if (Utils.listIsNullOrEmpty(pushMessageList)) {
                    lv_push_message.setEmptyView(tv_no_data);
                } else {
                    mAdapter.setList(pushMessageList);
                }
            }
            
            @Override
            public void fail(String message) {
                ToastUtil.showToast(PushMessageActivity.this, message);
            }
        });
    }
}
