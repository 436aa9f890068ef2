/*
 * Shows text-information entries in a tabbed pager with one tab per type fetched from the server,
 * and drives the add flow. initUI first installs an adapter over an empty list so the pager is
 * valid before any request returns. queryTypeList then replaces both the list and the adapter and
 * binds the tab strip. The add button starts media picking, and that result is forwarded to
 * TxtInfoAddActivity. When that screen returns OK, the OnRefreshListener is told to reload; it
 * stays null until setOnRefreshListener is called.
 */
package com.altetro.rebirth.activity.txtinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.material.bean.Material;
import com.altetro.rebirth.activity.txtinfo.entity.TypeInfo;
import com.altetro.rebirth.activity.txtinfo.fragment.TxtInfoFragment;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 文本信息
 */
public class TxtInfoActivity extends BaseActivity {

    /**
     * These request codes tell onActivityResult which of the two add steps has finished: picking
     * photos (1) or adding the entry (2).
     */
    public static final int REQUEST_CODE_PICK_PHOTO = 1;
    public static final int REQUEST_CODE_TXT_INFO_ADD = 2;

    private ViewPager viewPager;
    private MyPagerAdapter mAdapter;
    private PagerSlidingTabStrip tabs;

    private ImageView iv_right;

    /**
     * Holds the tab types. When the server list arrives the field is reassigned rather than
     * mutated, so the adapter built in initUI keeps pointing at the old empty list.
     */
    private List<TypeInfo> typeList = new ArrayList<>();

    private OnRefreshListener onRefreshListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt_info);
        initUI();
    }

    private void initUI() {
        tv_title.setText("文本信息");
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TxtInfoActivity.this, PickMediaActivity.class);
                intent.putExtra("mediaType", "img");
                startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
            }
        });
        iv_right.setImageResource(R.drawable.nav_add);
        // The add button is switched on only when the stored "addTxtInfo" flag is true. Otherwise
        // its visibility stays as the layout declares it.
        if (spu.getBoolean("addTxtInfo", false)) {
            iv_right.setVisibility(View.VISIBLE);
        }
        viewPager = findViewById(R.id.pager);
        // An adapter over the still-empty list gives the pager a count of zero until queryTypeList
        // replaces it.
        mAdapter = new MyPagerAdapter(getSupportFragmentManager(), typeList);
        viewPager.setAdapter(mAdapter);

        tabs = findViewById(R.id.tabs);
        // Converts 16 sp to pixels, because the tab strip takes its text size in pixels.
        tabs.setTextSize(Utils.sp2px(this, 16));
        tabs.setTextColorResource(R.color.black_normal);
        queryTypeList();
    }

    /**
     * 查询类型列表
     */
    private void queryTypeList() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", spu.getString("userId"));
        params.put("schoolId", spu.getString("school_id"));
        VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_TXTINFO_TYPE_LIST, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject jsonObject) {
                String dataStr = VolleyUtil.getData(jsonObject);
                typeList = GsonUtil.toArrayListfromJson(dataStr, new TypeToken<ArrayList<TypeInfo>>() {
                }.getType());
                // 在类型列表首位插入一个默认类型项
                typeList.add(0, new TypeInfo());
                // A new adapter is built because typeList now refers to a different list object.
                // The tab strip is bound only here, so it reads its titles from the filled
                // adapter. With three server types the pager ends with four pages, and page 0 is
                // the blank TypeInfo.
                mAdapter = new MyPagerAdapter(getSupportFragmentManager(), typeList);
                viewPager.setAdapter(mAdapter);
                tabs.setViewPager(viewPager);
                viewPager.setCurrentItem(0);
            }

            @Override
            public void fail(String msg) {
                // On failure the pager keeps its empty adapter and the tab strip stays unbound;
                // only a toast is shown.
                ToastUtil.showToast(TxtInfoActivity.this, msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result from either step is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TXT_INFO_ADD) {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
            } else if (requestCode == REQUEST_CODE_PICK_PHOTO) {
                // The picker reports where the images came from. "local" forwards the file paths
                // as image_path_list, and any other origin forwards the Material list. Only one of
                // the two extras is passed on.
                Intent intent = new Intent(this, TxtInfoAddActivity.class);
                String origin = data.getStringExtra("origin");
                List<String> imageList = data.getStringArrayListExtra("image_path_list");
                List<Material> materialList = (List<Material>) data.getSerializableExtra("materialList");
                if ("local".equals(origin)) {
                    intent.putExtra("image_path_list", (Serializable) imageList);
                } else {
                    intent.putExtra("materialList", (Serializable) materialList);
                }
                // Started for a result so that a finished add comes back here as
                // REQUEST_CODE_TXT_INFO_ADD and triggers the refresh above.
                startActivityForResult(intent, REQUEST_CODE_TXT_INFO_ADD);
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Builds pages from the list given at construction; each page is titled by its type's name.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        private List<TypeInfo> typeList = new ArrayList<>();

        public MyPagerAdapter(FragmentManager fm, List<TypeInfo> typeList) {
            super(fm);
            this.typeList = typeList;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return typeList.get(position).name;
        }

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Fragment getItem(int position) {
            TypeInfo typeInfo = typeList.get(position);
            // Only the type id is handed to the fragment.
            return TxtInfoFragment.newInstance(typeInfo.id);
        }
    }
}
