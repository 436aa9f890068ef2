/*
 * Static helpers for screens: input checks, device and package info, unit conversion, date
 * formatting, view capture and measuring, and checks on the app's string codes for user types,
 * role ids, class ids and subject ids. Each method stands alone. The only state is the two
 * SimpleDateFormat constants.
 */
package com.altetro.rebirth.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import com.altetro.rebirth.bean.RoleInfo;
import com.altetro.rebirth.bean.TeachSubject;

import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具类
 */
public class Utils {
	public static final SimpleDateFormat FULL_FORMATER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	public static final SimpleDateFormat YEAR_MONTH_DAY_FORMATER = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	public static boolean isEmpty(String s) {
		// Blank text and the literal text "null" also count as empty, so both "  " and "null" give
		// true.
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}

	public static boolean listIsNullOrEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	/** 手机号: 11位, 1开头 */
	public static boolean checkIsPhone(String phone) {
		// matches must cover the whole string: "13800000000" passes, while a 12th digit or a space
		// fails.
		return phone != null && phone.matches("1\\d{10}");
	}

	/** 密码: 6~18个字符, 字母、数字和符号至少两种 */
	public static boolean isPassword(String pwd) {
		// The class is printable ASCII without space (0x21-0x7E), so a space or any non-ASCII
		// character rejects the password before kinds are counted.
		if (pwd == null || !pwd.matches("[\\x21-\\x7e]{6,18}")) {
			return false;
		}
		// Letters, digits and everything else each count as one kind: "abc123" has 2 and passes,
		// while "abcdef" has 1 and fails.
		int kinds = (pwd.matches(".*[A-Za-z].*") ? 1 : 0) + (pwd.matches(".*\\d.*") ? 1 : 0)
				+ (pwd.matches(".*[^A-Za-z0-9].*") ? 1 : 0);
		return kinds >= 2;
	}

	public static String getDeviceId(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static PackageInfo getPackageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The empty PackageInfo spares callers a null object, but its versionName is null, so
			// getVersionName then returns null.
			return new PackageInfo();
		}
	}

	public static String getVersionName(Context ctx) {
		return getPackageInfo(ctx).versionName;
	}

	public static boolean isConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 打开网络设置 */
	public static void openSetting(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	public static int dip2px(Context ctx, float dp) {
		// Adding 0.5 before the int cast rounds to nearest for positive values: 3dp at density 1.5
		// is 4.5, plus 0.5 gives 5.
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context ctx, float dp) {
		return dip2px(ctx, dp);
	}

	public static int sp2px(Context ctx, float sp) {
		return (int) (sp * ctx.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static String formatDate(Date date, String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(date);
	}

	/** 星期几: 周一为1 ... 周日为7 */
	public static int getWeekOfDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar numbers the days Sunday 1 to Saturday 7. Minus one makes Monday 1, and Sunday's
		// resulting 0 is mapped to 7.
		int w = c.get(Calendar.DAY_OF_WEEK) - 1;
		return w == 0 ? 7 : w;
	}

	public static void hideInputMethod(Context ctx, View view) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 有老师(3)或家长(2)角色 */
	public static boolean containClassCircle(List<RoleInfo> roleList) {
		if (roleList != null) {
			for (RoleInfo role : roleList) {
				if ("2".equals(role.userType) || "3".equals(role.userType)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 班级管理员 (角色32) */
	public static boolean isClassAdmin(String roleId) {
		return "32".equals(roleId);
	}

	/** 学生(1)或家长(2) */
	public static boolean isParentOrStudent(String roleId) {
		return "1".equals(roleId) || "2".equals(roleId);
	}

	/** classId 是否在班主任班级串 "12,34," 里 */
	public static boolean isChargeFlag(String classId, String chargeClass) {
		if (isEmpty(classId) || isEmpty(chargeClass)) {
			return false;
		}
		// split drops trailing empty strings, so "12,34," yields 12 and 34. Matching is exact, so
		// "1" doesn't match "12".
		for (String id : chargeClass.split(",")) {
			if (classId.equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** 是否教这门科目 */
	public static boolean isTeaching(List<TeachSubject> teachSubjectList, String subjectId) {
		if (teachSubjectList != null && subjectId != null) {
			for (TeachSubject s : teachSubjectList) {
				if (subjectId.equals(s.subjectId)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 超过 max 个字显示... */
	public static String shortText(String text, int max) {
		if (text == null) {
			return "";
		}
		// max counts chars, and text of exactly max length gets no ellipsis: ("abcdef", 3) gives
		// "abc...".
		return text.length() > max ? text.substring(0, max) + "..." : text;
	}

	/** 整个ScrollView的截图 */
	public static Bitmap shotScrollView(ScrollView scrollView) {
		int h = 0;
		// The heights of all children are summed so the bitmap covers the whole scrollable
		// content, not just the visible window.
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();
		}
		// Math.max keeps each side at least 1, because createBitmap rejects a zero width or
		// height, as before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, scrollView.getWidth()), Math.max(1, h), Bitmap.Config.ARGB_8888);
		scrollView.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** 全屏切换 */
	public static void full(boolean enable, Activity activity) {
		if (enable) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/** 文件的MIME类型 */
	public static String judgeType(String path) {
		String type = URLConnection.guessContentTypeFromName(path);
		return type == null ? "application/octet-stream" : type;
	}

	public static void measureWidthAndHeight(View view) {
		// UNSPECIFIED on both axes lets the view report its natural size, which is read afterwards
		// through getMeasuredWidth and getMeasuredHeight.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
	}
}
