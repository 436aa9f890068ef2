/*
 * Builds a profile detail panel. It inflates a header layout, exposes its content and bottom
 * containers, and offers factories that inflate label/value rows to append to the content list,
 * where rows show in the order they are added. When built with isChat false it also creates the
 * login-dependent helpers and the "more" button. Tapping that button hands control to a
 * MoreClickListener if the logged-in user's profile is complete, and otherwise prompts the user to
 * fill it in or to log in. fillUserInfo is the main entry point: it fills the company row a
 * subclass may have set, shows "more" when enough fields are filled, adds a status row, then
 * fetches the viewed user's circles and appends a row of up to four circle logos.
 */
package cc.velroro.circle.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.bo.UserInfo;
import cc.velroro.circle.circle.CircleOperationUtils;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.data.UserInfoDataManager;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.manager.UserInfoDetailBuilder;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.util.UserInfoUtil;

import com.velroro.utils.ContextUtils;
import com.velroro.utils.ImageLoaderUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * ContactDetailView extends this class, assigns companyView and adds its own rows before
 * fillUserInfo runs.
 */
public class BaseInfoView {

	/**
	 * Created only in the non-chat branch of the constructor, so bindUserInfo needs an instance
	 * built with isChat false.
	 */
	protected UserInfoDetailBuilder userInfoPresenter;
	private final String className = BaseInfoView.class.getName();
	/**
	 * Stays null in chat mode; the "more" click handler and fillUserInfo read the logged-in user
	 * through it.
	 */
	protected Configuration configuration;
	private static final SparseArray<WeakReference<Bitmap>> bitmapCache = new SparseArray<WeakReference<Bitmap>>();

	private View rootView;
	public CircleOperationUtils circleUtils;
	public LinearLayout bottomContentLayout;
	public RelativeLayout bottomDesLayout;
	public TextView moreView;
	/**
	 * Null until a subclass assigns it; fillUserInfo writes the company into it and reveals it
	 * only when it exists and the company is non-empty.
	 */
	public View companyView;
	public Lib_DialogUtil dialogUtil;
	/**
	 * Optional; when null, a tap on "more" with a complete profile only hides bottomDesLayout.
	 */
	private MoreClickListener moreListener;
	public Activity activity;
	public LinearLayout contentLayout;
	public UserInfoUtil userInfoUtil;
	public View headerView, headerDivider, footerDivider;

	public static interface MoreClickListener {
		public void OnClickMoreCallBack();
	}

	public void setMoreListener(MoreClickListener moreListener) {
		this.moreListener = moreListener;
	}

	public UserInfoUtil getUserInfoUtil() {
		return userInfoUtil;
	}

	/**
	 * With isChat true, configuration, dialogUtil, userInfoUtil, moreView, its listener and
	 * userInfoPresenter all stay null, so bindUserInfo and fillUserInfo need isChat false.
	 */
	public BaseInfoView(Activity activity, boolean isChat) {
		super();
		this.activity = activity;
		LayoutInflater factory = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root's own layout params are not applied and the
		// caller must attach getView() to a hierarchy.
		rootView = factory.inflate(R.layout.header_detail, null);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
		headerView = rootView.findViewById(R.id.rl_header);
		headerDivider = rootView.findViewById(R.id.v_header_divider);
		footerDivider = rootView.findViewById(R.id.v_footer_divider);

		bottomDesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_bottom_des);
		bottomContentLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottom_content);
		circleUtils = new CircleOperationUtils(this.activity);
		if (!isChat) {
			configuration = new AndroidConfiguration(this.activity);
			// Captured once as a final value; the click listener below uses the user who was
			// logged in at construction, and a null user selects the anonymous UserInfoUtil and
			// the login-dialog branch.
			final User loginUser = LoginUserManager.getLoginedUser(configuration);
			dialogUtil = new Lib_DialogUtil(this.activity,
					(CCMainApplication) this.activity.getApplication());
			if (loginUser != null) {
				userInfoUtil = new UserInfoUtil(this.activity,
						loginUser.getUserId(), loginUser.getUserNumber(),
						loginUser.getPassword());
			} else {
				userInfoUtil = new UserInfoUtil(this.activity);
			}
			moreView = (TextView) rootView.findViewById(R.id.tv_more);
			// Stays hidden until fillUserInfo counts more than six filled profile fields.
			moreView.setVisibility(View.GONE);
			moreView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (loginUser != null) {
						// The null check comes first because the completeness lookup is keyed by
						// this user id.
						if (loginUser.getUserId() != null
								&& UserInfoDataManager.isCompeleInfo(
										loginUser.getUserId(), BaseInfoView.this.activity)) {
							bottomDesLayout.setVisibility(View.GONE);
							if (moreListener != null) {
								moreListener.OnClickMoreCallBack();
							}
						} else {
							String durationStr = BaseInfoView.this.activity
									.getString(R.string.userInfo_checkComplete);
							dialogUtil.showNormalDialog(durationStr, null,
									BaseInfoView.this.activity
											.getString(R.string.userInfo_fillIn),
									new Lib_DialogUtil.ConfirmCallback() {

										@Override
										public void onConfirm(boolean isConfirm) {
											// Only a confirmed dialog with a still-logged-in user
											// opens UserInfoActivity; the hosting activity is then
											// finished, so pressing back from the editor does not
											// return here.
											if (isConfirm) {
												if (LoginUserManager
														.isLogined(configuration)) {
													BaseInfoView.this.activity
															.startActivity(new Intent(
																	BaseInfoView.this.activity,
																	UserInfoActivity.class));
													BaseInfoView.this.activity
															.finish();
												}
											}
										}
									});
						}
					} else {
						dialogUtil.showLoginDialog();
					}

				}
			});
			userInfoPresenter = new UserInfoDetailBuilder(this.activity,
					bottomContentLayout);
		}

	}

	public void bindUserInfo(UserInfo userInfo) {
		userInfoPresenter.showUserInfo(userInfo);
	}

	public View getView() {
		return rootView;
	}

	/*
	 * 带右侧图标的栏目
	 */
	public View createDetailItemWithIcon(String key, String value,
			boolean isEnable, int iconResId) {
		// Reuses the basic row, then reveals its divider line.
		View view = createDetailItem(key, value);
		view.findViewById(R.id.line).setVisibility(View.VISIBLE);
		// An iconResId of 0 or less makes the icon INVISIBLE rather than GONE, so the empty slot
		// still takes space in the row.
		if (iconResId <= 0) {
			view.findViewById(R.id.iv_icon).setVisibility(View.INVISIBLE);
		} else {
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(iconResId);
		}
		return view;
	}

	/*
	 * 显示最基本的栏目
	 */

	public View createDetailItem(String key, String value) {
		View v = View.inflate(activity, R.layout.detail_item, null);
		((TextView) v.findViewById(R.id.tv_desc)).setText(key);
		((TextView) v.findViewById(R.id.tv_content)).setText(value);
		return v;
	}

	/*
	 * 针对显示 性别item
	 */
	public View createGenderItem(String key, String value,
			CloudContact cloudContact) {
		View v = View.inflate(activity, R.layout.detail_item_gender, null);
		((TextView) v.findViewById(R.id.tv_desc)).setText(key);
		((TextView) v.findViewById(R.id.tv_content)).setText(value);
		// Any gender other than exactly "male", including null, gets icon_ms; cloudContact itself
		// must be non-null.
		if ("male".equals(cloudContact.getGender())) {
			((ImageView) v.findViewById(R.id.iv_icon))
					.setImageResource(R.drawable.icon_mr);
		} else {
			((ImageView) v.findViewById(R.id.iv_icon))
					.setImageResource(R.drawable.icon_ms);
		}
		return v;
	}

	/*
	 * 根据性别字符串显示性别item
	 */
	public View createGenderItemByGender(String key, String value,
			String gender) {
		View v = View.inflate(activity, R.layout.detail_item_gender, null);
		((TextView) v.findViewById(R.id.tv_desc)).setText(key);
		((TextView) v.findViewById(R.id.tv_content)).setText(value);
		// Same choice as createGenderItem but from a plain string: a null gender also falls to
		// icon_ms.
		if ("male".equals(gender)) {
			((ImageView) v.findViewById(R.id.iv_icon))
					.setImageResource(R.drawable.icon_mr);
		} else {
			((ImageView) v.findViewById(R.id.iv_icon))
					.setImageResource(R.drawable.icon_ms);
		}
		return v;
	}

	public void addContentView(View v) {
		contentLayout.addView(v, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Behaves exactly like addContentView: it appends at the end with wrap-content width and
	 * height.
	 */
	public void addItemView(View v) {
		contentLayout.addView(v, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	public void addWideContentView(View v) {
		// Height is fixed at 100dp converted to pixels for the device density, for values that
		// need more than one line.
		contentLayout.addView(v, LayoutParams.WRAP_CONTENT,
				ContextUtils.convertDIP2PX(this.activity, 100));// 此处适配，使根据手机密度，自动伸缩线的高度
	}

	public void fillUserInfo(final UserInfo userInfo) {
		// 判断公司，公司字段不为空时，显示公司字段
		if ((companyView != null) && !TextUtils.isEmpty(userInfo.getCompany())) {
			((TextView) companyView.findViewById(R.id.tv_content))
					.setText(userInfo.getCompany());
			companyView.setVisibility(View.VISIBLE);
		}
		// 统计非空的资料字段，多于6项时才显示“更多”
		boolean bottomData = false;
		if (userInfo != null) {
			// Twenty string fields are checked plus the circle label list, and each non-empty one
			// adds 1; for example name, nickname, gender, email, age, birthday and job gives 7 >
			// 6, which shows "more", while exactly 6 keeps it hidden.
			int filledCount = 0;
			if (!TextUtils.isEmpty(userInfo.getAge())) {
				filledCount++;
			}
			if (!TextUtils.isEmpty(userInfo.getBirthday())) {
				filledCount++;
			}
			if (!TextUtils.isEmpty(userInfo.getBlood())) {
				filledCount++;
			}
			if (!TextUtils.isEmpty(userInfo.getCompany())) {
				filledCount++;
			}
			if (!TextUtils.isEmpty(userInfo.getConstellation())) {
				filledCount++;
			}
			if (!TextUtils.isEmpty(userInfo.getCountryside())) {
				filledCount++;
			}
			if (!TextUtils.isEmpty(userInfo.getEmail())) {
				filledCount++;
			}
			if (!TextUtils.isEmpty(userInfo.getEmotionStatus())) {
				filledCount++;
			}
			if (!TextUtils.isEmpty(userInfo.getFacebook())) {
				filledCount++;
			}
			if (!TextUtils.isEmpty(userInfo.getGender())) {
				filledCount++;
			}
			if (!TextUtils.isEmpty(userInfo.getHobby())) {
				filledCount++;
			}
			if (!TextUtils.isEmpty(userInfo.getIMSDKnumber())) {
				filledCount++;
			}
			if (!TextUtils.isEmpty(userInfo.getJob())) {
				filledCount++;
			}
			if (!TextUtils.isEmpty(userInfo.getName())) {
				filledCount++;
			}
			if (!TextUtils.isEmpty(userInfo.getNickname())) {
				filledCount++;
			}
			if (!TextUtils.isEmpty(userInfo.getNote())) {
				filledCount++;
			}
			if (!TextUtils.isEmpty(userInfo.getSchool())) {
				filledCount++;
			}
			if (!TextUtils.isEmpty(userInfo.getStature())) {
				filledCount++;
			}
			if (!TextUtils.isEmpty(userInfo.getTopic())) {
				filledCount++;
			}
			if (!TextUtils.isEmpty(userInfo.getTwitter())) {
				filledCount++;
			}
			// A non-empty label list counts as one field whatever its size.
			if (userInfo.getCircleLabelList() != null
					&& userInfo.getCircleLabelList().size() > 0) {
				filledCount++;
			}
			bottomData = filledCount > 6;
		}
		if (bottomData) {
			moreView.setVisibility(View.VISIBLE);
		} else {
			moreView.setVisibility(View.GONE);
		}
		// 填充最新的状态信息
		if (!TextUtils.isEmpty(userInfo.getNote())) {
			// The status row is added synchronously, before the circle lookup, so it comes ahead
			// of the circles row.
			addItemView(createDetailItem(
					activity.getString(R.string.what_s_up), userInfo.getNote()));
		} 

		// The circles row is appended from the listener, after the rows already added by this
		// point.
		circleUtils.getUserCircles(LoginUserManager.getLoginedUserId(configuration),
				userInfo.getIMSDKnumber(), 0, 0,
				new CircleOperationUtils.OnGetUserCirclesListener() {

					@Override
					public void onGetCircleListComplete(String resultCode,
							List<CircleInfo> circleList) {
						// A null or empty circle list adds no row at all.
						if (circleList != null && circleList.size() != 0) {
							List<String> userParticipateCircleLogoList = new ArrayList<String>();
							for (int i = 0; i < circleList.size(); i++) {
								String portraitThumbUrl = circleList.get(i)
										.getPortraitThumbnailUrl();
								// Circles without a thumbnail URL are skipped, so a logo's index
								// need not match its circle's index.
								if (null != portraitThumbUrl) {
									userParticipateCircleLogoList
											.add(portraitThumbUrl);
								}
							}

							View circleView = View.inflate(activity,
									R.layout.layout_tv_images, null);
							((TextView) circleView.findViewById(R.id.tv_key))
									.setText(activity
											.getString(R.string.userInfo_circleJoin));
							((ImageView) circleView.findViewById(R.id.iv_icon))
									.setVisibility(View.GONE);// 把短信和电话的icon 图标隐藏，用户个人icon进行填充
							// If every URL was null the row is still added, but this code makes no
							// avatar view visible.
							if (userParticipateCircleLogoList != null
									&& userParticipateCircleLogoList.size() > 0) {
								ImageView[] avatarArr = new ImageView[] {
										(ImageView) circleView
												.findViewById(R.id.iv1),
										(ImageView) circleView
												.findViewById(R.id.iv2),
										(ImageView) circleView
												.findViewById(R.id.iv3),
										(ImageView) circleView
												.findViewById(R.id.iv4) };
								// Caps the shown logos at four; for example 6 URLs fill iv1 to iv4
								// with the first four, and 2 URLs fill only iv1 and iv2.
								int totalAvatarSize = userParticipateCircleLogoList
										.size() > 4 ? 4
										: userParticipateCircleLogoList.size();
								for (int x = 0; x < totalAvatarSize; x++) {
									avatarArr[x].setVisibility(View.VISIBLE);
									ImageLoaderUtils
											.displayGroupContactAvatar(
													activity,
													avatarArr[x],
													userParticipateCircleLogoList
															.get(x),
													R.drawable.group_default_portrait);
								}
							}
							circleView.findViewById(R.id.ll_detail_content)
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Opens the viewed user's circles, keyed by that
											// user's IMSDK number rather than the logged-in user's
											// id.
											Intent circleIntent = new Intent(
													activity,
													UserCircleActivity.class);
											circleIntent.putExtra(
													"visiableCircleLabel",
													true);
											circleIntent
													.putExtra(
															UserCircleActivity.EXTRA_USER_ID,
															userInfo.getIMSDKnumber());
											activity.startActivity(circleIntent);
										}
									});
							addContentView(circleView);
						}
					}
				});

	}
}
