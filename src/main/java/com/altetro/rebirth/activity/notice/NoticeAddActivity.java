/*
 * Hosts NoticeAddFragment for composing a notice and forwards the title bar's "发布" tap to it
 * through the NoticeListener interface. initUI adds the fragment and then registers it as the
 * listener, so the tap reaches the fragment's publishNotice.
 */
package com.altetro.rebirth.activity.notice;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.publishmessage.PublishMessageActicity;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.fragment.NoticeAddFragment;

/**
 * 教学互动-发布通知界面
 */
public class NoticeAddActivity extends BaseActivity {

    /**
     * Null until initUI calls setNoticeListener; the publish click depends on it being set by
     * then.
     */
    private PublishMessageActicity.NoticeListener noticeListener;
    private NoticeAddFragment noticeAddFragment;
    private TextView tv_right;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_add);

        initUI();
    }

    private void initUI() {
        tv_title.setText("发布通知");

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("发布");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing itself happens in the registered listener; this activity only passes
                // the tap on.
                noticeListener.publishNotice();
            }
        });

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        noticeAddFragment = new NoticeAddFragment();
        // The fragment replaces whatever is in fl_container.
        transaction.replace(R.id.fl_container, noticeAddFragment);
        transaction.commit();
        // The fragment object is passed as the listener, so NoticeAddFragment must implement
        // PublishMessageActicity.NoticeListener.
        setNoticeListener(noticeAddFragment);
    }
    public void setNoticeListener(PublishMessageActicity.NoticeListener listener){
        noticeListener=listener;
    }
}
