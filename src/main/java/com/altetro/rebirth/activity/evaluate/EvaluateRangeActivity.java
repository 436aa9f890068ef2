/*
 * Lets the user pick one or several departments from a list passed in by the caller, and hands the
 * choice back as the activity result. onCreate reads the deptList, selectDept and isMulti extras,
 * marks the preselected department, then builds the list. Selection state lives in each
 * department's hasSelected flag, which the adapter redraws from, and in selectDept in single mode.
 * The confirm button returns either the whole flagged list or the one chosen department.
 */
package com.altetro.rebirth.activity.evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.evaluate.adapter.RangeAdapter;
import com.altetro.rebirth.activity.evaluate.po.EvaluateDeptPo;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.utils.ToastUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 评价范围
 */
public class EvaluateRangeActivity extends BaseActivity {

    private TextView tv_right;
    private ListView lv_range;
    private RangeAdapter mAdapter;

    private List<EvaluateDeptPo> deptList;

    /**
     * Read from the isMulti extra, false when absent. It decides both how taps change the
     * selection and what confirm returns.
     */
    private boolean isMulti;
    private EvaluateDeptPo selectDept;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_range);
        deptList = (List<EvaluateDeptPo>) getIntent().getSerializableExtra("deptList");
        selectDept = (EvaluateDeptPo) getIntent()
                .getSerializableExtra("selectDept");
        // Preselection matches by deptId, so the caller's selectDept can be a different object
        // from the list entries. This runs in multi mode too, so the preselected department starts
        // flagged there.
        for (EvaluateDeptPo deptPo : deptList) {
            if (null != selectDept) {
                if (deptPo.deptId.equals(selectDept.deptId)) {
                    deptPo.hasSelected = true;
                }
            }
        }
        isMulti = getIntent().getBooleanExtra(
                "isMulti", false);
        initUI();
    }

    private void initUI() {
        tv_title.setText("选择范围");
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("确定");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Multi mode returns deptList, whose hasSelected flags mark the chosen departments.
                // Single mode returns nothing until a department has been chosen, either by
                // tapping or by preselection.
                if (isMulti) {
                    Intent intent = new Intent();
                    intent.putExtra("deptList", (Serializable) deptList);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (null == selectDept) {
                    ToastUtil.showToast(EvaluateRangeActivity.this, "请选择范围");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("selectDept", selectDept);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        lv_range = (ListView) findViewById(R.id.lv_range);
        lv_range.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                EvaluateDeptPo item = (EvaluateDeptPo) parent.getItemAtPosition(position);
                // In multi mode only the tapped row's flag toggles; confirm returns the flags with
                // deptList.
                if (isMulti) {
                    item.hasSelected = !item.hasSelected;
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Clearing every flag first, including a preselected one, keeps a single row
                    // marked in single mode.
                    for (EvaluateDeptPo deptPo : deptList) {
                        deptPo.hasSelected = false;
                    }
                    item.hasSelected = true;
                    selectDept = item;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // The row listener reads mAdapter only on a tap, and rows exist only once setList gives
        // the adapter its data here.
        mAdapter = new RangeAdapter(this);
        lv_range.setAdapter(mAdapter);
        mAdapter.setList(deptList);
    }

}
