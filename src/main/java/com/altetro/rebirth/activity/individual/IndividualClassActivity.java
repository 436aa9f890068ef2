/*
 * Shows the class layout and sets the screen title; the screen loads no data and registers no
 * handlers of its own.
 */
package com.altetro.rebirth.activity.individual;

import android.os.Bundle;

import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;

public class IndividualClassActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_belong_class);

        initView();
    }

    private void initView() {
        setTitle("所在班级");
    }

}
