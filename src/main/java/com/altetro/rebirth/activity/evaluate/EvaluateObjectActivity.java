/*
 * Lets the user pick evaluation targets from a list and returns them to the caller. The candidate
 * list and the prior selection both arrive as intent extras. One selection list is shared by the
 * list adapter, which marks selected rows, and by a horizontal strip of selected items. Every
 * toggle in the list or removal from the strip updates both. Confirm returns the selection with
 * RESULT_OK only when it is not empty.
 */
package com.altetro.rebirth.activity.evaluate;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.evaluate.adapter.EvaluateObjectAdapter;
import com.altetro.rebirth.activity.evaluate.adapter.SelectedAdapter;
import com.altetro.rebirth.activity.evaluate.po.EvaluatedUserPo;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EvaluateObjectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This expandable view is hidden in initUI; only the flat ListView is used.
     */
    private ExpandableListView elv_evaluate_object;
    private ListView lv_evaluate_object;
    private EvaluateObjectAdapter mObjectAdapter;
    private List<EvaluatedUserPo> evaluateObjectList;

    private RecyclerView rv_selected;
    private SelectedAdapter selectedAdapter;
    /**
     * The initial empty list is replaced in onCreate by the selectedList extra.
     */
    private List<EvaluatedUserPo> selectedList = new ArrayList<>();

    private TextView tv_confirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_object);
        evaluateObjectList = (List<EvaluatedUserPo>) getIntent().getSerializableExtra("evaluateObjectList");
        selectedList = (List<EvaluatedUserPo>) getIntent().getSerializableExtra("selectedList");
        initUI();
    }

    private void initUI() {
        tv_title.setText("评价对象");
        elv_evaluate_object = (ExpandableListView) findViewById(R.id.elv_evaluate_object);
        elv_evaluate_object.setGroupIndicator(null);
        lv_evaluate_object = (ListView) findViewById(R.id.lv_evaluate_object);
        lv_evaluate_object.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EvaluatedUserPo item = (EvaluatedUserPo) parent.getItemAtPosition(position);
                // Membership is tested with contains and remove, so matching goes through
                // EvaluatedUserPo.equals; tapping a selected row deselects it.
                if (selectedList.contains(item)) {
                    selectedList.remove(item);
                } else {
                    selectedList.add(item);
                }
                mObjectAdapter.setSelectedList(selectedList);
                mObjectAdapter.notifyDataSetChanged();
                selectedAdapter.setList(selectedList);
                // Scrolls the strip to the newest entry; the guard avoids scrolling to position -1
                // when the selection is empty.
                if (!Utils.listIsNullOrEmpty(selectedList)) {
                    rv_selected.smoothScrollToPosition(selectedList.size() - 1);
                }
            }
        });
        mObjectAdapter = new EvaluateObjectAdapter(this);
        lv_evaluate_object.setAdapter(mObjectAdapter);
        // The selection is set before the list, so the first bind already shows which rows are
        // selected.
        mObjectAdapter.setSelectedList(selectedList);
        mObjectAdapter.setList(evaluateObjectList);
        elv_evaluate_object.setVisibility(View.GONE);
        lv_evaluate_object.setVisibility(View.VISIBLE);

        rv_selected = (RecyclerView) findViewById(R.id.rv_selected);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_selected.setLayoutManager(linearLayoutManager);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.size_5);
        // Adds a left gap of size_5 pixels between neighbouring chips.
        rv_selected.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        selectedAdapter = new SelectedAdapter(this);
        rv_selected.setAdapter(selectedAdapter);
        selectedAdapter.setOnItemClickListener(new SelectedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // The strip's positions match selectedList order because the strip is always fed
                // that same list.
                EvaluatedUserPo item = selectedList.get(postion);
                selectedList.remove(item);
                selectedAdapter.setList(selectedList);
                mObjectAdapter.setSelectedList(selectedList);
                mObjectAdapter.notifyDataSetChanged();
            }
        });
        selectedAdapter.setList(selectedList);

        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_confirm) {
            // An empty selection shows a toast and keeps the screen open.
            if (Utils.listIsNullOrEmpty(selectedList)) {
                ToastUtil.showToast(EvaluateObjectActivity.this, "请选择评价对象");
            } else {
                Intent intent = new Intent();
                // Returns the whole selection list to the caller under the key selectedList.
                intent.putExtra("selectedList", (Serializable) selectedList);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Adds the left gap before every item except the first, so n items get n-1 gaps.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            if (parent.getChildPosition(view) != 0)
                outRect.left = space;
        }
    }
}
