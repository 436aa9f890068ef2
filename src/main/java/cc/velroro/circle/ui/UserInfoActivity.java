/*
 * Shows the logged-in user's profile and lets it be edited. onCreate wires each profile row to
 * onClick and asks UserInfoUtil to download the profile; onResume reloads the cached record by
 * user number, and refreshView copies it into the text views. Gender, emotion, blood type and
 * birthday are edited in place: the handler sets editType, plus selectedValue or gender, and then
 * calls saveEdit. saveEdit sends the change to the server and mirrors it into the local record.
 * Other editable rows open UserInfoEditActivity, and the portrait row opens
 * ViewLargerImageActivity for a result.
 */
package cc.velroro.circle.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.bo.UserInfo;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.AppPreferences;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.data.CountryCodeDb;
import cc.velroro.circle.data.UserInfoDataManager;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.util.CommonUtils2;
import cc.velroro.circle.util.PopupHelper;
import cc.velroro.circle.util.UserInfoUtil;

import com.velroro.utils.ContextUtils;
import com.velroro.utils.DateUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.StringUtils;
import com.velroro.utils.ui.ToastUtil;

/**
 * The activity is its own click listener for every row and its own UserInfoListener for profile
 * callbacks. The popup selectors use anonymous OnSelectListener instances instead of this class.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, UserInfoUtil.UserInfoListener, PopupHelper.OnSelectListener
{
	public static final String TAG = UserInfoActivity.class.getName();
	/**
	 * Taken from the record when the portrait screen is opened, and replaced by the path returned
	 * from that screen.
	 */
	public   String portraitUrl;
	private Configuration configuration;
	/**
	 * Only used to store the profession type from a downloaded profile.
	 */
	private AppPreferences professionHelper;
	/**
	 * Null until onResume finds a cached record or a download arrives; refreshView, saveEdit and
	 * onActivityResult all skip their local work while it is null.
	 */
	private UserInfo userInfo;

	private TextView
			tvBirth,
			tvBlood,
			tvCompany,
			tvConstellation,
			tvCountryside,
			tvEmail,
			tvEmotion,
			tvHobby,
			tvImsdkNumber,
			tvJob,
			tvName,
			tvNote,
			tvPhonenum,
			tvRegion,//地区;
			tvSchool,
			tvStature,
			tvTopic;
	TextView tvSex;//性别;

	private ImageView ivIcon;
	private TextView tvIcon;

	/**
	 * Blood type and emotion status are stored as index strings into these arrays, so "2" means
	 * the array's third entry.
	 */
	private String[] bloodTypes;
	private String[] constellations;
	/**
	 * Holds a birthday as "y-m-d" or a selector index as a string; saveEdit sends it as the value
	 * for the current editType.
	 */
	private String   selectedValue;//选择了某个对象;
	/**
	 * 1 is male and 0 is female; saveEdit reads it only when editType is 4.
	 */
	int     gender   = 1;//默认是男;
	/**
	 * 4 means gender, 6 birthday, 7 emotion and 10 blood type; saveEdit sends nothing to the
	 * server for any other value.
	 */
	private int     editType;//修改的类型;
	/**
	 * These seed the date dialog until refreshView parses a stored birthday; month is zero-based,
	 * as DatePicker uses.
	 */
	private int year = 1990;
	private int month;
	private int day;
	private int h = -1;
	private UserInfoUtil userInfoUtil;
	private String[] emotionStatuses;
	/**
	 * Key used to look up the cached profile in UserInfoDataManager.
	 */
	private String        userNumber;



	/**
	 * 选择日期后更新生日并保存
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	{

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// Stores the picked date so that onPrepareDialog reopens the dialog on it.
			UserInfoActivity.this.year = year;
			UserInfoActivity.this.month = monthOfYear;
			UserInfoActivity.this.day = dayOfMonth;

			//把年月日用－连接起来
			selectedValue = UserInfoActivity.this.year + "-" + (UserInfoActivity.this.month + 1) + "-" + UserInfoActivity.this.day;
			// The text uses a one-based month: picking 5 March 1990 gives monthOfYear 2 and
			// "1990-3-5", with no zero padding.
			tvBirth.setText(selectedValue);
			tvConstellation.setText(CommonUtils2.getConstellation(UserInfoActivity.this, selectedValue));
			// Works only because onClick set editType to 6 before showing the dialog; otherwise
			// the birthday would not be sent.
			saveEdit();
		}
	};

	/**
	 * Builds the screen, loads the label arrays for the logged-in user and starts a profile
	 * download. Filling the views waits for onResume or the download callback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		professionHelper = new AppPreferences(this);
		configuration = new AndroidConfiguration(this);
		setContentView(R.layout.activity_userinfo);
		findViewById(R.id.back).setOnClickListener(this);
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		findViewById(R.id.rl_icon).setOnClickListener(this);
		findViewById(R.id.rl_birth).setOnClickListener(this);
		findViewById(R.id.rl_email).setOnClickListener(this);
		findViewById(R.id.rl_imsdk_number).setOnClickListener(this);
		findViewById(R.id.rl_name).setOnClickListener(this);
		findViewById(R.id.rl_profile_phoneno).setOnClickListener(this);
		findViewById(R.id.rl_region).setOnClickListener(this);
		findViewById(R.id.rl_sex).setOnClickListener(this);
		findViewById(R.id.rl_userInfo_blood).setOnClickListener(this);
		findViewById(R.id.rl_userInfo_company).setOnClickListener(this);
		findViewById(R.id.rl_userInfo_countryside).setOnClickListener(this);
		findViewById(R.id.rl_userInfo_emotion).setOnClickListener(this);
		findViewById(R.id.rl_userInfo_hobby).setOnClickListener(this);
		findViewById(R.id.rl_userInfo_job).setOnClickListener(this);
		findViewById(R.id.rl_userInfo_school).setOnClickListener(this);
		findViewById(R.id.rl_userInfo_stature).setOnClickListener(this);
		findViewById(R.id.rl_userInfo_topic).setOnClickListener(this);
		findViewById(R.id.rl_what_s_up).setOnClickListener(this);
		this.tvBirth = (TextView)findViewById(R.id.tv_birth_value);
		this.tvBlood = (TextView)findViewById(R.id.tv_userInfo_blood_value);
		this.tvCompany = (TextView)findViewById(R.id.tv_userInfo_company_value);
		this.tvConstellation = (TextView)findViewById(R.id.tv_userInfo_constellation_value);
		this.tvCountryside = (TextView)findViewById(R.id.tv_userInfo_countryside_value);
		this.tvEmail = (TextView)findViewById(R.id.tv_email_value);
		this.tvEmotion = (TextView)findViewById(R.id.tv_userInfo_emotion_value);
		this.tvHobby = (TextView)findViewById(R.id.tv_userInfo_hobby_value);
		this.tvImsdkNumber = (TextView)findViewById(R.id.tv_imsdk_number_value);
		this.tvJob = (TextView)findViewById(R.id.tv_userInfo_job_value);
		this.tvName = (TextView)findViewById(R.id.tv_name_value);

		this.tvPhonenum = (TextView)findViewById(R.id.tv_profile_phoneno_value);
		this.tvRegion = (TextView)findViewById(R.id.tv_region_value);
		this.tvSchool = (TextView)findViewById(R.id.tv_userInfo_school_value);
		this.tvStature = (TextView)findViewById(R.id.tv_userInfo_stature_value);
		this.tvSex = (TextView)findViewById(R.id.tv_sex_value);
		this.tvTopic = (TextView)findViewById(R.id.tv_userInfo_topic_value);
		this.tvNote = (TextView)findViewById(R.id.tv_what_s_up_value);

		tvIcon = (TextView) findViewById(R.id.tv_icon);

		// 判断网络是否可用
		boolean state = ContextUtils.getNetWorkState(this);
		// An offline start only shows a warning; the screen is still built, and onClick blocks the
		// rows.
		if (!state) {
			ToastUtil.showShortToast(this, getResources().getString(R.string.network_unavailable), 0);
		}

		User loginedUser = LoginUserManager.getLoginedUser(configuration);

		this.userNumber = loginedUser.getUserNumber();
		this.emotionStatuses = getResources().getStringArray(R.array.userInfo_emotionStatus);
		this.constellations = getResources().getStringArray(R.array.userInfo_constellation);
		this.bloodTypes = getResources().getStringArray(R.array.userInfo_bloodStatus);
		// The util is built with the user's id, number and password. A downloaded record is
		// expected through the onDownLoadCallBack listener method, which is registered on the next
		// line.
		userInfoUtil = new UserInfoUtil(this, loginedUser.getUserId(),userNumber, loginedUser.getPassword());
		userInfoUtil.GetUserInfo();
		userInfoUtil.setUserInfoListener(this);

		// The region comes from the login's country code, not from the profile; refreshView never
		// changes it.
		String code = loginedUser.getCode();
		if (code != null) {
			tvRegion.setText(CountryCodeDb.lookupCountryName(this, code));
		}
	}

	/**
	 * Rereads the cached record on every resume, so changes written to the local store while
	 * another screen was open are shown.
	 */
	protected void onResume() {
		super.onResume();
		ContextUtils.hidesoftInput(this, tvBirth);
		userInfo = UserInfoDataManager.getUserInfoByPhonenum(userNumber, this);
		refreshView();
	}

	/**
	 * Only fields with a non-null value are written, so a missing field keeps its previous text.
	 * Stature is the exception: it is always set, and blank when absent.
	 */
	private void refreshView()
	{
		if (this.userInfo != null)
		{
			if (this.userInfo.getName() != null) {
				this.tvName.setText(this.userInfo.getName());
			}
			String birthday = this.userInfo.getBirthday();
			if (birthday != null)
			{
				DateUtils dateUtil = new DateUtils(this);
				String[] dateParts = dateUtil.getDate(this.userInfo.getBirthday());
				// When all three parts parse, the date dialog opens on the stored birthday, with
				// the month shifted to zero-based. If a later part fails to parse, the parts set
				// before it keep their new values.
				if ((dateParts != null) && (dateParts.length == 3) && (dateParts.length > 0))
				{
					try
					{
						this.year = Integer.parseInt(dateParts[0]);
						this.month = (Integer.parseInt(dateParts[1]) - 1);
						this.day = Integer.parseInt(dateParts[2]);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				this.tvBirth.setText(birthday);
				this.tvConstellation
						.setText(CommonUtils2.getConstellation(this, birthday));
			}
			if (this.userInfo.getBlood() != null)
			{
				String bloodValue = "";
				try {
					// For example, "1" shows bloodTypes[1]; a non-numeric or out-of-range index is
					// caught and leaves the label blank.
					bloodValue = bloodTypes[Integer.parseInt(this.userInfo.getBlood())];
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.tvBlood.setText(bloodValue);
			}
			if (this.userInfo.getCompany() != null)
			{
				this.tvCompany.setText(this.userInfo.getCompany());
			}
			if (this.userInfo.getCountryside() != null)
			{
				this.tvCountryside.setText(this.userInfo.getCountryside());
			}
			if (this.userInfo.getEmail() != null)
			{
				this.tvEmail.setText(this.userInfo.getEmail());
			}
			if (this.userInfo.getEmotionStatus() != null)
			{
				String emotionStatus = "";
				try {
					// Same index lookup as blood type; a bad index shows an empty label.
					emotionStatus = this.emotionStatuses[Integer.parseInt(this.userInfo.getEmotionStatus())];
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.tvEmotion.setText(emotionStatus);
			}
			if (this.userInfo.getGender() != null) {
				// Any value other than "male" is shown as female.
				if ("male".equals(this.userInfo.getGender())) {
					this.tvSex.setText(getString(R.string.male));
				} else {
					this.tvSex.setText(getString(R.string.female));
				}
			}
			if (this.userInfo.getHobby() != null) {
				this.tvHobby.setText(StringUtils.parserString(this.userInfo.getHobby()));
			}
			if (this.userInfo.getIMSDKnumber() != null)
			{
				this.tvImsdkNumber.setText(this.userInfo.getIMSDKnumber());
			}
			if (this.userInfo.getJob() != null) {
				this.tvJob.setText(this.userInfo.getJob());
			}
			if (this.userInfo.getPhonenum() != null) {
				this.tvPhonenum.setText(this.userInfo.getPhonenum());
			}
			if (this.userInfo.getTopic() != null) {
				this.tvTopic.setText(StringUtils.parserString(this.userInfo.getTopic()));
			}
			if (this.userInfo.getSchool() != null) {
				this.tvSchool.setText(this.userInfo.getSchool());
			}
			// "175" is shown as "175cm"; an empty value or "0" clears the label.
			if ((!TextUtils.isEmpty(this.userInfo.getStature())) && (Integer.parseInt(this.userInfo.getStature()) != 0))
			{
				this.tvStature.setText(this.userInfo.getStature() + "cm");
			}
			else
			{
				this.tvStature.setText("");
			}
			if (this.userInfo.getNote() != null) {
				this.tvNote.setText(this.userInfo.getNote());
			}

			// A thumbnail URL decides whether an image is loaded, using the full portrait URL;
			// without it, the avatar is drawn as text from the name.
			if (!TextUtils.isEmpty(this.userInfo.getPortraitThumbnailUrl())) {
				ImageLoaderUtils.displayCloudContactAvatar(this, ivIcon, tvIcon, this.userInfo.getName(), this.userInfo.getPortrait_url(), R.drawable.btn_default_colour);
			} else {
				CommonUtils2.setAvatarText(this, tvIcon, ivIcon, this.userInfo.getName());
			}
		}
	}

	/**
	 * Checks the network before each click; offline, only back works and every other row shows a
	 * toast.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		boolean state = ContextUtils.getNetWorkState(this);
		if (state) {
			if (id == R.id.back) {
				finish();
			} else if (id == R.id.rl_icon) {
				Intent intent = new Intent(this, ViewLargerImageActivity.class);
				intent.putExtra("image_type", "own_image");
				if (this.userInfo != null) {
					this.portraitUrl = this.userInfo.getPortrait_url();
					intent.putExtra("iconurl", this.portraitUrl);
				}
				// Request code 10 is the one onActivityResult accepts.
				startActivityForResult(intent, 10);
			} else {
				// The view id is only a placeholder: the four in-place editors overwrite it with
				// their small codes, and the other rows never call saveEdit.
				this.editType = v.getId();
				if (id == R.id.rl_birth) {//生日
					this.editType = 6;
					// Dialog id 1 is built once by onCreateDialog and refreshed by onPrepareDialog
					// each time it is shown.
					showDialog(1);
				} else if (id == R.id.rl_sex) {//性别;
					this.editType = 4;
					PopupHelper popupHelper = new PopupHelper(this);
					// The handler maps index 0 to female and 1 to male, and ignores any other
					// index.
					popupHelper.showGenderSelector(v, null, new PopupHelper.OnSelectListener() {
						@Override
						public final void onSelect(int index) {
							if (index == 0) {
								tvSex.setText(R.string.female);
								gender = 0;
								saveEdit();
							} else if (index == 1) {
								tvSex.setText(R.string.male);
								gender = 1;
								saveEdit();
							}
						}
					});
				}  else if (id == R.id.rl_userInfo_emotion) {//情感状态;
					this.editType = 7;
					PopupHelper popupHelper = new PopupHelper(this);
					popupHelper.showEmotionSelector(v, this.emotionStatuses, new PopupHelper.OnSelectListener() {
						@Override
						public final void onSelect(int index) {
							// Kept as a string index because saveEdit sends it in that form and
							// refreshView maps it back through emotionStatuses.
							UserInfoActivity.this.selectedValue = String.valueOf(index);
							String emotionStatusValue = "";
							try {
								emotionStatusValue = UserInfoActivity.this.emotionStatuses[Integer.parseInt(UserInfoActivity.this.selectedValue)];
							} catch (Exception e) {
								e.printStackTrace();
							}
							UserInfoActivity.this.tvEmotion.setText(emotionStatusValue);
							UserInfoActivity.this.saveEdit();
						}

					});
				}else if (id == R.id.rl_userInfo_blood) {//血型;
					this.editType = 10;
					PopupHelper popupHelper = new PopupHelper(this);
					// Reuses the emotion selector with the same resource array that fills
					// bloodTypes, so the indices match.
					popupHelper.showEmotionSelector(v, getResources().getStringArray(R.array.userInfo_bloodStatus), new PopupHelper.OnSelectListener() {
						@Override
						public final void onSelect(int index) {
							UserInfoActivity.this.selectedValue = String.valueOf(index);
							String bloodValue = "";
							try {
								bloodValue = UserInfoActivity.this.bloodTypes[Integer.parseInt(UserInfoActivity.this.selectedValue)];
							} catch (Exception e) {
								e.printStackTrace();
							}
							UserInfoActivity.this.tvBlood.setText(bloodValue);
							UserInfoActivity.this.saveEdit();
						}

					});
				} else if ((id != R.id.rl_profile_phoneno) && (id != R.id.rl_imsdk_number)
						&& (id != R.id.rl_region)) {
					Intent intent = new Intent(this, UserInfoEditActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("UserInfo", this.userInfo);
					intent.putExtras(bundle);
					intent.putExtra("CurrentIndex", id);
					startActivity(intent);
				}
			}
		} else if (id == R.id.back) {
			finish();
		} else {
			ToastUtil.showShortToast(this, getResources().getString(R.string.network_unavailable), 0);
		}
	}

	/**
	 * Back finishes the screen and consumes the key; other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			default:
				flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Id 0 gives a plain alert and id 1 a date picker seeded from year, month and day; any other
	 * id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			default:
				break;
			case 0:
				dialog = new AlertDialog.Builder(this).create();
				break;
			case 1://生日
				dialog = new DatePickerDialog(this, dateSetListener, this.year, this.month, this.day);
				break;
		}
		return dialog;
	}

	/**
	 * Managed dialogs are reused after the first showDialog, so the date must be pushed in again
	 * to show values refreshView parsed later.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			default:
				break;
			case 1://生日
				((DatePickerDialog) dialog).updateDate(this.year, this.month, this.day);
				break;
		}
	}

	/**
	 * Sends the change to the server first, with the field key, the value and the type code, then
	 * mirrors it into the local record and saves it. For example, gender 0 is sent as "female".
	 */
	final void saveEdit()
	{
		if (this.editType == 4)//性别
		{
			if (this.gender == 0)
				this.userInfoUtil.EditUserInfo("gender", "female", 4);
			else {
				this.userInfoUtil.EditUserInfo("gender", "male", 4);
			}
		}
		else if (this.editType == 6)
			this.userInfoUtil.EditUserInfo("birthday", this.selectedValue, 6);
		else if (this.editType == 7)
			this.userInfoUtil.EditUserInfo("affective_state", this.selectedValue, 7);
		else if (this.editType == 10) {
			this.userInfoUtil.EditUserInfo("blood_type", this.selectedValue, 10);
		}
		// 本地资料尚未加载时只提交到服务器
		if (this.userInfo == null) {
			return;
		}
		if (this.editType == 4)
			this.userInfo.setGender(this.gender == 1 ? "male" : "female");
		if (this.editType == 6) {
			this.userInfo.setBirthday(this.selectedValue);
		}
		if (this.editType == 7) {
			this.userInfo.setEmotionStatus(this.selectedValue);
		}
		if (this.editType == 10) {
			this.userInfo.setBlood(this.selectedValue);
		}
		// Runs for every editType once a local record exists.
		UserInfoDataManager.insertOrUpdateUserInfo(this.userInfo, this);
	}

	/**
	 * The returned path replaces the avatar; an empty path falls back to the name-based avatar.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The portrait is updated only when the local record exists.
		if ((resultCode == RESULT_OK) && (requestCode == 10) && (data!= null)) {
			this.portraitUrl = data.getStringExtra("PORTRAIT_FILE_PATH");
			if (this.userInfo != null) {
				this.userInfo.setPortrait_url(this.portraitUrl);
				if (TextUtils.isEmpty(this.portraitUrl)) {
					CommonUtils2.setAvatarText(this, tvIcon, ivIcon, this.userInfo.getName());
				} else {
					ImageLoaderUtils.displayCloudContactAvatar(this, ivIcon, tvIcon, this.userInfo.getName(), this.portraitUrl, R.drawable.btn_default_colour);
				}
				return;
			}
		}
	}

	/**
	 * Edit results are ignored; the label was already updated before saveEdit ran.
	 */
	public void onEditCallBack(int type, String key, String result) {}

	/**
	 * Replaces the record, redraws it, stores the profession type and caches the record so that
	 * the next onResume reads the downloaded copy.
	 */
	public void onDownLoadCallBack(UserInfo userInfo)
	{
		this.userInfo = userInfo;
		refreshView();
		this.professionHelper.saveProfessionType(userInfo.getProfessiontype());
		UserInfoDataManager.insertOrUpdateUserInfo(userInfo, this);
	}

	/**
	 * Present only to satisfy the interface; the selectors in onClick pass their own listeners.
	 */
	@Override
	public final void onSelect(int index) {}
}
