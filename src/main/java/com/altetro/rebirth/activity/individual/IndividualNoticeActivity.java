/*
 * Lists the user's system notices and lets them clear the list. onCreate builds the views and
 * sends the list request; the clear button sends a second request. Both pass handler plus a
 * success code and a failure code to VolleyUtil, so every reply arrives as a Message in
 * handleMessage. A successful clear runs the list request again, and a list reply with no items
 * switches the ListView to its empty-state text.
 */
package com.altetro.rebirth.activity.individual;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.individual.adapter.IndividualNoticeAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.IndividualNotice;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 系统通知
 *
 */
public class IndividualNoticeActivity extends BaseActivity {

    private final static String TAG = "IndividualNoticeActivity";

    private TextView tv_right;

    private ListView lv_individual_notice;
    private IndividualNoticeAdapter adapter;

    private ArrayList<IndividualNotice> individualNoticeList = new ArrayList<IndividualNotice>();
    private TextView tv_no_data;

    /**
     * The codes come in success and failure pairs, one pair per request, and are the what values
     * the handler switches on.
     */
    private static final int SUCCESS_MESSAGE_LIST = 100;
    private static final int FAIL_MESSAGE_LIST = -100;
    private static final int SUCCESS_EMPTY_MY_MSG_LIST = 101;
    private static final int FAIL_EMPTY_MY_MSG_LIST = -101;
    /**
     * Created without a Looper, so it is bound to the thread that builds the activity, the main
     * thread, which lets the handler touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hidden for every reply, including list replies, because the clear request shows the
            // dialog before sending.
            progressDialogUtil.hide();
            switch (msg.what) {
                case SUCCESS_MESSAGE_LIST:
                    JSONObject response = (JSONObject) msg.obj;
                    // The list comes as a JSON string under data.list; the TypeToken carries the
                    // generic element type Gson needs, which a plain class literal cannot.
                    String info = response.optJSONObject("data").optString("list");
                    Type type = new TypeToken<ArrayList<IndividualNotice>>() {
                    }.getType();
                    individualNoticeList = GsonUtil.toArrayListfromJson(info, type);
                    // An empty result only sets the empty view; the adapter is not handed the
                    // empty list.
                    if (Utils.listIsNullOrEmpty(individualNoticeList)) {
                        lv_individual_notice.setEmptyView(tv_no_data);
                    } else {
                        adapter.setList(individualNoticeList);
                    }
                    break;
                case FAIL_MESSAGE_LIST:
                    ToastUtil.showToast(IndividualNoticeActivity.this, R.string.request_server_error);
                    break;
                case SUCCESS_EMPTY_MY_MSG_LIST:
                    queryMessageList();
                    break;
                case FAIL_EMPTY_MY_MSG_LIST:
                    // A failed clear carries its message text in obj, while a failed list request
                    // shows a fixed string.
                    String error = (String) msg.obj;
                    ToastUtil.showToast(IndividualNoticeActivity.this, error);
                    break;
                // 无网络
                case 1003:
                    ToastUtil.showToast(IndividualNoticeActivity.this, R.string.request_no_net);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_notice);
        initUI();

        queryMessageList();
    }

    private void initUI() {

        tv_title.setText("系统通知");

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("清空");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearMyMsgList();
            }
        });

        lv_individual_notice = (ListView) findViewById(R.id.lv_individual_notice);
        adapter = new IndividualNoticeAdapter(this);
        lv_individual_notice.setAdapter(adapter);

        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
    }

    /**
     * 查询系统通知列表
     */
    public void queryMessageList() {
        // Empties the local list before asking again, so the field holds nothing until the reply
        // is parsed.
        individualNoticeList.clear();
        Map<String, Object> params = new HashMap<String, Object>();
        // Only the first page of ten notices is requested; nothing here pages past it.
        params.put("pageNum", "1");
        params.put("pageSize", "10");
        params.put("userId", spu.getString("userId"));
        VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_MESSAGE_LIST, params, handler, SUCCESS_MESSAGE_LIST, FAIL_MESSAGE_LIST);
    }

    private void clearMyMsgList() {
        progressDialogUtil.show("清空消息...");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", spu.getString("userId"));
        VolleyUtil.requestJSONObject(this, Request.Method.GET, HttpUrl.URL_EMPTY_MY_MSG_LIST, params, handler, SUCCESS_EMPTY_MY_MSG_LIST, FAIL_EMPTY_MY_MSG_LIST);
    }

}
