/*
 * onCreate reads workId, builds an expandable chapter list whose adapter is told whether the
 * stored role is a parent or student, and calls queryDetail. The detail response fills the cover,
 * name, description and the adapter's chapters. A chapter click goes to openChapter, which sends
 * the read record and, without waiting for it, opens the attachment chosen by file extension.
 * tv_title, spu and loadingDialogUtil are inherited fields.
 */
package com.altetro.rebirth.activity.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.homework.adapter.ChapterAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.Chapter;
import com.altetro.rebirth.bean.OnlineHomework;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.velroro.utils.ImageLoaderUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 线上作业详情 (int extra workId): cover, name, description and the chapters. Opening a chapter
 * records it as read (URL_ADD_USER_CHAPTER_REL) and shows its attachment: a PDF in
 * DocDetailActivity, a video in VideoDetailActivity.
 */
public class OnlineHomeworkDetailActivity extends BaseActivity {

    private int workId;
    private ImageView iv_surface;
    private TextView tv_work_name, tv_description;
    private ChapterAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_homework_detail);
        // workId is 0 when the extra is missing; the detail request is still sent with that id.
        workId = getIntent().getIntExtra("workId", 0);
        tv_title.setText("线上作业");
        iv_surface = (ImageView) findViewById(R.id.iv_surface);
        tv_work_name = (TextView) findViewById(R.id.tv_work_name);
        tv_description = (TextView) findViewById(R.id.tv_description);
        ExpandableListView elv_chapter = (ExpandableListView) findViewById(R.id.elv_chapter);
        elv_chapter.setGroupIndicator(null);
        mAdapter = new ChapterAdapter(this, Utils.isParentOrStudent(spu.getString("role_id")));
        elv_chapter.setAdapter(mAdapter);
        elv_chapter.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                openChapter((Chapter) mAdapter.getChild(groupPosition, childPosition));
                // Returning true marks the click as handled.
                return true;
            }
        });
        queryDetail();
    }

    private void queryDetail() {
        // The dialog is hidden in both success and fail, so every finished request closes it.
        loadingDialogUtil.show("");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", workId);
        params.put("userId", spu.getString("userId"));
        VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_ONLINE_HOMEWORK_DETAIL, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject obj) {
                loadingDialogUtil.hide();
                // A null parse result returns early, leaving the cover, texts and chapter list as
                // they were.
                OnlineHomework work = GsonUtil.fromJson(VolleyUtil.getData(obj), OnlineHomework.class);
                if (work == null) {
                    return;
                }
                ImageLoaderUtils.displayImg(OnlineHomeworkDetailActivity.this, iv_surface, work.surfaceUrl, null,
                        R.drawable.default_cover_homework);
                tv_work_name.setText(work.workName);
                tv_description.setText(work.workDescription);
                mAdapter.setList(work.chapterDtoList);
            }

            @Override
            public void fail(String msg) {
                loadingDialogUtil.hide();
                ToastUtil.showToast(OnlineHomeworkDetailActivity.this, msg);
            }
        });
    }

    /**
     * chapter is final so the request callback can capture it.
     */
    private void openChapter(final Chapter chapter) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("workId", workId);
        params.put("chapterId", chapter.id);
        params.put("userId", spu.getString("userId"));
        // The response is not awaited: the attachment screen opens right after this call, a
        // success redraws the list later, and a failure only shows a toast.
        VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_ADD_USER_CHAPTER_REL, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject obj) {
                // Marks the chapter read locally and redraws the list, so the row changes without
                // reloading the detail.
                chapter.hadRead = Chapter.STATUS_SCANED;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(String msg) {
                ToastUtil.showToast(OnlineHomeworkDetailActivity.this, msg);
            }
        });
        String url = chapter.attachmentUrl;
        // A chapter without an attachment is only recorded as read.
        if (Utils.isEmpty(url)) {
            return;
        }
        // The check ignores case, so "Lesson.PDF" opens in DocDetailActivity; any other name, such
        // as ".mp4" or one with no extension, goes to VideoDetailActivity.
        Intent intent = new Intent(this, url.toLowerCase().endsWith(".pdf") ? DocDetailActivity.class : VideoDetailActivity.class);
        // VideoDetailActivity reads its address from this "url" extra.
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
