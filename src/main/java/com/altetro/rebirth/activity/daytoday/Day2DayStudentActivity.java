/*
 * Lists the daily-performance records of one student in a pull-to-refresh list, and shows a tapped
 * record in a full-screen popup that can be shared or saved as an image. The student comes from
 * the "day2day" intent extra when it is present, otherwise from stored preferences. loadData posts
 * a paged request, and its callback either replaces or extends the shared list that the adapter
 * reads. Tapping a row stores it in dailyData and then calls showPopupWindow, which builds the
 * popup on first use and refills its views on each show. The window dims to half alpha while the
 * popup is up and returns to full alpha on dismiss.
 */
package com.altetro.rebirth.activity.daytoday;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.velroro.utils.BitmapUtil;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.daytoday.adapter.Day2DayStudentAdapter;
import com.altetro.rebirth.activity.daytoday.bean.Day2Day;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.BitmapUtils;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.UmengShareUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.MaxHeightScrollView;
import com.altetro.rebirth.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 学生：日常表现列表
 */
public class Day2DayStudentActivity extends BaseActivity {
	/**
	 * A response with exactly 20 rows turns load-more on; fewer rows turn it off.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * This list is shared with the adapter. It is only cleared or appended in place and the
	 * adapter is then notified; it is never replaced.
	 */
	private ArrayList<Day2Day> list = new ArrayList<Day2Day>();
	private XListView day2day_list;
	private Day2DayStudentAdapter adapter;
	private int page_num = 1;
	private UmengShareUtil umengShareUtil;
	/**
	 * Created lazily by initPopupWindow and reused for every later tap.
	 */
	PopupWindow popupWindow;// 选择日常表现详情弹框
	/**
	 * Null when the screen is opened without a "day2day" extra. In that case the title shows the
	 * stored child name, and the query uses stored ids instead of this record's student id.
	 */
	private Day2Day mDay2Day;
	private MaxHeightScrollView sv_content;
    private ImageView iv_daily_level;
    private TextView tv_daily_comment;
    private TextView tv_user_time;
    /**
     * Set just before showPopupWindow reads it, so it holds the most recently tapped row.
     */
    private Day2Day dailyData;// 选中条目的数据
	private TextView tv_share;// 分享
	private TextView tv_save;// 保存
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day2day);

		umengShareUtil = new UmengShareUtil(this);//分享
		umengShareUtil.initSocialSSO();
		initView();
	}

	private void initView() {
		mDay2Day = (Day2Day) getIntent().getSerializableExtra("day2day");
		if(mDay2Day == null ){
			tv_title.setText(spu.getString("child_name"));
		}else{
			tv_title.setText(mDay2Day.getStudName());
		}
		
		day2day_list = (XListView) findViewById(R.id.day2day_list);
		// Load-more stays off until a full page arrives.
		day2day_list.setPullLoadEnable(false);
		adapter = new Day2DayStudentAdapter(Day2DayStudentActivity.this, list);
		day2day_list.setAdapter(adapter);
		day2day_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {// 刷新
				// Page 1 makes the success callback clear the list before adding rows, so a
				// refresh replaces the rows rather than appending to them.
				page_num = 1;
				loadData();
			}

			@Override
			public void onLoadMore() {// 加载更多
				page_num++;
				loadData();
			}
		});
		// 列表项的点击事件
		day2day_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is taken from the AdapterView itself, so the position is used as given.
				dailyData = (Day2Day) parent.getItemAtPosition(position);
				showPopupWindow(view);
			}
		});

		loadData();
	}

	private void loadData() {
		// The dialog is hidden again in both callbacks.
		loadingDialogUtil.show("");
		Map<String, Object> params = new HashMap<String, Object>();
		// Both branches send userType "1" and the stored class id wrapped in a one-element list.
		// They differ only in which id goes into loginUserId.
		if(mDay2Day == null ){
			List<String> classList = new ArrayList<>();
			classList.add(spu.getString("class_id"));
			params.put("classIds", VolleyUtil.convertListToJsonArray(classList,false));
			String roleId = spu.getString("role_id");
			// Role "1" sends the stored userId; any other role sends the stored child_id.
			if("1".equals(roleId)){
				params.put("userType", "1");
				params.put("loginUserId", spu.getString("userId"));
			}else{
				params.put("userType", "1");
				params.put("loginUserId", spu.getString("child_id"));
			}
		}else{
			List<String> classList = new ArrayList<>();
			classList.add(spu.getString("class_id"));
			params.put("classIds", VolleyUtil.convertListToJsonArray(classList,false));
			params.put("userType", "1");
			// When the screen was opened from a record, the query targets that record's student
			// instead of stored ids.
			params.put("loginUserId", mDay2Day.getStudentId());
		
		}
		// pageNum starts at 1 and is raised by load-more before the request. A failed load-more
		// steps the counter back.
		params.put("pageNum", page_num);
		params.put("pageSize", PAGE_SIZE);
		VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_DAILY_LIST, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				onLoad();
				loadingDialogUtil.hide();
				String listStr = VolleyUtil.getList(response);
				ArrayList<Day2Day> resultList = GsonUtil.toArrayListfromJson(listStr, new TypeToken<ArrayList<Day2Day>>() {}.getType());
				// The list is cleared here rather than in onRefresh, so the old rows stay on
				// screen until the new page arrives.
				if(page_num == 1){
					list.clear();
				}
				if (!Utils.listIsNullOrEmpty(resultList)) {
					int size = resultList.size();
					// For example, 7 rows turn load-more off and 20 rows turn it on. A size above
					// 20 changes neither setting.
					if (size < PAGE_SIZE) {
						day2day_list.setPullLoadEnable(false);
					} else if (size == PAGE_SIZE) {
						day2day_list.setPullLoadEnable(true);
					}
					list.addAll(resultList);
					adapter.notifyDataSetChanged();
				} else {
					// An empty page, even on load-more, turns load-more off and shows a no-data
					// toast. page_num is not stepped back in this branch.
					day2day_list.setPullLoadEnable(false);
					adapter.notifyDataSetChanged();
                    ToastUtil.showToast(Day2DayStudentActivity.this,"没有数据");
				}

			}

			@Override
			public void fail(String msg) {
				onLoad();
				loadingDialogUtil.hide();
				if (page_num > 1) {
					page_num--;
				}
				ToastUtil.showToast(Day2DayStudentActivity.this,msg);
			}
		});
	}

	/**
	 * Ends both the refresh and the load-more indicators, whichever one started the request, and
	 * stamps the refresh time.
	 */
	private void onLoad() {
		day2day_list.stopRefresh();
		day2day_list.stopLoadMore();
		day2day_list.setRefreshTime("刚刚");
	}
	
	/**
     * 初始化PopupWindow
     */
    private void initPopupWindow() {
        popupWindow = new PopupWindow();
        View convertView = LayoutInflater.from(this).inflate(R.layout.layout_daily_detail, null);
        RelativeLayout rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_root);
        // Any touch that reaches the root layout dismisses the popup and is consumed by returning
        // true.
        rl_root.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });
        sv_content = (MaxHeightScrollView) convertView.findViewById(R.id.sv_content);
        iv_daily_level = (ImageView) convertView.findViewById(R.id.iv_daily_level);
        tv_daily_comment = (TextView) convertView.findViewById(R.id.tv_daily_comment);
        tv_user_time = (TextView) convertView.findViewById(R.id.tv_user_time);
        tv_share = (TextView) convertView.findViewById(R.id.tv_share);
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a bitmap captured from the scroll view's content, with the three text
                // fields left empty.
                umengShareUtil.setShareContent("", "", "",Utils.shotScrollView(sv_content));
                umengShareUtil.openShare();
            }
        });
        tv_save = (TextView) convertView.findViewById(R.id.tv_save);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = Utils.shotScrollView(sv_content);
                //保存图片
                String filePath = BitmapUtils.saveBitmap(Day2DayStudentActivity.this,bitmap, DateUtils.dateToString(new Date(),"yyyyMMddHHmmss") + ".png");
                // An empty path counts as a failed save. On success the file is also added to the
                // gallery.
                if(Utils.isEmpty(filePath)){
                    ToastUtil.showToast(Day2DayStudentActivity.this,"保存失败");
                }else{
                    ToastUtil.showToast(Day2DayStudentActivity.this, "图片已保存（手机相册 > photo）");
                    BitmapUtil.galleryAddPic(Day2DayStudentActivity.this, filePath);
                }
            }
        });
        popupWindow.setContentView(convertView);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup is sized to the full screen from application-wide dimensions, so the inflated
        // layout covers the whole display.
        popupWindow.setWidth(BaseApplication.screenWidth);
        popupWindow.setHeight(BaseApplication.screenHeight);
        // 弹框消失时恢复背景透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });
    }

    /**
     * 居中显示popupWindow
     * @param view
     */
    private void showPopupWindow(View view) {
        // The view fields filled below are set only by initPopupWindow, so it must run before the
        // first fill.
        if(popupWindow == null){
            initPopupWindow();
        }
        // Only grades 1 to 3 set an icon; any other value leaves the image view as it was.
        if("1".equals(dailyData.getAppraiseGrade())){
            iv_daily_level.setImageResource(R.drawable.icon_daily_praise);
        }else if("2".equals(dailyData.getAppraiseGrade())){
            iv_daily_level.setImageResource(R.drawable.icon_daily_good);
        }else if("3".equals(dailyData.getAppraiseGrade())){
            iv_daily_level.setImageResource(R.drawable.icon_daily_criticism);
        }
        // Two ideographic spaces indent the first line of the comment text.
        tv_daily_comment.setText("\u3000\u3000" + dailyData.getAppraiseComment());
        // Shows the creator's name, not the student's, followed by the date as yyyy-MM-dd.
        tv_user_time.setText(dailyData.getCreateUserName() + "  " + DateUtils.timestamp2String(dailyData.getAppraiseDate(),"yyyy-MM-dd"));
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // Dimming happens after showAtLocation, and the dismiss listener restores alpha 1.0.
        setBackgroundAlpha(0.5f);

    }

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void setBackgroundAlpha(float bgAlpha) {
		// Edits the activity window's attributes and reapplies them: 0.5 halves its opacity and
		// 1.0 restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
}
