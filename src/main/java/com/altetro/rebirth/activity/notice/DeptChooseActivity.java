/*
 * Lets the user pick classes and hands the choice back to the caller. onCreate reads a preselected
 * list and a same-grade flag from the intent, then builds the choosable classes from the user's
 * classes in which one of the user's roles is "32" or "3". Tapping a row toggles it in
 * selectedList and tapping an entry in the horizontal strip removes it; both adapters are
 * refreshed from that one list. Confirm returns the list with RESULT_OK and refuses an empty
 * choice.
 */
package com.altetro.rebirth.activity.notice;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.notice.adapter.Dept2Adapter;
import com.altetro.rebirth.activity.notice.adapter.SelectedAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.ClassInfo;
import com.altetro.rebirth.bean.DeptInfo;
import com.altetro.rebirth.bean.RoleInfo;
import com.altetro.rebirth.dao.ClassDao;
import com.altetro.rebirth.dao.RoleDao;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeptChooseActivity extends BaseActivity {

    private ListView lv_dept;
    private Dept2Adapter mDeptAdapter;

    private List<DeptInfo> deptList = new ArrayList<>();
    private RecyclerView rv_selected;
    private SelectedAdapter selectedAdapter;
    /**
     * The one selection both adapters show; after each change it is pushed to them again.
     */
    private List<DeptInfo> selectedList;
    private ClassDao classDao;
    private RoleDao roleDao;
    private TextView tv_confirm;

    /**
     * When true, every class added must share the gradeId of the first selected one.
     */
    private boolean flag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_choose);
        // The caller may pass an earlier selection; without one the screen starts empty.
        selectedList = (List<DeptInfo>) getIntent().getSerializableExtra("selectedList");
        flag = getIntent().getBooleanExtra("flag",false);
        if(selectedList ==null){
            selectedList = new ArrayList<>();
        }
        roleDao = new RoleDao(this);
        List<RoleInfo> roleList= roleDao.queryListByUserId(spu.getString("userId"));
        classDao = new ClassDao(this);
        List<ClassInfo> classList = classDao.queryListByLoginUserId(spu.getString("userId"));
        // A class qualifies when any of the user's roles for that same class id is "32" or "3".
        for(ClassInfo classInfo:classList){
            for(RoleInfo roleInfo:roleList){
                if(classInfo.getClassId().equals(roleInfo.classId) && ("32".equals(roleInfo.roleId)||"3".equals(roleInfo.roleId))){
                    DeptInfo deptInfo = new DeptInfo();
                    deptInfo.deptId = classInfo.getClassId();
                    deptInfo.deptName = classInfo.getClassName();
                    deptInfo.gradeId = classInfo.getGradeId();
                    // A class matching several roles is built once per role, and this contains
                    // check, based on DeptInfo's equals, is what keeps it from being listed
                    // repeatedly.
                    if(!deptList.contains(deptInfo)){
                        deptList.add(deptInfo);
                    }
                }
            }
        }
        initUI();
    }

    private void initUI() {
        tv_title.setText("选择班级");
        tv_confirm = (TextView)findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set only when at least one class is chosen.
                if(Utils.listIsNullOrEmpty(selectedList)){
                    ToastUtil.showToast(DeptChooseActivity.this,"请选择班级");
                }
                else{
                    Intent intent = new Intent();
                    // Returned under the same "selectedList" key that onCreate reads, so the
                    // result can be passed back in as the next preselection.
                    intent.putExtra("selectedList", (Serializable) selectedList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        lv_dept = (ListView) findViewById(R.id.lv_dept);
        mDeptAdapter = new Dept2Adapter(this);
        lv_dept.setAdapter(mDeptAdapter);
        // This handler uses selectedAdapter and rv_selected, which are assigned further down; that
        // works because clicks only arrive after initUI has returned.
        lv_dept.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeptInfo item = (DeptInfo)mDeptAdapter.getItem(position);
                // Deselecting is never blocked; the grade rule applies only to additions.
                if(selectedList.contains(item)){
                    selectedList.remove(item);
                }
                else{
                    if (flag && !validate(item)) {//不能跨年级
                        ToastUtil.showToast(DeptChooseActivity.this, "不可跨年级");
                        return;
                    }
                    selectedList.add(item);
                }
                mDeptAdapter.setSelectedList(selectedList);
                mDeptAdapter.notifyDataSetChanged();
                selectedAdapter.setList(selectedList);
                if(!Utils.listIsNullOrEmpty(selectedList)){
                    // New entries are appended, so scrolling to the last position brings the one
                    // just added into view.
                    rv_selected.smoothScrollToPosition(selectedList.size() -1);
                }
            }
        });
        mDeptAdapter.setSelectedList(selectedList);
        mDeptAdapter.setList(deptList);


        rv_selected = (RecyclerView) findViewById(R.id.rv_selected);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_selected.setLayoutManager(linearLayoutManager);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.size_5);
        rv_selected.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        selectedAdapter = new SelectedAdapter(this);
        rv_selected.setAdapter(selectedAdapter);
        selectedAdapter.setOnItemClickListener(new SelectedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // The reported position indexes selectedList directly because the strip is given
                // that same list.
                DeptInfo deptInfo = selectedList.get(postion);
                selectedList.remove(deptInfo);
                selectedAdapter.setList(selectedList);

                mDeptAdapter.setSelectedList(selectedList);
                mDeptAdapter.notifyDataSetChanged();
            }
        });
        selectedAdapter.setList(selectedList);
    }


    /**
     * 空出左边
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item except the first gets a left gap of size_5, so gaps fall only between
            // entries.
            if (parent.getChildPosition(view) != 0)
                outRect.left = space;
        }
    }



    /**判断跨年级*/
    private boolean validate(DeptInfo deptInfo){
        // An empty selection passes; otherwise only the first entry is compared, which covers the
        // rest because every class added under the flag already matched it.
        boolean flag = true;
        if(!Utils.listIsNullOrEmpty(selectedList)){
            DeptInfo temp = selectedList.get(0);
            // E.g. first entry gradeId "7" and a tapped class with "8" returns false, and the
            // click handler shows the toast instead of adding.
            if(!temp.gradeId.equals(deptInfo.gradeId)){//年级不同
                flag = false;
            }
        }
        return flag;
    }
}
