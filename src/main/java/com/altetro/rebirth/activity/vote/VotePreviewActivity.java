/*
 * Shows a read-only preview of a vote built on earlier screens and posts it to the server when the
 * title-bar button is tapped. onCreate reads saved account values and the Intent extras into
 * fields, then initUI fills the views from those fields. publishVote later reads the same fields
 * on a background thread to build a multipart form. The server's JSON reply is handled on the main
 * thread: one code sends the user back to login, one closes the screen with RESULT_OK, and any
 * other shows the server message.
 */
package com.altetro.rebirth.activity.vote;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.IMHelper;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.LoginActivity;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.activity.vote.po.VoteRangePo;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.encrypt.TokenUtil;
import com.altetro.rebirth.utils.ui.LibDailogUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class VotePreviewActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_right;
	private TextView tv_theme_content;
	private TextView tv_creator;
	private TextView tv_end_time;
	private TextView tv_description;
	private TextView tv_multi_content;
	private ImageView iv_vote;
	private ListView lv_vote_option;

	/**
	 * Vote contents copied from the launching Intent in initData; publishVote reads them when the
	 * button is tapped.
	 */
	private String themeContent;
	private String description;
	private String imagePath;
	private ArrayList<VoteRangePo> rangeList;
	/**
	 * classNames only decides whether classIds or schoolId is sent; the names themselves are never
	 * posted.
	 */
	private String classNames;
	private String classIds;
	private String classId;
	private String schoolId;
	private ArrayList<String> optionList;
	/**
	 * choiceCount, endTimeMS and isAnonymous default to 0 when the extra is absent, so a missing
	 * end time is both shown and sent as 0.
	 */
	private int choiceCount;
	private long endTimeMS;
	private int isAnonymous;
	private String roleId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_preview);
		// initData must run first because initUI reads every field it sets.
		initData();
		initUI();
	}

	private void initData() {
		roleId = spu.getString("role_id");
		classId = spu.getString("class_id");
		schoolId = spu.getString("school_id");

		Intent intent = getIntent();
		themeContent = intent.getStringExtra("themeContent");
		description = intent.getStringExtra("description");
		imagePath = intent.getStringExtra("imagePath");
		// If rangeList arrives null, the loop in publishVote throws, and its catch turns that into
		// a failed-publish toast.
		rangeList = (ArrayList<VoteRangePo>) intent
				.getSerializableExtra("rangeList");
		classNames = intent.getStringExtra("classNames");
		classIds = intent.getStringExtra("classIds");
		optionList = intent.getStringArrayListExtra("optionList");
		choiceCount = intent.getIntExtra("choiceCount", 0);
		endTimeMS = intent.getLongExtra("endTimeMS", 0);
		isAnonymous = intent.getIntExtra("isAnonymous", 0);
	}

	private void initUI() {
		tv_title.setText("投票发布");
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("发布");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);

		tv_theme_content = (TextView) findViewById(R.id.tv_theme_content);
		tv_theme_content.setText(themeContent);
		tv_creator = (TextView) findViewById(R.id.tv_creator);
		tv_creator.setText(spu.getString("userName"));
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_end_time.setText("截止时间："
				+ DateUtils.timestamp2String(endTimeMS, "yyyy-MM-dd HH:mm"));
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_description.setText(description);
		tv_multi_content = (TextView) findViewById(R.id.tv_multi_content);
		// The anonymous tag is appended when isAnonymous is 0, the same value later posted as
		// isAnonymity.
		String anonymous = "";
		if (isAnonymous == 0) {
			anonymous = "（匿名投票）";
		}
		// A choiceCount above 1 shows the multi-choice label with the count, so 3 gives 多选，3项; 0
		// or 1 shows the single-choice label.
		if (choiceCount > 1) {
			tv_multi_content.setText("多选，" + choiceCount + "项  " + anonymous);
		} else {
			tv_multi_content.setText("单选  " + anonymous);
		}
		iv_vote = (ImageView) findViewById(R.id.iv_vote);
		// Without an image path the image view is removed from the layout rather than left blank.
		if (Utils.isEmpty(imagePath)) {
			iv_vote.setVisibility(View.GONE);
		} else {
			ImageLoaderUtils.displayImageFile(this, iv_vote, imagePath);
		}
		lv_vote_option = (ListView) findViewById(R.id.lv_vote_option);
		lv_vote_option.setBackgroundResource(R.color.application_white);
		// Each option string becomes one row, drawn in the tv_option text view of item_option.
		lv_vote_option
				.setAdapter(new ArrayAdapter<String>(this,
						R.layout.item_option, R.id.tv_option, optionList));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			publishVote();
			break;

		default:
			break;
		}
	}

	private void publishVote() {
		// The dialog cannot be cancelled, so it stays until onPostExecute hides it, which happens
		// on every path.
		progressDialogUtil.showUnCancelDialog("正在发布...");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				// Connect timeout of 10 s and socket read timeout of 60 s, both given in
				// milliseconds.
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpConnectionParams.setSoTimeout(httpParams, 60000);
				HttpClient client = new DefaultHttpClient(httpParams);
				HttpPost post = new HttpPost(HttpUrl.URL_VOTE_PUBLISH);

				HttpResponse resp = null;
				try {
					MultipartEntity entity = new MultipartEntity();
					// userType is the sum of the checked ranges' user types: with the codes set in
					// VoteRangeActivity, teacher 4 plus parent 2 checked gives 6, and nothing
					// checked gives 0.
					int userType = 0;
					for (VoteRangePo po : rangeList) {
						if (po.isFlag()) {
							userType += po.getUserType();
						}
					}
					entity.addPart("userType",
							new StringBody(userType + "", Charset
									.forName("UTF-8")));

					// Every option gets a trailing comma, so options A and B are sent as "A,B,";
					// an empty list sends an empty string.
					String choiceVoteString = "";
					for (String option : optionList) {
						choiceVoteString += (option + ",");
					}
					// The stored token is passed through TokenUtil.generateNewToken rather than
					// sent as stored.
					entity.addPart(
							"token",
							new StringBody(TokenUtil
									.generateNewToken(spu.getString("token")),
									Charset.forName("UTF-8")));
					entity.addPart(
							"creationUserId",
							new StringBody(spu.getString("userId"), Charset
									.forName("UTF-8")));
					entity.addPart("voteTitle", new StringBody(themeContent,
							Charset.forName("UTF-8")));
					entity.addPart("voteDesc", new StringBody(description,
							Charset.forName("UTF-8")));
					// voteType is always sent as 1.
					entity.addPart("voteType", new StringBody("1", Charset
							.forName("UTF-8")));
					// For role "64", classNames decides the scope: empty sends schoolId, otherwise
					// the chosen classIds, and the role itself is also sent as logingUserType. Any
					// other role sends its own stored classId.
					if ("64".equals(roleId)) {
						if (Utils.isEmpty(classNames)) {
							entity.addPart("schoolId", new StringBody(schoolId,
									Charset.forName("UTF-8")));
						} else {
							entity.addPart("classStringS", new StringBody(
									classIds, Charset.forName("UTF-8")));
						}
						entity.addPart("logingUserType", new StringBody(roleId,
								Charset.forName("UTF-8")));
					} else {
						entity.addPart("classStringS", new StringBody(classId,
								Charset.forName("UTF-8")));
					}
					entity.addPart("choiceVoteString", new StringBody(
							choiceVoteString, Charset.forName("UTF-8")));
					entity.addPart("voteChoiceNumber", new StringBody(
							choiceCount + "", Charset.forName("UTF-8")));
					// endTimeMS is sent unchanged under the key endTimeVoteSec.
					entity.addPart(
							"endTimeVoteSec",
							new StringBody(endTimeMS + "", Charset
									.forName("UTF-8")));
					entity.addPart(
							"isAnonymity",
							new StringBody(isAnonymous + "", Charset
									.forName("UTF-8")));
					// suffix is the text from the last dot onward, so /sdcard/a.jpg gives .jpg. It
					// is still sent, as an empty string, when there is no image, so the field is
					// always present.
					if (!Utils.isEmpty(imagePath)) {
						String suffix = imagePath.substring(imagePath
								.lastIndexOf("."));
						entity.addPart("suffix", new StringBody(suffix, Charset
								.forName("UTF-8")));
						entity.addPart("fileInput", new FileBody(new File(
								imagePath)));
					} else {
						entity.addPart("suffix", new StringBody("", Charset
								.forName("UTF-8")));
					}

					post.setEntity(entity);

					resp = client.execute(post);
					// Any failure while building, sending or reading returns null, which
					// onPostExecute reports as a failed publish.
					return EntityUtils.toString(resp.getEntity());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				tv_right.setClickable(true);
				if (result != null) {
					try {
						// A reply that is not JSON, or that lacks rescode or resmsg, throws and is
						// reported as a failed publish.
						JSONObject jsonObject = new JSONObject(result);
						String rescode = jsonObject.getString("rescode");
						String resmsg = jsonObject.getString("resmsg");
						// Code 12088 opens a dialog saying the login has expired. Confirming it
						// closes the main screen if it is open, logs out of IMHelper and the
						// application, and opens LoginActivity.
						if ("12088".equals(rescode)) {
							LibDailogUtil libDailogUtil = new LibDailogUtil(
									VotePreviewActivity.this);
							libDailogUtil
									.showOkDialog(
											VotePreviewActivity.this,
											"温馨提示",
											"由于您长时间未操作，您的登录信息已过期，请重新登录。",
											new LibDailogUtil.OnDialogSureClickListener() {

												@Override
												public void onDialogSureClick() {
													if (MainIMActivity.sMainActivity != null) {
														MainIMActivity.sMainActivity
																.finish();
													}
													IMHelper.getInstance()
															.logout(true, null);
													BaseApplication.getInstance()
															.logout();
													Intent intent = new Intent(
															VotePreviewActivity.this,
															LoginActivity.class);
													startActivity(intent);
													finish();
												}
											});
						} else if ("10000".equals(rescode)) {
							ToastUtil.showToast(VotePreviewActivity.this, "发布成功");
							// RESULT_OK tells the caller the vote was published before this screen
							// closes.
							setResult(RESULT_OK);
							finish();
						} else {
							// Any other code shows the server's resmsg and keeps the preview open.
							ToastUtil.showToast(VotePreviewActivity.this, resmsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(VotePreviewActivity.this, "发布失败");
					}
				} else {
					ToastUtil.showToast(VotePreviewActivity.this, "发布失败");
				}
				// Hidden after every branch, including the login-expired one, whose dialog stays
				// open on its own.
				progressDialogUtil.hide();
				super.onPostExecute(result);
			}
		}.execute();
	}
}
