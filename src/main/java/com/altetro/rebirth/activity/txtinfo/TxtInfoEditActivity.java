/*
 * Empty screen that only inflates activity_txt_info_edit and adds no behaviour of its own to
 * BaseActivity.
 */
package com.altetro.rebirth.activity.txtinfo;

import android.os.Bundle;

import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;

public class TxtInfoEditActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt_info_edit);
    }
}
