/*
 * Shows a searchable, paged list of comprehensive evaluations fetched from the server. Searching
 * and pull-to-refresh reset the page to 1, and load-more moves to the next page. All three paths
 * call queryEvaluateList, which shares pageNum, name and evaluateList with its response callbacks.
 * A successful response replaces the list for page 1 and appends for later pages. Load-more is
 * enabled only after a full page arrives. Tapping a row opens EvaluateDetailActivity with that
 * evaluation's fields.
 */
package com.altetro.rebirth.activity.evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.evaluate.adapter.EvaluateAdapter;
import com.altetro.rebirth.activity.evaluate.po.EvaluatePo;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.ui.LoadingDialogUtil;
import com.altetro.rebirth.view.XListView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 综合评价列表activity
 */
public class EvaluateActivity extends BaseActivity {

    // ---------------------------------------- UI引用 begin
    private EditText et_search;
    private ImageView iv_clear;
    private XListView lv_evaluate;
    // ---------------------------------------- UI引用 end

    private LoadingDialogUtil loadingDialogUtil;

    /**
     * Given the same evaluateList instance on every response, so it always shows the accumulated
     * pages.
     */
    private EvaluateAdapter mAdapter;

    /**
     * Collects every page loaded so far; it is cleared only when a page-1 response arrives.
     */
    private List<EvaluatePo> evaluateList = new ArrayList<EvaluatePo>();

    /**
     * One-based page number; search and refresh set it to 1, and load-more increments it before
     * requesting.
     */
    private int pageNum = 1;
    /**
     * Also used as the test for more data: a response of exactly this many items enables
     * load-more.
     */
    private int pageSize = 10;

    /**
     * Holds the keyword from the last request. It is read from the search box when page 1 is
     * queried, so later pages keep the same keyword.
     */
    private String name = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        initUI();
        // The first page is requested at once; the search box is still empty, so the keyword sent
        // is empty.
        queryEvaluateList();
    }

    /**
     * 加载布局
     */
    private void initUI() {
        tv_title.setText("综合评价");//标题

        loadingDialogUtil = new LoadingDialogUtil(this);

        // 查询组件
        et_search = (EditText) findViewById(R.id.et_search);
        // 监听软键盘搜索按钮
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 搜索按钮的actionId=3
                    // Resetting to page 1 makes queryEvaluateList read the new keyword and makes
                    // the response replace the list rather than append to it.
                    pageNum = 1;
                    queryEvaluateList();
                }
                // Returning false leaves the action unconsumed, so the default handling of the key
                // still runs.
                return false;
            }
        });
        // 监听编辑框输入内容
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // The clear button is visible only while the box has text.
                if (Utils.isEmpty(content)) {
                    iv_clear.setVisibility(View.GONE);
                } else {
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        // 清除编辑框按钮
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        // The watcher above reads iv_clear only when the text changes, which happens after this
        // assignment.
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box triggers the watcher, which hides this button; it does not
                // start a new query.
                et_search.setText("");
            }
        });
        // Starts hidden because the search box begins empty.
        iv_clear.setVisibility(View.GONE);

        // 评价列表
        lv_evaluate = (XListView) findViewById(R.id.lv_evaluate);
        // Load-more stays off until a response returns a full page.
        lv_evaluate.setPullLoadEnable(false);
        lv_evaluate.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                pageNum = 1;
                queryEvaluateList();
            }

            @Override
            public void onLoadMore() {
                // The page number is advanced before the request, so the response's page is not 1
                // and its items are appended.
                pageNum++;
                queryEvaluateList();
            }
        });
        // 条目点击
        lv_evaluate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EvaluatePo po = (EvaluatePo) parent.getItemAtPosition(position);
                Intent intent = new Intent(EvaluateActivity.this, EvaluateDetailActivity.class);
                intent.putExtra("id", po.id);//考核主键id
                intent.putExtra("evalStartTime", po.evalStartTime);//开始时间
                intent.putExtra("evalEndTime", po.evalEndTime);//结束时间
                intent.putExtra("evaluateByUser", po.evaluateByUser);
                // The cast picks the Serializable overload of putExtra; it throws at run time if
                // the list object is not serializable.
                intent.putExtra("deptList", (Serializable) po.deptList);//考核部门
                intent.putExtra("statisticalTimeType", po.statisticalTimeType);//统计时间类型
                startActivity(intent);
            }
        });


        mAdapter = new EvaluateAdapter(this);
        lv_evaluate.setAdapter(mAdapter);
    }

    /**
     * 查询评价列表
     */
    private void queryEvaluateList() {
        Map<String, Object> params = new HashMap<>();
        params.put("schoolId", spu.getString("school_id"));//学校id
        params.put("userType", spu.getString("role_id"));//用户角色
        params.put("userId", spu.getString("userId"));//用户id，当前登录用户id
        params.put("pageNum", pageNum);//当前页数
        params.put("pageSize", pageSize);//每页显示条数
        // On page 1 the keyword is read from the box and stored in name, so the following pages
        // send the same keyword.
        if (pageNum == 1) {
            name = et_search.getText().toString();
        }
        params.put("name", name);//搜索关键字
        loadingDialogUtil.show("");
        VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_EVALUATE_LIT, params,
                new VolleyUtil.IData() {

                    @Override
                    public void success(JSONObject json) {
                        // Each response stops the dialog and both list animations and turns
                        // load-more off; it is turned back on below only for a full page.
                        loadingDialogUtil.hide();
                        lv_evaluate.stopRefresh();
                        lv_evaluate.stopLoadMore();
                        lv_evaluate.setPullLoadEnable(false);
                        // A page-1 response comes from creation, search or refresh, so old rows
                        // are dropped rather than kept.
                        if (pageNum == 1) {
                            evaluateList.clear();
                        }
                        //提取json数据
                        String listStr = VolleyUtil.getList(json);
                        Type type = new TypeToken<ArrayList<EvaluatePo>>() {
                        }.getType();
                        List<EvaluatePo> tempList = GsonUtil.toArrayListfromJson(listStr, type);
                        if (!Utils.listIsNullOrEmpty(tempList)) {
                            // With pageSize 10, a reply of 10 items enables load-more; a reply of
                            // 7 is treated as the last page and leaves it off.
                            if (tempList.size() == pageSize) {
                                lv_evaluate.setPullLoadEnable(true);
                            }
                            evaluateList.addAll(tempList);
                        }
                        // Called even when nothing was added, so a search with no results shows
                        // the cleared, empty list.
                        mAdapter.setList(evaluateList);//显示数据
                    }

                    @Override
                    public void fail(String message) {
                        loadingDialogUtil.hide();
                        lv_evaluate.stopRefresh();
                        lv_evaluate.stopLoadMore();
                        // On failure the rows already shown stay in place, and load-more stays off
                        // until a later success returns a full page.
                        lv_evaluate.setPullLoadEnable(false);
                        ToastUtil.showToast(EvaluateActivity.this, message);
                    }
                });
    }


}
