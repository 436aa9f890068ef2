/*
 * Shows one vote fetched from the server and lets the user select options and cast a ballot.
 * onCreate reads the vote id and push flag, builds the views, then queryVoteDetail sends a request
 * whose reply arrives at the handler. The handler fills the header and, depending on the vote's
 * status, installs either a selectable option adapter with the vote button or a result adapter
 * plus a voter avatar grid. Taps in onItemClick collect option ids in selectedList and castVote
 * sends them; on success the handler sets needRefresh and re-queries, and toBack hands that flag
 * back to the caller.
 */
package com.altetro.rebirth.activity.vote;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.vote.adapter.OptionShowAdapter;
import com.altetro.rebirth.activity.vote.adapter.OptionVoteAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.TeachSubject;
import com.altetro.rebirth.bean.VoteInfo;
import com.altetro.rebirth.bean.VoteOption;
import com.altetro.rebirth.dao.TeachSubjectDao;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.CommonUtils;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投票详情
 */
public class VoteDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView tv_theme_content;// 投票标题
	private TextView tv_creator;// 投票创建人
	private TextView tv_create_time;// 创建时间
	private TextView tv_end_time;// 截止时间
	private TextView tv_description;// 投票描述
	private TextView tv_multi_content;// 多选/单选
	private TextView tv_vote_number;// xx票
	private ImageView iv_vote;// 投票图片
	private ListView lv_vote_option;// 投票选项、显示票数
	private Button btn_vote;// 投票按钮
	private LinearLayout ll_vote_user;// 投票用户头像
	private TextView tv_float;// 查看全部投票人
	private GridView gv_vote_user;// 投票用户图像
	private LinearLayout ll_vote_detail;
	private VoteInfo voteInfo;
	private String voteId;
	private OptionVoteAdapter adapter;
	private OptionShowAdapter adapter2;
	private VoteUserAdapter adapter3;
	private List<Integer> selectedList = new ArrayList<Integer>();
	private boolean needRefresh;
	private String roleId;
	private boolean fromPush;

	/**
	 * Receives the replies to both requests. Every message first hides the loading dialog and
	 * reveals the detail layout, even on failure, then dispatches on msg.what; what 1003 shows the
	 * no-network toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadingDialogUtil.hide();
			ll_vote_detail.setVisibility(View.VISIBLE);
			switch (msg.what) {
			case R.id.success_vote_detail:
				String response = VolleyUtil.getData(msg.obj);
				// voteInfo is assigned only here, yet onItemClick and onClick read it, so they
				// rely on a successful detail reply having arrived first.
				voteInfo = GsonUtil.fromJson(response, VoteInfo.class);
				tv_theme_content.setText(voteInfo.getVoteTitle());
				tv_creator.setText(voteInfo.getCreationUserName());
				tv_create_time.setText("发布日期：" + DateUtils.timestamp2String(voteInfo.getCreationTimeSec(), "MM-dd HH:mm"));
				tv_end_time.setText("截止时间：" + DateUtils.timestamp2String(voteInfo.getEndTimeVoteSec(), "MM-dd HH:mm"));
				tv_description.setText(voteInfo.getVoteDesc());
				if (Utils.isEmpty(voteInfo.getPicUrl())) {
					iv_vote.setVisibility(View.GONE);
				} else {
					ImageLoaderUtils.displayImg(VoteDetailActivity.this, iv_vote, voteInfo.getPicUrl(), null,
							R.drawable.default_pic);
				}
				String anonymous = "";
				// An isAnonymity value of 0 marks the vote as anonymous; any other value adds no
				// suffix.
				if (voteInfo.getIsAnonymity() == 0) {
					anonymous = "（匿名投票）";
				} else {
					anonymous = "";
				}
				// A choice number of 3 on an anonymous vote gives "多选，3项  （匿名投票）"; a number of 1
				// or less gives the single-choice text.
				if (voteInfo.getVoteChoiceNumber() > 1) {
					tv_multi_content.setText("多选，" + voteInfo.getVoteChoiceNumber() + "项  " + anonymous);
				} else {
					tv_multi_content.setText("单选  " + anonymous);
				}
				tv_vote_number.setText("共" + voteInfo.getUserVoteNumber() + "票");
				// Status 3 means voting is open, so options become selectable and the total is
				// hidden; any other status hides the vote button and shows per-option results and
				// the voter section.
				if (voteInfo.getStatusVote() == 3) {// 投票中
					tv_vote_number.setVisibility(View.GONE);
					lv_vote_option.setSelector(new ColorDrawable(Color.TRANSPARENT));
					adapter = new OptionVoteAdapter(VoteDetailActivity.this);
					lv_vote_option.setAdapter(adapter);
					lv_vote_option.setOnItemClickListener(VoteDetailActivity.this);
					adapter.setList(voteInfo.getChoiceVote());
				} else {// 已经投票或者知道结果无需投票
					btn_vote.setVisibility(View.GONE);
					ll_vote_user.setVisibility(View.VISIBLE);
					lv_vote_option.setSelector(R.color.application_gray);
					adapter2 = new OptionShowAdapter(VoteDetailActivity.this);
					lv_vote_option.setAdapter(adapter2);
					adapter2.setVoteNumber(voteInfo.getUserVoteNumber());
					lv_vote_option.setOnItemClickListener(VoteDetailActivity.this);
					adapter2.setList(voteInfo.getChoiceVote());

					adapter3 = new VoteUserAdapter(VoteDetailActivity.this);
					gv_vote_user.setAdapter(adapter3);
					// The grid list is a leading blank VoteUserInfo, at most six voters, then a
					// trailing VoteUserInfo holding the total voter count. With 9 voters that is 1
					// + 6 + 1 = 8 items, the last holding 9; with none it is 2 items, the last
					// holding 0.
					List<VoteUserInfo> tempList = new ArrayList<VoteUserInfo>();
					tempList.add(new VoteUserInfo());
					if (!Utils.listIsNullOrEmpty(voteInfo.getUserList())) {
						// 最多只显示6张
						tempList.addAll(voteInfo.getUserList().subList(0,
								voteInfo.getUserList().size() > 6 ? 6 : voteInfo.getUserList().size()));
					}

					if (Utils.listIsNullOrEmpty(voteInfo.getUserList())) {
						tempList.add(new VoteUserInfo(0));
					} else {
						tempList.add(new VoteUserInfo(voteInfo.getUserList().size()));
					}
					adapter3.setList(tempList);
				}
				break;
			// 投票成功
			case R.id.success_vote_cast:
				// The layout stays hidden until the re-query's reply shows it again, and
				// needRefresh is later passed back by toBack so the caller can reload.
				needRefresh = true;
				ll_vote_detail.setVisibility(View.GONE);
				queryVoteDetail();
				ToastUtil.showToast(VoteDetailActivity.this, "投票成功");
				break;
			case R.id.fail_vote_detail:
			// Failure messages carry the error text in msg.obj as a String.
			case R.id.fail_vote_cast:
				ToastUtil.showToast(VoteDetailActivity.this, (String) msg.obj);
				break;
			case 1003:
				ToastUtil.showToast(VoteDetailActivity.this, R.string.request_no_net);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_detail);
		roleId = spu.getString("role_id");
		voteId = getIntent().getStringExtra("id");
		// fromPush decides the request type sent by queryVoteDetail.
		fromPush = getIntent().getBooleanExtra("fromPush", false);
		initUI();
		queryVoteDetail();
	}

	private void initUI() {
		tv_title.setText("投票详情");
		ll_vote_detail = (LinearLayout) findViewById(R.id.ll_vote_detail);
		// Kept hidden until the first handler message so unfilled fields are not shown.
		ll_vote_detail.setVisibility(View.GONE);
		tv_theme_content = (TextView) findViewById(R.id.tv_theme_content);
		tv_creator = (TextView) findViewById(R.id.tv_creator);
		// Shows the local user's name until the detail reply replaces it with the creator's name.
		tv_creator.setText(spu.getString("userName"));
		tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_multi_content = (TextView) findViewById(R.id.tv_multi_content);
		tv_vote_number = (TextView) findViewById(R.id.tv_vote_number);
		iv_vote = (ImageView) findViewById(R.id.iv_vote);

		lv_vote_option = (ListView) findViewById(R.id.lv_vote_option);
		btn_vote = (Button) findViewById(R.id.btn_vote);
		btn_vote.setOnClickListener(this);
		ll_vote_user = (LinearLayout) findViewById(R.id.ll_vote_user);
		ll_vote_user.setVisibility(View.GONE);
		tv_float = (TextView) findViewById(R.id.tv_float);
		tv_float.setOnClickListener(this);
		gv_vote_user = (GridView) findViewById(R.id.gv_vote_user);
	}

	/*
	 * 列表项点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The same listener is attached to both the selectable and the result adapter.
		VoteOption vo = (VoteOption) parent.getItemAtPosition(position);
		// Selection happens only while voting is open and the role is not "64"; in every other
		// case a tap opens the voter list for that option.
		if (voteInfo.getStatusVote() == 3 && !"64".equals(roleId)) {// 可以选择
			// 单选或多选
			if (selectedList.contains(vo.getId())) {// 由选中变为未选中
				selectedList.remove(vo.getId());
			} else {// 由未选中变为选中
				// The cap is the vote's choice number: with a limit of 2 and two ids already
				// chosen, a third tap shows the toast and leaves the list unchanged, so a
				// single-choice vote needs a deselect before choosing another.
				if (selectedList.size() >= voteInfo.getVoteChoiceNumber()) {
					ToastUtil.showToast(VoteDetailActivity.this, "最多可选" + voteInfo.getVoteChoiceNumber() + "项");
					return;
				} else {
					selectedList.add(vo.getId());
				}
			}
			adapter.setSelectedList(selectedList);
			adapter.notifyDataSetChanged();
		} else {// 显示投票人列表
			// 匿名投票时只有身为教师的创建者能查看详情
			if (voteInfo.getIsAnonymity() == 0 && (!spu.getString("userId").equals(voteInfo.getCreationUserId()) || !"3".equals(spu.getString("userType")))) {
				ToastUtil.showToast(VoteDetailActivity.this, "匿名投票，不可查看详情");
				return;
			}

			Intent intent = new Intent(this, VoteUserActivity.class);
			intent.putExtra("voteId", vo.getVoteId());
			intent.putExtra("optionId", vo.getId());
			// onActivityResult only delegates to super, so nothing returned from this screen is
			// used.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void back(View v) {
		toBack();
	}

	/**
	 * Both exits return RESULT_CANCELED, but the intent still carries needRefresh so the caller
	 * can reload after a cast.
	 */
	private void toBack() {
		Intent intent = new Intent();
		intent.putExtra("needRefresh", needRefresh);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is routed through toBack so the refresh flag is delivered there
		// too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_vote) {// 投票
			castVote();
		} else if (v.getId() == R.id.tv_float) {// 显示所有用户列表
			Intent intent = new Intent(this, VoteUserActivity.class);
			// Passes the whole vote rather than the vote and option ids that onItemClick sends for
			// one option.
			intent.putExtra("voteInfo", voteInfo);
			startActivityForResult(intent, 1);
		}
	}

	private void queryVoteDetail() {
		loadingDialogUtil.show("");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("voteId", voteId);
		params.put("userId", spu.getString("userId"));
		// 如果是从推送跳过来的
		if(fromPush){
			params.put("type", "8");
		}else {
			// 教师多角色下，如果有数据返回用老师身份
			if("3".equals(spu.getString("userType"))){
				TeachSubjectDao teachSubjectDao = new TeachSubjectDao(this);
				List<TeachSubject> teachSubjectList = teachSubjectDao.queryListByUserIdAndClassId(spu.getString("userId"),spu.getString("class_id"));
				if(Utils.listIsNullOrEmpty(teachSubjectList)){
					params.put("type", roleId);
				}else {
					params.put("type", "3");
				}
			}else{
				params.put("type", roleId);
			}
		}
		// The reply comes back to handler as a message whose what is the success or the fail id
		// given here.
		VolleyUtil.requestJSONObject(VoteDetailActivity.this, 0, HttpUrl.URL_VOTE_DETAIL,
				params, handler, R.id.success_vote_detail, R.id.fail_vote_detail);
	}

	private void castVote() {
		Map<String, Object> params = new HashMap<String, Object>();
		// An empty selection only shows a toast and sends no request.
		if (Utils.listIsNullOrEmpty(selectedList)) {
			ToastUtil.showToast(VoteDetailActivity.this, "请选择选项");
		} else {
			params.put("userId", spu.getString("userId"));
			params.put("voteId", voteInfo.getId());
			// The dialog is shown only after the selection passes the check, and the handler hides
			// it when the reply arrives.
			loadingDialogUtil.show("");
			// The selected ids go out as one string built by CommonUtils.listToString with a comma
			// separator.
			params.put("choiceIdList", CommonUtils.listToString(selectedList, ","));
			VolleyUtil.requestJSONObject(VoteDetailActivity.this, 1, HttpUrl.URL_VOTE_CAST,
					params, handler, R.id.success_vote_cast, R.id.fail_vote_cast);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
