/*
 * Lets the user pick classes from a department tree and hands the choice back as the activity
 * result. It starts from the list passed in under "selectedList", or an empty one, then loads the
 * tree from the server for the stored school. A child click toggles an item, and the horizontal
 * strip shows the current picks; tapping a pick removes it. After every change both adapters are
 * given the same selectedList, which keeps the tree's marks and the strip in step. Confirm refuses
 * an empty choice and otherwise returns the list with RESULT_OK.
 */
package com.altetro.rebirth.activity.notice;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.notice.adapter.DeptAdapter;
import com.altetro.rebirth.activity.notice.adapter.SelectedAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.DeptInfo;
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
 * 教学互动-选择班级
 */
public class NoticeDeptActivity extends BaseActivity {

    /**
     * Shared by both adapters and returned to the caller; every change is made to this single
     * list.
     */
    private List<DeptInfo> selectedList;
    private ExpandableListView elv_dept;
    private DeptAdapter mDeptAdapter;
    private TextView tv_confirm;

    private RecyclerView rv_selected;
    private SelectedAdapter selectedAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_dept);

        // Unchecked cast of the caller's extra; it is null when the caller passed none.
        selectedList = (List<DeptInfo>) getIntent().getSerializableExtra("selectedList");
        if (selectedList == null) {
            selectedList = new ArrayList<>();
        }
        // initUI must run before findDeptTree, because the request callback uses mDeptAdapter.
        initUI();
        findDeptTree();

    }

    private void initUI() {
        tv_title.setText("选择班级");

        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 确定
                if (Utils.listIsNullOrEmpty(selectedList)) {
                    ToastUtil.showToast(NoticeDeptActivity.this, "请选择班级");
                    return;
                } else {
                    // 返回
                    Intent intent = new Intent();
                    intent.putExtra("selectedList", (Serializable) selectedList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        elv_dept = (ExpandableListView) findViewById(R.id.elv_dept);
        elv_dept.setGroupIndicator(null);
        mDeptAdapter = new DeptAdapter(this);
        elv_dept.setAdapter(mDeptAdapter);
        elv_dept.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                DeptInfo item = (DeptInfo) mDeptAdapter.getChild(groupPosition, childPosition);

                // Membership uses DeptInfo.equals, so a tapped item matches a preselected one only
                // when equals treats them as equal.
                if (selectedList.contains(item)) {
                    selectedList.remove(item);
                } else {
                    selectedList.add(item);
                }

                mDeptAdapter.setSelectedList(selectedList);
                mDeptAdapter.notifyDataSetChanged();

                // selectedAdapter is assigned further down in initUI, before any child click can
                // arrive.
                selectedAdapter.setList(selectedList);
                // The guard avoids scrolling to index -1 after the last item is removed.
                if(!Utils.listIsNullOrEmpty(selectedList)){
                    rv_selected.smoothScrollToPosition(selectedList.size()-1);
                }
                // Returning true marks the child click as handled.
                return true;
            }
        });
        // Marks the preselected items before the tree arrives; the success callback sets them
        // again along with the data.
        mDeptAdapter.setSelectedList(selectedList);
        mDeptAdapter.notifyDataSetChanged();
        rv_selected = (RecyclerView) findViewById(R.id.rv_selected);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(NoticeDeptActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_selected.setLayoutManager(linearLayoutManager);
        //添加Item之间的间隔
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.size_5);
        rv_selected.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        selectedAdapter = new SelectedAdapter(NoticeDeptActivity.this);
        rv_selected.setAdapter(selectedAdapter);
        selectedAdapter.setOnItemClickListener(new SelectedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // The strip shows selectedList itself, so the clicked position indexes it
                // directly.
                DeptInfo item = selectedList.get(postion);

                selectedList.remove(item);
                selectedAdapter.setList(selectedList);
                mDeptAdapter.setSelectedList(selectedList);
                mDeptAdapter.notifyDataSetChanged();
            }
        });
        selectedAdapter.setList(selectedList);
    }

    /**
     * 查询部门树结构
     */
    private void findDeptTree() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The tree is requested for the school id stored in preferences.
        params.put("schoolId", spu.getString("school_id"));

        VolleyUtil.requestJSONObject(NoticeDeptActivity.this, 1, HttpUrl.URL_FIND_DEPE_TREE,
                params, new VolleyUtil.IData() {

                    @Override
                    public void success(JSONObject response) {
                        String listJson = VolleyUtil.getList(response);
                        List<DeptInfo> deptList = GsonUtil.toArrayListfromJson(listJson,
                                new TypeToken<ArrayList<DeptInfo>>() {
                                }.getType());

                        // The selection is set before the data so the new rows are drawn with
                        // their marks.
                        mDeptAdapter.setSelectedList(selectedList);
                        mDeptAdapter.setList(deptList);
                    }

                    @Override
                    public void fail(String msg) {
                        ToastUtil.showToast(NoticeDeptActivity.this, msg);
                    }
                });
    }

    /**
     * Adds a left gap of space pixels before each strip item except the first. With size_5 as the
     * space, item 0 sits flush and items 1 and up each get that gap.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // getChildPosition gives the item's position, so only position 0 is left without the
            // gap.
            if (parent.getChildPosition(view) != 0)
                outRect.left = space;
        }
    }

}
