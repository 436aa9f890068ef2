/*
 * Hosts the add-homework form as a fragment and publishes it from the title bar. The publish
 * button forwards to HomeworkAddFragment through PublishMessageActicity.HomeworkListener, which
 * the fragment must implement because it is passed to setHomeworkListener.
 */
package com.altetro.rebirth.activity.homework;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.publishmessage.PublishMessageActicity;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.fragment.HomeworkAddFragment;

/**
 * 类名称：HomeworkAddActivity
 * 类描述：教学互动-- 添加作业
 */
public class HomeworkAddActivity extends BaseActivity {
    private TextView tv_right;
    private HomeworkAddFragment homeworkAddFragment;
    /**
     * Points at the hosted fragment. The publish click calls it without a null check.
     */
    private PublishMessageActicity.HomeworkListener homeworkListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_add);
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
                // The fragment does the actual publishing, and this activity only relays the tap.
                homeworkListener.publishHomework();
            }
        });

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        homeworkAddFragment = new HomeworkAddFragment();
        // Uses replace, so any fragment already in fl_container is swapped out instead of stacked.
        transaction.replace(R.id.fl_container, homeworkAddFragment);
        transaction.commit();
        // Assigned during onCreate, before the user can tap publish, so the listener is already
        // set.
        setHomeworkListener(homeworkAddFragment);

    }

    public void setHomeworkListener(PublishMessageActicity.HomeworkListener homeworkListener) {
        this.homeworkListener = homeworkListener;
    }

}
