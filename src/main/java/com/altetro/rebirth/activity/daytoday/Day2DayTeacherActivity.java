/*
 * Lists daily-performance summaries for the teacher's class in a pull-to-refresh list, and opens
 * the student screen for a tapped row, passing that row as the "day2day" extra. loadData posts a
 * paged request with a Handler and two message codes. handleMessage appends each returned page to
 * the list that the adapter reads. A refresh resets the page and empties the list before
 * requesting, so the handler only ever appends.
 */
package com.altetro.rebirth.activity.daytoday;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.daytoday.adapter.Day2DayTeacherAdapter;
import com.altetro.rebirth.activity.daytoday.bean.Day2Day;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 教师端：日常表现
 */
public class Day2DayTeacherActivity extends BaseActivity {
	private static final String TAG = Day2DayTeacherActivity.class.getSimpleName();
	/**
	 * Half the student screen's page size; exactly 10 rows turn load-more on.
	 */
	private static final int PAGE_SIZE = 10;
	private ArrayList<Day2Day> list = new ArrayList<Day2Day>();
	private XListView day2day_list;
	private Day2DayTeacherAdapter adapter;
	private int page_num = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day2day);

		initView();
	}

	private void initView() {
		tv_title.setText("日常表现");
		day2day_list = (XListView) findViewById(R.id.day2day_list);
		day2day_list.setPullLoadEnable(false);
		adapter = new Day2DayTeacherAdapter(Day2DayTeacherActivity.this, list);
		day2day_list.setAdapter(adapter);
		day2day_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {// 刷新
				page_num = 1;
				// The list is emptied before the response arrives, so the rows disappear during a
				// refresh; the handler never clears it.
				list.clear();
				loadData();
			}

			@Override
			public void onLoadMore() {// 加载更多
				page_num++;
				loadData();
			}
		});
		day2day_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is reduced by one before the adapter is read, so list position
				// 1 reads adapter item 0.
				Day2Day dd = (Day2Day) adapter.getItem(position - 1);
				Intent intent = new Intent(Day2DayTeacherActivity.this, Day2DayStudentActivity.class);
				intent.putExtra("day2day", dd);
				startActivity(intent);
			}
		});

		loadData();
	}

	private void loadData() {
		loadingDialogUtil.show("");
		Map<String, Object> params = new HashMap<String, Object>();
		// Page size and page number are sent as strings, and userType is the stored role id rather
		// than a fixed value.
		params.put("pageSize", "" + PAGE_SIZE);
		params.put("pageNum", "" + page_num);
		List<String> classList = new ArrayList<>();
		classList.add(spu.getString("class_id"));
		params.put("classIds", VolleyUtil.convertListToJsonArray(classList,false));
		params.put("loginUserId", spu.getString("userId"));
		params.put("userType", spu.getString("role_id"));
		// Results come back as Handler messages: what 100 carries the JSON response, and what -100
		// carries a failure message string.
		VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_DAILY_LIST, params, handler, 100, -100);
	}

	private void onLoad() {
		day2day_list.stopRefresh();
		day2day_list.stopLoadMore();
		day2day_list.setRefreshTime("刚刚");
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog and both list indicators are reset before the switch, so every message
			// code ends the loading state.
			loadingDialogUtil.hide();
			onLoad();
			switch (msg.what) {
			case 100:// 请求信息成功
				JSONObject jsonObject = (JSONObject) msg.obj;
				JSONObject data = jsonObject.optJSONObject("data");
				// The rows arrive as a JSON string in the list field inside data, and Gson turns
				// that string into Day2Day objects.
				String listStr = data.optString("list");
				ArrayList<Day2Day> resultList = GsonUtil.toArrayListfromJson(listStr, new TypeToken<ArrayList<Day2Day>>() {
				}.getType());
				if (!Utils.listIsNullOrEmpty(resultList)) {
					int size = resultList.size();
					if (size < PAGE_SIZE) {
						day2day_list.setPullLoadEnable(false);
					} else if (size == PAGE_SIZE) {
						day2day_list.setPullLoadEnable(true);
					}
					list.addAll(resultList);
					adapter.notifyDataSetChanged();
				} else {
					// An empty page turns load-more off without a toast and without stepping
					// page_num back.
					day2day_list.setPullLoadEnable(false);
					adapter.notifyDataSetChanged();
				}
				break;
			case -100://请求信息失败
				String str = (String) msg.obj;
				if (page_num > 1) {
					page_num--;
				}
				ToastUtil.showToast(Day2DayTeacherActivity.this,str);
				break;
			case 1003://无网络
				// This rolls the page back just as a failure does, so the next load-more asks for
				// the page that did not load.
				if (page_num > 1) {
					page_num--;
				}
				ToastUtil.showToast(Day2DayTeacherActivity.this, Integer.valueOf(R.string.request_no_net));
				break;
			}
		}
	};
}
