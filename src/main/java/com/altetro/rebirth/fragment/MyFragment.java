/*
 * Shows the stored user's name, school, class and avatar, and routes taps on five rows to other
 * screens. onActivityCreated binds views and clicks. refresh reads the stored values and runs on
 * every resume, so changes made on the opened screens show on return. onClick picks the target
 * activity by the tapped row's id. A static self exposes the live instance and is cleared on
 * destroy only if it still points here.
 */
package com.altetro.rebirth.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.circle.ClassCircleActivity;
import com.altetro.rebirth.activity.contact.ContactDetailActivity;
import com.altetro.rebirth.activity.individual.IndividualNoticeActivity;
import com.altetro.rebirth.activity.individual.QRCodeActivity;
import com.altetro.rebirth.activity.individual.SettingActivity;
import com.altetro.rebirth.base.BaseFragment;
import com.altetro.rebirth.utils.Utils;

/**
 * 我的: one's name, class and avatar (opening one's own detail page), the class QR code, the class
 * circle, system notices and settings.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    public static MyFragment self;

    private ImageView iv_avatar;
    private TextView tv_name;
    private TextView tv_class;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_my, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        self = this;
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_class = (TextView) findViewById(R.id.tv_class);
        // All five rows share this fragment as listener; onClick tells them apart by id.
        for (int id : new int[] {R.id.rl_info, R.id.rl_qrcode, R.id.rl_class_circle, R.id.rl_notice, R.id.rl_setting}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /** Shows the stored user and class again (after login data or the profile changed). */
    public void refresh() {
        tv_name.setText(spu.getString("userName"));
        String className = spu.getString("class_name");
        // With no class name the placeholder string is shown; otherwise school and class are
        // joined by one space, e.g. school S and class C give "S C".
        tv_class.setText(Utils.isEmpty(className) ? getString(R.string.my_no_class)
                : spu.getString("school_name") + " " + className);
        ImageLoaderUtils.displayImg(getActivity(), iv_avatar, spu.getString("avatarUrl"), null, R.drawable.default_avatar);
    }

    /** Also after one's profile was edited. */
    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onActivityCreated, so the views that refresh writes to are already
        // bound.
        refresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        if (id == R.id.rl_info) {
            intent = new Intent(getActivity(), ContactDetailActivity.class);
            // Opens the contact detail page for one's own userId.
            intent.putExtra("contactUserId", spu.getString("userId"));
        } else if (id == R.id.rl_qrcode) {
            intent = new Intent(getActivity(), QRCodeActivity.class);
        } else if (id == R.id.rl_class_circle) {
            intent = new Intent(getActivity(), ClassCircleActivity.class);
        } else if (id == R.id.rl_notice) {
            intent = new Intent(getActivity(), IndividualNoticeActivity.class);
        } else {
            // Any id not matched above, which here is rl_setting, opens settings.
            intent = new Intent(getActivity(), SettingActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (self == this) {
            self = null;
        }
    }
}
