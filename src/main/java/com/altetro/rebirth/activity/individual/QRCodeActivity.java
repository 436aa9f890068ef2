/*
 * Shows the QR code and class code for the user's classes. A user with several roles can switch
 * class from a popup list, share an invite link, or save the QR image to storage. onCreate loads
 * roles from RoleDao, dropping roleId "64", and attaches teaching subjects to each role. It then
 * makes the first role current and calls queryQrcodeList, which fetches QR entries for every class
 * of the login user and fills the image and code for curClassId. The cur* fields hold the shared
 * selection: the popup's item click rewrites them, and share and save read curClassCode and
 * curQrCodeUrl. With no roles, the page shows either the pending-review panel or the not-joined
 * panel instead.
 */
package com.altetro.rebirth.activity.individual;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.velroro.utils.BitmapUtil;
import com.velroro.utils.ImageLoaderUtils;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.activity.register.JoinChannelActivity;
import com.altetro.rebirth.adapter.PopupRoleAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.bean.ClassInfo;
import com.altetro.rebirth.bean.QrcodeBean;
import com.altetro.rebirth.bean.RoleInfo;
import com.altetro.rebirth.bean.TeachSubject;
import com.altetro.rebirth.dao.ClassDao;
import com.altetro.rebirth.dao.RoleDao;
import com.altetro.rebirth.dao.TeachSubjectDao;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.BitmapUtils;
import com.altetro.rebirth.utils.FileUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.UmengShareUtil;
import com.altetro.rebirth.utils.Utils;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QRCodeActivity extends BaseActivity implements View.OnClickListener {

	private List<TeachSubject> teachSubjectList;
	private TeachSubjectDao teachSubjectDao;
	private String userId;
	/**
	 * Roles of the current user except roleId "64". Index 0 is the default selection, and the
	 * popup lists this same list, so its order decides which class shows first.
	 */
	private List<RoleInfo> roleList = new ArrayList<>();
	private PopupRoleAdapter adapter;
	private PopupWindow popWindow;
	private TextView tv_title;
	private ImageView iv_arrow;
	private String curSchoolId;
	private String curClassId;
	private String curClassName;
	private RoleDao roleDao;
	private String curChildId;
	private String userType;
	private String roleId;
	private TextView tv_right;
	private String curChildName;
	/**
	 * QR entries from the server, replaced as a whole on each successful fetch. It stays empty
	 * until the request succeeds, so a role switch before then leaves the code and image blank.
	 */
	private List<QrcodeBean> qrcodeList = new ArrayList<>();
	private ScrollView sv_content;
	private LinearLayout layout_no_join;
	private LinearLayout layout_no_aduit;
	private Button btn_join;
	private Button btn_refresh;
	private String applyStatus;
	/**
	 * Set only when a fetched entry matches the selected class; savePhoto does nothing while it is
	 * empty.
	 */
	private String curQrCodeUrl;
	private String curClassCode;
	private TextView tv_qrcode;
	private ImageView iv_qrcode;
	private UmengShareUtil umengShareUtil;
	private Button btn_share_more;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_qrcode);

		userId = spu.getString("userId");
		applyStatus = spu.getString("FLAG_APPLY_STATUS");
		roleDao = new RoleDao(this);
		teachSubjectDao = new TeachSubjectDao(this);

		List<RoleInfo> tempList = roleDao.queryListByUserId(userId);
		if (!Utils.listIsNullOrEmpty(tempList)) {
			for (RoleInfo roleInfo : tempList) {
				// Roles with roleId "64" are kept out of both the display and the popup selection.
				if (!"64".equals(roleInfo.roleId)) {
					roleList.add(roleInfo);
				}
			}
		}

		// initUI must run before the visibility calls below, because it assigns every view field
		// they touch.
		initUI();

		iv_arrow.setVisibility(View.GONE);
		tv_title.setText("班级二维码");
		if (!Utils.listIsNullOrEmpty(roleList)) { // 有班级
			for (RoleInfo roleInfo : roleList) {
				// Each role gets the subject list for its own class; after the loop the
				// teachSubjectList field holds the last role's list.
				teachSubjectList = teachSubjectDao.queryListByUserIdAndClassId(userId, roleInfo.classId);
				roleInfo.setTeachingList(teachSubjectList);
			}

			// The arrow and title become clickable only when there is more than one role, so with
			// a single role the popup can never open.
			if (roleList.size() > 1) {
				iv_arrow.setVisibility(View.VISIBLE);
				iv_arrow.setOnClickListener(this);
				tv_title.setOnClickListener(this);
			}

			// The first role becomes the current selection; for example, roles [A in class 10, B
			// in class 11] show class 10 first with the arrow visible.
			curSchoolId = roleList.get(0).schoolId;
			curClassId = roleList.get(0).classId;
			curClassName = roleList.get(0).className;
			curChildId = roleList.get(0).childUserId;
			curChildName = roleList.get(0).childUserName;
			userType = roleList.get(0).userType;
			roleId = roleList.get(0).roleId;
			if ("2".equals(roleId)) { // 2.家长
				tv_title.setText(curClassName + "\n" + curChildName);
			} else {
				tv_title.setText(curClassName);
			}

			// The request is asynchronous; the image and class code are filled in later by its
			// success callback.
			queryQrcodeList();

			// The share helper is created only in this branch, that is, only when the user has at
			// least one class.
			umengShareUtil = new UmengShareUtil(this);
			umengShareUtil.initSocialSSO();

			sv_content.setVisibility(View.VISIBLE);
			layout_no_aduit.setVisibility(View.GONE);
			layout_no_join.setVisibility(View.GONE);

			// tv_right triggers savePhoto, so it is shown only when there is a class whose QR code
			// can be saved.
			tv_right.setVisibility(View.VISIBLE);
		} else { // 无班级
			// Any applyStatus other than "2", including a missing value, selects the join panel.
			if ("2".equals(applyStatus)) { // 审核中
				sv_content.setVisibility(View.GONE);
				layout_no_aduit.setVisibility(View.VISIBLE);
				layout_no_join.setVisibility(View.GONE);
			} else { // 未加入班级
				sv_content.setVisibility(View.GONE);
				layout_no_aduit.setVisibility(View.GONE);
				layout_no_join.setVisibility(View.VISIBLE);
			}

			tv_right.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the view fields and click listeners; both empty-state panels start hidden so that
	 * onCreate alone decides which of the three areas shows.
	 */
	private void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);

		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		tv_qrcode = (TextView) findViewById(R.id.tv_qrcode);
		btn_share_more = (Button) findViewById(R.id.btn_share_more);
		btn_share_more.setOnClickListener(this);

		sv_content = (ScrollView) findViewById(R.id.sv_content);
		layout_no_join = (LinearLayout) findViewById(R.id.layout_no_join);
		layout_no_join.setVisibility(View.GONE);
		layout_no_aduit = (LinearLayout) findViewById(R.id.layout_no_aduit);
		layout_no_aduit.setVisibility(View.GONE);
		btn_join = (Button) findViewById(R.id.btn_join);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_join.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Routes all clicks by view id; the title and the arrow both open the role popup.
		if (v.getId() == R.id.btn_share_more) {
			showShare();
		} else if (v.getId() == R.id.tv_title) {
			showPopuWindow(v);
		} else if (v.getId() == R.id.iv_arrow) {
			showPopuWindow(v);
		} else if (v.getId() == R.id.tv_right) {
			savePhoto();
		} else if (v.getId() == R.id.btn_refresh) { // 刷新
			// Asks the main activity to reload the user's class info; this page is not rebuilt
			// here.
			MainIMActivity.sMainActivity.queryUserClassInfo();
		} else if (v.getId() == R.id.btn_join) { // 加入班级
			Intent intent = new Intent(QRCodeActivity.this, JoinChannelActivity.class);
			intent.putExtra("userId", spu.getString("userId"));
			startActivity(intent);
		}
	}

	/**
	 * Builds the popup once: showPopuWindow calls it on first open and reuses the popup
	 * afterwards.
	 */
	private void initPopWindow() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow, null);
		RelativeLayout rl_root = (RelativeLayout) contentView.findViewById(R.id.rl_root);
		// Any touch on the root layout closes the popup, and returning true consumes that touch.
		rl_root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popWindow.dismiss();
				return true;
			}
		});
		popWindow = new PopupWindow(contentView, Utils.dip2px(this, 300), Utils.dip2px(this, 500));
		popWindow.setFocusable(true);
		popWindow.setTouchable(true);
		popWindow.setOutsideTouchable(true); // 设置可允许在外点击消失

		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup on older platform versions.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// These calls replace the 300x500 dp size given at construction, so the popup covers the
		// whole parent.
		popWindow.setWidth(LayoutParams.MATCH_PARENT);
		popWindow.setHeight(LayoutParams.MATCH_PARENT);

		popWindow.setContentView(contentView);

		ListView lv_class = (ListView) contentView.findViewById(R.id.lv_class);

		// 角色选择
		adapter = new PopupRoleAdapter(this);
		if (roleList.size() <= 1) { // 多个角色才能点击
			iv_arrow.setVisibility(View.GONE);
		} else {
			iv_arrow.setVisibility(View.VISIBLE);
		}
		lv_class.setAdapter(adapter);
		// Preselects the first role; showPopuWindow later overrides this with the current
		// selection before each show.
		adapter.setSelected(roleList.get(0));
		adapter.setList(roleList);
		lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears the previous code and image first, so that if no fetched entry matches
				// the chosen class, stale data from the old class is not shown.
				tv_qrcode.setText("班级码：");
				iv_qrcode.setImageBitmap(null);
				RoleInfo item = (RoleInfo) parent.getItemAtPosition(position);
				adapter.setSelected(item);
				adapter.notifyDataSetChanged();

				curSchoolId = item.schoolId;
				curClassId = item.classId;
				curClassName = item.className;
				curChildId = item.childUserId;
				userType = item.userType;
				roleId = item.roleId;

				// Scans every fetched entry; if several share the chosen classId, the last one
				// wins.
				for (QrcodeBean qrcodeBean : qrcodeList) {
					if (item.classId.equals(qrcodeBean.getClassId())) {
						curClassCode = qrcodeBean.getClassCode();
						curQrCodeUrl = qrcodeBean.getQrcodeUrl();
						ImageLoaderUtils.displayImg(QRCodeActivity.this, iv_qrcode, curQrCodeUrl, null, R.drawable.default_pic);
						tv_qrcode.setText("班级码：" + curClassCode);
					}
				}

				if ("2".equals(roleId)) { // 2.家长
					tv_title.setText(item.className + "\n" + item.childUserName);
				} else {
					tv_title.setText(item.className);
				}

				popWindow.dismiss();
			}
		});

		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * 显示popWindow
	 *
	 * @param view
	 */
	public void showPopuWindow(View view) {
		if (popWindow == null) {
			initPopWindow();
		}

		// The highlighted row is rebuilt from the cur* fields on every open, so it follows the
		// last pick rather than the first role.
		adapter.setSelected(new RoleInfo(userType, curClassId, curChildId, roleId, curSchoolId));
		adapter.setList(roleList);

		// From API 24 the popup is placed at the anchor's global bottom edge; earlier versions
		// drop down from the anchor, shifted right by half the screen width.
		if (Build.VERSION.SDK_INT >= 24) {
			Rect rect = new Rect();
			view.getGlobalVisibleRect(rect);
			popWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, rect.bottom);
		} else {
			popWindow.showAsDropDown(view, BaseApplication.screenWidth / 2, Utils.dip2px(this, 0));
		}
	}

	/**
	 * Collects the login user's class ids from the local database into one comma list with a
	 * trailing comma. For example, classes 10 and 11 give "10,11,", and no classes give an empty
	 * string.
	 */
	private void queryQrcodeList() {
		ClassDao classDao = new ClassDao(this);
		List<ClassInfo> classList = classDao.queryListByLoginUserId(userId);
		String classIds = "";
		for (ClassInfo classInfo : classList) {
			classIds += classInfo.getClassId() + ",";
		}
		Map<String, Object> params = new HashMap<>();
		params.put("classIds", classIds);
		VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_QUERY_QRCODE_LIST, params, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject response) {
				String listJson = VolleyUtil.getList(response);
				qrcodeList = GsonUtil.toArrayListfromJson(listJson, new TypeToken<ArrayList<QrcodeBean>>() {
				}.getType());

				// Only the entry matching the current class fills the image, class code and the
				// fields used by share and save.
				for (QrcodeBean qrcodeBean : qrcodeList) {
					if (curClassId.equals(qrcodeBean.getClassId())) {
						curClassCode = qrcodeBean.getClassCode();
						curQrCodeUrl = qrcodeBean.getQrcodeUrl();
						ImageLoaderUtils.displayImg(QRCodeActivity.this, iv_qrcode, qrcodeBean.getQrcodeUrl(), null, R.drawable.default_pic);
						tv_qrcode.setText("班级码：" + qrcodeBean.getClassCode());
					}
				}
			}

			@Override
			public void fail(String msg) {
				// On failure the server message is toasted and the QR area stays blank.
				ToastUtil.showToast(QRCodeActivity.this, msg);
			}
		});
	}

	private void showShare() {
		// Builds the invite link from the app domain and the current class code; for example,
		// class code AB12 ends the link with "class-add?classCode=AB12".
		String url = BaseApplication.domain + "/ecloud/Home/classSetting/joinClass/class-add?classCode=" + curClassCode;
		umengShareUtil.setShareContent("宜教通-邀请加入班级", "沟通分享孩子的每时每刻", url, null);
		umengShareUtil.openShare();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the share SSO handler registered for this request code, so that
		// third-party authorization started while sharing can complete.
		UMSsoHandler ssoHandler = umengShareUtil.getmController().getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void savePhoto() {
		if (!Utils.isEmpty(curQrCodeUrl)) {
			// Loads the image through the image loader, not from the ImageView; saving happens in
			// imageLoadingListener once the bitmap arrives.
			ImageLoaderUtils.getImagerLoader(this).loadImage(curQrCodeUrl, imageLoadingListener);
		}
	}

	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			ToastUtil.showToast(QRCodeActivity.this, R.string.save_photo_failed);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			// Saving stops with a toast when no external storage location is available.
			boolean externalStorageAvailable = FileUtils.checkSaveLocationExists();
			if (!externalStorageAvailable) {
				ToastUtil.showToast(QRCodeActivity.this, "未检测到SD卡，无法保存");
			} else {
				// The file is named after the class code, so saving the same class again uses the
				// same name.
				String PhotoName = curClassCode + ".png";
				String filePath = BitmapUtils.saveBitmap(QRCodeActivity.this, bitmap, PhotoName);
				// An empty path from saveBitmap means the write failed.
				if (Utils.isEmpty(filePath)) {
					ToastUtil.showToast(QRCodeActivity.this, "保存失败");
				} else {
					ToastUtil.showToast(QRCodeActivity.this, "图片已保存（手机相册 > " + "photo" + "）");
					// Registers the saved file with the media gallery so it appears in the photo
					// album.
					BitmapUtil.galleryAddPic(QRCodeActivity.this, filePath);
				}
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
}
