/*
 * Collects a title, description and publish range for a local video, then registers the upload
 * with the server before handing the file to a background uploader. onCreate builds the default
 * range list from stored preferences and the user's classes, and initUI wires up the form. Tapping
 * the range row opens ResourceVideoRangeActivity with the list; onActivityResult swaps in the
 * edited list and refreshes its summary. Publishing turns the selected ranges into RangePO JSON
 * and builds a FileInfo, then uploadZero sends the sequence-0 request. On success the file record
 * is saved, FileUploadTask starts and the screen moves to MaterialUploadActivity.
 */
package com.altetro.rebirth.activity.resource;

import android.content.Intent;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altetro.rebirth.IMHelper;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.LoginActivity;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.activity.material.MaterialUploadActivity;
import com.altetro.rebirth.activity.resource.po.RangePO;
import com.altetro.rebirth.activity.resource.po.ResourceRange;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.bean.ClassInfo;
import com.altetro.rebirth.bean.FileInfo;
import com.altetro.rebirth.dao.ClassDao;
import com.altetro.rebirth.dao.FileDao;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.encrypt.TokenUtil;
import com.altetro.rebirth.utils.ui.LibDailogUtil;
import com.altetro.rebirth.utils.upload.FileUploadTask;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源管理-> 视频上传
 */
public class ResourceVideoPublishActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request code that onActivityResult checks to pick up the edited range list.
	 */
	public static final int REQUEST_CODE_VIDEO_RANGE = 1111;
	private TextView tv_right, tv_licensing_agreement, tv_range;
	private ImageView iv_video_preview;
	private EditText et_title, et_description;
	private RelativeLayout rl_range;
	private CheckBox cb_agree;
	
	private List<ClassInfo> mClassList;
	private ClassDao mClassDao;
	
	/**
	 * onCreate builds the rows in a fixed order: type 1, then type 2, then (unless role_id is
	 * "64") one type 3 row followed by one type 0 row per class. ResourceVideoRangeActivity reads
	 * index 2 as the type 3 row, so this order must be kept.
	 */
	private List<ResourceRange> rangeList = new ArrayList<>();
	
	// 视频文件路径
	private String path, title, description, roleId;
	private boolean isAgree, shortcut;
	
	private FileDao mFileDao;
	/**
	 * Built when publish is tapped and read later by uploadZero's callbacks, which fill in upToken
	 * and undoBlock from the server reply before saving it.
	 */
	private FileInfo mFileInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_video_publish);
		path = getIntent().getStringExtra("path");
		shortcut = getIntent().getBooleanExtra("shortcut", false);
		mFileDao = new FileDao(this);
		mClassDao = new ClassDao(this);
		// Classes of the logged-in user; each one becomes a type 0 row whose code is its class id.
		mClassList = mClassDao.queryListByLoginUserId(spu.getString("userId"));
		
		roleId = spu.getString("role_id");
		
		String areaCode = spu.getString("areaCode");
		String schoolId = spu.getString("school_id");
		
		// The area and school rows start unselected and carry no class code, which is how the
		// range screen tells them apart from class rows.
		rangeList.add(new ResourceRange(1, null, "区本", areaCode, null, false));
		rangeList.add(new ResourceRange(2, null, "校本", areaCode, schoolId, false));
		// When role_id is "64" no type 3 row and no class rows are added, so the list holds only
		// the two rows above and the summary starts as none.
		if (!"64".equals(roleId)) {
			// Type 3 is a summary row for all classes. It has no code and is never sent to the
			// server; the range screen only mirrors it from the class rows. Class rows start
			// selected, so by default the range is every class.
			rangeList.add(new ResourceRange(3, null, "班本", null, null, true));
			for (ClassInfo classInfo : mClassList) {
				rangeList.add(new ResourceRange(0, classInfo.getClassId(), classInfo.getClassName(), areaCode, schoolId, true));
			}
		}
		initUI();
		
	}
	
	private void initUI() {
		tv_title.setText("编辑微课");
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("发布");
		tv_right.setOnClickListener(this);
		// Starts disabled; the three listeners below enable it only when the title and description
		// are non-empty and the agreement box is checked.
		tv_right.setEnabled(false);
		tv_right.setTextColor(0xff999999);
		et_title = (EditText) findViewById(R.id.et_title);
		et_title.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Reads all three inputs rather than just s, because a change in any of them can
				// flip the button. et_description and cb_agree are assigned later in initUI, but
				// this only runs on user edits, after initUI has finished.
				title = et_title.getText().toString();
				description = et_description.getText().toString();
				isAgree = cb_agree.isChecked();
				if (!Utils.isEmpty(title) && !Utils.isEmpty(description)
						&& isAgree) {
					tv_right.setEnabled(true);
					tv_right.setTextColor(getResources().getColor(R.color.application_white));
				} else {
					tv_right.setEnabled(false);
					tv_right.setTextColor(0xff999999);
				}
			}
		});
		et_description = (EditText) findViewById(R.id.et_description);
		et_description.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				title = et_title.getText().toString();
				description = et_description.getText().toString();
				isAgree = cb_agree.isChecked();
				if (!Utils.isEmpty(title) && !Utils.isEmpty(description)
						&& isAgree) {
					tv_right.setEnabled(true);
					tv_right.setTextColor(getResources().getColor(R.color.application_white));
				} else {
					tv_right.setEnabled(false);
					tv_right.setTextColor(0xff999999);
				}
			}
		});
		iv_video_preview = (ImageView) findViewById(R.id.iv_video_preview);
		iv_video_preview.setImageBitmap(ThumbnailUtils.createVideoThumbnail(
				path, MediaStore.Video.Thumbnails.MINI_KIND));
		rl_range = (RelativeLayout) findViewById(R.id.rl_range);
		rl_range.setOnClickListener(this);
		tv_range = (TextView) findViewById(R.id.tv_range);
		cb_agree = (CheckBox) findViewById(R.id.cb_agree);
		cb_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				title = et_title.getText().toString();
				description = et_description.getText().toString();
				isAgree = cb_agree.isChecked();
				if (!Utils.isEmpty(title) && !Utils.isEmpty(description)
						&& isAgree) {
					tv_right.setEnabled(true);
					tv_right.setTextColor(getResources().getColor(R.color.application_white));
				} else {
					tv_right.setEnabled(false);
					tv_right.setTextColor(0xff999999);
				}
			}
		});
		tv_licensing_agreement = (TextView) findViewById(R.id.tv_licensing_agreement);
		tv_licensing_agreement.setOnClickListener(this);
		
		// Shows the summary of the default list before the user opens the range screen.
		tv_range.setText(getRangeContent(rangeList));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_right) {
				
				// Disabled at once so a second tap cannot start another publish; each early return
				// and each failure path below turns it back on.
				tv_right.setEnabled(false);
				String title = et_title.getText().toString();
				String description = et_description.getText().toString();
				
				if (Utils.isEmpty(title)) {
					tv_right.setEnabled(true);
					ToastUtil.showToast(this, "请输入标题");
					return;
				} else if (Utils.isEmpty(description)) {
					tv_right.setEnabled(true);
					ToastUtil.showToast(this, "请输入简介");
					return;
				}
				
				// 发布范围
				List<RangePO> relRangeList = new ArrayList<>();
				// Only selected rows of type 0, 1 and 2 are sent; the type 3 summary row is
				// skipped. Type 1 maps to auditingType 2, type 2 to 1 and class rows to 0. classId
				// is the row's code, so it is null for the area and school rows.
				for (ResourceRange resourceRange : rangeList) {
					if (resourceRange.type < 3 && resourceRange.hasSelected) {
						RangePO rangePO = new RangePO();
						rangePO.areaCode = resourceRange.areaCode;
						rangePO.schoolId = resourceRange.schoolId;
						if (resourceRange.type == 1) {
							rangePO.auditingType = 2;
						} else if (resourceRange.type == 2) {
							rangePO.auditingType = 1;
						} else if (resourceRange.type == 0) {
							rangePO.auditingType = 0;
						}
						rangePO.classId = resourceRange.code;
						relRangeList.add(rangePO);
					}
				}
				// With nothing selected, or only the type 3 row, the publish stops here and asks
				// for a range.
				if (Utils.listIsNullOrEmpty(relRangeList)) {
					tv_right.setEnabled(true);
					ToastUtil.showToast(this, "请选择发布范围");
					return;
				}
				
				mFileInfo = new FileInfo(path);
				mFileInfo.title = title;
				mFileInfo.description = description;
				mFileInfo.json = GsonUtil.toJson(relRangeList);
				mFileInfo.type = "1";
				// Number of 1 MiB blocks, rounded up: a length of 2,621,440 bytes gives 2 full
				// blocks plus a remainder, so 3. The length is divided as a long before the int cast.
				mFileInfo.blockAmount = ((int) (mFileInfo.length % (1024 * 1024)) != 0) ? (((int) (mFileInfo.length / (1024 * 1024))) + 1) : ((int) (mFileInfo.length / (1024 * 1024)));

				uploadZero();
				
		} else if (id == R.id.rl_range) {
				// Hands over the current list, and the edited one comes back through
				// onActivityResult under the same extra key.
				Intent intent = new Intent(this, ResourceVideoRangeActivity.class);
				intent.putExtra("rangeList", (Serializable) rangeList);
				startActivityForResult(intent, REQUEST_CODE_VIDEO_RANGE);
				
		} else if (id == R.id.tv_licensing_agreement) {
				String url = "http://www.schoolportal.example/Public/agree/treaty.html";
				jumpToWebView(url, "星学园服务协议", false, true);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled range screen (no RESULT_OK) leaves the current list and summary unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_VIDEO_RANGE:
				rangeList = (List<ResourceRange>) data.getSerializableExtra("rangeList");
				tv_range.setText(getRangeContent(rangeList));
				break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Summarises the selection for tv_range. If every row, the type 3 row included, is selected,
	 * the result is all. Otherwise it is none when no type 0/1/2 row is selected, all classes when
	 * every class row is selected and nothing else is, and partial in any other case. Example with
	 * two classes in the default list: area and school are off, type 3 and both classes are on, so
	 * not all; classRange is 2, classSelected is 2 and selected is 2, which gives all classes.
	 */
	private String getRangeContent(List<ResourceRange> rangeList) {

		List<ResourceRange> classRangeList = new ArrayList<>();
		List<ResourceRange> classSelectedlist = new ArrayList<>();
		List<ResourceRange> selectedList = new ArrayList<>();
		
		boolean allSelected = true;
		for (ResourceRange resourceRange : rangeList) {
			if (!resourceRange.hasSelected) {
				allSelected = false;
				break;
			}
		}
		
		String rangeContent;
		if (allSelected) {
			rangeContent = "全部";
		} else {
			for (ResourceRange resourceRange : rangeList) {
				if (resourceRange.type == 0) {
					classRangeList.add(resourceRange);
					if (resourceRange.hasSelected) {
						classSelectedlist.add(resourceRange);
					}
				}
				if (resourceRange.type < 3 && resourceRange.hasSelected) {
					selectedList.add(resourceRange);
				}
			}
			if (Utils.listIsNullOrEmpty(selectedList)) {
				rangeContent = "无";
			} else if (!Utils.listIsNullOrEmpty(classSelectedlist) 
					&& classRangeList.size() == classSelectedlist.size()
					&& classSelectedlist.size() == selectedList.size()) {
				rangeContent = "全部班级";
			} else {
				rangeContent = "部分";
			}
		}
		
		return rangeContent;
	}
	
	/**
	 * Registers the upload as block 0 with no upToken yet, sending the total size and a 1 MiB
	 * block size that match the blockAmount computed on publish. The network call runs in
	 * doInBackground; onPostExecute reads the reply on the UI thread and always hides the progress
	 * dialog at the end.
	 */
	private void uploadZero() {
		progressDialogUtil.showUnCancelDialog("正在发布...");
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				
				String result = null;

				HttpParams httpParameters = new BasicHttpParams();
				// Connection timeout is 10 seconds and socket read timeout is 60 seconds.
				int timeoutConnection = 10000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 60000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(HttpUrl.URL_VIDEO_UPLOAD);

				MultipartEntity entity = new MultipartEntity();
				try {
					// A new token is generated from the stored token for each request.
					entity.addPart("token", new StringBody(TokenUtil.generateNewToken(spu.getString("token")), Charset.forName("UTF-8")));
					entity.addPart("upToken", new StringBody("", Charset.forName("UTF-8")));
					entity.addPart("suffix", new StringBody(mFileInfo.suffix, Charset.forName("UTF-8")));
					entity.addPart("sequenceNo", new StringBody("0", Charset.forName("UTF-8")));
					entity.addPart("crc", new StringBody("", Charset.forName("UTF-8")));
					entity.addPart("totFileSize", new StringBody(mFileInfo.length + "", Charset.forName("UTF-8")));
					entity.addPart("blockSize", new StringBody((1024 * 1024) + "", Charset.forName("UTF-8")));

					post.setEntity(entity);

					HttpResponse resp;
					resp = client.execute(post);

					result = EntityUtils.toString(resp.getEntity());

				} catch (Exception e1) {
					// doInBackground runs off the UI thread, so the button is re-enabled through
					// runOnUiThread. result stays null, and onPostExecute then shows the failure
					// toast.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							tv_right.setEnabled(true);
						}
					});
					e1.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						String rescode = jsonObject.optString("rescode");
						// getString throws if resmsg is missing, which lands in the JSONException
						// branch and shows the generic failure toast.
						String resmsg = jsonObject.getString("resmsg");
						final JSONObject data = jsonObject.optJSONObject("data");
						// Rescode 12088 opens a dialog whose confirm button finishes the main IM
						// activity, logs out of IM and the app, and opens LoginActivity.
						if ("12088".equals(rescode)) {

							LibDailogUtil libDailogUtil = new LibDailogUtil(
									ResourceVideoPublishActivity.this);
							libDailogUtil.showOkDialog(
									ResourceVideoPublishActivity.this, "温馨提示",
									"由于您长时间未操作，您的登录信息已过期，请重新登录。",
									new LibDailogUtil.OnDialogSureClickListener() {

										@Override
										public void onDialogSureClick() {
											if (MainIMActivity.sMainActivity != null) {
												MainIMActivity.sMainActivity.finish();
											}
											IMHelper.getInstance().logout(true, null);
											BaseApplication.getInstance().logout();
											Intent intent = new Intent(ResourceVideoPublishActivity.this,
													LoginActivity.class);
											startActivity(intent);
											finish();
										}
									});
						} else if ("10000".equals(rescode)) {
							// On rescode 10000 the upToken and undoBlock from data are stored on
							// mFileInfo before FileDao saves it. FileUploadTask is then started
							// with the file path and a fresh token, and this screen hands over to
							// MaterialUploadActivity.
							String upToken = data.optString("upToken");
							String undoBlock = data.optString("undoBlock");
							mFileInfo.upToken = upToken;
							mFileInfo.undoBlock = undoBlock;
							mFileDao.add(mFileInfo);
							
							FileUploadTask videoUploadTask = new FileUploadTask(
									ResourceVideoPublishActivity.this, mFileInfo.path,
									TokenUtil.generateNewToken(spu.getString("token")));
							videoUploadTask.upload();
							
							startActivity(new Intent(ResourceVideoPublishActivity.this,
									MaterialUploadActivity.class));
							finish();
						} else {
							// Any other rescode shows the server's message and allows another try.
							tv_right.setEnabled(true);
							ToastUtil.showToast(ResourceVideoPublishActivity.this, resmsg);
						}
						
					} catch (JSONException e) {
						tv_right.setEnabled(true);
						ToastUtil.showToast(ResourceVideoPublishActivity.this, "发布失败");
						e.printStackTrace();
					}
					
				} else {
					tv_right.setEnabled(true);
					ToastUtil.showToast(ResourceVideoPublishActivity.this, "发布失败");
				}
				progressDialogUtil.hide();
			}

		}.execute();

	}
}
