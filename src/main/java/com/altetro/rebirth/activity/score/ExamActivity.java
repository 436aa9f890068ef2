/*
 * Shows a paged list of exams and, on a tap, either opens a teacher detail screen or fetches one
 * student's score detail and shows it in a full-screen popup. onCreate reads classId and userId
 * from the intent. When classId is empty, the request identity comes from values stored in spu,
 * chosen by role_id; otherwise the intent values are used. queryExamList and queryScoreDetail send
 * requests through VolleyUtil, and their callbacks update the shared fields examList, pageNum and
 * studentExam. The popup is built on first display and reused; it can share or save a screenshot
 * of its scrolling content and dims the window while open.
 */
package com.altetro.rebirth.activity.score;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroro.utils.BitmapUtil;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.score.adapter.ExamAdapter;
import com.altetro.rebirth.activity.score.adapter.ScoreAdapter;
import com.altetro.rebirth.activity.score.bean.ExamInfo;
import com.altetro.rebirth.activity.score.bean.StudentExam;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.BitmapUtils;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.UmengShareUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.MaxHeightScrollView;
import com.altetro.rebirth.view.XListView;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExamActivity extends BaseActivity {

    /**
     * Created and SSO-initialised in onCreate; used by the share button and by onActivityResult.
     */
    private UmengShareUtil umengShareUtil;
    private XListView lv_exam;
    private ExamAdapter mAdapter;
    private String classId, userId;
    /**
     * The exam tapped most recently; queryScoreDetail reads it from here, so it must be set before
     * that call.
     */
    private ExamInfo examInfo;
    /**
     * Result of the last successful detail query; showPopupWindow renders it.
     */
    private StudentExam studentExam;
    /**
     * Rows accumulated across pages; it is cleared only when a page-1 response arrives.
     */
    private List<ExamInfo> examList = new ArrayList<ExamInfo>();
    /**
     * Page index starting at 1; refresh resets it, load-more raises it and a failure rolls it
     * back.
     */
    private int pageNum = 1;
    /**
     * Sent as the page size and also used to decide whether another page may exist.
     */
    private int pageSize = 20;
    /**
     * Stays null until the first showPopupWindow call builds it.
     */
    PopupWindow popupWindow;
    private MaxHeightScrollView sv_content;
    private TextView tv_share, tv_save;
    private TextView tv_exam_name;
    private TextView tv_class_rank, tv_grade_rank, tv_class_avg, tv_grade_avg;
    private TextView tv_total, tv_class_total_avg, tv_grade_total_avg, tv_class_total_rank, tv_grade_total_rank;
    private TextView tv_school_name;
    private ScoreAdapter mScoreAdapter;
    private ListView lv_score;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);
        umengShareUtil = new UmengShareUtil(this);
        umengShareUtil.initSocialSSO();
        // These extras may be absent; an empty classId switches both queries to the
        // stored-identity mode.
        classId = getIntent().getStringExtra("classId");
        userId = getIntent().getStringExtra("userId");
        initUI();
        queryExamList();
    }

    private void initUI() {
        tv_title.setText("成绩查询");
        lv_exam = (XListView) findViewById(R.id.lv_exam);
        // Load-more stays off until a full page has arrived.
        lv_exam.setPullLoadEnable(false);
        lv_exam.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the success handler clear examList, so refreshed data
                // replaces the old rows instead of being appended.
                pageNum = 1;
                queryExamList();
            }

            @Override
            public void onLoadMore() {
                // The page number is raised before the request and is rolled back on failure,
                // so a failed load-more retries that page on the next try.
                pageNum++;
                queryExamList();
            }
        });
        lv_exam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ExamInfo examInfo = (ExamInfo) adapterView.getItemAtPosition(position);
                // Only when no classId was passed and role_id is neither "2" nor "1" does the
                // teacher screen open. For example, role_id "3" with no classId opens
                // ExamDetailTeacherActivity, while role_id "2" or any passed classId loads the
                // score popup.
                if (Utils.isEmpty(classId) && !"2".equals(spu.getString("role_id")) && !"1".equals(spu.getString("role_id"))) {
                    Intent intent = new Intent(ExamActivity.this, ExamDetailTeacherActivity.class);
                    intent.putExtra("examInfo", examInfo);
                    startActivity(intent);
                } else {
                    // Stored on the field because queryScoreDetail takes its exam id from there,
                    // not from a parameter.
                    ExamActivity.this.examInfo = examInfo;
                    queryScoreDetail();
                }
            }
        });
        mAdapter = new ExamAdapter(this);
        lv_exam.setAdapter(mAdapter);
    }

    private void queryExamList() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("schoolId", spu.getString("school_id"));
        // With no classId, the class comes from stored values. Role "2" queries as userType "1"
        // with child_id, and any other role sends its own role_id and userId. With a classId from
        // the intent, the query is always userType "1" with the intent's userId.
        if (Utils.isEmpty(classId)) {
            params.put("classId", spu.getString("class_id"));
            if ("2".equals(spu.getString("role_id"))) {
                params.put("userType", "1");
                params.put("userId", spu.getString("child_id"));
            } else {
                params.put("userType", spu.getString("role_id"));
                params.put("userId", spu.getString("userId"));
            }
        } else {
            params.put("classId", classId);
            params.put("userType", "1");
            params.put("userId", userId);
        }
        // pageNum is read when the request is built; callbacks test it again when the response
        // arrives.
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_SCORE_LIST, params, new VolleyUtil.IData() {

            @Override
            public void success(JSONObject obj) {
                // Both indicators are stopped whichever gesture started the request.
                lv_exam.stopLoadMore();
                lv_exam.stopRefresh();

                List<ExamInfo> list = GsonUtil.toArrayListfromJson(VolleyUtil.getList(obj), new TypeToken<ArrayList<ExamInfo>>() {
                }.getType());
                // A page-1 response replaces the list; later pages are appended to it.
                if (pageNum == 1) {
                    examList.clear();
                }
                // A full page means more may follow. With pageSize 20, a page of 20 rows enables
                // load-more; 13 rows or a null list disables it, treating that page as the last.
                if (list != null && list.size() == pageSize) {
                    lv_exam.setPullLoadEnable(true);
                } else {
                    lv_exam.setPullLoadEnable(false);
                }
                // A null or empty page adds nothing, but an empty first page still leaves the list
                // empty because of the clear above.
                if (!Utils.listIsNullOrEmpty(list)) {
                    examList.addAll(list);
                }
                // The same examList instance is handed to the adapter after every page.
                mAdapter.setList(examList);
            }

            @Override
            public void fail(String msg) {
                lv_exam.stopLoadMore();
                lv_exam.stopRefresh();
                // This rollback pairs with the increment in onLoadMore and never drops below 1.
                // For example, if page 3 fails, pageNum returns to 2.
                if (pageNum > 1) {
                    pageNum--;
                }
                ToastUtil.showToast(ExamActivity.this, msg);
            }
        });
    }

    private void queryScoreDetail() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Relies on examInfo already being set by the item click handler.
        params.put("examId", examInfo.id);
        // Follows the same identity rules as queryExamList, except that userType is always "1".
        if (Utils.isEmpty(classId)) {
            params.put("classId", spu.getString("class_id"));
            if ("2".equals(spu.getString("role_id"))) {
                params.put("userId", spu.getString("child_id"));
            } else {
                params.put("userId", spu.getString("userId"));
            }
        } else {
            params.put("classId", classId);
            params.put("userId", userId);
        }
        params.put("userType", "1");
        VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_SCORE_DETIAL_PARENT, params, new VolleyUtil.IData() {

            @Override
            public void success(JSONObject obj) {
                String data = VolleyUtil.getData(obj);
                // Each success replaces studentExam and then shows the popup anchored on the exam
                // list.
                studentExam = GsonUtil.fromJson(data, StudentExam.class);
                showPopupWindow(lv_exam);
            }

            @Override
            public void fail(String msg) {
                ToastUtil.showToast(ExamActivity.this, msg);
            }
        });
    }

    /**
     * Runs once, on first display. It fills every popup view field, so showPopupWindow must call
     * it before touching those views.
     */
    private void initPopupWindow() {
        popupWindow = new PopupWindow();
        View v = LayoutInflater.from(this).inflate(R.layout.activity_exam_detail_parent, null);
        RelativeLayout rl_root = (RelativeLayout) v.findViewById(R.id.rl_root);
        // Any touch on the root layout dismisses the popup and consumes the event.
        rl_root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                popupWindow.dismiss();
                return true;
            }
        });
        sv_content = (MaxHeightScrollView) v.findViewById(R.id.sv_content);
        tv_exam_name = (TextView) v.findViewById(R.id.tv_exam_name);
        tv_class_rank = (TextView) v.findViewById(R.id.tv_class_rank);
        tv_grade_rank = (TextView) v.findViewById(R.id.tv_grade_rank);
        tv_class_avg = (TextView) v.findViewById(R.id.tv_class_avg);
        tv_grade_avg = (TextView) v.findViewById(R.id.tv_grade_avg);
        tv_total = (TextView) v.findViewById(R.id.tv_total);
        tv_class_total_avg = (TextView) v.findViewById(R.id.tv_class_total_avg);
        tv_grade_total_avg = (TextView) v.findViewById(R.id.tv_grade_total_avg);
        tv_class_total_rank = (TextView) v.findViewById(R.id.tv_class_total_rank);
        tv_grade_total_rank = (TextView) v.findViewById(R.id.tv_grade_total_rank);
        tv_school_name = (TextView) v.findViewById(R.id.tv_school_name);
        lv_score = (ListView) v.findViewById(R.id.lv_score);
        mScoreAdapter = new ScoreAdapter(this);
        lv_score.setAdapter(mScoreAdapter);
        tv_share = (TextView) v.findViewById(R.id.tv_share);
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text arguments are empty, so only a screenshot of the scroll content is
                // shared.
                umengShareUtil.setShareContent("", "", "", Utils.shotScrollView(sv_content));
                umengShareUtil.openShare();
            }
        });
        tv_save = (TextView) v.findViewById(R.id.tv_save);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap bitmap = Utils.shotScrollView(sv_content);
                // The file name is the current time to the second plus ".png", so two saves in the
                // same second use the same name.
                String path = BitmapUtils.saveBitmap(ExamActivity.this, bitmap, DateUtils.dateToString(new Date(), "yyyyMMddHHmmss") + ".png");
                // An empty path returned by saveBitmap is treated as failure.
                if (Utils.isEmpty(path)) {
                    ToastUtil.showToast(ExamActivity.this, "保存失败");
                } else {
                    ToastUtil.showToast(ExamActivity.this, "图片已保存（手机相册 > photo）");
                    //发送广播，通知系统照片收录这个文件
                    BitmapUtil.galleryAddPic(ExamActivity.this, path);
                }
            }
        });
        popupWindow.setContentView(v);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable because PopupWindow on
        // older platform versions needs one for outside touches and the back key to dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Sized to the full screen dimensions held by BaseApplication.
        popupWindow.setWidth(BaseApplication.screenWidth);
        popupWindow.setHeight(BaseApplication.screenHeight);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.5 dimming applied in showPopupWindow.
                setBackgroundAlpha(1f);
            }
        });
    }

    private void showPopupWindow(View parent) {
        if (popupWindow == null) {
            initPopupWindow();
        }
        // showPage selects the layout of both the score rows and the header. 1 shows class ranks,
        // 2 shows class averages, 3 shows class and grade ranks, and 4 shows class and grade
        // averages. Any other value hides all eight rank and average views.
        mScoreAdapter.setType(studentExam.showPage);
        mScoreAdapter.setList(studentExam.scoreList);
        tv_exam_name.setText(studentExam.examName);
        if (1 == studentExam.showPage) {
            tv_class_rank.setVisibility(View.VISIBLE);
            tv_grade_rank.setVisibility(View.GONE);
            tv_class_avg.setVisibility(View.GONE);
            tv_grade_avg.setVisibility(View.GONE);
            tv_class_total_rank.setVisibility(View.VISIBLE);
            tv_grade_total_rank.setVisibility(View.GONE);
            tv_class_total_avg.setVisibility(View.GONE);
            tv_grade_total_avg.setVisibility(View.GONE);
        } else if (2 == studentExam.showPage) {
            tv_class_rank.setVisibility(View.GONE);
            tv_grade_rank.setVisibility(View.GONE);
            tv_class_avg.setVisibility(View.VISIBLE);
            tv_grade_avg.setVisibility(View.GONE);
            tv_class_total_rank.setVisibility(View.GONE);
            tv_grade_total_rank.setVisibility(View.GONE);
            tv_class_total_avg.setVisibility(View.VISIBLE);
            tv_grade_total_avg.setVisibility(View.GONE);
        } else if (3 == studentExam.showPage) {
            tv_class_rank.setVisibility(View.VISIBLE);
            tv_grade_rank.setVisibility(View.VISIBLE);
            tv_class_avg.setVisibility(View.GONE);
            tv_grade_avg.setVisibility(View.GONE);
            tv_class_total_rank.setVisibility(View.VISIBLE);
            tv_grade_total_rank.setVisibility(View.VISIBLE);
            tv_class_total_avg.setVisibility(View.GONE);
            tv_grade_total_avg.setVisibility(View.GONE);
        } else if (4 == studentExam.showPage) {
            tv_class_rank.setVisibility(View.GONE);
            tv_grade_rank.setVisibility(View.GONE);
            tv_class_avg.setVisibility(View.VISIBLE);
            tv_grade_avg.setVisibility(View.VISIBLE);
            tv_class_total_rank.setVisibility(View.GONE);
            tv_grade_total_rank.setVisibility(View.GONE);
            tv_class_total_avg.setVisibility(View.VISIBLE);
            tv_grade_total_avg.setVisibility(View.VISIBLE);
        } else {
            tv_class_rank.setVisibility(View.GONE);
            tv_grade_rank.setVisibility(View.GONE);
            tv_class_avg.setVisibility(View.GONE);
            tv_grade_avg.setVisibility(View.GONE);
            tv_class_total_rank.setVisibility(View.GONE);
            tv_grade_total_rank.setVisibility(View.GONE);
            tv_class_total_avg.setVisibility(View.GONE);
            tv_grade_total_avg.setVisibility(View.GONE);
        }
        // Text is set even on views hidden above, so switching the mode later needs no new text.
        tv_total.setText(studentExam.totalScore);
        tv_class_total_rank.setText(studentExam.classRank);
        tv_grade_total_rank.setText(studentExam.examRank);
        tv_class_total_avg.setText(studentExam.classAvgTotalScore);
        tv_grade_total_avg.setText(studentExam.gradeAvgTotalScore);
        // The school name comes from stored values, not from the detail response.
        tv_school_name.setText(spu.getString("school_name"));
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        // Dims the activity window to half while the popup shows; the dismiss listener sets it
        // back to 1.
        setBackgroundAlpha(0.5f);
    }

    /**
     * Changes the alpha attribute of this activity's window: 1f is fully opaque and 0.5f is half
     * transparent.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looks up an SSO handler by request code and passes the result to it; results with no
        // matching handler are ignored.
        UMSsoHandler ssoHandler = umengShareUtil.getmController().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
