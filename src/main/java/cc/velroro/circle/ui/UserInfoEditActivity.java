/*
 * Edits one field of the logged-in user's profile: the "CurrentIndex" intent extra carries one of
 * the RL_* view ids, and the "UserInfo" extra carries the current values. onCreate fills the
 * matching panel, and showEditPanel hides every other panel. The right title button in onClick
 * sends the value through UserInfoUtil.EditUserInfo, copies it into userInfo and writes it with
 * UserInfoDataManager. Hobby and topic are "##"-joined tag strings shown through the
 * UserProfileOptions tag adapter; tapping rl_hobbyOrTopic opens a text panel to append a tag, and
 * tapping a tag asks to delete it. UserProfileOptions reports list choices through
 * onOptionSelected and tag-set changes through onSelectionChanged.
 */
package cc.velroro.circle.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.bo.ProfessionInfo;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.bo.UserInfo;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.AppPreferences;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.data.UserInfoDataManager;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.manager.UserProfileOptions;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.util.InputMethodUtil;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.util.PopupHelper;
import cc.velroro.circle.util.UserInfoUtil;

import com.velroro.utils.ui.ToastUtil;

import java.util.ArrayList;

public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, UserProfileOptions.OptionSelectedListener, UserProfileOptions.SelectionChangedListener {

	/**
	 * The RL_* values are the layout ids of the rows on the profile screen; a caller passes one as
	 * CurrentIndex, and every branch in this class compares currentIndex against them to decide
	 * which field is shown and saved.
	 */
	public static final int RL_NAME = R.id.rl_name;
	public static final int RL_IMSDK_NUMBER = R.id.rl_imsdk_number;
	public static final int RL_PHONE = R.id.rl_phone;
	public static final int RL_WHAT_S_UP = R.id.rl_what_s_up;
	public static final int RL_SEX = R.id.rl_sex;
	public static final int RL_REGION = R.id.rl_region;
	public static final int RL_BIRTH = R.id.rl_birth;
	public static final int RL_EMOTION = R.id.rl_userInfo_emotion;
	public static final int RL_STATURE = R.id.rl_userInfo_stature;
	public static final int RL_CONSTELLATION = R.id.rl_userInfo_constellation;
	public static final int RL_BLOOD = R.id.rl_userInfo_blood;
	public static final int RL_JOB = R.id.rl_userInfo_job;
	public static final int RL_COMPANY = R.id.rl_userInfo_company;
	public static final int RL_SCHOOL = R.id.rl_userInfo_school;
	public static final int RL_COUNTRYSIDE = R.id.rl_userInfo_countryside;
	public static final int RL_HOBBY = R.id.rl_userInfo_hobby;
	public static final int RL_TOPIC = R.id.rl_userInfo_topic;
	public static final int RL_EMAIL = R.id.rl_email;
	private final String CLASS_NAME = UserInfoEditActivity.class.getName();
	private View titleView, editTextView, statureView, nameView, stateView, jobView, hobbyOrTopicView, hobbyOrTopicShowView, headerView, selectView;
	private TextView middleTitleText, editHobbyOrTopicText, hobbyOrTopicText;
	TextView nameLimitText, stateLimitText;
	private EditText editNameText, editStatureText, nameEditText, stateEditText, jobEditText;
	private Button leftButton;
	private TextView rightButton;
	ListView selectListView;
	private ListView hobbyOrTopicListView;
	private RelativeLayout hobbyOrTopicLayout;
	private String[] constellationNames;
	/**
	 * currentIndex chooses the edited field; selectedIndex stays -1 until onOptionSelected reports
	 * a list position, which then indexes constellationNames or jobList.
	 */
	private int currentIndex, selectedIndex = -1;
	private UserInfo userInfo;// 传递过来的UserInfo
	/**
	 * hobby and topic hold tags with a trailing separator after each one, e.g. "a##b##";
	 * selectedJobId holds the chosen name from onOptionSelected, or is copied from jobInfo when
	 * the existing job type is saved again.
	 */
	private String hobby, topic, userNumber, selectedJobId;
	private UserInfoUtil userInfoUtil;
	private Configuration configuration;
	/**
	 * A nonzero value means the add-tag text panel is open, so the back key and the left button
	 * return to the tag list; both reset it to 0.
	 */
	private int hobbyOrTopicEditCount = 0; // 爱好或兴趣已经编辑的次数
	/**
	 * jobNames and jobList are filled by the professions callback in onCreate, so they are only
	 * set after UserProfileOptions delivers the list.
	 */
	ArrayList<ProfessionInfo> jobList;
	String[] jobNames;
	UserProfileOptions selector;
	/**
	 * jobInfo only carries the job type name, taken from the part before the first newline of
	 * userInfo.getJob(); it is created only when a UserInfo extra was passed.
	 */
	ProfessionInfo jobInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configuration = new AndroidConfiguration(this);
		setContentView(R.layout.include_profile_edit);
		currentIndex = getIntent().getIntExtra("CurrentIndex", 0);
		userInfo = (UserInfo) getIntent().getSerializableExtra("UserInfo");
		constellationNames = getResources().getStringArray(R.array.userInfo_constellation);
		// The logged-in user's id, number and password build the UserInfoUtil that sends every
		// server edit made on this screen.
		User myData = LoginUserManager.getLoginedUser(configuration);
		userNumber = myData.getUserNumber();
		userInfoUtil = new UserInfoUtil(UserInfoEditActivity.this, myData.getUserId(), userNumber, myData.getPassword());

		// The selector is created before the panels are set up, because the constellation, job,
		// hobby and topic branches below use it for their options or tags.
		selector = new UserProfileOptions(this, this);
		selector.setOptionListener(this);
		selector.setResultListener(this);

		if (userInfo != null) {
			jobInfo = new ProfessionInfo();
			if (!TextUtils.isEmpty(userInfo.getJob())) {
				// 获得工作类别名称
				String[] str = userInfo.getJob().split("\n");
				if (str != null && str.length > 0) {
					jobInfo.setName(str[0].toString());
				}
			}
			// hobby and topic are still null at this point, so these checks copy the passed values
			// whenever the UserInfo has them.
			if (TextUtils.isEmpty(hobby)) {
				if (!TextUtils.isEmpty(userInfo.getHobby())) {
					hobby = userInfo.getHobby();
				}
			}
			if (TextUtils.isEmpty(topic)) {
				if (!TextUtils.isEmpty(userInfo.getTopic())) {
					topic = userInfo.getTopic();
				}
			}
		}
		titleView = findViewById(R.id.view_title);
		editTextView = findViewById(R.id.view_editText);
		statureView = findViewById(R.id.view_stature);
		nameView = findViewById(R.id.view_name);
		stateView = findViewById(R.id.view_state);
		jobView = findViewById(R.id.view_job);
		hobbyOrTopicView = findViewById(R.id.view_hobbyOrTopic);
		hobbyOrTopicShowView = findViewById(R.id.view_hobbyOrTopic_show);
		headerView = getLayoutInflater().inflate(R.layout.listview_header, null);
		selectView = findViewById(R.id.view_select);
		jobEditText = (EditText) findViewById(R.id.et_job);
		editNameText = (EditText) findViewById(R.id.et_editName);
		editStatureText = (EditText) findViewById(R.id.et_editStature);
		nameEditText = (EditText) findViewById(R.id.et_name);
		nameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows how many of 25 characters remain, clamped at 0, e.g. 30 typed characters
				// show "0" rather than "-5".
				int curCount = 25 - s.toString().length();
				if (curCount >= 0) {
					nameLimitText.setText("" + curCount);
				} else {
					nameLimitText.setText("0");
				}
			}
		});
		stateEditText = (EditText) findViewById(R.id.et_state);
		stateEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The same remaining-count display for the status text, with a limit of 100
				// characters.
				int curCount = 100 - s.toString().length();
				if (curCount >= 0) {
					stateLimitText.setText("" + curCount);
				} else {
					stateLimitText.setText("0");
				}
			}
		});
		editHobbyOrTopicText = (TextView) findViewById(R.id.tv_editHobbyOrTopic);
		hobbyOrTopicText = (TextView) findViewById(R.id.tv_hobbyOrTopic);
		middleTitleText = (TextView) titleView.findViewById(R.id.tv_middle);
		nameLimitText = (TextView) findViewById(R.id.tv_name_limitNum);
		stateLimitText = (TextView) findViewById(R.id.tv_state_limitNum);
		hobbyOrTopicLayout = (RelativeLayout) findViewById(R.id.rl_hobbyOrTopic);
		hobbyOrTopicLayout.setOnClickListener(this);
		selectListView = (ListView) findViewById(R.id.lv_select);
		hobbyOrTopicListView = (ListView) findViewById(R.id.lv_hobbyOrTopic);
		leftButton = (Button) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (TextView) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		// Each branch fills one panel's input from userInfo, then calls showEditPanel with that
		// panel and its title so only that panel is visible.
		if (currentIndex == RL_NAME) { // 根据不同的索引显示不同的布局
			setupEditText(nameEditText, userInfo.getName(), "");// 设置光标到文末
			showEditPanel(nameView, getString(R.string.name));
		} else if (currentIndex == RL_WHAT_S_UP) {
			setupEditText(stateEditText, userInfo.getNote(), "");
			showEditPanel(stateView, getString(R.string.what_s_up));
		} else if (currentIndex == RL_STATURE) { // 身高
			// 身高为空或为0时不显示数值
			if (!TextUtils.isEmpty(userInfo.getStature()) && Integer.parseInt(userInfo.getStature()) != 0) {
				// The hint string appears only while the field is empty; a stored height of "0" is
				// treated like no height and leaves the field blank.
				setupEditText(editStatureText, userInfo.getStature(), getString(R.string.userInfo_stature_tip));
			} else {
				setupEditText(editStatureText, "", getString(R.string.userInfo_stature_tip));
			}
			showEditPanel(statureView, getString(R.string.userInfo_stature));
		} else if (currentIndex == RL_CONSTELLATION) {// 星座
			// selectedIndex is still -1 during onCreate, so the stored value is used: it is an
			// index string into constellationNames, e.g. "3" picks the fourth name, "-1" leaves
			// constellation null, and an empty value gives "".
			String constellation = null;
			if (selectedIndex != -1) {
				constellation = constellationNames[selectedIndex];
			} else {
				if (!TextUtils.isEmpty(userInfo.getConstellation())) {
					if (Integer.parseInt(userInfo.getConstellation()) != -1) {
						constellation = constellationNames[Integer.parseInt(userInfo.getConstellation())];
					}
				} else {
					constellation = "";
				}

			}
			selector.buildOptions(constellation, constellationNames);
			// Removing the header before adding it keeps the list from holding the header twice.
			selectListView.removeHeaderView(headerView);
			selectListView.addHeaderView(headerView);
			selectListView.setAdapter(selector.getOptionAdapter());
			showEditPanel(selectView, getString(R.string.userInfo_constellation));
		} else if (currentIndex == RL_JOB) {// 职业
			// loadProfessions returns the names and ProfessionInfo list through this callback; the
			// adapter is built only there, with the current type name preselected, or "" when
			// there is none.
			selector.loadProfessions(this, userInfo.getJob(), new UserProfileOptions.ProfessionsLoadedListener() {

				@Override
				public void onProfessionsLoaded(String[] typeText, ArrayList<ProfessionInfo> jobArray) {
					jobNames = typeText;
					jobList = jobArray;

					String job = null;
					if(jobInfo!=null) {
						job = jobInfo.getName();
					}
					selector.buildOptions(job==null?"":job, jobNames);
					selectListView.setAdapter(selector.getOptionAdapter());
				}
			});
			// Only the detail part after the newline goes into jobEditText; a stored job without a
			// newline leaves the field as the layout set it.
			if (!TextUtils.isEmpty(userInfo.getJob())) {
				// 获得工作类别名称
				String[] str = userInfo.getJob().split("\n");
				if (str != null && str.length > 1) {
					setupEditText(jobEditText, str[1].toString(), getString(R.string.userInfo_job_tip));
				}
			} else {
				setupEditText(jobEditText, "", getString(R.string.userInfo_job_tip));
			}

			showEditPanel(jobView, getString(R.string.userInfo_job));
			// showEditPanel has just hidden selectView, so it is made visible again and the job
			// panel shows both the detail field and the type list.
			selectView.setVisibility(View.VISIBLE);

		} else if (currentIndex == RL_COMPANY) { // 公司
			setupEditText(editNameText, userInfo.getCompany(), getString(R.string.userInfo_company_tip));
			showEditPanel(editTextView, getString(R.string.userInfo_company));
		} else if (currentIndex == RL_SCHOOL) { // 学校
			setupEditText(editNameText, userInfo.getSchool(), getString(R.string.userInfo_school_tip));
			showEditPanel(editTextView, getString(R.string.userInfo_school));
		} else if (currentIndex == RL_COUNTRYSIDE) { // 家乡
			setupEditText(editNameText, userInfo.getCountryside(), getString(R.string.userInfo_countryside_tip));
			showEditPanel(editTextView, getString(R.string.userInfo_countryside));
		} else if (currentIndex == RL_HOBBY) { // 爱好
			setHobbyOrTopicLabels(getString(R.string.userInfo_addHobby), getString(R.string.userInfo_addHobby_tip));
			showHobbyOrTopic(hobby);
		} else if (currentIndex == RL_TOPIC) { // 关注话题
			setHobbyOrTopicLabels(getString(R.string.userInfo_addTopic), getString(R.string.userInfo_addTopic_tip));
			showHobbyOrTopic(topic);
		} else if (currentIndex == RL_EMAIL) { // 邮箱
			setupEditText(editNameText, userInfo.getEmail(), getString(R.string.userInfo_email_tip));
			showEditPanel(editTextView, getString(R.string.email));
		}
	}

	// 设置与 爱好或话题相关的标签值
	private void showHobbyOrTopic(String tagText) {
		// setTags receives the whole "##" string and the tag adapter supplies the rows; row taps
		// reach onItemClick in this activity.
		selector.setTags(tagText);
		hobbyOrTopicListView.setOnItemClickListener(this);
		hobbyOrTopicListView.setAdapter(selector.getTagAdapter());
		if (currentIndex == RL_HOBBY) {
			showEditPanel(hobbyOrTopicView, getString(R.string.userInfo_hobby));
		} else {
			showEditPanel(hobbyOrTopicView, getString(R.string.userInfo_topic));
		}
		// With no tags the display area becomes INVISIBLE rather than GONE, so it keeps its space
		// in the layout.
		if (!TextUtils.isEmpty(tagText)) {
			hobbyOrTopicShowView.setVisibility(View.VISIBLE);
		} else {
			hobbyOrTopicShowView.setVisibility(View.INVISIBLE);
		}
	}

	// 显示相关的panel,隐藏其他的panel
	private void showEditPanel(View view, String title) {
		// Panels are compared by reference, so passing any view other than these seven only shows
		// that view and hides all seven panels.
		view.setVisibility(View.VISIBLE);
		if (view != nameView) {
			nameView.setVisibility(View.GONE);
		}
		if (view != stateView) {
			stateView.setVisibility(View.GONE);
		}
		if (view != statureView) {
			statureView.setVisibility(View.GONE);
		}
		if (view != jobView) {
			jobView.setVisibility(View.GONE);
		}
		if (view != editTextView) {
			editTextView.setVisibility(View.GONE);
		}
		if (view != hobbyOrTopicView) {
			hobbyOrTopicView.setVisibility(View.GONE);
		}
		if (view != selectView) {
			selectView.setVisibility(View.GONE);
		}
		middleTitleText.setText(title);
	}

	// 基本资料集合的 onClick,包括标题中左右按钮的点击事件，爱好和关注话题点击时触发的编辑事件
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The right button is re-enabled for every click except those with these ids; the add-tag
		// branch below disables it again until text is typed.
		if (id != RL_HOBBY && id != RL_TOPIC) { // 不是添加爱好或关注话题时设置右侧按钮可点击
			rightButton.setEnabled(true);
		}

		if (id == R.id.btn_left) { // 标题栏左侧按钮的点击
			if (currentIndex == RL_HOBBY && hobbyOrTopicEditCount != 0) { // 正在添加兴趣/关注话题时回到列表
				showHobbyOrTopic(hobby);
				rightButton.setVisibility(View.GONE);
				hobbyOrTopicEditCount = 0;
			} else if (currentIndex == RL_TOPIC && hobbyOrTopicEditCount != 0) {
				showHobbyOrTopic(topic);
				rightButton.setVisibility(View.GONE);
				hobbyOrTopicEditCount = 0;
			} else {
				finish();
			}
		} else if (id == R.id.btn_right) { // 标题栏右侧按钮的点击
			// A name made only of whitespace counts as empty, so the save stops here with a toast
			// and nothing is sent or stored.
			if (currentIndex == RL_NAME && TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
				ToastUtil.showShortToast(this, getResources().getString(R.string.pls_input_content), 0);
				return;
			}
			// 更新基本资料并且判断是否应该将数据更新到本地
			if (currentIndex == RL_NAME) { // 姓名
				userInfoUtil.EditUserInfo("name", nameEditText.getText().toString(), currentIndex);
				// 点击保存时软键盘消失
				InputMethodUtil.hideKeyboard(this, nameEditText);
			} else if (currentIndex == RL_WHAT_S_UP) {
				userInfoUtil.EditUserInfo("note", stateEditText.getText().toString(), currentIndex);
				InputMethodUtil.hideKeyboard(this, stateEditText);
			} else if (currentIndex == RL_STATURE) {
				if (TextUtils.isEmpty(editStatureText.getText().toString())) {
					userInfoUtil.EditUserInfo("height", "", currentIndex); // 为空或者删除身高信息
				} else {
					userInfoUtil.EditUserInfo("height", editStatureText.getText().toString(), currentIndex);
				}
				InputMethodUtil.hideKeyboard(this, editStatureText);
			} else if (currentIndex == RL_CONSTELLATION) {
				try {
					// A constellation is sent only after the user picks one, and it is sent as the
					// list index in string form.
					if (selectedIndex != -1) {
						userInfoUtil.EditUserInfo("constellation", String.valueOf(selectedIndex), currentIndex);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (currentIndex == RL_JOB) {
				// The dialog asks for a job detail, but the method carries on to the branches
				// below.
				if(TextUtils.isEmpty(jobEditText.getText())) {
					new Lib_DialogUtil(this, (CCMainApplication) getApplication()).showOkDialog(this, null, getString(R.string.userInfo_job_name), null);
				}
				// 选择了新的职业类别时按所选类别更新profession
				if (!TextUtils.isEmpty(selectedJobId)) {
					// selectedIndex picks the ProfessionInfo whose id goes to the server as
					// "id##detail", e.g. "12##Backend"; the size check keeps selectedIndex within
					// jobList.
					if (!TextUtils.isEmpty(jobEditText.getText()) && !TextUtils.isEmpty(selectedJobId) && jobList.size() >= selectedIndex + 1) {
							String profession = jobList.get(selectedIndex).getId() + "##" + jobEditText.getText();
							jobInfo.setName(selectedJobId);
							userInfoUtil.EditUserInfo("profession", profession, currentIndex);
					}
				} else {
					// When no new type was chosen and the profile has no job yet, the user is told
					// to pick a type; otherwise the type id kept in AppPreferences is reused
					// unless it is "-1".
					if (TextUtils.isEmpty(jobEditText.getText()) || TextUtils.isEmpty(userInfo.getJob())) {
						if (TextUtils.isEmpty(userInfo.getJob())) {
							new Lib_DialogUtil(this, (CCMainApplication) getApplication()).showOkDialog(this, null, getString(R.string.userInfo_job_type), null);
						}
					} else { 
						String curJobType = new AppPreferences(this).getProfessionType();
						if (!curJobType.equals("-1")) { // 获取当前登录帐号的jobType
							String profession = curJobType + "##" + jobEditText.getText();
							selectedJobId = jobInfo.getName();
							userInfoUtil.EditUserInfo("profession", profession, currentIndex);
						} 
					}
				}
				
				InputMethodUtil.hideKeyboard(this, jobEditText);
			} else if (currentIndex == RL_COMPANY) {
				userInfoUtil.EditUserInfo("company", editNameText.getText().toString(), currentIndex);
				InputMethodUtil.hideKeyboard(this, editNameText);
			} else if (currentIndex == RL_SCHOOL) {
				userInfoUtil.EditUserInfo("school", editNameText.getText().toString(), currentIndex);
				InputMethodUtil.hideKeyboard(this, editNameText);
			} else if (currentIndex == RL_COUNTRYSIDE) {
				userInfoUtil.EditUserInfo("hometown", editNameText.getText().toString(), currentIndex);
				InputMethodUtil.hideKeyboard(this, editNameText);
			} else if (currentIndex == RL_HOBBY) {
				// Each added tag gets a trailing separator, e.g. "a##" plus "b" gives "a##b##",
				// which matches the split in onItemClick.
				if (TextUtils.isEmpty(hobby)) {
					hobby = editNameText.getText().toString() + "##";
				} else {
					hobby = hobby + editNameText.getText().toString() + "##";
				}
				userInfoUtil.EditUserInfo("hobby", hobby, currentIndex);
				InputMethodUtil.hideKeyboard(this, editNameText);
			} else if (currentIndex == RL_TOPIC) {
				if (TextUtils.isEmpty(topic)) {
					topic = editNameText.getText().toString() + "##";
				} else {
					topic = topic + editNameText.getText().toString() + "##";
				}
				userInfoUtil.EditUserInfo("topic", topic, currentIndex);
				InputMethodUtil.hideKeyboard(this, editNameText);
			} else if (currentIndex == RL_EMAIL) {
				userInfoUtil.EditUserInfo("email", editNameText.getText().toString(), currentIndex);
				InputMethodUtil.hideKeyboard(this, editNameText);
			}
			// 将数据保存到本地数据库中
			if (currentIndex == RL_NAME) {
				// The server calls above send the text as typed, while the local copy below stores
				// it trimmed.
				userInfo.setName(nameEditText.getText().toString().trim());
			} else if (currentIndex == RL_WHAT_S_UP) {
				userInfo.setNote(stateEditText.getText().toString().trim());
			} else if (currentIndex == RL_STATURE) {
				userInfo.setStature(editStatureText.getText().toString().trim());
			} else if (currentIndex == RL_CONSTELLATION) {
				if (selectedIndex != -1) {
					userInfo.setConstellation(String.valueOf(selectedIndex));
				}
			} else if (currentIndex == RL_JOB) {
				if (!TextUtils.isEmpty(selectedJobId) && !TextUtils.isEmpty(jobEditText.getText().toString().trim())) {
					// The job is stored locally as "type\ndetail", the same form onCreate splits,
					// and only when both parts are present.
					userInfo.setJob(selectedJobId+ "\n" + jobEditText.getText().toString().trim());
				}
			} else if (currentIndex == RL_COMPANY) {
				userInfo.setCompany(editNameText.getText().toString().trim());
			} else if (currentIndex == RL_SCHOOL) {
				userInfo.setSchool(editNameText.getText().toString().trim());
			} else if (currentIndex == RL_COUNTRYSIDE) {
				userInfo.setCountryside(editNameText.getText().toString().trim());
			} else if (currentIndex == RL_EMAIL) {
				userInfo.setEmail(editNameText.getText().toString().trim());
			} else if (currentIndex == RL_HOBBY) {
				userInfo.setHobby(hobby);
			} else if (currentIndex == RL_TOPIC) {
				userInfo.setTopic(topic);
			}
			// The whole UserInfo is written locally after every save, including saves where
			// nothing was changed, such as a constellation save with no choice made.
			UserInfoDataManager.insertOrUpdateUserInfo(userInfo, this);
			// After a tag is added the screen returns to the tag list instead of closing, and the
			// job panel stays open until both a detail and a type exist.
			if (currentIndex == RL_HOBBY && !TextUtils.isEmpty(editNameText.getText())) {
				showHobbyOrTopic(hobby);
				rightButton.setVisibility(View.GONE);
				hobbyOrTopicEditCount = 0;
			} else if (currentIndex == RL_TOPIC && !TextUtils.isEmpty(editNameText.getText())) {
				showHobbyOrTopic(topic);
				rightButton.setVisibility(View.GONE);
				hobbyOrTopicEditCount = 0;
			} else if (currentIndex == RL_JOB) {
				if (!TextUtils.isEmpty(jobEditText.getText()) && !TextUtils.isEmpty(selectedJobId)) {
					finish();
				} else {
					showEditPanel(jobView, getString(R.string.userInfo_job));
					selectView.setVisibility(View.VISIBLE);
				}
			} else {
				finish();
			}
		} else if (id == R.id.rl_hobbyOrTopic) { // 爱好或兴趣集合点击事件
			// Entering the add-tag panel: the empty title, the disabled save button and the
			// cleared field reset the panel for a new tag.
			hobbyOrTopicEditCount = hobbyOrTopicEditCount + 1;
			showEditPanel(editTextView, "");
			rightButton.setEnabled(false);
			rightButton.setVisibility(View.VISIBLE);
			editHobbyOrTopicText.setVisibility(View.VISIBLE);
			hobbyOrTopicShowView.setVisibility(View.INVISIBLE);
			setupEditText(editNameText, "", "");

			// The save button is enabled only while the new tag text is non-empty.
			editNameText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if (!TextUtils.isEmpty(s.toString())) {
						rightButton.setEnabled(true);
					} else {
						rightButton.setEnabled(false);
					}
				}
			});
		}
	}

	/**
	 * Sets the list label and the add-tag label, then hides the add-tag label and the save button
	 * until the user opens the add-tag panel.
	 */
	private void setHobbyOrTopicLabels(String hobbyOrTopic, String addHobbyOrTopic) {
		hobbyOrTopicText.setText(hobbyOrTopic);
		editHobbyOrTopicText.setText(addHobbyOrTopic);
		editHobbyOrTopicText.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
	}

	// 设置编辑框的提示和内容,有内容时获取焦点并把光标移到文末(最多第25位)
	private static void setupEditText(EditText editText, String text, String hint) {
		editText.setHint(hint);
		if (!TextUtils.isEmpty(text)) {
			editText.setText(text);
			editText.requestFocus();
			Editable ea = editText.getText();
			if (ea instanceof Spannable) {
				Spannable spt = (Spannable) ea;
				if (text.length() > 25) {
					Selection.setSelection(spt, 25);
				} else {
					Selection.setSelection(spt, text.length());
				}
			}
		} else {
			editText.setText("");
		}
	}

	// 监听职业和星座的选中状态
	@Override
	public void onOptionSelected(String selected, int index) {
		selectedJobId = selected;
		selectedIndex = index;
		
	}

	@Override
	public void onSelectionChanged(String selected) {
		if (currentIndex == RL_HOBBY) {
			if (selected != null) {
				hobby = selected;
				userInfo.setHobby(hobby);
				UserInfoDataManager.insertOrUpdateUserInfo(userInfo, this);
			}
		} else if (currentIndex == RL_TOPIC) {
			if (selected != null) {
				topic = selected;
				userInfo.setTopic(topic);
				UserInfoDataManager.insertOrUpdateUserInfo(userInfo, this);
			}
		}
	}

	// 返回键处理,添加兴趣话题时点击返回会回到兴趣话题列表界面,其他情况点击返回直接关闭当前界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, either returning to the tag list or closing the screen;
		// other keys go to the superclass.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentIndex == RL_HOBBY && hobbyOrTopicEditCount != 0) {
				showHobbyOrTopic(hobby);
				rightButton.setVisibility(View.GONE);
				hobbyOrTopicEditCount = 0;
			} else if (currentIndex == RL_TOPIC && hobbyOrTopicEditCount != 0) {
				showHobbyOrTopic(topic);
				rightButton.setVisibility(View.GONE);
				hobbyOrTopicEditCount = 0;
			} else {
				finish();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Callback method to be invoked when an item in this AdapterView has been
	 * clicked.
	 * <p>
	 * Implementers can call getItemAtPosition(position) if they need to access
	 * the data associated with the selected item.
	 * 
	 * @param parent
	 *            The AdapterView where the click happened.
	 * @param view
	 *            The view within the AdapterView that was clicked (this will be
	 *            a view provided by the adapter)
	 * @param position
	 *            The position of the view in the adapter.
	 * @param id
	 *            The row id of the item that was clicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the split tags, e.g. "a##b##".split("##") gives ["a","b"], so position
		// 1 selects "b"; an out-of-range position leaves str as "".
		String title = "";
		String str = "";
		if (currentIndex == RL_HOBBY) {
			title = getString(R.string.userInfo_delHobby);
			String[] tags = hobby.split("##");
			if (tags != null && tags.length >= position + 1) {
				str = tags[position];
			}
		} else if (currentIndex == RL_TOPIC) {
			title = getString(R.string.userInfo_delTopic);
			String[] tags = topic.split("##");
			if (tags != null && tags.length >= position + 1) {
				str = tags[position];
			}
		}
		final String selectedTag = str;
		// PopupHelper reports 0 for confirm and 1 for cancel; only confirm changes anything.
		new PopupHelper(UserInfoEditActivity.this).showOkDialog(view, title, new PopupHelper.OnSelectListener() {

			@Override
			public void onSelect(int value) {

				switch (value) {
				case 0:// 确定
					// stripPrefix builds the tag string without the chosen tag; the result goes to
					// the server and also refreshes the list through showHobbyOrTopic.
					if (currentIndex == RL_HOBBY) {
						// 删除爱好标签后还剩余未删除的
						userInfoUtil.EditUserInfo("hobby", selector.stripPrefix(selectedTag, hobby), RL_HOBBY);
						// 更新本地显示
						showHobbyOrTopic(selector.stripPrefix(selectedTag, hobby));
					} else if (currentIndex == RL_TOPIC) {
						userInfoUtil.EditUserInfo("topic", selector.stripPrefix(selectedTag, topic), RL_TOPIC);
						showHobbyOrTopic(selector.stripPrefix(selectedTag, topic));
					}
					break;
				case 1:// 取消

					break;
				default:
					break;
				}
			}

		});
	}
}
