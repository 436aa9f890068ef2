/*
 * Shows one notice and lets permitted users edit or delete it. onCreate reads session values from
 * spu, then initView wires the views and calls getNoticeDetial, which fetches the notice by the
 * "id" extra. Its success callback fills the title, HTML body, time and sender, chooses whether
 * the more button and read count appear, and usually calls readNotice to load read and unread
 * users. The more popup's edit path goes through RichTextActivity and onActivityResult to
 * noticeEdit, which refetches the notice. Its delete path runs noticeDelete, which finishes with
 * RESULT_OK.
 */
package com.altetro.rebirth.activity.notice;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.txtinfo.RichTextActivity;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.Notice;
import com.altetro.rebirth.bean.User;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.ui.DialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通知详情页面
 */
public class NoticeDetailActivity extends BaseActivity{

	/**
	 * Found in initView and filled only once the fetched notice arrives.
	 */
	private TextView tv_type,		//消息通知
					 tv_notice_title,//标题
					 tv_time,		//时间
					 tv_name,		//发送人
					 tv_content;			//内容
	private WebView wv_content;
	private ImageView iv_notice, iv_right;
	private String url;
	private Notice notice;
	private TextView tv_read_sum;
	/**
	 * Notice key from the "id" extra; sent as "id" when fetching or editing and as "noticeId" when
	 * counting reads or deleting.
	 */
	private String id;
	/**
	 * Stay 0 and empty until readNotice succeeds, and the read-count tap passes whatever they hold
	 * at that moment.
	 */
	private int readNum, unreadNum;
	private List<User> readUserList = new ArrayList<>();
	private List<User> unreadUserList = new ArrayList<>();
	private String roleId;
	private String classId;
	private String userId;
	private String userType;
	/**
	 * Built on first use by showMorePopupWindow, then reused.
	 */
	private PopupWindow popupWindow_more;
	/**
	 * Matched in onActivityResult to route the edited content to noticeEdit.
	 */
	private static final int REQUEST_CODE_EDIT_CONTENT = 1;	//编辑内容
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		// Read before initView because the fetch callback compares userId, userType and roleId
		// with the notice.
		classId = spu.getString("class_id");
		userId = spu.getString("userId");
		userType = spu.getString("userType");
		roleId = spu.getString("role_id");
		initView();
	}

	private void initView() {
		iv_right = (ImageView)findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.btn_more);
		iv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMorePopupWindow(v);
			}
		});
		
		// Replaced by the server copy in getNoticeDetial's success callback before any menu action
		// reads it.
		notice = (Notice)getIntent().getSerializableExtra("notice");
		id = getIntent().getStringExtra("id");
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_notice_title = (TextView) findViewById(R.id.tv_notice_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_name = (TextView) findViewById(R.id.tv_name);
		wv_content = (WebView) findViewById(R.id.wv_content);
		// Returning true consumes every touch, so the body cannot be scrolled or tapped inside the
		// WebView itself.
		wv_content.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		
		wv_content.getSettings().setDefaultTextEncodingName("utf-8");
		wv_content.getSettings().setUseWideViewPort(true);
		wv_content.getSettings().setJavaScriptEnabled(false); // 通知内容不执行Javascript
		wv_content.removeJavascriptInterface("searchBoxJavaBridge_");
		// TEXT_AUTOSIZING exists only from API 19, so older devices fall back to NORMAL.
		if (Build.VERSION.SDK_INT >= 19) {
			wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
		// A plain WebViewClient keeps any page loads inside this view instead of handing them to
		// another app.
		wv_content.setWebViewClient(new WebViewClient());
		tv_content = (TextView) findViewById(R.id.tv_content);
		iv_notice = (ImageView) findViewById(R.id.iv_notice);
		
		tv_read_sum = (TextView)findViewById(R.id.tv_read_sum);
		tv_read_sum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The lists are cast to Serializable so putExtra accepts them; before readNotice
				// returns, this sends 0 and empty lists.
				Intent intent = new Intent(NoticeDetailActivity.this, ReadSumActivity.class);
				intent.putExtra("readNum", readNum);
				intent.putExtra("unreadNum", unreadNum);
				intent.putExtra("readList", (Serializable)readUserList);
				intent.putExtra("unreadList", (Serializable)unreadUserList);
				startActivity(intent);
			}
		});
		
		getNoticeDetial();
		
	}

	/**
	 * 获取通知详情
	 */
	private void getNoticeDetial() {
		// Hidden again by either callback; when readNotice runs, its callback hides it a second
		// time.
		loadingDialogUtil.show("");
		Map<String, Object> params = new HashMap<>();
		params.put("id", id);
		VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_GET_JXHD_NOTICE, params, new VolleyUtil.IData() {
			
			@Override
			public void success(JSONObject jb) {
				String data = VolleyUtil.getData(jb);
				// Empty data means the notice is gone: a toast, a one-second pause, then RESULT_OK
				// so the caller can react, and the activity closes.
				if(Utils.isEmpty(data)){
					ToastUtil.showToast(NoticeDetailActivity.this, "通知已删除");
					try {
						Thread.sleep(1000);
						setResult(RESULT_OK, new Intent());
						finish();
						return;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				loadingDialogUtil.hide();
				notice = GsonUtil.fromJson(data, Notice.class);
				// && binds tighter than ||, so the button shows when roleId is "64" for any
				// notice, when roleId is "32" and the type is "2", or when roleId is "3" with type
				// "2" and the notice's userId equal to the signed-in userId; e.g. roleId "3"
				// viewing someone else's type "2" notice hides it.
				if("2".equals(notice.getNoticeType()) && userId.equals(notice.getUserId()) &&
						("3".equals(roleId) || "32".equals(roleId)) || "64".equals(roleId) ||
						("32".equals(roleId) && "2".equals(notice.getNoticeType())))
					iv_right.setVisibility(View.VISIBLE);
				else
					iv_right.setVisibility(View.GONE);
				String noticeType = notice.getNoticeType();
				// Type values other than "1", "2" and "3" leave the header text unchanged.
				if("1".equals(noticeType))
					tv_title.setText("学校通知");
				else if("2".equals(noticeType))
					tv_title.setText("班级通知");
				else if ("3".equals(noticeType))
					tv_title.setText("学校新闻");
				
				// Read counts are fetched for every case except a type "2" notice viewed with
				// roleId "64"; then tv_read_sum keeps its layout text.
				if(!("2".equals(noticeType) && "64".equals(roleId)))
					readNotice();
				
				tv_notice_title.setText(notice.getNoticeTitle());
				// loadDataWithBaseURL takes the HTML as-is, so "%" and "#" need no escaping;
				// the rule fits images to the view width.
				wv_content.loadDataWithBaseURL(null, "<style>img{max-width:100%;height:auto;}</style>" + notice.getNoticeContent(), "text/html", "utf-8", null);
				tv_time.setText(DateUtils.timestamp2String(notice.getCreateTime(), "yyyy-MM-dd HH:mm"));
				url = notice.getNoticeIconUrl();
				iv_notice.setVisibility(View.GONE);

				tv_name.setText(notice.getUserName());
				// Works out to: userType "3", or any type "2" notice; otherwise the visibility is
				// left as it was.
				if("3".equals(userType) || (!"3".equals(userType) && "2".equals(noticeType))){
					tv_read_sum.setVisibility(View.VISIBLE);
				}
				
			}
			
			@Override
			public void fail(String msg) {
				loadingDialogUtil.hide();
				ToastUtil.showToast(NoticeDetailActivity.this, msg);
			}
		});
	}
	
	/**
	 * 获取已读未读数
	 */
	private void readNotice() {
		Map<String, Object> params = new HashMap<>();
		params.put("noticeId", id);
		params.put("userId", spu.getString("userId"));
		// Posts noticeId and the signed-in userId; the reply's "data" object holds the two counts
		// plus two JSON array strings that Gson turns into User lists, e.g. "5人已读，2人未读".
		VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_NUMBER_READ_APP, params, new VolleyUtil.IData() {
			
			@Override
			public void success(JSONObject jb) {
				loadingDialogUtil.hide();
				JSONObject result = jb.optJSONObject("data");
				readNum = result.optInt("readNumber");
				unreadNum = result.optInt("notReadNumber");
				String readList = result.optString("readList");
				String unReadList = result.optString("unReadList");
				readUserList = GsonUtil.toArrayListfromJson(readList, new TypeToken<ArrayList<User>>(){}.getType());
				unreadUserList = GsonUtil.toArrayListfromJson(unReadList, new TypeToken<ArrayList<User>>(){}.getType());
				tv_read_sum.setText(readNum + "人已读，" + unreadNum + "人未读");
			}
			
			@Override
			public void fail(String msg) {
				loadingDialogUtil.hide();
				ToastUtil.showToast(NoticeDetailActivity.this, msg);
			}
		});
	}
	
	/**
	 * 更多
	 * @param view
	 */
	private void showMorePopupWindow(View view) {
		if (popupWindow_more == null) {
			initMorePopupWindow();
		}
		popupWindow_more.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		// Dims the activity to half opacity; the popup's dismiss listener restores it to 1.
		setBackgroundAlpha(0.5f);
	}
	
	/**
	 * 初始化更多选项PopupWindow
	 */
	public void initMorePopupWindow() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.popup_bottom_select, null);
		popupWindow_more = new PopupWindow(contentView,WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		TextView tv_1 = (TextView)contentView.findViewById(R.id.tv_1);
		tv_1.setText("编辑");
		tv_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the current HTML body with index 0; the edited text comes back through
				// onActivityResult.
				popupWindow_more.dismiss();
				Intent intent = new Intent(NoticeDetailActivity.this, RichTextActivity.class);
				intent.putExtra("content", notice.getNoticeContent());
				intent.putExtra("index", 0);
				startActivityForResult(intent, REQUEST_CODE_EDIT_CONTENT);
			}
		});
		
		TextView tv_2 = (TextView)contentView.findViewById(R.id.tv_2);
		tv_2.setText("删除");
		tv_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The popup is dismissed only on confirm, so cancelling the dialog leaves the menu
				// open.
				DialogUtil dialogUtil = new DialogUtil(NoticeDetailActivity.this,false);
				dialogUtil.showDialog("确定删除吗？","", new DialogUtil.OnDialogSureClickListener() {
					
					@Override
					public void onDialogSureBtnClick() {
						popupWindow_more.dismiss();
						noticeDelete();	
					}
				});
						
			}
		});
		
		LinearLayout ll_3 = (LinearLayout)contentView.findViewById(R.id.ll_3);
		// Hides the third row, leaving edit, delete and cancel.
		ll_3.setVisibility(View.GONE);
		
		TextView tv_cancel = (TextView)contentView.findViewById(R.id.tv_cancel);
		tv_cancel.setText("取消");
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow_more.dismiss();
			}
		});
		popupWindow_more.setFocusable(true);
		popupWindow_more.setOutsideTouchable(true);
		popupWindow_more.setTouchable(true);
		// A background drawable together with outside touch lets a tap outside the popup dismiss
		// it, which also restores the alpha.
		popupWindow_more.setBackgroundDrawable(new BitmapDrawable());
		popupWindow_more.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setBackgroundAlpha(1f);
			}
		});
	}
	
	/**
	 * 设置屏幕透明度
	 * 
	 * @param bgAlpha
	 */
	public void setBackgroundAlpha(float bgAlpha) {
		// Changes the whole activity window's alpha, so 0.5f dims everything behind the popup and
		// 1f undoes it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	private void noticeDelete() {
		Map<String, Object> params = new HashMap<>();
		params.put("userId", spu.getString("userId"));
		params.put("noticeId", id);
		// roleId, not userType, is sent under the "userType" key.
		params.put("userType", roleId);
		loadingDialogUtil.show("");
		VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_NOTICE_DELETE, params, new VolleyUtil.IData() {
			
			@Override
			public void success(JSONObject jb) {
				loadingDialogUtil.hide();
				// RESULT_OK lets the opening screen know the notice was removed.
				setResult(RESULT_OK);
				finish();
			}
			
			@Override
			public void fail(String msg) {
				loadingDialogUtil.hide();
				ToastUtil.showToast(NoticeDetailActivity.this, msg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK with data for the edit request triggers a save.
		if(data != null && resultCode == RESULT_OK){
			if(requestCode == REQUEST_CODE_EDIT_CONTENT){
				String content = data.getStringExtra("content");
				noticeEdit(content);
			}
		}
	}

	/**
	 * Saves the new HTML under the school's id, then on success refetches via getNoticeDetial,
	 * which redraws the body and runs readNotice again; this request shows no loading dialog of
	 * its own.
	 */
	private void noticeEdit(final String content) {
		Map<String, Object> params = new HashMap<>();
		params.put("id", id);
		params.put("schoolId", spu.getString("school_id"));
		params.put("noticeContent", content);
		VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_NOTICE_EIDT, params, new VolleyUtil.IData() {
			
			@Override
			public void success(JSONObject jb) {
				getNoticeDetial();
			}
			
			@Override
			public void fail(String msg) {
				ToastUtil.showToast(NoticeDetailActivity.this, msg);
			}
		});
	}
}
